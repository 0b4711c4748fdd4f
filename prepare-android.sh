#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin copied the AARs
# to target/aar/main (compile/runtime scope) and target/aar/test (test scope only).
#  1. unpack each AAR; its classes.jar (and libs/*.jar) are unpacked into target/classes
#     (test-only AARs, e.g. androidx.test:monitor from Robolectric: target/test-classes)
#  2. aapt (Debian's, API 29): R.java for the app and for every AAR's package, and target/app.ap_,
#     the resource apk Robolectric loads (src/test/resources/com/android/tools/test_config.properties)
#  3. a self-signed TLS key whose SAN names every host in stubs/hosts, and a trust store, for the tests
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk   # apt-get install aapt android-framework-res
unz() { unzip -qq -o "$@" 2>/dev/null || [ $? -eq 1 ] || { echo "cannot unzip $1" >&2; return 1; }; }  # 1: a warning, e.g. an empty jar
rm -rf $T/aar/x $T/generated-sources/r
mkdir -p $T/aar/x $T/classes $T/test-classes $T/generated-sources/r
res=() pkgs=()
for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  for aar in $T/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar/x/$(basename "$aar" .aar)
    unz "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unz "$jar" -d $dest
    done
    if [ $scope = main ]; then
      [ -d "$d/res" ] && res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets -I $FW \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
  -J $T/generated-sources/r -F $T/app.ap_

if [ ! -f $T/tls/truststore.p12 ] || [ stubs/hosts -nt $T/tls/truststore.p12 ]; then
  rm -rf $T/tls; mkdir -p $T/tls
  keytool -genkeypair -keystore $T/tls/server.p12 -storetype PKCS12 -storepass changeit -alias server \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext "SAN=$(awk '!/^#/ {for (i = 2; i <= NF; i++) printf "dns:%s,", $i}' stubs/hosts)ip:127.0.0.1"
  keytool -exportcert -keystore $T/tls/server.p12 -storepass changeit -alias server -file $T/tls/server.crt
  keytool -importcert -noprompt -keystore $T/tls/truststore.p12 -storetype PKCS12 -storepass changeit \
    -alias server -file $T/tls/server.crt
fi

// Stand-in for Firebase Dynamic Links' DynamicLink and its builders. The long link is the domain
// prefix carrying the deep link and each parameter set as query parameters (link, apn, ibi, isi,
// st, sd, si); the short link is the long link's domain with a stable hash of the long link as path.
package com.google.firebase.dynamiclinks;

import android.app.ActivityThread;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

public class DynamicLink {
    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {
        private final Map<String, String> params = new LinkedHashMap<>();
        private String domainUriPrefix;
        private Uri longLink;

        public Builder setLink(Uri link) {
            params.put("link", link.toString());
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters p) {
            params.putAll(p.params);
            return this;
        }

        public Builder setIosParameters(IosParameters p) {
            params.putAll(p.params);
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters p) {
            params.putAll(p.params);
            return this;
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            Uri.Builder b = Uri.parse(domainUriPrefix).buildUpon().path("/");
            for (Map.Entry<String, String> e : params.entrySet()) {
                b.appendQueryParameter(e.getKey(), e.getValue());
            }
            return new DynamicLink(b.build());
        }

        /**
         * Firebase sends the parameters or long link to its service to get a short link, and
         * builds one from the parameters when no long link is set. This stub needs a long link and
         * makes the short link locally. It drops the long link's query and fragment and appends
         * the CRC32 of the long link in base 36 as the path, so equal long links give equal short
         * links.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (longLink == null) {
                return Tasks.forException(new IllegalStateException("no long link set"));
            }
            CRC32 crc = new CRC32();
            crc.update(longLink.toString().getBytes(StandardCharsets.UTF_8));
            final Uri shortLink = longLink.buildUpon().clearQuery().fragment(null)
                    .appendPath(Long.toString(crc.getValue(), 36)).build();
            return Tasks.forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }
            });
        }
    }

    public static class AndroidParameters {
        final Map<String, String> params = new LinkedHashMap<>();

        public static class Builder {
            private final AndroidParameters p = new AndroidParameters();

            // Like the real no-argument form: the package name of the running app.
            public Builder() {
                p.params.put("apn", ActivityThread.currentApplication().getPackageName());
            }

            public AndroidParameters build() {
                return p;
            }
        }
    }

    public static class IosParameters {
        final Map<String, String> params = new LinkedHashMap<>();

        public static class Builder {
            private final IosParameters p = new IosParameters();

            public Builder(String bundleId) {
                p.params.put("ibi", bundleId);
            }

            public Builder setAppStoreId(String appStoreId) {
                p.params.put("isi", appStoreId);
                return this;
            }

            public IosParameters build() {
                return p;
            }
        }
    }

    public static class SocialMetaTagParameters {
        final Map<String, String> params = new LinkedHashMap<>();

        public static class Builder {
            private final SocialMetaTagParameters p = new SocialMetaTagParameters();

            public Builder setTitle(String title) {
                p.params.put("st", title);
                return this;
            }

            public Builder setDescription(String description) {
                p.params.put("sd", description);
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                p.params.put("si", imageUrl.toString());
                return this;
            }

            public SocialMetaTagParameters build() {
                return p;
            }
        }
    }
}

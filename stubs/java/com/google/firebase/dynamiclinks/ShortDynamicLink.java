// Stand-in for Firebase Dynamic Links' ShortDynamicLink: the result of
// DynamicLink.Builder.buildShortDynamicLink(), holding the short link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();
}

/*
 * Declares clipUri, a root content URI constant parsed at class load.
 */
package com.daldato.sync.Providers.uri;

import android.net.Uri;

public interface ClipUris {
    Uri clipUri = Uri.parse("content://com.dianxin.sync.cl");
}

/*
 * Declares contactUri, a root content URI constant parsed at class load.
 */
package com.daldato.sync.Providers.uri;

import android.net.Uri;

public interface ContactUris {
    public Uri contactUri = Uri.parse("content://com.dianxin.sync.con");
}

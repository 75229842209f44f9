/*
 * Declares stateUri, a root content URI constant parsed at class load.
 */
package com.daldato.sync.Providers.uri;

import android.net.Uri;

public interface StateUris {
    public Uri stateUri = Uri.parse("content://com.dianxin.sync.st");
}

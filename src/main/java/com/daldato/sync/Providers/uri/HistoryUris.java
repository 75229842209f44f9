/*
 * Declares historyUri, a root content URI constant parsed at class load.
 */
package com.daldato.sync.Providers.uri;

import android.net.Uri;

public interface HistoryUris {
    public Uri historyUri = Uri.parse("content://com.dianxin.sync.his");
}

/*
 * Root content URI with MessageProvider's authority; its inserts append row ids here.
 */
package com.daldato.sync.Providers.uri;

import android.net.Uri;

public interface MessageUris {
    public Uri messageUri = Uri.parse("content://com.dianxin.sync.mm");
}

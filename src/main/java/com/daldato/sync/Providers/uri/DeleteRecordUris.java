/*
 * Declares deleteRecordUri, a root content URI constant parsed at class load.
 */
package com.daldato.sync.Providers.uri;

import android.net.Uri;

public interface DeleteRecordUris {
    public Uri deleteRecordUri = Uri.parse("content://com.dianxin.sync.deleterecord");
}

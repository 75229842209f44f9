/*
 * Declares backupUri, a root content URI constant parsed at class load.
 */
package com.daldato.sync.Providers.uri;

import android.net.Uri;

public interface BackupUris {
    Uri backupUri = Uri.parse("content://com.dianxin.sync.backup");
}

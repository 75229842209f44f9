/*
 * Root URI with NoteProvider's authority; NoteProvider implements this for row URIs.
 */
package com.daldato.sync.Providers.uri;

import android.net.Uri;

public interface NoteUris {
    Uri noteUri = Uri.parse("content://com.dianxin.sync.nt");
}

package com.daldato.account.device;

import android.net.Uri;

/**
 * URI of the telephony siminfo table that GeminiDeviceManager queries by icc_id.
 */
public final class SimInfo implements SimInfoColumns {
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://telephony/siminfo");
}

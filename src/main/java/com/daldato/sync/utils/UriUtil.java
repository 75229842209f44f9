package com.daldato.sync.utils;

import android.net.Uri;

public class UriUtil {
    private static String prefix = "";

    private static boolean initialized = false;
    
    public static boolean enabled = false;
    
    /**
     * Throws NumberFormatException when the last path segment is not a number, and
     * NullPointerException when there is none.
     */
    public static long getIdFromUri(Uri uri) {
        return Long.parseLong(uri.getLastPathSegment());
    }
}

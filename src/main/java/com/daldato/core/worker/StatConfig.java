package com.daldato.core.worker;

import android.app.AlarmManager;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Settings of the statistics: the server's URL (asset servers.properties) and the upload interval. */
public final class StatConfig {

    /** Offline statistics are uploaded at most once an hour. */
    static long getReportInterval(Context context) {
        return AlarmManager.INTERVAL_HOUR;
    }

    /** STAT_SERVER_URL of the asset servers.properties, or null without it. */
    public static String getServerUrl(Context context) {
        // The asset is read again on every call.
        Properties props = new Properties();
        try {
            InputStream in = context.getAssets().open("servers.properties");
            try {
                props.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
        }
        // Null when the asset or the key is missing.
        return props.getProperty("STAT_SERVER_URL");
    }
}

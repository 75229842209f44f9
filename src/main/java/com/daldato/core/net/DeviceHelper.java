/*
 * Static Android helpers that share no state and need no call order. Two methods check
 * connectivity through ConnectivityManager: one looks at Wi-Fi alone and one at whatever network
 * is active. Quiet close and commit calls swallow their failures, two null-safe tests check for
 * empty strings, and a reflective call reads a system property by key.
 */
package com.daldato.core.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;

public class DeviceHelper {

    /**
     * Wifi is connected or not
     */
    public static boolean isNetworkConnected(Context context) {
        boolean isConnected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // Asks for the Wi-Fi network specifically, so a connected mobile network still gives
            // false, and a device with no Wi-Fi entry gets null and so false.
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            isConnected = (info != null && info.getState() == NetworkInfo.State.CONNECTED);
        }
        return isConnected;
    }

    /**
     * Some network is connected or not
     */
    public static boolean isActiveNetworkConnected(Context context) {
        boolean isConnected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // With no active network the result is null and the method returns false; only
            // CONNECTED counts, so a network still CONNECTING also gives false.
            NetworkInfo info = cm.getActiveNetworkInfo();
            isConnected = (info != null && info.getState() == NetworkInfo.State.CONNECTED);
        }
        return isConnected;
    }

    public static void closeQuietly(Reader reader) {
        if (reader != null) {
            try {
                // A null reader is a no-op, and an IOException from close is swallowed, so the
                // caller never learns whether closing failed.
                reader.close();
            } catch (IOException e) {
            }
        }
    }

    public static void commitQuietly(SharedPreferences.Editor ed) {
        if (ed != null) {
            try {
                // The boolean from commit is dropped and any exception is swallowed, so the caller
                // cannot tell whether the write was stored.
                ed.commit();
            } catch (Exception e) {
            }
        }
    }

    public static boolean isEmpty(String s) {
        // Null and a zero-length string both count as empty, while a string of spaces has length
        // above zero and is not empty.
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static String getSystemProperty(String key) {
        String result = "";

        try {
            // The class is found by name and its get method is called through reflection, so
            // nothing binds to it at compile time.
            Class classType = Class.forName("android.os.SystemProperties");
            java.lang.reflect.Method getMethod =
                classType.getMethod("get", new Class[] {
                    String.class
                });
            // Because get is static, the class object passed as receiver is ignored and the key is
            // the only real argument.
            result = (String) getMethod.invoke(classType, key);
        }
        catch (ClassNotFoundException cfne) {
            Log.e("Helper", "getSystemProperty has ClassNotFoundException", cfne);
        }
        catch (SecurityException se) {
            Log.e("Helper", "getSystemProperty has SecurityException", se);
        }
        catch (NoSuchMethodException nsme) {
            Log.e("Helper", "getSystemProperty has NoSuchMethodException", nsme);
        }
        catch (IllegalArgumentException iae) {
            Log.e("Helper", "getSystemProperty has IllegalArgumentException", iae);
        }
        catch (IllegalAccessException iae) {
            Log.e("Helper", "getSystemProperty has IllegalAccessException", iae);
        }
        catch (InvocationTargetException ite) {
            Log.e("Helper", "getSystemProperty has InvocationTargetException", ite);
        }

        // If any of the caught reflection exceptions occurs, it is logged under the tag "Helper"
        // and the initial empty result is returned.
        return result;
    }

}

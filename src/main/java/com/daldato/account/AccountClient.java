/*
 * Keeps the signed-in account name and its auth token in a Java Properties file inside the app's
 * data directory, and answers account requests from that state. Static helpers create missing
 * directories and read or rewrite single keys, and each read or write reloads the whole file.
 * getAuthToken uses the saved name and token to choose one outcome: fetch a new token through
 * CloudConnector, return the saved token, refuse, or hand back an intent to the login dialog.
 * login and logout write the file first and then broadcast an action limited to this app's
 * package, so receivers see the new state.
 */
package com.daldato.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.prilelor.client.api.NebulaException;
import com.daldato.account.activity.LoginDialogActivity;
import com.daldato.account.activity.MainActivity;
import com.daldato.account.net.CloudConnector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.Properties;

public class AccountClient {
    /**
     * Creates dir and any missing ancestors by recursing to the nearest existing parent, then
     * making each level on the way back down. Returns true if dir already exists or every mkdir
     * succeeds; a failed level makes every level below it return false without being tried.
     * Example: with only /a present, /a/b/c recurses to /a/b, then to /a (exists, true), makes b,
     * then makes c.
     */
    public static boolean ensureDirectory(File dir) {
        final String parent = dir.getParent();
        final File pdir = new File(parent);

        if (!dir.exists()) {
            return ensureDirectory(pdir) ? dir.mkdir() : false;
        } else {
            return true;
        }
    }

    public static boolean ensureDirectory(String filepath) {
        return ensureDirectory(new File(filepath));
    }

    /**
     * Ensures the directory that would hold f exists, not f itself; setPref relies on this before
     * it opens the config file for writing.
     */
    public static boolean ensureParentDirectory(File f) {
        return ensureDirectory(f.getParent());
    }

    public static boolean ensureParentDirectory(String filepath) {
        return ensureParentDirectory(new File(filepath));
    }

    /**
     * The path is built from the package name, so each app using this class gets its own
     * prefs.config under a custom_file folder in its data directory.
     */
    private static final String getConfigPath(Context context) {
        return "/data/data/" + context.getPackageName() + "/custom_file/" + "prefs.config";
    }

    /**
     * Reloads the whole properties file on every call. defValue is returned only when the file
     * loads but lacks the key. If the file is missing or unreadable, the stack trace is printed
     * and the result is null whatever defValue was.
     */
    public static final String getPref(Context context, String key, String defValue) {
        final String path = getConfigPath(context);
        String value = null;
        try {
            final InputStream is = new FileInputStream(path);
            final Properties p = new Properties();
            p.load(is);
            is.close();

            value = p.getProperty(key, defValue);
            return value;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Read-modify-write of one key: loads the existing file if there is one so other keys survive,
     * removes the key when value is null and otherwise sets it, then rewrites the whole file.
     * Always returns null, and I/O failures are only printed.
     */
    private static final String setPref(Context context, String key, String value) {
        final String path = getConfigPath(context);
        ensureParentDirectory(path);
        try {
            final File file = new File(path);
            final Properties p = new Properties();
            if (file.exists()) {
                final InputStream is = new FileInputStream(path);
                p.load(is);
                is.close();
            }
            if (value == null) {
                p.remove(key);
            } else {
                p.setProperty(key, value);
            }

            // Opening the output stream truncates the file, which is why the old contents must
            // already be loaded into p.
            OutputStream os = new FileOutputStream(path);
            p.store(os, null);
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private Context context;

    public AccountClient(Context context) {
        this.context = context;
    }

    /**
     * Fetches the account names of type "com.daldato.account" from the server through
     * CloudConnector.
     */
    public String[] getAccounts() throws NebulaException, URISyntaxException, IOException {
        return fetchAccounts();
    }

    public String getAccountName() {
        // Null when no name is saved or when the config file cannot be read.
        return getPref(context, "account_name", null);
    }

    /**
     * Gets the auth token of the specified account. If no account is saved, or
     * another account without a token is saved, a token is fetched and the
     * account is logged in. If the saved account has no token, the result
     * carries an intent to the login screen.
     *
     * @param account the account to get auth token
     * @param authTokenType must not be null; otherwise unused
     * @return a result bundle holding the auth token, an error or a login intent
     * @throws NebulaException
     * @throws URISyntaxException
     */
    public Bundle getAuthToken(TypedName account, String authTokenType) throws NebulaException,
            URISyntaxException, IOException {
        if (account == null) {
            throw new IllegalArgumentException("account is null");
        }

        if (authTokenType == null) {
            throw new IllegalArgumentException("authTokenType is null");
        }

        PreferenceManager.getDefaultSharedPreferences(context);
        // Name and token are read by two separate getPref calls, each of which reloads the file.
        String name = getPref(context, "account_name", null);
        String token = getPref(context, "account_token", null);
        String pkg;
        Bundle result;

        // No saved name counts as not logged in. A token is requested with the package name as the
        // user agent, and login saves both values and broadcasts.
        if (TextUtils.isEmpty(name)) {
            // not login
            pkg = context.getPackageName();
            // fetch auth token
            token = requestAuthToken(account.name, pkg);
            login(account.name, token);
        } else if (!name.equals(account.name)) {
            // should log out first
            if (!TextUtils.isEmpty(token)) {
                // Another account is saved with a non-empty token, so the caller gets error code
                // 2013 and no token; nothing is fetched or changed.
                result = new Bundle();
                result.putBoolean("booleanResult", false);
                result.putInt("errorCode", 2013);
                result.putString("errorMessage", "Should log out first!");
                return result;
            }

            // Only this case possible
            pkg = context.getPackageName();
            // fetch auth token
            token = requestAuthToken(account.name, pkg);
            // login overwrites the other account's name together with its empty token.
            login(account.name, token);
        } else if (TextUtils.isEmpty(token)) {
            // empty token, let user log in again.
            Intent intent = new Intent(context, LoginDialogActivity.class);
            // The same account is saved but its token is empty. No token is fetched; the caller
            // gets an intent to the re-login dialog so the user enters the password again.
            intent.putExtra("account_name", account.name);
            intent.putExtra("auth_type", "com.daldato.account.auth");
            result = new Bundle();
            result.putParcelable("intent", intent);
            result.putBoolean("booleanResult", false);
            return result;
        }
        // Reached after either fetch branch, or when the saved name matches account.name and the
        // token is non-empty; in that case the saved token is returned without a network call.
        result = new Bundle();
        result.putBoolean("booleanResult", true);
        result.putString("authtoken", token);
        result.putString("authAccount", account.name);
        result.putString("accountType", account.type);
        return result;
    }

    /**
     * Only "com.daldato.account" is accepted. Any other type gets a failure bundle with no
     * intent.
     */
    public Bundle getAccountSettings(String type) {
        if (!"com.daldato.account".equals(type)) {
            Bundle result = new Bundle();
            result.putBoolean("booleanResult", false);
            result.putString("errorMessage", "invalid account type");
            return result;
        }
        // Success carries an intent for MainActivity for the caller to start, using the same
        // bundle keys as getAuthToken.
        Intent intent = new Intent(context, MainActivity.class);
        Bundle result = new Bundle();
        result.putBoolean("booleanResult", true);
        result.putParcelable("intent", intent);
        return result;
    }

    /**
     * Only a token equal to the saved one triggers logout; any other non-empty token is ignored,
     * and an empty or null token throws.
     */
    public void invalidateAuthToken(String token) {
        if (TextUtils.isEmpty(token)) {
            throw new IllegalArgumentException("token is null");
        }

        PreferenceManager.getDefaultSharedPreferences(context);
        String savedToken = getPref(context, "account_token", null);

        if (token.equals(savedToken)) {
            logout();
        }
    }

    /**
     * Replaces the token only for the account that is currently saved; empty arguments or a
     * different name are ignored silently. login also sends the login broadcast again.
     */
    public void updateAccountToken(String account, String token) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(token)) {
            return;
        }

        PreferenceManager.getDefaultSharedPreferences(context);
        String name = getPref(context, "account_name", null);
        if (account.equals(name)) {
            login(account, token);
        }
    }

    /**
     * Logs out only when accountName equals the saved account_name; the local named savedToken
     * holds that name.
     */
    public void removeAccount(String accountName) {
        if (TextUtils.isEmpty(accountName)) {
            throw new IllegalArgumentException("account is null");
        }

        PreferenceManager.getDefaultSharedPreferences(context);
        String savedToken = getPref(context, "account_name", null);

        if (accountName.equals(savedToken)) {
            logout();
        }
    }

    /**
     * Removes only account_name and leaves account_token in the file, so a later getAuthToken
     * finds no name and takes the fetch branch. The logout action is then broadcast to this
     * package only.
     */
    private void logout() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sharedPref.edit();
        setPref(context, "account_name", null);
        ed.commit();

        Intent intent = new Intent("com.daldato.account.intent.ACCOUNT_LOGOUT");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Name and token are written by two separate file rewrites before the broadcast, so receivers
     * that read the file afterwards see both values. A null token removes the token key.
     */
    public void login(String accountName, String token) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sharedPref.edit();

        setPref(context, "account_name", accountName);
        setPref(context, "account_token", token);
        ed.commit();

        Intent intent = new Intent("com.daldato.account.intent.ACCOUNT_LOGIN");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Asks the server through the CloudConnector singleton for an app token and returns its key
     * field; failures reach getAuthToken as the declared exceptions.
     */
    private String requestAuthToken(String name, String userAgent) throws NebulaException,
            URISyntaxException, IOException {
        final CloudConnector connector = CloudConnector.getInstance(context);
        final String token = connector.fetchAppToken(name, userAgent).key;
        return token;
    }

    private String[] fetchAccounts() throws NebulaException, URISyntaxException, IOException {
        // Lists only accounts of this app's own account type.
        return CloudConnector.getInstance(context).listAppAccounts("com.daldato.account");
    }
}

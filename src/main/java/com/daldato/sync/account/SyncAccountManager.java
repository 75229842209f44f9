package com.daldato.sync.account;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.prilelor.client.api.NebulaException;
import com.daldato.account.AccountClient;
import com.daldato.account.TypedName;
import com.daldato.account.activity.ChangePasswordActivity;
import com.daldato.account.net.CloudConnector;
import com.daldato.sync.R;
import com.daldato.sync.SyncDialogHelper;
import com.daldato.sync.SyncManager;
import com.daldato.sync.SyncOperationHandler;
import com.daldato.sync.net.NebulaManager;
import com.daldato.sync.net.NetworkManager;
import com.daldato.sync.push.PushManager;
import com.daldato.sync.utils.MiscUtil;
import com.daldato.sync.utils.SimUtil;
import com.daldato.sync.worker.SyncRecordStore;
import com.daldato.sync.worker.SyncWorkerFactory;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * <p>Manages the sync account and its token.</p>
 * <p>Operations that run on a background thread report back through the given Handler.</p>
 */
public class SyncAccountManager {

    static final String LOG_TAG = "SyncAccountManager";

    public static final int MSG_ACCOUNTS_LOADED = 339;
    public static final int MSG_ACCOUNT_LOAD_FAILED = 340;
    public static final int MSG_LOGGING = 341;
    public static final int MSG_LOGIN_SUCCEED = 343;
    public static final int MSG_ACCOUNT_LOAD_FINISH = 399;

    public static final int MSG_ACCOUNT_LIST = 342;

    /**
     * Single shared instance; created lazily by getInstance under the class lock.
     */
    private static SyncAccountManager instance;
    public TypedName account;
    private Dialog accountDialog = null;
    public AsyncTask pendingTask;
    public String[] accountNames;
    public AccountClient accountClient;
    public AccountLoadTask loadTask;
    public LoginTask loginTask;
    public boolean loadingAccounts = false;
    public String cachedToken;
    public String token;
    public boolean reloginNeeded = false;
    private final Context appContext;

    public SyncAccountManager(Context context, Handler handler) {
        appContext = context.getApplicationContext();
        accountClient = new AccountClient(appContext);
        init(context, handler);
    }

    /**
     * The token is fetched before the SIM check, so a changed SIM invalidates the token just
     * fetched.
     */
    private final void init(Context context, Handler handler) {
        String accountName = accountClient.getAccountName();
        if (!TextUtils.isEmpty(accountName)) {
            account = new TypedName(accountName, "com.daldato.account");
            refreshToken(context);
            reloginNeeded = needsRelogin(context);
            
            // A relogin only matters with a token to invalidate; the flag stays set either way.
            if(reloginNeeded && token != null){
                //Invalidate token
                accountClient.invalidateAuthToken(token);
            }
            Log.w(LOG_TAG, "##############Is Relogin Needed: " + reloginNeeded);
        }
    }
    
    /**
     * True only when logged in, a SIM was stored before, and it differs from the current one.
     */
    private final boolean needsRelogin(Context context){
        //Is login
        if(!isLoggedIn()){
            return false;
        }
        
        Log.i(LOG_TAG, "Has Session");
        
        String storedSim = SimUtil.getStoredSim(context);
        String currSim = SimUtil.getSimOrZeros(context);
        
        // Store the current sim
        SimUtil.storeSim(context, SimUtil.getSimOrZeros(context));

        Log.w(LOG_TAG, "##############Saved SIM : " + storedSim + "Curr Sim: " + currSim);
        //No saved sim
        if(storedSim == null)
            return false;
        //Same sim -> no relogin
        if(MiscUtil.equalsSafe(storedSim, currSim)){
            return false;
        } else {
            return true;
        }
        
    }
    
    /**
     * Clears the dialog flag so startSync can show the account screen again.
     */
    public void stopTasks(){
        SyncDialogHelper.dialogShown = false;
        MiscUtil.cancelTask(loadTask);
        MiscUtil.cancelTask(pendingTask);
    }

    public final void saveSimState(Context context){
        SimUtil.storeSim(context, SimUtil.getSimOrZeros(context));
    }
    
    /**
     * Return the shared instance, creating it on the first call.
     *
     * @param context context
     * @param handler handler
     * @return instance of SyncAccountManager
     */
    public synchronized static SyncAccountManager getInstance(Context context, Handler handler) {
        if (instance == null) {
            instance = new SyncAccountManager(context, handler);
        }
        return instance;
    }

    /**
     * Without a handler; only the first call decides which handler the instance was built with.
     */
    public synchronized static SyncAccountManager getInstance(Context context) {
        return getInstance(context, null);
    }

    /**
     * Get current token.
     *
     * @return token, string
     */
    public String getToken() {
        return account == null ? null : token;
    }

    /**
     * Log out: invalidate the token and remove the current account.
     *
     * @param context context
     */
    public void logout(Context context) {
        if (account != null) {
            if (token != null) {
                accountClient.invalidateAuthToken(token);
            }
            accountClient.removeAccount(account.name);
            switchAccount(context, null, null); // clear the current account
        }
    }

    /**
     * Judge whether a user has logged in or not.
     *
     * @return boolean, whether logged in or not
     */
    public boolean isLoggedIn() {
        // Needs both an account name and a token; the placeholder "token_pendding" counts as a
        // token.
        return getAccountName() == null || token == null ? false : true;
    }

    /**
     * Reloads the current logged in account and its token.
     *
     * @param context context
     * @param handler handler
     */
    public void reloadAccount(Context context, Handler handler) {
        loadCurrentAccount(context, handler);
    }

    /**
     * The array is passed as msg.obj without copying, so receivers share it with the caller.
     */
    void sendAccountList(Handler handler, String[] accounts) {
        Message msg = Message.obtain();
        msg.what = MSG_ACCOUNT_LIST;
        msg.obj = accounts;
        MiscUtil.sendMessage(handler, msg);
    }

    /**
     * Load all accounts in the background and cache their names.
     *
     * @param context context
     * @param handler handler
     */
    public AsyncTask startLoadAccounts(Context context, Handler handler) {
        AsyncTask task = new AccountLoadTask(this, context, handler, true);
        task.execute(new String[0]);
        return task;
    }

    /**
     *
     * Login to a specific account
     *
     * Tasks: <br/>
     * login and load token for this account<br/>
     * update local account and token relevant<br/>
     * verify account<br/>
     * reinit sync services<br/>
     *
     * @param context context
     * @param handler handler
     * @param accountName account name to login
     */
    public synchronized void startLogin(Context context, Handler handler, String accountName) {
        MiscUtil.sendWhat(handler, MSG_LOGGING, -1);
        loginTask = new LoginTask(this, context, handler, accountName);
        loginTask.execute(new String[]{null, null});
        new Thread(new AccountLoginWatcher(this, handler, context, accountName)).start();
    }

    /**
     * Send the cached account names, or load them in the background under a time out watcher.
     * @param context
     * @param handler
     * @param loadTo
     */
    public synchronized void startAccountLoad(Context context, Handler handler, TypedName loadTo) {
        // accountNames is only filled by reload-mode loads, so this path never caches its own
        // result.
        if (accountNames != null) {
            sendAccountList(handler, accountNames);
        } else {
            if (MiscUtil.isTaskRunning(loadTask)) {
                return;
            }
            loadingAccounts = true;
            MiscUtil.sendWhat(handler, MSG_LOGGING, -1);
            loadTask = new AccountLoadTask(this, context, handler, false);
            loadTask.execute(new String[]{null, null});

            // watch the load task for a time out
            new Thread(new AccountLoadWatcher(this, handler)).start();
        }

    }

    /**
     * Fetch a token for the current account.<br/>
     * Returns null without an account or on failure.<br/>
     *
     * @param context Context.
     * @return token
     */
    public String fetchToken(Context context) {
        if (getAccountName() == null) {
            return null;
        }
        try {
            cachedToken = CloudConnector.getInstance(context).getBoundPhone(account.name);
            return cachedToken;
        } catch (NebulaException e) {
        } catch (URISyntaxException e) {
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Guarded by dialogShown so concurrent or repeated calls open the account screen only once
     * until stopTasks resets it.
     */
    public synchronized void startSync(final Context context) {
        if(SyncDialogHelper.dialogShown)
            return;
        SyncDialogHelper.dialogShown = true;
        
        // Without a token nothing happens except setting the dialog flag.
        if (token != null) {
            accountClient.invalidateAuthToken(token);
            PushManager.getInstance().unregister(context);
            launchAccountIntent(context, getAccountName());
        }
    }
    
    public void resetRelogin() {
        reloginNeeded = false;    
        // Invalidate token.
        if (token != null) {
            accountClient.invalidateAuthToken(token);
        }
    }
    
    /**
     * Starts the change-password screen and then fetches a fresh token on the calling thread;
     * account must be non-null.
     */
    public void changePassword(Context context) {
        Intent intent = new Intent("com.daldato.checkin.action.CHANGEPASSWORD");
        intent.setClass(context, ChangePasswordActivity.class);
        intent.putExtra("account_name", account.name);
        intent.putExtra("account_token", token);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        token = requestToken(account);
    }

    /**
     * Returns -2 without an account or without a token, otherwise -1 in both token cases.
     */
    public int getLoginState() {
        if (account == null) {
            return -2;
        }
        else {
            if (token != null) {
                // Reference comparison; it only matches the literal placeholder set in
                // refreshToken, and both branches return the same value.
                if (token == "token_pendding") {
                    return -1;
                }
                else {
                    return -1;
                }
            } else {
                // token refresh needed; the fetched token serves the next query
                token = requestToken(account);
                return -2;
            }
        }
    }

    /**
     * Get the human-readable identifier of current account.
     *
     * @return string
     */
    public String getAccountName() {
        return account == null ? null : account.name;
    }

    /**
     * A new framework Account is built on each call.
     */
    public Account getAccount() {
        return account == null ? null : new Account(account.name, account.type);
    }

    /**
     * Load the current account and its token; the token might be null.
     *
     * @param context Context object
     * @param handler handler when an account switch is done
     */
    public synchronized String loadCurrentAccount(Context context, Handler handler) {
        String accountName = accountClient.getAccountName();
        if (accountName == null) {
            switchAccount(context, handler, null);
        } else {
            // Names are trimmed so surrounding whitespace does not count as an account change.
            accountName = accountName.trim();
            updateToken(context, accountName);
            switchAccount(context, handler, new TypedName(accountName, "com.daldato.account"));
        }
        return account != null ? account.name : null;
    }

    /**
     * Get token for this account.
     *
     * @return string
     */
    String requestToken(TypedName account) {
        if (account == null || account.name == null) {
            return null;
        }
        try {
            Bundle bundle = accountClient.getAuthToken(account, "com.daldato.account");
            startRelogin(bundle);
            if (bundle != null && bundle.getBoolean("booleanResult")) {
                String token = bundle.getString("authtoken");
                return token;
            }
        } catch (URISyntaxException e) {
            Log.e(LOG_TAG, e.toString());
        } catch (IOException e) {
            Log.e(LOG_TAG, e.toString());
        } catch (NebulaException e) {
            Log.e(LOG_TAG, e.toString());
        }
        return null;
    }

    /**
     * <p>Let the user choose one of the local accounts, or add another one.</p>
     *
     * @param context Context object
     * @param handler handler
     * @param accounts String array contains all accounts on local
     */
    public void selectAccount(Context context, Handler handler, String[] accounts) {
        if (MiscUtil.isEmptyArray(accounts)) {
            launchAccountIntent(context, null);
            return;
        }

        for (String accountName : accounts) {
            if (TextUtils.isEmpty(accountName)) {
                launchAccountIntent(context, null);
                return;
            }
        }

        // Moves the current account to index 0 so it is the preselected choice in the dialog.
        moveAccountFirst(accounts);

        // show the choice dialog
        showAccountChooser(context, handler, accounts);
    }

    /**
     * Refresh token for current account.
     *
     */
    public void refreshToken(Context context) {
        if (hasAccount()) {

            if (token == null) {
                token = "token_pendding";
            }
            Bundle result = null;
            try {
                result = accountClient.getAuthToken(account, "com.daldato.account");
            } catch (Exception e) {
            }
            startRelogin(result);

            if (result != null && result.containsKey("authtoken")) {
                token = result.getString("authtoken");
                // The label is only set when a token was returned.
                NebulaManager.getInstance(context).setLabel(token);
            } else {
                token = null;
            }
        }
    }

    private final void showAccountChooser(final Context context, final Handler handler,
            final String[] accounts) {
        // Adds one trailing "other accounts" item; its index equals the original length, e.g. 3
        // accounts put it at index 3.
        int originalLen = accounts.length;
        String[] copyWithAddedItem = new String[originalLen + 1];
        for (int index = 0; index < originalLen; index ++) {
            copyWithAddedItem[index] = accounts[index];
        }
        copyWithAddedItem[originalLen] = context.getResources().getString(
                R.string.use_other_accounts);

        accountDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.choose_account)
                .setNegativeButton(R.string.back,
                        new DismissListener(this))
                .setSingleChoiceItems(copyWithAddedItem, 0, new AccountChoiceListener(this, originalLen, copyWithAddedItem, context, handler))
                .show();
    }

    /**
     * Register the device with the given token.
     *
     * @param context Context
     * @return true on success
     */
    final boolean verifyAccount(Context context, TypedName account, String token) {
        return NebulaManager.getInstance(context).registerDevice(account.name, token);
    }

    /**
     * A null name is sent as an empty extra; nothing starts if the bundle or its intent is
     * missing.
     */
    public final void launchAccountIntent(Context context, String accountName) {
        Bundle bundle = accountClient.getAccountSettings("com.daldato.account");
        if (bundle != null) {
            Intent inten = (Intent) bundle.getParcelable("intent");
            if (inten != null) {
                inten.putExtra("account_name", accountName == null ? "" : accountName);
                inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(inten);
            }
        }
    }

    /**
     * The token is requested for the account being loaded; the context is unused.
     */
    private final void updateToken(final Context context, final String accountName) {
        token = requestToken(new TypedName(accountName, "com.daldato.account"));
    }

    /**
     * Opens the re-login dialog that a token request returned instead of a token.
     */
    private final void startRelogin(Bundle result) {
        Intent intent = result == null ? null : (Intent) result.getParcelable("intent");
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
    }

    /**
     * The account is replaced before the services reinitialize, so they see the new one; nothing
     * reinitializes on the same name.
     */
    final void switchAccount(Context context, Handler runnerHandler, TypedName newAccount) {
        boolean accountChanged = isAccountChanged(newAccount, account);
        account = newAccount;
        if (accountChanged) {
            initSyncServices(context, runnerHandler);
        }
    }

    /**
     * Judge this account differs from another or not. Both two can be null.
     *
     * @param name1
     * @param name2
     * @return false only if both have the same non-null name, true otherwise
     */
    public final boolean isAccountChanged(TypedName name1, TypedName name2) {
        if (name1 == null || name1.name == null) {
            return true;
        }
        if (name2 == null || name2.name == null) {
            return true;
        }
        return !name1.name.equals(name2.name);
    }

    final void setToken(String token) {
        this.token = token;
    }

    private final boolean hasAccount() {
        return accountClient != null && account != null && account.name != null;
    }

    /**
     * Swaps rather than shifts, so the former first entry lands where the current account was.
     */
    private final void moveAccountFirst(String[] accounts){
        if(account != null){
            int pos = MiscUtil.indexOfString(account.name, accounts);
            if(pos > 0){
                MiscUtil.swapElements(accounts, 0, pos);
            }
        }
    }

    /**
     * Order matters: the session is cleared and workers stopped before push, network, records and
     * sync manager pick up the new account.
     */
    private static void initSyncServices(Context context, Handler handler) {
        // notify sync handler for account(token) change
        SyncOperationHandler.getInstance(context, handler).clearSession();
        SyncWorkerFactory.stopAll();
        // notify push service
        PushManager.getInstance().refreshRegistration(context);
        NetworkManager.getInstance(context).refresh();
        SyncRecordStore.getInstance(context).resetAccount();
        SyncManager.getInstance(context).refreshAccount();
    }
}

package com.daldato.account.authenticator;

import android.content.Context;
import android.os.Bundle;

import com.daldato.account.AccountClient;

/**
 * Saves a logged-in account where the sync app reads it: AccountClient's store.
 */
public class AccountAuthenticatorHelper {
    public AccountAuthenticatorHelper(Context context) {
    }

    /**
     * userData is ignored. Only the name and the token reach AccountClient.login, and the context
     * is used only to build the client.
     */
    public static void storeCredentials(Context context, String accountName, String token,
            Bundle userData) {
        new AccountClient(context).login(accountName, token);
    }
}

// Stand-in for TalkingData's player account: logs each setting under the tag TalkingData.
package com.tendcloud.tenddata;

import android.util.Log;

/**
 * Settings are only logged here; TalkingData's SDK sends them to its servers instead.
 */
public class TDGAAccount {

    private static final String TAG = "TalkingData";

    public enum AccountType { REGISTERED }

    private final String accountId;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        Log.i(TAG, "setAccount " + accountId);
        return new TDGAAccount(accountId);
    }

    public void setAccountType(AccountType type) {
        Log.i(TAG, "setAccountType " + accountId + " " + type);
    }

    public void setAccountName(String name) {
        Log.i(TAG, "setAccountName " + accountId + " " + name);
    }

    public void setLevel(int level) {
        Log.i(TAG, "setLevel " + accountId + " " + level);
    }

    public void setGameServer(String server) {
        Log.i(TAG, "setGameServer " + accountId + " " + server);
    }
}

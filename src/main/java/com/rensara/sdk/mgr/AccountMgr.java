/*
 * Keeps up to five accounts, newest first, in memory and mirrors them to a named preferences file
 * as a JSON array. getInstance loads the list lazily, the first time the SDK has a context. Every
 * change through addDefault, delDefaultPwd or setDefault rewrites the whole array. The head of the
 * list is the default account.
 */
package com.rensara.sdk.mgr;

import android.content.Context;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.utils.EGPreference;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The EG accounts logged in on this device, newest (the default) first, saved as JSON in
 * SharedPreferences once the SDK has a context.
 */
public class AccountMgr {

    private static final String PREF_NAME = "eg_accounts";
    private static final String KEY = "accounts";
    /**
     * addDefault drops the oldest entries beyond this count.
     */
    private static final int MAX_ACCOUNTS = 5;
    private static AccountMgr mInstance;

    /**
     * The list is public. Direct changes to it are stored only when save is called.
     */
    public List<Account> mAccounts = new ArrayList<Account>();
    /**
     * This is set by the first load that has a context, so later getInstance calls never read
     * preferences again. Until the SDK has a context, each call tries again.
     */
    private boolean loaded = false;

    public static class Account {
        public String account;
        public String new_pwd;
        public String old_pwd;
        public String type;

        public Account() {
        }
    }

    public static AccountMgr getInstance() {
        if (mInstance == null) {
            mInstance = new AccountMgr();
        }
        mInstance.load();
        return mInstance;
    }

    public Account getDefault() {
        return mAccounts.isEmpty() ? null : mAccounts.get(0);
    }

    /**
     * Entries are matched by account name, and each stored entry must have a non-null name. For
     * example, with [a, b, c], adding b removes the old b, gives [b, a, c], and then trims to
     * five.
     */
    public void addDefault(Account account) {
        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            if (mAccounts.get(i).account.equals(account.account)) {
                mAccounts.remove(i);
            }
        }
        mAccounts.add(0, account);
        while (mAccounts.size() > MAX_ACCOUNTS) {
            mAccounts.remove(mAccounts.size() - 1);
        }
        save();
    }

    /**
     * Both passwords of the default are cleared, but it stays first in the list.
     */
    public void delDefaultPwd() {
        Account account = getDefault();
        if (account != null) {
            account.new_pwd = null;
            account.old_pwd = null;
            save();
        }
    }

    /**
     * Position 0 and out-of-range positions do nothing. For example, with [a, b, c], setDefault(2)
     * gives [c, a, b].
     */
    public void setDefault(int position) {
        if (position > 0 && position < mAccounts.size()) {
            mAccounts.add(0, mAccounts.remove(position));
            save();
        }
    }

    private void load() {
        Context context = EGSDKImpl.getInstance().getContext();
        if (loaded || context == null) {
            return;
        }
        loaded = true;
        try {
            // With nothing saved, "[]" gives an empty list. An entry without "account" throws and
            // ends the load, keeping the entries read before it; loaded stays true either way.
            JSONArray array = new JSONArray(EGPreference.getStrByPref(context, KEY, "[]", PREF_NAME));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Account account = new Account();
                account.account = item.getString("account");
                account.new_pwd = item.optString("new_pwd", null);
                account.old_pwd = item.optString("old_pwd", null);
                account.type = item.optString("type", null);
                mAccounts.add(account);
            }
        } catch (Exception e) {
        }
    }

    public void save() {
        JSONArray array = new JSONArray();
        try {
            for (Account account : mAccounts) {
                JSONObject item = new JSONObject();
                item.put("account", account.account);
                // Putting a null value stores no key, so the cleared passwords read back as null
                // through optString in load.
                item.put("new_pwd", account.new_pwd);
                item.put("old_pwd", account.old_pwd);
                item.put("type", account.type);
                array.put(item);
            }
        } catch (Exception e) {
        }
        EGPreference.saveByPref(EGSDKImpl.getInstance().getContext(), KEY, array.toString(), PREF_NAME);
    }
}

/*
 * Records, for the process, which account is logged in for a package and the account objects by
 * openId; remote login callbacks fill it, and AccountInfo reads it when resolving a parent.
 * getInstance creates the singleton lazily under a class lock. init must run before onRemoteLogin
 * because that method reads the context.
 */
package com.vivo.sdkplugin.account;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;

public class UnionAccountManager {
    private Context context;
    private static UnionAccountManager instance;

    // 存放登录过的账号openId，key是包名
    private HashMap<String, String> pkgToOpenId = new HashMap<String, String>();
    private HashMap<String, AccountInfo2> accountsByOpenId = new HashMap<String, AccountInfo2>();
    private String currentOpenId;

    public synchronized static UnionAccountManager getInstance() {
        if (instance == null) {
            instance = new UnionAccountManager();
        }
        return instance;
    }

    private UnionAccountManager() { }

    /**
     * Only the first call counts; later calls keep the application context already stored.
     */
    public void init(Context context) {
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext();
    }

    public synchronized void onRemoteLogin(String cliPkg, AccountInfo2 account, AccountInfo2 parentAccount) {
        LOG.i("UnionAccountManager", "sdk receive remote login，cliPkg = " + cliPkg + ", current = " + context.getPackageName());
        // Logins for other packages are ignored; for this package the account and any parent are
        // stored by openId before the package is pointed at the account.
        if (context.getPackageName().equals(cliPkg)) {
            synchronized (accountsByOpenId) {
                accountsByOpenId.put(account.getOpenId(), account);
                if (parentAccount != null) {
                    accountsByOpenId.put(parentAccount.getOpenId(), parentAccount);
                }
            }

            pkgToOpenId.put(cliPkg, account.getOpenId());
        }
    }

    /**
     * Only the package mapping is removed, so the account stays reachable through
     * getAccountByOpenId.
     */
    public synchronized void onRemoteLogout(String cliPkg, int cliPid) {
        pkgToOpenId.remove(cliPkg);
    }

    public synchronized AccountInfo2 getAccountByOpenId(String openId) {
        return accountsByOpenId.get(openId);
    }

    public synchronized AccountInfo2 getAccountByPkg(String pkgName) {
        if (TextUtils.isEmpty(pkgName) || pkgToOpenId.size() <= 0) {
            return null;
        }

        String openId = pkgToOpenId.get(pkgName);
        if (TextUtils.isEmpty(openId)) {
            return null;
        }

        return accountsByOpenId.get(openId);
    }

    /**
     * The login callbacks never touch this value; it changes only through setCurrentOpenId.
     */
    public String getCurrentOpenId() {
        return currentOpenId;
    }

    public void setCurrentOpenId(String openId) {
        currentOpenId = openId;
    }
}

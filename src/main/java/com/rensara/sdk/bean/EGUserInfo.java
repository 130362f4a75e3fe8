/*
 * Mutable record of the signed-in user's account, ids, token, binding state and third-party login
 * details, read and written directly through public fields. Its two query methods combine a stored
 * flag with the login manager's current state. They report false whenever no user is logged in,
 * whatever the field holds.
 */
package com.rensara.sdk.bean;

import com.rensara.sdk.mgr.EGLoginMgr;

public class EGUserInfo {
    public String account;
    public String longUid;
    public String uid;
    public String token;
    public boolean silent = false;
    public boolean emailBound = false;
    public boolean accountBound = false;
    public boolean isRegistEvent = false;
    public boolean isVisitor = false;
    /**
     * Starts at 2, and clear resets it to 2 rather than to 0.
     */
    public int code = 2;

    public String thirdUid = null;
    public String thirdAccountType = null;
    public String thirdNickName = null;
    public String birthday = null;
    public String pi = null;

    public EGUserInfo() {
    }

    public void clear() {
        this.account = null;
        this.longUid = null;
        this.uid = null;
        this.token = null;
        this.emailBound = false;
        this.accountBound = false;
        this.isRegistEvent = false;
        this.isVisitor = false;
        this.code = 2;
        this.thirdAccountType = null;
        this.thirdUid = null;
        this.birthday = null;
        this.pi = null;
    }

    public boolean isBindAcc() {
        return EGLoginMgr.getInstance().isLogined() && this.accountBound;
    }

    public boolean isVisitor() {
        return EGLoginMgr.getInstance().isLogined() && this.isVisitor;
    }

}

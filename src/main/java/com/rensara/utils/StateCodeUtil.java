/*
 * Turns a numeric result code into a localized message. Each known code is mapped to a string
 * resource name, which is then fetched through RUtils. Codes without their own message, including
 * several named generic errors, get a shared message with the code number appended, so the exact
 * code is still visible to the user.
 */
package com.rensara.utils;

import android.app.Activity;

public class StateCodeUtil {
    /**
     * The public codes can be compared by callers. The private ones only label cases in
     * getStringByCode.
     */
    public static final int OPERATOR_SUCCESS= 0;
    public static final int NO_NETWORK = -200;

    private static final int GOODS_PRICE_NOT_SET = 4017;
    private static final int NO_SUCH_APPINFO = 4008;

    private static final int ALEADY_EXISTED = 2003;
    private static final int USERNAME_ALEADY_EXISTED = 2004;
    private static final int EMAIL_ALEADY_EXISTED = 2006;
    private static final int EMAIL_ERRRO = 2017;

    private static final int LONGIN_PARAM_ERROR = 2001;
    private static final int NETWORK_ERROR = -3;
    private static final int DATA_INCONSISTENCY = -5;
    public static final int SERVER_ERROR = -1;
    private static final int PARAM_ERROR = -2;
    private static final int SWITCH_OFF = -4;
    private static final int USER_NO_EXISTS_ERROR = 2002;
    private static final int ACCESSTOKEN_ERROR = 3000;
    private static final int SIGN_ERROR = 3001;
    public static final int PWD_ERROR = 2007;
    private static final int USER_TYPE_ERROR = 2008;
    public static final int ALREADY_BINDED = 2009;
    public static final int NOT_BIND_EGACCOUNT = 2010;
    public static final int NOT_BIND_EMAIL = 2016;
    private static final int ACC_ALREADY_BINDED_MAIL = 2026;
    private static final int THIRD_ALREADY_BINDED = 2027;
    private static final int ALREADY_BINDED_THIRD = 2028;
    public static final int JUST_ONE_THIRD_LEFT = 2029;
    public static final int WRONG_LOGIN_ENTRANCE = 2022;
    public static final int NO_GOOGLE_KEY = 4018;
    private static final int GOOGLE_VERIFY_ERROR = 4010;
    private static final int EG_NOT_ENOUGH = 4003;
    private static final int GOODS_PAY_FAIL = 4012;
    private static final int BLACKLIST_LIMIT = 2019;
    private static final int GOODS_PAY_AWAIT = 5002;


    /**
     * Never returns null for a usable activity, because the default branch covers every code not
     * listed. For example, PWD_ERROR (2007) gives the password-error string, while 9999 gives the
     * generic text followed by 9999. activity must be non-null, since every branch reads its
     * resources.
     */
    public static String getStringByCode(Activity activity, int code){
        String resultStr = null;
        switch (code){
            case OPERATOR_SUCCESS:
                resultStr = getString(activity, "eg_new_string_operator_success");
                break;
            case NO_NETWORK:
                resultStr = getString(activity, "eg_new_string_network_error");
                break;
            case ACCESSTOKEN_ERROR:
                resultStr = getString(activity, "eg_new_string_access_token_error");
                break;
            case LONGIN_PARAM_ERROR:
                resultStr= getString(activity, "eg_new_string_login_param_error");
                break;
            case USER_NO_EXISTS_ERROR:
                resultStr = getString(activity, "eg_new_string_user_unexist_error");
                break;
            // USERNAME_ALEADY_EXISTED (2004) and ALEADY_EXISTED (2003) share one message.
            case USERNAME_ALEADY_EXISTED:
            case ALEADY_EXISTED:
                resultStr = getString(activity, "eg_new_string_user_exist_error");
                break;
            case EMAIL_ALEADY_EXISTED:
                resultStr = getString(activity, "eg_new_string_email_exist");
                break;
            case PWD_ERROR:
                resultStr = getString(activity, "eg_new_string_password_error");
                break;
            case USER_TYPE_ERROR:
                resultStr = getString(activity, "eg_new_string_usertype_error");
                break;
            case ALREADY_BINDED:
                resultStr = getString(activity, "eg_new_string_already_bind");
                break;
            case NOT_BIND_EGACCOUNT:
                resultStr = getString(activity, "eg_new_string_need_bind_egaccount");
                break;
            case EMAIL_ERRRO:
                resultStr = getString(activity, "eg_new_string_email_error");
                break;
            case NOT_BIND_EMAIL:
                resultStr = getString(activity, "eg_new_string_not_binding_email_error");
                break;
            case ACC_ALREADY_BINDED_MAIL:
                resultStr = getString(activity, "eg_new_user_acc_already_banded_email_tips");
                break;
            case ALREADY_BINDED_THIRD:
                resultStr = getString(activity, "eg_new_string_already_bind_third");
                break;
            case THIRD_ALREADY_BINDED:
                resultStr = getString(activity, "eg_new_string_third_already_binded");
                break;
            case EG_NOT_ENOUGH:
                resultStr = getString(activity, "eg_new_string_eg_not_enough");
                break;
            case NO_SUCH_APPINFO:
                resultStr = getString(activity, "eg_new_string_no_such_appinfo");
                break;
            case GOOGLE_VERIFY_ERROR:
                resultStr = getString(activity, "eg_new_string_google_verify_not_pass");
                break;
            case BLACKLIST_LIMIT:
                resultStr = getString(activity, "eg_new_user_blacklist_limit");
                break;
            case GOODS_PAY_FAIL:
                resultStr = getString(activity, "eg_new_string_google_pay_fail_error");
                break;
            case GOODS_PAY_AWAIT:
                resultStr = getString(activity, "eg_new_subscription_setting");
                break;
            // Literal code 2 has no named constant; it maps to its own message key.
            case 2:
                resultStr = getString(activity, "eg_new_error_get_fb_login_tips");
                break;
            case GOODS_PRICE_NOT_SET:
                resultStr = getString(activity, "eg_new_string_dbgoods_price_isnull");
                break;
            // These named cases have no message of their own and share the default branch. For
            // example, SERVER_ERROR produces the generic text followed by -1.
            case PARAM_ERROR:
            case SIGN_ERROR:
            case NETWORK_ERROR:
            case DATA_INCONSISTENCY:
            case SWITCH_OFF:
            case SERVER_ERROR:
            default:
                // The number is appended directly after the resource text with no separator, so
                // any spacing has to come from the resource string itself.
                resultStr = getString(activity, "eg_new_code_error_public_tips") + code;
                break;
        }
        return resultStr;
    }

    /**
     * Forwards to RUtils.getString, which resolves key in the activity's package and throws if the
     * key is unknown.
     */
    private static String getString(Activity activity, String key){
        return RUtils.getString(activity, key);
    }
}

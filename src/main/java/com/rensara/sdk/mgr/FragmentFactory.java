/*
 * Maps integer screen ids to new login, binding and payment fragment instances. Each call builds a
 * fresh object, and any id without a case yields null, so callers must check the result before
 * use.
 */
package com.rensara.sdk.mgr;

import com.rensara.sdk.fragment.BaseFragment;
import com.rensara.sdk.fragment.CheckUserFragment;
import com.rensara.sdk.fragment.LoginBandAllFragment;
import com.rensara.sdk.fragment.LoginBandTipsFragment;
import com.rensara.sdk.fragment.LoginBandingEGAccountFragment;
import com.rensara.sdk.fragment.LoginBandingEmailFragment;
import com.rensara.sdk.fragment.LoginEntryNewFragment;
import com.rensara.sdk.fragment.LoginFindPwdByEmailFragment;
import com.rensara.sdk.fragment.LoginNewLoginFragment;
import com.rensara.sdk.fragment.LoginRegNewFragment;
import com.rensara.sdk.fragment.PayBandingEGAccountFragment;
import com.rensara.sdk.fragment.PayBandingSucceseFragment;
import com.rensara.sdk.fragment.PayChoosePaymentFragment;
import com.rensara.sdk.fragment.PayEGPointInputPwdFragment;
import com.rensara.sdk.fragment.PayRechargeEGPointNewFragment;
import com.rensara.sdk.fragment.PayThirdAllPayFragment;
import com.rensara.sdk.fragment.PayThirdPayFragment;

public class FragmentFactory {
	/**
	 * 创建fragment，未知id返回null
	 */
	public static BaseFragment createNewFragment(int id) {
		BaseFragment baseFragment = null;
		// Ids are not contiguous: 101–103 and 1103–1105 are login screens, 21011 is the user
		// check, and 2101–2109 cover payment and binding, including the login binding screens 2106
		// and 2107. Note that 21011 and 2101 differ by one digit: 2101 yields
		// PayChoosePaymentFragment, while 21011 yields CheckUserFragment.
		switch (id) {
		case 101:
			baseFragment = new LoginEntryNewFragment(); // 直接实例化
			break;
		case 102:
			baseFragment = new LoginNewLoginFragment();
			break;
	
		case 103:
			baseFragment = new LoginRegNewFragment();
			break;
			
		case 1103:
			baseFragment = new LoginFindPwdByEmailFragment();
			break;
			
		case 1104:
			baseFragment = new LoginBandTipsFragment(); 
			break;
		case 1105:
			baseFragment = new LoginBandAllFragment(); 
			break;
			
		case 21011:
			baseFragment = new CheckUserFragment();
			break;
	
		case 2101: // 选择支付方式
			baseFragment = new PayChoosePaymentFragment();
			break;
		case 2102: // EG点支付
			baseFragment = new PayEGPointInputPwdFragment();
			break;
		case 2103: // 绑定成功
			baseFragment = new PayBandingSucceseFragment();
			break;
		case 2104: // 充值EG点
			baseFragment = new PayRechargeEGPointNewFragment();
			break;
		case 2105: // 绑定EG账号
			baseFragment = new PayBandingEGAccountFragment();
			break;
		case 2106: // 登录绑定EG账号
			baseFragment = new LoginBandingEGAccountFragment();
			break;
		case 2107: // 登录绑定email
			baseFragment = new LoginBandingEmailFragment();
			break;
		case 2108: // 第三方支付
			baseFragment = new PayThirdPayFragment();
			break;
		case 2109: // 选择支付
			baseFragment = new PayThirdAllPayFragment();
			break;
		// Unknown ids leave baseFragment null, which is returned as is.
		default:
			break;
		}

		return baseFragment;
	}

	
}

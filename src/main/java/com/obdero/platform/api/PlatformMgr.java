/*
 * Holds one shared manager that loads modules named in a config string by reflection, forwards
 * every activity lifecycle callback to them in load order, and routes string calls to them. A call
 * is an action name plus a "key=value|key=value" request, and each answer is a string in the same
 * format. call(module, action, request) first offers the request to a module listening for that
 * action, then sends it to the default, named or aliased module, or to native code. init must run
 * before any lifecycle method or routed call, because those iterate the module list that init
 * builds.
 */
package com.obdero.platform.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * @file PlatformMgr.java
 * @brief PlatformMgr init modules according to the config in string MODULES_CFG
 * 
 */
public class PlatformMgr implements LifeCircle {
	
	// public system paramter
	public static final String KEY_ACTION = "Action";
	public static final String KEY_MODULE = "Module";
	public static final String KEY_UID = "Uid";
	public static final String KEY_RESULT = "Result";
	
	// action
	public static final String ACT_LOGIN_RESULT = "LoginResult";
	public static final String ACT_LOGIN = "Login";
	public static final String ACT_LOGOUT = "Logout";
	public static final String ACT_LOGOUT_RESULT = "LogoutResult";
	public static final String ACT_SWITCH = "SwitchAccount";
	public static final String ACT_EXIT = "Exit";
	public static final String ACT_EXIT_RESULT = "ExitResult";
	public static final String ACT_PAY = "Pay";
	public static final String ACT_PAY_RESULT = "PayEvent";
	public static final String ACT_BBS = "Bbs";
	public static final String ACT_UCENTER = "UCenter";
	public static final String ACT_DESTROY = "Destroy";
	
	/**
	 * These evaluate to "Result=Success" and "Result=Fail", in the same key=value form as
	 * requests.
	 */
	public static final String CALL_RESULT_SUCCESS = KEY_RESULT + "=" + "Success";
	public static final String CALL_RESULT_FAIL = KEY_RESULT + "=" + "Fail";
	
	// module
	public static final String MODULE_USER = "User";
	public static final String MODULE_PAY = "Pay";
	public static final String MODULE_NATIVE = "Native";
	
	private static final String TAG = "PlatformMgr";
	
	// whether native call enabled
	private static boolean mNativeEnabled = true; 
	// whether native call by java directcall enabled
	private static boolean mJavaNativeEnabled = false; 
	
	// default called module
	protected Module mDefaultModule;
	
	// singleInstance
	protected static PlatformMgr mInstance; 
	// all types of modules
	protected List<Module> mModules; 
	private Activity mActivity;
	// modules cfg, the first module will be default module
	private String MODULES_CFG = 
			"EnjoySDK:User,Pay" +
			";AppsFlyer";
					
	
	/**
	 * Created lazily on first use; every static call path reaches the module list through this
	 * instance.
	 */
	public static PlatformMgr getInstance() {
		if (mInstance == null) {
			mInstance = new PlatformMgr();
		}
		return mInstance;
	}
	
	public Context getContext() {
		return mActivity;
	}
	
	public Activity getActivity() {
		return mActivity;
	}

	public void setNativeEnabled(boolean enabled) {
		mNativeEnabled = enabled;
	}
	public void setJavaNativeEnabled(boolean enabled) {
		mJavaNativeEnabled = enabled;
	}
	
	/**
	 * Does nothing before init, because the list does not exist yet; an added module never becomes
	 * the default.
	 */
	public void addModule(Module mod) {
		if(mModules != null) {
			mModules.add(mod);
		}
	}
	// called function
	public static String call(String action, String request) {

		// Goes straight to the default module and skips listener dispatch; answers Fail if no
		// module loaded.
		return callModule(getInstance().mDefaultModule, action, request);
	}

	public static String call(String module, String action, String request) {
		String rsp = null;
		
		// The listener's call always runs, and its non-null answer takes precedence over the
		// answer from whichever target is called next.
		rsp = dispatchCallToListener(action, request);
		
		
		// The Java path is taken unless the target is "Native" and Java-native calls are off; with
		// them on, "Native" answers Fail unless a listener answered or some module is named or
		// aliased "Native".
		if(mJavaNativeEnabled || module==null || !module.contentEquals(MODULE_NATIVE)) { 
			// A null or "Default" target goes to the default module.
			if (module == null || module.contentEquals("Default")) {
				String tmp = call(action, request);
				rsp = (rsp==null) ? tmp : rsp;
				return rsp;
			}
			
			
			// name
			for (Module m : getInstance().mModules) {
				if (m != null && m.isName(module)) {
					String tmp = callModule(m, action, request);
					rsp = (rsp==null) ? tmp : rsp;
					return rsp;
				}
			}
			// alias
			for (Module m : getInstance().mModules) {
				if (m != null && m.hasAlias(module)) {
					String tmp = callModule(m, action, request);
					rsp = (rsp==null) ? tmp : rsp;
					return rsp;
				}
			}
			// No matching module: Fail, unless a listener already answered.
			return (rsp==null) ? CALL_RESULT_FAIL : rsp;
		}
		
		// Nulls become "" so the native side always receives non-null strings.
		if(action == null) {
			action = "";
		}
		if(request == null) {
			request = "";
		}
		String tmp = callNative(action, request);
		rsp = (rsp==null) ? tmp : rsp;
		return rsp;
	}
	
	/**
	 * Calls every module in load order, skips listener dispatch, ignores their answers and always
	 * reports Success.
	 */
	public static String callAll(String action, String request) {
		for (Module m : getInstance().mModules) {
			callModule(m, action, request);
		}
		return CALL_RESULT_SUCCESS;
	}
	
	/**
	 * Results are addressed to the Native module, so a listener for the action sees them first;
	 * for example uid "42" is sent as "Uid=42".
	 */
	public static String callLoginResult(String uid) {
		String request = KEY_UID + "=" + uid;
		return call(MODULE_NATIVE, ACT_LOGIN_RESULT, request);
	}
	public static String callLogoutResult() {
		return call(MODULE_NATIVE, ACT_LOGOUT_RESULT, "");
	}
	public static String callExitResult() {
		return call(MODULE_NATIVE, ACT_EXIT_RESULT, "");
	}
	public static String callPayEvent(String request) {
		logD("callPayEvent");
		return call(MODULE_NATIVE, ACT_PAY_RESULT, request);
	}
	/**
	 * Builds a Request with Action and Module keys added, then picks a handler by action and
	 * module type: account actions on a User, Pay on a Pay, otherwise onCall<Action> by reflection
	 * or onCall; the User and Pay branches answer Success except Exit, which answers "Result=<exit
	 * code>".
	 */
	private static String callModule(Module module, String action, String reqStr) {
		if(module == null) {
			return CALL_RESULT_FAIL;
		}
		Request req = new Request(module.mName, action, Util.getInfoMap(reqStr));
		String rsp = CALL_RESULT_SUCCESS;
		
		if ((action.contentEquals(ACT_LOGIN) || 
				action.contentEquals(ACT_LOGOUT) || 
				action.contentEquals(ACT_SWITCH)||
				action.contentEquals(ACT_EXIT) ||
				action.contentEquals(ACT_DESTROY) ||
				action.contentEquals(ACT_UCENTER)) && (module instanceof User) ) {
			User u = (User)module;
			if (action.contentEquals(ACT_LOGIN)) {
				u.onLogin();
			} else if(action.contentEquals(ACT_LOGOUT)) {
				u.onLogout();
			} else if(action.contentEquals(ACT_SWITCH)) {
				u.onSwitchAccount();
			} else if(action.contentEquals(ACT_EXIT)) {
				int exitCode = u.onExit();
				rsp = KEY_RESULT + "=" + exitCode;
			} else if(action.contentEquals(ACT_DESTROY)) {
				// Destroy tears down every module and the global vars, not only this one.
				mInstance.onDestroy();
			} else if(action.contentEquals(ACT_UCENTER)) {
				u.onUserCenter();
			}
		} else if (action.contentEquals(ACT_PAY) &&
				!action.contains("PaySuccess") &&
				(module instanceof Pay)) {
			// Pay reaches onBuy only for a Pay module; on other modules it falls to the reflective
			// path below.
			Pay p = (Pay)module;
			p.onBuy(req);
		} else {
			// prefer a module specific "onCall<Action>" method, fall back to onCall
			boolean handled = false;
			try {
				// The class comes from the module name, not module.getClass(). If it is missing,
				// has no public onCall<Action>(Request), or does not match the module instance,
				// the exception is swallowed and onCall is used. If onCall<Action> itself throws,
				// the call answers Fail.
				java.lang.Class<?> cls = Class.forName("com.obdero.platform." + module.mName);
				java.lang.reflect.Method mt = 
						cls.getMethod("onCall" + action, new java.lang.Class[]{Request.class});
				if(mt != null) {
					Object obj = mt.invoke(module, req);
					if(obj != null && obj instanceof String) {
						handled = true;
					}
					// A null or non-String result also falls through to onCall, so both methods may
					// run for one request.
					rsp = (String)obj;
					
					try{
						logD("\t callModule done by reflect " + module.mName + ".onCall" + action);
					} catch(Exception e) {
						
					}
				}
			} catch (java.lang.reflect.InvocationTargetException e) {
				handled = true;
				rsp = CALL_RESULT_FAIL;
			} catch (Exception e) {
			}
			if(!handled) {
				rsp = module.onCall(req);
			}
		}
		String tmp = (module==null) ? "null" : module.mName;
		logD("callModule " + tmp + "." + action + " [" + reqStr + "]" + " result:" + rsp);
		return rsp;
	}
	
	/**
	 * Only the first listening module in load order gets the call; returns null when none listens.
	 * A listener that is also the routed target is called twice.
	 */
	private static String dispatchCallToListener(String action, String reqStr) {
		for(Module m: getInstance().mModules) {
			if(m != null && m.isListenAction(action)) {
				logD("dispatchCallToListener find intrested:" + m.mName);
				return callModule(m, action, reqStr);
			}
		}
		return null;
	}
	
	/**
	 * called if the activity is created
	 * @param activity
	 */
	@Override
	public void init(Activity activity) {
		// Modules are loaded, then each is initialised in config order with the same activity.
		this.mActivity = activity;
		loadModules();
		for (Module m : mModules) {
			m.init(activity);
		}
	}
	
	/**
	 * all the below callback is called correspondingly
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Like all lifecycle methods below, it iterates the list built by init and needs init to
		// have run first.
		for (Module m : mModules) {
			m.onCreate(savedInstanceState);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		for (Module m : mModules) {
			m.onNewIntent(intent);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		for (Module m : mModules) {
			m.onWindowFocusChanged(hasFocus);
		}
	}

	@Override
	public void onPause() {
		for (Module m : mModules) {
			m.onPause();
		}
	}
	
	@Override
	public void onResume() {
		for (Module m : mModules) {
			m.onResume();
		}
	}

	@Override
	public void onStart() {
		for (Module m : mModules) {
			m.onStart();
		}
	}

	@Override
	public void onRestart() {
		for (Module m : mModules) {
			m.onRestart();
		}
	}

	@Override
	public void onStop() {
		for (Module m : mModules) {
			m.onStop();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		for (Module m : mModules) {
			m.onSaveInstanceState(savedInstanceState);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (Module m : mModules) {
			m.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		for (Module m : mModules) {
			m.onDestroy();
		}
		// Runs after the modules, so they can still read global vars during their own onDestroy.
		GlobalVar.getInstance().destroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		for (Module m : mModules) {
			m.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * Add one global var
	 * @param key key
	 * @param value value
	 */
	public void addVar(String key, Object value) {
		GlobalVar.getInstance().add(key, value);
	}
	
	/**
	 * get one global var
	 * @param key key
	 * @return the value
	 */
	public Object getVar(String key) {
		return GlobalVar.getInstance().get(key);
	}
	
	
	/********* Helper function and java c native interface *********/
	
	/**
	 * Log out the d info
	 * @param message the msg that to be shown
	 */
	public static void logD(String message) {

	    Log.d(TAG, message);

		
	}
	
	public static void logD(String tag, String message) {

	    Log.d(tag, message);

		
	}
	
	/**
	 * Log out the e info
	 * @param message the msg that to be shot out
	 */
	public static void logE(String message) {

	    Log.e(TAG, message);

		
	}
	public static void logE(String tag, String message) {

	    Log.e(tag, message);

		
	}
	
	/**
	 * Tries the class's static no-argument getModule() first, with the receiver ignored, then
	 * falls back to a public no-argument constructor whose result is kept only if it is a Module;
	 * returns null if both fail.
	 */
	private static Module doLoadModuleByName(String name) {
		Module module = null;
		try {
			Class<?> cls = Class.forName("com.obdero.platform." + name);
			java.lang.reflect.Method getM = cls.getMethod("getModule", new java.lang.Class[]{});
			module = (Module)getM.invoke(cls);
			logD("\t getModule by static getModule()");
			
			
		} catch (Exception e) {
			try {
				java.lang.Class<?> cls = Class.forName("com.obdero.platform." + name);
				Object o = cls.newInstance();
				if(o != null && o instanceof Module) {
					logD("\t getModule by reflect newInstance()");
					module = (Module)o;
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			e.printStackTrace();
		}
		return module;
	}
	private boolean loadModules() {
		boolean flag = true;
		
		mModules = new ArrayList<Module>();
		String temp = MODULES_CFG.replaceAll(" ", "");
		String mudulesArr[] = temp.split(";");
		int index = 0;
		for(String s: mudulesArr) {
			logD("try loadModule " + s);
			Module m = doLoadModuleByName(Module.getNameFromInfo(s));
			if(m != null) {
				m.setModuleNameInfo(s);
				mModules.add(m);
				
				// index counts only modules that loaded, so if the first entry fails, the next
				// loaded module becomes the default; for example, if EnjoySDK cannot be loaded,
				// AppsFlyer becomes the default.
				if(index == 0) { // set the default module, it always the first one
					mDefaultModule = m;
				}
				index++;
				
			}
		}
		// Always true; a module that fails to load is only logged.
		return flag;
	}
	

	// native call interface
	private native static String nativeCall(String action, String request);
	private static String callNative(String action, String request) {
		if(!mNativeEnabled) {
			return CALL_RESULT_SUCCESS;
		}
		String rspString = nativeCall(action, request);
		logD("\t\t callNative Native."+action+"(" + request + ") result:" + rspString);

		return rspString;
	}
	
	

}

/*
 * Static bridge that answers device queries and performs platform actions for the game, all
 * through one Activity kept in a static field. setActivity must run before any other method,
 * because every call that reaches the system goes through that field, and setSplashGone also
 * expects it to be a Hero. Commands arrive in jniCall as pipe-separated Key=Value text, which
 * getMap parses and jniCall then dispatches on the Cmd key. Available memory comes from
 * ActivityManager and total memory from the first line of /proc/meminfo; the low-device check is
 * based on the total.
 */
package com.obdero.platform;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.obdero.game.qplus.cs.QCSWrap;
import com.obdero.gameimpl.hero.Hero;
import com.obdero.platform.api.PlatformMgr;
import com.obdero.util.EnvUtil;
import com.obdero.util.schedulednotification.AlarmMgr;
import com.obdero.wiki.PlatformGameGuides;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class PlatformHero {
	
	private static final String TAG = "PlatformHero";
		
	/**
	 * Shared by every method; it stays null until setActivity runs, so any call made earlier fails
	 * when it reaches this field.
	 */
	private static Activity mActivity;
	
	/**
	 * Cmd values recognised by jniCall; matching uses contentEquals, so it is exact and
	 * case-sensitive.
	 */
	private static final String PLATFORM_GAME_CMD_MARKTDPAYINGUSER = "PLATFORM_GAME_CMD_MARKTDPAYINGUSER";
	private static final String PLATFORM_GAME_CMD_QCS_INIT_USER = "PLATFORM_GAME_CMD_QCS_INIT_USER";
	private static final String PLATFORM_GAME_CMD_QCS_OPEN_CS = "PLATFORM_GAME_CMD_QCS_OPEN_CS";
	private static final String PLATFORM_GAME_CMD_EXIT_APP = "PLATFORM_GAME_CMD_EXIT_APP";
		
	public static void setActivity(Activity _activity){
        mActivity = _activity;
	}
	
	/**
	 * Goes through onEvent, so ON_SIMULATOR is reported at most once per app data, even if this
	 * runs on every launch.
	 */
	public static void reportSimulator(){
		if(EnvUtil.isSimulator(mActivity)){
			PlatformHero.onEvent("ON_SIMULATOR");
		}
	}
	
	/**
	 * The cast requires the stored activity to be a Hero; any other Activity type throws
	 * ClassCastException here, before the simulator check runs.
	 */
	public static void setSplashGone(){		
        ((Hero)mActivity).setSplashGone();
        
        EnvUtil.exitSimulatorIfNeeded(mActivity);
	}
	
	public static int getSDKlv(){
		return Build.VERSION.SDK_INT;
	}
	
	public static String getAndroidId(){
		return Settings.System.getString(mActivity.getContentResolver(), "android_id");
	}
	
	/**
	 * Each step tolerates absence: no Wi-Fi service or no connection info leaves macAddress null,
	 * and that becomes an empty string, so callers never get null.
	 */
	public static String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = null;
		if(wifi != null){
			info = wifi.getConnectionInfo();
		}
		
		String macAddress = null;
		if(info != null){
			macAddress = info.getMacAddress();
		}
		
		if(macAddress == null){
			macAddress = "";
		}
		return macAddress;
	}
	
	public static String getLocalInfo() {
		String strMsg = "";
		strMsg = Build.MODEL + "," + Build.VERSION.RELEASE;
		Log.d("PlatformHero", "getLocalInfo:" + strMsg);
		return strMsg;
	}
	
	/**
	 * Returns bytes, not megabytes; getDeviceTotalMemoryStr divides the same kind of figure by
	 * 1024 twice.
	 */
	public static long getSystemAvaialbeMemorySize(){
		//获取android当前可用内存大小 
		ActivityManager am = (ActivityManager)mActivity.getSystemService(Context.ACTIVITY_SERVICE);       
    	ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();  
    	am.getMemoryInfo(mi);  
    	// availMem: 当前系统的可用内存 
    	return mi.availMem;
	}
	
	/**
	 * NameNotFoundException is passed to the caller here, whereas GetAccountChannel catches it.
	 */
	public static String appVersion() throws PackageManager.NameNotFoundException{
		PackageInfo pinfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);   
		return  pinfo.versionName;
	}
	
	
	/**
	 * Reads the integer manifest meta-data entry CLIENT_CHANNEL; a package that cannot be found
	 * leaves the default 0, and Bundle.getInt also yields 0 for a missing key.
	 */
	public static int GetAccountChannel(){
		int channelId = 0;
		try{
			PackageManager packageManager = mActivity.getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
			
			channelId = appInfo.metaData.getInt("CLIENT_CHANNEL");
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		
		return channelId;
	}
	
	/**
	 * Sends each event id at most once: a boolean flag keyed by the id in the UserDefault
	 * preferences records the send, so a second call with the same id does nothing. The flag is
	 * written only after PlatformMgr.call returns, and commit writes it synchronously.
	 */
	public static void onEvent(String idOrLabel){
		SharedPreferences prefs = mActivity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
		boolean bEventSend = prefs.getBoolean(idOrLabel, false);
		if(!bEventSend){
			PlatformMgr.getInstance();
			PlatformMgr.call("Umeng", "Event","Id=" + idOrLabel);
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(idOrLabel, true);
			editor.commit();
		}
	}
	
	public static void ClearLocalNotification(){
		
			AlarmMgr.delNotification(mActivity);
	
	}
	
    /**
     * The delay and message are forwarded unchanged to AlarmMgr, with the stored activity as
     * context.
     */
    public static void AddLocalNotification(int _s_from_now, String _msg){
        Log.d("Hero", "AddLocalNotification _s_from_now = " + _s_from_now);
        
        AlarmMgr.addNotification(_s_from_now, _msg, mActivity);
    }
    
    public static void SetTalkingDataAccount(int _account_id){
    	Log.d("Hero", "SetTalkingDataAccount _account_id = " + _account_id);
    }
    
    /**
     * Only logs; jniCall's MARKTDPAYINGUSER command ends in this logging-only path as well.
     */
    public static void TDMarkPayingUser(){
    	Log.d("Hero", "TDMarkPayingUser");
    }
    
    /**
     * Null input and input under two characters are ignored before any thread switch. Everything
     * else is posted to the UI thread, since it starts an activity and finishes the current one.
     */
    public static void openWiki(final String _url){
    	Log.d("Hero", "openUrl:" + _url);
    	if(_url == null || _url.length() < 2)
    		return;
    	
    	mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				String actualUrl = _url;
				if(!actualUrl.startsWith("http://") && !actualUrl.startsWith("https://")){
					actualUrl = "http://" + actualUrl;
				}
				
		    	Log.d("Hero", "openUrl: actualUrl=" + actualUrl);
		    	
		    	Intent i = new Intent(PlatformHero.mActivity, PlatformGameGuides.class);
				i.putExtra("URL", actualUrl);
				mActivity.startActivity(i);
		    	
		    	// The current activity is finished right after the guide screen starts, so leaving
		    	// the guide does not return to it.
		    	mActivity.finish();
			}
		});
    }
    
    /**
     * Unlike openWiki, this runs on the caller's thread. Any failure, such as no app able to
     * handle the URI, is swallowed, and the current activity then stays open because finish is
     * skipped.
     */
    public static void openUrl(String _url){
    	Log.d("Hero", "openUrl:" + _url);
    	try{
    		Intent i = new Intent();
    		i.setAction("android.intent.action.VIEW");    
    		Uri content_url = Uri.parse(_url);   

    		i.setData(content_url);
    		
    		mActivity.startActivity(i);
    		mActivity.finish();
    	}catch(Exception ex){
    		
    	}
    }
    
    /**
     * Searches a fixed list of storage roots for hero_res_update.zip, takes the first that exists,
     * is a readable regular file and is non-empty, and copies it into the app's data directory as
     * update.zip. The source is deleted only after a successful copy, so a failed copy leaves it
     * in place for the next run.
     */
    public static void jniCopyResUpdateZip(){
    	
        Log.d(TAG, "jniCopyResUpdateZip start");
        
        Context context = mActivity;
        
        String updatePath = "/data/data/" + context.getPackageName() + "/update.zip";
        
        File updateResFile = null;
        
        String path = "";
        
        String[] aRes = new String[]{
                Environment.getExternalStorageDirectory() + "/hero_res_update.zip",
                "/mnt/sdcard" + "/hero_res_update.zip",
                "/mnt/sdcard1" + "/hero_res_update.zip",
                "/mnt/sdcard2" + "/hero_res_update.zip",
                "/mnt/sdCard" + "/hero_res_update.zip",
                "/mnt/sdCard1" + "/hero_res_update.zip",
                "/mnt/extSdCard" + "/hero_res_update.zip",
                "/mnt/externalSdCard" + "/hero_res_update.zip",
                
                // 统一搜索一下各大手机sd卡目录
                "/storage/sdcard0" + "/hero_res_update.zip",
                "/storage/sdcard1" + "/hero_res_update.zip",
                "/storage/extSdCard" + "/hero_res_update.zip",
        };

        // Order matters: the external storage directory is tried first and the loop stops at the
        // first hit, so later candidates are never examined once one matches.
        for (String res : aRes) {
            File tmp = new File(res);
            if (tmp.exists() && tmp.canRead() && tmp.isFile() && (tmp.length() > 0)){
                path = res;
                updateResFile = tmp;
                break;
            }else{
                Log.d(TAG, "getUpdateResFile not found:" + res);
            }
        }
        
        if(updateResFile != null){
        	   File targetResFile = new File(updatePath);            
               Log.d(TAG, "getUpdateResFile HIT:" + path + " => " + updatePath);
               
               if (copyFile(updateResFile, targetResFile)) {
                   updateResFile.delete();
               }
        }
        
    }

    /**
     * Copies in 1024-byte chunks, and try-with-resources closes both streams. On any exception the
     * partly written target is deleted and false is returned, which stops jniCopyResUpdateZip from
     * deleting the source.
     */
    private static boolean copyFile(File sourceFile,File targetFile){
        try (FileInputStream input = new FileInputStream(sourceFile);
             FileOutputStream output = new FileOutputStream(targetFile)) {

            // 缓冲数组

            byte[] b = new byte[1024];

            int len;

            while ( (len = input.read(b)) > 0)

            output.write(b, 0, len);

            return true;

        }

        catch (Exception ex) {

            targetFile.delete();

            return false;

        }

    }
    
    /**
     * Input without a Cmd key and unknown Cmd values are ignored. For QCS_INIT_USER, a missing
     * UserId is passed on as null.
     */
    public static void jniCall(String _infoNative) {

        Map<String, String> kvMap = PlatformHero.getMap(_infoNative);

        String cmd = kvMap.get("Cmd");

        if (cmd == null) {
            return;
        }

        if (cmd.contentEquals(PlatformHero.PLATFORM_GAME_CMD_MARKTDPAYINGUSER)) {
            PlatformHero.TDMarkPayingUser();
        } else if (cmd.contentEquals(PlatformHero.PLATFORM_GAME_CMD_QCS_INIT_USER)) {
            String userId = kvMap.get("UserId");
            QCSWrap.getInstance().initWithName(mActivity, userId);
        } else if (cmd.contentEquals(PlatformHero.PLATFORM_GAME_CMD_QCS_OPEN_CS)) {
            QCSWrap.getInstance().openCS(mActivity);
        } else if (cmd.contentEquals(PlatformHero.PLATFORM_GAME_CMD_EXIT_APP)) {
            QCSWrap.getInstance().destroy(mActivity);
        }
    }
    
    /**
     * Splits on | into pairs and each pair on =. A pair is kept only when = appears after the
     * first character and a value follows, so "Cmd=X|UserId=7|bad|=v|a=" gives {Cmd=X, UserId=7}.
     * Only the text between the first and second = is kept, so "a=b=c" maps a to b, and a later
     * duplicate key overwrites an earlier one.
     */
    private static Map<String, String> getMap(String _infoNative) {
        Log.d(TAG, "infoNative=" + _infoNative);

        Map<String, String> kvMap = new HashMap<String, String>();

        String[] kvs = _infoNative.split("\\|");

        for (int i = 0; i < kvs.length; i++) {
            if (kvs[i].indexOf("=") > 0) {
                String[] tmp = kvs[i].split("=");
                if (tmp.length >= 2) {
                    kvMap.put(tmp[0], tmp[1]);
                    Log.d(TAG, "[" + tmp[0] + "] " + tmp[1]);
                }

            }
        }

        return kvMap;
    }
    
    /**
     * Returns 1 only when total RAM is known and under 378 MB: 256 MB gives 1 and 2048 MB gives 0.
     * A total of 0 from an unreadable meminfo leaves the result at 0, and so does any exception.
     */
    public static int jniGetIsLowDevice() {
        int rst = 0;

        try {
            long availSize = getAvailMemoryBytes(PlatformHero.mActivity)/1024/1024;
            int totalSize =  (int)(getTotalMemoryBytes()/1024/1024);
            
            if(totalSize > 0 && totalSize < 378 ){
                rst = 1;
            }
            
        } catch (Exception e) {

        }
        
        return rst;
    }
 
    /**
     * Formats both values in whole megabytes as avail/total, for example "512MB/2048MB"; integer
     * division drops any fraction.
     */
    public static String getDeviceTotalMemoryStr(Context context) {
        long availMemory = PlatformHero.getAvailMemoryBytes(context)/1024/1024;
        long actualMemory =  PlatformHero.getTotalMemoryBytes()/1024/1024;
        
        String rst = availMemory + "MB/" + actualMemory +"MB";
        
        Log.d(TAG, "getDeviceTotalMemory:" + rst);
        return rst;
    } 

    private static long getAvailMemoryBytes(Context context){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }
    
    //Android获取设备总内存大小
    private static long getTotalMemoryBytes() {
        //系统内存信息文件
        String path = "/proc/meminfo";
        BufferedReader reader = null;
        long totalMemorySize = 0;
        try {
            FileReader fileReader = new FileReader(path);
            reader = new BufferedReader(fileReader, 8192);
            
            // Only the first line is read, and the total is taken from its second field:
            // "MemTotal: 2048000 kB" splits into MemTotal:, 2048000 and kB, and 2048000 times 1024
            // gives 2097152000 bytes. An IOException leaves 0. A non-numeric field throws
            // NumberFormatException out of this method, which jniGetIsLowDevice catches and
            // getDeviceTotalMemoryStr does not.
            String line = reader.readLine();
            String[] fields = line.split("\\s+");
            int length = fields.length;
            for (int i = 0; i < length; ++i) {
                Log.i(line, fields[i] + "\t");
            }
            // value is in KB
            totalMemorySize = Integer.parseInt(fields[1]) * 1024L;
            reader.close();
        } catch (IOException e) {
        }
        return totalMemorySize;
    }
    
    /**
     * Always returns the same fixed text; no device identifier is read.
     */
    public static String getIMEI() throws NoSuchAlgorithmException
    {
        return "Android UNKonw IMEI";
    }
}

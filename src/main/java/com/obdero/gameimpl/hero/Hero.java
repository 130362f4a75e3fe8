/*
 * Hosts the Cocos2d-x game in an activity and relays its lifecycle to the PlatformMgr singleton
 * and the game's native side. onCreate checks for OpenGL ES 2.0; with it, the activity builds a
 * full-screen frame holding a text field and the GL surface view, and without it, it finishes.
 * Either way, PlatformHero and PlatformMgr are set up afterwards. Resume is split: onResume
 * restarts the GL view and music at once unless the keyguard is up, and otherwise leaves a flag
 * for onWindowFocusChanged to finish the job. The back key first goes to a platform hook, and only
 * if that declines is it queued to the GL thread.
 */
package com.obdero.gameimpl.hero;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.rensara.hero2d.R;
import com.obdero.platform.PlatformHero;
import com.obdero.platform.api.PlatformMgr;
import com.obdero.platform.api.Request;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class Hero extends Cocos2dxActivity{
    /**
     * Static copy of the running activity, set at the top of onCreate; showToast and onResume read
     * it.
     */
    private static Activity mActivity = null;
    /**
     * Set by onResume when the screen was locked, and cleared by onWindowFocusChanged once it has
     * done the deferred resume.
     */
    private boolean mResumeSkipped = false;

    protected static final int LOADEND = 0;
    protected static final int LOGINEND = 1;
    /**
     * Assigned only in the OpenGL ES 2.0 branch of onCreate; onResume, onWindowFocusChanged and
     * dispatchKeyEvent all dereference it.
     */
    private static Cocos2dxGLSurfaceView mGLView;
    private static Handler mHandler=null;

    static{
        // Runs when the class loads, so the native library is in place before any instance exists.
        System.loadLibrary("helloworld");
        // setSplashGone posts LOADEND here; both message codes are received and take no action.
        mHandler=new Handler(){
            public void handleMessage(Message msg){                
                switch(msg.what){
                case LOADEND:
                    break;
                case LOGINEND:
                    break;
                }
            }
        };
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Only with OpenGL ES 2.0 support does the activity build its views; the else branch
        // finishes it.
        if(detectOpenGLES20()){
            super.setPackageName(getApplication().getPackageName());
            ViewGroup.LayoutParams framelayout_params = 
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            FrameLayout framelayout = new FrameLayout(this);
            framelayout.setLayoutParams(framelayout_params);
    
            // Cocos2dxEditText layout
            ViewGroup.LayoutParams edittext_layout_params = 
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Cocos2dxEditText edittext = new Cocos2dxEditText(this);
            edittext.setLayoutParams(edittext_layout_params);
    
            
            // The text field is added first, so the GL view, added after it, is drawn above it in
            // the FrameLayout.
            framelayout.addView(edittext);
            
            // Cocos2dxGLSurfaceView
            mGLView = new Cocos2dxGLSurfaceView(this);            
            mGLView.setKeepScreenOn(true);            
            framelayout.addView(mGLView);
            // Requests an OpenGL ES 2 context, the version detectOpenGLES20 has just checked for.
            mGLView.setEGLContextClientVersion(2);            
            mGLView.setCocos2dxRenderer(new Cocos2dxRenderer());            
            mGLView.setTextField(edittext);
    
            
            setContentView(framelayout);
            initThrird();
            
            Log.d("XF","end application oncreate");
        }
        else{
            // The platform setup after this if/else still runs in this branch, even though finish
            // has been called.
            initThrird();
            Log.d("activity", "don't support gles2.0");  
            finish();
        }
        PlatformHero.setActivity(mActivity);
        PlatformHero.reportSimulator();
        PlatformHero.ClearLocalNotification();
        // init must come before onCreate is forwarded, so the manager is bound to this activity
        // first.
        PlatformMgr.getInstance().init(this);
        PlatformMgr.getInstance().onCreate(savedInstanceState);
    }
    private void initThrird(){
    }    
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PlatformMgr.getInstance().onNewIntent(intent);
    }
    private void showToast(final String info){
        mActivity.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                Toast.makeText(mActivity, info, Toast.LENGTH_SHORT).show();
            }            
        });
    }
    /**
     * Stacks two full-size images in the given frame: a black background, then the splash drawable
     * stretched with FIT_XY and given the alpha animation, with the listener, if any, notified of
     * its events.
     */
    private void loadSplash(FrameLayout framelayout,Animation.AnimationListener listener){
    
        Animation anim=AnimationUtils.loadAnimation(this,R.anim.alpha);
        if(listener!=null){
            anim.setAnimationListener(listener);
        }
        ViewGroup.LayoutParams iv_params = 
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView bg_imageview = new ImageView(mActivity);
        bg_imageview.setBackgroundColor(Color.BLACK);
        ImageView splash_imageview = new ImageView(mActivity);
        Drawable image = mActivity.getResources().getDrawable(R.drawable.splash);
        splash_imageview.setImageDrawable(image);
        splash_imageview.setAnimation(anim);
        splash_imageview.setScaleType(ScaleType.FIT_XY);
        framelayout.addView(bg_imageview,iv_params);
        framelayout.addView(splash_imageview,iv_params);
    }
    @Override
    protected void onPause(){
        super.onPause();
        Log.d("Hero.Platform", " call onPause");
        PlatformMgr.getInstance().onPause();
        // Every pause also asks the native side to pause music; the matching resume happens in
        // onResume or onWindowFocusChanged.
        PlatformMgr.getInstance().call("Native", "NativePauseMusic", null);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // Completes a resume that onResume skipped: when the window regains focus after unlock,
        // the GL view and music restart once and the flag is cleared.
        if(hasFocus && mResumeSkipped){
            Log.d("Hero", "mGLView resume onWindowFocusChanged");
            mGLView.onResume();
            
            PlatformMgr.getInstance().call("Native", "NativeResumeMusic", null);
            
            mResumeSkipped = false;          
        }
    }
    public static final boolean isScreenLocked(Context c) {
        // Starts at true, so if the keyguard query throws, the screen counts as locked and the
        // resume waits for window focus.
        boolean ret = true;
        try {
            KeyguardManager keyguardManager = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
            ret = keyguardManager.inKeyguardRestrictedInputMode();
        }catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("Hero", "isScreenLocked="+ret);
        return ret;
    }
    @Override
    protected void onResume(){
        super.onResume();
        // Example: returning to the app with the lock screen shown sets mResumeSkipped; unlocking
        // then gives the window focus, and onWindowFocusChanged does the resume.
        if (!isScreenLocked(mActivity)) {
            mGLView.onResume();
            PlatformMgr.getInstance().call("Native", "NativeResumeMusic", null);
        }
        else {
            mResumeSkipped= true;
        }
        
        PlatformMgr.getInstance().onResume();
    }
    @Override
    public void onStart(){
        super.onStart();
        PlatformMgr.getInstance().onStart();
    }
    @Override
    public void onRestart(){
        super.onRestart();
        PlatformMgr.getInstance().onRestart();
        
    }
    @Override
    public void onStop(){
        super.onStop();
        PlatformMgr.getInstance().onStop();
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        PlatformMgr.getInstance().onDestroy();

    }
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        PlatformMgr.getInstance().onSaveInstanceState(outState);
    }
    private boolean detectOpenGLES20(){
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 is 2.0; a device
        // reporting 3.0 gives 0x30000 and passes.
        return info.reqGlEsVersion >= 0x20000;
    }
    public void setSplashGone(){
        // Sends LOADEND with no delay to the static handler.
        mHandler.sendEmptyMessageDelayed(LOADEND, 0);
    }
    

    
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Only the key-down of the back key is intercepted; key-up events and all other keys go to
        // super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // The hook gets the first chance at back; either way the key-down never
                    // reaches super, and false is returned.
                    if (dispatchBackToZqChartboost()) {
                        return false;
                    }
                    else {
                        // Hands the key to the GL thread, where the GL view's onKeyDown then runs.
                        mGLView.queueEvent(new Runnable() {
                            
                            @Override
                            public void run() {                                
                                 mGLView.onKeyDown(KeyEvent.KEYCODE_BACK, event);
                            }
                        });
                        return false;
                    }
            }
        }

        return super.dispatchKeyEvent(event);
    }
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Every result is handed to PlatformMgr.
        PlatformMgr.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    private boolean dispatchBackToZqChartboost() {
        // Asks the AnyListening handler's HookBack for a response, which Request then parses;
        // "Handled" equal to 1 means consumed, and a missing key reads as 0, so the game gets the
        // key.
        String response = PlatformMgr.getInstance().call("AnyListening", "HookBack", null);
        Request respObj = new  Request(response);
        int handled = respObj.getInt("Handled", 0);
        Log.d("Hero", "dispatchBackToZqChartboost handled:"+handled);
        return handled==1;
    }

}

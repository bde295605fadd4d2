/*
 * Hosts a Unity player as the whole screen and relays Android lifecycle, memory, focus and
 * configuration callbacks to it, forwarding most lifecycle steps to the QdSdk singleton as well.
 * onCreate builds mUnityPlayer, and every other callback dereferences it, so onCreate must run
 * first. Touch, generic-motion and key-up events go to the player through injectEvent, while the
 * back key instead posts NativeInf.onExit to the UI thread.
 */
package com.mellazo.xxdyfz;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.RelativeLayout;

import com.vellalia.sdk.NativeInf;
import com.vellalia.sdk.QdSdk;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity
{
	/**
	 * Created in onCreate and kept for the activity's life; protected so subclasses can reach the
	 * player.
	 */
	protected UnityPlayer mUnityPlayer;
    private RelativeLayout mRl;
	// Setup activity layout
	@Override protected void onCreate (Bundle savedInstanceState)
	{
	  // Feature requests must precede setContentView, so the no-title flag is set before the
	  // player view is installed.
	  requestWindowFeature (Window.FEATURE_NO_TITLE);
	  super.onCreate (savedInstanceState);
	  getWindow().setFormat (PixelFormat.RGBX_8888);
	  mUnityPlayer = new UnityPlayer (this);
	  setContentView (mUnityPlayer);
	  mUnityPlayer.requestFocus ();   
	  // The SDK is started only after the player view is set and focused, so the SDK already has a
	  // laid-out activity.
	  QdSdk.getInstance().onCreate(this);
	}


	@Override 
	protected void onNewIntent(Intent intent)
	{
		// Replacing the stored intent makes later getIntent calls return this newest intent rather
		// than the one that first launched the activity.
		setIntent(intent);
		QdSdk.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		QdSdk.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	@Override protected void onDestroy ()
	{
	  	// The player is shut down before the activity's own teardown, and the SDK last.
	  	mUnityPlayer.quit(); 
	  	super.onDestroy();
	  	QdSdk.getInstance().onDestroy();
	}


	@Override protected void onPause()
	{
	  	super.onPause();
	  	mUnityPlayer.pause();
	  	QdSdk.getInstance().onPause();
	}


	@Override protected void onResume()
	{
	  	super.onResume();
	  	mUnityPlayer.resume();
	  	QdSdk.getInstance().onResume();
	}


	@Override protected void onStart()
	{
	  	super.onStart();
	  	mUnityPlayer.start();
	  	QdSdk.getInstance().onStart();

	}
	
	@Override protected void onRestart() {
		super.onRestart();
		QdSdk.getInstance().onRestart();
	}


	@Override protected void onStop()
	{
	  	super.onStop();
	  	mUnityPlayer.stop();
	  	QdSdk.getInstance().onStop();
	}


	public void onLowMemory()
	{
	  	super.onLowMemory();
	  	mUnityPlayer.lowMemory();
	}

	@Override public void onTrimMemory(int level) 
	{
	  	super.onTrimMemory(level);
	  	// Only the running-critical trim level is passed on; every other level is ignored.
	  	if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
		  	mUnityPlayer.lowMemory();
	  	}
	}


	@Override public void onConfigurationChanged(Configuration newConfig)
	{
	  	super.onConfigurationChanged(newConfig);
	  	mUnityPlayer.configurationChanged(newConfig);
	}


	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
	  	super.onWindowFocusChanged(hasFocus);
	  	mUnityPlayer.windowFocusChanged(hasFocus);
	}


	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
	  	// Multi-character key events go straight to the player; all other actions take the normal
	  	// dispatch path into onKeyDown and onKeyUp.
	  	if (event.getAction () == KeyEvent.ACTION_MULTIPLE)
		  	return mUnityPlayer.injectEvent (event);
		return super.dispatchKeyEvent(event);
	}


	@Override public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}


	@Override public boolean onKeyDown(int keyCode, KeyEvent event) 
	{ 
		// Besides posting the exit call, the back key is still passed to super, so default back
		// handling also runs; key-down events never reach the player.
		if(keyCode == KeyEvent.KEYCODE_BACK)
        {
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					NativeInf.onExit();
				}});	
		}		
		
		return super.onKeyDown(keyCode, event);
		
	}    
 
	
	public boolean onGenericMotionEvent (MotionEvent event)
	{
	  	return mUnityPlayer.injectEvent (event);
	}


	public boolean onTouchEvent (MotionEvent event)
	{
	  	return mUnityPlayer.injectEvent (event);
	}


}

/*
 * Hosts a Unity player inside a NativeActivity and passes lifecycle and input events on to it and
 * to PlatformPlugin. onCreate first asks the DodLib instance to initialise with the app's external
 * files path. Only if that succeeds does it build the UnityPlayer, make the window fullscreen and
 * immersive, and start PlatformPlugin. Later callbacks call the superclass first, then forward to
 * UnityPlayer and/or PlatformPlugin.
 */
package com.galrodex.dgame_test;

import android.annotation.TargetApi;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galrodex.platform.PlatformPlugin;
import com.galrodex.xgame.DodLib;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class UnityPlayerNativeActivity extends NativeActivity {

    /**
     * Set only when onCreate gets past DodLib initialisation; onDestroy checks it for null before
     * touching the player or PlatformPlugin.
     */
    protected UnityPlayer mUnityPlayer;
    protected DodLib mDodLib = new DodLib();

    protected String GetAbDir()
    {
        // getExternalFilesDir returns null when shared storage is unavailable, so onCreate may
        // pass a null path straight to Init.
        File dataDir = getExternalFilesDir(null);
        if(dataDir != null)
            return dataDir.getAbsolutePath();
        return null;
    }

    public DodLib GetDodLib()
    {
        return mDodLib;
    }
    // Setup activity layout
    @Override protected void onCreate (Bundle savedInstanceState)
    {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        String szModule = "";
        // When Init returns false, the activity finishes and onCreate ends here, so no UnityPlayer
        // is created and mUnityPlayer stays null.
        if(!mDodLib.Init(this, GetAbDir(), szModule)) {
            finish();
            return;
        }
        // Passing null detaches NativeActivity's own surface callback, so the UnityPlayer view
        // added below can own the window surface.
        getWindow().takeSurface(null);
        getWindow().setFormat(PixelFormat.RGBX_8888);

        mUnityPlayer = new UnityPlayer(this);
        // The player's settings decide the fullscreen flag; if the key is absent, the default true
        // keeps the status bar hidden.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        HideNaviBar();
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        // PlatformPlugin starts only on this full path, after mUnityPlayer is set, which is why
        // onDestroy shuts it down only when mUnityPlayer is non-null.
        PlatformPlugin.init(this, "");
    }

    // Quit Unity
    @Override protected void onDestroy ()
    {
        // DodLib is torn down on every destroy, including when Init failed and onCreate returned
        // early.
        mDodLib.Destroy();
        if (mUnityPlayer != null)
            PlatformPlugin.onDestroy();
        super.onDestroy();
        if (mUnityPlayer != null)
            mUnityPlayer.quit();
    }

    // Pause Unity
    @Override protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
        PlatformPlugin.onPause();

    }

    // Resume Unity
    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
        PlatformPlugin.onResume();
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
        PlatformPlugin.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onSaveInstanceState(Bundle saveState){
        super.onSaveInstanceState(saveState);
        PlatformPlugin.onSaveInstanceState(saveState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PlatformPlugin.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlatformPlugin.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PlatformPlugin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PlatformPlugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PlatformPlugin.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        PlatformPlugin.onNewIntent(intent);
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        PlatformPlugin.onRestart();
    }

    // Notify Unity of the focus change.
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags are reapplied each time the window regains focus, so the bars are hidden
        // again after focus was elsewhere.
        if(hasFocus)
            HideNaviBar();
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    // Force event injection of multiple-type key events by overriding dispatchKeyEvent().
    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events (repeated keys or character strings) go straight to UnityPlayer;
        // other keys take normal dispatch, which reaches onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void HideNaviBar() {
        // These immersive flags need API 19 (KITKAT); on older devices the call is skipped and
        // only the window flags set in onCreate apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mUnityPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * UnityPlayer's result becomes the handled flag returned to Android for each key and motion
     * event.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event)  { return mUnityPlayer.injectEvent(event); }
    public boolean onKeyDown(int keyCode, KeyEvent event)  { return mUnityPlayer.injectEvent(event); }
    public boolean onTouchEvent(MotionEvent event)  { return mUnityPlayer.injectEvent(event); }
    public boolean onGenericMotionEvent(MotionEvent event)  { return mUnityPlayer.injectEvent(event); }
}

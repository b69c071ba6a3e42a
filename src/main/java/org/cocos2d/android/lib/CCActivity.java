/*
 * Hosts the cocos2d GL view in a full-screen, screen-on Android activity and feeds it assets, the
 * files directory and a language code. onCreate stacks window layers: a black content view, a main
 * layer holding the GL view, then a square transparent overlay that CCAds uses for side banners.
 * The native setup call is queued onto the GL thread. Lifecycle, focus, permission and
 * activity-result events are forwarded to the GL view, CCJniHelper, CCPermissionHelper and
 * CCAlarmReceiver's running flag. A string property table lets subclasses hand settings such as ad
 * ids to helpers, and immersive mode is reapplied after focus returns or a volume key is released.
 */
package org.cocos2d.android.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.File;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class CCActivity extends Activity {
    /**
     * Public so CCAds can add the top or bottom banner to it and request relayouts; the GL view
     * sits at child index 0.
     */
    public FrameLayout		mMainLayout = null;
    /**
     * Overlay layer above mMainLayout that CCAds rotates by plus or minus 90 degrees to hold side
     * banners.
     */
    public FrameLayout      mAdmobLayout = null;
    public CCGLView 		mGLView = null;

    private String          mLanguage = "en";
    private CCJniHelper     mJniHelper = null;
    /**
     * Subclasses fill this before calling super.onCreate; Hashtable throws NullPointerException on
     * a null key or value.
     */
    private Hashtable<String, String> mProperties = new Hashtable<String, String>();

    static {
        // A superclass is initialized before its subclass, so these libraries are loaded before
        // any subclass's static block runs.
        System.loadLibrary("objc");
        System.loadLibrary("Foundation");
        System.loadLibrary("CoreFoundation");
        System.loadLibrary("GLKit");
        System.loadLibrary("CoreGraphics");
        System.loadLibrary("cocos2d");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        CCPermissionHelper.setup(this);

        mMainLayout = new FrameLayout(this);
        mMainLayout.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT) );
        mMainLayout.setBackgroundColor(Color.BLACK);

        mAdmobLayout = new FrameLayout(this);
        mAdmobLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT) );
        mAdmobLayout.setBackgroundColor(Color.BLACK);
        // Together with the topMargin of height minus width set below, this makes the overlay a
        // square of side widthPixels centred on the screen. For a 1080x1920 screen, margin 840
        // leaves rows 840..1920, and the shift of -420 moves them to 420..1500, centred on 960.
        // Integer division truncates an odd difference.
        mAdmobLayout.setTranslationY((dm.widthPixels - dm.heightPixels) / 2);
        // The last background call wins, so the overlay is transparent and the GL view shows
        // through everywhere except a banner.
        mAdmobLayout.setBackgroundColor(Color.TRANSPARENT);

        // Cocos glview
        mGLView = new CCGLView(this);
        mGLView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT) );
        // Index 0 keeps the GL view beneath any banner that CCAds adds to this layout later.
        mMainLayout.addView(mGLView, 0);

        FrameLayout tmplayout = new FrameLayout(this);
        tmplayout.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT) );
        tmplayout.setBackgroundColor(Color.BLACK);
        // The black content view is the bottom layer; each addContentView below stacks a later
        // layer above it, so the ad overlay ends up on top.
        setContentView(tmplayout);

        getWindow().addContentView(mMainLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT) );

        FrameLayout.LayoutParams adlayoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        adlayoutParam.topMargin = dm.heightPixels - dm.widthPixels;

        getWindow().addContentView(mAdmobLayout, adlayoutParam);

        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from KitKat, so older devices keep their
        // system bars.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
        {
            // hide navbar
            mMainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        mJniHelper = new CCJniHelper(this);

        File f = getFilesDir();
        // The directory is created before its absolute path is handed to native setup.
        f.mkdirs();

        try {
            // getIdentifier returns 0 when no "Language" string resource exists, which leaves the
            // default "en".
            int id = getResources().getIdentifier("Language", "string", getPackageName());
            if (id != 0) {
                mLanguage = getResources().getString(id);
            }
        }
        catch (Exception e) {
            mLanguage = "en";
        }

        // queueEvent defers setup to the GL thread, so native code receives the asset manager,
        // path and language there rather than on the UI thread.
        mGLView.queueEvent(new Runnable() {
            public void run() {
                mJniHelper.setup(getAssets(), getFilesDir().getAbsolutePath(), mLanguage);
            }
        });
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Terminate the whole process instead of leaving it in memory.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLView.onPause();
    }

    /**
     * Native pause and resume follow window focus rather than onPause and onResume, so anything
     * taking focus (a full-screen ad, a system dialog) pauses the game. The focus state also tells
     * CCAlarmReceiver whether to post notifications.
     */
    @Override
    public void onWindowFocusChanged (final boolean hasFocus)
    {
        if (hasFocus) {
            mJniHelper.onResume();
            hideSystemUI();
            CCAlarmReceiver.mAppRunning = true;
        }
        else {
            mJniHelper.onPause();
            CCAlarmReceiver.mAppRunning = false;
        }
    }

    @Override public void onActivityResult ( final int requestCode, final int resultCode, final Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);
        mJniHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onRequestPermissionsResult (int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CCPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override public boolean onKeyDown (final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the task to the background instead of finishing, so back never reaches
            // onDestroy and its process kill.
            moveTaskToBack(true);

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override public boolean onKeyUp (final int keyCode, final KeyEvent event) {
        // Volume keys can bring the system bars back, so immersive mode is scheduled again after
        // they are released.
        if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode || KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
            hideSystemUI();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     
     Run the specified task in the GL thread.

     */

    public void runInGLThread(Runnable code) {
        // Calls made before onCreate creates the GL view are dropped without running.
        if (mGLView != null) {
            mGLView.runInGLThread(code);
        }
    }

    /**
     
     Set a property of the Activity, e.g.

     AdMobAppId - The AdMob Application ID
     AdMobBannerId - The AdMob Banner Ad ID
     */

    public void setProperty(String key, String value) {
        mProperties.put(key, value);
    }

    public String getProperty(String key) {
        // Returns null for a key that was never set.
        return mProperties.get(key);
    }

    /**
     * Holds the one pending re-hide; it is replaced by each hideSystemUI call.
     */
    Timer mTimer = null;

    /**
     * Reapplies immersive mode 1000 ms later on the UI thread. Each call cancels the last Timer
     * and starts a new one.
     */
    public void hideSystemUI() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so the view change is posted to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            mMainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        }
                    }
                });
            }
        }, 1000);
    }
}

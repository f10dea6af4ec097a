/*
 * Launcher activity. On creation it stores itself in a static field, then initialises
 * GoatPlatform, PlatformGoatgame and ObbUtil in that order; after that it forwards lifecycle
 * callbacks and activity results. startPermissions is static so code outside the activity can call
 * it. It relies on onCreate having set instance, and it makes the storage request on the UI
 * thread. OBB handling starts only from the granted callback; a denial does nothing.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import com.game.platform.PlatformGoatgame;
import com.velsavik.sdk.GoatPlatform;
import com.velsavik.sdk.callback.GoatPermissionCallback;

import org.cocos2dx.lib.Cocos2dxActivity;

import kr.raldaria.utils.ObbUtil;

/**
 * The game's launcher: starts the SDK, the Lua bridge and the OBB unpacker, and hands the
 * activity's results and lifecycle on to them.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Null until onCreate runs, so startPermissions must not be called before then.
     */
    private static AppActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        GoatPlatform.gtInit(this);
        PlatformGoatgame.initPlatform(this);
        ObbUtil.initObb(this);
    }

    /** Asks for storage, and unpacks the OBB once it is granted. */
    public static void startPermissions() {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GoatPlatform.gtStoragePermissions(instance, new GoatPermissionCallback() {
                    @Override
                    public void onGranted() {
                        ObbUtil.startHandleOBB();
                    }

                    @Override
                    public void onDenied() {
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on after the superclass so the SDK sees every result the activity receives.
        GoatPlatform.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoatPlatform.onResume(this);
        PlatformGoatgame.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the bridge is paused; GoatPlatform has a resume hook but no pause hook here.
        PlatformGoatgame.onPause();
    }

    @Override
    protected void onDestroy() {
        // Torn down before super.onDestroy, the reverse of onCreate, where super runs first.
        GoatPlatform.onDestroy(this);
        PlatformGoatgame.onDestroy();
        super.onDestroy();
    }
}

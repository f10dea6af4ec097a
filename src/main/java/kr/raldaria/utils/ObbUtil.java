/*
 * Prepares game resources from the main expansion file on external storage and reports each step
 * to Lua's global unzipObb. initObb must run first: it stores the activity and creates MainHandler
 * on the calling thread's looper. startObb checks once per process, comparing the version code
 * saved in preferences with the app's versionCode. If they match, Lua shows the banner. If not, a
 * missing file reports false after 500 ms, a readable file is unzipped on a worker thread, and an
 * unreadable one triggers AppActivity.startPermissions. The worker posts OBBSUC or OBBERR to
 * MainHandler, which on success saves the version so later launches skip extraction.
 */
package kr.raldaria.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.game.platform.PlatformGoatgame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

public class ObbUtil {
    /**
     * A per-process flag. After the first startObb, later calls only tell Lua to show the banner.
     */
    private static Boolean isLoad = false;
    /**
     * Message codes posted by loadZIP's worker and read by MainHandler.
     */
    public static final byte OBBSUC = 0x01;
    public static final byte OBBERR = 0x02;

    /**
     * Set by initObb, so initObb must run before any extraction posts its result.
     */
    public static Handler mHandler;
    private static ProgressDialog progressDialog;
    private static Activity mActivity;
    private static Context context;

    public static final String TAG = "JNI_obb";

    public static void initObb(Activity mActivity) {
        ObbUtil.mActivity = mActivity;
        context = mActivity;
        // Handler() with no looper binds to the looper of the calling thread, which is where
        // handleMessage will run. That thread must have a looper.
        mHandler = new MainHandler();
    }

    public static void startObb() {
        if(!isLoad) {
            // isLoad is set once the check has been posted to the UI thread, not after it has
            // finished.
            checkObbFile(getObbCode());
            isLoad = true;
        } else {
            //调用Lua非首次进入
            javaCallLuaFunc("unzipObb","showBaner");
            Log.d(TAG,"非首次进入");
        }
    }

    public static void checkObbFile(final int obbCode){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: on first launch the stored code defaults to 0 and versionCode is 12, so
                // extraction runs. Once it succeeds, 12 is stored and the next launch shows the
                // banner. An update to 13 extracts again.
                if(obbCode != getVersionCode()){//obbCode与现有版本号不匹配则判断外部存放是否存在obb
                    //调用Lua分辨不同obb版本
                    javaCallLuaFunc("unzipObb","showObb");
                    String packName = context.getPackageName();
                    // The expected file is <external
                    // storage>/Android/obb/<package>/main.<versionCode>.<package>.obb;
                    // copyResoucesZipFile builds the same path.
                    String obbFileNameString = String.format(Locale.getDefault(), "/Android/obb/%s/main.%d.%s.obb", packName, getVersionCode(), packName);
                    File sdDir = Environment.getExternalStorageDirectory();
                    String oldPath = sdDir.getPath() + obbFileNameString;
                    Log.d(TAG, oldPath);

                    File sourceFile = new File(oldPath);//sd卡resources的源文件路径
                    if(!sourceFile.exists()){//obb文件不存在
                        Log.d(TAG,"===文件不存在");

                        // Lua is told false after a 500 ms delay on the timer's thread; the call
                        // is then queued to the GL thread.
                        Timer timer = new Timer();
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                //obb不存在调用Lua提示退出游戏
                                javaCallLuaFunc("unzipObb","false");
                            }
                        };
                        timer.schedule(timerTask,500);
                    }else {
                        //判断是否需要获取权限
                        boolean ifCallPermission = false;
                        try {
                            Log.d(TAG,"判断获取权限");
                            // Opening and closing a reader at once tests read access. An
                            // IOException here means permission must be requested. loadZIP only
                            // starts a thread, so extraction failures do not reach this catch.
                            new BufferedReader(new FileReader(sourceFile)).close();
                            loadZIP();
                            Log.d(TAG,"本机不需要获取权限");
                        }catch (IOException e){
                            ifCallPermission = true;
                        }

                        //获取权限
                        if(ifCallPermission){
                            Log.d(TAG,"本机需要获取权限");
                            AppActivity.startPermissions();
                        }
                    }
                }else{//匹配则正常进入游戏
                    //调用Lua显示游戏主页面
                    javaCallLuaFunc("unzipObb","showBaner");
                    Log.d(TAG,"非首次进入");
                }
            }
        });
    }



    /**
     * Starts extraction after 500 ms without the version check or the file and read tests.
     */
    public static void startHandleOBB(){
        Log.d(TAG, "startHandleOBB===============");

        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                //begin handling
                loadZIP();
            }
        };
        timer.schedule(timerTask,500);

    }

    /**
     * Extraction runs off the UI thread; its result is handed to mHandler, so MainHandler reacts
     * on the handler's thread.
     */
    private static void loadZIP(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                int flag = 0;
                try{
                    //纯点用，上传obb解压开始时间
                    PlatformGoatgame.submitLoginInfo("start_obb_release", "", "", 0, "", 0, "", 0, 0);
                    flag = copyResoucesZipFile();
                    if (flag == 1){
                        mHandler.sendEmptyMessage(OBBSUC);
                    }else{
                        mHandler.sendEmptyMessage(OBBERR);
                    }
                }catch(IOException e1){
                    e1.printStackTrace();
                    mHandler.sendEmptyMessage(OBBERR);
                }
            }
        }).start();
    }

    /**
     * Returns 1 on success. It returns 0 when the file is missing or when unzipping throws for any
     * reason. Files go to <filesDir>/auc, and files already there are replaced.
     */
    private static int copyResoucesZipFile() throws IOException{
        String packName = context.getPackageName();
        String obbFileNameString = String.format(Locale.getDefault(), "/Android/obb/%s/main.%d.%s.obb", packName, getVersionCode(), packName);
        File sdDir = Environment.getExternalStorageDirectory();
        String oldPath = sdDir.getPath() + obbFileNameString;
        Log.d(TAG, "packName：" + packName);
        Log.d(TAG, "obbFileNameString：" + obbFileNameString);
        Log.d(TAG, "sdDir：" + sdDir);
        Log.d(TAG, "oldPath：" + oldPath);

        File oldFile = new File(oldPath);//sd卡resources的源文件路径
        if (oldFile.exists()) {
            try {
                String targetDir  = context.getFilesDir().getPath()+"/auc";//解压后资源存储路径
                ZipUtil.unzip(oldPath, targetDir);//需要解压obb文件的路径，targetDir-解压到的路径

                Log.d(TAG, "targetDir：" + targetDir);

                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }else{
            return 0;
        }
    }

    public static class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // On success the version code is saved before Lua is told, so the next launch takes
            // the banner path. OBBERR leaves the saved code unchanged, so the next launch tries
            // extraction again.
            switch (msg.what) {
                case OBBSUC:
                    Log.d(TAG,"下载成功");
                    //下载成功，同时保存obb版本号，下次进入游戏直接重obb资源
                    saveObbCode(getVersionCode());
                    //调用Lua下载成功
                    javaCallLuaFunc("unzipObb","true");
                    //纯点用，上传obb解压结束时间
                    PlatformGoatgame.submitLoginInfo("finish_obb_release", "", "", 0, "", 0, "", 0, 0);
                    break;
                case OBBERR:
                    Log.d(TAG,"下载错误");
                    //调用Lua下载失败提示退出游戏
                    javaCallLuaFunc("unzipObb","false");
                    break;
            }
        }
    }

    public static String getVersion(){
        // "1.00" is returned if the package lookup fails.
        String verName = "1.00";
        try {
            verName = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verName;
    }

    public static int getVersionCode(){
        // 0 is returned if the lookup fails, and the expansion file path then contains main.0.
        int verCode = 0;
        try {
            verCode = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verCode;
    }

    //保存obb版本号
    public static void saveObbCode(int obbCode){
        // The value is stored under key "code" in the private "config" preferences; commit writes
        // it synchronously.
        Log.d(TAG, "obbCode："+obbCode);

        SharedPreferences sp= context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("code", obbCode);
        editor.commit();
    }

    //获取上次安装的obb版本号
    public static int getObbCode(){
        SharedPreferences sp= context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Gives 0 when nothing has been saved, so a first launch mismatches any versionCode above
        // 0.
        int  obbCode = sp.getInt("code", 0);
        Log.d(TAG, "obbCode："+obbCode);
        return  obbCode;
    }

    public static void javaCallLuaFunc(final String luaFunctionName,final String value){
        // queueEvent runs the call on the GL render thread that owns the Lua state, so this may be
        // called from any thread. Exceptions from Lua are logged, not rethrown.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e(TAG, "javaCallLuaFunc calling...;luaFunctionName=" + luaFunctionName + ";value="+value);
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(luaFunctionName,value);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }
}

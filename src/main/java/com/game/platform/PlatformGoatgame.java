/*
 * Bridges the Cocos2d-x Lua layer to the GoatPlatform SDK for login, account binding, passwords,
 * payment, support, sharing and event tracking. Lua calls a static method with an integer function
 * handle; the method hops to the UI thread, stores the handle in the one shared _luaFunc slot, and
 * calls the SDK. The SDK callback then calls recallLua, which queues a Lua call with a
 * "|"-separated result string on the GL thread. The Activity must be set through initPlatform or
 * setCurrentActivity before any other method runs, because nearly all of them dereference
 * _gameActivity at once. The last successful login is kept in goatUserEntity for later bind calls.
 */
package com.game.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.velsavik.sdk.GoatPlatform;
import com.velsavik.sdk.callback.GoatBindCallback;
import com.velsavik.sdk.callback.GoatLoginCallback;
import com.velsavik.sdk.callback.GoatPayCallback;
import com.velsavik.sdk.callback.GoatResetPasswordCallback;
import com.velsavik.sdk.callback.GoatSendEmailCallback;
import com.velsavik.sdk.callback.GoatShareCallback;
import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.entity.GoatTrackingEventEntity;
import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.utils.DeviceUtils;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class PlatformGoatgame {
    private static final String TAG = "JNI_GameSdk";
    /**
     * Set only by initPlatform and setCurrentActivity; it stays null until one of them runs, and
     * every method that posts to the UI thread or shows a dialog needs it.
     */
    private static Activity _gameActivity = null;
    /**
     * One slot shared by every request. Each Lua request overwrites it, and recallLua reads
     * whatever is here at the moment it runs, so a reply always goes to the most recently stored
     * handle. The value 0 is only the starting value.
     */
    private static int _luaFunc = 0;
    /**
     * The user from the most recent successful login of any kind. bingGoogle and bingFaceBook read
     * isBound() from it, so it stays null, and those calls fail, until a login has succeeded.
     */
    private static GoatUserEntity goatUserEntity;

    public PlatformGoatgame() {
    }

    //用户操作lua层保存的函数参数
    public static void setLuaFunc(int luaFunc) {
        // Called on the UI thread by the request methods, right before their SDK call, so the
        // handle is in place before any callback can call recallLua.
        Log.e(TAG, "setLuaFunc calling...luaFunc=" + luaFunc);
        _luaFunc = luaFunc;
    }

    //jni回调给lua层
    public static void recallLua(String data) {
        // Carries the handle and the data as fields, so the runnable uses the values from the
        // moment recallLua was called, not what _luaFunc holds later when the GL thread runs it.
        class LuaRunnable implements Runnable {
            public int luaFunc;
            public String data;

            public LuaRunnable(int luaFunc, String data) {
                this.luaFunc = luaFunc;
                this.data = data;
            }

            @Override
            public void run() {
                try {
                    Log.e(TAG, "recallLua calling...luaFunc=" + luaFunc+";data="+data);
                    // Calls the Lua function for this handle with the result string, for example
                    // "success" or "faild", which Lua must parse itself.
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, data);
                    // Frees the handle after its one call, so each stored handle serves exactly
                    // one reply; Lua must pass a new handle for each request.
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }

        // Reads _luaFunc here, on the caller's thread, so the handle is fixed before the event is
        // queued.
        LuaRunnable runnable = new LuaRunnable(_luaFunc, data);
        // Lua bridge calls are queued onto the GL surface view's event queue so they run on the GL
        // thread, not on the UI thread where the SDK callbacks arrive.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(runnable);
    }

    //jni匿名回调给lua层，传的参数是lua的函数名
    public static void javaCallLuaFunc(final String luaFunctionName, final String value) {
        // Calls a global Lua function by name rather than by handle, so nothing is released and
        // the same name can be called any number of times. It is used for notices Lua did not ask
        // for, such as the switch-account signal.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e(TAG, "javaCallLuaFunc calling...;luaFunctionName=" + luaFunctionName + ";value=" + value);
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(luaFunctionName, value);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    //弹出重新登录提示框
    public static void changeAccountTip() {
        // Builds the dialog on _gameActivity, so this must be called on the UI thread after the
        // Activity is set.
        AlertDialog.Builder builder = new AlertDialog.Builder(_gameActivity);
        builder.setMessage("请重新登录游戏！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //通知lua层切换账号
                javaCallLuaFunc("floatSwitchAccount", "");
            }
        });
        // With cancel disabled, back or an outside tap can't close the dialog; the only way out is
        // the button, which always sends floatSwitchAccount to Lua.
        builder.setCancelable(false);
        builder.show();
    }

    //退出游戏
    public static void destroyGame() {
        // finish() closes the Activity, and System.exit(0) then ends the whole process, so no
        // later lifecycle callback can be relied on to do cleanup.
        _gameActivity.finish();
        System.exit(0);
    }

    /** 游戏的 activity */
    public static Activity getGameActivity() {
        return _gameActivity;
    }

    /** 游戏的 activity */
    public static void initPlatform(Activity activity) {
        // Stores the Activity before anything else, so a failure in the tracking calls below still
        // leaves the bridge usable.
        _gameActivity = activity;
        try {
            GoatTrackingEventEntity openGameEvent = new GoatTrackingEventEntity();
            openGameEvent.setEventName("open_game");
            openGameEvent.setEventChannel("ADJUST");
            // The two events are sent in this order, open_game and then start_update, both through
            // the ADJUST channel; an exception from either is only logged.
            GoatPlatform.gtTrackEvent(_gameActivity,openGameEvent);

            GoatTrackingEventEntity startUpdateEvent = new GoatTrackingEventEntity();
            startUpdateEvent.setEventName("start_update");
            startUpdateEvent.setEventChannel("ADJUST");
            GoatPlatform.gtTrackEvent(_gameActivity,startUpdateEvent);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage(), e);
        }
    }

    // 获取设备信息
    public static void doIdfaInfo(final int luaFunc) {
        // Runs on the UI thread and sends its reply through the shared handle, like the SDK
        // request methods.
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    setLuaFunc(luaFunc);
                    // Joins four values with "|" in a fixed order (device id, model, network type,
                    // platform), for example "id|model|wifi|android", and Lua splits on that
                    // order.
                    String deviceInfo = GoatPlatform.gtDeviceId() + "|" + GoatPlatform.gtDeviceModel() + "|" + GoatPlatform.gtNetWorkType() + "|" + GoatPlatform.gtPlatform();
                    recallLua(deviceInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    //获取手机系统语言
    public static void getLanguage(final int luaFunc) {
        Log.e(TAG, "getLanguage calling...");
        Log.e(TAG, "luaFunc=" + luaFunc);
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Stored on the UI thread with the reply, as doIdfaInfo does, so a request
                    // queued before this one can't take the handle's place.
                    setLuaFunc(luaFunc);
                    String sysLang = DeviceUtils.getSystemLanguage();
                    recallLua(sysLang);
                    Log.e(TAG,"==========getLanguage " + sysLang);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    //得到cocos2dx的环境
    public static void setCurrentActivity(final Activity activity) {
        Log.e(TAG, "setCurrentActivity calling...");
        // Replaces the stored Activity without the tracking events that initPlatform sends.
        _gameActivity = activity;
    }

    /**
     * The three lifecycle hooks do no work.
     */
    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onDestroy() {

    }

    //登陆
    public static void login(final int luaFunc) {
        Log.e(TAG, "login calling...");
        // The SDK call is made from the UI thread; the reply arrives later through the callback,
        // not as a return value.
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e(TAG,"login run calling...");
                    setLuaFunc(luaFunc);
                    GoatPlatform.gtLogin(new GoatLoginCallback() {
                        @Override
                        public void onSuccess(GoatUserEntity entity) {
                            // Kept for the bind methods, which read its bound flag.
                            goatUserEntity = entity;
                            String nick = goatUserEntity.getNick();
                            // Users whose type is "common" are shown by username, all others by
                            // nick; a type of "guest" would give the nick.
                            String name = goatUserEntity.getUserType().equals("common") ?goatUserEntity.getUsername() : nick;
                            int aliasId = goatUserEntity.getAliasId();
                            String uid = goatUserEntity.getUserId();
                            Log.e("VelsaVik", "UserEntity: " + goatUserEntity.toString());
                            // Reply format: success|uid|token|aliasId|name|bound|userType, for
                            // example "success|u1|tk|7|Ann|false|common". Lua reads the fields by
                            // position, so the order must not change.
                            recallLua("success|"+uid+"|"+goatUserEntity.getToken() + "|" + aliasId + "|" + name+ "|" +
                                    goatUserEntity.isBound() + "|" + goatUserEntity.getUserType());
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // Error code 1003 is sent to Lua as "TokenFaild", which lets Lua tell
                            // it apart; every other code becomes "Faild". Only this login path
                            // logs the code and message.
                            if (code == 1003) {
                                recallLua("TokenFaild");
                            } else {
                                recallLua("Faild");
                            }
                            Log.e(TAG,"login faild" + code + "//" + msg);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    //facebook 登陆
    public static void likeFaceBookLogin(final int luaFunc) {
        Log.e(TAG, "login calling...");
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e(TAG,"login run calling...");
                    setLuaFunc(luaFunc);

                    // Same reply format and failure mapping as login, but through the social login
                    // with the provider string "facebook" and the Activity passed in.
                    GoatPlatform.gtSocialLogin(_gameActivity, "facebook", new GoatLoginCallback() {
                        @Override
                        public void onSuccess(GoatUserEntity entity) {
                            goatUserEntity = entity;
                            String nick = goatUserEntity.getNick();
                            String name = goatUserEntity.getUserType().equals("common") ?goatUserEntity.getUsername() : nick;
                            int aliasId = goatUserEntity.getAliasId();
                            String uid = goatUserEntity.getUserId();
                            Log.e("VelsaVik", "UserEntity: " + goatUserEntity.toString());
                            recallLua("success|"+uid+"|"+goatUserEntity.getToken() + "|" + aliasId + "|" + name+ "|" +
                                    goatUserEntity.isBound() + "|" + goatUserEntity.getUserType());
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            if (code == 1003) {
                                recallLua("TokenFaild");
                            } else {
                                recallLua("Faild");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    //google 登陆
    public static void likeGoogleLogin(final int luaFunc) {
        Log.e(TAG, "login calling...");
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e(TAG,"login run calling...");
                    setLuaFunc(luaFunc);

                    // Same as the Facebook path, with the provider string "google".
                    GoatPlatform.gtSocialLogin(_gameActivity, "google", new GoatLoginCallback() {
                        @Override
                        public void onSuccess(GoatUserEntity entity) {
                            goatUserEntity = entity;
                            String nick = goatUserEntity.getNick();
                            String name = goatUserEntity.getUserType().equals("common") ?goatUserEntity.getUsername() : nick;
                            int aliasId = goatUserEntity.getAliasId();
                            String uid = goatUserEntity.getUserId();
                            Log.e("VelsaVik", "UserEntity: " + goatUserEntity.toString());
                            recallLua("success|"+uid+"|"+goatUserEntity.getToken() + "|" + aliasId + "|" + name+ "|" +
                                    goatUserEntity.isBound() + "|" + goatUserEntity.getUserType());
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            if (code == 1003) {
                                recallLua("TokenFaild");
                            } else {
                                recallLua("Faild");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    //邮箱登陆
    public static void likeEmailLogin(final int luaFunc, final String emailAccount, final String password) {
        Log.e(TAG, "login calling...");
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e(TAG,"login run calling...");
                    setLuaFunc(luaFunc);

                    // Logs in with an account and password. The success and failure replies have
                    // the same format as the other login methods.
                    GoatPlatform.gtAccountLogin(emailAccount, password, new GoatLoginCallback() {
                        @Override
                        public void onSuccess(GoatUserEntity entity) {
                            goatUserEntity = entity;
                            String nick = goatUserEntity.getNick();
                            String name = goatUserEntity.getUserType().equals("common") ?goatUserEntity.getUsername() : nick;
                            int aliasId = goatUserEntity.getAliasId();
                            String uid = goatUserEntity.getUserId();
                            Log.e("VelsaVik", "UserEntity: " + goatUserEntity.toString());
                            recallLua("success|"+uid+"|"+goatUserEntity.getToken() + "|" + aliasId + "|" + name+ "|" +
                            goatUserEntity.isBound() + "|" + goatUserEntity.getUserType());
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            if (code == 1003) {
                                recallLua("TokenFaild");
                            } else {
                                recallLua("Faild");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    //切换账号
    public static void switchAccount(final int luaFunc) {
        Log.e(TAG, "switchAccount calling...");
        // Only stores the handle; the shown code sends no reply to Lua from here.
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e(TAG,"switchAccount run calling...");
                    setLuaFunc(luaFunc);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    // 登出并通知lua层切换账号
    public static void logout(final int luaFunc) {
        Log.e(TAG, "logout calling...luaFunc=" + luaFunc);
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e(TAG,"logout run calling...");
                    // Logs out of the SDK first, then tells Lua through the global
                    // floatSwitchAccount. The luaFunc argument is only logged and is never stored
                    // or answered.
                    GoatPlatform.gtLogOut();
                    javaCallLuaFunc("floatSwitchAccount", "");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    //支付
    public static void pay(final int luaFunc, final String orderId, final String money, final String productName,
                           final String productId, final String roleName, final String roleId, final String serverId,
                           final String serverName, final int level) {
        Log.e(TAG, "pay calling...");
        Log.e(TAG, "luaFunc=" + luaFunc);
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e(TAG,"pay run calling...");
                    setLuaFunc(luaFunc);
                    // Builds the order from the Lua arguments. Any exception here, such as a bad
                    // amount, is caught below and only logged, so Lua gets no reply.
                    GoatPayEntity goatPayEntity = new GoatPayEntity();
                    goatPayEntity.setSkuId(productId);
                    goatPayEntity.setSkuDesc(productName);
                    // The money string is parsed as a double, so "4.99" becomes 4.99; a
                    // non-numeric string throws NumberFormatException before the SDK is called.
                    goatPayEntity.setAmount(Double.valueOf(money));
                    // The currency is always USD, whatever Lua sends.
                    goatPayEntity.setCurrency("USD");
                    goatPayEntity.setServerId(serverId);
                    goatPayEntity.setServerName(serverName);
                    goatPayEntity.setRoleId(roleId);
                    goatPayEntity.setRoleName(roleName);
                    goatPayEntity.setRoleLevel(level);
                    goatPayEntity.setCpOrderId(orderId);
                    // The game order id is sent twice, as the order id and as the extra field.
                    goatPayEntity.setExt(orderId);
                    GoatPlatform.gtPay(_gameActivity, goatPayEntity, new GoatPayCallback() {
                        @Override
                        public void onSuccess(String result) {
                            // Replies are the bare words "success" or "faild", with no order data;
                            // the failure code and message are only logged.
                            recallLua("success");
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            Log.e(TAG,"支付失败 code: " + code + "\n" + "msg: " + msg);
                            recallLua("faild");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    // 退出游戏
    public static void exitGame(final int luaFunc) {
        Log.e(TAG, "exit calling...");
        Log.e(TAG, "luaFunc=" + luaFunc);
        // Only logs on the UI thread; it neither stores the handle nor replies to Lua.
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e(TAG,"exitGame run calling...");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    // 提交角色信息与打点事件
    public static void submitLoginInfo(final String action, final String roleId, final String roleName,
                                       final int serverId, final String serverName, final int lv,
                                       final String vip, final int cash, final int regTime) {
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // action 的类型
                    //    "createRole"  创建角色
                    //    "levelUp"  等级提升
                    //    "rename_role"  角色改名
                    //    其他值作为事件名上报
                    Log.e(TAG,"========submitLoginInfo" + action);

                    // An empty role name becomes "default" for the level-up event only; for
                    // example roleName "" is tracked as "default", while "Ann" stays "Ann". A null
                    // roleName throws here and is only logged.
                    String levelUpRoleName = "";
                    if (roleName.equals(levelUpRoleName)){
                        levelUpRoleName = "default";
                    } else {
                        levelUpRoleName = roleName;
                    }
                    // Action strings are matched exactly, with case mattering; any value not named
                    // below is sent as an event name of its own.
                    if(action.equals("levelUp")){
                        GoatTrackingEventEntity levelUpEvent = new GoatTrackingEventEntity();
                        // The level-up event goes to two channels and carries the full role
                        // snapshot: id, name, level, server, money and creation time as passed
                        // from Lua.
                        levelUpEvent.setEventChannel("ADJUST", "FIREBASE");
                        levelUpEvent.setEventName("level_up_character");
                        levelUpEvent.setRoleID(roleId);//角色id
                        levelUpEvent.setRoleName(levelUpRoleName);//角色名称
                        levelUpEvent.setRoleLevel(lv);//等级
                        levelUpEvent.setServerID(serverId);//游戏中的服务器id
                        levelUpEvent.setServerName(serverName);//游戏中的服务器名称
                        levelUpEvent.setMoneyNum(cash);//玩家拥有的货币数
                        levelUpEvent.setRoleCreateTime(regTime);//角色创建的时间
                        levelUpEvent.setVip(vip);//VIP等级
                        GoatPlatform.gtTrackEvent(_gameActivity,levelUpEvent);
                    } else if (action.equals("createRole")){
                        // Registers the role with the SDK using the raw roleName, not the
                        // "default" substitute.
                        GoatPlatform.gtUserRole( serverId,serverName, roleId, roleName);
                    } else if (action.equals("rename_role")){
                        // A rename registers the role again with its new name and then sends a
                        // bare rename_role event with no role fields.
                        GoatPlatform.gtUserRole( serverId,serverName, roleId, roleName);
                        GoatTrackingEventEntity renameRoleEvent = new GoatTrackingEventEntity();
                        renameRoleEvent.setEventName("rename_role");
                        renameRoleEvent.setEventChannel("ADJUST", "FIREBASE");
                        GoatPlatform.gtTrackEvent(_gameActivity,renameRoleEvent);
                    }  else {
                        Log.e(TAG,"========action");
                        // Falls back to a bare event named after the action string, with no role
                        // fields attached.
                        GoatTrackingEventEntity actionEvent = new GoatTrackingEventEntity();
                        actionEvent.setEventName(action);
                        actionEvent.setEventChannel("ADJUST", "FIREBASE");
                        GoatPlatform.gtTrackEvent(_gameActivity,actionEvent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    // 账号绑定google
    public static void bingGoogle(final int luaFunc, final String extra) {
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    setLuaFunc(luaFunc);
                    // Binding starts only while the stored user is not yet bound (a guest).
                    // Otherwise Lua gets no reply at all. If no login has succeeded yet,
                    // goatUserEntity is null, and the thrown exception is only logged.
                    if (!goatUserEntity.isBound()){
                        GoatPlatform.gtBindingSocial("google", new GoatBindCallback() {
                            @Override
                            public void onSuccess(GoatUserEntity entity) {
                                Log.e("MainActivity", "绑定成功 GoatUserEntity: " + entity.toString());
                                String name = entity.getNick();
                                // Reply format is "success|" followed by the nick of the entity
                                // the SDK returned, for example "success|Ann"; goatUserEntity is
                                // not updated here.
                                recallLua("success"+ "|" + name);
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                Log.e("MainActivity", "bingGoogle code: " + code + "msg: " + msg);
                                recallLua("faild");
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    // 账号绑定FaceBook
    public static void bingFaceBook(final int luaFunc, final String extra) {
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    setLuaFunc(luaFunc);
                    // Same rule as bingGoogle: Facebook binding runs only when isBound() is false.
                    // There is no reply otherwise, and a null user before login is only logged.
                    if (!goatUserEntity.isBound()){
                        GoatPlatform.gtBindingSocial("facebook", new GoatBindCallback() {
                            @Override
                            public void onSuccess(GoatUserEntity entity) {
                                Log.e("MainActivity", "绑定成功 GoatUserEntity: " + entity.toString());
                                String name = entity.getNick();
                                // Same reply format as bingGoogle, using the nick of the returned
                                // entity.
                                recallLua("success" + "|" + name);
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                Log.e("MainActivity", "bingFbook code: " + code + "msg: " + msg);
                                recallLua("faild");
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    // 账号绑定Email
    public static void bingEmail(final int luaFunc, final String emailAccount, final String password,
                                 final String captcha) {
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    setLuaFunc(luaFunc);
                    // Unlike the social binds, email binding does not check isBound() and works
                    // without a prior login in the shown code; the captcha comes from
                    // sendPhoneCode.
                    GoatPlatform.gtBindingAccount(emailAccount, password, captcha, new GoatBindCallback() {
                        @Override
                        public void onSuccess(GoatUserEntity entity) {
                            Log.e("MainActivity", "绑定成功 GoatUserEntity: " + entity.toString());
                            // The reply carries the username, not the nick as the social binds do,
                            // for example "success|ann@mail".
                            String name = entity.getUsername();
                            recallLua("success" + "|" + name);
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            Log.e("MainActivity", "登陆失败 code: " + code + "msg: " + msg);
                            recallLua("faild");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    // 给邮箱发送验证码
    public static void sendPhoneCode(final int luaFunc, final String emailAccount) {
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    setLuaFunc(luaFunc);
                    // Sends a code to the given email address; only "success" or "faild" goes
                    // back, and the SDK message and code are dropped.
                    GoatPlatform.gtSendEmail(emailAccount, new GoatSendEmailCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            recallLua("success");
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            recallLua("faild");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    // 忘记密码
    public static void findPassword(final int luaFunc, final String emailAccount, final String password,
                                    final String captcha) {
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    setLuaFunc(luaFunc);
                    // Resets the password with the email, new password and the code sent by
                    // sendPhoneCode, and replies "success" or "faild".
                    GoatPlatform.gtResetPassword(emailAccount, password, captcha, new GoatResetPasswordCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            Log.e("Goat", "修改密码成功 msg: " + msg);
                            recallLua("success");
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            Log.e("Goat", "修改密码失败 msg: " + msg);
                            recallLua("faild");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    // 修改密码
    public static void changePassword(final int luaFunc, final String oldPassword, final String newPassword) {
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    setLuaFunc(luaFunc);
                    Log.e(TAG, "修改密码");
                    // Needs the old password, and works on the user the SDK holds as logged in;
                    // the reply words match findPassword.
                    GoatPlatform.gtChangePassword(oldPassword, newPassword, new GoatResetPasswordCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            Log.e("Goat", "修改密码成功 msg: " + msg);
                            recallLua("success");
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            Log.e("Goat", "修改密码失败 msg: " + msg);
                            recallLua("faild");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    // 打开客服，config 为 "0" 或以 | 分隔的五项参数
    public static void helpShift(final String config, final String extra1,
                                 final String extra2, final String extra3) {
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // "0" selects defaults: empty strings and 1 for both numeric arguments.
                    if (!config.equals("0")){
                        // The "|" is escaped because split takes a regex; "a|b|2|3|c" gives five
                        // parts.
                        String[] configList = config.split("\\|");
                        Log.e("GOAT", "helpShift msg: " + configList);
                        // Needs at least five parts, with parts 2 and 3 parsed as integers. Fewer
                        // parts or non-numeric values throw, are only logged, and no service
                        // screen opens. This method never replies to Lua.
                        GoatPlatform.gtCustomService(_gameActivity, configList[0], configList[1],
                                Integer.valueOf(configList[2]), Integer.valueOf(configList[3]), configList[4]);
                    } else {
                        GoatPlatform.gtCustomService(_gameActivity, "", "",
                                1, 1, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    //fb分享
    public static void fbShare(final int luaFunc) {
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    setLuaFunc(luaFunc);
                    // Shares a fixed URL, not one given by Lua, and replies "success" or "faild".
                    GoatPlatform.gtShareUrlToFb(_gameActivity, "http://www.google.com", new GoatShareCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            Log.e("GOAT", "分享成功 msg: " + msg);
                            recallLua("success");
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            Log.e("GOAT", "分享成功 code: " + code + "\n" + "msg: " + msg);
                            recallLua("faild");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    //显示广告
    public static void showAd(final int luaFunc) {
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only stores the handle and shows nothing; no reply is sent.
                    setLuaFunc(luaFunc);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    //去评分
    public static void rateStar(final int luaFunc) {
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e(TAG,"===========rateStar");
                    setLuaFunc(luaFunc);
                    // Opens the store page through the SDK. The stored handle gets no reply from
                    // this path.
                    GoatPlatform.gtOpenMarket(_gameActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

}

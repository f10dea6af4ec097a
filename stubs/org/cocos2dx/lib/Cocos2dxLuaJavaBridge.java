/* Stand-in for the Cocos2d-x Lua bridge: prints each call to Lua as one line and keeps the lines in CALLS. */
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxLuaJavaBridge {

    /** Every line printed, in call order, e.g. "LUA <- 7 success|..." or "LUA <- unzipObb(progress|40)". */
    public static final List<String> CALLS = new CopyOnWriteArrayList<String>();

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        return print("LUA <- " + luaFunctionId + " " + value);
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        return print("LUA <- " + luaFunctionName + "(" + value + ")");
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        return print("LUA release " + luaFunctionId);
    }

    private static int print(String line) {
        CALLS.add(line);
        System.out.println(line);
        // Always 0, whereas the engine returns the Lua function's result.
        return 0;
    }
}

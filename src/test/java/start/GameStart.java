package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.velsavik.sdk.GoatPlatform;
import com.velsavik.sdk.GoatPlatformUI;
import com.velsavik.sdk.callback.GoatBindCallback;
import com.velsavik.sdk.callback.GoatLoginCallback;
import com.velsavik.sdk.callback.GoatPermissionCallback;
import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.permissions.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: runs the game's launcher under Robolectric with the server stand-in up, and plays a
 * Lua script, one line a step. Run it with
 * {@code mvn test -Dtest=GameStart -Dscript=start/example.lua.txt} ({@code -Dlogcat=true} also prints
 * Android's log). Each Lua callback is printed by the Cocos2d-x stand-in as a {@code LUA <-} line,
 * a toast a step showed as a {@code TOAST} line.
 *
 * <p>Script lines:
 * <ul>
 * <li>{@code Class.method arg...}: a static method of com.game.platform, kr.raldaria.utils or
 * com.velsavik.sdk, as the Lua bridge calls it (an Activity or Context parameter gets the game's
 * activity); quote an argument with spaces in double quotes ({@code ""} is an empty one);
 * {@code code:EMAIL} stands for the code the server last mailed to EMAIL.</li>
 * <li>{@code wait MS}: lets the main looper run for that long.</li>
 * <li>{@code result ok|cancel [key=value ...]}: the user's answer to the last screen started for
 * a result (sign-in, share); {@code key=[a,b]} gives a list.</li>
 * <li>{@code purchase play|bazaar REQUEST_CODE}: the store's billing screen answers (unpaid, as
 * its stand-in always does outside tests).</li>
 * <li>{@code click ID}, {@code type ID TEXT}: on the topmost dialog or activity.</li>
 * <li>{@code screenshot FILE.png}: a picture of the topmost window.</li>
 * <li>{@code ui gtLogin|gtSwitchAccount|gtBinding|gtStoragePermissions}: GoatPlatformUI's (or
 * GoatPlatform's) call with a callback that prints each answer as a {@code UI <-} line.</li>
 * <li>{@code permission grant|deny}: the user's answer to the storage permission dialog (or on
 * the settings screen); {@code resume}: the user comes back to the game.</li>
 * <li>{@code code ID EMAIL}: types into ID the code the server mailed to EMAIL; {@code back}: the
 * Back key.</li>
 * <li>{@code activity}: the activity the game started last comes up (topmost until it finishes);
 * for an intent that names no class (the store page), its action and data are printed.</li>
 * <li>{@code push FILE PATH}: copies a file of this machine to PATH under the device's external
 * storage, as {@code adb push} does.</li>
 * <li>{@code loaded}: the topmost window's web page finished loading.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {
    private static final String[] PACKAGES = {"com.game.platform.", "kr.raldaria.utils.", "com.velsavik.sdk."};

    private Activity activity;
    private Activity started;

    @Test
    public void play() throws Exception {
        // With -Dlogcat=true, Android's log goes to standard output, mixed in with the SCRIPT, LUA
        // and TOAST lines.
        if (Boolean.getBoolean("logcat")) {
            ShadowLog.stream = System.out;
        }
        activity = GameHost.start();
        String script = System.getProperty("script", "start/example.lua.txt");
        // The script path is read relative to the working directory. Blank lines and lines
        // starting with # are skipped, so every line split below has at least one word.
        for (String line : Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("SCRIPT " + line);
            // The toast count is taken before the step, so a TOAST line appears only for a toast
            // this step showed. If the step showed several, only the latest is printed.
            int toasts = ShadowToast.shownToastCount();
            step(split(line));
            // Work the step posted to the main looper gets 200 ms to run before the next line
            // starts.
            GameHost.idle(200);
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
            }
        }
        // Lets callbacks still pending after the last line print before the test ends.
        GameHost.idle(500);
    }

    private void step(List<String> words) throws Exception {
        String verb = words.get(0);
        List<String> args = words.subList(1, words.size());
        if (verb.equals("wait")) {
            GameHost.idle(Long.parseLong(args.get(0)));
        } else if (verb.equals("result")) {
            handBack(args);
        } else if (verb.equals("purchase")) {
            // Any store word other than bazaar is taken as play.
            GameHost.handBackPurchase(args.get(0).equals("bazaar") ? GameHost.bazaar : GameHost.play,
                    Integer.parseInt(args.get(1)));
        } else if (verb.equals("click")) {
            find(args.get(0)).performClick();
        } else if (verb.equals("type")) {
            ((TextView) find(args.get(0))).setText(args.size() > 1 ? args.get(1) : "");
        } else if (verb.equals("screenshot")) {
            screenshot(args.get(0));
        } else if (verb.equals("code")) {
            ((TextView) find(args.get(0))).setText(GameHost.server.captchaFor(args.get(1)));
        } else if (verb.equals("back")) {
            // Back goes to the same window top() picks: the dialog, then the started activity
            // while it is not finishing, then the game's.
            Dialog dialog = GameHost.topDialog();
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                (started != null && !started.isFinishing() ? started : activity).onBackPressed();
            }
        } else if (verb.equals("ui")) {
            ui(args.get(0));
        } else if (verb.equals("permission")) {
            permission(args.get(0).equals("grant"));
        } else if (verb.equals("resume")) {
            // Pausing before resuming runs the game's onPause and onResume hooks as a real return
            // to the app would.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        } else if (verb.equals("activity")) {
            // This takes a started intent off Robolectric's list, so each activity line handles a
            // different intent.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent.getComponent() == null) {
                System.out.println("ACTIVITY " + intent.getAction() + " " + intent.getData());
                return;
            }
            // setup() takes the activity through create, start and resume. From then on top()
            // shows it until it finishes.
            started = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            System.out.println("ACTIVITY " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
        } else if (verb.equals("push")) {
            // PATH is relative to the external storage directory. Missing folders are made, and an
            // existing file is overwritten.
            File target = new File(Environment.getExternalStorageDirectory(), args.get(1));
            target.getParentFile().mkdirs();
            Files.copy(new File(args.get(0)).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("PUSH " + target);
        } else if (verb.equals("loaded")) {
            loaded();
        } else {
            call(verb, args);
        }
    }

    /**
     * The class name is tried in each package of PACKAGES in order, and the first that loads wins.
     * The first public method with the name is used whose non-Context parameters match the
     * arguments in number. For example, Foo.bar(Activity, String) with "Foo.bar x" gets the
     * activity and "x".
     */
    private void call(String name, List<String> args) throws Exception {
        int dot = name.lastIndexOf('.');
        Class<?> type = null;
        for (String pkg : PACKAGES) {
            try {
                type = Class.forName(pkg + name.substring(0, dot));
                break;
            } catch (ClassNotFoundException ignored) {
            }
        }
        if (type == null) {
            throw new IllegalArgumentException("no class for " + name);
        }
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name.substring(dot + 1))) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            List<Object> values = new ArrayList<>();
            int next = 0;
            for (Class<?> param : params) {
                if (Context.class.isAssignableFrom(param)) {
                    values.add(activity);
                } else if (next < args.size()) {
                    String arg = args.get(next++);
                    values.add(convert(param,
                            arg.startsWith("code:") ? GameHost.server.captchaFor(arg.substring(5)) : arg));
                }
            }
            // Both checks are needed: every non-Context parameter got an argument, and no argument
            // was left over.
            if (values.size() == params.length && next == args.size()) {
                // The method is called with a null receiver, so only static methods fit.
                Object answer = method.invoke(null, values.toArray());
                if (method.getReturnType() != void.class) {
                    // A null answer prints as "RETURN null"; a void method prints nothing.
                    System.out.println("RETURN " + answer);
                }
                return;
            }
        }
        throw new IllegalArgumentException("no method " + name + " taking " + args.size() + " arguments");
    }

    /**
     * Only int, long, boolean and double are parsed. Every other type, boxed ones included, gets
     * the raw string. Boolean.parseBoolean gives false for anything other than "true" in any case.
     */
    private static Object convert(Class<?> type, String value) {
        if (type == int.class) {
            return Integer.parseInt(value);
        } else if (type == long.class) {
            return Long.parseLong(value);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(value);
        } else if (type == double.class) {
            return Double.parseDouble(value);
        }
        return value;
    }

    /**
     * Any first word other than ok means cancel. Each pair is split at its first '=', so a value
     * may itself hold '='.
     */
    private static void handBack(List<String> args) {
        Map<String, Object> extras = new HashMap<>();
        for (String pair : args.subList(1, args.size())) {
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(pair.indexOf('=') + 1);
            if (value.startsWith("[") && value.endsWith("]")) {
                // "[a,b]" becomes a two-item list. "[]" becomes a list holding one empty string,
                // because splitting "" gives [""].
                extras.put(key, new ArrayList<>(Arrays.asList(value.substring(1, value.length() - 1).split(","))));
            } else {
                extras.put(key, value);
            }
        }
        GameHost.handBack(args.get(0).equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, extras);
    }

    private void ui(String name) {
        PrintingCallback callback = new PrintingCallback(name);
        if (name.equals("gtLogin")) {
            GoatPlatformUI.gtLogin(callback);
        } else if (name.equals("gtSwitchAccount")) {
            GoatPlatformUI.gtSwitchAccount(callback);
        } else if (name.equals("gtBinding")) {
            GoatPlatformUI.gtBinding(callback);
        } else {
            // Any name not matched above falls through to the storage permission call.
            GoatPlatform.gtStoragePermissions(activity, callback);
        }
    }

    /** The system's permission dialog answers the SDK's pending request, or the settings screen changes it. */
    private void permission(boolean grant) {
        String[] names = Permission.Group.STORAGE;
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Grant and deny are both called, so the shadow's state flips whichever way it was before.
        shadowOf(activity.getApplication()).grantPermissions(grant ? names : new String[0]);
        shadowOf(activity.getApplication()).denyPermissions(grant ? new String[0] : names);
        Fragment request = activity.getFragmentManager().findFragmentByTag("GTPermissions");
        // Without a pending GTPermissions fragment, only the shadow's permission state changes, as
        // when the user toggles it in settings.
        if (request != null) {
            // The results array always has the same length as names, with every entry set to the
            // one answer.
            request.onRequestPermissionsResult(1, names, results);
        }
    }

    /** Prints each answer of a callback-taking call as a "UI <-" line. */
    private static final class PrintingCallback implements GoatLoginCallback, GoatBindCallback, GoatPermissionCallback {
        private final String name;

        PrintingCallback(String name) {
            this.name = name;
        }

        public void onSuccess(GoatUserEntity user) {
            System.out.println("UI <- " + name + " onSuccess " + user);
        }

        public void onFailure(int code, String message) {
            System.out.println("UI <- " + name + " onFailure " + code + " " + message);
        }

        public void onGranted() {
            System.out.println("UI <- " + name + " onGranted");
        }

        public void onDenied() {
            System.out.println("UI <- " + name + " onDenied");
        }
    }

    /** The dialog shown last that still shows, else the started activity, else the game's. */
    private View top() {
        Dialog dialog = GameHost.topDialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        if (started != null && !started.isFinishing()) {
            return started.getWindow().getDecorView();
        }
        return activity.getWindow().getDecorView();
    }

    /** The web view's part once its page is loaded: the chrome client's progress 100, then the page finished. */
    private void loaded() {
        // The topmost window is searched first, then the started activity even when a dialog
        // covers it or it is finishing.
        for (View window : new View[]{top(), started == null ? null : started.getWindow().getDecorView()}) {
            WebView web = window == null ? null : webView(window);
            if (web != null) {
                String url = web.getUrl();
                // Progress 100 comes before onPageFinished, the order a real load reports them in.
                shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
                shadowOf(web).getWebViewClient().onPageFinished(web, url);
                System.out.println("LOADED " + url);
                return;
            }
        }
        throw new AssertionError("no web view on the screen");
    }

    /**
     * The search is depth first in child order, and the first web view found wins.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView web = webView(((ViewGroup) view).getChildAt(i));
            if (web != null) {
                return web;
            }
        }
        return null;
    }

    /**
     * The ID name is looked up among the game package's resource IDs and searched only in top()'s
     * window.
     */
    private View find(String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = top().findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + idName + " on the screen");
        }
        return view;
    }

    private void screenshot(String file) throws Exception {
        View view = top();
        // Bitmap.createBitmap throws for a zero width or height, as a view not yet laid out has,
        // so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // A relative FILE is taken from the working directory. It is made absolute so the printed
        // path is complete.
        File png = new File(file).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREENSHOT " + png);
    }

    /**
     * Only the space character separates words; a tab stays inside a word. A quote toggles quoting
     * and starts a word, so "" gives an empty word and a"b c"d gives "ab cd". A quote left open
     * runs to the end of the line.
     */
    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        boolean inWord = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                inWord = true;
            } else if (c == ' ' && !quoted) {
                if (inWord) {
                    words.add(word.toString());
                    word.setLength(0);
                    inWord = false;
                }
            } else {
                word.append(c);
                inWord = true;
            }
        }
        if (inWord) {
            words.add(word.toString());
        }
        return words;
    }
}

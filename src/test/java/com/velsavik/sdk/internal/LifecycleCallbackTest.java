/*
 * Tests GoatPlatform.gtStoragePermissions and ViewManager's storage dialogs. The request runs
 * through a fragment tagged GTPermissions, and the tests call its onRequestPermissionsResult
 * directly, as the system dialog would, while grant state is set on the shadow application. A
 * denial without rationale shows a settings dialog whose button opens the app's details screen.
 * Each return to the activity, done by pause and resume, checks again: granted answers the
 * callback and closes the dialog, while still denied shows the dialog again. Answers reach the
 * test through Screens.Answers, read with next and none.
 */
package com.velsavik.sdk.internal;

import static com.velsavik.sdk.view.Screens.click;
import static com.velsavik.sdk.view.Screens.showing;
import static com.velsavik.sdk.view.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.test.platform.app.InstrumentationRegistry;

import com.velsavik.sdk.GoatPlatform;
import com.velsavik.sdk.permissions.Permission;
import com.velsavik.sdk.view.Screens;
import com.velsavik.sdk.view.ViewManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import start.GameHost;

/** GoatPlatform.gtStoragePermissions, its dialogs, and the return from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleCallbackTest {
    private static final String[] STORAGE = Permission.Group.STORAGE;
    private final Screens.Answers answers = new Screens.Answers();

    @Before
    public void storageNotGranted() {
        Screens.start();
        // Each test starts with storage denied, and a test that needs it granted grants it itself.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
    }

    @After
    public void closeAll() {
        Screens.closeAll();
    }

    @Test
    public void grantedStorageAnswersAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        GoatPlatform.gtStoragePermissions(GameHost.activity, answers);
        assertEquals("granted", answers.next());
        // Already granted answers at once, and no request fragment is ever added.
        assertNull(request());
    }

    @Test
    public void deniedForGoodOffersSettingsAndGrantThereIsReported() {
        GoatPlatform.gtStoragePermissions(GameHost.activity, answers);
        GameHost.idle(100);
        // A denial without rationale is final: the callback gets "denied" and the settings dialog
        // opens.
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals("denied", answers.next());
        assertTrue(text("goat_setting_text").startsWith("Goat Game cannot run"));

        // The button opens the details settings screen for this package and closes the dialog.
        click("goat_permission_setting");
        Intent settings = shadowOf(GameHost.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.game.platform", settings.getDataString());
        assertFalse(showing("goat_permission_setting"));
        // Returning while still denied shows the settings dialog again and sends no second answer.
        comeBack();
        assertTrue("still denied: the settings dialog again", showing("goat_permission_setting"));
        assertTrue(answers.none());

        click("goat_permission_setting");
        // Granting in settings and coming back reports "granted" once and closes the dialog; a
        // later return adds no answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        comeBack();
        assertEquals("granted", answers.next());
        assertFalse(showing("goat_permission_setting"));
        comeBack();
        assertTrue(answers.none());
    }

    @Test
    public void deniedWithRationaleAsksAgainAndInterruptedIsDenied() {
        // With rationale set, a denial is not final: the SDK asks again without answering, and the
        // later grant answers "granted".
        for (String permission : STORAGE) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setShouldShowRequestPermissionRationale(permission, true);
        }
        GoatPlatform.gtStoragePermissions(GameHost.activity, answers);
        GameHost.idle(100);
        answer(PackageManager.PERMISSION_DENIED);
        assertTrue(answers.none());
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals("granted", answers.next());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        GoatPlatform.gtStoragePermissions(GameHost.activity, answers);
        GameHost.idle(100);
        // An empty result, as when the request is interrupted, counts as denied and opens no
        // settings dialog.
        request().onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals("denied", answers.next());
        assertFalse(showing("goat_permission_setting"));
    }

    @Test
    public void storageDialogAsksAndReportsThroughCallbackManager() {
        GoatPlatform.gtStoragePermissions(GameHost.activity, answers);
        GameHost.idle(100);
        request().onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals("denied", answers.next());

        // showStoragePermission shows the hint dialog, and its OK button closes it and starts the
        // system request; a denial there reports "denied" and then shows the settings dialog.
        ViewManager.showStoragePermission(GameHost.activity);
        GameHost.idle(100);
        assertTrue(text("permission_hint_text").startsWith("Goat Game needs access to storage"));
        click("permission_ok");
        assertFalse(showing("permission_ok"));
        GameHost.idle(100);
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals("denied", answers.next());
        assertTrue(showing("goat_permission_setting"));

        // The same hint dialog followed by a grant reports "granted".
        ViewManager.showStoragePermission(GameHost.activity);
        GameHost.idle(100);
        click("permission_ok");
        GameHost.idle(100);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals("granted", answers.next());
    }

    private static Fragment request() {
        // The request fragment is found by its tag and is null when no request was made.
        return GameHost.activity.getFragmentManager().findFragmentByTag("GTPermissions");
    }

    /** The user's answer to the system's permission dialog. */
    private static void answer(int result) {
        // One result per storage permission, all with the same value.
        int[] results = new int[STORAGE.length];
        Arrays.fill(results, result);
        // A grant is also set on the application so that any check of the real permission state
        // agrees with the answer given.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        request().onRequestPermissionsResult(1, STORAGE, results);
        GameHost.idle(100);
    }

    /** The user comes back to the game from another screen. */
    private static void comeBack() {
        // Pausing and then resuming the activity makes its lifecycle callbacks run, as on a real
        // return from settings.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(GameHost.activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(GameHost.activity);
        GameHost.idle(100);
    }
}

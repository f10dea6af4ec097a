/*
 * Drives the account-binding screen opened by GoatPlatformUI.gtBinding through Screens helpers
 * that find, click, type into and read views by resource name. It checks callback answers, toasts
 * and the loading dialog. Each test first drops the stored token and logs in a new visitor, so
 * every test binds a fresh guest, and all screens are closed afterwards. E-mail binding runs as a
 * code request followed by code and password; Facebook and Google results are handed back to the
 * screen as activity results.
 */
package com.velsavik.sdk.view;

import static com.velsavik.sdk.view.Screens.await;
import static com.velsavik.sdk.view.Screens.click;
import static com.velsavik.sdk.view.Screens.showing;
import static com.velsavik.sdk.view.Screens.text;
import static com.velsavik.sdk.view.Screens.toastDialog;
import static com.velsavik.sdk.view.Screens.type;
import static com.velsavik.sdk.view.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.velsavik.sdk.GoatPlatform;
import com.velsavik.sdk.GoatPlatformUI;
import com.velsavik.sdk.database.dao.AccountHistoryDAO;
import com.velsavik.sdk.internal.GoatDataHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import start.GameHost;

/** GoatPlatformUI.gtBinding: the binding screen, e-mail in two steps, Facebook and Google. */
@RunWith(RobolectricTestRunner.class)
public class BindingViewHandlerTest {
    /**
     * Collects callback results as strings, read in order with next(); it serves both the visitor
     * login and the binding calls.
     */
    private final Screens.Answers answers = new Screens.Answers();

    /** Each test binds a fresh guest (the device's guest is no longer its own once bound). */
    @Before
    public void guest() {
        Screens.start();
        // Without the token, the visitor login creates a new guest rather than returning the
        // account bound in an earlier test.
        GoatDataHelper.instance().removeToken();
        GoatPlatform.gtVisitorLogin(answers);
        assertEquals("success visitor ", answers.next());
    }

    @After
    public void closeAll() {
        Screens.closeAll();
    }

    @Test
    public void bindsEmailInTwoSteps() {
        GoatPlatformUI.gtBinding(answers);
        GameHost.idle(100);
        assertEquals("Bind account", text("goat_toolbar_title"));
        // The first page hides its back button, while the e-mail page's back button returns to the
        // first page.
        assertEquals(View.INVISIBLE, view("goat_toolbar_back").getVisibility());
        click("goat_binding_email");
        click("goat_toolbar_back");
        assertEquals("Bind account", text("goat_toolbar_title"));
        click("goat_binding_email");
        assertEquals("Bind e-mail", text("goat_toolbar_title"));

        // Checks run in order: empty e-mail, then malformed e-mail; only a valid address requests
        // a code and shows the code step.
        click("goat_bind_send_code");
        assertEquals("Please enter your e-mail.", toastDialog());
        type("goat_bind_email", "bind@example");
        click("goat_bind_send_code");
        assertEquals("Please enter a valid e-mail.", toastDialog());
        type("goat_bind_email", "bind@example.com");
        click("goat_bind_send_code");
        await(() -> showing("goat_bind_code"));
        assertEquals("bind@example.com", text("goat_bind_email_text"));
        // The submit step also checks in order: code first, then password.
        click("goat_bind_submit");
        assertEquals("Please enter the verification code.", toastDialog());
        type("goat_bind_code", "1");
        click("goat_bind_submit");
        assertEquals("Please enter a password.", toastDialog());

        type("goat_bind_password", "pw");
        // Clicked directly so the loading dialog can be seen as showing right after the click.
        view("goat_bind_submit").performClick();
        assertTrue(ViewManager.loading.isShowing());
        // A wrong code fails with 1004, shows the server's message as a toast and hides the
        // loading dialog.
        assertEquals("failure 1004 wrong captcha", answers.next());
        assertEquals("wrong captcha", ShadowToast.getTextOfLatestToast());
        assertFalse(ViewManager.loading.isShowing());
        // The server hands out the code it expects for this address.
        type("goat_bind_code", GameHost.server.captchaFor("bind@example.com"));
        click("goat_bind_submit");
        // Success closes the screen and records the e-mail as the first entry in the account
        // history.
        assertEquals("success common bind@example.com", answers.next());
        assertFalse(showing("goat_bind_submit"));
        assertEquals("bind@example.com", AccountHistoryDAO.getInstance().query().get(0).getAccount());
    }

    @Test
    public void bindsFacebookAndGoogleAndShowsRefusals() {
        GoatPlatformUI.gtBinding(answers);
        GameHost.idle(100);
        click("goat_binding_facebook");
        assertTrue(ViewManager.loading.isShowing());
        // A Facebook result handed back succeeds, and the Facebook option then disappears from the
        // screen.
        GameHost.handBack(Activity.RESULT_OK, Screens.facebookUser("fb-bind"));
        assertEquals("success facebook ", answers.next());
        assertFalse(showing("goat_binding_facebook"));

        GoatPlatformUI.gtBinding(answers);
        GameHost.idle(100);
        click("goat_binding_google");
        // A cancelled Google sign-in fails with -1 and hides the loading dialog, leaving the
        // screen usable for a retry.
        GameHost.handBack(Activity.RESULT_CANCELED, Collections.<String, String>emptyMap());
        assertEquals("failure -1 Google login failed", answers.next());
        assertFalse(ViewManager.loading.isShowing());
        click("goat_binding_google");
        GameHost.handBack(Activity.RESULT_OK, Collections.singletonMap("id", "g-bind"));
        assertEquals("success facebook ", answers.next());

        GoatPlatformUI.gtBinding(answers);
        GameHost.idle(100);
        click("goat_binding_facebook");
        // A second Facebook binding on the same account is refused with 1012, the message is shown
        // as a toast, and the option stays on screen.
        GameHost.handBack(Activity.RESULT_OK, Screens.facebookUser("fb-bind-2"));
        assertEquals("failure 1012 account already has a facebook account", answers.next());
        assertEquals("account already has a facebook account", ShadowToast.getTextOfLatestToast());
        assertTrue(showing("goat_binding_facebook"));
    }
}

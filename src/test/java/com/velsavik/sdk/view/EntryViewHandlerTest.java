/*
 * Drives the SDK's login and account-switch screens the way a user would. Each test opens them
 * with GoatPlatformUI.gtLogin or gtSwitchAccount, then uses Screens helpers to find views by
 * resource id name on the topmost showing dialog, click, type, and read dialogs and toasts.
 * Callback results are read from one Answers queue as "success TYPE NAME" or "failure CODE
 * MESSAGE" strings. The @Before clears the stored token, so each test starts logged out. The
 * @After closes every window and records a clock that the next test's start idles past.
 */
package com.velsavik.sdk.view;

import static com.velsavik.sdk.view.Screens.await;
import static com.velsavik.sdk.view.Screens.click;
import static com.velsavik.sdk.view.Screens.showing;
import static com.velsavik.sdk.view.Screens.text;
import static com.velsavik.sdk.view.Screens.toastDialog;
import static com.velsavik.sdk.view.Screens.top;
import static com.velsavik.sdk.view.Screens.type;
import static com.velsavik.sdk.view.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velsavik.sdk.GoatPlatform;
import com.velsavik.sdk.GoatPlatformUI;
import com.velsavik.sdk.database.bean.AccountHistory;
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

/** GoatPlatformUI.gtLogin and gtSwitchAccount: the entry screen and the e-mail screens behind it. */
@RunWith(RobolectricTestRunner.class)
public class EntryViewHandlerTest {
    /**
     * Collects every callback in arrival order. next() waits up to 10 s and removes the oldest, so
     * each expected answer must be consumed in turn, or a later assert reads a stale one.
     */
    private final Screens.Answers answers = new Screens.Answers();

    @Before
    public void noToken() {
        // Starts the game once per JVM, then idles the main looper past the clock recorded by the
        // previous closeAll, because the SDK refuses an e-mail within 500 ms of the last one.
        Screens.start();
        // With a token, gtLogin logs in without showing the entry screen, as the second test
        // shows.
        GoatDataHelper.instance().removeToken();
    }

    @After
    public void closeAll() {
        // Dismisses SDK views, the loading indicator and every shown dialog, so no window outlives
        // this test's looper.
        Screens.closeAll();
    }

    @Test
    public void guestLoginFromEntryUnderLoadingAndPrivacyPage() {
        GoatPlatformUI.gtLogin(answers);
        // Gives the entry dialog time to be shown and laid out before views are looked up.
        GameHost.idle(100);
        assertEquals("Log in", text("goat_toolbar_title"));
        assertEquals(View.INVISIBLE, view("goat_toolbar_back").getVisibility());
        click("goat_entry_privacy");
        // The privacy page is its own dialog whose content view's first child is the WebView. It
        // loads a page from the app's assets.
        View web = ((ViewGroup) top().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/goat_privacy_policy_en.html", shadowOf((WebView) web).getLastLoadedUrl());
        // Dismissing the privacy dialog leaves the entry dialog on top for the guest click.
        top().dismiss();

        // Uses performClick without idling the looper, so the loading indicator can be seen before
        // the login answers.
        view("goat_entry_guest").performClick();
        assertTrue(ViewManager.loading.isShowing());
        // next() idles until the visitor login answers, which also hides the loading. A visitor's
        // username is empty, hence the trailing space.
        assertEquals("success visitor ", answers.next());
        assertFalse(ViewManager.loading.isShowing());
        // A successful login closes every SDK dialog.
        assertEquals(null, top());
    }

    @Test
    public void tokenLogsInWithoutEntryAndRefusedTokenShowsIt() {
        GoatPlatform.gtVisitorLogin(answers);
        // The visitor login stores a token; its answer is consumed here so the next one read
        // belongs to gtLogin.
        answers.next();
        GoatPlatformUI.gtLogin(answers);
        assertEquals("success visitor ", answers.next());
        assertEquals(null, top());

        // Tokens issued so far become expired on the server, so the next gtLogin's token check is
        // refused.
        GameHost.server.expireTokens();
        GoatPlatformUI.gtLogin(answers);
        await(() -> showing("goat_entry_guest"));
        // A refused token fires no callback within 300 ms, clears the stored token to empty and
        // falls back to the entry screen.
        assertTrue(answers.none());
        assertEquals("", GoatDataHelper.instance().getToken());
        click("goat_toolbar_close");
        assertEquals(null, top());
    }

    @Test
    public void emailLoginChecksFieldsShowsRefusalsAndKeepsHistory() {
        // Registers the account through the non-UI API first, so the e-mail screens have one to
        // log into.
        account("login@example.com", "pw1");
        GoatPlatformUI.gtSwitchAccount(answers);
        GameHost.idle(100);
        assertEquals("Switch account", text("goat_toolbar_title"));
        click("goat_entry_email");
        // The switch leaves the e-mail field empty even though history has rows, unlike the login
        // at the end of this test.
        assertEquals("", text("goat_login_email"));
        // Fields are checked locally in this order before any request: e-mail present, then e-mail
        // format ("login@example" has no top-level label, so checkEmail refuses it), then password
        // present. Each refusal is shown in a ToastDialog.
        click("goat_login_submit");
        assertEquals("Please enter your e-mail.", toastDialog());
        type("goat_login_email", "login@example");
        click("goat_login_submit");
        assertEquals("Please enter a valid e-mail.", toastDialog());
        type("goat_login_email", "login@example.com");
        click("goat_login_submit");
        assertEquals("Please enter your password.", toastDialog());

        type("goat_login_password", "bad");
        click("goat_login_submit");
        // A server refusal reaches the callback with its code and message. The message is also
        // shown as an Android Toast, and the screen stays open for a retry.
        assertEquals("failure 1002 wrong password", answers.next());
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        type("goat_login_password", "pw1");
        click("goat_login_submit");
        assertEquals("success common login@example.com", answers.next());
        // Success closes the e-mail login screen.
        assertFalse(showing("goat_login_submit"));
        AccountHistory last = AccountHistoryDAO.getInstance().query().get(0);
        assertEquals("login@example.com", last.getAccount());
        // The history stores the password Base64-encoded, so decoding it gives back "pw1".
        assertEquals("pw1", new String(Base64.decode(last.getPwd(), Base64.DEFAULT)));

        // the login (not the switch) fills in the last account of the history
        GoatDataHelper.instance().removeToken();
        GoatPlatformUI.gtLogin(answers);
        GameHost.idle(100);
        click("goat_entry_email");
        // Both fields come from the first history row, the password decoded from its Base64 form.
        assertEquals("login@example.com", text("goat_login_email"));
        assertEquals("pw1", text("goat_login_password"));
    }

    @Test
    public void registerFromEmailLoginWithCodeLogsIn() {
        GoatPlatformUI.gtSwitchAccount(answers);
        GameHost.idle(100);
        click("goat_entry_email");
        click("goat_login_register");
        assertEquals("Register", text("goat_toolbar_title"));
        // Back on the register screen returns to e-mail login instead of closing the flow.
        click("goat_toolbar_back");
        assertEquals("E-mail login", text("goat_toolbar_title"));
        click("goat_login_register");

        type("goat_register_email", "new@example.com");
        click("goat_register_submit");
        // With an e-mail but no password, submit is refused before the code is checked.
        assertEquals("Please enter a password.", toastDialog());
        click("goat_register_send_code");
        // The captcha is not there on return from the click, so await idles the app until the
        // server holds one for the address.
        await(() -> GameHost.server.captchaFor("new@example.com") != null);
        type("goat_register_password", "pw2");
        type("goat_register_code", "1");
        click("goat_register_submit");
        // A wrong code comes back from the server and shows in a ToastDialog on this screen.
        await(() -> "wrong captcha".equals(toastDialog()));
        type("goat_register_code", GameHost.server.captchaFor("new@example.com"));
        click("goat_register_submit");
        assertEquals("success common new@example.com", answers.next());
        // Registering with the right code logs in, closes the register screen and puts the new
        // account first in history.
        assertFalse(showing("goat_register_submit"));
        assertEquals("new@example.com", AccountHistoryDAO.getInstance().query().get(0).getAccount());
    }

    @Test
    public void forgottenPasswordSetsNewOneWithCode() {
        account("reset@example.com", "old");
        GoatPlatformUI.gtSwitchAccount(answers);
        GameHost.idle(100);
        click("goat_entry_email");
        type("goat_login_email", "reset@example.com");
        // The reset screen takes over the e-mail typed on the login screen.
        click("goat_login_forget");
        assertEquals("reset@example.com", text("goat_reset_email"));
        click("goat_reset_send_code");
        // After the code is sent, the reset screen shows the code field and the address as plain
        // text.
        await(() -> showing("goat_reset_code"));
        assertEquals("reset@example.com", text("goat_reset_email_text"));
        click("goat_reset_submit");
        // An empty code is refused locally before any request.
        assertEquals("Please enter the verification code.", toastDialog());

        type("goat_reset_code", "1");
        type("goat_reset_password", "new");
        click("goat_reset_submit");
        await(() -> "wrong captcha".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code shows as an Android Toast and keeps the reset screen open for another try.
        assertTrue(showing("goat_reset_submit"));
        type("goat_reset_code", GameHost.server.captchaFor("reset@example.com"));
        click("goat_reset_submit");
        // A successful reset returns to e-mail login with a toast. Logging in with the new
        // password below proves it changed.
        await(() -> showing("goat_login_submit"));
        assertEquals("password reset", ShadowToast.getTextOfLatestToast());
        assertEquals("E-mail login", text("goat_toolbar_title"));
        type("goat_login_password", "new");
        click("goat_login_submit");
        assertEquals("success common reset@example.com", answers.next());
    }

    @Test
    public void entryLogsInWithFacebookAndGoogle() {
        GoatPlatformUI.gtSwitchAccount(answers);
        GameHost.idle(100);
        view("goat_entry_facebook").performClick();
        // The Facebook click starts a sign-in screen for a result. The loading indicator stays up
        // until handBack answers with user_id and access_token extras.
        assertTrue(ViewManager.loading.isShowing());
        GameHost.handBack(Activity.RESULT_OK, Screens.facebookUser("fb-entry"));
        assertEquals("success facebook ", answers.next());
        assertEquals(null, top());

        GoatPlatformUI.gtSwitchAccount(answers);
        GameHost.idle(100);
        click("goat_entry_google");
        GameHost.handBack(Activity.RESULT_CANCELED, Collections.<String, String>emptyMap());
        // A cancelled Google result reaches the callback as failure -1 and hides the loading. The
        // entry screen stays open, so the button can be clicked again.
        assertEquals("failure -1 Google login failed", answers.next());
        assertFalse(ViewManager.loading.isShowing());
        click("goat_entry_google");
        GameHost.handBack(Activity.RESULT_OK, Collections.singletonMap("id", "g-entry"));
        assertEquals("success google ", answers.next());
        assertFalse(showing("goat_entry_google"));
    }

    @Test
    public void checkEmailWantsDomainLabelsAndLetterTld() {
        // Built directly with 0 and never shown, to test checkEmail on its own.
        ViewHandlerAdapter handler = new LoginViewHandler(0);
        // A single hyphen inside a label is accepted. A one-letter top-level label, a double
        // hyphen and a digit in the top-level label are refused.
        assertTrue(handler.checkEmail("a@my-site.com"));
        assertFalse(handler.checkEmail("a@example.c"));
        assertFalse(handler.checkEmail("a@my--site.com"));
        assertFalse(handler.checkEmail("a@example.c0m"));
    }

    private void account(String email, String password) {
        // Registers without the screens and consumes the success answer, so the test's own answers
        // start from an empty queue.
        GoatPlatform.gtRegister(email, password, "", answers);
        assertEquals("success common " + email, answers.next());
    }
}

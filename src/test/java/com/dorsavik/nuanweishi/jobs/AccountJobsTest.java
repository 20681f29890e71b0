/*
 * Tests the start and account flows end to end through the app's own screens. The flows are first
 * launch and privacy consent, splash routing, agreement pages, SMS-code login, registration,
 * password reset, role-dependent main tabs, double-back exit, logout, account cancellation and
 * changing the phone or password, plus each flow's field checks and server refusals. Each test
 * drives widgets by id, waits for toasts or server state, and reads the intents a screen started
 * to see where the app went. The server's recorded calls, SMS codes, tokens and accounts show what
 * actually reached it.
 */
package com.dorsavik.nuanweishi.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorsavik.nuanweishi.AppTestCase;
import com.dorsavik.nuanweishi.MainActivity;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.activity.login.ForgetPwdActivity;
import com.dorsavik.nuanweishi.activity.login.LoginActivity;
import com.dorsavik.nuanweishi.activity.login.RegisterActivity;
import com.dorsavik.nuanweishi.activity.user.UserCancelAccountActivity;
import com.dorsavik.nuanweishi.activity.user.UserModifyPhoneActivity;
import com.dorsavik.nuanweishi.activity.user.UserModifyPwdActivity;
import com.dorsavik.nuanweishi.activity.user.UserSetActivity;
import com.dorsavik.nuanweishi.base.SplashActivity;
import com.dorsavik.nuanweishi.base.WebViewHelperActivity;
import com.dorsavik.nuanweishi.constant.SharedPreferencesConstant;
import com.zenvirix.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: start and account (J01-J12), from the app's own screens against the replacement server. */
public class AccountJobsTest extends AppTestCase {
    /**
     * A phone the registration and phone-change tests treat as not yet registered; they expect the
     * server to accept it.
     */
    private static final String NEW_PHONE = "13800000009";

    // ---- helpers ----

    /** Taps the first or the last link (ClickableSpan) of a text. */
    private static void clickLink(TextView text, boolean last) {
        // Expects the text to be Spanned and to hold at least one ClickableSpan; otherwise the
        // cast or the array index throws.
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // Sorted by start offset, so first and last follow the order of the visible text rather
        // than the order the spans were set.
        Arrays.sort(spans, Comparator.comparingInt(spanned::getSpanStart));
        // Calls the span's onClick directly; no touch event or movement method is involved.
        spans[last ? spans.length - 1 : 0].onClick(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the confirmation dialog shown last. */
    private static void answerDialog(int which) {
        // The latest alert dialog must still be showing; one the app already dismissed fails the
        // assertion.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void save(String key, String value) {
        SharedPreferencesUtils.saveInfo(ApplicationProvider.getApplicationContext(), key, value);
    }

    /** The next screen started, passing over system requests (permission prompts) that have no component. */
    private static Intent started(Activity from, Class<?> screen) {
        Intent intent;
        do {
            // Keeps taking intents until one has a component, failing if the list runs out first.
            intent = shadowOf(from).getNextStartedActivity();
            assertNotNull("no screen was started", intent);
        } while (intent.getComponent() == null);
        // Compared by class name, since a started intent identifies its screen through its
        // component.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        return start(screen, started(from, screen));
    }

    private static Intent assertOpensLoginClearingTask(Activity from) {
        Intent intent = started(from, LoginActivity.class);
        // Masks out all other flags, so the check only requires both NEW_TASK and CLEAR_TASK to be
        // set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(from.isFinishing());
        // The flows that end a session leave the stored user id as "0".
        assertEquals("0", pref(SharedPreferencesConstant.USER_ID));
        return intent;
    }



    /** Logs in as the worker and opens the main screen the login started. */
    private MainActivity mainAsWorker() {
        LoginActivity login = logIn(WORKER);
        return open(login, MainActivity.class);
    }

    /** The settings screen, opened as UserCenterFragment opens it, after a worker login. */
    private UserSetActivity settings() {
        logIn(WORKER);
        // Started directly after the login; the intent carries no extras.
        return start(UserSetActivity.class);
    }

    // ---- one test per job ----

    @Test
    public void j01PrivacyConsentOnFirstLaunch() {
        SplashActivity splash = start(SplashActivity.class);
        // The privacy dialog is only looked for after focus is delivered by hand.
        splash.onWindowFocusChanged(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // An empty call list proves no request reached the server before consent.
        assertTrue("no request before consent", server.calls.isEmpty());
        // The dialog's first link opens the helper page with explainId "2", the same id j03 gets
        // from the login screen's last link.
        clickLink(dialog.findViewById(R.id.tv_dpp_service_agreement), false);
        assertEquals("2", started(splash, WebViewHelperActivity.class).getStringExtra("explainId"));

        dialog.findViewById(R.id.tv_dpp_agree).performClick();
        // Agreeing closes the dialog and stores the consent flag as "1".
        assertFalse(dialog.isShowing());
        assertEquals("1", pref(SharedPreferencesConstant.IS_AGREE_PRIVACY_PROTECT));
        // A non-empty stored splash image path shows that the work started after consent has
        // finished.
        waitUntil(() -> pref("preference_splash_drawable_local_path").length() > 0);
        // 3100 ms of simulated time lets the splash countdown run out, after which the login
        // screen must have been started and the splash finished.
        idleFor(3100);
        started(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void j02SplashRoutesToLoginOrMain() {
        // Consent stored in advance, so the splash goes straight to its countdown without the
        // dialog.
        save(SharedPreferencesConstant.IS_AGREE_PRIVACY_PROTECT, "1");
        SplashActivity splash = start(SplashActivity.class);
        splash.onWindowFocusChanged(true);
        waitUntil(() -> pref("preference_splash_drawable_local_path").length() > 0);
        // The splash image is kept as start.png under the app's files directory.
        assertTrue(pref("preference_splash_drawable_local_path").endsWith("/files/start.png"));
        idleFor(3100);
        started(splash, LoginActivity.class);

        // After a login, a new splash routes to the main screen instead, so the route follows the
        // stored session.
        logIn(WORKER);
        SplashActivity again = start(SplashActivity.class);
        again.onWindowFocusChanged(true);
        idleFor(3100);
        started(again, MainActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void j03AgreementAndPrivacyPages() {
        LoginActivity login = start(LoginActivity.class);
        // The last link of the login screen's agreement text opens the privacy page.
        clickLink(login.findViewById(R.id.tv_login_pwd_kown), true);
        WebViewHelperActivity page = open(login, WebViewHelperActivity.class);
        assertEquals("2", page.getIntent().getStringExtra("explainId"));
        WebView web = page.findViewById(R.id.wv_helper);
        // The page content is requested from the server; the wait ends once the WebView has been
        // handed data.
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The page's title must be on screen as well as the content being loaded.
        assertTrue(hasShownText(page.getWindow().getDecorView(), str(R.string.register_user_privacy)));
        // The loaded HTML must contain the expected title text.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("隐私政策"));
    }

    @Test
    public void j04LogInWithSmsCode() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.cb_login_pwd_code); // unticked: code mode
        assertEquals(View.VISIBLE, login.findViewById(R.id.fl_login_pwd_code).getVisibility());
        type(login, R.id.et_login_pwd_phone, WORKER);
        click(login, R.id.tv_code_login_send);
        waitForToast("验证码已发送");
        // The code is taken from what the server recorded for this phone.
        type(login, R.id.et_code_login_code, server.smsCode(WORKER));
        ((CheckBox) login.findViewById(R.id.tv_login_pwd_kown_checkbox)).setChecked(true);
        click(login, R.id.tv_login_pwd_submit);
        waitForToast("登录成功");
        assertEquals(server.tokenOf(WORKER), pref(SharedPreferencesConstant.TOKEN));
        // The stored values come from the worker's seed account: user id 2, not a principal, group
        // 1.
        assertEquals("2", pref(SharedPreferencesConstant.USER_ID));
        assertEquals("0", pref(SharedPreferencesConstant.IS_PRINCIPAL));
        assertEquals("1", pref(SharedPreferencesConstant.GROUP_ID));
        Intent main = started(login, MainActivity.class);
        // The main screen is opened with CLEAR_TASK, so the login screen does not stay behind it.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void j05Register() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_login_pwd_register);
        RegisterActivity register = open(login, RegisterActivity.class);
        type(register, R.id.et_register_phone, NEW_PHONE);
        click(register, R.id.tv_register_send);
        waitForToast("验证码已发送");
        type(register, R.id.et_register_code, server.smsCode(NEW_PHONE));
        type(register, R.id.et_register_pwd, "abc123");
        type(register, R.id.et_register_again, "abc123");
        ((CheckBox) register.findViewById(R.id.tv_register_checkbox)).setChecked(true);
        click(register, R.id.tv_register_submit);
        waitForToast("注册成功");
        assertTrue(register.isFinishing());
        assertNotNull(server.account(NEW_PHONE));
        // The server keeps the password under _password, so the value typed at registration can be
        // checked directly.
        assertEquals("abc123", server.account(NEW_PHONE).get("_password"));
    }

    @Test
    public void j06ResetForgottenPassword() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_login_pwd_forget);
        ForgetPwdActivity forget = open(login, ForgetPwdActivity.class);
        type(forget, R.id.et_forget_pwd_phone, WORKER);
        click(forget, R.id.tv_forget_pwd_send);
        waitForToast("验证码已发送");
        type(forget, R.id.et_forget_pwd_code, server.smsCode(WORKER));
        type(forget, R.id.et_forget_pwd_pwd, "654321");
        type(forget, R.id.et_forget_pwd_again, "654321");
        click(forget, R.id.tv_forget_pwd_submit);
        waitForToast("密码已重置，请登录");
        assertTrue(forget.isFinishing());
        // The reset reached the server, which now holds the new password for the worker.
        assertEquals("654321", server.account(WORKER).get("_password"));
    }

    @Test
    public void j07MainScreenTabsFollowTheRole() {
        MainActivity main = mainAsWorker();
        View defaultBar = main.findViewById(R.id.bottomBar_default);
        assertEquals(View.VISIBLE, defaultBar.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bottomBar_manager).getVisibility());
        ViewPager pager = main.findViewById(R.id.vp_main_container);
        defaultBar.findViewById(R.id.tab_user).performClick();
        // In the default bar the user tab is page 2 and the notice tab is page 1.
        assertEquals(2, pager.getCurrentItem());
        defaultBar.findViewById(R.id.tab_notice).performClick();
        assertEquals(1, pager.getCurrentItem());
        // made a principal on the server: the next reload of the order page rebuilds the tabs
        server.account(WORKER).put("isPrincipal", true);
        main.findViewById(R.id.fb_main_refresh).performClick();
        // Waits for the reload's reply to switch from the default bar to the manager bar.
        waitUntil(() -> main.findViewById(R.id.bottomBar_manager).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, defaultBar.getVisibility());

        LoginActivity login = logIn(PRINCIPAL);
        // Waits until the stored principal flag reads "1" before opening the main screen this
        // login started.
        waitUntil(() -> "1".equals(pref(SharedPreferencesConstant.IS_PRINCIPAL)));
        MainActivity principal = open(login, MainActivity.class);
        View managerBar = principal.findViewById(R.id.bottomBar_manager);
        assertEquals(View.VISIBLE, managerBar.getVisibility());
        assertEquals(View.GONE, principal.findViewById(R.id.bottomBar_default).getVisibility());
        managerBar.findViewById(R.id.tab_group).performClick();
        // In the manager bar the group tab is page 1.
        assertEquals(1, ((ViewPager) principal.findViewById(R.id.vp_main_container)).getCurrentItem());
    }

    @Test
    public void j08ExitWithDoubleBack() {
        MainActivity main = mainAsWorker();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first back only shows the exit toast; the second, sent with no time passing,
        // finishes the screen.
        assertEquals(str(R.string.exit_soft), toast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void j09LogOut() {
        MainActivity main = mainAsWorker();
        main.findViewById(R.id.tv_user_center_set).performClick();
        UserSetActivity settings = open(main, UserSetActivity.class);
        click(settings, R.id.tv_user_set_login);
        // The positive button confirms the logout dialog.
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertOpensLoginClearingTask(settings);
        // The login name stays stored after logout, even though the user id is reset.
        assertEquals(WORKER, pref(SharedPreferencesConstant.LOGIN_NAME));
    }

    @Test
    public void j10CancelTheAccount() {
        UserSetActivity settings = settings();
        click(settings, R.id.tv_user_set_account);
        UserCancelAccountActivity cancel = open(settings, UserCancelAccountActivity.class);
        android.widget.ListView notes = cancel.findViewById(R.id.lv_aca_content);
        waitUntil(() -> notes.getAdapter() != null);
        // Two notes are listed once the server's reply fills the adapter.
        assertEquals(2, notes.getAdapter().getCount());
        clickLink(cancel.findViewById(R.id.tv_aca_notice), false);
        // The notice's first link opens the helper page with explainId "15".
        assertEquals("15", started(cancel, WebViewHelperActivity.class).getStringExtra("explainId"));

        click(cancel, R.id.tv_aca_apply_cancel);
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        waitForToast("账号已注销");
        // The account is gone from the server after cancelling, so the lookup returns null.
        assertNull(server.account(WORKER));
        assertOpensLoginClearingTask(cancel);
    }

    @Test
    public void j11ChangeThePhoneNumber() {
        UserSetActivity settings = settings();
        click(settings, R.id.tv_user_set_phone);
        UserModifyPhoneActivity modify = open(settings, UserModifyPhoneActivity.class);
        type(modify, R.id.et_modify_phone_pwd, PASSWORD);
        type(modify, R.id.et_modify_phone_news, NEW_PHONE);
        click(modify, R.id.tv_modify_phone_send_news);
        waitForToast("验证码已发送");
        type(modify, R.id.et_modify_phone_news_code, server.smsCode(NEW_PHONE));
        click(modify, R.id.tv_modify_phone_submit);
        waitForToast("手机号已修改，请重新登录");
        // The account keeps user id 2 under the new phone, and the app stores the new phone as its
        // login name.
        assertEquals("2", server.account(NEW_PHONE).get("userId"));
        assertEquals(NEW_PHONE, pref(SharedPreferencesConstant.LOGIN_NAME));
        // the login screen comes back with the new phone and the agreement already ticked
        LoginActivity login = start(LoginActivity.class, assertOpensLoginClearingTask(modify));
        assertEquals(NEW_PHONE, ((TextView) login.findViewById(R.id.et_login_pwd_phone)).getText().toString());
        assertTrue(((CheckBox) login.findViewById(R.id.tv_login_pwd_kown_checkbox)).isChecked());
    }

    @Test
    public void j12ChangeThePassword() {
        UserSetActivity settings = settings();
        click(settings, R.id.tv_user_set_pwd);
        UserModifyPwdActivity modify = open(settings, UserModifyPwdActivity.class);
        type(modify, R.id.et_modify_pwd_original, PASSWORD);
        type(modify, R.id.et_modify_pwd_new, "654321");
        type(modify, R.id.et_modify_pwd_sure, "654321");
        click(modify, R.id.tv_modify_pwd_submit);
        waitForToast("密码已修改，请重新登录");
        assertEquals("654321", server.account(WORKER).get("_password"));
        // Changing the password also clears the worker's token on the server, ending that session.
        assertNull(server.tokenOf(WORKER));
        assertOpensLoginClearingTask(modify);
    }

    // ---- rules and error paths ----

    @Test
    public void j01DisagreeingClosesTheAppAndAsksAgainNextLaunch() {
        SplashActivity splash = start(SplashActivity.class);
        splash.onWindowFocusChanged(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dpp_disagree).performClick();
        assertTrue(splash.isFinishing());
        // Disagreeing stores no consent, leaving the flag empty, so the next launch asks again; no
        // request is made.
        assertEquals("", pref(SharedPreferencesConstant.IS_AGREE_PRIVACY_PROTECT));
        assertTrue(server.calls.isEmpty());
    }

    @Test
    public void j02SplashCountdownSurvivesRotationAndWaitsWhileAway() {
        save(SharedPreferencesConstant.IS_AGREE_PRIVACY_PROTECT, "1");
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Focus, recreate as on rotation, focus again, then leave the screen. While the screen is
        // stopped, the countdown must not start the next screen.
        controller.windowFocusChanged(true).recreate().windowFocusChanged(true).pause().stop();
        idleFor(3100);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // Once the splash is back in front, another 3100 ms is enough for it to open the login
        // screen.
        controller.restart().resume();
        idleFor(3100);
        started(controller.get(), LoginActivity.class);
    }

    @Test
    public void j04LoginChecksItsFieldsAndShowsServerRefusal() {
        LoginActivity login = start(LoginActivity.class);
        // Each submit fails one local check in turn: empty phone, short phone, missing password,
        // then agreement not ticked. Each shows its own toast.
        type(login, R.id.et_login_pwd_phone, "");
        click(login, R.id.tv_login_pwd_submit);
        assertEquals(str(R.string.register_phone), toast());
        type(login, R.id.et_login_pwd_phone, "1380000");
        click(login, R.id.tv_login_pwd_submit);
        assertEquals(str(R.string.please_input_true_phone), toast());
        type(login, R.id.et_login_pwd_phone, WORKER);
        click(login, R.id.tv_login_pwd_submit);
        assertEquals(str(R.string.register_pwd), toast());
        type(login, R.id.et_login_pwd_pwd, "000000");
        click(login, R.id.tv_login_pwd_submit);
        assertEquals(str(R.string.login_allow_know), toast());
        // None of the local refusals sent anything to the server.
        assertTrue(server.calls.isEmpty());

        ((CheckBox) login.findViewById(R.id.tv_login_pwd_kown_checkbox)).setChecked(true);
        click(login, R.id.tv_login_pwd_submit);
        waitForToast("密码错误");
        // A login the server refuses stores no token and starts no screen.
        assertEquals("", pref(SharedPreferencesConstant.TOKEN));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void j05RegisterChecksPasswordsAgreementAndTakenPhone() {
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.et_register_phone, WORKER);
        click(register, R.id.tv_register_send);
        waitForToast("该手机号已注册");
        // A phone that is already registered gets no SMS code from the server.
        assertNull(server.smsCode(WORKER));

        type(register, R.id.et_register_code, "123456");
        type(register, R.id.et_register_pwd, "abc123");
        type(register, R.id.et_register_again, "abc124");
        click(register, R.id.tv_register_submit);
        // Mismatched passwords are refused first; the agreement is checked only after they match.
        assertEquals(str(R.string.pwd_no_again), toast());
        type(register, R.id.et_register_again, "abc123");
        click(register, R.id.tv_register_submit);
        assertEquals(str(R.string.login_allow_know), toast());
        // The local checks stop registration before any register call; this compares method names
        // exactly.
        assertFalse(server.calls.contains("register"));
    }

    @Test
    public void j06WrongSmsCodeIsRefused() {
        ForgetPwdActivity forget = start(ForgetPwdActivity.class);
        type(forget, R.id.et_forget_pwd_phone, WORKER);
        click(forget, R.id.tv_forget_pwd_send);
        waitForToast("验证码已发送");
        // Chooses a code that is sure to differ from the one the server issued.
        String wrong = server.smsCode(WORKER).equals("000000") ? "111111" : "000000";
        type(forget, R.id.et_forget_pwd_code, wrong);
        type(forget, R.id.et_forget_pwd_pwd, "654321");
        type(forget, R.id.et_forget_pwd_again, "654321");
        click(forget, R.id.tv_forget_pwd_submit);
        waitForToast("验证码错误");
        assertFalse(forget.isFinishing());
        // The refused reset leaves the worker's password unchanged on the server.
        assertEquals(PASSWORD, server.account(WORKER).get("_password"));
    }

    @Test
    public void j12ChangePasswordChecksConfirmationAndOriginal() {
        logIn(WORKER);
        UserModifyPwdActivity modify = start(UserModifyPwdActivity.class);
        click(modify, R.id.tv_modify_pwd_submit);
        // With every field empty, the first check asks for the original password.
        assertEquals(str(R.string.modify_pwd_please_original_pwd), toast());
        type(modify, R.id.et_modify_pwd_original, "000000");
        type(modify, R.id.et_modify_pwd_new, "654321");
        type(modify, R.id.et_modify_pwd_sure, "654320");
        click(modify, R.id.tv_modify_pwd_submit);
        assertEquals(str(R.string.pwd_no_again), toast());
        type(modify, R.id.et_modify_pwd_sure, "654321");
        click(modify, R.id.tv_modify_pwd_submit);
        // The server refuses a wrong original password, and the user stays logged in with user id
        // 2.
        waitForToast("原密码错误");
        assertFalse(modify.isFinishing());
        assertEquals("2", pref(SharedPreferencesConstant.USER_ID));
    }

    @Test
    public void j11ChangePhoneChecksTheNewNumberAndPassword() {
        logIn(WORKER);
        UserModifyPhoneActivity modify = start(UserModifyPhoneActivity.class);
        // A malformed number is refused locally, before asking for a code.
        type(modify, R.id.et_modify_phone_news, "12345");
        click(modify, R.id.tv_modify_phone_send_news);
        assertEquals(str(R.string.please_input_true_phone), toast());
        type(modify, R.id.et_modify_phone_news, PRINCIPAL);
        click(modify, R.id.tv_modify_phone_send_news);
        // The principal's phone is already registered, so the server refuses to send a code.
        waitForToast("该手机号已注册");

        type(modify, R.id.et_modify_phone_news, NEW_PHONE);
        click(modify, R.id.tv_modify_phone_send_news);
        waitForToast("验证码已发送");
        type(modify, R.id.et_modify_phone_pwd, "000000");
        type(modify, R.id.et_modify_phone_news_code, server.smsCode(NEW_PHONE));
        click(modify, R.id.tv_modify_phone_submit);
        waitForToast("密码错误");
        // Looked up by user id "2"; the account's login name is still the worker's phone.
        assertEquals(WORKER, server.account("2").get("loginName"));
    }

    @Test
    public void j03HelperPageWithoutContentShowsNoData() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), WebViewHelperActivity.class);
        intent.putExtra("title", "x");
        // An explainId the server has no content for, then no explainId at all, must both show the
        // no-data text.
        intent.putExtra("explainId", "99");
        WebViewHelperActivity page = start(WebViewHelperActivity.class, intent);
        waitUntil(() -> hasShownText(page.getWindow().getDecorView(), str(R.string.hhsoft_ui_no_data)));

        intent.removeExtra("explainId");
        WebViewHelperActivity empty = start(WebViewHelperActivity.class, intent);
        // Without an explainId the text is checked at once, with no wait for a reply.
        assertTrue(hasShownText(empty.getWindow().getDecorView(), str(R.string.hhsoft_ui_no_data)));
    }

    /**
     * Searches depth-first for a visible TextView whose text equals the given string exactly; a
     * hidden parent hides its whole subtree.
     */
    private static boolean hasShownText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // contentEquals compares characters with the CharSequence, so spanned text matches by its
        // plain content.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasShownText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

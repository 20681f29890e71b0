/*
 * Robolectric tests drive the app's message, notice, push and logout flows against the `server`
 * object inherited from AppTestCase, whose lists the tests edit and read back. Each test logs a
 * worker in, opens a screen or hands a push payload to PushManager, then polls with waitUntil
 * until the UI, a stored preference, a posted notification or the server's call counters show the
 * effect. The static helpers share the `players` list, which a before hook empties and fills
 * through a MediaPlayer create listener, so sound assertions see only players made during the
 * current test. allowLocation sets a system property that the after hook clears, and mainOfWorker
 * chains location setup, login and the first home loads so the main-screen tests start from the
 * same state.
 */
package com.dorsavik.nuanweishi.jobs;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsavik.nuanweishi.AppTestCase;
import com.dorsavik.nuanweishi.MainActivity;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.activity.login.LoginActivity;
import com.dorsavik.nuanweishi.activity.order.OrderDetailsActivity;
import com.dorsavik.nuanweishi.activity.user.UserNoticeDetailActivity;
import com.dorsavik.nuanweishi.activity.user.UserPersonActivity;
import com.dorsavik.nuanweishi.activity.user.UserSetActivity;
import com.dorsavik.nuanweishi.activity.user.UserSystemNewsActivity;
import com.dorsavik.nuanweishi.base.DiaLogActivity;
import com.dorsavik.nuanweishi.base.SplashActivity;
import com.dorsavik.nuanweishi.base.WebViewHelperActivity;
import com.dorsavik.nuanweishi.constant.SharedPreferencesConstant;
import com.dorsavik.nuanweishi.fragment.GroupNoticeFragment;
import com.dorsavik.nuanweishi.utils.GetLocationService;
import com.igexin.sdk.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import androidx.fragment.app.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J58-J61 (messages and notices), J62-J67 (push) and J75 (session expiry). */
public class MessagesBackgroundJobsTest extends AppTestCase {
    /**
     * Static, so it outlives a single test; recordPlayers empties it first, and the create
     * listener adds to it whenever the app builds a MediaPlayer, started or not.
     */
    static final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void recordPlayers() {
        players.clear();
        // Every media source reports a 500 ms duration with no preparation delay, so idling the
        // main looper for one second, as j65 and j67 do, runs any sound to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // The listener records each player's shadow, which is what sounds() and the END-state
        // assertions inspect.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void noFix() {
        System.clearProperty("location.fix");
    }

    /** The sounds started so far. */
    static List<Integer> sounds() {
        List<Integer> out = new ArrayList<>();
        // Iterates over a copy, so a player the listener adds while the loop runs cannot disturb
        // the iteration.
        for (ShadowMediaPlayer p : new ArrayList<>(players)) {
            // Only players in STARTED count, so a sound that has already finished or been released
            // drops out of the result again.
            if (p.getState() == ShadowMediaPlayer.State.STARTED) {
                out.add(p.getSourceResId());
            }
        }
        return out;
    }

    /** The device grants location, has GPS on and a fix; the system binds the location service. */
    static void allowLocation() {
        // Both fine and coarse permissions are granted and the GPS provider is enabled, so the
        // app's location checks pass before it asks for a position.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The property stays set for the rest of the test; noFix clears it afterwards so later
        // tests start without a position.
        System.setProperty("location.fix", "36.6530,117.1230");
        // A real service instance is created, and its binder is registered for its component, so
        // any bindService call the app makes for GetLocationService receives this binder.
        GetLocationService service = Robolectric.buildService(GetLocationService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), GetLocationService.class), service.onBind(null));
    }

    /** Forgets the screens started so far. */
    static void drain() {
        // The loop body is empty on purpose: each call removes one started intent, until the queue
        // is empty and later peeks see only screens started afterwards.
        while (shadowOf(app()).getNextStartedActivity() != null) {
        }
    }

    static void ok(AlertDialog d) {
        // Clicks the positive button and then idles the main looper, so whatever the click posted
        // has run before the test goes on.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }


    /**
     * Depth-first search with a substring match, so "欢迎使用" also matches a longer title. It returns
     * true at the first TextView that contains the text.
     */
    static boolean hasText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (hasText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits for a dialog other than the given one to show. */
    static AlertDialog dialogAfter(AlertDialog previous) {
        // With a non-null previous dialog, this waits for a different instance that is showing.
        // With null, any showing dialog qualifies, because the `!=` check short-circuits while no
        // dialog exists yet.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static AlertDialog dialog() {
        return dialogAfter(null);
    }

    static void push(String json) {
        // The JSON is passed as raw bytes with the application context, the same way a transparent
        // push message would reach the app.
        PushManager.getInstance().deliverMessage(app(), json.getBytes());
    }


    /**
     * Returns the first posted notification whose content title equals the text exactly, or null
     * when none has been posted yet, which is what the polling lambdas rely on.
     */
    static Notification notification(String title) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.equals(shadowOf(n).getContentTitle().toString())) {
                return n;
            }
        }
        return null;
    }

    /** Logs the worker in and opens the main screen as the login screen does. */
    MainActivity mainOfWorker() {
        // Location must be allowed before login, because the main screen binds the location
        // service as soon as it opens.
        allowLocation();
        LoginActivity login = logIn(WORKER);
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = (MainActivity) next(login);
        // the first fix arrives after the location client's scan span
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The test continues only after at least two homeIndex requests, so the load that follows
        // the first position has also reached the server.
        waitUntil(() -> calls("homeIndex") >= 2);
        return main;
    }

    @Test
    public void j58SystemMessagesOpenMarkReadReadAllAndDelete() {
        logIn(WORKER);
        drain();
        UserSystemNewsActivity news = start(UserSystemNewsActivity.class);
        ListView list = news.getPageListView();
        waitUntil(() -> hasText(list, "欢迎使用"));
        // The position is offset by the header count, so this is the first data row, whatever
        // headers the list has.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        // The status is read while the detail screen is still being opened: opening a message has
        // already marked it "2" on the server.
        assertEquals("2", server.systemInfos.get(0).get("status"));
        UserNoticeDetailActivity detail = (UserNoticeDetailActivity) next(news);
        assertEquals("欢迎使用", ((TextView) detail.findViewById(R.id.tv_notice_detail_title)).getText().toString());
        assertEquals("您的资料已审核通过，可以开始接单。", ((TextView) detail.findViewById(R.id.tv_notice_detail_content)).getText().toString());

        // Resets the message to unread, so the read-all action below has something to change.
        server.systemInfos.get(0).put("status", "1");
        news.topViewManager().moreTextView().performClick();
        ok(dialog());
        waitUntil(() -> "2".equals(server.systemInfos.get(0).get("status")));

        // The long-click listener is called directly with the first data position, which is what
        // opens the delete confirmation.
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
        ok(dialog());
        waitUntil(() -> "已删除".equals(toast()));
        assertTrue(server.systemInfos.isEmpty());
    }

    @Test
    public void j58ReadAllShowsOnceMessagesArrive() {
        // Keeps a copy of the seeded messages, then empties the server so the first load finds
        // nothing.
        List<Map<String, Object>> messages = new ArrayList<>(server.systemInfos);
        server.systemInfos.clear();
        logIn(WORKER);
        UserSystemNewsActivity news = start(UserSystemNewsActivity.class);
        waitForCalls("getUserSystemInfoList", 1);
        // Read-all stays INVISIBLE while the list is empty.
        assertEquals(View.INVISIBLE, news.topViewManager().moreTextView().getVisibility());
        server.systemInfos.addAll(messages);
        ArrayList<View> noData = new ArrayList<>();
        // The empty-state view is found by its no-data text, and clicking it reloads the list,
        // this time with the restored messages.
        news.getWindow().getDecorView().findViewsWithText(noData, news.getString(R.string.hhsoft_ui_no_data), View.FIND_VIEWS_WITH_TEXT);
        noData.get(0).performClick();
        waitUntil(() -> hasText(news.getPageListView(), "欢迎使用"));
        assertEquals(View.VISIBLE, news.topViewManager().moreTextView().getVisibility());
    }

    @Test
    public void j59PlatformNoticesFromTheMarquee() {
        MainActivity main = mainOfWorker();
        TextView marquee = main.findViewById(R.id.tv_marqueeView);
        // The marquee is filled by the main screen's load, so it is polled rather than read at
        // once.
        waitUntil(() -> marquee.getText().toString().contains("冬季暖气维修高峰提示"));
        marquee.performClick();
        com.dorsavik.nuanweishi.activity.user.UserNoticeActivity notices =
                (com.dorsavik.nuanweishi.activity.user.UserNoticeActivity) next(main);
        ListView list = notices.getPageListView();
        waitUntil(() -> notices.getPageListData().size() == 1);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        UserNoticeDetailActivity detail = (UserNoticeDetailActivity) next(notices);
        assertEquals("冬季暖气维修高峰提示", ((TextView) detail.findViewById(R.id.tv_notice_detail_title)).getText().toString());
        assertEquals(main.getString(R.string.user_notice_platform), detail.getIntent().getStringExtra("navTitle"));

        click(main, R.id.iv_main_close_notice);
        // Closing the notice hides the close button's parent container, not just the button
        // itself.
        assertFalse(((View) main.findViewById(R.id.iv_main_close_notice).getParent()).isShown());
    }

    @Test
    public void j60GroupNoticesTabListsTheGroupsNotices() {
        MainActivity main = mainOfWorker();
        // Dismisses the group-notice pop-up that the main screen shows at start (see j61) before
        // switching tabs.
        ok(dialog());
        click(main, R.id.tab_notice);
        GroupNoticeFragment tab = null;
        // Keeps the last GroupNoticeFragment found; assertNotNull fails the test when the tab
        // never created one.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof GroupNoticeFragment) {
                tab = (GroupNoticeFragment) f;
            }
        }
        assertNotNull(tab);
        // An effectively final copy, so the lambda below can use it.
        GroupNoticeFragment notices = tab;
        waitUntil(() -> notices.getPageListData().size() == 1);
        assertTrue(hasText(tab.getView(), "一组本周例会"));
    }

    @Test
    public void j61And66GroupNoticePopUpAtStartAndOnPushType4() {
        MainActivity main = mainOfWorker();
        AlertDialog tip = dialog();
        assertTrue(hasText(tip.getWindow().getDecorView(), "周五下午三点在站点开例会"));
        ok(tip);
        // After the pop-up is acknowledged, the id "2" is stored under NOTICE_ID, which is how the
        // app records which notice it has shown.
        assertEquals("2", pref(SharedPreferencesConstant.NOTICE_ID));

        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("noticeId", "3");
        notice.put("groupId", "1");
        notice.put("noticeTitle", "停水通知");
        notice.put("noticeContent", "明天站点停水一天。");
        notice.put("createTime", "2026-12-16 08:00:00");
        server.notices.add(notice);
        long before = calls("getNoticeList");
        // The group "2" push comes first and must fetch nothing; only the group "1" push brings a
        // new pop-up.
        push("{\"type\":\"4\",\"groupId\":\"2\"}");
        push("{\"type\":\"4\",\"groupId\":\"1\"}");
        AlertDialog next = dialogAfter(tip);
        // Exactly one more getNoticeList request, so the push for the other group caused no load.
        assertEquals(before + 1, calls("getNoticeList"));
        assertTrue(next != tip && hasText(next.getWindow().getDecorView(), "明天站点停水一天。"));
    }

    @Test
    public void j62ClientIdIsBoundToTheLoggedInUserAndFreedOnLogout() {
        SplashActivity splash = start(SplashActivity.class);
        // Window focus triggers the splash screen's privacy dialog; its agree button lets the push
        // client register and store a client id.
        splash.onWindowFocusChanged(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dpp_agree).performClick();
        waitUntil(() -> !pref(SharedPreferencesConstant.CLIENT_ID).isEmpty());
        String cid = pref(SharedPreferencesConstant.CLIENT_ID);
        logIn(WORKER);
        // Logging in sends that client id to the server's record of the worker.
        waitUntil(() -> cid.equals(server.account(WORKER).get("clientId")));

        UserSetActivity settings = start(UserSetActivity.class);
        click(settings, R.id.tv_user_set_login);
        // Logging out from settings asks for confirmation first; after ok the server's clientId
        // becomes the empty string.
        ok(ShadowAlertDialog.getLatestAlertDialog());
        waitUntil(() -> "".equals(server.account(WORKER).get("clientId")));
    }

    @Test
    public void j63And75LoggedOutByPushOrByAnExpiredSession() {
        logIn(WORKER);
        drain();
        // A type "1" push starts a DiaLogActivity, which is rebuilt here from its intent so its
        // content and button can be checked.
        push("{\"type\":\"1\"}");
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        DiaLogActivity tip = start(DiaLogActivity.class, intent);
        assertEquals(tip.getString(R.string.only_one_login),
                ((TextView) tip.findViewById(R.id.tv_dialog_activity_content)).getText().toString());
        click(tip, R.id.tv_dialog_activity_sure);
        assertEquals(LoginActivity.class.getName(), shadowOf(tip).getNextStartedActivity().getComponent().getClassName());
        // After the sure button, USER_ID is "0", which the app uses for a logged-out user.
        assertEquals("0", pref(SharedPreferencesConstant.USER_ID));

        // J75: the server no longer knows the token; the next request clears it and shows the dialog once
        logIn(WORKER);
        drain();
        // Emptying the server's tokens makes the next authenticated request fail as an expired
        // session.
        server.tokens.clear();
        start(UserPersonActivity.class);
        // The app clears the stored token first and then starts the dialog screen, so the intent
        // is read only after the token is gone.
        waitUntil(() -> pref(SharedPreferencesConstant.TOKEN).isEmpty());
        intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(DiaLogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("登录已过期，请重新登录", intent.getStringExtra("content"));
    }

    @Test
    public void j64PushType3ReloadsTheOrderListsAndPostsANotification() {
        mainOfWorker();
        long before = calls("homeIndex");
        // A type "3" push triggers both a homeIndex reload and a notification. The wait needs
        // both, so either one alone does not pass.
        push("{\"type\":\"3\",\"logId\":\"1001\",\"title\":\"新订单\",\"content\":\"您有新的单子，请及时抢单\",\"typeId\":\"1\"}");
        waitUntil(() -> calls("homeIndex") > before && notification("新订单") != null);
        Intent open = shadowOf(notification("新订单").contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The notification's logId travels as the repairId extra of the MainActivity intent.
        assertEquals("1001", open.getStringExtra("repairId"));
    }

    @Test
    public void j65PushType2AndOtherTypesPostNotificationsAndPlaySound2() {
        mainOfWorker();
        long before = calls("homeIndex");
        push("{\"type\":\"2\",\"id\":\"1\",\"logId\":\"1005\",\"title\":\"订单已取消\",\"content\":\"用户取消了订单\",\"infoUrl\":\"\"}");
        // Type "2" reloads the home lists as well, and plays sound2 while the player is in
        // STARTED.
        waitUntil(() -> calls("homeIndex") > before && sounds().contains(R.raw.sound2));
        Intent open = shadowOf(notification("订单已取消").contentIntent).getSavedIntent();
        assertEquals(OrderDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1005", open.getStringExtra("repairId"));

        // A type "5" push with an infoUrl opens a web view screen that carries the URL in its
        // "url" extra.
        push("{\"type\":\"5\",\"id\":\"0\",\"logId\":\"9\",\"title\":\"系统通知\",\"content\":\"系统升级\",\"infoUrl\":\"http://127.0.0.1/info\"}");
        waitUntil(() -> notification("系统通知") != null);
        open = shadowOf(notification("系统通知").contentIntent).getSavedIntent();
        assertEquals(WebViewHelperActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://127.0.0.1/info", open.getStringExtra("url"));

        // a message without its fields is dropped whole
        push("{\"type\":\"2\",\"title\":\"缺字段\"}");
        // A later valid message is pushed, and its notification is waited for, so the incomplete
        // one has had time to be handled before it is checked.
        push("{\"type\":\"5\",\"id\":\"0\",\"logId\":\"10\",\"title\":\"之后\",\"content\":\"x\",\"infoUrl\":\"\"}");
        waitUntil(() -> notification("之后") != null);
        assertEquals(null, notification("缺字段"));
        // One second of looper time is longer than the 500 ms reported duration, so every player
        // that was made should have ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(players.stream().allMatch(p -> p.getState() == ShadowMediaPlayer.State.END));
    }

    @Test
    public void j67Sound1OnlyForTheNewOrderNotification() throws Exception {
        // Two notifications with the same title: only the one whose content is the new-order text
        // may play a sound.
        PushManager.getInstance().deliverNotification(app(), "通知", "其他内容");
        PushManager.getInstance().deliverNotification(app(), "通知", "您有新的单子，请及时抢单");
        waitUntil(() -> !sounds().isEmpty());
        // The extra 200 ms gives a wrongly played second sound the chance to start before the
        // exact list comparison.
        Thread.sleep(200);
        assertEquals(List.of(R.raw.sound1), sounds());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the looper passes the 500 ms duration, the single recorded player has reached END.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}

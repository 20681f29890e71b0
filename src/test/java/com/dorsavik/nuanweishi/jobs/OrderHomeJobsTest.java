/*
 * Exercises the worker's order home inside MainActivity under Robolectric, driving the
 * OrderFragment through its real views and checking the result on screen, in the test server's
 * records and in preferences. logInHome sets permissions, the GPS provider and a fixed position in
 * the "location.fix" property, binds a real GetLocationService and logs in. home() then lets one
 * location report through and waits for the first list load, the work-status call and the on-duty
 * toast, so every test starts from a loaded screen. Private views and popups are reached by
 * reflection, and every tap idles the main looper so posted work has run before assertions.
 */
package com.dorsavik.nuanweishi.jobs;

import android.app.Activity;
import android.widget.TextView;
import com.dorsavik.nuanweishi.activity.user.UserLocationActivity;
import android.Manifest;
import androidx.appcompat.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.dorsavik.nuanweishi.AppTestCase;
import com.dorsavik.nuanweishi.MainActivity;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.activity.order.OrderDetailsActivity;
import com.dorsavik.nuanweishi.activity.user.UserPersonInfoActivity;
import com.dorsavik.nuanweishi.activity.user.UserSetActivity;
import com.dorsavik.nuanweishi.constant.SharedPreferencesConstant;
import com.dorsavik.nuanweishi.fragment.OrderFragment;
import com.dorsavik.nuanweishi.fragment.OrderListFragment;
import com.dorsavik.nuanweishi.model.BugTypeInfo;
import com.dorsavik.nuanweishi.model.OrderInfo;
import com.dorsavik.nuanweishi.utils.GetLocationService;
import com.dorsavik.nuanweishi.view.MianIndexScreenWindow;
import com.igexin.sdk.PushManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13-J22: the worker's order home (MainActivity's OrderFragment) after logging in. */
public class OrderHomeJobsTest extends AppTestCase {
    /**
     * Fine and coarse are granted together; the permission test answers with two grant results to
     * match these two entries.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Runs after every test so a position set by one test, including the four-part form with city
     * and address, never reaches the next test's service.
     */
    @After
    public void clearFix() {
        // Removing the property here matters because logInHome and j31 only ever set it.
        System.clearProperty("location.fix");
    }

    // ---- helpers ----


    private static void gps(boolean on) {
        // Changes only the shadow LocationManager's GPS provider; the GPS test starts with it off
        // and turns it on before returning from settings.
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** Logs in with the device at a fixed place; the bound location service is the app's own. */
    private MainActivity logInHome(String phone, boolean permitted, boolean gpsOn) {
        // When this is false nothing is granted, so the home comes up behind the permission cover.
        if (permitted) {
            shadowOf(app()).grantPermissions(LOCATION);
        }
        gps(gpsOn);
        // The value is "lat,lng"; j13 later expects the server to hold "36.651" for the 36.6510
        // given here.
        System.setProperty("location.fix", "36.6510,117.1200");
        // setupService creates a real service instance, and its own binder is registered for the
        // component. This must happen before logIn, because the binding is resolved when
        // bindService is called, so the home talks to this instance rather than a stub.
        GetLocationService service = Robolectric.setupService(GetLocationService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), GetLocationService.class),
                service.onBind(new Intent(app(), GetLocationService.class)));
        // The cast fails the test with a ClassCastException if login lands anywhere other than
        // MainActivity.
        return (MainActivity) next(logIn(phone));
    }

    /** The location service reports every 10 s; lets the next report reach the bound screen. */
    private static void nextFix() {
        // idleFor advances the paused main looper's clock by ten seconds and runs everything due
        // in that span, which covers one periodic location report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** The worker's home, loaded: location known, lists built, put on duty. */
    private MainActivity home() {
        // Permission and GPS are both on, so no cover should appear; lists wait for a position,
        // which is why nextFix comes before the waits.
        MainActivity main = logInHome(WORKER, true, true);
        nextFix();
        waitForCalls("getDoneOrderList", 1);
        waitForCalls("modifyWorkStatus", 1);
        // The on-duty toast is the last step of loading, so waiting for it keeps later toast
        // checks from seeing a stale message.
        waitUntil(() -> "欢迎您上班...".equals(toast()));
        return main;
    }

    /**
     * Unchecked because the return type is inferred at each call site; a wrong guess surfaces
     * there as a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField searches only the runtime class, not its superclasses, so a field
            // declared higher up ends in the AssertionError below.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            // Wrapping keeps callers free of checked exceptions and turns a renamed or missing
            // field into a plain test failure.
            throw new AssertionError(e);
        }
    }

    private static OrderFragment orders(MainActivity main) {
        return field(main, "orderFragment");
    }

    private static View view(MainActivity main, int id) {
        // Lookups are confined to the fragment's view; an id outside it yields null and a
        // NullPointerException in the caller.
        return orders(main).getView().findViewById(id);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) view(main, id)).getText().toString();
    }

    private static void tap(View v) {
        v.performClick();
        // Idling runs whatever the click handler posted, so callers can assert right after
        // tapping.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(MainActivity main, int id) {
        tap(view(main, id));
    }

    private static RadioGroup tabs(MainActivity main) {
        // Tabs by child index: 0 grab list, 1 queue, 2 in progress, 3 done, matching the labels
        // and list methods the tests check.
        return (RadioGroup) view(main, R.id.rg_main_index);
    }

    private static void tab(MainActivity main, int index) {
        tap(tabs(main).getChildAt(index));
    }

    private static String tabLabel(MainActivity main, int index) {
        return ((TextView) tabs(main).getChildAt(index)).getText().toString();
    }

    private static OrderListFragment list(MainActivity main, int index) {
        // The fragments list is indexed like the tabs, and each entry is assumed to be an
        // OrderListFragment.
        return (OrderListFragment) orders(main).fragments.get(index);
    }

    private static List<String> rows(MainActivity main, int index) {
        List<String> ids = new ArrayList<>();
        // IDs are kept in the list's data order, so comparisons in waitForRows check order as well
        // as content.
        for (OrderInfo o : list(main, index).getPageListData()) {
            ids.add(o.getRepairId());
        }
        return ids;
    }

    /** The row of an order as the list draws it. */
    private static View row(MainActivity main, int index, String repairId) {
        ListView lv = list(main, index).getPageListView();
        // Position is the data index; indexOf gives -1 for an absent ID, which the assert reports
        // by name.
        int position = rows(main, index).indexOf(repairId);
        assertTrue("no row " + repairId, position >= 0);
        // When headers exist the adapter counts them first, so with one header data index 0 is
        // adapter position 1. A null convertView builds a fresh row detached from the ListView, so
        // later list updates do not change it.
        return lv.getAdapter().getView(position + lv.getHeaderViewsCount(), null, lv);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String cover(MainActivity main) {
        // A hidden cover reads as "" whatever state text remains, so assertEquals("", cover(main))
        // means no cover is shown.
        return view(main, R.id.fl_cover_stop).getVisibility() == View.VISIBLE ? text(main, R.id.tv_cover_stop_state) : "";
    }

    /** The filter drawer (ScreenFragment) of the home. */
    private static View drawer(MainActivity main) {
        // The filter drawer is held privately by OrderFragment; its view is searched for chips and
        // the sure and reset buttons.
        return ((androidx.fragment.app.Fragment) field(orders(main), "screenFragment")).getView();
    }

    private static void chip(MainActivity main, int flexId, String label) {
        ViewGroup flex = drawer(main).findViewById(flexId);
        for (int i = 0; i < flex.getChildCount(); i++) {
            // Each flow child is a container whose first child is the label; contentEquals
            // compares text even when it is a Spannable.
            TextView chip = (TextView) ((ViewGroup) flex.getChildAt(i)).getChildAt(0);
            if (label.contentEquals(chip.getText())) {
                tap(chip);
                // Only the first matching chip is tapped; none matching fails with the label.
                return;
            }
        }
        throw new AssertionError("no chip " + label);
    }

    private static void popupTap(MainActivity main, String window, int id) {
        // The popup is found by its field name, such as "topPopupWindow" or "workWindow", and its
        // content view is searched directly.
        tap(((PopupWindow) field(orders(main), window)).getContentView().findViewById(id));
    }


    private void refresh(MainActivity main, String lastMethod, String cover) {
        // Taking the count before the tap makes the wait target exactly one more call, e.g. 2 so
        // far means waiting for 3.
        long n = calls(lastMethod);
        tap(main, R.id.fb_main_refresh);
        // lastMethod is the call that ends this refresh for the current account state, so the
        // cover is only checked once the refresh has run.
        waitForCalls(lastMethod, (int) n + 1);
        // With cover "" this waits until the cover is hidden.
        waitUntil(() -> cover.equals(cover(main)));
    }

    private static void waitForRows(MainActivity main, int index, String... ids) {
        // With no ids this waits for an empty list; the order of the ids matters.
        waitUntil(() -> Arrays.asList(ids).equals(rows(main, index)));
    }


    // ---- J13 ----

    @Test
    public void j13HomeLoadsAtTheDevicesPlace() {
        // Permission and GPS are on, so the home loads with no cover.
        MainActivity main = home();
        assertEquals("", cover(main));
        assertEquals("抢单中(4)", tabLabel(main, 0));
        assertEquals("进行中(1)", tabLabel(main, 2));
        assertEquals("已完成(1)", tabLabel(main, 3));
        // The order follows distance from the fixed position set at login.
        waitForRows(main, 0, "1003", "1001", "1002", "1004"); // nearest first
        Map<String, Object> me = server.account(WORKER);
        assertEquals("36.651", me.get("lat"));
        // home() waited for modifyWorkStatus, which leaves the account on duty.
        assertEquals("1", me.get("workStatus"));
    }

    @Test
    public void j31MyLocationOpensFromTheHomeAddress() {
        MainActivity main = home();
        // The four-part form adds city and address; the next report carries them to the already
        // loaded home.
        System.setProperty("location.fix", "36.6510,117.1200,济南市,历下区泉城路12号");
        nextFix();
        waitUntil(() -> "济南市".equals(text(main, R.id.tv_main_address)));
        tap(main, R.id.tv_main_address);
        // next(main) returns the activity main started, expected to be the location screen showing
        // the full address.
        Activity location = next(main);
        assertEquals(UserLocationActivity.class, location.getClass());
        assertEquals("历下区泉城路12号", ((TextView) location.findViewById(R.id.tv_user_location_location)).getText().toString());
    }

    @Test
    public void j13NoLocationPermissionCoversTheHomeUntilGranted() {
        MainActivity main = logInHome(WORKER, false, true);
        // Without permission the cover shows right after login, with no location report needed.
        assertEquals("没有定位权限", cover(main));
        // The request made at startup is kept so the cover button's request can be told apart from
        // it.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        tap(main, R.id.tv_cover_stop_open);
        ShadowActivity.PermissionsRequest again = shadowOf(main).getLastRequestedPermission();
        // assertNotSame proves the button issued a new request rather than leaving the startup one
        // as the last.
        assertNotSame(asked, again);
        // the user allows it
        shadowOf(app()).grantPermissions(LOCATION);
        // Robolectric does not deliver the answer on its own, so the test calls
        // onRequestPermissionsResult with that request's code and permissions and two grants.
        main.onRequestPermissionsResult(again.requestCode, again.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Loading still waits for a location report after the grant.
        nextFix();
        waitForCalls("getDoneOrderList", 1);
        waitUntil(() -> "抢单中(4)".equals(tabLabel(main, 0)));
        assertEquals("", cover(main));
    }

    @Test
    public void j13GpsOffCoversTheHomeUntilSettingsTurnItOn() {
        MainActivity main = logInHome(WORKER, true, false);
        assertEquals("GPS未开启", cover(main));
        AlertDialog dialog = null;
        // Every shown dialog is scanned for an AlertDialog whose message equals need_gps; the last
        // one found is kept.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            if (d instanceof AlertDialog && message != null && main.getString(R.string.need_gps).contentEquals(message.getText())) {
                dialog = (AlertDialog) d;
            }
        }
        assertTrue("no GPS dialog", dialog != null && dialog.isShowing());
        // The dialog is answered with its neutral button, and the cover must still offer the way
        // to settings afterwards.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        tap(main, R.id.tv_cover_stop_open);
        // Settings is started for a result, so the return reaches the activity through
        // receiveResult.
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // the user turns GPS on and comes back
        gps(true);
        // GPS is enabled before the result arrives, so the check on return sees it on.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The cover goes as soon as the result is handled, but the lists wait for the next report.
        assertEquals("", cover(main));
        nextFix();
        waitForCalls("getDoneOrderList", 1);
        waitUntil(() -> "抢单中(4)".equals(tabLabel(main, 0)));
    }

    @Test
    public void j13AccountStatesCoverTheHome() {
        MainActivity main = home();
        Map<String, Object> me = server.account(WORKER);
        // Each account state set below is expected to produce its own cover text after a refresh.
        me.put("approveStatus", "1");
        refresh(main, "getUserInfoByUserId", "资料未完善");
        // J19 rule: only an approved account may change its online state
        tap(main, R.id.loadiv_main_user_online);
        assertEquals("你的账号还未审核通过", toast());
        // On this cover the open button leads to the personal info screen.
        tap(main, R.id.tv_cover_stop_open);
        assertEquals(UserPersonInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        me.put("approveStatus", "2");
        refresh(main, "getUserInfoByUserId", "资料审核中");

        me.put("approveStatus", "4");
        me.put("forbidStatus", "1");
        me.put("forbidEndTime", "2099-01-01 00:00:00");
        // For this state the refresh is awaited on homeIndex, and the cover detail must contain
        // forbidEndTime.
        refresh(main, "homeIndex", "暂停接单");
        assertTrue(text(main, R.id.tv_cover_stop_state_detail).contains("2099-01-01 00:00:00"));
        // The forbid cover applies to the grab tab only; switching to in progress hides it.
        tab(main, 2); // in progress stays usable
        assertEquals("", cover(main));

        // approveStatus stays "4"; only groupId changes, and a different cover is expected.
        me.put("groupId", "99");
        refresh(main, "getUserInfoByUserId", "分组信息错误");
    }

    // ---- J14 ----

    @Test
    public void j14FourTabsListTheWorkersOrders() {
        MainActivity main = home();
        tab(main, 1);
        // Call counts are totals since login, so each tab's own load is awaited as the second call
        // of its method.
        waitForCalls("getQueueOrderList", 2);
        // The queue list is expected to be empty.
        waitForRows(main, 1);
        tab(main, 2);
        waitForCalls("getToDoOrderList", 2);
        waitForRows(main, 2, "1005");
        tab(main, 3);
        waitForCalls("getDoneOrderList", 2);
        waitForRows(main, 3, "1000");
        ListView lv = list(main, 2).getPageListView();
        // Clicking at the header count selects data index 0; the extras must carry the order's
        // repairId and orderType.
        lv.performItemClick(row(main, 2, "1005"), lv.getHeaderViewsCount(), 0);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1005", details.getStringExtra("repairId"));
        assertEquals("3", details.getStringExtra("orderType"));
        // A refresh with no account change must end with no cover.
        refresh(main, "homeIndex", "");
    }

    @Test
    public void j14RowReboundFromALateSignInShowsOnlyTheNewCountdown() {
        // 6,000,000 ms is 100 minutes, so the sign-in deadline is already past when the list first
        // binds.
        server.order("1005").put("_signDeadline", System.currentTimeMillis() - 6000000L); // 100 min late
        MainActivity main = home();
        tab(main, 2);
        waitForCalls("getToDoOrderList", 2);
        ListView lv = list(main, 2).getPageListView();
        // Unlike row(), this takes the row view attached to the ListView, which the list rebinds
        // in place on reload.
        View row = lv.getChildAt(lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
        assertEquals(str(R.string.already_over_time_num), rowText(row, R.id.tv_cutdown_or_over));
        // 1,800,000 ms is 30 minutes ahead; leaving and re-entering the tab reloads, which is the
        // third call.
        server.order("1005").put("_signDeadline", System.currentTimeMillis() + 1800000L); // 30 min left
        tab(main, 1);
        tab(main, 2);
        waitForCalls("getToDoOrderList", 3);
        assertEquals("剩余", rowText(row, R.id.tv_cutdown_or_over));
        long end = System.currentTimeMillis() + 3000;
        // With 30 minutes left the new countdown's hour stays "00"; the wait ends early only if a
        // different hour is written, such as by a countdown left over from the earlier binding,
        // and the assert then catches it within three seconds.
        waitUntil(() -> System.currentTimeMillis() > end || !"00".equals(rowText(row, R.id.tv_cut_down_time_hour)));
        assertEquals("00", rowText(row, R.id.tv_cut_down_time_hour));
    }

    @Test
    public void j14RowReboundFromAGiveUpUnderReviewShowsTheRefusalInGray() {
        server.order("1005").put("giveUpStatus", "1");
        MainActivity main = home();
        tab(main, 2);
        waitForCalls("getToDoOrderList", 2);
        ListView lv = list(main, 2).getPageListView();
        // The view is captured from the attached row before the server state changes, so the later
        // check sees it rebound.
        TextView state = lv.getChildAt(lv.getHeaderViewsCount() - lv.getFirstVisiblePosition()).findViewById(R.id.tv_give_up_state);
        server.order("1005").put("giveUpStatus", "4");
        tab(main, 1);
        tab(main, 2);
        waitForCalls("getToDoOrderList", 3);
        // After the rebind the refusal must show in text_gray.
        assertEquals(str(R.string.give_up_order_examine_failed), state.getText().toString());
        assertEquals(app().getColor(R.color.text_gray), state.getCurrentTextColor());
    }

    // ---- J15 ----

    @Test
    public void j15SortTheGrabListByPrice() {
        MainActivity main = home();
        // The header's first child holds the label of the current sort.
        ViewGroup header = (ViewGroup) ((ViewGroup) view(main, R.id.ll_main_index_hsc)).getChildAt(0);
        assertEquals("距离优先", ((TextView) header.getChildAt(0)).getText().toString());
        // Tapping the label opens topPopupWindow; the count is taken after it opens, so only the
        // price choice's reload is awaited.
        tap(header.getChildAt(0));
        long before = calls("getDoneOrderList");
        popupTap(main, "topPopupWindow", R.id.tv_top_screen_price_rank);
        waitForCalls("getDoneOrderList", (int) before + 1);
        // The grab list is now ordered by price, highest first.
        waitForRows(main, 0, "1003", "1002", "1001", "1004"); // dearest first
        // The sort choice is also saved in preferences.
        assertEquals("1", pref(SharedPreferencesConstant.ORDER_TYPE));
        // The header is looked up again and must now read the price label.
        header = (ViewGroup) ((ViewGroup) view(main, R.id.ll_main_index_hsc)).getChildAt(0);
        assertEquals("价格优先", ((TextView) header.getChildAt(0)).getText().toString());
    }

    // ---- J16 ----

    @Test
    public void j16FilterTheGrabListByFaultType() {
        MainActivity main = home();
        tap(main, R.id.tv_main_screen);
        // Three fault types are offered in the drawer.
        assertEquals(3, ((ViewGroup) drawer(main).findViewById(R.id.fl_main_window_screen)).getChildCount());
        chip(main, R.id.fl_main_window_screen, "电路维修");
        tap(drawer(main).findViewById(R.id.tv_main_window_sure));
        // homeIndex has already run twice since login, so the filtered load is the third call.
        waitForCalls("homeIndex", 3);
        assertEquals("已筛选", text(main, R.id.tv_main_screen));
        // The filter key is prefixed with the worker's phone, so each account keeps its own.
        assertEquals("2", pref(WORKER + "robTypeId"));
        waitForRows(main, 0, "1002");
        // reset: every type again
        tap(main, R.id.tv_main_screen);
        tap(drawer(main).findViewById(R.id.tv_main_window_reset));
        waitForCalls("homeIndex", 4);
        assertEquals("未筛选", text(main, R.id.tv_main_screen));
        // Reset stores "0", and all four orders return.
        assertEquals("0", pref(WORKER + "robTypeId"));
        waitUntil(() -> rows(main, 0).size() == 4);
    }

    @Test
    public void j16ResetClearsTypesHiddenByTheFoldedFilter() {
        // Thirty locally built types, named only, are enough to make the drawer fold.
        List<BugTypeInfo> types = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            types.add(new BugTypeInfo());
            types.get(i).setTypeName("故障类型" + i);
        }
        // The window is built on its own with a no-op callback and hosted in a UserSetActivity;
        // the checks read the BugTypeInfo objects passed in.
        View window = new MianIndexScreenWindow(0, types, start(UserSetActivity.class), (pop, list) -> { }).getContentView();
        // Unfolding shows every chip so the thirtieth, index 29, can be chosen; folding again
        // hides it before reset.
        window.findViewById(R.id.tv_main_window_fold).performClick();
        ((ViewGroup) ((ViewGroup) window.findViewById(R.id.fl_main_window_screen)).getChildAt(29)).getChildAt(0).performClick();
        window.findViewById(R.id.tv_main_window_fold).performClick();
        assertTrue(types.get(29).isCkeck());
        window.findViewById(R.id.tv_main_window_reset).performClick();
        // Reset must clear the hidden type as well.
        assertTrue(!types.get(29).isCkeck());
    }

    // ---- J17 ----

    @Test
    public void j17FilterTheDoneListByTypeAndDates() {
        MainActivity main = home();
        tab(main, 3);
        waitForCalls("getDoneOrderList", 2);
        tap(main, R.id.tv_main_screen);
        // A fault type and a date range are chosen together on the done tab.
        chip(main, R.id.fl_main_window_screen, "水管维修");
        chip(main, R.id.fl_main_window_date, "3个月内");
        tap(drawer(main).findViewById(R.id.tv_main_window_sure));
        waitForCalls("getDoneOrderList", 3);
        ViewGroup header = (ViewGroup) ((ViewGroup) view(main, R.id.ll_main_index_hsc)).getChildAt(0);
        // The header label shows the chosen date range.
        assertEquals("3个月内", ((TextView) header.getChildAt(0)).getText().toString());
        // The done filter is kept under its own per-account key, separate from robTypeId.
        assertEquals("1", pref(WORKER + "doneTypeId"));
        waitForRows(main, 3, "1000");
        // a type with no done order leaves the list empty
        tap(main, R.id.tv_main_screen);
        // The earlier type chip is tapped again before the other, and the resulting query matches
        // no done order.
        chip(main, R.id.fl_main_window_screen, "水管维修");
        chip(main, R.id.fl_main_window_screen, "电路维修");
        tap(drawer(main).findViewById(R.id.tv_main_window_sure));
        waitForCalls("getDoneOrderList", 4);
        waitForRows(main, 3);
    }

    @Test
    public void j17ResetReturnsToTheFirstRangeAndCustomNeedsAnEnd() {
        MainActivity main = home();
        tab(main, 3);
        waitForCalls("getDoneOrderList", 2);
        tap(main, R.id.tv_main_screen);
        chip(main, R.id.fl_main_window_date, "3个月内");
        // Reset then sure returns the header to the first range, not the one picked before reset.
        tap(drawer(main).findViewById(R.id.tv_main_window_reset));
        tap(drawer(main).findViewById(R.id.tv_main_window_sure));
        ViewGroup header = (ViewGroup) ((ViewGroup) view(main, R.id.ll_main_index_hsc)).getChildAt(0);
        assertEquals("1个月内", ((TextView) header.getChildAt(0)).getText().toString());
        tap(main, R.id.tv_main_screen);
        chip(main, R.id.fl_main_window_date, "自定义");
        // A custom range with no end date stops at a toast.
        tap(drawer(main).findViewById(R.id.tv_main_window_sure));
        assertEquals("请选择结束时间！", toast());
    }

    // ---- J18 ----

    @Test
    public void j18GoOffDutyAndBackOn() {
        MainActivity main = home();
        tap(main, R.id.ll_main_work);
        // The duty choice is made in workWindow, the popup opened by the tap above.
        popupTap(main, "workWindow", R.id.tv_main_work_off);
        waitForCalls("modifyWorkStatus", 2);
        waitForToast("下班休息中...");
        assertEquals("下班", text(main, R.id.tv_main_work_text));
        assertEquals("0", server.account(WORKER).get("workStatus"));
        // Going off duty also sets the auto-grab switch preference to "0".
        assertEquals("0", pref(SharedPreferencesConstant.WORK_STATUS));
        assertEquals("0", pref(SharedPreferencesConstant.AUTO_ORDER_SWITCH));
        tap(main, R.id.ll_main_work);
        popupTap(main, "workWindow", R.id.tv_main_work_on);
        waitForCalls("modifyWorkStatus", 3);
        // The label is waited for first; the on-duty toast is expected by then.
        waitUntil(() -> "上班".equals(text(main, R.id.tv_main_work_text)));
        assertEquals("欢迎您上班...", toast());
        assertEquals("1", server.account(WORKER).get("workStatus"));
    }

    // ---- J19 ----

    @Test
    public void j19GoOfflineAndOnline() {
        MainActivity main = home();
        tap(main, R.id.loadiv_main_user_online);
        // Each tap flips the online state on the server: "0", then "1".
        waitForCalls("updateUserOnLineStatus", 1);
        waitForToast("您已下线");
        assertEquals("0", server.account(WORKER).get("isOnline"));
        tap(main, R.id.loadiv_main_user_online);
        waitForCalls("updateUserOnLineStatus", 2);
        waitForToast("您已上线");
        assertEquals("1", server.account(WORKER).get("isOnline"));
    }

    @Test
    public void j19GoOnlineBeforeTheFirstLocationFix() {
        MainActivity main = logInHome(WORKER, true, true);
        // No location report is let through; the tap is made once user info has loaded, so going
        // online must not depend on a position.
        waitUntil(() -> orders(main).userInfo != null);
        tap(main, R.id.loadiv_main_user_online);
        waitForCalls("updateUserOnLineStatus", 1);
        waitForToast("您已上线");
    }

    // ---- J20 ----

    @Test
    public void j20AutoGrabAPushedOrderOfAChosenType() {
        MainActivity main = home();
        CompoundButton sw = (CompoundButton) view(main, R.id.sw_auto_order_switch);
        // With no type chosen the switch stays off, and the drawer opens with the auto-grab title.
        tap(sw);
        assertEquals("请先选择抢单类型", toast());
        assertTrue(!sw.isChecked());
        assertEquals("自动抢单故障类型", ((TextView) drawer(main).findViewById(R.id.tv_main_window_screen_title)).getText().toString());
        chip(main, R.id.fl_main_window_screen, "暖气维修");
        tap(drawer(main).findViewById(R.id.tv_main_window_sure));
        // Choosing a type and confirming turns the switch on and saves both the type id and the
        // switch.
        assertTrue(sw.isChecked());
        assertEquals("自动抢单中", text(main, R.id.tv_main_auto_rob));
        assertEquals("3", pref(SharedPreferencesConstant.AUTO_ORDER_TYPE_ID));
        assertEquals("1", pref(SharedPreferencesConstant.AUTO_ORDER_SWITCH));
        // a new order of that type is pushed
        PushManager.getInstance().deliverMessage(app(),
                "{\"type\":\"3\",\"logId\":\"1003\",\"title\":\"新订单\",\"content\":\"您有新的单子，请及时抢单\",\"typeId\":\"3\"}".getBytes());
        // The pushed order's typeId equals the chosen one, so it is queued for the worker, "2",
        // the same id j21 sees as the order's userId.
        waitForCalls("addOrderQueue", 1);
        assertTrue(((List<?>) server.order("1003").get("_queue")).contains("2"));
    }

    // ---- J21 ----

    @Test
    public void j21GrabAnOrder() {
        MainActivity main = home();
        View row = row(main, 0, "1001");
        assertEquals("抢单", rowText(row, R.id.tv_order_list_buttom));
        tap(row.findViewById(R.id.tv_order_list_buttom));
        waitForCalls("addOrderQueue", 1);
        waitForToast("抢单成功，订单已派给您");
        // A grab that succeeds assigns the order to the worker, and its row leaves the grab list.
        assertEquals("4", server.order("1001").get("orderStatus"));
        assertEquals("2", server.order("1001").get("userId"));
        waitForRows(main, 0, "1003", "1002", "1004");
        // someone else took 1002 meanwhile
        server.order("1002").put("orderStatus", "4");
        tap(row(main, 0, "1002").findViewById(R.id.tv_order_list_buttom));
        waitForCalls("addOrderQueue", 2);
        waitForToast("该订单已被抢");
        // the server cannot be reached: the grab ends with the network error
        server.stop();
        tap(row(main, 0, "1003").findViewById(R.id.tv_order_list_buttom));
        waitForToast(str(R.string.zenvirix_net_error));
    }

    // ---- J22 ----

    @SuppressWarnings("unchecked")
    @Test
    public void j22LeaveTheQueueAndDeleteAFailedGrab() {
        // the worker queued for 1002, which then went to another worker
        Map<String, Object> lost = server.order("1002");
        ((List<String>) lost.get("_queue")).add("2");
        // 1002 already lists the worker in its queue but belongs to user "3", so it shows as a
        // failed grab.
        lost.put("orderStatus", "4");
        lost.put("userId", "3");
        MainActivity main = home();
        // Grabbing 1003 only queues the worker; the queue tab then holds 1003 and 1002.
        tap(row(main, 0, "1003").findViewById(R.id.tv_order_list_buttom));
        waitForCalls("addOrderQueue", 1);
        waitForToast("抢单成功，请等待派单");
        tab(main, 1);
        waitForCalls("getQueueOrderList", 2);
        waitUntil(() -> rows(main, 1).size() == 2);
        View queued = row(main, 1, "1003");
        assertEquals("退出排队", rowText(queued, R.id.tv_order_list_buttom));
        tap(queued.findViewById(R.id.tv_order_list_buttom));
        // Leaving the queue empties 1003's queue on the server and removes its row.
        waitForCalls("cancelOrderQueue", 1);
        waitForToast("已取消排队");
        assertTrue(((List<?>) server.order("1003").get("_queue")).isEmpty());
        waitForRows(main, 1, "1002");
        View failed = row(main, 1, "1002");
        assertEquals("抢单失败", rowText(failed, R.id.tv_order_list_other));
        assertEquals("删除", rowText(failed, R.id.tv_order_list_buttom));
        // Deleting the failed grab also goes through cancelOrderQueue, the second call, and
        // empties the list.
        tap(failed.findViewById(R.id.tv_order_list_buttom));
        waitForCalls("cancelOrderQueue", 2);
        assertTrue(((List<?>) lost.get("_queue")).isEmpty());
        waitForRows(main, 1);
    }
}

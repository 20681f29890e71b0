/*
 * Robolectric tests that drive the group principal's screens against the in-process `server`
 * object: the worker map, searching, removing and adding group workers, approving an application,
 * the order-history filter drawer, and posting and deleting group notices. Each test logs in
 * first, opens a screen and works it through its views. It waits for the server's answer as a
 * toast or a row count, then checks both the screen and the records `server` holds. Tests change
 * `server` records before acting to set up edge cases. The map test keeps its controller in
 * `mapScreen` so the `@After` method can tear it down.
 */
package com.dorsavik.nuanweishi.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dorsavik.nuanweishi.AppTestCase;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.activity.group.GroupNoticeActivity;
import com.dorsavik.nuanweishi.activity.group.GroupOrderActivity;
import com.dorsavik.nuanweishi.activity.group.GroupOrderHistoryActivity;
import com.dorsavik.nuanweishi.activity.group.GroupUserAuditActivity;
import com.dorsavik.nuanweishi.activity.group.GroupWorkerAddActivity;
import com.dorsavik.nuanweishi.activity.group.GroupWorkerManagerActivity;
import com.dorsavik.nuanweishi.activity.group.GroupWorkerMapActivity;
import com.dorsavik.nuanweishi.event.LocationEvent;
import com.dorsavik.nuanweishi.utils.GetLocationService;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseActivity;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseListActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J39–J45: the principal's workers, applications, order history and notices (issue 11). */
public class GroupWorkerJobsTest extends AppTestCase {
    /**
     * Account that `j42ApproveAWorkerApplication` expects as the single pending application; after
     * approval its `groupId`, `level` and `approveStatus` are checked.
     */
    private static final String APPLICANT = "13800000004";
    /**
     * Account with no group: the add screen finds it by phone number, and one map test puts it
     * into group "1" so that two names match.
     */
    private static final String NO_GROUP = "13800000003";

    // ---- helpers ----


    private static String title(Activity a) {
        // The cast throws ClassCastException for any activity not built on `HHSoftUIBaseActivity`,
        // so call it only with the group screens.
        return ((HHSoftUIBaseActivity) a).topViewManager().titleTextView().getText().toString();
    }

    private static ListView list(Activity a) {
        // Returns the list view the base list activity pages into; `row` needs it to reach the
        // adapter.
        return ((HHSoftUIBaseListActivity<?>) a).getPageListView();
    }

    /** Number of data rows that a list activity shows. */
    private static int rows(Activity a) {
        // Counts the activity's data list, not adapter positions, so header and footer views never
        // count; compare `rows(ListView)`, which has to subtract them.
        return ((HHSoftUIBaseListActivity<?>) a).getPageListData().size();
    }

    /** The view the list's adapter gives for data row i (as the list would draw it). */
    private static View row(ListView list, int i) {
        // Adapter positions include header views, so data row i sits at header count plus i. A
        // null convertView asks the adapter for a fresh view, so two calls can give two different
        // view objects for the same row.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /** Answers the confirm dialog just shown with its positive button; returns its message. */
    private static String confirm() {
        // Takes the most recent dialog, so call it right after the action that opened the confirm.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read before the click because the positive button dismisses the dialog.
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An always-true condition, used only for the waiting helper's own pass before it returns,
        // so the request started by the positive button gets under way.
        waitUntil(() -> true);
        return message;
    }

    /** Waits for the toast that shows the server's answer. */

    private static void idle(long millis) {
        // Advances the main looper's clock and runs what falls due; the tests pass 600 ms after
        // typing into a search field so delayed lookups get their turn before the wait on the
        // adapter.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Builds a tap from a DOWN and an UP at the same point 50 ms apart; x and y are in the view's
     * own coordinates, as the map projection gives them.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitUntil(() -> true);
    }

    // ---- J39 worker location map ----

    private ActivityController<GroupWorkerMapActivity> mapScreen;

    /**
     * `setup()` takes the activity through create, start and resume. The controller is kept in the
     * field so `closeMap` can destroy the same instance.
     */
    private GroupWorkerMapActivity openMap() {
        mapScreen = Robolectric.buildActivity(GroupWorkerMapActivity.class).setup();
        waitUntil(() -> true);
        return mapScreen.get();
    }

    /** Closes the map, so it leaves EventBus and later location fixes do not reach it. */
    @After
    public void closeMap() {
        // Stays null in every test that never opened the map, and then there is nothing to close.
        if (mapScreen != null) {
            mapScreen.pause().stop().destroy();
        }
    }

    /**
     * Opens the map before the location service exists, so the first fix reaches a screen that is
     * already listening. It then checks the online count, the marker, its info window and two
     * buttons, and the online switch.
     */
    @Test
    public void j39WorkerMapShowsWorkersOfTheVisibleAreaAndTheirInfoWindow() throws Exception {
        logIn(PRINCIPAL);
        GroupWorkerMapActivity map = openMap();
        // The device's fix is next to worker 13800000002; the location service reports it.
        System.setProperty("location.fix", "36.6550,117.1250");
        ServiceController<GetLocationService> location = Robolectric.buildService(GetLocationService.class).create();
        try {
            waitUntil(() -> "在线 1".equals(text(map, R.id.tv_group_worker_map_online)));
        } finally {
            location.destroy();
            System.clearProperty("location.fix");
        }
        // The count toast is read only after the online label has changed, so it belongs to the
        // answer for this fix.
        assertEquals("共找到1位师傅", toast());
        assertEquals("离线 0", text(map, R.id.tv_group_worker_map_offline));
        MapView mapView = map.findViewById(R.id.mv_group_worker_map);
        List<Overlay> markers = mapView.getMap().getOverlays();
        assertEquals(1, markers.size());

        // A tap on the marker opens its info window.
        Marker marker = (Marker) markers.get(0);
        // Converts the marker's map position to screen pixels; the tap lands 2 px above that
        // point.
        Point p = mapView.getMap().getProjection().toScreenLocation(marker.getPosition());
        tap(mapView, p.x, p.y - 2);
        assertEquals("李师傅", text(map, R.id.tv_window_group_worker_name));
        assertEquals(WORKER, text(map, R.id.tv_window_group_worker_tel));
        assertEquals("在线", text(map, R.id.tv_window_group_worker_status));
        click(map, R.id.tv_window_group_worker_call);
        // The call button starts a dial intent whose data is a `tel:` URI built from the worker's
        // phone number.
        assertEquals("tel:" + WORKER, shadowOf(map).getNextStartedActivity().getData().toString());
        click(map, R.id.tv_window_group_worker_redeploy);
        Intent redeploy = shadowOf(map).getNextStartedActivity();
        assertEquals(GroupOrderActivity.class.getName(), redeploy.getComponent().getClassName());
        // The `userId` extra must match the id the server holds for that account, not one the
        // screen made up.
        assertEquals(server.account(WORKER).get("userId"), redeploy.getStringExtra("userId"));
        assertEquals("李师傅", redeploy.getStringExtra("nickName"));

        // The online switch hides online workers without a new request.
        int calls = server.calls.size();
        map.<android.widget.Switch>findViewById(R.id.sw_group_worker_map_online_switch).setChecked(false);
        assertEquals(0, mapView.getMap().getOverlays().size());
        assertEquals(calls, server.calls.size());
    }

    @Test
    public void j39WorkerNameSearchCentresTheMapOnThePickedWorker() {
        // Picking a worker by name must centre the map on that worker's stored position. Picking
        // the same name again, after the worker has left the group, must leave no marker.
        logIn(PRINCIPAL);
        GroupWorkerMapActivity map = openMap();
        AutoCompleteTextView name = map.findViewById(R.id.et_group_worker_map_worker_search);
        name.setText("李");
        idle(600);
        // The suggestion adapter is null until the first lookup returns, hence the null check
        // before `getCount`.
        waitUntil(() -> name.getAdapter() != null && name.getAdapter().getCount() == 1);
        assertEquals("李师傅", name.getAdapter().getItem(0));
        // Position 0 is the only suggestion; the parent and view arguments are null because the
        // listener is called directly.
        name.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitForToast("共找到1位师傅");
        waitUntil(() -> true);
        BaiduMap baiduMap = map.<MapView>findViewById(R.id.mv_group_worker_map).getMap();
        assertEquals(1, baiduMap.getOverlays().size());
        // The expected target equals the worker's coordinates to within 1e-6 degrees.
        assertEquals(36.6550, baiduMap.getMapStatus().target.latitude, 1e-6);
        assertEquals(117.1250, baiduMap.getMapStatus().target.longitude, 1e-6);

        // a picked name that finds no worker any more empties the map
        server.account(WORKER).put("groupId", "0");
        name.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitForToast("共找到0位师傅");
        waitUntil(() -> true);
        assertEquals(0, baiduMap.getOverlays().size());
        // An empty log for this tag shows that neither request logged a network failure.
        assertTrue(ShadowLog.getLogsForTag("HHSoftNetReqUtils").isEmpty());
    }

    @Test
    public void j39PicksFromAFilteredDropdownUseTheTappedRow() {
        // Putting this account into group "1" gives the name search two matches, which the
        // narrowing below needs.
        server.account(NO_GROUP).put("groupId", "1");
        logIn(PRINCIPAL);
        GroupWorkerMapActivity map = openMap();
        BDLocation fix = new BDLocation();
        fix.setLatitude(36.6550);
        fix.setLongitude(117.1250);
        fix.setCity("济南市");
        // Posting a location event directly gives the screen a fix with a city without starting
        // the location service.
        EventBus.getDefault().post(new LocationEvent(fix));
        // Waits for the toast of the load this fix started, so it does not mix with the pick's
        // toast later.
        waitUntil(() -> toast() != null);
        BaiduMap baiduMap = map.<MapView>findViewById(R.id.mv_group_worker_map).getMap();
        // The names found for "师傅" are 李师傅 and 赵师傅; typing on narrows the dropdown to 赵师傅.
        AutoCompleteTextView name = map.findViewById(R.id.et_group_worker_map_worker_search);
        name.setText("师傅");
        idle(600);
        waitUntil(() -> name.getAdapter() != null && name.getAdapter().getCount() == 2);
        // The second text narrows the suggestions already fetched from two to one.
        name.setText("赵师");
        waitUntil(() -> name.getAdapter().getCount() == 1);
        // Reset so that `toast() != null` waits for the pick's own answer.
        ShadowToast.reset();
        // Position 0 now refers to the filtered list, so the pick must be the second worker, whose
        // latitude is 36.6480, not the first row of the unfiltered list.
        name.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitUntil(() -> toast() != null);
        assertEquals(36.6480, baiduMap.getMapStatus().target.latitude, 1e-6);
        // The same for estates: "湖" finds 明湖小区 and 大明湖畔, "大明" leaves 大明湖畔.
        AutoCompleteTextView estate = map.findViewById(R.id.et_group_worker_map_estate_search);
        estate.setText("湖");
        idle(600);
        waitUntil(() -> estate.getAdapter() != null && estate.getAdapter().getCount() == 2);
        estate.setText("大明");
        waitUntil(() -> estate.getAdapter().getCount() == 1);
        // Picking the estate moves the map at once; no request is awaited before the assert.
        estate.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The estate's stored coordinates are converted from the COMMON type the same way the
        // screen is expected to convert them. The test therefore compares against the converted
        // latitude, not the raw 36.6700.
        LatLng pt = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(new LatLng(36.6700, 117.1220)).convert();
        assertEquals(pt.latitude, baiduMap.getMapStatus().target.latitude, 1e-6);
    }

    @Test
    public void j39EstateSearchWithoutALocationSaysNoCity() {
        // No location has been delivered in this test, so the estate search has no city to search
        // in.
        logIn(PRINCIPAL);
        GroupWorkerMapActivity map = openMap();
        type(map, R.id.et_group_worker_map_estate_search, "泉城");
        idle(600);
        assertEquals("没有城市！", toast());
    }

    // ---- J40 search and remove, J41 add ----

    @Test
    public void j40SearchAndRemoveAGroupWorker() {
        // Searches by a phone prefix that matches nobody, then by name, then removes the one
        // worker and checks the server's record.
        logIn(PRINCIPAL);
        Activity manager = start(GroupWorkerManagerActivity.class);
        // Two `userList` calls are expected because the screen loads once on create and again on
        // resume.
        waitForCalls("userList", 2); // the loads of onCreate and onResume
        waitUntil(() -> rows(manager) == 1);
        assertEquals("李师傅", ((TextView) row(list(manager), 0).findViewById(R.id.tv_item_group_worker_manager_name)).getText());

        type(manager, R.id.et_group_worker_manager_search_tel, "139");
        click(manager, R.id.tv_group_worker_manager_search);
        waitUntil(() -> rows(manager) == 0);
        // The phone field is cleared so only the name filter applies to the second search.
        type(manager, R.id.et_group_worker_manager_search_tel, "");
        type(manager, R.id.et_group_worker_manager_search_name, "李");
        click(manager, R.id.tv_group_worker_manager_search);
        waitUntil(() -> rows(manager) == 1);

        // Tapping the name selects the row; the delete button acts only on selected workers.
        row(list(manager), 0).findViewById(R.id.tv_item_group_worker_manager_name).performClick();
        click(manager, R.id.tv_group_worker_manager_delete);
        assertEquals("确定将李师傅移出群组吗？", confirm());
        waitForToast("已移出1人");
        // Removal sets the worker's `groupId` to "0" on the server.
        assertEquals("0", server.account(WORKER).get("groupId"));
        waitUntil(() -> rows(manager) == 0);
    }

    @Test
    public void j40WorkerListThatCannotLoadShowsTheFailure() {
        logIn(PRINCIPAL);
        // The server is stopped before the screen opens, so even the first load fails and the
        // screen must show both the network-error toast and the load-failed view.
        server.stop();
        Activity manager = start(GroupWorkerManagerActivity.class);
        waitForToast(str(R.string.zenvirix_net_error));
        // `findText` searches the whole window, because the failure text is not reached through a
        // known view id.
        assertTrue(findText(manager.getWindow().getDecorView(), str(R.string.hhsoft_ui_load_failed)).isShown());
    }

    @Test
    public void j41AddAWorkerToTheGroup() {
        // The add screen opens from the manager's add button; on success it finishes with
        // RESULT_OK so the manager can reload.
        logIn(PRINCIPAL);
        Activity manager = start(GroupWorkerManagerActivity.class);
        click(manager, R.id.tv_group_worker_manager_add);
        Activity add = next(manager);
        assertTrue(add instanceof GroupWorkerAddActivity);
        type(add, R.id.et_group_worker_manager_search_tel, NO_GROUP);
        click(add, R.id.tv_group_worker_manager_search);
        waitUntil(() -> rows(add) == 1);

        row(list(add), 0).findViewById(R.id.tv_item_group_worker_manager_name).performClick();
        click(add, R.id.tv_group_worker_manager_add);
        assertEquals("确定将赵师傅加入群组吗？", confirm());
        waitForToast("添加成功");
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Adding sets the account's `groupId` to "1", the principal's group in these tests.
        assertEquals("1", server.account(NO_GROUP).get("groupId"));
    }

    @Test
    public void j40And41RemovingOrAddingNeedsASelectedWorker() {
        // Pressing remove or add with nothing selected must only show a toast: no confirm dialog
        // and no `addUserToGroup` call.
        logIn(PRINCIPAL);
        Activity manager = start(GroupWorkerManagerActivity.class);
        waitUntil(() -> rows(manager) == 1);
        click(manager, R.id.tv_group_worker_manager_delete);
        assertEquals("未选中任何工人！", toast());

        Activity add = start(GroupWorkerAddActivity.class);
        // The add screen lists two workers outside the group before any search.
        waitUntil(() -> rows(add) == 2);
        click(add, R.id.tv_group_worker_manager_add);
        assertEquals("未选中任何工人！", toast());
        // A second tap on the chosen name unselects it, so there is again nothing to add.
        View name = row(list(add), 0).findViewById(R.id.tv_item_group_worker_manager_name);
        name.performClick();
        name.performClick();
        click(add, R.id.tv_group_worker_manager_add);
        assertEquals("未选中任何工人！", toast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(server.calls.contains("addUserToGroup"));
    }

    @Test
    public void j41PickingAnotherWorkerInARecycledRowDropsTheFirstPick() {
        // Rebinds one row view to a second worker and checks that the earlier pick is cleared in
        // the data, not only on screen.
        logIn(PRINCIPAL);
        GroupWorkerAddActivity add = start(GroupWorkerAddActivity.class);
        waitUntil(() -> rows(add) == 2);
        ListView list = list(add);
        View row = row(list, 0);
        row.findViewById(R.id.tv_item_group_worker_manager_name).performClick();
        // The list scrolls and hands the same row view to the other worker, who is picked next.
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, row, list);
        row.findViewById(R.id.tv_item_group_worker_manager_name).performClick();
        assertFalse(add.getPageListData().get(0).isSelected());
        assertTrue(add.getPageListData().get(1).isSelected());
    }

    // ---- J42 worker applications ----

    @Test
    public void j42ApproveAWorkerApplication() {
        // Approves the pending application, first without a reason to hit the check, and then
        // checks the fields the server stores.
        logIn(PRINCIPAL);
        Activity audit = start(GroupUserAuditActivity.class);
        waitUntil(() -> rows(audit) == 1);
        ListView list = list(audit);
        View row = row(list, 0);
        assertEquals(APPLICANT, ((TextView) row.findViewById(R.id.tv_group_user_audit_tel)).getText());
        // The position includes the header offset, so the click goes to data row 0.
        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        Activity detail = next(audit);
        waitUntil(() -> "历下维修一组".equals(text(detail, R.id.tv_group_user_detail_group)));
        assertEquals("孙师傅", text(detail, R.id.tv_group_user_detail_name));
        assertEquals("女", text(detail, R.id.tv_group_user_detail_sex));
        assertEquals("1995-11-30", text(detail, R.id.tv_group_user_detail_birthday));

        click(detail, R.id.tv_group_user_detail_agree);
        // Agreeing without a reason must stop at the toast, before any confirm.
        assertEquals("请输入审核意见", toast());
        // The level choice made here is what the `level` assert below checks.
        click(detail, R.id.group_user_level3);
        type(detail, R.id.et_group_user_audit_reason, "资料齐全");
        click(detail, R.id.tv_group_user_detail_agree);
        assertEquals("是否确定同意工人入驻？", confirm());
        waitForToast("审核完成");
        assertTrue(detail.isFinishing());
        // Approval must change three fields on the server: status, group and level.
        assertEquals("4", server.account(APPLICANT).get("approveStatus"));
        assertEquals("1", server.account(APPLICANT).get("groupId"));
        assertEquals("2", server.account(APPLICANT).get("level"));
    }

    // ---- J43 order history ----

    @Test
    public void j43OrderHistoryFiltersAndReset() {
        // Narrows the done orders by fault type and by status, then resets to the default list.
        logIn(PRINCIPAL);
        GroupOrderHistoryActivity history = start(GroupOrderHistoryActivity.class);
        // The fault-type chips in the drawer are built from this call, so it must return before
        // the chip is looked up.
        waitForCalls("queryAllFaultTypes", 1);
        ListView list = history.findViewById(R.id.lv_group_order_history);
        // Uses `rows(ListView)`, because the history list is found by id and not through the list
        // activity's page data.
        waitUntil(() -> rows(list) == 1);
        // The title carries the row count of the default done list.
        assertEquals("已完成(1)", title(history));

        // Filter drawer: the "电路维修" type chip finds no done order.
        history.topViewManager().moreTextView().performClick();
        TextView chip = findText(history.findViewById(R.id.fl_group_order_history_type_screen), "电路维修");
        chip.performClick();
        search(history, R.id.tv_group_order_history_search);
        assertEquals("已全部加载", toast());
        assertEquals(0, rows(list));

        // Failed orders, then reset back to the done orders of every type.
        chip.performClick();
        ((Spinner) history.findViewById(R.id.sp_group_order_history_search_status)).setSelection(1);
        waitUntil(() -> true);
        search(history, R.id.tv_group_order_history_search);
        assertEquals(0, rows(list));
        // Reset must bring back both the rows and the count in the title.
        search(history, R.id.tv_group_order_history_reset);
        assertEquals(1, rows(list));
        assertEquals("已完成(1)", title(history));
    }

    /** Taps search or reset in the drawer and waits for the list's answer (each shows a toast). */
    private static void search(Activity history, int button) {
        // Clearing first means the wait below ends only on this tap's toast. A button whose answer
        // shows no toast would never end it.
        ShadowToast.reset();
        click(history, button);
        waitUntil(() -> toast() != null);
    }

    @Test
    public void j43OrderHistoryShowsOrdersAfterAnEmptyFirstAnswer() {
        // With order 1000 moved to status "13", the first load answers empty; the later search
        // must still fill the list once it finds the order.
        server.order("1000").put("orderStatus", "13");
        logIn(PRINCIPAL);
        GroupOrderHistoryActivity history = start(GroupOrderHistoryActivity.class);
        waitForCalls("queryAllFaultTypes", 1);
        waitForCalls("queryOrdersInTheGroup", 1);
        ((Spinner) history.findViewById(R.id.sp_group_order_history_search_status)).setSelection(1);
        waitUntil(() -> true);
        search(history, R.id.tv_group_order_history_search);
        // Casts explicitly so the call picks `rows(ListView)` over `rows(Activity)`.
        assertEquals(1, rows((ListView) history.findViewById(R.id.lv_group_order_history)));
    }

    @Test
    public void j43OrderHistoryResetWhileASearchIsOutShowsTheResetList() {
        logIn(PRINCIPAL);
        GroupOrderHistoryActivity history = start(GroupOrderHistoryActivity.class);
        waitForCalls("queryAllFaultTypes", 1);
        ListView list = history.findViewById(R.id.lv_group_order_history);
        // Starts from the default list of one done order, so the rows after reset have a known
        // count.
        waitUntil(() -> rows(list) == 1);
        ((Spinner) history.findViewById(R.id.sp_group_order_history_search_status)).setSelection(1);
        waitUntil(() -> true);
        ShadowToast.reset();
        synchronized (server) { // holds the server's answers back until both taps are in
            click(history, R.id.tv_group_order_history_search);
            click(history, R.id.tv_group_order_history_reset);
        }
        waitUntil(() -> toast() != null);
        // One row matches the reset list; the first test shows the status-1 search alone gives 0,
        // so the reset's answer must be the one left on screen.
        assertEquals(1, rows(list));
    }

    @Test
    public void j43OrderHistoryNeedsBothDates() {
        // A date filter needs both ends; each half-set range stops at its own toast before any
        // request.
        logIn(PRINCIPAL);
        GroupOrderHistoryActivity history = start(GroupOrderHistoryActivity.class);
        waitForCalls("queryAllFaultTypes", 1);
        click(history, R.id.tv_group_order_history_search_start);
        click(history, R.id.tv_group_order_history_search);
        assertEquals("请选择结束时间！", toast());
        // Reset clears the start date, so only the end is set for the second try.
        click(history, R.id.tv_group_order_history_reset);
        click(history, R.id.tv_group_order_history_search_end);
        click(history, R.id.tv_group_order_history_search);
        assertEquals("请选择开始时间！", toast());
    }

    @Test
    public void j43ReopenedDatePickersKeepTheEndAndStartBeforeIt() {
        logIn(PRINCIPAL);
        GroupOrderHistoryActivity history = start(GroupOrderHistoryActivity.class);
        waitForCalls("queryAllFaultTypes", 1);
        click(history, R.id.tv_group_order_history_search_end);
        ((DatePicker) history.findViewById(R.id.dp_group_order_history_screen_end)).updateDate(2024, 2, 10);
        click(history, R.id.tv_group_order_history_search_end);
        assertEquals("2024/3/10", text(history, R.id.tv_group_order_history_search_end));
        click(history, R.id.tv_group_order_history_search_start);
        assertEquals("2024/3/9", text(history, R.id.tv_group_order_history_search_start));
    }

    private static int rows(ListView list) {
        // A HeaderViewListAdapter counts header and footer views; an adapter count of 3 with one
        // header and one footer gives 1 data row.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static TextView findText(View root, String text) {
        // `contentEquals` compares against any CharSequence, so styled text still matches when its
        // characters match.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        // Depth-first in child order: the first matching view wins when several show the same
        // text.
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means no match; callers use the result directly, so a missing text ends the test
        // with a NullPointerException.
        return null;
    }

    // ---- J44 manage notices, J45 post a notice ----

    @Test
    public void j44And45PostAndDeleteGroupNotices() {
        // Posts a notice through the add screen, checking both empty-field toasts, then deletes
        // the older notice from the reloaded list.
        logIn(PRINCIPAL);
        // The controller is kept so the list can be paused and resumed to trigger its reload.
        ActivityController<GroupNoticeActivity> screen = Robolectric.buildActivity(GroupNoticeActivity.class).setup();
        GroupNoticeActivity notices = screen.get();
        waitUntil(() -> rows(notices) == 1);
        View first = row(list(notices), 0);
        assertEquals("一组本周例会", ((TextView) first.findViewById(R.id.user_notice_tittle)).getText());

        notices.topViewManager().moreTextView().performClick();
        Activity add = next(notices);
        click(add, R.id.tv_group_notice_add);
        assertEquals("请输入公告标题", toast());
        type(add, R.id.et_group_notice_add_title, "周末值班");
        click(add, R.id.tv_group_notice_add);
        assertEquals("请输入公告内容", toast());
        type(add, R.id.et_group_notice_add_content, "本周六由李师傅值班。");
        click(add, R.id.tv_group_notice_add);
        waitForToast("公告已发布");
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The new notice is the last entry in the server's list.
        assertEquals("周末值班", server.notices.get(server.notices.size() - 1).get("noticeTitle"));

        // Back on the list, which reloads, the principal deletes the weekly-meeting notice.
        screen.pause().resume();
        waitUntil(() -> rows(notices) == 2);
        // After the reload the new notice comes first, so the meeting notice is data row 1.
        View meeting = row(list(notices), 1);
        assertEquals(View.VISIBLE, meeting.findViewById(R.id.user_notice_delete).getVisibility());
        meeting.findViewById(R.id.user_notice_delete).performClick();
        assertEquals("确定删除此条组内公告吗？", confirm());
        waitForToast("公告已删除");
        // `String.valueOf` lets the check match id "2" whether the record holds it as a number or
        // as a string.
        assertTrue(server.notices.stream().noneMatch(n -> "2".equals(String.valueOf(n.get("noticeId")))));
        waitUntil(() -> rows(notices) == 1);
    }
}

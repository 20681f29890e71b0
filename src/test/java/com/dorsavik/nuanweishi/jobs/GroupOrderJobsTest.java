/*
 * Exercises the principal's group management screens against the fake server: dashboard counts,
 * the urgent, waiting, in-progress, audit and timeout lists, the worker picker that reassigns
 * orders, the audit form and the worker map. Most tests log in as the principal, open the group
 * tab and click a dashboard card. They then drive the started screen through the row, tap and
 * confirm helpers and check toasts, result codes and the server's stored order fields. Fixture
 * orders are edited through setOrder before a screen loads, because lists read the server when
 * they open. After each test the network toolkit's log is scanned, so a failure swallowed inside a
 * reply handler still fails the test.
 */
package com.dorsavik.nuanweishi.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.dorsavik.nuanweishi.AppTestCase;
import com.dorsavik.nuanweishi.MainActivity;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.activity.group.GroupDealOrderActivity;
import com.dorsavik.nuanweishi.activity.group.GroupOrderActivity;
import com.dorsavik.nuanweishi.activity.group.GroupOrderAuditActivity;
import com.dorsavik.nuanweishi.activity.group.GroupOrderRedeployActivity;
import com.dorsavik.nuanweishi.activity.group.GroupOrderTimeoutActivity;
import com.dorsavik.nuanweishi.activity.group.GroupWorkerMapActivity;
import com.dorsavik.nuanweishi.event.LocationEvent;
import com.dorsavik.nuanweishi.fragment.GroupOrderRobTimeoutFragment;
import com.dorsavik.nuanweishi.fragment.GroupOrderSignTimeoutFragment;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseActivity;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseListFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J32-J38: the principal's group dashboard and the group's order lists, audit and reassignment. */
public class GroupOrderJobsTest extends AppTestCase {

    /** Logs in as the principal and opens the group tab of the main screen. */
    private MainActivity groupTab() {
        // Login hands over to the main screen, which is taken as the started activity before the
        // test switches to the group tab.
        MainActivity main = (MainActivity) next(logIn(PRINCIPAL));
        click(main, R.id.tab_group);
        return main;
    }

    /** Opens a dashboard card and returns the screen it starts. */
    private Activity open(MainActivity main, int card) {
        click(main, card);
        return next(main);
    }


    /**
     * Reads the text of a TextView below any view, including a detached list row. It throws
     * ClassCastException if the id is not a TextView and NullPointerException if the id is
     * missing.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }


    private static String title(Activity activity) {
        // The title comes from the toolkit's top bar, where list screens append their row count;
        // for example the urgent title becomes the title text followed by (1).
        return ((HHSoftUIBaseActivity) activity).topViewManager().titleTextView().getText().toString();
    }

    /** A row of a list, bound by its adapter. */
    private static View row(ListView list, int index) {
        // A list with header views wraps its adapter, and the headers would shift every index;
        // unwrapping makes index 0 the first data row.
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // Binds a fresh view with no convertView, so the row is not the one on screen. The
        // adapter's click listeners on its children still run when tapped.
        return adapter.getView(index, null, list);
    }

    private static void tap(View row, int id) {
        row.findViewById(id).performClick();
        // Drains the main looper so that work posted by the click, such as starting a screen or
        // showing a dialog, has run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the latest confirm dialog with "sure", after checking its message. */
    private static void confirm(String message) {
        // Takes the most recent alert dialog, so it must be called right after the step that shows
        // the confirm; an older dialog's message would fail the check.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the screen still shows the toolkit's "loading" view over its content. */
    private static boolean loading(Activity activity) {
        // Collects every view whose text contains the toolkit's loading string; if any of them is
        // still shown, the data has not arrived.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, str(R.string.hhsoft_ui_loading), View.FIND_VIEWS_WITH_TEXT);
        return found.stream().anyMatch(View::isShown);
    }

    private static boolean closedOk(Activity activity) {
        // Both conditions must hold: the screen finished itself and it set RESULT_OK.
        return activity.isFinishing() && shadowOf(activity).getResultCode() == Activity.RESULT_OK;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        // Returns the first attached fragment of the given type; the timeout screen holds both tab
        // fragments, so the class picks the tab.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private void setOrder(String repairId, String... keyValues) {
        Map<String, Object> order = server.order(repairId);
        // Reads pairs two at a time and replaces the server's stored fields in place; an odd count
        // makes the last key read past the array and throw.
        for (int i = 0; i < keyValues.length; i += 2) {
            order.put(keyValues[i], keyValues[i + 1]);
        }
    }

    /** The network toolkit logs, rather than throws, a failure in a screen's reply handler. */
    @After
    public void noReplyHandlerFailed() {
        // An entry whose message starts with successCallBack marks an exception inside a reply
        // handler, and the test fails with that message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HHSoftNetReqUtils")) {
            assertFalse(item.msg, item.msg.startsWith("successCallBack"));
        }
    }

    // ---- J32 ----

    @Test
    public void j32DashboardShowsTheGroupsCounts() {
        MainActivity main = groupTab();
        // The dashboard fills asynchronously, so the test waits for the waiting count of 4 and
        // then reads the other fixture counts directly.
        waitUntil(() -> text(main, R.id.tv_manager_order_wait).equals(str(R.string.group_manager_order_wait, "4")));
        assertEquals(str(R.string.group_manager_order_urgency, "1"), text(main, R.id.tv_manager_order_urgency));
        assertEquals(str(R.string.group_manager_order_twice, "1"), text(main, R.id.tv_manager_order_twice));
        assertEquals(str(R.string.group_manager_order_deal, "1"), text(main, R.id.tv_manager_order_deal));
        assertEquals(str(R.string.group_manager_order_audit, "0"), text(main, R.id.tv_manager_order_audit));
        assertEquals(str(R.string.group_manager_order_timeout, "0"), text(main, R.id.tv_manager_order_timeout));
        // one applicant (13800000004) waits for the principal's review
        waitUntil(() -> main.findViewById(R.id.tv_group_audit_count).getVisibility() == View.VISIBLE);
        assertEquals("1", text(main, R.id.tv_group_audit_count));
    }

    // ---- J33 + J37 (no type: transferWithGrabOrders) ----

    @Test
    public void j33And37UrgentListReassignsAnOrderThroughThePicker() {
        // The urgent card opens the shared order list screen, whose title counts one urgent order.
        Activity list = open(groupTab(), R.id.ll_manager_order_urgency);
        assertTrue(list instanceof GroupOrderActivity);
        String urgent = str(R.string.group_manager_order_urgency_title);
        waitUntil(() -> title(list).equals(urgent + "(1)"));
        ListView rows = ((GroupOrderActivity) list).getPageListView();
        View row = row(rows, 0);
        assertEquals("1002", text(row, R.id.tv_group_order_id));
        tap(row, R.id.tv_group_order_redeploy);

        Activity picker = next(list);
        assertTrue(picker instanceof GroupOrderRedeployActivity);
        assertEquals("1002", text(picker, R.id.tv_group_order_redeploy_id));
        waitUntil(() -> ((GroupOrderRedeployActivity) picker).getPageListData().size() == 1);
        View worker = row(((GroupOrderRedeployActivity) picker).getPageListView(), 0);
        assertEquals("李师傅", text(worker, R.id.tv_item_order_redeploy_name));
        // Selects the only worker before sending; the confirm quotes the chosen worker's name.
        tap(worker, R.id.ll_item_order_redeploy_linear);
        click(picker, R.id.tv_group_order_redeploy_send);
        confirm(str(R.string.group_manager_redeploy_worker_notice, "李师傅"));
        waitUntil(() -> closedOk(picker));
        assertEquals("派单成功", toast());
        // Assignment stores status 4 and the worker's user id 2 on the server.
        assertEquals("4", server.order("1002").get("orderStatus"));
        assertEquals("2", server.order("1002").get("userId"));
    }

    @Test
    public void j37PickerRefusesToSendWithoutAWorker() {
        // The waiting card lists all four waiting orders; the first row's redeploy opens a picker
        // with one worker, who is left unselected.
        Activity list = open(groupTab(), R.id.ll_manager_order_wait);
        waitUntil(() -> ((GroupOrderActivity) list).getPageListData().size() == 4);
        tap(row(((GroupOrderActivity) list).getPageListView(), 0), R.id.tv_group_order_redeploy);
        GroupOrderRedeployActivity picker = (GroupOrderRedeployActivity) next(list);
        waitUntil(() -> picker.getPageListData().size() == 1);
        click(picker, R.id.tv_group_order_redeploy_send);
        assertEquals("未选中任何工人！", toast());
        // The guard runs before any request, so the server never receives a transfer call.
        assertFalse(server.calls.contains("transferWithGrabOrders"));
    }

    // ---- J34 ----

    @Test
    public void j34DealListShowsOrdersInProgress() {
        Activity deal = open(groupTab(), R.id.ll_manager_order_deal);
        assertTrue(deal instanceof GroupDealOrderActivity);
        // The in-progress list holds the one order 1005, and its title carries the count.
        waitUntil(() -> title(deal).equals(str(R.string.group_manager_order_deal_title) + "(1)"));
        assertEquals("1005", ((GroupDealOrderActivity) deal).getPageListData().get(0).getRepairId());
    }

    // ---- J35 ----

    private GroupOrderAuditActivity openAudit() {
        // Status 6 moves order 1005 into the audit list, which is empty in the plain fixture (its
        // card shows 0).
        setOrder("1005", "orderStatus", "6");
        Activity list = open(groupTab(), R.id.ll_manager_order_audit);
        waitUntil(() -> ((GroupDealOrderActivity) list).getPageListData().size() == 1);
        ListView rows = ((GroupDealOrderActivity) list).getPageListView();
        // ListView positions count header views, so the first data row's position equals the
        // header count; its id is passed as 0.
        rows.performItemClick(row(rows, 0), rows.getHeaderViewsCount(), 0);
        GroupOrderAuditActivity audit = (GroupOrderAuditActivity) next(list);
        assertEquals("1005", text(audit, R.id.tv_group_order_audit_id));
        // Waits for the order detail to finish loading so that form clicks act on filled fields.
        waitUntil(() -> !loading(audit));
        return audit;
    }

    @Test
    public void j35AuditAgreesWithAPenalty() {
        GroupOrderAuditActivity audit = openAudit();
        // Picks the fixed option, enters a reason and an opinion, and agrees; the server then
        // stores status 10 and withdrawCash 55.00.
        click(audit, R.id.tv_group_order_audit_5);
        type(audit, R.id.et_group_order_audit_reason, "超时");
        type(audit, R.id.et_group_order_audit_opinion, "同意");
        click(audit, R.id.tv_group_order_audit_agree);
        confirm("是否确定同意工单？");
        waitUntil(() -> closedOk(audit));
        assertEquals("审核完成", toast());
        assertEquals("10", server.order("1005").get("orderStatus"));
        assertEquals("55.00", server.order("1005").get("withdrawCash"));
    }

    @Test
    public void j35AuditNeedsAReasonForAPenaltyAndAnOpinion() {
        GroupOrderAuditActivity audit = openAudit();
        // Choosing an amount makes a reason required. The checks run reason first, then opinion,
        // and neither sends a request.
        click(audit, R.id.tv_group_order_audit_3);
        click(audit, R.id.tv_group_order_audit_reject);
        assertEquals("请输入奖惩原因！", toast());
        type(audit, R.id.et_group_order_audit_reason, "超时");
        click(audit, R.id.tv_group_order_audit_reject);
        assertEquals("请输入审批意见！", toast());
        assertFalse(server.calls.contains("centerAudit"));
    }

    @Test
    public void j35StepperPenaltyStaysWithinTheCommission() {
        // With a commission of 2.5, three minus presses would reach -3, but the stepper stops at
        // -2, the largest whole step that stays within 2.5.
        setOrder("1005", "orderReward", "2.5");
        GroupOrderAuditActivity audit = openAudit();
        click(audit, R.id.tv_group_order_audit_other);
        for (int i = 0; i < 3; i++) {
            click(audit, R.id.tv_group_order_audit_minus);
        }
        assertEquals("-2", text(audit, R.id.tv_group_order_audit_punishment_money));
    }

    // ---- J36 + J37 (types 1 and 2) ----

    private GroupOrderTimeoutActivity openTimeouts() {
        // Giving account 3 group 1 puts a second worker in the picker.
        server.account("3").put("groupId", "1"); // a second worker to pick
        // Order 1001 becomes a grab timeout (status 4, dispatchType -1, user 2) and 1005 a sign
        // timeout (status 8), so the card shows 2 and each tab label shows 1.
        setOrder("1001", "orderStatus", "4", "dispatchType", "-1", "userId", "2");
        setOrder("1005", "orderStatus", "8");
        MainActivity main = groupTab();
        // the card counts what its screen lists: one grab timeout and one sign timeout
        waitUntil(() -> text(main, R.id.tv_manager_order_timeout).equals(str(R.string.group_manager_order_timeout, "2")));
        Activity timeouts = open(main, R.id.ll_manager_order_timeout);
        waitUntil(() -> text(timeouts, R.id.rb_group_order_rob_timeout).equals(str(R.string.group_manager_order_rob_timeout, "1"))
                && text(timeouts, R.id.rb_group_order_sign_timeout).equals(str(R.string.group_manager_order_sign_timeout, "1")));
        return (GroupOrderTimeoutActivity) timeouts;
    }

    /** Taps redeploy on the first row of a timeout tab and picks 赵师傅 in the picker. */
    private GroupOrderRedeployActivity redeployToZhao(Activity timeouts, HHSoftUIBaseListFragment<?> tab) {
        tap(row(tab.getPageListView(), 0), R.id.tv_group_order_redeploy);
        GroupOrderRedeployActivity picker = (GroupOrderRedeployActivity) next(timeouts);
        // The picker lists two workers; the one to pick is found by name rather than by position.
        waitUntil(() -> picker.getPageListData().size() == 2);
        for (int i = 0; i < 2; i++) {
            View worker = row(picker.getPageListView(), i);
            if (text(worker, R.id.tv_item_order_redeploy_name).equals("赵师傅")) {
                tap(worker, R.id.ll_item_order_redeploy_linear);
            }
        }
        click(picker, R.id.tv_group_order_redeploy_send);
        // Confirms the transfer; the caller checks what follows, which differs between the two
        // tabs.
        confirm(str(R.string.group_manager_redeploy_worker_notice, "赵师傅"));
        return picker;
    }

    @Test
    public void j36And37GrabTimeoutOrderIsTransferredAndTheWorkerToldBySms() {
        GroupOrderTimeoutActivity timeouts = openTimeouts();
        GroupOrderRedeployActivity picker = redeployToZhao(timeouts, fragment(timeouts, GroupOrderRobTimeoutFragment.class));
        // A grab-timeout transfer toasts its success and then asks whether to text the new worker;
        // confirming sends the SMS request and closes the picker.
        waitUntil(() -> "转派成功".equals(toast()));
        confirm("是确定否给【赵师傅】发送短信通知？");
        waitUntil(() -> closedOk(picker));
        assertEquals("发送成功", toast());
        // The order now belongs to account 3.
        assertEquals("3", server.order("1001").get("userId"));
        assertTrue(server.calls.contains("transferOrderSMS"));
    }

    @Test
    public void j37TransferThatCannotReachTheServerSaysSo() {
        GroupOrderTimeoutActivity timeouts = openTimeouts();
        tap(row(fragment(timeouts, GroupOrderRobTimeoutFragment.class).getPageListView(), 0), R.id.tv_group_order_redeploy);
        GroupOrderRedeployActivity picker = (GroupOrderRedeployActivity) next(timeouts);
        waitUntil(() -> picker.getPageListData().size() == 2);
        // Takes row 0 whatever its name, since only the failure path matters here.
        tap(row(picker.getPageListView(), 0), R.id.ll_item_order_redeploy_linear);
        click(picker, R.id.tv_group_order_redeploy_send);
        // The server stops after send has shown the confirm but before it is answered, so the
        // transfer request itself fails.
        server.stop();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> str(R.string.zenvirix_net_error).equals(toast()));
    }

    @Test
    public void j37SmsNoticeThatCannotReachTheServerSaysSo() {
        GroupOrderTimeoutActivity timeouts = openTimeouts();
        GroupOrderRedeployActivity picker = redeployToZhao(timeouts, fragment(timeouts, GroupOrderRobTimeoutFragment.class));
        waitUntil(() -> "转派成功".equals(toast()));
        // Here the transfer succeeds first, and only the SMS request meets the stopped server; the
        // picker stays open.
        server.stop();
        confirm("是确定否给【赵师傅】发送短信通知？");
        waitUntil(() -> str(R.string.zenvirix_net_error).equals(toast()));
        assertFalse(picker.isFinishing());
    }

    @Test
    public void j36And37SignTimeoutOrderBecomesANewOrder() {
        GroupOrderTimeoutActivity timeouts = openTimeouts();
        GroupOrderRedeployActivity picker = redeployToZhao(timeouts, fragment(timeouts, GroupOrderSignTimeoutFragment.class));
        waitUntil(() -> closedOk(picker));
        // A sign-timeout reassignment closes the original order with status 11 and appends a new
        // order, read as the server's last one, for account 3 with the fixture's estate name.
        assertEquals("改派成功", toast());
        assertEquals("11", server.order("1005").get("orderStatus"));
        Map<String, Object> added = server.orders.get(server.orders.size() - 1);
        assertEquals("3", added.get("userId"));
        assertEquals("大明湖畔", added.get("estateName"));
    }

    @Test
    public void j36GrabTimeoutListLoadsAFullPage() {
        // Makes sixteen copies of 1001 with ids 2000 to 2015, all grab timeouts. The original 1001
        // keeps its fixture status, so the tab counts exactly 16 and the fragment holds all of
        // them.
        for (int i = 0; i < 16; i++) {
            Map<String, Object> copy = new LinkedHashMap<>(server.order("1001"));
            copy.put("repairId", String.valueOf(2000 + i));
            copy.put("orderStatus", "4");
            copy.put("dispatchType", "-1");
            server.orders.add(copy);
        }
        Activity timeouts = open(groupTab(), R.id.ll_manager_order_timeout);
        waitUntil(() -> text(timeouts, R.id.rb_group_order_rob_timeout).equals(str(R.string.group_manager_order_rob_timeout, "16")));
        assertEquals(16, fragment(timeouts, GroupOrderRobTimeoutFragment.class).getPageListData().size());
    }

    // ---- J38 ----

    /** The worker map, with the location service's fix at 李师傅's place. */
    private GroupWorkerMapActivity mapAtWorker() {
        GroupWorkerMapActivity map = (GroupWorkerMapActivity) open(groupTab(), R.id.tv_manager_worker_location);
        BDLocation fix = new BDLocation();
        fix.setLatitude(36.6550);
        fix.setLongitude(117.1250);
        fix.setCity("济南市");
        // The LocationEvent posted on the default EventBus gives the map the principal's position;
        // the screen then toasts its tip with count 1.
        EventBus.getDefault().post(new LocationEvent(fix));
        waitUntil(() -> str(R.string.group_manager_worker_map_tip, "1").equals(toast()));
        return map;
    }

    private static void touch(View view, int action, Point p) {
        // Down time and event time are equal and meta state is 0; the event is recycled after
        // dispatch because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, p.x, p.y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps 李师傅's marker on the map and the info window's redeploy button: his waiting-order list. */
    private GroupOrderActivity waitingOrdersForWorkerOnMap() {
        GroupWorkerMapActivity map = mapAtWorker();
        assertEquals(str(R.string.group_manager_worker_map_online_count, "1"), text(map, R.id.tv_group_worker_map_online));
        MapView mapView = map.findViewById(R.id.mv_group_worker_map);
        // The first overlay is the marker of the one online worker.
        Marker marker = (Marker) mapView.getMap().getOverlays().get(0);
        Point p = mapView.getMap().getProjection().toScreenLocation(marker.getPosition());
        // Moves the tap two pixels above the projected point so that it lands on the marker's
        // image, which is drawn above its anchor.
        p.y -= 2;
        touch(mapView, MotionEvent.ACTION_DOWN, p);
        touch(mapView, MotionEvent.ACTION_UP, p);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("李师傅", text(map, R.id.tv_window_group_worker_name));
        click(map, R.id.tv_window_group_worker_redeploy);
        GroupOrderActivity list = (GroupOrderActivity) next(map);
        // The info window's redeploy opens the waiting-order list for that worker, holding the
        // four waiting fixture orders.
        waitUntil(() -> list.getPageListData().size() == 4);
        return list;
    }

    /** Taps redeploy on the row of the given order and confirms giving it to 李师傅. */
    private static void giveToLi(GroupOrderActivity list, String repairId) {
        // Taps redeploy on every row whose id matches, then confirms the dialog that names the
        // worker.
        for (int i = 0; i < list.getPageListData().size(); i++) {
            if (list.getPageListData().get(i).getRepairId().equals(repairId)) {
                tap(row(list.getPageListView(), i), R.id.tv_group_order_redeploy);
            }
        }
        confirm(str(R.string.group_manager_redeploy_worker_notice, "李师傅"));
    }

    @Test
    public void j38MapWorkerGetsAWaitingOrder() {
        GroupOrderActivity list = waitingOrdersForWorkerOnMap();
        giveToLi(list, "1003");
        waitUntil(() -> closedOk(list));
        assertEquals("派单成功", toast());
        // Order 1003 goes to user 2 with status 4, and the list closes with RESULT_OK.
        assertEquals("2", server.order("1003").get("userId"));
        assertEquals("4", server.order("1003").get("orderStatus"));
    }

    @Test
    public void j38OrderTakenMeanwhileIsRefused() {
        GroupOrderActivity list = waitingOrdersForWorkerOnMap();
        // The status changes on the server after the list has loaded, so the server refuses the
        // assignment and the list stays open.
        setOrder("1001", "orderStatus", "6");
        giveToLi(list, "1001");
        waitUntil(() -> "该订单当前不能派单".equals(toast()));
        assertFalse(list.isFinishing());
    }
}

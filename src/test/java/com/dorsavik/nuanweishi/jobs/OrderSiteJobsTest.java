/*
 * Drives the repair worker's on-site flows for one order through the real screens under
 * Robolectric, against the test server inherited from AppTestCase: opening the order detail,
 * calling the customer, signing in on site, giving up and withdrawing, confirming completion,
 * supplying missing information, redeploying to a colleague, and viewing one's own location. Each
 * test logs in, may alter the server's copy of the order, opens the detail page, then clicks
 * through to the next screen and feeds results back the way Android would. A simulated location
 * fix comes from a system property read by the app's location service, so tests that locate must
 * clear it afterwards.
 */
package com.dorsavik.nuanweishi.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dorsavik.nuanweishi.AppTestCase;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.activity.order.OrderConfirmActivity;
import com.dorsavik.nuanweishi.activity.order.OrderDetailsActivity;
import com.dorsavik.nuanweishi.activity.order.OrderGiveUpActivity;
import com.dorsavik.nuanweishi.activity.order.OrderGiveUpTypeListActivity;
import com.dorsavik.nuanweishi.activity.order.OrderRedeployActivity;
import com.dorsavik.nuanweishi.activity.order.OrderSignActivity;
import com.dorsavik.nuanweishi.activity.user.UserLocationActivity;
import com.dorsavik.nuanweishi.constant.SharedPreferencesConstant;
import com.dorsavik.nuanweishi.utils.GetLocationService;
import com.luck.picture.lib.PictureSelectorActivity;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseActivity;
import com.zenvirix.imp.IImageBrower;
import com.zenvirix.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import androidx.test.core.app.ApplicationProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23-J31: one order on site, from the order detail page. */
public class OrderSiteJobsTest extends AppTestCase {
    /** Estate of order 1005 (GCJ-02 in the order), as a BD-09 fix the location service reports. */
    private static final LatLng AT_ESTATE = CoordinateConverter.gcj02ToBd09(new LatLng(36.6700, 117.1220));

    /**
     * Service started by locateAt for the latest fix; it is destroyed before the next fix and
     * after each test, so at most one is running.
     */
    private ServiceController<GetLocationService> locationService;

    /**
     * Runs after every test so a fix or a live location service cannot leak into the next test.
     */
    @After
    public void clearFix() {
        // The location service reads this property when it is created; clearing it keeps later
        // tests from starting with this test's fix.
        System.clearProperty("location.fix");
        if (locationService != null) {
            locationService.destroy();
        }
    }

    private static Context ctx() {
        return ApplicationProvider.getApplicationContext();
    }


    /**
     * True only for VISIBLE; an INVISIBLE or GONE view both count as hidden.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }


    /** Opens the detail page as a list row does (OrderListFragment: repairId, orderType = markType). */
    private OrderDetailsActivity openOrder(String repairId, String orderType) {
        // Extras mirror what a list row passes: repairId picks the order and orderType selects the
        // detail variant ("3" for order 1005, "4" for the finished order 1000).
        Intent intent = new Intent(ctx(), OrderDetailsActivity.class)
                .putExtra("repairId", repairId).putExtra("orderType", orderType);
        OrderDetailsActivity details = start(OrderDetailsActivity.class, intent);
        // The detail loads from the server asynchronously, so callers may read fields only once
        // the order number text has been filled in.
        waitUntil(() -> !text(details, R.id.tv_order_details_sn).isEmpty());
        return details;
    }

    /** Clicks a view and returns the screen it started, with the intent it was started with. */
    private static Activity clickTo(Activity from, int id) {
        // next(from) is expected to return the screen that the click just started.
        click(from, id);
        return next(from);
    }

    /** Hands the finished screen's result back to the screen that started it, as Android does. */
    private static void returnResult(Activity caller, Activity started) {
        // A result from a screen that has not finished would be delivered too early, so the helper
        // refuses it.
        assertTrue("screen not finished", started.isFinishing());
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
        // Idling the main looper runs the caller's result handling, and anything it posts, before
        // the test checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts small pictures in the device's Pictures folder, taps the gallery's add cell and ticks them in the picker. */
    private static void pickPhotos(Activity screen, int galleryId, int count) throws Exception {
        // The picker lists images from this public folder, so the files must exist before it
        // opens; each is an 8x8 PNG, enough to be listed and shown.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            // Names site0.png, site1.png and so on are reused across tests, so a later call
            // overwrites earlier files rather than adding more.
            try (FileOutputStream out = new FileOutputStream(new File(dir, "site" + i + ".png"))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        ViewGroup gallery = screen.findViewById(galleryId);
        // The add cell is the last child of the gallery's last row; with no photos picked yet it
        // is the only cell.
        ViewGroup lastRow = (ViewGroup) gallery.getChildAt(gallery.getChildCount() - 1);
        lastRow.getChildAt(lastRow.getChildCount() - 1).performClick();
        PictureSelectorActivity picker = (PictureSelectorActivity) next(screen);
        for (int i = 0; i < count; i++) {
            // Ticks the first count images in the picker's order, then confirms, which finishes
            // the picker with its result.
            picker.toggle(picker.getImages().get(i));
        }
        picker.confirm();
        returnResult(screen, picker);
    }

    /** Taps a gallery's second photo; returns the images handed to the viewer. */
    @SuppressWarnings("unchecked")
    private static List<IImageBrower> browseSecondPhoto(Activity screen, int galleryId) {
        // Cell 1 of the first row is the second photo; its first child is the clickable image
        // inside the cell.
        ViewGroup firstRow = (ViewGroup) ((ViewGroup) screen.findViewById(galleryId)).getChildAt(0);
        ((ViewGroup) firstRow.getChildAt(1)).getChildAt(0).performClick();
        // getNextStartedActivity consumes the viewer intent, so a later call in the same test sees
        // only screens started after it.
        return (List<IImageBrower>) shadowOf(screen).getNextStartedActivity().getSerializableExtra("flag_image_list");
    }

    private static void answerDialog(boolean yes) {
        // The dialog shown most recently is the one answered, so a test must answer each dialog
        // before the next appears.
        Dialog dialog = ShadowDialog.getLatestDialog();
        int which = yes ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE;
        // The app shows both the androidx and the framework AlertDialog; each exposes getButton
        // for the positive and negative buttons.
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        // Idles the main looper so the button's handler and any request it starts are processed
        // before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets only the GPS provider on the shadow LocationManager; the detail page checks it before
     * opening the sign-in screen.
     */
    private static void setGps(boolean on) {
        shadowOf((LocationManager) ctx().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** The page's load layer (the sibling over its content) is gone once the load succeeded. */
    private static boolean loaded(HHSoftUIBaseActivity page) {
        // Child 1 of the content's parent is the load layer; its being GONE is taken to mean the
        // page finished loading and shows its content.
        return ((ViewGroup) page.containerView().getParent()).getChildAt(1).getVisibility() == View.GONE;
    }


    /**
     * Polls rather than reading once, because the text changes only after an asynchronous reload.
     */
    private static void waitForText(Activity a, int id, String expected) {
        waitUntil(() -> expected.equals(text(a, id)));
    }

    /** The app's location service reports a fix (location.fix "lat,lng", BD-09): it saves it and posts LocationEvent. */
    private void locateAt(double lat, double lng) {
        // Only one service may report, otherwise an older fix could arrive after the new one.
        if (locationService != null) {
            locationService.destroy();
        }
        // Blanking the saved latitude first means the wait below cannot pass on a stored value
        // that already equals the new latitude, for example when two tests use the same fix.
        SharedPreferencesUtils.saveInfo(ctx(), SharedPreferencesConstant.USER_LAT, "");
        // The fix is written as "lat,lng" in BD-09, so a value such as AT_ESTATE (already
        // converted from GCJ-02) lands exactly on the estate.
        System.setProperty("location.fix", lat + "," + lng);
        locationService = Robolectric.buildService(GetLocationService.class).create();
        // The service saves the latitude as text; waiting for String.valueOf(lat) to appear in
        // preferences shows the fix was saved, and so its event was posted.
        waitUntil(() -> String.valueOf(lat).equals(pref(SharedPreferencesConstant.USER_LAT)));
    }

    /**
     * Returns the server's live map for the order, so puts and removes on it change what the app
     * sees on its next request.
     */
    private Map<String, Object> order(String repairId) {
        return server.order(repairId);
    }

    @Test
    public void j23OrderDetails() {
        logIn(WORKER);
        // Order 1005 waits for sign-in, so the bottom button offers punching in and the small
        // give-up entry is shown.
        OrderDetailsActivity details = openOrder("1005", "3");
        assertEquals(ctx().getString(R.string.order_sn_is, "1005"), text(details, R.id.tv_order_details_sn));
        assertEquals(ctx().getString(R.string.wait_sign), text(details, R.id.tv_order_details_state));
        assertEquals(ctx().getString(R.string.user_tel_num, "13900000005"), text(details, R.id.tv_order_details_customer_phone));
        assertEquals(ctx().getString(R.string.building_name, "大明湖畔"), text(details, R.id.tv_order_details_building_name));
        assertEquals("历下区大明湖路3号4单元302", text(details, R.id.tv_order_details_address));
        assertEquals(ctx().getString(R.string.punch_sign), text(details, R.id.tv_order_details_buttom));
        assertTrue(shown(details, R.id.order_details_small_give_up));

        // Order 1000 is finished: its title and commission rows differ from the pending order's.
        OrderDetailsActivity done = openOrder("1000", "4");
        assertEquals(ctx().getString(R.string.complent_cw_pass), done.topViewManager().titleTextView().getText().toString());
        assertTrue(text(done, R.id.tv_order_details_price).contains("50.00"));
        assertTrue(text(done, R.id.tv_order_detail_amount).startsWith("订单佣金: "));
        // Without the award detail the commission row still starts with its label, so the page
        // copes with a missing field.
        order("1000").remove("awardAmountDetail");
        assertTrue(text(openOrder("1000", "4"), R.id.tv_order_detail_amount).startsWith("订单佣金: "));
    }

    @Test
    public void j23LeavingTheDetailStopsItsCountdown() {
        logIn(WORKER);
        // Snapshots live threads first so that only Timer- threads started by this page are
        // tracked; java.util.Timer names its threads Timer-0, Timer-1 and so on.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Built with an ActivityController instead of start so the test can drive pause, stop and
        // destroy itself.
        ActivityController<OrderDetailsActivity> page = Robolectric.buildActivity(OrderDetailsActivity.class, new Intent(ctx(),
                OrderDetailsActivity.class).putExtra("repairId", "1005").putExtra("orderType", "3")).setup();
        waitUntil(() -> !text(page.get(), R.id.tv_order_details_sn).isEmpty());
        List<Thread> timers = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).collect(Collectors.toList());
        assertFalse(timers.isEmpty());
        // Destroying the page must cancel its countdown timer; the wait fails if any timer thread
        // it started keeps running.
        page.pause().stop().destroy();
        waitUntil(() -> timers.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void j24CallCustomer() {
        logIn(WORKER);
        OrderDetailsActivity details = openOrder("1005", "3");
        assertFalse(text(details, R.id.tv_order_details_one_tel).isEmpty());
        click(details, R.id.ll_order_details_customer_phone);
        // The call goes to the dialer with ACTION_DIAL and a tel: URI of the customer's number,
        // not straight to a call.
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:13900000005"), dial.getData());
    }

    @Test
    public void j25SignInOnSite() throws Exception {
        logIn(WORKER);
        // GPS must be on; with it off the detail page shows a settings dialog instead of opening
        // the sign-in screen.
        setGps(true);
        OrderDetailsActivity details = openOrder("1005", "3");
        OrderSignActivity sign = (OrderSignActivity) clickTo(details, R.id.tv_order_details_buttom);
        // The sign-in screen loads the allowed range before it can judge a fix, so the test waits
        // for the load layer to go.
        waitUntil(() -> loaded(sign));
        assertEquals("大明湖畔，历下区大明湖路3号4单元302", text(sign, R.id.tv_sign_client_location));
        // A fix at the estate itself must be judged inside the range.
        locateAt(AT_ESTATE.latitude, AT_ESTATE.longitude);
        assertEquals(ctx().getString(R.string.in_side), text(sign, R.id.tv_sign_is_range_inside));
        pickPhotos(sign, R.id.guiv_coach_settlement, 2);
        List<IImageBrower> browsed = browseSecondPhoto(sign, R.id.guiv_coach_settlement);
        // For picked local files the viewer gets the same path as thumbnail and full image.
        assertEquals(browsed.get(0).thumbImage(), browsed.get(0).bigImage());
        type(sign, R.id.et_sign_explain, "已到达现场");
        // The counter shows typed characters over the limit: the five-character note gives "5/64".
        assertEquals("5/64", text(sign, R.id.tv_sign_explain_num));
        click(sign, R.id.btn_sign_sign);
        waitForToast("签到成功");
        // Signing moves the order status from "4" to "5" and adds a sign node at the head of the
        // history list.
        assertEquals("5", order("1005").get("orderStatus"));
        @SuppressWarnings("unchecked")
        Map<String, Object> node = ((List<Map<String, Object>>) order("1005").get("historyNodes")).get(0);
        assertEquals("sign", node.get("nodeId"));
        // The node's sourceImgs holds the uploaded pictures comma-separated, so two picked photos
        // split into two parts.
        assertEquals(2, ((Map<?, ?>) node.get("comment")).get("sourceImgs").toString().split(",").length);

        // Returning the sign-in result makes the detail page reload, after which its button offers
        // confirming completion.
        returnResult(details, sign);
        waitForText(details, R.id.tv_order_details_buttom, ctx().getString(R.string.confirm_complete_sign));
    }

    @Test
    public void j25SignRefusedOutsideRangeOrWithoutPhoto() {
        logIn(WORKER);
        setGps(true);
        OrderDetailsActivity details = openOrder("1005", "3");
        OrderSignActivity sign = (OrderSignActivity) clickTo(details, R.id.tv_order_details_buttom);
        waitUntil(() -> loaded(sign));
        // This fix lies well away from the estate, so the range text reads outside.
        locateAt(36.70, 117.20);
        assertEquals(ctx().getString(R.string.no_is_side), text(sign, R.id.tv_sign_is_range_inside));
        click(sign, R.id.btn_sign_sign);
        // Outside the range the sign button only shows a toast; no request is sent.
        assertEquals(ctx().getString(R.string.no_into_sign), toast());

        // Back inside but with no photo picked, the photo toast appears, and the server has still
        // received no sign request.
        locateAt(AT_ESTATE.latitude, AT_ESTATE.longitude);
        click(sign, R.id.btn_sign_sign);
        assertEquals(ctx().getString(R.string.give_up_order_reason_img), toast());
        assertEquals(0, calls("addOrderSign"));

        // Back outside: the avatar marker from inside goes, and the locate button centres on the new fix.
        BaiduMap map = ((MapView) sign.findViewById(R.id.mv_sign_map)).getMap();
        locateAt(36.71, 117.21);
        assertFalse(map.getOverlays().stream().anyMatch(o -> o instanceof Marker));
        click(sign, R.id.iv_locate);
        // The locate button centres between the fix and the estate: the expected latitude is the
        // midpoint, (36.71 + AT_ESTATE.latitude) / 2.
        assertEquals((36.71 + AT_ESTATE.latitude) / 2, map.getMapStatus().target.latitude, 1e-6);
        // Neither refusal changed the order, so its status stays at "4".
        assertEquals("4", order("1005").get("orderStatus"));
    }

    @Test
    public void j25FixBeforeTheSignRangeLoadsIsJudged() {
        logIn(WORKER);
        setGps(true);
        // Without sign_scope the first config load yields no data, so the range is unknown when
        // the fix arrives.
        String scope = server.config.remove("sign_scope");
        OrderDetailsActivity details = openOrder("1005", "3");
        OrderSignActivity sign = (OrderSignActivity) clickTo(details, R.id.tv_order_details_buttom);
        // Waits until the config request has been made, so the fix below is known to come after
        // that empty load.
        waitForCalls("getAppConfig", 1);
        // The fix arrives while no range is known; the test then checks that it is judged once the
        // range loads.
        locateAt(AT_ESTATE.latitude, AT_ESTATE.longitude);
        // Restores the scope so the reload below succeeds.
        server.config.put("sign_scope", scope);
        // The no-data view of the load layer reloads the range when tapped.
        ((ViewGroup) ((ViewGroup) sign.containerView().getParent()).getChildAt(1)).getChildAt(2).performClick();
        waitUntil(() -> loaded(sign));
        // The fix that arrived before the range is judged against it once it loads, giving inside.
        assertEquals(ctx().getString(R.string.in_side), text(sign, R.id.tv_sign_is_range_inside));
    }

    @Test
    public void j25SignAfterTurningGpsOnKeepsTheEstate() {
        logIn(WORKER);
        // With GPS off, tapping the sign button shows a dialog; answering yes opens the system
        // location settings.
        setGps(false);
        OrderDetailsActivity details = openOrder("1005", "3");
        click(details, R.id.tv_order_details_buttom);
        answerDialog(true);
        Intent settings = shadowOf(details).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        setGps(true);
        // Settings returns RESULT_CANCELED even when GPS was turned on; the detail page checks GPS
        // again and opens the sign-in screen anyway.
        shadowOf(details).receiveResult(settings, Activity.RESULT_CANCELED, null);
        OrderSignActivity sign = (OrderSignActivity) next(details);
        waitUntil(() -> loaded(sign));
        // The sign-in screen opened this way still shows the estate's name and address.
        assertEquals("大明湖畔，历下区大明湖路3号4单元302", text(sign, R.id.tv_sign_client_location));
        locateAt(36.70, 117.20);
        // An off-site fix is refused, showing the estate range was used for judging.
        click(sign, R.id.btn_sign_sign);
        assertEquals(ctx().getString(R.string.no_into_sign), toast());
    }

    @Test
    public void j26GiveUpOrder() throws Exception {
        logIn(WORKER);
        OrderDetailsActivity details = openOrder("1005", "3");
        OrderGiveUpActivity giveUp = (OrderGiveUpActivity) clickTo(details, R.id.order_details_small_give_up);
        // The reason list is a separate screen that returns the chosen reason to the give-up
        // screen.
        OrderGiveUpTypeListActivity reasons = (OrderGiveUpTypeListActivity) clickTo(giveUp, R.id.ll_give_up_reason_choose);
        // The list loads three reasons from the server; clicking earlier would find no rows.
        waitUntil(() -> reasons.getPageListData() != null && reasons.getPageListData().size() == 3);
        ListView list = reasons.getPageListView();
        // Positions count header rows, so header count plus one selects the second reason.
        int row = list.getHeaderViewsCount() + 1;
        list.performItemClick(list.getChildAt(row), row, row);
        returnResult(giveUp, reasons);
        assertEquals("缺少维修配件", text(giveUp, R.id.tv_give_up_order_select));
        pickPhotos(giveUp, R.id.guiv_give_up, 2);
        List<IImageBrower> browsed = browseSecondPhoto(giveUp, R.id.guiv_give_up);
        assertEquals(browsed.get(0).thumbImage(), browsed.get(0).bigImage());
        type(giveUp, R.id.et_give_up_order_reason, "配件明天到");
        click(giveUp, R.id.tv_give_up_order_submit);
        waitForToast("放弃申请已提交，请等待审核");
        // A submitted give-up sets giveUpStatus to "1" on the server and stores the reason text.
        assertEquals("1", order("1005").get("giveUpStatus"));
        assertEquals("缺少维修配件", order("1005").get("_giveUpReason"));

        // Returning to the detail page makes it reload, showing the pending review state and the
        // withdraw button.
        returnResult(details, giveUp);
        waitForText(details, R.id.tv_details_give_up_state, ctx().getString(R.string.give_up_order_examineine));
        assertEquals(ctx().getString(R.string.cancel_give_up_order), text(details, R.id.tv_order_details_cancel_give_up));
    }

    @Test
    public void j26GiveUpNeedsReasonAndPhoto() throws Exception {
        logIn(WORKER);
        OrderDetailsActivity details = openOrder("1005", "3");
        OrderGiveUpActivity giveUp = (OrderGiveUpActivity) clickTo(details, R.id.order_details_small_give_up);
        // A photo without a reason is refused first with the reason toast.
        pickPhotos(giveUp, R.id.guiv_give_up, 1);
        click(giveUp, R.id.tv_give_up_order_submit);
        assertEquals(ctx().getString(R.string.give_up_order_of_reason_tips), toast());

        // Opens a fresh give-up screen, since the earlier one is not reused.
        giveUp = (OrderGiveUpActivity) clickTo(details, R.id.order_details_small_give_up);
        OrderGiveUpTypeListActivity reasons = (OrderGiveUpTypeListActivity) clickTo(giveUp, R.id.ll_give_up_reason_choose);
        waitUntil(() -> reasons.getPageListData() != null && reasons.getPageListData().size() == 3);
        ListView list = reasons.getPageListView();
        // Position equal to the header count is the first reason; the row view may be null for
        // performItemClick.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        returnResult(giveUp, reasons);
        click(giveUp, R.id.tv_give_up_order_submit);
        assertEquals(ctx().getString(R.string.give_up_order_reason_img), toast());
        // Neither refusal reached the server's give-up request.
        assertEquals(0, calls("updateOrderForRefuse"));
    }

    @Test
    public void j27WithdrawGiveUp() {
        logIn(WORKER);
        // Starting with giveUpStatus "1" makes the detail page show the withdraw button.
        order("1005").put("giveUpStatus", "1");
        OrderDetailsActivity details = openOrder("1005", "3");
        click(details, R.id.tv_order_details_cancel_give_up);
        // The confirmation dialog's message is checked before it is answered, since answerDialog
        // acts on the same latest dialog.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(ctx().getString(R.string.is_cancel_give_up_order), message.getText().toString());
        answerDialog(true);
        waitForToast("已撤回放弃申请");
        waitUntil(() -> !shown(details, R.id.tv_order_details_cancel_give_up));
        // Withdrawing clears giveUpStatus to an empty string and the button returns to punching
        // in.
        assertEquals("", order("1005").get("giveUpStatus"));
        assertEquals(ctx().getString(R.string.punch_sign), text(details, R.id.tv_order_details_buttom));
    }

    @Test
    public void j27WithdrawRefusedOnceReviewed() {
        logIn(WORKER);
        order("1005").put("giveUpStatus", "1");
        OrderDetailsActivity details = openOrder("1005", "3");
        // The status changes on the server after the page has loaded, so the page still offers
        // withdrawal but the server refuses it.
        order("1005").put("giveUpStatus", "4");
        click(details, R.id.tv_order_details_cancel_give_up);
        answerDialog(true);
        waitForToast("没有待审核的放弃申请");
        // On refusal the withdraw button stays visible.
        assertTrue(shown(details, R.id.tv_order_details_cancel_give_up));
    }

    @Test
    public void j28ConfirmCompletion() throws Exception {
        logIn(WORKER);
        // Status "5" makes the bottom button open the confirm-completion screen.
        order("1005").put("orderStatus", "5");
        OrderDetailsActivity details = openOrder("1005", "3");
        OrderConfirmActivity confirm = (OrderConfirmActivity) clickTo(details, R.id.tv_order_details_buttom);
        assertEquals(ctx().getString(R.string.confirm_complete), confirm.topViewManager().titleTextView().getText().toString());
        click(confirm, R.id.tv_confirm_complete_submit);
        // Submitting without a photo is refused before any request.
        assertEquals(ctx().getString(R.string.give_up_order_reason_img), toast());
        pickPhotos(confirm, R.id.guiv_confirm_complete_up, 2);
        List<IImageBrower> browsed = browseSecondPhoto(confirm, R.id.guiv_confirm_complete_up);
        assertEquals(browsed.get(0).thumbImage(), browsed.get(0).bigImage());
        type(confirm, R.id.et_confirm_complete_des, "灯具已更换");
        click(confirm, R.id.tv_confirm_complete_submit);
        waitForToast("已提交，请等待审核");
        assertEquals("6", order("1005").get("orderStatus"));
        // A successful confirmation finishes both the confirm screen and the detail page beneath
        // it.
        assertTrue(confirm.isFinishing());
        assertTrue(details.isFinishing());
    }

    @Test
    public void j28ServerRefusesAnOrderNoLongerInProgress() throws Exception {
        logIn(WORKER);
        order("1005").put("orderStatus", "5");
        OrderDetailsActivity details = openOrder("1005", "3");
        OrderConfirmActivity confirm = (OrderConfirmActivity) clickTo(details, R.id.tv_order_details_buttom);
        pickPhotos(confirm, R.id.guiv_confirm_complete_up, 1);
        // The status changes after the screen opened, so the client's checks pass and the server's
        // refusal is what the test sees.
        order("1005").put("orderStatus", "6");
        click(confirm, R.id.tv_confirm_complete_submit);
        waitForToast("该订单当前不能完工");
        // On a server refusal both screens stay open.
        assertTrue(!confirm.isFinishing());
        assertTrue(!details.isFinishing());
    }

    @Test
    public void j29SupplyMissingInformation() throws Exception {
        logIn(WORKER);
        // Status "9" means the detail page asks for more information and opens the same confirm
        // screen from a different button, with its own title.
        order("1005").put("orderStatus", "9");
        OrderDetailsActivity details = openOrder("1005", "3");
        assertEquals(ctx().getString(R.string.need_information), text(details, R.id.tv_order_details_state));
        OrderConfirmActivity confirm = (OrderConfirmActivity) clickTo(details, R.id.tv_order_details_sure_or_sign);
        assertEquals(ctx().getString(R.string.need_information), confirm.topViewManager().titleTextView().getText().toString());
        pickPhotos(confirm, R.id.guiv_confirm_complete_up, 1);
        click(confirm, R.id.tv_confirm_complete_submit);
        waitForToast("已提交，请等待审核");
        // Supplying the information also moves the status to "6", but the history node is recorded
        // as supplement, not as a completion.
        assertEquals("6", order("1005").get("orderStatus"));
        @SuppressWarnings("unchecked")
        Map<String, Object> node = ((List<Map<String, Object>>) order("1005").get("historyNodes")).get(0);
        assertEquals("supplement", node.get("nodeId"));
        assertTrue(confirm.isFinishing());
        assertTrue(details.isFinishing());
    }

    @Test
    public void j30HandOrderToColleague() {
        // Redeploying is offered to the principal, here only when the order is assigned to user id
        // 1.
        logIn(PRINCIPAL);
        order("1005").put("userId", "1");
        OrderDetailsActivity details = openOrder("1005", "3");
        assertTrue(shown(details, R.id.tv_order_details_redeploy));
        OrderRedeployActivity redeploy = (OrderRedeployActivity) clickTo(details, R.id.tv_order_details_redeploy);
        waitUntil(() -> redeploy.getPageListData().size() > 0);
        // The list holds exactly one colleague, who is the one picked below.
        assertEquals(1, redeploy.getPageListData().size());
        assertEquals("李师傅", redeploy.getPageListData().get(0).getNickName());
        ListView list = redeploy.getPageListView();
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // The first dialog confirms the redeploy; only after the server reassigns the order to
        // user "2" does a second dialog ask about sending an SMS notice.
        answerDialog(true);
        waitForToast("转派成功");
        assertEquals("2", order("1005").get("userId"));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("是确定否给【李师傅】发送短信通知？", message.getText().toString());
        answerDialog(true);
        waitForToast("发送成功");
        // After the SMS step both the redeploy screen and the detail page finish.
        assertTrue(redeploy.isFinishing());
        assertTrue(details.isFinishing());
    }

    @Test
    public void j30RedeployWithoutTheServer() {
        logIn(PRINCIPAL);
        order("1005").put("userId", "1");
        OrderDetailsActivity details = openOrder("1005", "3");
        OrderRedeployActivity redeploy = (OrderRedeployActivity) clickTo(details, R.id.tv_order_details_redeploy);
        waitUntil(() -> redeploy.getPageListData().size() > 0);
        // With the server stopped the redeploy request fails with the network error toast and the
        // order stays with user "1".
        server.stop();
        ListView list = redeploy.getPageListView();
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        answerDialog(true);
        waitForToast(ctx().getString(R.string.zenvirix_net_error));
        assertEquals("1", order("1005").get("userId"));

        // A search on a page whose load failed finds no one.
        OrderRedeployActivity again = (OrderRedeployActivity) clickTo(details, R.id.tv_order_details_redeploy);
        // The load layer over the new redeploy page; its second child becoming visible is taken as
        // the failed-load state.
        ViewGroup layer = (ViewGroup) ((ViewGroup) again.containerView().getParent()).getChildAt(1);
        waitUntil(() -> layer.getChildAt(1).getVisibility() == View.VISIBLE);
        type(again, R.id.et_redeploy_search, "李");
        click(again, R.id.tv_redeploy_search);
        // Searching after a failed load leaves the list empty instead of matching against stale
        // data.
        assertTrue(again.getPageListData().isEmpty());
    }

    @Test
    public void j31MyLocationOnMap() {
        logIn(WORKER);
        // OrderFragment (tv_main_address) passes its last fix: coordinates, address and accuracy.
        Intent intent = new Intent(ctx(), UserLocationActivity.class)
                .putExtra("longitude", 117.1250).putExtra("latitude", 36.6550)
                .putExtra("addrStr", "历下区泉城路12号").putExtra("radius", 10f);
        UserLocationActivity location = start(UserLocationActivity.class, intent);
        BaiduMap map = ((MapView) location.findViewById(R.id.mv_location_map)).getMap();
        assertEquals("历下区泉城路12号", text(location, R.id.tv_user_location_location));
        // The map centres on the passed latitude at once, while its location data is set
        // asynchronously, hence the wait below.
        assertEquals(36.6550, map.getMapStatus().target.latitude, 1e-9);
        waitUntil(() -> map.getLocationData() != null);
        assertEquals(117.1250, map.getLocationData().longitude, 1e-9);

        // A new fix from the location service moves the location dot; the map centre follows only
        // after the re-locate button is tapped.
        locateAt(36.6600, 117.1300);
        waitUntil(() -> map.getLocationData().latitude == 36.6600);
        click(location, R.id.tv_re_location);
        assertEquals(36.6600, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(117.1300, map.getMapStatus().target.longitude, 1e-9);
    }
}

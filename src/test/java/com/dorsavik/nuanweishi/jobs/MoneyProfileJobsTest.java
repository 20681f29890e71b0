/*
 * Robolectric tests cover income, withdrawals, bank cards, the user centre, the profile screens,
 * worker-information submission, feedback and the password pad. Each test seeds the server's maps
 * and lists (accounts, account changes, bank cards, banks, orders) before logging in, drives the
 * screens, and checks both the UI and what the server stored. Screens started for a result go
 * through Opened, which builds the started screen from its intent and later returns its result to
 * the screen that asked. pick depends on pictures having written files to the Pictures folder, so
 * image tests call pictures first. The waitForCalls override adds a fixed wall-clock pause after
 * each counted call, and every test in the class inherits it.
 */
package com.dorsavik.nuanweishi.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorsavik.nuanweishi.AppTestCase;
import com.dorsavik.nuanweishi.MainActivity;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.activity.user.UserBankCardManagerActivity;
import com.dorsavik.nuanweishi.activity.user.UserBankListActivity;
import com.dorsavik.nuanweishi.activity.user.UserIncomeActivity;
import com.dorsavik.nuanweishi.activity.user.UserPersonActivity;
import com.dorsavik.nuanweishi.activity.user.UserPersonInfoActivity;
import com.dorsavik.nuanweishi.activity.user.UserSeeCustomPhotoActivity;
import com.dorsavik.nuanweishi.activity.user.UserSeeIdentityPhotoActivity;
import com.dorsavik.nuanweishi.activity.user.UserSeeIntroduceActivity;
import com.dorsavik.nuanweishi.activity.user.UserSettingFeedbackActivity;
import com.dorsavik.nuanweishi.activity.user.UserWithdrawalActivity;
import com.dorsavik.nuanweishi.activity.user.UserWithdrawalOrderActivity;
import com.dorsavik.nuanweishi.activity.user.UserWithdrawalSuccessfulActivity;
import com.dorsavik.nuanweishi.base.PictureBrowserActivity;
import com.dorsavik.nuanweishi.base.PutInPwdActivity;
import com.dorsavik.nuanweishi.fragment.UserCenterFragment;
import com.luck.picture.lib.PictureSelectorActivity;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseActivity;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J46-J57: income, withdrawal, bank cards, the user centre, profile, worker information and feedback. */
public class MoneyProfileJobsTest extends AppTestCase {

    // ---- helpers ----



    private static String text(View v, int id) {
        // Assumes the id names a TextView; any other view fails with a ClassCastException.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task already queued on the main looper, so posted UI updates happen before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View v) {
        // Idling after the click lets handlers that post their work finish before the test reads
        // the result.
        v.performClick();
        idle();
    }

    private static void more(Activity a) {
        // Works only for screens extending HHSoftUIBaseActivity, whose top bar holds the "more"
        // text that these screens use for extra actions.
        tap(((HHSoftUIBaseActivity) a).topViewManager().moreTextView());
    }

    /** Row views of a list screen, bound by its adapter. */
    private static View row(Activity a, int index) {
        // Works on the page list of an HHSoftUIBaseListActivity; other screens fail the cast.
        ListView list = ((HHSoftUIBaseListActivity<?>) a).getPageListView();
        ListAdapter adapter = list.getAdapter();
        // Unwraps the header adapter, so `index` counts data items only: index 0 is the first data
        // item even when the list has headers.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // Passing a null convertView builds a fresh row bound to that item instead of the view on
        // screen. Its child views still carry whatever listeners the adapter sets in getView.
        return adapter.getView(index, null, list);
    }

    private static int rows(Activity a) {
        // Counts the items loaded so far, which grows page by page, rather than the rows shown.
        return ((HHSoftUIBaseListActivity<?>) a).getPageListData().size();
    }

    /** Flings a list screen to its end, where the list may load its next page. */
    private static void scrollToEnd(Activity a) {
        ((HHSoftUIBaseListActivity<?>) a).getPageListView().smoothScrollBy(100000, 2000);
        // The 100000-pixel fling is far past any list length here; three seconds of looper time
        // cover its 2000 ms duration and the end-of-list callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static void tapRow(Activity a, int index) {
        ListView list = ((HHSoftUIBaseListActivity<?>) a).getPageListView();
        // Turns a data index into a list position. With one header, index 0 becomes position 1,
        // which is passed as both position and id.
        int position = index + list.getHeaderViewsCount();
        list.performItemClick(row(a, index), position, position);
        idle();
    }

    /** The first view under root showing the text. */
    private static View withText(View root, String text) {
        // Unlike a substring search, this needs the whole text to match, so "删除" would not match a
        // longer label.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means no match anywhere under root; callers that tap the result need the text to be
        // present.
        return null;
    }

    /** The add cell of a photo grid: the last cell of its last line. */
    private static View addCell(Activity a, int gridId) {
        // Assumes the grid is made of line ViewGroups and that the add cell is always the last
        // child of the last line.
        ViewGroup grid = a.findViewById(gridId);
        ViewGroup line = (ViewGroup) grid.getChildAt(grid.getChildCount() - 1);
        return line.getChildAt(line.getChildCount() - 1);
    }

    /** Also gives the reply time to reach the main looper. */
    @Override
    protected void waitForCalls(String methodName, int count) {
        super.waitForCalls(methodName, count);
        // The end time is fixed once the counted call has arrived, so every caller waits at least
        // 300 ms more, even for counts that were already reached.
        long end = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Lets replies arrive until the latest toast shows the text. */
    private static void waitToast(String expected) {
        // Needs an exact match with the most recent toast; an earlier toast with the same text
        // does not count once a newer one shows.
        waitUntil(() -> expected.equals(toast()));
    }

    /** A screen started for a result, built from its intent. */
    private static final class Opened {
        /**
         * The screen that started the request; its result later goes back to this screen.
         */
        final Activity from;
        /**
         * The intent-and-request-code record taken from the starting screen's queue.
         */
        final ShadowActivity.IntentForResult request;
        final Activity screen;

        Opened(Activity from) {
            this.from = from;
            // Removes that request from the queue, so each Opened uses up one started-for-result
            // screen, in order.
            request = shadowOf(from).getNextStartedActivityForResult();
            assertNotNull("no screen was started for a result", request);
            try {
                // The target class is loaded by name from the intent's component and driven
                // through setup (create, start, resume) with that same intent.
                screen = Robolectric.buildActivity(Class.forName(request.intent.getComponent().getClassName())
                        .asSubclass(Activity.class), request.intent).setup().get();
            } catch (ClassNotFoundException e) {
                // A missing class fails the test as an assertion instead of a checked exception.
                throw new AssertionError(e);
            }
            idle();
        }

        /** Hands the finished screen's result back to the screen that asked for it. */
        void giveBack() {
            // The screen must already have called finish; a screen that is still open fails here
            // rather than returning a result it never set.
            assertTrue(screen.isFinishing());
            // Delivers the screen's result code and data to the requesting screen's
            // onActivityResult, matched by the original request intent.
            shadowOf(from).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            idle();
        }
    }

    /** Small images in the device's Pictures folder, for the picture selector. */
    private static void pictures(int count) throws IOException {
        // Writes into the public Pictures directory, which the picture selector scans; mkdirs
        // makes sure it exists.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        // Every file gets the same decoded bytes and is named by its index, so calling this again
        // overwrites photo0.png and the files after it.
        for (int i = 0; i < count; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, "photo" + i + ".png"))) {
                out.write(png);
            }
        }
    }

    /** Picks the first n pictures in the selector the screen opened, and hands them back. */
    private static void pick(Activity from, int n) {
        // The screen must have just started the selector for a result; Opened fails otherwise.
        Opened picker = new Opened(from);
        PictureSelectorActivity selector = (PictureSelectorActivity) picker.screen;
        for (int i = 0; i < n; i++) {
            // Toggling the first n images selects them; n larger than the number of images written
            // by pictures fails with an index error.
            selector.toggle(selector.getImages().get(i));
        }
        // Confirming finishes the selector with its result, which giveBack requires.
        selector.confirm();
        picker.giveBack();
    }

    /** Chooses an item of the latest options picker dialog. */
    private static void choose(int index) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(dialog).getView()).setValue(index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void confirm(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checks the dialog's message text exactly before accepting it, so the wrong dialog fails
        // here rather than being confirmed.
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private Map<String, Object> worker() {
        // The live account map on the server; a change made before logIn is what the screens later
        // load.
        return server.account(WORKER);
    }

    private void addCard(String id, String bank, String number) {
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("userCardId", id);
        card.put("userId", "2");
        card.put("bankName", bank);
        card.put("openingBankName", "");
        card.put("cardNumber", number);
        card.put("masterName", "李师傅");
        // A new card is never the default, so the seeded default card keeps its role until a test
        // changes it.
        card.put("isDefault", "0");
        server.bankCards.add(card);
    }

    // ---- J52 ----

    @Test
    public void j52UserCentreShowsProfileAndOpensEntries() {
        // logIn returns the login screen, and next builds the MainActivity it started.
        MainActivity main = (MainActivity) next(logIn(WORKER));
        click(main, R.id.tab_user);
        UserCenterFragment centre = null;
        // Keeps the last UserCenterFragment found; when the tab has none, `centre` stays null and
        // getView throws.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof UserCenterFragment) {
                centre = (UserCenterFragment) f;
            }
        }
        View view = centre.getView();
        waitUntil(() -> "李师傅".equals(text(view, R.id.tv_user_center_name)));
        // The deposit label is the formatted string resource containing the account's deposit
        // amount.
        assertEquals(str(R.string.user_center_deposit, "300.00"), text(view, R.id.tv_user_center_audit_state));
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_user_center_profit).getVisibility());
        int[] entries = {R.id.tv_user_center_profit, R.id.tv_user_center_order, R.id.iv_user_center_head,
                R.id.tv_user_center_feedback};
        Class<?>[] screens = {UserIncomeActivity.class, UserWithdrawalOrderActivity.class, UserPersonActivity.class,
                UserSettingFeedbackActivity.class};
        // Clears earlier starts, so each tap's intent is the next one in the queue.
        shadowOf(main).clearNextStartedActivities();
        // entries and screens are parallel arrays: tapping entries[i] must start screens[i].
        for (int i = 0; i < entries.length; i++) {
            tap(view.findViewById(entries[i]));
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void j52StateLabelFollowsEachNewStatus() {
        MainActivity main = (MainActivity) next(logIn(WORKER));
        click(main, R.id.tab_user);
        View centre = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            // Keeps the view of the last UserCenterFragment; other fragments leave it unchanged.
            centre = f instanceof UserCenterFragment ? f.getView() : centre;
        }
        TextView state = centre.findViewById(R.id.tv_user_center_audit_state);
        // The label is disabled while it shows the deposit, so being disabled means the deposit
        // has loaded.
        waitUntil(() -> !state.isEnabled()); // the deposit is shown
        worker().put("deposit", "");
        // Switching to the order tab and back makes the centre load the account again with the
        // changed fields.
        click(main, R.id.tab_order);
        click(main, R.id.tab_user);
        // With an empty deposit the label is hidden entirely.
        waitUntil(() -> state.getVisibility() == View.GONE);
        // approveStatus "3" shows the audit-failed text, and the label becomes visible and
        // clickable again.
        worker().put("approveStatus", "3");
        click(main, R.id.tab_order);
        click(main, R.id.tab_user);
        waitUntil(() -> str(R.string.user_center_info_audit_failed).contentEquals(state.getText()));
        assertEquals(View.VISIBLE, state.getVisibility());
        assertTrue(state.isEnabled());
    }

    // ---- J46 ----

    @Test
    public void j46IncomeByPeriod() {
        worker().put("totalIncome", "50.00");
        worker().put("canWithdrawIncome", "50.00");
        Map<String, Object> change = new LinkedHashMap<>();
        change.put("changeId", "1");
        change.put("userId", "2");
        change.put("changeTitle", "订单佣金");
        change.put("changeDetail", "订单1000 佣金入账");
        change.put("accountChangeFees", "50.00");
        change.put("accountBalance", "50.00");
        change.put("isIncome", "1");
        change.put("changeType", "1");
        // The change is stamped now, in Locale.ROOT format, so it falls inside this month's
        // default period.
        change.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        server.accountChanges.add(change);
        logIn(WORKER);
        UserIncomeActivity income = start(UserIncomeActivity.class);
        waitForCalls("getAccountChangeInfoList", 1);
        assertEquals("50.00", text(income, R.id.tv_user_income_amount));
        // The withdrawable amount is shown with a "¥" prefix, while the total above has none.
        assertEquals("¥50.00", text(income, R.id.tv_user_income_can_get_money));
        assertEquals(str(R.string.withdrawal_this_month), text(income, R.id.tv_user_income_choose_month));
        assertEquals(1, rows(income));
        assertEquals("订单佣金", text(row(income, 0), R.id.tv_user_income_list_title));

        // a day range: from the 1st of this month to today
        click(income, R.id.tv_user_income_choose_month);
        Opened chooser = new Opened(income);
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence +1. Neither month nor day is zero-padded: the third
        // month gives "...-3-1" and the day "...-3-5", never "03".
        String begin = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-1";
        String today = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
        click(chooser.screen, R.id.tv_choose_date_begin);
        // When today is the 1st, the begin date already equals the 1st, so no picker change is
        // made.
        if (c.get(Calendar.DAY_OF_MONTH) != 1) {
            ((DatePicker) chooser.screen.findViewById(R.id.dp_choose_date_begin)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
        }
        // The stop field is opened but left at today.
        click(chooser.screen, R.id.tv_choose_date_stop);
        click(chooser.screen, R.id.tv_choose_date_submit);
        chooser.giveBack();
        // The period label joins begin and today with the "至" string resource and a space on each
        // side.
        assertEquals(begin + " " + str(R.string.zhi) + " " + today, text(income, R.id.tv_user_income_choose_month));
        // The second list request is the reload for the chosen range, which still contains the
        // single change.
        waitForCalls("getAccountChangeInfoList", 2);
        assertEquals(1, rows(income));

        click(income, R.id.tv_user_income_withdrawal);
        Intent withdraw = shadowOf(income).getNextStartedActivity();
        assertEquals(UserWithdrawalActivity.class.getName(), withdraw.getComponent().getClassName());
        // The withdrawal screen receives the withdrawable amount as a double extra: 50.00 becomes
        // 50.0.
        assertEquals(50.0, withdraw.getDoubleExtra("withdrawalAmount", 0), 0.001);
    }

    @Test
    public void j46ChooserChecksThePeriod() {
        logIn(WORKER);
        UserIncomeActivity income = start(UserIncomeActivity.class);
        click(income, R.id.tv_user_income_choose_month);
        Activity chooser = next(income);
        // Submitting before any begin date is picked gives the choose-begin toast.
        click(chooser, R.id.tv_choose_date_submit);
        assertEquals(str(R.string.choose_input_begin), toast());
        click(chooser, R.id.tv_choose_date_stop);
        click(chooser, R.id.tv_choose_date_begin);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        ((DatePicker) chooser.findViewById(R.id.dp_choose_date_stop)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        click(chooser, R.id.tv_choose_date_submit);
        assertEquals(str(R.string.begintime_stoptime), toast());
        // Every failed check leaves the chooser open; it finishes only on a valid period.
        assertFalse(chooser.isFinishing());

        // a begin date scrolled past today stops at today
        Calendar now = Calendar.getInstance();
        ((DatePicker) chooser.findViewById(R.id.dp_choose_date_begin)).updateDate(now.get(Calendar.YEAR) + 1, now.get(Calendar.MONTH), 1);
        assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH),
                text(chooser, R.id.tv_choose_date_begin));
        // month mode needs a month; its picker opens on this month
        click(chooser, R.id.tv_choose_date_style);
        click(chooser, R.id.tv_choose_date_submit);
        assertEquals(str(R.string.choose_input_begin), toast());
        assertFalse(chooser.isFinishing());
        click(chooser, R.id.tv_choose_date);
        // The month picker opens on the current month; getMonth is zero-based, like
        // Calendar.MONTH.
        assertEquals(now.get(Calendar.MONTH), ((DatePicker) chooser.findViewById(R.id.dp_choose_date)).getMonth());
    }

    @Test
    public void j46ChoosingThisMonthAgainLoadsItsFirstPage() {
        // Twenty changes dated now, enough for a first page of 15 and a second page of 5.
        for (int i = 1; i <= 20; i++) {
            Map<String, Object> change = new LinkedHashMap<>();
            change.put("changeId", String.valueOf(i));
            change.put("userId", "2");
            change.put("accountChangeFees", "1.00");
            change.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
            server.accountChanges.add(change);
        }
        logIn(WORKER);
        UserIncomeActivity income = start(UserIncomeActivity.class);
        waitUntil(() -> rows(income) == 15);
        scrollToEnd(income);
        // The second page is appended: 15 + 5 = 20 rows.
        waitUntil(() -> rows(income) == 20);
        click(income, R.id.tv_user_income_choose_month);
        Opened chooser = new Opened(income);
        click(chooser.screen, R.id.tv_choose_date_style);
        click(chooser.screen, R.id.tv_choose_date);
        click(chooser.screen, R.id.tv_choose_date_submit);
        chooser.giveBack();
        // Third list request: the first page, the second page, and the reload for the chosen
        // month.
        waitForCalls("getAccountChangeInfoList", 3);
        // Choosing the period again starts over at the first page, so 15 rows replace the 20,
        // instead of appending to them.
        assertEquals(15, rows(income));
    }

    // ---- J47 ----

    @Test
    public void j47WithdrawAnAmountToABankCard() {
        worker().put("canWithdrawIncome", "50.00");
        logIn(WORKER);
        UserIncomeActivity income = start(UserIncomeActivity.class);
        waitForCalls("getAccountChangeInfoList", 1);
        click(income, R.id.tv_user_income_withdrawal);
        Activity withdrawal = next(income);
        waitForCalls("getUserBankCardList", 1);
        waitForCalls("getWithdrawInfo", 1);
        // The default card appears as the bank name followed by digits of the card number.
        assertEquals("中国工商银行3445", text(withdrawal, R.id.withdrawal_bank_name));
        assertEquals(str(R.string.withdrawal_can_withdrawal_amount, "50.00"), text(withdrawal, R.id.tv_withdrawal_now_amount));

        // the card chosen in the card list (choose mode)
        click(withdrawal, R.id.ll_withdrawal_bank_card_choose);
        Opened cards = new Opened(withdrawal);
        // The card list is opened in choose mode through the isChooseBank extra, so tapping a row
        // returns the card instead of managing it.
        assertTrue(cards.request.intent.getBooleanExtra("isChooseBank", false));
        waitUntil(() -> rows(cards.screen) == 1);
        tapRow(cards.screen, 0);
        cards.giveBack();
        assertEquals("中国工商银行3445", text(withdrawal, R.id.withdrawal_bank_name));

        // Withdrawing 20 of the 50.00 leaves 30.00 on the server, and the request stores "20.00"
        // as the withdrawn cash.
        type(withdrawal, R.id.et_withdrawal_input, "20");
        click(withdrawal, R.id.tv_withdrawal_submit);
        waitForCalls("addWithdrawInfo", 1);
        waitToast(str(R.string.withdrawal_successful));
        assertEquals(UserWithdrawalSuccessfulActivity.class.getName(),
                shadowOf(withdrawal).getNextStartedActivity().getComponent().getClassName());
        assertEquals("30.00", worker().get("canWithdrawIncome"));
        assertEquals("20.00", server.withdrawals.get(0).get("withdrawCash"));
    }

    @Test
    public void j47WithdrawalChecksTheAmount() {
        logIn(WORKER);
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), UserWithdrawalActivity.class);
        intent.putExtra("withdrawalAmount", 50.0);
        UserWithdrawalActivity withdrawal = start(UserWithdrawalActivity.class, intent);
        waitForCalls("getUserBankCardList", 1);
        // An empty amount gives the input-money toast.
        click(withdrawal, R.id.tv_withdrawal_submit);
        assertEquals(str(R.string.withdrawal_tip_input_money), toast());
        // An amount above the 50.0 extra is refused as it is typed: the toast shows and the field
        // is reset to the maximum, "50.00".
        type(withdrawal, R.id.et_withdrawal_input, "80");
        assertEquals(str(R.string.withdrawal_tips), toast());
        assertEquals("50.00", text(withdrawal, R.id.et_withdrawal_input));
        // Zero passes the typing check but is refused on submit with its own toast; nothing
        // reaches the server.
        type(withdrawal, R.id.et_withdrawal_input, "0");
        click(withdrawal, R.id.tv_withdrawal_submit);
        assertEquals(str(R.string.withdrawal_tips_zero), toast());
        assertTrue(server.withdrawals.isEmpty());
    }

    // ---- J48 ----

    @Test
    public void j48WithdrawalRecords() {
        worker().put("canWithdrawIncome", "50.00");
        logIn(WORKER);
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), UserWithdrawalActivity.class);
        intent.putExtra("withdrawalAmount", 50.0);
        UserWithdrawalActivity withdrawal = start(UserWithdrawalActivity.class, intent);
        waitForCalls("getUserBankCardList", 1);
        // "12.5" is recorded and later shown with two decimals, as "12.50".
        type(withdrawal, R.id.et_withdrawal_input, "12.5");
        click(withdrawal, R.id.tv_withdrawal_submit);
        waitForCalls("addWithdrawInfo", 1);
        more(withdrawal);
        // The records screen may not be the first screen started from here, so other intents are
        // skipped.
        Activity records = nextNamed(withdrawal, "UserWithdrawalRecordActivity");
        waitForCalls("getWithdrawInfoList", 1);
        assertEquals(1, rows(records));
        View row = row(records, 0);
        assertEquals(str(R.string.withdrawal_record_to_card), text(row, R.id.tv_withdrawal_record_title));
        assertTrue(text(row, R.id.tv_withdrawal_record_change).contains("12.50"));
        // A record made today is labelled with the "today" string instead of a date.
        assertTrue(text(row, R.id.tv_withdrawal_record_time).startsWith(str(R.string.withdrawal_record_today)));
    }

    /** The last screen started, skipping others the screen started before it. */
    private static Activity nextNamed(Activity from, String simpleName) {
        Intent intent;
        // Discards queued intents until one's class name ends with "." plus the simple name. The
        // dot keeps a class whose name only ends with the same letters from matching.
        while ((intent = shadowOf(from).peekNextStartedActivity()) != null
                && !intent.getComponent().getClassName().endsWith("." + simpleName)) {
            shadowOf(from).getNextStartedActivity();
        }
        return next(from);
    }

    // ---- J49 ----

    @Test
    public void j49WithdrawSelectedOrders() {
        logIn(WORKER);
        UserWithdrawalOrderActivity orders = start(UserWithdrawalOrderActivity.class);
        waitForCalls("getCanWithdrawOrderList", 1);
        assertEquals(1, rows(orders));
        click(orders, R.id.tv_withdrawal_order);
        Opened select = new Opened(orders);
        // The selection screen makes its own list request, the second one counted.
        waitForCalls("getCanWithdrawOrderList", 2);
        click(select.screen, R.id.tv_withdrawal_all_sure);
        // Confirming with no order selected gives the please-choose toast.
        assertEquals(str(R.string.please_withdrawal_order_withdrawal), toast());
        click(select.screen, R.id.tv_withdrawal_all_check);
        // Selecting all shows their total: the single order's 50.00.
        assertEquals("金额: ¥50.00", text(select.screen, R.id.tv_withdrawal_all_price));
        // performClick without idling, so the waiting dialog can be seen before the reply is
        // handled.
        select.screen.findViewById(R.id.tv_withdrawal_all_sure).performClick();
        // the waiting dialog keeps a second tap from sending the orders again
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitForCalls("updateWithdrawOrder", 1);
        waitToast("佣金已转入账户");
        assertEquals(UserWithdrawalSuccessfulActivity.class.getName(),
                shadowOf(select.screen).getNextStartedActivity().getComponent().getClassName());
        select.giveBack();
        // The returned result makes the orders screen reload; the withdrawn order no longer
        // appears.
        waitUntil(() -> rows(orders) == 0);
        assertEquals("1", server.order("1000").get("withdrawStatus"));
        // Withdrawing orders marks the order's withdrawStatus "1" and leaves the account's
        // withdrawable amount at 50.00.
        assertEquals("50.00", worker().get("canWithdrawIncome"));
    }

    @Test
    public void j49OrderWithoutAwardsShowsItsRewardLines() {
        // With no award detail, the row falls back to two lines: the order commission and the
        // discounted commission.
        server.order("1000").put("awardAmountDetail", "");
        logIn(WORKER);
        UserWithdrawalOrderActivity orders = start(UserWithdrawalOrderActivity.class);
        waitForCalls("getCanWithdrawOrderList", 1);
        click(orders, R.id.tv_withdrawal_order);
        Opened select = new Opened(orders);
        waitUntil(() -> rows(select.screen) == 1);
        assertEquals("订单佣金: 50.00\n折后佣金: 50.00", text(row(select.screen, 0), R.id.tv_user_withdrawal_award));
    }

    // ---- J50 ----

    @Test
    public void j50ManageBankCards() {
        // Two non-default cards are added after the seeded default, so the list holds three:
        // server indices 0, 1 and 2 are the seeded card, card "2" and card "3".
        addCard("2", "中国银行", "6217000011112222");
        addCard("3", "交通银行", "6222600033334444");
        logIn(WORKER);
        UserIncomeActivity income = start(UserIncomeActivity.class);
        more(income);
        Activity cards = next(income);
        waitUntil(() -> rows(cards) == 3);
        // Sets the second row's card, card "2", as the default.
        tap(row(cards, 1).findViewById(R.id.tv_user_bank_card_set_default));
        waitForCalls("setUserBankCardStatus", 1);
        waitToast("已设为默认银行卡");
        assertEquals("1", server.bankCards.get(1).get("isDefault"));
        assertEquals("0", server.bankCards.get(0).get("isDefault"));
        // After the reload, the new default card "2" is listed first.
        waitUntil(() -> rows(cards) == 3 && "2".equals(((com.dorsavik.nuanweishi.model.UserBankCardInfo)
                ((UserBankCardManagerActivity) cards).getPageListData().get(0)).getUserCardId()));

        // the default card can't be deleted; another one after the confirm dialog
        tap(withText(row(cards, 0), str(R.string.delete_account)));
        assertEquals(str(R.string.no_delete_default_account), toast());
        // Row 2 holds card "3"; its delete asks for confirmation, which confirm accepts after
        // checking the message.
        tap(withText(row(cards, 2), str(R.string.delete_account)));
        confirm(str(R.string.is_delete_account));
        waitForCalls("deleteUserBankCard", 1);
        waitUntil(() -> rows(cards) == 2);
        assertEquals(2, server.bankCards.size());
        assertTrue(server.bankCards.stream().noneMatch(card -> "3".equals(card.get("userCardId"))));
    }

    @Test
    public void j50DefaultLabelKeepsItsColourWhenTheDefaultIsCancelledAndSetAgain() {
        logIn(WORKER);
        UserBankCardManagerActivity cards = start(UserBankCardManagerActivity.class);
        waitUntil(() -> rows(cards) == 1);
        ListView list = cards.getPageListView();
        // List children start at the first visible position, so with one header and nothing
        // scrolled this is child 1, the on-screen view of the first data row.
        TextView label = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition())
                .findViewById(R.id.tv_user_bank_card_set_default);
        // The first tap cancels the default and the label turns to the set-default text; the
        // second sets it again.
        tap(label);
        waitUntil(() -> str(R.string.user_bank_card_set_default).equals(label.getText().toString()));
        tap(label);
        waitUntil(() -> str(R.string.user_bank_card_default).equals(label.getText().toString()));
        // After the second tap the label is back in the default colour, not the colour of the
        // cancelled state.
        assertEquals(app().getColor(R.color.main_base_color), label.getCurrentTextColor());
    }

    // ---- J51 ----

    @Test
    public void j51AddABankCard() {
        logIn(WORKER);
        UserBankCardManagerActivity cards = start(UserBankCardManagerActivity.class);
        more(cards);
        Opened edit = new Opened(cards);
        Activity form = edit.screen;
        // Submitting an empty form fails first on the missing verification code.
        click(form, R.id.tv_user_bank_card_add_submit);
        assertEquals(str(R.string.please_input_code), toast());
        click(form, R.id.tv_user_bank_card_add_get_code);
        waitForCalls("getVerifyCodeByLoginName", 1);
        // The server's current SMS code for the worker, which the server then accepts.
        type(form, R.id.et_user_bank_card_add_code, server.smsCode(WORKER));
        // "123" is too short for a card number and gives the account hint toast.
        type(form, R.id.et_user_bank_card_add_account, "123");
        click(form, R.id.tv_user_bank_card_add_submit);
        assertEquals(str(R.string.user_bank_card_add_account_hint), toast());
        type(form, R.id.et_user_bank_card_add_account, "6228480011223344");
        type(form, R.id.et_user_bank_card_add_real_name, "李师傅");
        // With no bank chosen, submit stops on the choose-bank toast.
        click(form, R.id.tv_user_bank_card_add_submit);
        assertEquals(str(R.string.user_choose_bank_tips), toast());
        click(form, R.id.tv_user_bank_card_add_bank_name);
        Opened banks = new Opened(form);
        waitUntil(() -> rows(banks.screen) == 5);
        // The second of the five banks listed; its name fills the bank field when the list
        // returns.
        tapRow(banks.screen, 1);
        banks.giveBack();
        assertEquals("中国农业银行", text(form, R.id.tv_user_bank_card_add_bank_name));
        type(form, R.id.et_user_bank_card_add_account_bank, "济南历城支行");
        ((CheckBox) form.findViewById(R.id.cb_bank_check)).setChecked(true);
        click(form, R.id.tv_user_bank_card_add_submit);
        waitForCalls("addUserBankCard", 1);
        waitToast(str(R.string.user_bank_card_add_success));
        edit.giveBack();
        assertEquals(2, server.bankCards.size());
        Map<String, Object> added = server.bankCards.get(1);
        assertEquals("中国农业银行", added.get("bankName"));
        // The added card is stored as the default.
        assertEquals("1", added.get("isDefault"));
        waitUntil(() -> rows(cards) == 2);
    }

    @Test
    public void j51BankListLoadsOnce() {
        for (int i = 0; i < 12; i++) {
            Map<String, Object> bank = new LinkedHashMap<>();
            bank.put("bankName", "城市商业银行" + i);
            server.banks.add(bank);
        }
        logIn(WORKER);
        UserBankListActivity banks = start(UserBankListActivity.class);
        // Five seeded banks plus twelve added ones give 17 rows, all in the first load.
        waitUntil(() -> rows(banks) == 17);
        scrollToEnd(banks);
        long end = System.currentTimeMillis() + 1000;
        // A second of real time with nothing loaded; the count stays 17, so no further page is
        // requested after scrolling to the end.
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(17, rows(banks));
    }

    @Test
    public void j51BankCardRefusedWithAWrongCode() {
        logIn(WORKER);
        UserBankCardManagerActivity cards = start(UserBankCardManagerActivity.class);
        more(cards);
        Activity form = next(cards);
        type(form, R.id.et_user_bank_card_add_code, "000000");
        type(form, R.id.et_user_bank_card_add_account, "6228480011223344");
        type(form, R.id.et_user_bank_card_add_real_name, "李师傅");
        ((TextView) form.findViewById(R.id.tv_user_bank_card_add_bank_name)).setText("中国银行");
        type(form, R.id.et_user_bank_card_add_account_bank, "济南支行");
        click(form, R.id.tv_user_bank_card_add_submit);
        waitForCalls("addUserBankCard", 1);
        waitToast("验证码错误");
        // The server's error shows as a toast, the form stays open, and only the seeded card
        // remains.
        assertFalse(form.isFinishing());
        assertEquals(1, server.bankCards.size());
    }

    // ---- J53, J56 ----

    @Test
    public void j53And56MyProfileAndSubmittedPhotos() {
        // Setting both identity images and one gallery photo marks every part of the profile as
        // uploaded.
        worker().put("frontImg", "/files/start.png");
        worker().put("backImg", "/files/start.png");
        List<Object> gallery = new ArrayList<>();
        Map<String, Object> photo = new LinkedHashMap<>();
        photo.put("galleryId", "1");
        photo.put("thumbImg", "/files/start.png");
        photo.put("sourceImg", "/files/start.png");
        photo.put("bigImg", "/files/start.png");
        gallery.add(photo);
        worker().put("userGalleryInfoEntityList", gallery);
        logIn(WORKER);
        UserPersonActivity person = start(UserPersonActivity.class);
        waitForCalls("getUserInfoByUserId", 1);
        waitUntil(() -> "历下维修一组".equals(text(person, R.id.tv_user_person_group)));
        assertEquals("李师傅", text(person, R.id.tv_user_person_name));
        assertEquals(str(R.string.male), text(person, R.id.tv_user_person_sex));
        // The age is the current year minus 1990, so it depends only on the year.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1990), text(person, R.id.tv_user_person_age));
        assertEquals("370102199008200033", text(person, R.id.tv_user_person_identity));
        for (int id : new int[]{R.id.tv_user_person_identity_photo, R.id.tv_user_person_custom_photo, R.id.tv_user_person_introduce}) {
            assertEquals(str(R.string.user_person_uploaded), text(person, id));
        }

        click(person, R.id.fl_user_person_identity_photo);
        Activity identity = next(person);
        waitForCalls("getUserInfoByUserId", 2);
        // Clears the queue, so the next intent is the one started by tapping the back image.
        shadowOf(identity).clearNextStartedActivities();
        click(identity, R.id.iv_user_identity_back);
        Intent browse = shadowOf(identity).getNextStartedActivity();
        assertEquals(PictureBrowserActivity.class.getName(), browse.getComponent().getClassName());
        // The back image opens the picture browser at position 1, after the front image at 0.
        assertEquals(1, browse.getIntExtra("flag_image_position", -1));

        click(person, R.id.fl_user_person_custom_photo);
        Activity custom = next(person);
        waitForCalls("getUserGalleryInfoList", 1);
        // calls are compared ignoring case; exactly one gallery request was made.
        assertEquals(1, server.calls.stream().filter("getUserGalleryInfoList"::equalsIgnoreCase).count());

        click(person, R.id.fl_user_person_introduce);
        Activity introduce = next(person);
        // The introduction screen loads the user again, the third user request, and shows the
        // account's self-introduction.
        waitForCalls("getUserInfoByUserId", 3);
        assertEquals("擅长水管、暖气维修，持电工证。", text(introduce, R.id.tv_see_introduce));
    }

    @Test
    public void j56PagesThatCannotLoadShowTheirFailedState() {
        logIn(WORKER);
        // Stopping the server makes every later request fail.
        server.stop();
        for (Class<? extends Activity> page : Arrays.asList(UserSeeIdentityPhotoActivity.class,
                UserSeeCustomPhotoActivity.class, UserSeeIntroduceActivity.class)) {
            Activity screen = start(page);
            // Each screen must show its load-failed text.
            waitUntil(() -> withText(screen.getWindow().getDecorView(), str(R.string.hhsoft_ui_load_failed)).isShown());
            // A loading dialog left showing after the failure fails the assertion named after the
            // page's class.
            assertFalse(page.getSimpleName(), ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void j53EmptyPartsOfTheProfileCannotBeOpened() {
        // With an empty introduction and, unlike j53And56, no identity images set, both entries
        // show not-uploaded.
        worker().put("userMark", "");
        logIn(WORKER);
        UserPersonActivity person = start(UserPersonActivity.class);
        waitForCalls("getUserInfoByUserId", 1);
        waitUntil(() -> str(R.string.user_person_no_uploaded).equals(text(person, R.id.tv_user_person_introduce)));
        assertEquals(str(R.string.user_person_no_uploaded), text(person, R.id.tv_user_person_identity_photo));
        // Empty parts are disabled, so tapping them opens nothing.
        assertFalse(person.findViewById(R.id.fl_user_person_identity_photo).isEnabled());
        assertFalse(person.findViewById(R.id.fl_user_person_introduce).isEnabled());
    }

    // ---- J54 ----

    @Test
    public void j54ChangeMyAvatar() throws IOException {
        pictures(1);
        logIn(WORKER);
        UserPersonActivity person = start(UserPersonActivity.class);
        waitForCalls("getUserInfoByUserId", 1);
        click(person, R.id.fl_user_person_head);
        pick(person, 1);
        waitForCalls("updateHeadImg", 1);
        waitToast("头像已修改");
        // The uploaded head path is stored on the server and in the user_head preference.
        String head = (String) worker().get("headImg");
        assertTrue(head, head.contains("/files/"));
        assertEquals(head, pref("user_head"));
    }

    // ---- J55 ----

    @Test
    public void j55SubmitWorkerInformation() throws IOException {
        pictures(3);
        Map<String, Object> me = server.account("13800000003");
        // Status "1" makes the order home show the no-edit cover, whose open button leads to the
        // form.
        me.put("approveStatus", "1");
        MainActivity main = (MainActivity) next(logIn("13800000003"));
        waitUntil(() -> str(R.string.user_info_no_edit).equals(text(main, R.id.tv_cover_stop_state)));
        // Counts group-list requests made so far, so the form's own request can be waited for as
        // one more.
        int groupLists = (int) server.calls.stream().filter("selectUserGroupList"::equalsIgnoreCase).count();
        click(main, R.id.tv_cover_stop_open);
        UserPersonInfoActivity form = (UserPersonInfoActivity) nextNamed(main, "UserPersonInfoActivity");
        waitUntil(() -> str(R.string.person_info_imperfect).equals(text(form, R.id.tv_person_info_state)));
        waitForCalls("selectUserGroupList", groupLists + 1);
        click(form, R.id.tv_person_info_submit);
        // The first missing item checked is the head image.
        assertEquals(str(R.string.personal_info_please_head), toast());

        click(form, R.id.fl_person_info_head);
        pick(form, 1);
        // The head picture is uploaded as soon as it is picked; the identity images bring uploads
        // two and three.
        waitForCalls("uploadFile", 1);
        type(form, R.id.et_person_info_name, "赵师傅");
        click(form, R.id.fl_person_info_sex);
        // The second sex option is female, sent to the server as "2".
        choose(1);
        assertEquals(str(R.string.female), text(form, R.id.tv_person_info_sex));
        type(form, R.id.et_person_info_identity, "370102199302030055");
        // The birthday field is filled from the typed identity number.
        assertEquals("1993-02-03", text(form, R.id.tv_person_info_birthday));
        click(form, R.id.fl_person_info_group);
        // The second group option, stored on the server as _applyGroupId "2".
        choose(1);
        assertEquals("历城维修二组", text(form, R.id.tv_person_info_group));
        click(form, R.id.iv_person_info_identity_face);
        pick(form, 1);
        waitForCalls("uploadFile", 2);
        click(form, R.id.iv_person_info_identity_back);
        pick(form, 1);
        waitForCalls("uploadFile", 3);
        // Two gallery photos are picked through the grid's add cell.
        tap(addCell(form, R.id.guiv_person_info_photo));
        pick(form, 2);
        type(form, R.id.et_person_info_profile, "门窗");
        click(form, R.id.tv_person_info_submit);
        // A profile this short is refused with the profile-input toast.
        assertEquals(str(R.string.personal_info_please_profile_input), toast());
        type(form, R.id.et_person_info_profile, "门窗安装维修五年经验，可上门。");
        click(form, R.id.tv_person_info_submit);
        waitForCalls("addAuthInfo", 1);
        waitToast("资料已提交，请等待审核");
        assertTrue(form.isFinishing());
        // A successful submit sets the approval status to "2", and the form closes.
        assertEquals("2", me.get("approveStatus"));
        assertEquals("2", me.get("sex"));
        assertEquals("1993-02-03", me.get("birthday"));
        assertEquals("2", me.get("_applyGroupId"));
        assertTrue(((String) me.get("frontImg")).contains("/files/"));
        assertTrue(((String) me.get("backImg")).contains("/files/"));
        assertEquals(2, ((List<?>) me.get("userGalleryInfoEntityList")).size());
        // the order home follows the new status
        waitUntil(() -> str(R.string.user_info_wait_examine).equals(text(main, R.id.tv_cover_stop_state)));
    }

    // ---- J57 ----

    @Test
    public void j57SendFeedback() throws IOException {
        pictures(1);
        logIn(WORKER);
        UserSettingFeedbackActivity feedback = start(UserSettingFeedbackActivity.class);
        more(feedback);
        // Sending with an empty description gives the description toast.
        assertEquals(str(R.string.detailed_description_question), toast());
        type(feedback, R.id.et_feed_back_content, "接单列表偶尔不刷新");
        // A phone number that is too short gives the true-phone toast.
        type(feedback, R.id.et_feed_back_phone, "1380000");
        more(feedback);
        assertEquals(str(R.string.please_input_true_phone), toast());
        type(feedback, R.id.et_feed_back_phone, "13800000002");
        ((RadioButton) feedback.findViewById(R.id.rb_feed_back_type_3)).setChecked(true);
        tap(addCell(feedback, R.id.guiv_feed_back));
        pick(feedback, 1);
        more(feedback);
        waitForCalls("addFeedback", 1);
        waitToast("感谢您的反馈");
        assertTrue(feedback.isFinishing());
        Map<String, Object> sent = server.feedback.get(0);
        assertEquals("接单列表偶尔不刷新", sent.get("content"));
        assertEquals("3", sent.get("feedbackType"));
        assertEquals(1, ((List<?>) sent.get("images")).size());
    }

    // ---- the six-digit password pad (PutInPwdActivity, no subclass in the app) ----

    public static class PadActivity extends PutInPwdActivity {
        /**
         * Collects every password the pad reports as complete, in order.
         */
        final List<String> completed = new ArrayList<>();

        @Override
        protected void onPageLoad() {
        }

        @Override
        protected void onPswInPutComplete(String psw, PopupWindow popupWindow) {
            completed.add(psw);
        }

        void open() {
            // Opens the pad with the register-password string as its title.
            putInPsw(R.string.register_pwd);
        }
    }

    @Test
    public void passwordPadCompletesOnceForSixDigits() {
        PadActivity pad = start(PadActivity.class);
        pad.open();
        // A bare view carrying the "1" key's id, so onClick treats it as that key press.
        View key = new View(pad);
        key.setId(R.id.tv_psw_1);
        // Seven presses, one more than the pad's six digits.
        for (int i = 0; i < 7; i++) {
            pad.onClick(key);
        }
        // The pad completes exactly once, with "111111"; the seventh press adds no second
        // completion.
        assertEquals(Collections.singletonList("111111"), pad.completed);
    }
}

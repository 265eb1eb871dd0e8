/*
 * Robolectric tests of the overseas withdraw screen, driven through its views. useItems() stores
 * cash and bear item lists in the test server's settings, and earn() plays the game side to put a
 * balance in the wallet. start() or open() then builds the activity, which loads both grids from
 * the config endpoints. The tests pick items and press claim, confirm and back, reading toasts,
 * visibility, coloured spans, recorded requests and tracked events. Server refusals set inside a
 * test are undone in its finally block, so they don't reach later tests.
 */
package com.valrera.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.valrera.android.GameTest;
import com.valrera.android.sdk.loading.LoadingDialog;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

public class Withdraw2048OverseaActivityTest extends GameTest {
    /**
     * Layout ids of the cash grid and the bear grid; the helpers take one of them as their grid
     * argument.
     */
    private static final int AMOUNTS = R.id.amount_rv, BEARS = R.id.bear_rv;
    /**
     * The activity under test, replaced on every start().
     */
    private Withdraw2048OverseaActivity a;

    /** Cash items: 0 costs what one claim pays, 1 none left, 2 balance short, 3 login days short,
     * 4 level short, 5 free; bear items: 0 needs one 2048, 1 none left, 2 level short, 3 free. */
    private static void useItems() {
        // The cash list's ids come back in apply requests: item 0 sends id 1, and item 5, the free
        // one, sends id 6.
        server.settings.add("withdraw", JsonParser.parseString("[{id:1,balance:'1000',type:1,residue:1},"
                + "{id:2,balance:'0',type:1,residue:0},{id:3,balance:'20000',type:2,residue:3,totalDdays:3,totalLevel:2},"
                + "{id:4,balance:'0',type:2,residue:3,totalDdays:3,totalLevel:2},"
                + "{id:5,balance:'0',type:2,residue:3,totalDdays:0,totalLevel:2},{id:6,balance:'0',type:1,residue:1}]"));
        // spTotalGates is the merge count an item needs: item 0 shows "total 2048 merges reach 1",
        // and its apply request sends id 11.
        server.settings.add("bear", JsonParser.parseString("[{id:11,balance:'10000',spTotalGates:1,residue:1,totalLevel:0},"
                + "{id:12,balance:'0',spTotalGates:0,residue:0,totalLevel:0},{id:13,balance:'0',spTotalGates:0,residue:1,totalLevel:2},"
                + "{id:14,balance:'0',spTotalGates:0,residue:1,totalLevel:0}]"));
    }

    /** The game's part: merges until a reward is offered, then claims it (1000) without a video. */
    private void earn() throws Exception {
        RedPacketServiceV3 rp = ServiceManager.getService(RedPacketServiceV3.class);
        // syntheticCheck is called again until a config shows up; the wait ends either when a
        // config arrives or when isGetConfig turns false, which means this check offered nothing.
        while (bridge("redpacket_config").isEmpty()) {
            rp.syntheticCheck();
            waitFor(() -> !RedPacketServiceV3.isGetConfig || !bridge("redpacket_config").isEmpty());
        }
        // The false argument claims the first offered config without a video, which adds 1000 to
        // the balance.
        rp.handleRedPacketClick(bridge("redpacket_config").get(0).getJSONObject("config").getString("configId"), false);
        waitFor(() -> !bridge("redpacket_got").isEmpty());
    }

    private void start() {
        // setup() takes the activity through create, start and resume, and that starts both config
        // loads.
        a = Robolectric.buildActivity(Withdraw2048OverseaActivity.class).setup().get();
    }

    private void open() {
        start();
        // Both adapters are set only after both configs have been answered.
        waitFor(() -> grid(AMOUNTS).getAdapter() != null && grid(BEARS).getAdapter() != null);
    }

    private RecyclerView grid(int id) {
        return a.findViewById(id);
    }

    /** Item i of a grid, laid out afresh at 1080 px wide. */
    private View item(int grid, int i) {
        RecyclerView r = grid(grid);
        // The grid is measured and laid out here because findViewHolderForAdapterPosition finds a
        // holder only after a layout pass. The exact 1080 px width gives three 360 px columns,
        // which the opening test checks.
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.AT_MOST));
        r.layout(0, 0, 1080, r.getMeasuredHeight());
        // Throws NullPointerException when position i doesn't fit in the 2400 px of height.
        return r.findViewHolderForAdapterPosition(i).itemView;
    }

    private boolean selected(int grid, int i) {
        // Only a selected item gets a bitmap background, so the background's type shows whether it
        // is selected.
        return item(grid, i).getBackground() instanceof BitmapDrawable;
    }

    private void pick(int grid, int i) {
        item(grid, i).performClick();
        // Idles after the click so the checks that follow see what it posted.
        idle();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** The latest toast of this click, or null. */
    private String toastOf(int id) {
        // Resets first, so a toast from an earlier click isn't returned; a null result means this
        // click raised no toast.
        ShadowToast.reset();
        click(id);
        return ShadowToast.getTextOfLatestToast();
    }

    private String claim(int grid, int i) {
        pick(grid, i);
        return toastOf(R.id.claim_fl);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, without key events.
     */
    private void type(int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private boolean shown(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Each text with the pieces coloured in it, as "text {piece|piece}". */
    private String lines(int... ids) {
        // Non-spanned text gives empty braces, and each coloured piece ends in '|', e.g. "Withdraw
        // Rp 5000: conditions {Rp 5000|} ".
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            CharSequence t = ((TextView) a.findViewById(id)).getText();
            b.append(t).append(" {");
            if (t instanceof Spanned) {
                Spanned s = (Spanned) t;
                for (ClickableSpan c : s.getSpans(0, t.length(), ClickableSpan.class)) {
                    b.append(t.subSequence(s.getSpanStart(c), s.getSpanEnd(c))).append('|');
                }
            }
            b.append("} ");
        }
        return b.toString();
    }

    private String conditions() {
        // Reads whichever conditions panel is visible: the bear panel while a bear item is chosen,
        // else the cash panel.
        return shown(R.id.bear_info_ll) ? lines(R.id.bear_warn_info_1_text, R.id.bear_warn_info_2_text)
                : lines(R.id.warn_info_1_text, R.id.warn_info_2_text);
    }

    /** A back press as the system delivers it: key down, then key up. */
    private void back() {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.dispatchKeyEvent(down);
        // changeAction keeps the down event's key code, so the activity sees one complete back
        // press.
        a.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
        idle();
    }

    private void fillForm() {
        // Fills the two fields the default form shows (name and account), then opens the confirm
        // panel.
        type(R.id.withdrawConfirm_name_et, "Budi");
        type(R.id.withdrawConfirm_account_et, "0812");
        click(R.id.confirm_fl);
    }

    private static JsonObject last(String action) {
        List<JsonObject> all = server.requests(action);
        // Throws if that action was never requested.
        return all.get(all.size() - 1);
    }

    @Test
    public void openShowsLoadingThenBothGridsWithTheFirstAmountSelected() throws Exception {
        // earn() gives a balance of Rp 1000, and add2048Count raises the stored merge count to 1.
        earn();
        ServiceManager.getService(RedPacketServiceV3.class).add2048Count();
        waitFor(() -> DataCenter.getInt("2048_count", 0) == 1);
        // The local count is set to 9 so the check after opening can show that the screen puts
        // back 1 instead of keeping 9.
        DataCenter.putInt("2048_count", 9);
        // Cleared so the synthetic_count check below counts only calls made by this opening.
        bridgeCalls.clear();
        int asked = server.requests("osea/withdraw/bear/config").size();
        Dialog loading;
        synchronized (server) { // the server answers under its own lock: no answer before this ends
            start();
            // Read inside the lock, so the loading dialog is checked before any config answer can
            // close it.
            loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        }
        waitFor(() -> grid(AMOUNTS).getAdapter() != null && grid(BEARS).getAdapter() != null);
        assertFalse(loading.isShowing());
        // No useItems() here, so these are the default config's items.
        String[] amounts = {"Rp 5000", "Rp 20000", "Rp 50000"}, bears = {"Rp 10000", "Rp 30000", "Rp 80000"};
        int[] gates = {1, 5, 20};
        for (int i = 0; i < 3; i++) {
            // Each item starts at 360 px times its column, e.g. item 2 at 720.
            assertEquals(360 * i, item(AMOUNTS, i).getLeft());
            assertEquals(360 * i, item(BEARS, i).getLeft());
            assertEquals(amounts[i], text(item(AMOUNTS, i), R.id.amount_tv));
            assertEquals(bears[i], text(item(BEARS, i), R.id.amount_tv));
            assertEquals("2048 merges :" + gates[i], text(item(BEARS, i), R.id.bear_info_tv));
        }
        assertEquals("Rp 1000", text(R.id.cashValue));
        assertEquals("1", text(R.id.bearValue));
        // Opening fetched the bear config once more and replaced the local 9 with 1.
        assertEquals(1, DataCenter.getInt("2048_count", 0));
        assertEquals(1, bridge("synthetic_count").size());
        assertEquals(asked + 1, server.requests("osea/withdraw/bear/config").size());
        // With no click, the first cash item starts selected and no bear item is selected.
        assertTrue(selected(AMOUNTS, 0));
        assertFalse(selected(AMOUNTS, 1) || selected(BEARS, 0));
        assertTrue(shown(R.id.amount_info_ll) && !shown(R.id.bear_info_ll));
        assertEquals("Withdraw Rp 5000: conditions {Rp 5000|} ", lines(R.id.warn_title_text));
        assertEquals("[Condition]: wallet balance reaches Rp 5000 {Rp 5000|} [Current balance]: Rp 1000 {Rp 1000|} ", conditions());
    }

    @Test
    public void choosingAnItemKeepsOneSelectionAndShowsItsConditions() {
        // No earn() here, so the balance, merge count and level are all 0 in the texts below.
        useItems();
        open();
        pick(BEARS, 0);
        assertTrue(selected(BEARS, 0) && !selected(AMOUNTS, 0));
        assertTrue(shown(R.id.bear_info_ll) && !shown(R.id.amount_info_ll));
        assertEquals("Withdraw Rp 10000: conditions {Rp 10000|} ", lines(R.id.bear_warn_title_text));
        // Bear item 0 needs one merge and the count is 0.
        assertEquals("[Condition]: total 2048 merges reach 1 {1|} [Current merges]: 0 {0|} ", conditions());
        pick(BEARS, 2);
        assertEquals("[Condition]: reach Level 2 {Level 2|} [Current level]: Level 0 {0|} ", conditions());
        pick(AMOUNTS, 2);
        assertTrue(selected(AMOUNTS, 2) && !selected(BEARS, 2) && !selected(AMOUNTS, 0));
        // Cash item 2 needs a balance of Rp 20000 while the balance is Rp 0.
        assertEquals("[Condition]: wallet balance reaches Rp 20000 {Rp 20000|} [Current balance]: Rp 0 {Rp 0|} ", conditions());
        pick(AMOUNTS, 3);
        // Item 3 has totalDdays 3 and shows a day condition; 1 day has been reached so far.
        assertEquals("[Condition]: log in for 3 days in total and make 5 merges of 2048 every day "
                + "{3 days|make 5 merges of 2048 every day|} [Days reached]: 1 {1|} ", conditions());
        pick(AMOUNTS, 4);
        // Item 4 has totalDdays 0, so only its level condition shows.
        assertEquals("[Condition]: reach Level 2 {Level 2|} [Current level]: Level 0 {0|} ", conditions());
        // Country "2", the value the Brazil test uses, still gives these English texts.
        setInit("country", new JsonPrimitive("2"));
        pick(AMOUNTS, 4);
        assertEquals("[Condition]: reach Level 2 {Level 2|} [Current level]: Level 0 {0|} ", conditions());
        // Country "14" gives Arabic texts with no coloured pieces.
        setInit("country", new JsonPrimitive("14"));
        pick(AMOUNTS, 4);
        assertEquals("0Rpشروط الانسحاب  {} ", lines(R.id.warn_title_text));
        assertEquals("[شرط الاستخراج]: الوصول إلى المستوى2 {} [المستوى الحالي]: المستوى0 {} ", conditions());
        // Country "15" gives different Arabic wording for the bear condition.
        setInit("country", new JsonPrimitive("15"));
        pick(BEARS, 0);
        assertEquals("[شروط الاستخراج]: استهلاك 2048 1 {} [إجمالي عدد التركيبات الحالية]:0 {} ", conditions());
    }

    @Test
    public void claimChecksTheChosenItemThenOpensTheForm() {
        useItems();
        // Holding the lock keeps both configs unanswered, so claim is pressed while nothing is
        // selected.
        synchronized (server) {
            start();
            assertEquals("Please choose an amount", toastOf(R.id.claim_fl));
        }
        waitFor(() -> grid(AMOUNTS).getAdapter() != null && grid(BEARS).getAdapter() != null);
        String shortOf = "Your balance isn't enough yet. Watch videos to earn more rewards.", none = "No withdrawals of this amount are left";
        // Item 0 costs Rp 1000 and the balance is 0, so it gets the balance toast, not the
        // none-left toast.
        assertEquals(shortOf, claim(AMOUNTS, 0));
        assertEquals(none, claim(AMOUNTS, 1));
        assertEquals(shortOf, claim(AMOUNTS, 2));
        assertEquals("Not enough login days yet", claim(AMOUNTS, 3));
        assertEquals("Withdrawal conditions not met yet", claim(AMOUNTS, 4));
        assertEquals("Not enough 2048 merges yet", claim(BEARS, 0));
        assertEquals(none, claim(BEARS, 1));
        assertEquals("Withdrawal conditions not met yet", claim(BEARS, 2));
        // None of the refused claims opened the form.
        assertFalse(shown(R.id.withdrawConfirm_rl));
        // Bear item 3 has no condition and a residue of 1, so claim raises no toast and opens the
        // form.
        assertNull(claim(BEARS, 3));
        assertTrue(shown(R.id.withdrawConfirm_rl));
        click(R.id.withdrawConfirmClose);
        assertNull(claim(AMOUNTS, 5));
        // With the default country the form shows the first pay-type row plus the name and account
        // fields.
        assertTrue(shown(R.id.withdrawConfirm_rl) && shown(R.id.yinni_pay_type_ll) && !shown(R.id.baxi_pay_type_ll));
        assertTrue(shown(R.id.withdrawConfirm_name_ll) && shown(R.id.withdrawConfirm_account_ll) && !shown(R.id.withdrawConfirm_email_ll));
        setInit("country", new JsonPrimitive("2"));
        // The cash item chosen before is still selected, so claim opens the form again under the
        // new country.
        click(R.id.claim_fl);
        assertTrue(shown(R.id.baxi_pay_type_ll) && !shown(R.id.yinni_pay_type_ll));
        assertTrue(shown(R.id.withdrawConfirm_email_ll) && !shown(R.id.withdrawConfirm_name_ll) && !shown(R.id.withdrawConfirm_account_ll));
    }

    @Test
    public void confirmChecksTheFormAndShowsWhatWasTyped() {
        useItems();
        open();
        claim(AMOUNTS, 5);
        assertEquals("Please enter your name", toastOf(R.id.confirm_fl));
        type(R.id.withdrawConfirm_name_et, "Budi");
        assertEquals("Please enter your account", toastOf(R.id.confirm_fl));
        // 18 digits are refused.
        type(R.id.withdrawConfirm_account_et, "123456789012345678");
        assertEquals("Incorrect account number", toastOf(R.id.confirm_fl));
        assertFalse(shown(R.id.infoConfirm_rl));
        // 17 digits with spaces around them pass, and the info panel shows them trimmed.
        type(R.id.withdrawConfirm_account_et, " 12345678901234567 ");
        // The pay type picked here becomes the account type shown on the info panel.
        click(R.id.ovo_tv);
        assertNull(toastOf(R.id.confirm_fl));
        assertTrue(shown(R.id.infoConfirm_rl) && shown(R.id.withdrawInfoConfirm_name_ll) && !shown(R.id.withdrawInfoConfirm_email_area_ll));
        assertEquals("Budi", text(R.id.withdrawInfoConfirm_name_et));
        assertEquals("12345678901234567", text(R.id.withdrawInfoConfirm_account_et));
        assertEquals("OVO", text(R.id.account_type_tv));
        // Update closes the info panel and leaves the form open.
        click(R.id.infoupdate_fl);
        assertFalse(shown(R.id.infoConfirm_rl));
        click(R.id.confirm_fl);
        click(R.id.infoupdate_fl);
        assertEquals(1, events("Withdrawal_return").size());
        assertEquals(1, events("Withdrawal_show_B").size());
        setInit("country", new JsonPrimitive("2"));
        click(R.id.claim_fl);
        // Under country "2" the email is the only field checked.
        assertEquals("Please enter your email", toastOf(R.id.confirm_fl));
        type(R.id.withdrawConfirm_email_et, "budi@mail.id");
        click(R.id.confirm_fl);
        assertTrue(shown(R.id.withdrawInfoConfirm_email_area_ll) && !shown(R.id.withdrawInfoConfirm_name_ll));
        assertEquals("budi@mail.id", text(R.id.withdrawInfoConfirm_email_et));
        assertEquals("PAGBANK", text(R.id.account_type_tv));
    }

    @Test
    public void withdrawSendsTheRequestAndShowsTheTip() throws Exception {
        useItems();
        earn();
        ServiceManager.getService(RedPacketServiceV3.class).add2048Count();
        waitFor(() -> DataCenter.getInt("2048_count", 0) == 1);
        open();
        assertEquals("Rp 1000", text(R.id.cashValue));
        int configs = server.requests("osea/withdraw/config").size();
        RecyclerView.Adapter<?> before = grid(AMOUNTS).getAdapter();
        // Item 0 costs Rp 1000, exactly the earned balance, so the claim passes.
        claim(AMOUNTS, 0);
        fillForm();
        click(R.id.infoconfirm_fl);
        waitFor(() -> shown(R.id.witdrawResultSpan));
        JsonObject sent = last("osea/withdraw/apply");
        // DANA is sent as the pay type when none has been picked.
        assertEquals("1 DANA 0812 Budi", sent.get("id") + " " + sent.get("payType").getAsString() + " "
                + sent.get("accountNo").getAsString() + " " + sent.get("fullName").getAsString());
        assertEquals("Withdrawal submitted: Rp 1000 {1000|} ", lines(R.id.rewardText));
        // The event suffix scales with the amount: Rp 1000 gives 0.10000000 here and Rp 10000
        // gives 1.00000000 below.
        assertEquals(1, events("JB_WITHDRAW:0.10000000").size());
        assertEquals("Rp 0", text(R.id.cashValue));
        // A successful apply reloads the cash config, which sets a new adapter; the next check
        // shows it was requested exactly once more.
        waitFor(() -> grid(AMOUNTS).getAdapter() != before);
        assertEquals(configs + 1, server.requests("osea/withdraw/config").size());
        // Bear item 0 needs one merge, and add2048Count supplied it.
        claim(BEARS, 0);
        // The fields typed by fillForm() are still filled, so confirm passes without typing.
        click(R.id.confirm_fl);
        click(R.id.infoconfirm_fl);
        waitFor(() -> text(R.id.bearValue).equals("0"));
        assertEquals(11, last("osea/withdraw/bear/apply").get("id").getAsInt());
        assertEquals("Withdrawal submitted: Rp 10000 {10000|} ", lines(R.id.rewardText));
        assertEquals(1, events("JB_WITHDRAW:1.00000000").size());
        // The bear withdrawal also sets the stored merge count back to 0.
        assertEquals(0, DataCenter.getInt("2048_count", -1));
        // Code 2002 on the next cash apply; the finally block lifts the refusal with code 0 and a
        // null message.
        server.refuse("osea/withdraw/apply", 2002, "balance not enough");
        try {
            claim(AMOUNTS, 5);
            click(R.id.confirm_fl);
            ShadowToast.reset();
            int asked = server.requests("osea/withdraw/config").size();
            // The lock holds the apply answer, so the loading dialog is seen while it waits.
            synchronized (server) {
                click(R.id.infoconfirm_fl);
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
            }
            waitFor(() -> "Network error. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // A refused apply doesn't reload the cash config.
            assertEquals(asked, server.requests("osea/withdraw/config").size());
            assertEquals(1, events("Withdrawal_confirm").size());
        } finally {
            server.refuse("osea/withdraw/apply", 0, null);
        }
    }

    @Test
    public void backClosesThePanelThenTheTipThenTheFormThenTheScreen() {
        useItems();
        open();
        claim(AMOUNTS, 5);
        fillForm();
        click(R.id.infoconfirm_fl);
        waitFor(() -> shown(R.id.witdrawResultSpan));
        assertTrue(shown(R.id.infoConfirm_rl) && shown(R.id.withdrawConfirm_rl));
        back();
        // Each back press closes only the top layer: first the info panel.
        assertTrue(!shown(R.id.infoConfirm_rl) && shown(R.id.witdrawResultSpan));
        back();
        assertTrue(!shown(R.id.witdrawResultSpan) && shown(R.id.withdrawConfirm_rl));
        back();
        // The third press closes the form but doesn't finish the screen.
        assertFalse(shown(R.id.withdrawConfirm_rl) || a.isFinishing());
        int asked = server.requests("osea/account/info").size();
        back();
        assertTrue(a.isFinishing());
        // Robolectric's onBackPressed marks the activity finished without calling its finish(),
        // which the system calls after a back press; so the test makes that call.
        a.finish();
        // Finishing asks for account info once.
        waitFor(() -> server.requests("osea/account/info").size() == asked + 1);
    }

    @Test
    public void aRefusedConfigLeavesItsGridEmptyAndTheOtherUsable() {
        useItems();
        // Status 500 refuses only the cash config.
        server.refuse("osea/withdraw/config", 500, "down");
        try {
            start();
            // The bear grid still loads, and the refusal shows an error toast.
            waitFor(() -> grid(BEARS).getAdapter() != null && "An error occurred".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(grid(AMOUNTS).getAdapter());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // With no cash grid, nothing starts selected.
            assertEquals("Please choose an amount", toastOf(R.id.claim_fl));
            assertNull(claim(BEARS, 3));
            assertTrue(shown(R.id.withdrawConfirm_rl));
            server.refuse("osea/withdraw/config", 0, null);
            server.refuse("osea/withdraw/bear/config", 500, "down");
            // Cleared so the check below can show that a failed bear config makes no
            // synthetic_count call.
            bridgeCalls.clear();
            start();
            waitFor(() -> grid(AMOUNTS).getAdapter() != null && !server.requests("osea/withdraw/bear/config").isEmpty());
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertNull(grid(BEARS).getAdapter());
            // The bear count stays empty when its config fails.
            assertEquals("", text(R.id.bearValue));
            assertTrue(bridge("synthetic_count").isEmpty());
            assertNull(claim(AMOUNTS, 5));
        } finally {
            server.refuse("osea/withdraw/config", 0, null);
            server.refuse("osea/withdraw/bear/config", 0, null);
        }
    }

    @Test
    public void brazilSendsTheEmailAndPagbankAndRatesTheEventInDollarsWithADot() throws Exception {
        useItems();
        earn();
        setInit("country", new JsonPrimitive("2"));
        Locale locale = Locale.getDefault();
        // GERMANY uses a comma as its decimal separator, so the event name below shows the amount
        // is still formatted with a dot.
        Locale.setDefault(Locale.GERMANY);
        try {
            open();
            claim(AMOUNTS, 0);
            type(R.id.withdrawConfirm_email_et, "ana@mail.br");
            click(R.id.confirm_fl);
            click(R.id.infoconfirm_fl);
            waitFor(() -> shown(R.id.witdrawResultSpan));
        } finally {
            Locale.setDefault(locale);
        }
        JsonObject sent = last("osea/withdraw/apply");
        // Under country "2" the email goes as accountNo and the pay type is PAGBANK.
        assertEquals("ana@mail.br qwe PAGBANK", sent.get("accountNo").getAsString() + " "
                + sent.get("fullName").getAsString() + " " + sent.get("payType").getAsString());
        assertEquals(1, events("JB_WITHDRAW:200.00000000").size());
    }
}

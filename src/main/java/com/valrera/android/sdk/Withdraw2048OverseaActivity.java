/*
 * Shows a withdrawal screen with two grids of choices: cash amount items and "bear" items that
 * need a gate count. Their lists come from two config requests started in initData. A tap in
 * either grid goes through amountItemChecked, which keeps one selection across both grids, stores
 * it in selectedItem or selectedBearItem, sets mBear and fills the matching requirement panel. The
 * claim button checks that item's requirements, opens an input overlay for account details, then a
 * read-only confirmation overlay whose confirm button sends the withdrawal for the grid named by
 * mBear. On success a result overlay appears and the matching config may reload; the back key
 * closes overlays before leaving.
 */
package com.valrera.android.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrera.android.sdk.utils.IDT;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.yinsi.DensityUtils;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.WithdrawBearConfigCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawConfigCallback;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.module.WithdrawConfigBearBean;
import com.valrera.android.xsbusi.module.WithdrawConfigBearData;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;
import com.valrera.android.xsbusi.utils.Utils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Withdraw2048OverseaActivity extends BaseActivity {

    /**
     * The amount grid and its adapter; the adapter is rebuilt on each amount config load.
     */
    private RecyclerView amount_rv;
    private AmountAdapter mAdapter;
    private FrameLayout amount_bg;
    private TextView warn_info_2_text;
    private TextView warn_info_1_text;
    private TextView warn_title_text;
    /**
     * Requirement panel for amount items; updateInfo and updateBearInfo each show one of the two
     * panels and hide the other.
     */
    private LinearLayout amount_info_ll;
    private FrameLayout claim_fl;
    private FrameLayout infoupdate_fl;
    private FrameLayout infoconfirm_fl;
    private TextView tvCashValue;
    /**
     * The bear grid and its adapter; the adapter is rebuilt on each bear config load.
     */
    private RecyclerView bear_rv;
    private BearAdapter mBearAdapter;
    private LinearLayout bear_info_ll;
    private FrameLayout bear_bg;
    private TextView bear_warn_info_2_text;
    private TextView bear_warn_info_1_text;
    private TextView bear_warn_title_text;
    /**
     * Shows spTotalGate from the latest bear config, set each time that config arrives.
     */
    private TextView bearValue;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through IDT.attachBaseContext before the framework attaches
        // it, so resources and strings read by this activity come from the wrapped context.
        super.attachBaseContext(IDT.attachBaseContext(newBase));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ppl_activity_layout_oversea_withdraw_2048;
    }

    @Override
    protected void initData() {
        // Both configs are requested at once and their callbacks can arrive in either order; each
        // one calls hideLoading, so the first to arrive hides the loading view.
        showLoading();
        updateWithdrawConfig();
        updateWithdrawBearConfig();
    }

    private void updateWithdrawBearConfig() {
        // Fetches the bear config; the callback may run off the main thread, so all view work is
        // posted with runOnUiThread.
        ServiceManager.getService(WithdrawServiceV5.class).getWithdrawBearConfig(new WithdrawBearConfigCallback() {
            @Override
            public void onWithdrawConfigGet(final WithdrawConfigBearData config) {
                // A null config returns here without hiding the loading view or showing a toast.
                if (config == null) return;

                // Skips the update when the activity is already closing, so views of a finished
                // screen are not touched.
                if (isFinishing()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (config != null){
                            // A reload keeps a chosen bear item chosen, at the same place in the new list.
                            int selected = mBear ? withdrawBearConfig.xiGuaExplainV3.withdrawConfigs.indexOf(selectedBearItem) : -1;
                            // withdrawBearConfig must be replaced before amountItemChecked runs,
                            // because that method reads its item list by position from this field.
                            withdrawBearConfig = config.data;
                            // The adapter holds the same list object as withdrawBearConfig, so
                            // isSelected flags set later in amountItemChecked show after
                            // notifyDataSetChanged.
                            mBearAdapter = new BearAdapter(config.data.xiGuaExplainV3.withdrawConfigs);
                            bear_rv.setAdapter(mBearAdapter);
                            // The bounds check drops the selection when the item is gone (indexOf
                            // gives -1) or the new list is shorter. In that case no bear item is
                            // re-marked; mBear and selectedBearItem keep their old values.
                            if (selected >= 0 && selected < config.data.xiGuaExplainV3.withdrawConfigs.size()) {
                                amountItemChecked(true, selected);
                            }
                            bearValue.setText(String.valueOf(config.data.xiGuaExplainV3.spTotalGate));
                            // Stores the gate total under KEY_2048_COUNT, then sends the
                            // "synthetic_count" callback with an empty JSON object through the
                            // bridge.
                            DataCenter.putInt(RedPacketServiceV3.KEY_2048_COUNT,config.data.xiGuaExplainV3.spTotalGate);
                            BridgeHelper.getBridge().XSSdkCallback("synthetic_count","{}");
                        }else {
                            showToast("An error occurred");
                        }
                    }
                });
            }
        });
    }

    private void updateWithdrawConfig() {
        // Fetches the amount config through XSBusiSdk; as with the bear config, UI work is posted
        // to the main thread.
        XSBusiSdk.getNewWithdrawConfig(new WithdrawConfigCallback() {
            @Override
            public void onWithdrawConfigGet(final WithdrawConfigBean config) {
                if (isFinishing()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (config != null){
                            // withdrawConfig is set before amountItemChecked, which reads
                            // withdrawConfigs from this field by position.
                            withdrawConfig = config;
                            mAdapter = new AmountAdapter(config.withdrawConfigs);
                            amount_rv.setAdapter(mAdapter);
                            // Each load, including a reload after a withdrawal, selects the first
                            // amount item and sets mBear to false, clearing any bear selection.
                            // The list must hold at least one item, because get(0) is called on
                            // it.
                            amountItemChecked(false,0);
                            // amountItemChecked has already stored this same item in selectedItem;
                            // this assignment repeats it.
                            selectedItem = config.withdrawConfigs.get(0);
                        }else {
                            showToast("An error occurred");
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();

        amount_rv = findViewById(R.id.amount_rv);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) amount_rv.getLayoutParams();
        // Both grids get a height of 1.12 times the screen width, truncated to int. For example, a
        // width of 1080 px gives 1209 px.
        int itemHeight = (int) (DensityUtils.getScreenWidth(this) * 1.12);
        lp.height = itemHeight;
        amount_rv.setLayoutParams(lp);

        // Three columns per row; the bear grid below uses the same layout.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        amount_rv.setLayoutManager(layoutManager);

        bear_rv = findViewById(R.id.bear_rv);
        FrameLayout.LayoutParams lp_bear = (FrameLayout.LayoutParams) bear_rv.getLayoutParams();
        lp_bear.height = itemHeight;
        bear_rv.setLayoutParams(lp_bear);

        GridLayoutManager layoutManager_bear = new GridLayoutManager(getApplicationContext(), 3);
        bear_rv.setLayoutManager(layoutManager_bear);


        // Views of the account input overlay; showWithdrawInputView later looks up the rest of its
        // fields and sets which ones are visible.
        withdrawConfirm_rl = findViewById(R.id.withdrawConfirm_rl);
        withdrawConfirmClose = findViewById(R.id.withdrawConfirmClose);
        confirm_fl = findViewById(R.id.confirm_fl);
        withdrawConfirm_account_et = findViewById(R.id.withdrawConfirm_account_et);
        withdrawConfirm_name_et = findViewById(R.id.withdrawConfirm_name_et);
        withdrawConfirm_email_et = findViewById(R.id.withdrawConfirm_email_et);
        dana_tv = findViewById(R.id.dana_tv);
        ovo_tv = findViewById(R.id.ovo_tv);



        // Closing the input overlay only hides it; the text already typed stays in the fields for
        // the next time it opens.
        withdrawConfirmClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                withdrawConfirm_rl.setVisibility(View.GONE);

            }
        });

        confirm_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // confirm() validates the typed fields and opens the confirmation overlay only
                // when they pass.
                confirm();

            }
        });

        dana_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each toggle sets payType and swaps the two backgrounds, so the highlighted
                // toggle matches the value sent with the withdrawal.
                payType = "DANA";
                dana_tv.setBackgroundResource(R.mipmap.ppl_ic_withdrawconfirm_selected);
                ovo_tv.setBackgroundResource(R.mipmap.ppl_ic_withdrawconfirm_unselected);
            }
        });

        ovo_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payType = "OVO";
                ovo_tv.setBackgroundResource(R.mipmap.ppl_ic_withdrawconfirm_selected);
                dana_tv.setBackgroundResource(R.mipmap.ppl_ic_withdrawconfirm_unselected);
            }
        });
        tvCashValue = findViewById(R.id.cashValue);
        tvCashValue.getPaint().setFakeBoldText(true);
        // Cash label: withdraw_unit, a space, then the SDK cash amount formatted by
        // Utils.formatNumber. It is refreshed again after each amount withdrawal.
        tvCashValue.setText(getString(R.string.withdraw_unit) + " " + Utils.formatNumber(XSBusiSdk.getCashAmount()));
        bearValue =findViewById(R.id.bearValue);
        bearValue.getPaint().setFakeBoldText(true);
        claim_fl = findViewById(R.id.claim_fl);
        claim_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mBear, set by the last amountItemChecked call, decides which grid's selection is
                // checked; a null selection gives the choose_amount toast.
                if (!mBear) {
                    withdraw(selectedItem);
                } else {
                    withdraw(selectedBearItem);
                }


            }
        });
        warn_info_2_text = findViewById(R.id.warn_info_2_text);
        warn_info_1_text = findViewById(R.id.warn_info_1_text);
        warn_title_text = findViewById(R.id.warn_title_text);
        bear_warn_info_2_text = findViewById(R.id.bear_warn_info_2_text);
        bear_warn_info_1_text = findViewById(R.id.bear_warn_info_1_text);
        bear_warn_title_text = findViewById(R.id.bear_warn_title_text);
        amount_info_ll = findViewById(R.id.amount_info_ll);
        bear_info_ll = findViewById(R.id.bear_info_ll);
        amount_bg = findViewById(R.id.amount_bg);
        bear_bg = findViewById(R.id.bear_bg);


        // These set up withdrawSucTip and infoConfirm_rl; onKeyDown reads both, so they must run
        // before any back key press is handled.
        initConfirmView();
        initWithdrawSucTipView();

    }

    /**
     * Fields of the read-only confirmation overlay; showInfoConfirmView fills them from the input
     * overlay.
     */
    private TextView account_type_tv;
    private TextView withdrawInfoConfirm_name_et;
    private TextView withdrawInfoConfirm_account_et;
    private TextView withdrawInfoConfirm_email_et;
    private TextView withdrawInfoConfirm_name_tv;
    private TextView withdrawInfoConfirm_account_tv;
    private TextView withdrawInfoConfirm_email_tv;
    private RelativeLayout withdrawInfoConfirm_name_ll;
    private RelativeLayout withdrawInfoConfirm_account_area_ll;
    private RelativeLayout withdrawInfoConfirm_email_area_ll;
    private RelativeLayout infoConfirm_rl;
    private View withdrawInfoConfirmClose;

    /**
     * Binds the confirmation overlay. Its "update" button returns to the input overlay, which is
     * still visible under it. Its "confirm" button sends the withdrawal request.
     */
    private void initConfirmView() {
        infoConfirm_rl = findViewById(R.id.infoConfirm_rl);
        account_type_tv = findViewById(R.id.account_type_tv);
        withdrawInfoConfirm_name_et = findViewById(R.id.withdrawInfoConfirm_name_et);
        withdrawInfoConfirm_account_et = findViewById(R.id.withdrawInfoConfirm_account_et);
        withdrawInfoConfirm_email_et = findViewById(R.id.withdrawInfoConfirm_email_et);
        infoupdate_fl = findViewById(R.id.infoupdate_fl);
        infoconfirm_fl = findViewById(R.id.infoconfirm_fl);
        withdrawInfoConfirmClose = findViewById(R.id.withdrawInfoConfirmClose);

        withdrawInfoConfirmClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoConfirm_rl.setVisibility(View.GONE);

            }
        });

        infoupdate_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoConfirm_rl.setVisibility(View.GONE);
                // Reports "Withdrawal_return" through UnityNative.OnEvent only while the stored
                // DataCenter flag is 0; setting it to 1 stops later reports.
                if (DataCenter.getInt("Withdrawal_return", 0) == 0) {
                    UnityNative.OnEvent("Withdrawal_return");
                    DataCenter.putInt("Withdrawal_return", 1);
                }


            }
        });


        infoconfirm_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request body: country "2" sends the email as accountNo with a fixed fullName;
                // other countries send the name as typed and the trimmed account.
                Map params = new HashMap<>();
                if ("2".equals(IDT.getCountry())) {
                    params.put("accountNo", withdrawConfirm_email_et.getText().toString());
                    params.put("fullName", "qwe");

                } else {
                    String name = withdrawConfirm_name_et.getText().toString();
                    // The account is trimmed here as in confirm(), so the value sent is the same
                    // one that passed the length check.
                    String account = withdrawConfirm_account_et.getText().toString().trim();
                    params.put("accountNo", account);
                    params.put("fullName", name);
                }
                // Loading stays up until the withdrawal callback calls hideLoading.
                showLoading();
                if (mBear){

                   // The bear request sends the id of the chosen bear item and the current
                   // payType.
                   XSBusiSdk.withdrawBear(selectedBearItem.id, payType, params, new WithdrawCallback() {
                        @Override
                        public void onWithdrawResult(final WithdrawResult result) {
                            // hideLoading runs before the finishing check, on the callback's
                            // thread, so the loading view is hidden even when the activity is
                            // closing.
                            hideLoading();

                            if (isFinishing()) return;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // A result code of "0" counts as success; any other code shows
                                    // network_error_retry and leaves the selection as it was.
                                    if (result.code.equals("0")) {
                                        withdrawSucTip.setVisibility(View.VISIBLE);
                                        TextView rewardText = findViewById(R.id.rewardText);
                                        // The success text puts the item balance into
                                        // withdraw_success_text, then colours the last occurrence
                                        // of that balance through getClickableSpan.
                                        String template = getString(R.string.withdraw_success_text, String.valueOf(selectedBearItem.balance));
                                        SpannableString text = getClickableSpan(template, String.valueOf(selectedBearItem.balance));
                                        rewardText.setText(text);
                                        // Country "2" uses getBxToUsRate, other countries use
                                        // getUSRate; the rate converts the item balance for the
                                        // event below.
                                        double usRate = "2".equals(IDT.getCountry()) ? XSBusiSdk.getBxToUsRate(): XSBusiSdk.getUSRate();
                                        DecimalFormat df = new DecimalFormat("0.00000000");
                                        // Event text is "JB_WITHDRAW:" plus balance × rate with
                                        // eight decimals. DecimalFormat follows the default
                                        // locale, so a comma separator is replaced with a dot. For
                                        // example, 10 × 0.000065 gives "0.00065000". Here the
                                        // balance is read with Double.parseDouble, which throws on
                                        // text it cannot parse.
                                        UnityNative.OnEvent("JB_WITHDRAW:"+df.format(Double.parseDouble(selectedBearItem.balance)*usRate).replace(",","."));

                                        // After a bear success the bear config reloads. This
                                        // refreshes the grid, the chosen item, the gate total label
                                        // and the stored "2048_count".
                                        updateWithdrawBearConfig();
                                    } else {
                                        showToast(getString(R.string.network_error_retry));
                                    }
                                }
                            });

                        }
                    });

                } else {
                    // The amount request sends the id of the chosen amount item and the current
                    // payType.
                    XSBusiSdk.withdraw(selectedItem.id, payType, params, new WithdrawCallback() {
                        @Override
                        public void onWithdrawResult(final WithdrawResult result) {
                            hideLoading();

                            if (isFinishing()) return;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The cash label is refreshed whether the withdrawal succeeded
                                    // or not.
                                    tvCashValue.setText(getString(R.string.withdraw_unit) + " " + Utils.formatNumber(XSBusiSdk.getCashAmount()));

                                    if (result.code.equals("0")) {
                                        withdrawSucTip.setVisibility(View.VISIBLE);
                                        TextView rewardText = findViewById(R.id.rewardText);
                                        String template = getString(R.string.withdraw_success_text, String.valueOf(selectedItem.balance));
                                        SpannableString spannableString = getClickableSpan(template, String.valueOf(selectedItem.balance));
                                        rewardText.setText(spannableString);
                                        double usRate = "2".equals(IDT.getCountry()) ? XSBusiSdk.getBxToUsRate(): XSBusiSdk.getUSRate();
                                        DecimalFormat df = new DecimalFormat("0.00000000");
                                        // Same event format as the bear path, but the balance is
                                        // read through Utils.getDoubleValue.
                                        UnityNative.OnEvent("JB_WITHDRAW:"+df.format(Utils.getDoubleValue(selectedItem.balance)*usRate).replace(",","."));
                                    } else {
                                        showToast(getString(R.string.network_error_retry));
                                    }

                                    // Only a result that sets refresh reloads the amount config.
                                    // That reload reselects the first amount item.
                                    if (result.refresh) {
                                        updateWithdrawConfig();
                                    }
                                }
                            });

                        }
                    });
                }
                // This event runs right after the request is sent, without waiting for its result,
                // and only while the stored flag is 0.
                if (DataCenter.getInt("Withdrawal_confirm", 0) == 0) {
                    UnityNative.OnEvent("Withdrawal_confirm");
                    DataCenter.putInt("Withdrawal_confirm", 1);
                }

            }
        });
    }

    /**
     * Span used only for its look: it paints the matched text in #E41E0B with no underline. No
     * click handler is set on it.
     */
    static class Clickable extends ClickableSpan{

        @Override
        public void onClick(View widget) {

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#E41E0B"));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Colours the last occurrence of spName in template and returns the styled text. Countries
     * "14" and "15" get the template with no span.
     */
    private SpannableString getClickableSpan(String template, String spName) {
        try {
            String country = IDT.getCountry();
            SpannableString text = new SpannableString(template);
            if ("14".equals(country)) {

            } else if ("15".equals(country)) {

            } else {
                // lastIndexOf picks the last match. For template "Get 10 with 10", spName "10"
                // spans characters 12 to 14. A missing spName gives -1, setSpan throws, and the
                // catch returns plain text.
                int indexStart = template.lastIndexOf(spName);
                text.setSpan(new Clickable(), indexStart, indexStart + spName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return text;

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return new SpannableString(template);
    }

    /**
     * Like getClickableSpan but colours the last match of two phrases. If either phrase is
     * missing, the exception drops both spans and the plain template is returned.
     */
    private SpannableString getClickableSpan2(String template, String spName, String spName2) {
        try {
            String country = IDT.getCountry();
            SpannableString text = new SpannableString(template);
            if ("14".equals(country)) {

            } else if ("15".equals(country)) {

            } else {
                int indexStart = template.lastIndexOf(spName);
                text.setSpan(new Clickable(), indexStart, indexStart + spName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                indexStart = template.lastIndexOf(spName2);
                text.setSpan(new Clickable(), indexStart, indexStart + spName2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            return text;

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return new SpannableString(template);
    }

    private void confirm() {
        // Country "2" needs only a non-empty trimmed email. Other countries need a name (not
        // trimmed) and a trimmed account of 1 to 17 characters. Each failure shows a long toast
        // and stops.
        if ("2".equals(IDT.getCountry())) {
            String email = withdrawConfirm_email_et.getText().toString().trim();
            if (TextUtils.isEmpty(email)) {
                Toast.makeText(this, "Please enter your email", Toast.LENGTH_LONG).show();
                return;
            }
        } else {

            final String name = withdrawConfirm_name_et.getText().toString();
            final String account = withdrawConfirm_account_et.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(this, "Please enter your name", Toast.LENGTH_LONG).show();
                return;
            }
            if (TextUtils.isEmpty(account)) {
                Toast.makeText(this, "Please enter your account", Toast.LENGTH_LONG).show();
                return;
            }
            // An 18-character account is rejected here; exactly 17 passes.
            if (account.length() > 17) {
                Toast.makeText(this, "Incorrect account number", Toast.LENGTH_LONG).show();
                return;
            }

        }

        // The confirmation overlay opens over the input overlay, which stays visible.
        showInfoConfirmView();
        // "Withdrawal_show_B" is reported only while the stored flag is 0.
        if (DataCenter.getInt("Withdrawal_show_B", 0) == 0) {
            UnityNative.OnEvent("Withdrawal_show_B");
            DataCenter.putInt("Withdrawal_show_B", 1);
        }

    }

    /**
     * Looks up the confirmation fields on each call, sets which rows show for the country, and
     * copies the typed values into them with the same trimming confirm() used.
     */
    private void showInfoConfirmView() {
        infoConfirm_rl.setVisibility(View.VISIBLE);
        withdrawInfoConfirm_name_tv = findViewById(R.id.withdrawInfoConfirm_name_tv);
        withdrawInfoConfirm_account_tv = findViewById(R.id.withdrawInfoConfirm_account_tv);
        withdrawInfoConfirm_email_tv = findViewById(R.id.withdrawInfoConfirm_email_tv);
        withdrawInfoConfirm_name_ll = findViewById(R.id.withdrawInfoConfirm_name_ll);
        withdrawInfoConfirm_account_area_ll = findViewById(R.id.withdrawInfoConfirm_account_area_ll);
        withdrawInfoConfirm_email_area_ll = findViewById(R.id.withdrawInfoConfirm_email_area_ll);
        if ("2".equals(IDT.getCountry())) {
            withdrawInfoConfirm_name_tv.setVisibility(View.GONE);
            withdrawInfoConfirm_account_tv.setVisibility(View.GONE);
            withdrawInfoConfirm_email_tv.setVisibility(View.VISIBLE);
            withdrawInfoConfirm_name_ll.setVisibility(View.GONE);
            withdrawInfoConfirm_account_area_ll.setVisibility(View.GONE);
            withdrawInfoConfirm_email_area_ll.setVisibility(View.VISIBLE);
            String email = withdrawConfirm_email_et.getText().toString().trim();
            withdrawInfoConfirm_email_et.setText(email);

        } else {
            withdrawInfoConfirm_name_tv.setVisibility(View.VISIBLE);
            withdrawInfoConfirm_account_tv.setVisibility(View.VISIBLE);
            withdrawInfoConfirm_email_tv.setVisibility(View.GONE);
            withdrawInfoConfirm_name_ll.setVisibility(View.VISIBLE);
            withdrawInfoConfirm_account_area_ll.setVisibility(View.VISIBLE);
            withdrawInfoConfirm_email_area_ll.setVisibility(View.GONE);
            String name = withdrawConfirm_name_et.getText().toString();
            String account = withdrawConfirm_account_et.getText().toString().trim();
            withdrawInfoConfirm_name_et.setText(name);
            withdrawInfoConfirm_account_et.setText(account);

        }
        // Shows the pay type that will be sent: the toggled value, or the value forced for country
        // "2".
        account_type_tv.setText(payType);

    }

    /**
     * Result overlay shown after a successful withdrawal; its button closes the activity.
     */
    private View withdrawSucTip;

    /**
     * Checks an amount item before opening the input overlay. Only type 1 items can reach it, and
     * only when their balance is at most the cash amount and residue is above zero.
     */
    private void withdraw(WithdrawItemV3 item) {
        if (item == null) {
            showToast(getString(R.string.choose_amount));
            return;
        }

        // Without a loaded amount config the request cannot go on; the user is asked to retry.
        if (withdrawConfig == null) {
            showToast(getString(R.string.read_withdraw_error_retry));
            return;
        }

        // Both values go through Utils.getDoubleValue. For example, a balance of "50" against a
        // cash amount of "30" gives amount_not_enough_video_reward.
        double itemBalance = Utils.getDoubleValue(item.balance);
        double cashBalance = Utils.getDoubleValue(XSBusiSdk.getCashAmount());
        if (item.type == 1) {
            if (itemBalance > cashBalance && withdrawConfig != null) {
                showToast(getString(R.string.amount_not_enough_video_reward));
            } else if (item.residue <= 0) {
                showToast(getString(R.string.rest_not_enouth));
            } else {
                showWithdrawInputView();
            }

        } else {
            // For items whose type is not 1, every branch ends in a toast. Insufficient cash is
            // checked first, then login days short of totalDdays, and otherwise withdraw_over.
            if (cashBalance < itemBalance) {
                showToast(getString(R.string.amount_not_enough_video_reward));
            } else if (item.daysLogin < item.totalDdays) {
                showToast(getString(R.string.logindays_not_enouth));
            } else {
                showToast(getString(R.string.withdraw_over));
            }
        }
    }

    /**
     * Checks a bear item in this order: the gate count needed against the config total, then
     * residue, then totalLevel against the stored user level. The input overlay opens only when
     * all three pass.
     */
    private void withdraw(WithdrawConfigBearBean.XiGuaExplainV3DTO.WithdrawConfigsDTO selectedBearItem) {
        if (selectedBearItem == null) {
            showToast(getString(R.string.choose_amount));
            return;
        }

        if (withdrawBearConfig == null) {
            showToast(getString(R.string.read_withdraw_error_retry));
            return;
        }

        // For example, an item needing 10 gates with a config total of 7 gives
        // withdraw_bear_not_enough.
        double itemGates = selectedBearItem.getSpTotalGates();
        double totalGates = withdrawBearConfig.xiGuaExplainV3.getSpTotalGate();
        if (itemGates > totalGates) {
            showToast(getString(R.string.withdraw_bear_not_enough));
        } else if (selectedBearItem.residue <= 0) {
            showToast(getString(R.string.rest_not_enouth));
        } else if (selectedBearItem.totalLevel > DataCenter.getInt(RedPacketServiceV3.KEY_USER_LEVEL, 0)) {
            showToast(getString(R.string.withdraw_over));
        } else {
            showWithdrawInputView();
        }

    }

    /**
     * Views of the input overlay; most are looked up in showWithdrawInputView, the rest in
     * initView.
     */
    private RelativeLayout withdrawConfirm_rl;
    private LinearLayout yinni_pay_type_ll;
    private LinearLayout baxi_pay_type_ll;
    private TextView withdrawConfirm_name_tv;
    private TextView withdrawConfirm_account_tv;
    private RelativeLayout withdrawConfirm_name_ll;
    private RelativeLayout withdrawConfirm_account_ll;
    private EditText withdrawConfirm_name_et;
    private EditText withdrawConfirm_account_et;
    private EditText withdrawConfirm_email_et;
    private FrameLayout confirm_fl;
    private TextView dana_tv;
    private TextView ovo_tv;

    private TextView withdrawConfirm_email_tv;
    private RelativeLayout withdrawConfirm_email_ll;
    private View withdrawConfirmClose;

    /**
     * Opens the input overlay and chooses which rows show. Country "2" gets its own pay row and an
     * email field; other countries get the two pay toggles and name and account fields.
     */
    private void showWithdrawInputView() {
        withdrawConfirm_rl.setVisibility(View.VISIBLE);
        yinni_pay_type_ll = findViewById(R.id.yinni_pay_type_ll);
        baxi_pay_type_ll = findViewById(R.id.baxi_pay_type_ll);
        withdrawConfirm_name_tv = findViewById(R.id.withdrawConfirm_name_tv);
        withdrawConfirm_account_tv = findViewById(R.id.withdrawConfirm_account_tv);
        withdrawConfirm_email_tv = findViewById(R.id.withdrawConfirm_email_tv);
        withdrawConfirm_name_ll = findViewById(R.id.withdrawConfirm_name_ll);
        withdrawConfirm_account_ll = findViewById(R.id.withdrawConfirm_account_ll);
        withdrawConfirm_email_ll = findViewById(R.id.withdrawConfirm_email_ll);


        if ("2".equals(IDT.getCountry())) {
            // Country "2" sets payType to its own fixed value each time the overlay opens. Other
            // countries keep whatever the toggles last set, starting from the field's initial
            // value.
            payType = "PAGBANK";
            yinni_pay_type_ll.setVisibility(View.GONE);
            baxi_pay_type_ll.setVisibility(View.VISIBLE);
            withdrawConfirm_name_tv.setVisibility(View.GONE);
            withdrawConfirm_account_tv.setVisibility(View.GONE);
            withdrawConfirm_email_tv.setVisibility(View.VISIBLE);
            withdrawConfirm_name_ll.setVisibility(View.GONE);
            withdrawConfirm_account_ll.setVisibility(View.GONE);
            withdrawConfirm_email_ll.setVisibility(View.VISIBLE);

        } else {
            yinni_pay_type_ll.setVisibility(View.VISIBLE);
            baxi_pay_type_ll.setVisibility(View.GONE);
            withdrawConfirm_name_tv.setVisibility(View.VISIBLE);
            withdrawConfirm_account_tv.setVisibility(View.VISIBLE);
            withdrawConfirm_email_tv.setVisibility(View.GONE);
            withdrawConfirm_name_ll.setVisibility(View.VISIBLE);
            withdrawConfirm_account_ll.setVisibility(View.VISIBLE);
            withdrawConfirm_email_ll.setVisibility(View.GONE);
        }


    }

    private void initWithdrawSucTipView() {
        withdrawSucTip = findViewById(R.id.witdrawResultSpan);
        // The result overlay's button ends the activity, which also triggers the account refresh
        // in finish().
        findViewById(R.id.rewardOp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Every close of this screen, by button or back key, asks the SDK to refresh the account
        // after the framework finish call.
        XSBusiSdk.refreshAccount();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes one overlay per press, in this order: confirmation, then result, then input.
        // Only when none is visible does the default back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (infoConfirm_rl.getVisibility() == View.VISIBLE) {
                infoConfirm_rl.setVisibility(View.GONE);
                return true;
            } else if (withdrawSucTip.getVisibility() == View.VISIBLE) {
                withdrawSucTip.setVisibility(View.GONE);
                return true;
            } else if (withdrawConfirm_rl.getVisibility() == View.VISIBLE) {
                withdrawConfirm_rl.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Latest configs and selections. Grid taps write these only through amountItemChecked; the
     * config callbacks write withdrawConfig and withdrawBearConfig.
     */
    private WithdrawConfigBean withdrawConfig;
    private WithdrawConfigBearBean withdrawBearConfig;
    private WithdrawItemV3 selectedItem;
    private WithdrawConfigBearBean.XiGuaExplainV3DTO.WithdrawConfigsDTO selectedBearItem;
    /**
     * Pay type sent with the withdrawal; it changes through the toggles in initView and the
     * country "2" case in showWithdrawInputView.
     */
    private String payType = "DANA";

    /**
     * Marks the item at position in one grid as the only selected item and clears every flag in
     * the other grid, so at most one item is marked across both. It then fills that grid's
     * requirement panel and sets mBear to isBear. The position must be valid for the list of the
     * matching config.
     */
    private void amountItemChecked(boolean isBear, int position) {
        if (isBear){
            // Read through withdrawBearConfig, which must be loaded when isBear is true.
            WithdrawConfigBearBean.XiGuaExplainV3DTO.WithdrawConfigsDTO item = withdrawBearConfig.xiGuaExplainV3.withdrawConfigs.get(position);
            for (WithdrawConfigBearBean.XiGuaExplainV3DTO.WithdrawConfigsDTO bearItem:withdrawBearConfig.xiGuaExplainV3.withdrawConfigs) {
                bearItem.isSelected = false;
            }
            item.isSelected = true;
            selectedBearItem = item;

            // Adapters may not exist yet when the other config has not arrived, hence the null
            // checks.
            if (mBearAdapter != null) {
                mBearAdapter.notifyDataSetChanged();
            }
            // updateBearInfo reads selectedBearItem, so that field must be assigned first.
            updateBearInfo();

            // The amount config may not have arrived yet; its flags are cleared only when its list
            // exists.
            if (withdrawConfig != null && withdrawConfig.withdrawConfigs != null){
                for (WithdrawItemV3 amountItem:withdrawConfig.withdrawConfigs) {
                    amountItem.isSelected = false;
                }
                if (mAdapter != null){
                    mAdapter.notifyDataSetChanged();
                }
            }

        }else {
            WithdrawItemV3 item = withdrawConfig.withdrawConfigs.get(position);
            for (WithdrawItemV3 amountItem:withdrawConfig.withdrawConfigs) {
                amountItem.isSelected = false;
            }
            item.isSelected = true;
            selectedItem = item;
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            // updateInfo reads selectedItem, which is set just above.
            updateInfo();
            // Each level of the bear config is null-checked, since the bear config may still be
            // loading.
            if (withdrawBearConfig != null && withdrawBearConfig.xiGuaExplainV3 != null && withdrawBearConfig.xiGuaExplainV3.withdrawConfigs != null){
                for (WithdrawConfigBearBean.XiGuaExplainV3DTO.WithdrawConfigsDTO bearItem:withdrawBearConfig.xiGuaExplainV3.withdrawConfigs) {
                    bearItem.isSelected = false;
                }
                if (mBearAdapter != null){
                    mBearAdapter.notifyDataSetChanged();
                }
            }

        }
        // Set last, so code called above, such as updateBearInfo, still sees the old value.
        mBear = isBear;
    }

    /**
     * True when the current selection is a bear item; it decides which item the claim and confirm
     * buttons act on.
     */
    private boolean mBear = false;

    /**
     * Shows the bear requirement panel and fills its title and two lines for selectedBearItem. It
     * must run after selectedBearItem and withdrawBearConfig are set.
     */
    private void updateBearInfo() {
        amount_info_ll.setVisibility(View.GONE);
        bear_info_ll.setVisibility(View.VISIBLE);
        // The hidden amount panel's background gets a fixed 335 dp and the bear background wraps
        // its content. updateInfo does the opposite with 350 dp.
        FrameLayout.LayoutParams imageParams_amount_bg = (FrameLayout.LayoutParams) amount_bg.getLayoutParams();
        FrameLayout.LayoutParams imageParams_bear_bg = (FrameLayout.LayoutParams) bear_bg.getLayoutParams();
        imageParams_amount_bg.height = dp2px(335);
        amount_bg.setLayoutParams(imageParams_amount_bg);
        imageParams_bear_bg.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        bear_bg.setLayoutParams(imageParams_bear_bg);

        // Countries "15" and "14" get fixed strings built in code with plain numbers and no spans;
        // other countries use string resources with the number highlighted.
        boolean isAr = false;
        String country = IDT.getCountry();
        if ("15".equals(country) || "14".equals(country)) {
            isAr = true;
        }
        if (isAr) {
            bear_warn_title_text.setText(Utils.formatNumber(selectedBearItem.balance) + getString(R.string.withdraw_unit) + "شروط الانسحاب ");
        }else {
            String template = getString(R.string.withdraw_bear_title, Utils.formatNumber(selectedBearItem.balance));
            // The highlighted phrase must match the text the resource puts in, such as
            // withdraw_unit, a space and the formatted balance. Otherwise lastIndexOf fails and
            // the title is shown unstyled.
            SpannableString spannableString = getClickableSpan(template, getString(R.string.withdraw_unit) + " " + Utils.formatNumber(selectedBearItem.balance));
            bear_warn_title_text.setText(spannableString);
        }

        // Needed gates per item, and total gates from the config. The same comparison as the bear
        // withdraw check decides which message appears.
        int spTotalGates = selectedBearItem.getSpTotalGates();
        int spTotalGate = withdrawBearConfig.xiGuaExplainV3.getSpTotalGate();
        if (spTotalGates > spTotalGate) {//怪兽数量
            if (isAr) {
                bear_warn_info_1_text.setText("[شروط الاستخراج]: استهلاك 2048 " + spTotalGates);
                bear_warn_info_2_text.setText("[إجمالي عدد التركيبات الحالية]:" + spTotalGate);
            }else {
                String template = getString(R.string.withdraw_bear_count_target, String.valueOf(spTotalGates));
                SpannableString spannableString = getClickableSpan(template, String.valueOf(spTotalGates));
                bear_warn_info_1_text.setText(spannableString);

                String template2 = getString(R.string.withdraw_bear_count_current, String.valueOf(spTotalGate));
                SpannableString spannableString2 = getClickableSpan(template2, String.valueOf(spTotalGate));
                bear_warn_info_2_text.setText(spannableString2);
            }
        } else if (selectedBearItem.totalLevel > DataCenter.getInt(RedPacketServiceV3.KEY_USER_LEVEL, 0)) {//等级
            if (isAr) {
                String current = String.valueOf(DataCenter.getInt(RedPacketServiceV3.KEY_USER_LEVEL, 0));
                bear_warn_info_1_text.setText("[شرط الاستخراج]: الوصول إلى المستوى" + selectedBearItem.totalLevel);
                bear_warn_info_2_text.setText("[المستوى الحالي]: المستوى" + current);
            }else {
                String template = getString(R.string.withdraw_amount_level_target, String.valueOf(selectedBearItem.totalLevel));
                SpannableString spannableString = getClickableSpan(template, getString(R.string.withdraw_amount_level) + " " + selectedBearItem.totalLevel);
                bear_warn_info_1_text.setText(spannableString);

                String current = String.valueOf(DataCenter.getInt(RedPacketServiceV3.KEY_USER_LEVEL, 0));
                String template2 = getString(R.string.withdraw_amount_level_current, current);
                SpannableString spannableString2 = getClickableSpan(template2, current);
                bear_warn_info_2_text.setText(spannableString2);
            }
        } else {
            // When both gates and level are met, the gate target and total are still shown, as in
            // the first branch.
            if (isAr) {
                bear_warn_info_1_text.setText("[شروط الاستخراج]: استهلاك 2048 " + spTotalGates);
                bear_warn_info_2_text.setText("[إجمالي عدد التركيبات الحالية]:" + spTotalGate);
            }else {
                String template = getString(R.string.withdraw_bear_count_target, String.valueOf(spTotalGates));
                SpannableString spannableString = getClickableSpan(template, String.valueOf(spTotalGates));
                bear_warn_info_1_text.setText(spannableString);

                String template2 = getString(R.string.withdraw_bear_count_current, String.valueOf(spTotalGate));
                SpannableString spannableString2 = getClickableSpan(template2, String.valueOf(spTotalGate));
                bear_warn_info_2_text.setText(spannableString2);
            }
        }
    }

    /**
     * Shows the amount requirement panel for selectedItem and picks its lines. Type 1 always shows
     * balance target and current cash. Other types show the first unmet condition in the withdraw
     * check's order: balance, then login days, then level.
     */
    private void updateInfo() {
        amount_info_ll.setVisibility(View.VISIBLE);
        bear_info_ll.setVisibility(View.GONE);
        FrameLayout.LayoutParams imageParams_amount_bg = (FrameLayout.LayoutParams) amount_bg.getLayoutParams();
        FrameLayout.LayoutParams imageParams_bear_bg = (FrameLayout.LayoutParams) bear_bg.getLayoutParams();
        // The hidden bear panel's background gets a fixed 350 dp and the amount background wraps
        // its content.
        imageParams_bear_bg.height = dp2px(350);
        imageParams_amount_bg.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        amount_bg.setLayoutParams(imageParams_amount_bg);
        bear_bg.setLayoutParams(imageParams_bear_bg);


        boolean isAr = false;
        String country = IDT.getCountry();
        if ("15".equals(country) || "14".equals(country)) {
            isAr = true;
        }
        if (isAr) {
            warn_title_text.setText(Utils.formatNumber(selectedItem.balance) + getString(R.string.withdraw_unit) + "شروط الانسحاب ");
        }else {
            String template = getString(R.string.withdraw_bear_title, Utils.formatNumber(selectedItem.balance));
            SpannableString spannableString = getClickableSpan(template, getString(R.string.withdraw_unit) + " " + Utils.formatNumber(selectedItem.balance));
            warn_title_text.setText(spannableString);
        }

        // Type 1 items show balance target and current cash, even when the cash already covers the
        // balance.
        if (selectedItem.type == 1) {
            if (isAr) {
                warn_info_1_text.setText("[شروط السحب]:" + Utils.formatNumber(selectedItem.balance) + getString(R.string.withdraw_unit) + "رصيد المحفظة يلبي");
                warn_info_2_text.setText(" [الرصيد الحالي]:" + Utils.formatNumber(XSBusiSdk.getCashAmount()) + getString(R.string.withdraw_unit));
            }else {
                String template = getString(R.string.withdraw_amount_enough_target, Utils.formatNumber(selectedItem.balance));
                SpannableString spannableString = getClickableSpan(template, getString(R.string.withdraw_unit) + " " + Utils.formatNumber(selectedItem.balance));
                warn_info_1_text.setText(spannableString);

                String template2 = getString(R.string.withdraw_amount_enough_current, Utils.formatNumber(XSBusiSdk.getCashAmount()));
                SpannableString spannableString2 = getClickableSpan(template2, getString(R.string.withdraw_unit) + " " + Utils.formatNumber(XSBusiSdk.getCashAmount()));
                warn_info_2_text.setText(spannableString2);
            }
        } else {
            // Both sides go through Utils.getDoubleValue, as in withdraw(WithdrawItemV3), so the
            // panel and the claim check agree.
            if (Utils.getDoubleValue(selectedItem.balance) > Utils.getDoubleValue(XSBusiSdk.getCashAmount())) {
                if (isAr) {
                    warn_info_1_text.setText("[شروط السحب]: رصيد المحفظة يلبي " + Utils.formatNumber(selectedItem.balance) + getString(R.string.withdraw_unit));
                    warn_info_2_text.setText(Utils.formatNumber(XSBusiSdk.getCashAmount()) + getString(R.string.withdraw_unit) + " [الرصيد الحالي]:");
                }else {
                    String template = getString(R.string.withdraw_amount_enough_target, Utils.formatNumber(selectedItem.balance));
                    SpannableString spannableString = getClickableSpan(template, getString(R.string.withdraw_unit) + " " + Utils.formatNumber(selectedItem.balance));
                    warn_info_1_text.setText(spannableString);

                    String template2 = getString(R.string.withdraw_amount_enough_current, Utils.formatNumber(XSBusiSdk.getCashAmount()));
                    SpannableString spannableString2 = getClickableSpan(template2, getString(R.string.withdraw_unit) + " " + Utils.formatNumber(XSBusiSdk.getCashAmount()));
                    warn_info_2_text.setText(spannableString2);
                }
            } else {
                if (selectedItem.daysLogin < selectedItem.totalDdays) {
                    if (isAr) {
                        warn_info_1_text.setText("[شروط الاستخراج]: قم بتسجيل الدخول لمدة" + selectedItem.totalDdays + " يومًا بشكل تراكمي ، وصنع 5 قطع من 2048 كل يوم ");
                        warn_info_2_text.setText("[تم بلوغ عدد الأيام]:" + selectedItem.daysLogin + "يوم");
                    } else {
                        String template = getString(R.string.withdraw_amount_logindays_target, String.valueOf(selectedItem.totalDdays));
                        // Two phrases are highlighted: the day count with its unit, and the
                        // withdraw_amount_logindays_bear text. If either is missing, neither is
                        // styled.
                        SpannableString spannableString = getClickableSpan2(template, selectedItem.totalDdays + " " + getString(R.string.withdraw_amount_logindays_unit), getString(R.string.withdraw_amount_logindays_bear));
                        warn_info_1_text.setText(spannableString);

                        String template2 = getString(R.string.withdraw_amount_logindays_current, String.valueOf(selectedItem.daysLogin));
                        SpannableString spannableString2 = getClickableSpan(template2, String.valueOf(selectedItem.daysLogin));
                        warn_info_2_text.setText(spannableString2);
                    }
                } else {
                    // Login days are met here; the panel falls through to the level requirement,
                    // while withdraw(WithdrawItemV3) gives withdraw_over for this state.
                    if (isAr) {
                        String current = String.valueOf(DataCenter.getInt(RedPacketServiceV3.KEY_USER_LEVEL, 0));
                        warn_info_1_text.setText("[شرط الاستخراج]: الوصول إلى المستوى" + selectedItem.totalLevel);
                        warn_info_2_text.setText("[المستوى الحالي]: المستوى" + current);
                    }else {
                        String template = getString(R.string.withdraw_amount_level_target, String.valueOf(selectedItem.totalLevel));
                        SpannableString spannableString = getClickableSpan(template, getString(R.string.withdraw_amount_level) + " " + selectedItem.totalLevel);
                        warn_info_1_text.setText(spannableString);

                        String current = String.valueOf(DataCenter.getInt(RedPacketServiceV3.KEY_USER_LEVEL, 0));
                        String template2 = getString(R.string.withdraw_amount_level_current, current);
                        SpannableString spannableString2 = getClickableSpan(template2, current);
                        warn_info_2_text.setText(spannableString2);
                    }
                }
            }

        }

    }

    /**
     * Cells for amount items: the unit and formatted balance, a selected frame, and a content
     * background chosen by type and residue.
     */
    public class AmountAdapter extends RecyclerView.Adapter<AmountAdapter.ViewHolder> {
        private List<WithdrawItemV3> amounts;

        public AmountAdapter(List<WithdrawItemV3> list) {
            // Keeps the caller's list, the same one held by withdrawConfig, so flags set in
            // amountItemChecked appear after notifyDataSetChanged.
            amounts = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.ppl_item_withdraw_amount_layout, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

            final WithdrawItemV3 item = amounts.get(position);

            holder.amount_tv.setText(getString(R.string.withdraw_unit) + " " + Utils.formatNumber(item.balance));

            // A new listener is set on each bind with this bind's position. The whole list is
            // rebound by notifyDataSetChanged after each selection.
            holder.item_bg_fl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    amountItemChecked(false, position);
                }
            });
            // Both branches set the frame, so a recycled cell never keeps another item's
            // highlight.
            if (item.isSelected) {
                holder.item_bg_fl.setBackgroundResource(R.mipmap.ppl_ic_withdraw_amount_item_selected_bg);
            } else {
                holder.item_bg_fl.setBackgroundColor(Color.TRANSPARENT);
            }

            // The "got" background appears only for type 1 items with no residue left; other types
            // always get the "ungot" background.
            if (item.type == 1 && item.residue <= 0) {
                holder.item_content_bg_fl.setBackgroundResource(R.mipmap.ppl_ic_withdraw_amount_item_got_bg);
            } else {
                holder.item_content_bg_fl.setBackgroundResource(R.mipmap.ppl_ic_withdraw_amount_item_ungot_bg);

            }

        }

        @Override
        public int getItemCount() {
            return amounts.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView amount_tv;
            FrameLayout item_bg_fl;
            FrameLayout item_content_bg_fl;

            public ViewHolder(View view) {
                super(view);
                amount_tv = view.findViewById(R.id.amount_tv);
                item_bg_fl = view.findViewById(R.id.item_bg_fl);
                item_content_bg_fl = view.findViewById(R.id.item_content_bg_fl);
            }
        }
    }

    /**
     * Cells for bear items: the balance, the gate count needed, a selected frame, and a content
     * background that depends only on residue.
     */
    public class BearAdapter extends RecyclerView.Adapter<BearAdapter.ViewHolder> {
        private List<WithdrawConfigBearBean.XiGuaExplainV3DTO.WithdrawConfigsDTO> bears;

        /**
         * Keeps the list held by withdrawBearConfig, so selection flags set elsewhere show on
         * rebind.
         */
        public BearAdapter(List<WithdrawConfigBearBean.XiGuaExplainV3DTO.WithdrawConfigsDTO> list) {
            bears = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.ppl_item_withdraw_bear_layout, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

            final WithdrawConfigBearBean.XiGuaExplainV3DTO.WithdrawConfigsDTO item = bears.get(position);

            holder.amount_tv.setText(getString(R.string.withdraw_unit) + " " + Utils.formatNumber(item.balance));
            // Second line: the withdraw_bear_top text, " :", then the item's needed gate count.
            holder.bear_info_tv.setText(getString(R.string.withdraw_bear_top) + " :" + item.getSpTotalGates());

            holder.item_bg_fl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    amountItemChecked(true, position);
                }
            });
            if (item.isSelected) {
                holder.item_bg_fl.setBackgroundResource(R.mipmap.ppl_ic_withdraw_amount_item_selected_bg);
            } else {
                holder.item_bg_fl.setBackgroundColor(Color.TRANSPARENT);
            }

            // Any bear item with residue of zero or less shows the "got" background, whatever its
            // type.
            if (item.residue <= 0) {
                holder.item_content_bg_fl.setBackgroundResource(R.mipmap.ppl_ic_withdraw_amount_item_got_bg);
            } else {
                holder.item_content_bg_fl.setBackgroundResource(R.mipmap.ppl_ic_withdraw_amount_item_ungot_bg);

            }

        }

        @Override
        public int getItemCount() {
            return bears.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView amount_tv;
            TextView bear_info_tv;
            FrameLayout item_bg_fl;
            FrameLayout item_content_bg_fl;

            public ViewHolder(View view) {
                super(view);
                amount_tv = view.findViewById(R.id.amount_tv);
                bear_info_tv = view.findViewById(R.id.bear_info_tv);
                item_bg_fl = view.findViewById(R.id.item_bg_fl);
                item_content_bg_fl = view.findViewById(R.id.item_content_bg_fl);
            }
        }
    }

    /**
     * Converts dp to whole pixels through the system display metrics, not this activity's
     * resources.
     */
    public int dp2px(float dpValue) {
        // The float result is truncated. For example, with a density of 3.0, 335 dp gives 1005 px
        // and 350 dp gives 1050 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, Resources.getSystem().getDisplayMetrics());
    }
}

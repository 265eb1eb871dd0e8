/*
 * Runs the app's start-up against a local BusinessServer and plays the game's side of the bridge,
 * printing every answer. It points XSBusi.baseUrl at the server before the application starts,
 * waits for both configs, then registers a bridge whose callbacks fill lastConfigId and
 * rewardsGot. The test polls through waitFor, which runs the main looper between checks, so each
 * step proceeds only once the previous answer has come back. It makes two merge-and-claim rounds,
 * the first without a video and the second with one, then reports a 2048 block and prints what the
 * withdraw screen shows.
 */
package com.valrera.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.Withdraw2048OverseaActivity;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.XSBridge;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import standin.BusinessServer;

/**
 * Plays the Unity game's part, which can't run here: starts the stand-in server, lets the app
 * start against it, hands in a bridge that prints every callback, then merges, claims, reports a
 * 2048 block and opens the withdraw screen, printing what comes back.
 * Run: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Started once for the whole class and stopped at the end of play.
     */
    private static final BusinessServer server = new BusinessServer(0);
    /**
     * Set by the bridge whenever a callback's JSON carries a "config" object with a configId.
     * Reset to null before each claim so the merge loop waits for a fresh id.
     */
    private static String lastConfigId;
    /**
     * Counts "redpacket_got" callbacks; a claim counts as done once this has grown past its value
     * from before the click.
     */
    private static int rewardsGot;

    @BeforeClass
    public static void startServer() {
        // Robolectric creates the application after @BeforeClass, and ValreRaApplication.onCreate
        // reads the xsbusi_base_url resource only when baseUrl is still null. Setting the URL here
        // therefore keeps the server's address.
        server.start();
        XSBusi.baseUrl = server.baseUrl();
    }

    @Test
    public void play() throws Exception {
        System.out.println("stand-in server at " + server.baseUrl());
        // Both configs are requested in the application's onCreate; the waits and claims below
        // need them to be loaded.
        waitFor(() -> ServiceManager.getService(RedPacketServiceV3.class).isConfigReady()
                && ServiceManager.getService(InitConfigService.class).getCurrentConfig() != null);
        // A bare Activity takes the place of the game's activity, so ad shows have an activity to
        // use.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        XSAdSdk.init(game);
        // Replaces BridgeHelper's default bridge, which only logs, so every SDK answer reaches the
        // counters below.
        BridgeHelper.setBridge(new XSBridge() {
            @Override
            public void XSSdkCallback(String name, String json) {
                System.out.println("bridge <- " + name + " " + json);
                rewardsGot += "redpacket_got".equals(name) ? 1 : 0;
                try {
                    // optJSONObject gives null when there is no "config" key. A body that is not
                    // JSON, or a config without configId, throws and is ignored, so the callback
                    // has already been printed either way.
                    JSONObject config = new JSONObject(json).optJSONObject("config");
                    if (config != null) {
                        lastConfigId = config.getString("configId");
                    }
                } catch (Exception ignored) {
                }
            }
        });
        // Runs the tasks posted to the main looper during init before the service is used.
        idle();
        RedPacketServiceV3 redPacket = ServiceManager.getService(RedPacketServiceV3.class);

        for (int claim = 0; claim < 2; claim++) {
            lastConfigId = null;
            // Each pass counts as one merge. waitFor stops once isGetConfig is false or an id has
            // arrived; if no id came, the loop merges again.
            while (lastConfigId == null) {
                System.out.println("merge -> syntheticCheck() = " + redPacket.syntheticCheck());
                waitFor(() -> !RedPacketServiceV3.isGetConfig || lastConfigId != null);
            }
            // claim 0 claims without a video and claim 1 claims with one.
            boolean video = claim == 1;
            System.out.println("claim " + lastConfigId + (video ? " with a video" : " without a video"));
            // Copied into a local so the lambda can capture it; the wait then needs at least one
            // new "redpacket_got".
            int got = rewardsGot;
            redPacket.handleRedPacketClick(lastConfigId, video);
            waitFor(() -> rewardsGot > got);
            System.out.println("balance " + XSBusiSdk.getCashAmount());
        }

        System.out.println("report a 2048 block");
        redPacket.add2048Count();
        // Waits until the reported block shows up in the service's count.
        waitFor(() -> redPacket.get2048Count() > 0);

        // setup() runs the activity's create, start and resume, so its initView and initData have
        // run by the time it returns.
        Withdraw2048OverseaActivity withdraw = Robolectric.buildActivity(Withdraw2048OverseaActivity.class).setup().get();
        RecyclerView amounts = withdraw.findViewById(R.id.amount_rv);
        RecyclerView bears = withdraw.findViewById(R.id.bear_rv);
        // The adapters are checked in a loop rather than once, so this waits until both lists have
        // an adapter set.
        waitFor(() -> amounts.getAdapter() != null && bears.getAdapter() != null);
        // A RecyclerView has no child views until it is measured and laid out, so without this
        // texts() would return empty strings.
        layout(amounts);
        layout(bears);
        System.out.println("withdraw screen: " + text(withdraw.findViewById(R.id.cashValue)));
        System.out.println("  amounts: " + texts(amounts));
        System.out.println("  bears:   " + texts(bears));
        System.out.println("  2048 blocks: " + text(withdraw.findViewById(R.id.bearValue)));
        System.out.println("  " + text(withdraw.findViewById(R.id.warn_title_text)) + " / "
                + text(withdraw.findViewById(R.id.warn_info_1_text)) + " / " + text(withdraw.findViewById(R.id.warn_info_2_text)));
        server.stop();
    }

    /**
     * Measures at exactly 1080 px wide and at most 2400 px high, then lays the view out in a
     * 1080×2400 box at the origin.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, 2400);
    }

    /**
     * Joins the text of each direct child with " | " between children and nothing after the last.
     * Two children showing "1" and "5" give "1  | 5 ", because collect adds a space after each
     * text.
     */
    private static String texts(ViewGroup group) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            collect(group.getChildAt(i), out);
            out.append(i + 1 < group.getChildCount() ? " | " : "");
        }
        return out.toString();
    }

    /**
     * Walks depth-first and appends each TextView's text followed by a space. Other views are
     * skipped unless they are ViewGroups, whose children are searched in turn.
     */
    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String text(TextView view) {
        // String.valueOf turns a null text into "null" rather than throwing.
        return String.valueOf(view.getText());
    }

    private static void idle() {
        // Runs every task queued on the main looper, which Robolectric otherwise leaves pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the condition first, then runs the looper and sleeps 10 ms, for at most 500 rounds
     * (about 5 s plus the looper work). When time runs out it returns without failing. The last
     * idle runs the tasks queued by the final round.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }
}

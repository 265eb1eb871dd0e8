/*
 * A plain stand-in of the game's business server, which can't be had here.
 *
 * It speaks the same small protocol (every call is POST <base>/<action> with a JSON object body;
 * every reply is HTTP 200 with {"code":0,"msg":"","data":{...}} or {"code":<non-zero>,"msg":"..."}),
 * keeps each player's state in memory keyed by the body's "uuid", and reads its switches from
 * stubs/server/settings.json. Meant for tests and by-hand runs only.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BusinessServer {
    private static final Path SETTINGS = Path.of("stubs", "server", "settings.json");
    private static final Gson GSON = new Gson();

    /** The parsed settings file; tests may change switches in it before making requests. */
    public final JsonObject settings;

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "standin-business-server");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, List<JsonObject>> received = new HashMap<>();
    private final Map<String, JsonObject> refusals = new HashMap<>();

    /** One player's state. */
    private static final class Player {
        BigDecimal balance = BigDecimal.ZERO;
        int wins;     // gate offers made so far
        int lastGate; // the latest gate reported
        int gates;    // 2048 gate count
        final Map<String, BigDecimal> offers = new HashMap<>();  // gateNumber or "type<n>" -> amount
        final Map<String, Integer> residues = new HashMap<>();   // "withdraw/<id>" or "bear/<id>" -> left
        final Set<LocalDate> loginDays = new HashSet<>();
        final List<JsonObject> withdrawals = new ArrayList<>();
        final List<JsonObject> reports = new ArrayList<>();
    }

    /** A refused call, answered as {"code":code,"msg":msg}. */
    private static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    public BusinessServer(int port) {
        try {
            settings = JsonParser.parseString(Files.readString(SETTINGS)).getAsJsonObject();
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
        pool.shutdown();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** From now on, the action answers {"code":code,"msg":msg} with no data; a null msg clears it. */
    public synchronized void refuse(String action, int code, String msg) {
        if (msg == null) {
            refusals.remove(action);
        } else {
            refusals.put(action, failure(code, msg));
        }
    }

    /** Every body received for that action, in order, any player. */
    public synchronized List<JsonObject> requests(String action) {
        return List.copyOf(received.getOrDefault(action, List.of()));
    }

    public static void main(String[] args) throws InterruptedException {
        BusinessServer server = new BusinessServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring(1);
        JsonObject reply;
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            reply = answer(action, body);
        } catch (RuntimeException e) {
            reply = failure(500, e.toString());
        }
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JsonObject answer(String action, JsonObject body) {
        received.computeIfAbsent(action, k -> new ArrayList<>()).add(body);
        JsonObject refused = refusals.get(action);
        if (refused != null) {
            return refused.deepCopy();
        }
        try {
            JsonElement data = dispatch(action, body, players.computeIfAbsent(text(body, "uuid"), k -> new Player()));
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 0);
            reply.addProperty("msg", "");
            reply.add("data", data);
            return reply;
        } catch (Refusal r) {
            return failure(r.code, r.getMessage());
        }
    }

    private JsonElement dispatch(String action, JsonObject body, Player p) {
        switch (action) {
            case "base/init/config":
                return settings.get("init").deepCopy();
            case "base/tv/config/v4":
                return settings.get("redPacketConfig").deepCopy();
            case "osea/account/info":
                p.loginDays.add(LocalDate.now());
                return object("balance", money(p.balance));
            case "osea/xigua/gate/reportV1": {
                int gate = body.get("gateNumber").getAsInt();
                p.wins++;
                p.lastGate = gate;
                return offer(p, String.valueOf(gate), gate, p.wins);
            }
            case "xigua/redpack/info/show/v1":
                // red packets take the last amount and are tagged by the latest gate reported
                return offer(p, "type" + text(body, "redPackType"), p.lastGate, Integer.MAX_VALUE);
            case "osea/xigua/gate/rewardV1":
                return claim(p, String.valueOf(body.get("gateNumber").getAsInt()), body);
            case "xigua/redpack/info/draw":
                return claim(p, "type" + text(body, "redPackType"), body);
            case "osea/xigua/reportSpecialGateCount":
                p.gates++;
                return new JsonObject();
            case "osea/withdraw/config":
                return object("withdrawConfigs", items(p, "withdraw"));
            case "osea/withdraw/bear/config": {
                JsonObject explain = new JsonObject();
                explain.addProperty("spTotalGate", p.gates);
                explain.add("withdrawConfigs", items(p, "bear"));
                return object("xiGuaExplainV3", explain);
            }
            case "osea/withdraw/apply":
                return withdraw(p, body, false);
            case "osea/withdraw/bear/apply":
                return withdraw(p, body, true);
            case "osea/adjust/revenue":
            case "osea/adjust/kwaiIap":
                p.reports.add(body);
                return new JsonObject();
            default:
                throw new Refusal(404, "unknown action");
        }
    }

    /** Makes an offer: the amount for win N is amounts[N-1], the last one for later wins. */
    private JsonObject offer(Player p, String key, int gate, int win) {
        JsonObject reward = settings.getAsJsonObject("reward");
        JsonArray amounts = reward.getAsJsonArray("amounts");
        BigDecimal amount = amounts.get(Math.min(win, amounts.size()) - 1).getAsBigDecimal();
        int every = reward.get("videoMultipleEvery").getAsInt();
        int levelGates = reward.get("levelGates").getAsInt();
        BigDecimal huanChong = reward.get("huanChongBalance").getAsBigDecimal();
        p.offers.put(key, amount);
        JsonObject data = object("amount", money(amount));
        data.addProperty("videoMultipleTag", gate % every == 0 ? 1 : 0);
        data.addProperty("huanChongStatus", p.balance.compareTo(huanChong) >= 0);
        data.addProperty("nextLevelTitleCount", levelGates - gate % levelGates);
        data.addProperty("level", 1 + gate / levelGates);
        return data;
    }

    /** Pays an offer once; rewardType 1 multiplies it by videoMultiple. */
    private JsonObject claim(Player p, String key, JsonObject body) {
        BigDecimal amount = p.offers.remove(key);
        if (amount == null) {
            throw new Refusal(1001, "no reward for this gate");
        }
        if (text(body, "rewardType").equals("1")) {
            amount = amount.multiply(settings.getAsJsonObject("reward").get("videoMultiple").getAsBigDecimal());
        }
        p.balance = p.balance.add(amount);
        JsonObject data = object("amount", money(amount));
        data.addProperty("balance", money(p.balance));
        return data;
    }

    /** The items of settings.withdraw or settings.bear, with this player's residue. */
    private JsonArray items(Player p, String kind) {
        JsonArray out = new JsonArray();
        for (JsonElement e : settings.getAsJsonArray(kind)) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("residue", residue(p, kind, item));
            if (kind.equals("withdraw")) {
                item.addProperty("daysLogin", p.loginDays.size());
            }
            out.add(item);
        }
        return out;
    }

    private JsonObject withdraw(Player p, JsonObject body, boolean bear) {
        String kind = bear ? "bear" : "withdraw";
        JsonObject item = null;
        for (JsonElement e : settings.getAsJsonArray(kind)) {
            if (text(e.getAsJsonObject(), "id").equals(text(body, "id"))) {
                item = e.getAsJsonObject();
            }
        }
        if (item == null) {
            throw new Refusal(2001, "unknown item");
        }
        BigDecimal price = item.get("balance").getAsBigDecimal();
        int blocks = bear ? item.get("spTotalGates").getAsInt() : 0;
        if (bear ? p.gates < blocks : p.balance.compareTo(price) < 0) {
            throw new Refusal(2002, bear ? "not enough 2048 blocks" : "balance not enough");
        }
        if (residue(p, kind, item) <= 0) {
            throw new Refusal(2003, "no withdrawals left");
        }
        if (text(body, "accountNo").isEmpty() || text(body, "payType").isEmpty()) {
            throw new Refusal(2004, "account missing");
        }
        if (bear) {
            p.gates -= blocks;
        } else {
            p.balance = p.balance.subtract(price);
        }
        p.residues.merge(kind + "/" + text(item, "id"), -1, Integer::sum);
        p.withdrawals.add(body);
        return object("balance", money(p.balance));
    }

    private static int residue(Player p, String kind, JsonObject item) {
        return p.residues.computeIfAbsent(kind + "/" + text(item, "id"), k -> item.get("residue").getAsInt());
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String money(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }

    private static JsonObject object(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static JsonObject object(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject failure(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }
}

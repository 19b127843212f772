/*
 * Stand-in for the game pay server behind the HTTPS game-centre proxy that the H5 game player
 * (part 003) bills through: plain HTTP on 127.0.0.1 with a free port (runs and tests put url() in
 * the setting "game_https_server" of the preferences "gameplayer_config"). It takes the player's
 * POSTs at any path, a JSON body {"obj": "qbgamepay"|"qbgamepaysandbox", "func", "data"}, and
 * answers the function's JSON at top level. It is billing that takes no money:
 *   createOrder            keeps a new unpaid order (its price from the pay item "id*price*count"
 *                          when it has that form) and answers it with no coins and no coupons
 *   userCancelOrder        marks the player's unpaid order cancelled
 *   receiveDeductConfirm   refuses: there is no balance to deduct, the order stays unpaid
 *   createMidasOrder       refuses: no payment channel here, the order stays unpaid
 * so the game always gets the unpaid result. An unknown order, function or body is refused with
 * iResult RESULT_BAD_REQUEST.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PayServer {

    public static final int RESULT_OK = 0;
    /** A request that names no order, function or user of this server. */
    public static final int RESULT_BAD_REQUEST = 1;
    /** The order could not be paid: no balance, no payment channel. */
    public static final int RESULT_UNPAID = 20;

    private final LoopbackHttpServer mServer;
    /** order number → {"state": unpaid|cancelled, "qbopenid", "appid", "payItem", "amount"} */
    private final Map<String, JSONObject> mOrders = new LinkedHashMap<>();
    private final List<String> mCalls = new ArrayList<>();
    private int mNextOrder = 1;

    private PayServer() throws IOException {
        mServer = new LoopbackHttpServer(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public static PayServer start() throws IOException {
        return new PayServer();
    }

    /** The server's address, http://127.0.0.1:PORT, without a trailing slash. */
    public String url() {
        return mServer.url();
    }

    public void stop() {
        mServer.stop();
    }

    /** "obj.func" of every request received, oldest first. */
    public synchronized List<String> calls() {
        return new ArrayList<>(mCalls);
    }

    /** The orders kept, oldest first, each with its number under "orderNo". */
    public synchronized List<JSONObject> orders() {
        List<JSONObject> orders = new ArrayList<>();
        for (Map.Entry<String, JSONObject> order : mOrders.entrySet()) {
            JSONObject copy = (JSONObject) order.getValue().clone();
            copy.put("orderNo", order.getKey());
            orders.add(copy);
        }
        return orders;
    }

    public static void main(String[] args) throws Exception {
        System.out.println(start().url());
        Thread.currentThread().join();
    }

    private void serve(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            Backend.send(exchange, 405, "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject request;
        try {
            request = JSON.parseObject(WupServer.readAll(exchange.getRequestBody()));
        } catch (JSONException e) {
            request = null;
        }
        JSONObject reply = answer(request);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        Backend.send(exchange, 200, reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private synchronized JSONObject answer(JSONObject request) {
        JSONObject data = request != null ? request.getJSONObject("data") : null;
        String function = request != null ? request.getString("func") : null;
        mCalls.add((request != null ? request.getString("obj") : null) + "." + function);
        JSONObject user = data != null ? data.getJSONObject("stUserInfo") : null;
        if (user == null || user.getString("sQBOpenid") == null) {
            return reply(RESULT_BAD_REQUEST, "no user");
        }
        if ("createOrder".equals(function)) {
            return createOrder(data, user);
        }
        JSONObject order = mOrders.get(data.getString("sOrderNo"));
        if (order == null || !order.getString("qbopenid").equals(user.getString("sQBOpenid"))) {
            return reply(RESULT_BAD_REQUEST, "no such order");
        }
        if ("userCancelOrder".equals(function)) {
            if ("unpaid".equals(order.getString("state"))) {
                order.put("state", "cancelled");
            }
            return reply(RESULT_OK, "");
        } else if ("receiveDeductConfirm".equals(function)) {
            return reply(RESULT_UNPAID, "unpaid: no balance to deduct");
        } else if ("createMidasOrder".equals(function)) {
            return reply(RESULT_UNPAID, "unpaid: no payment channel");
        }
        return reply(RESULT_BAD_REQUEST, "no such function");
    }

    private JSONObject createOrder(JSONObject data, JSONObject user) {
        String orderNo = "order-" + (mNextOrder++);
        long amount = price(data.getString("sPayItem"));
        JSONObject order = new JSONObject();
        order.put("state", "unpaid");
        order.put("qbopenid", user.getString("sQBOpenid"));
        order.put("appid", user.getString("sAppid"));
        order.put("payItem", data.getString("sPayItem"));
        order.put("amount", amount);
        mOrders.put(orderNo, order);

        JSONObject reply = reply(RESULT_OK, "");
        reply.put("sOrderNo", orderNo);
        reply.put("lPayAmount", amount);
        reply.put("lRechargeAmount", amount);
        reply.put("lCoin", 0L);
        reply.put("lRmbPayAmount", amount);
        reply.put("sCustomMeta", data.getString("sCustomMeta") != null ? data.getString("sCustomMeta") : "");
        reply.put("vCouponInfo", new JSONArray());
        return reply;
    }

    /** The total of a pay item "id*price*count" (items joined with ';'); 0 for other forms. */
    private static long price(String payItem) {
        long total = 0;
        if (payItem == null) {
            return total;
        }
        for (String item : payItem.split(";")) {
            String[] parts = item.split("\\*");
            if (parts.length == 3) {
                try {
                    total += Long.parseLong(parts[1].trim()) * Long.parseLong(parts[2].trim());
                } catch (NumberFormatException e) {
                    // not an item of that form
                }
            }
        }
        return total;
    }

    private static JSONObject reply(int result, String message) {
        JSONObject reply = new JSONObject();
        reply.put("iResult", result);
        reply.put("sErrMsg", message);
        return reply;
    }
}

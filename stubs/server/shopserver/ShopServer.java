// Stand-in for the shop's server, which can't be had: a small HTTP server on the loopback
// interface answering the 29 POST endpoints of the app's common/APIService from data it keeps in
// memory, seeded from shop-data.json beside this folder ("{base}" in it becomes this server's own
// base URL, "{port}" its port). Unknown or logged-out session_id: status -5; bad request: status -1 with msg.
// GET serves /img/<name>.png (a plain coloured square), /page/<id> (meal-card pages), /files/<name>
// (the newest APK) and the PayMe page of an order. Used by the tests and the start command only.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class ShopServer {
    /** Folder of the seed file and the APK, relative to the project directory. */
    public static final File DIR = new File("stubs/server");
    private static final Gson GSON = new Gson();

    /** One stored order: the bean the lists show, the lines as sent (set-meal lines included), the vouchers used. */
    public static class Order {
        public final JsonObject bean;
        public final JsonArray lines, cards, refunds = new JsonArray();
        /** Amount still to pay by the chosen pay type (terminal orders), and the payment outcome: 0 pending, 1 paid, -1 failed. */
        public double due;
        int payResult;

        Order(JsonObject bean, JsonArray lines, JsonArray cards) {
            this.bean = bean;
            this.lines = lines;
            this.cards = cards;
        }

        public String sn() {
            return bean.get("storeorder_sn").getAsString();
        }

        public int status() {
            return bean.get("order_status").getAsInt();
        }
    }

    private static class Bad extends RuntimeException {
        Bad(String msg) {
            super(msg);
        }
    }

    private final HttpServer http;
    private final String base;
    private final JsonObject data;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final List<JsonObject> shifts = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<JsonObject> crashLogs = new ArrayList<>(), posLogs = new ArrayList<>();
    private int seq = 1000;

    private ShopServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        String seed = new String(Files.readAllBytes(new File(DIR, "shop-data.json").toPath()), StandardCharsets.UTF_8);
        data = JsonParser.parseString(seed.replace("{base}", base).replace("{port}", "" + http.getAddress().getPort())).getAsJsonObject();
        for (JsonObject g : all("goods")) {
            prepareGoods(g);
        }
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static ShopServer start(int port) throws IOException {
        return new ShopServer(port);
    }

    /** The base URL the app takes as its server setting, e.g. http://127.0.0.1:41234. */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    /** The payment service's answer: the order is paid (pos_pay_request answers 1 from now on). */
    public synchronized void markPaid(String orderSn) {
        Order o = order(orderSn);
        o.payResult = 1;
        o.bean.addProperty("pos_charge", o.due);
        setStatus(o, 3, "已支付");
    }

    /** The payment service's answer: the payment failed (pos_pay_request answers -1 from now on). */
    public synchronized void markPayFailed(String orderSn) {
        order(orderSn).payResult = -1;
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders);
    }

    public synchronized List<JsonObject> crashLogs() {
        return new ArrayList<>(crashLogs);
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod())) {
                get(ex, path);
                return;
            }
            String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
            String query = ex.getRequestURI().getQuery(), sid = null;
            for (String kv : query == null ? new String[0] : query.split("&")) {
                if (kv.startsWith("session_id=")) {
                    sid = kv.substring(11);
                }
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement q = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body);
            JsonObject reply = call(name, sid, q.isJsonObject() ? q.getAsJsonObject() : new JsonObject());
            send(ex, reply == null ? 404 : 200, "application/json", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void get(HttpExchange ex, String path) throws IOException {
        String last = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/img/")) {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x404040 | (last.hashCode() & 0xbfbfbf)));
            g.fillRect(0, 0, 96, 96);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
        } else if (path.startsWith("/files/") && new File(DIR, last).isFile()) {
            send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(new File(DIR, last).toPath()));
        } else if (path.startsWith("/page/")) {
            JsonObject page = first("pages", p -> s(p, "id").equals(last));
            send(ex, page == null ? 404 : 200, "text/html", html(page == null ? "" : s(page, "html")));
        } else if (path.contains("/pos_payme_paycode/order_sn/")) {
            String page;
            synchronized (this) {
                Order o = orders.stream().filter(x -> x.sn().equals(last)).findFirst().orElse(null);
                page = o == null ? "<p>订单不存在</p>" : "<h2>PayMe</h2><p>订单号 " + last + "</p><p>应付 "
                        + s(store(i(o.bean, "store_id")), "currency1") + money(o.due) + "</p><img src=\"/img/qr-payme.png\">";
            }
            send(ex, 200, "text/html", html(page));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static byte[] html(String body) {
        return ("<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    // ---- endpoints ----

    private synchronized JsonObject call(String name, String sid, JsonObject q) {
        try {
            switch (name) {
                case "login":
                    return login(q);
                case "getAppMode":
                    return obj("status", "success", "isSuccess", true, "items", data.get("modes"));
                case "insert_crash_log":
                    need(!s(q, "log_name").isEmpty(), "缺少日志名称");
                    crashLogs.add(q);
                    return ok("记录成功");
            }
            JsonObject session = sid == null ? null : sessions.get(sid);
            if (session == null) {
                String msg = "登录已失效，请重新登录";
                return obj("status", -5, "msg", msg, "message", msg, "isSuccess", false, "error", -9);
            }
            JsonObject user = session.getAsJsonObject("user");
            switch (name) {
                case "logout":
                    return logout(sid, session, q);
                case "storesList":
                    return obj("status", 1, "msg", "", "list", filter("stores", st -> user.getAsJsonArray("stores").contains(st.get("stores_id"))));
                case "retail_pos_2":
                    return posList(user, q);
                case "get_pos":
                    JsonArray names = new JsonArray();
                    for (JsonObject p : all("pos", storeOf(user, q))) {
                        names.add(obj("pos_id", p.get("pos_id"), "pos_name", p.get("pos_name")));
                    }
                    return obj("status", 1, "msg", "", "list", names);
                case "open_retail_pos_history_3":
                    return openPos(user, q);
                case "close_retail_pos_history":
                    return closePos(user, q);
                case "goods_category":
                    return counted("list", all("categories", storeOf(user, q)));
                case "goods_category_list_3":
                    return counted("list", all("goods", storeOf(user, q)));
                case "pos_cashier":
                    JsonArray cashiers = new JsonArray();
                    for (JsonObject c : all("cashiers", storeOf(user, q))) {
                        JsonObject out = c.deepCopy();
                        out.addProperty("password", md5(s(out, "pin")));
                        out.remove("pin");
                        cashiers.add(out);
                    }
                    return obj("status", 1, "msg", "", "count", cashiers.size(), "data", cashiers);
                case "member_list":
                    return members(user, q);
                case "create_order_2":
                    return createOrder(user, q);
                case "create_terminal_order":
                case "create_terminal_order_2":
                    return createTerminalOrder(user, q);
                case "orderCancel":
                    return cancelOrder(user, q);
                case "switchTplPayId":
                    return switchPayment(user, q);
                case "pos_pay_request":
                    return payStatus(user, q);
                case "get_card_by_sn":
                    return cardBySn(user, q);
                case "get_ec_scope_url":
                    JsonArray items = new JsonArray();
                    for (JsonObject p : all("pages", storeOf(user, q))) {
                        items.add(obj("id", p.get("id"), "sortorder", p.get("sortorder"), "strcaption", p.get("strcaption"),
                                "absoluteurl", base + "/page/" + s(p, "id"), "mime", "text/html"));
                    }
                    return obj("status", 1, "isSuccess", true, "message", "", "itemCount", items.size(), "items", items);
                case "pos_history_listMore":
                    return shiftList(user, q);
                case "pos_order_listMore":
                    return orderList(user, q);
                case "get_pos_history_pay":
                    return payments(user, q);
                case "orderTuihuoList":
                    return refundable(user, q);
                case "orderAllTuihuo":
                case "orderPartTuihuo":
                    return refund(user, q, name.equals("orderAllTuihuo"));
                case "insert_pos_log":
                    posLogs.add(q);
                    return ok("");
                case "getNewVersion":
                    return newVersion(q);
                default:
                    return null;
            }
        } catch (Bad e) {
            return obj("status", -1, "msg", e.getMessage(), "message", e.getMessage(), "isSuccess", false);
        } catch (RuntimeException e) {
            return obj("status", -1, "msg", "参数错误: " + e.getMessage(), "message", "参数错误", "isSuccess", false);
        }
    }

    private JsonObject login(JsonObject q) {
        JsonObject user = first("users", u -> s(u, "loginname").equals(s(q, "userName")) && s(u, "password").equals(s(q, "password")));
        if (user == null) {
            return obj("isSuccess", false, "message", "用户名或密码错误");
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        String sn = String.valueOf(++seq);
        sessions.put(sid, obj("user", user, "user_login_sn", sn, "login_time_stamp", s(q, "login_time_stamp")));
        JsonObject shown = user.deepCopy();
        shown.remove("password");
        shown.remove("stores");
        return obj("isSuccess", true, "message", "登录成功", "user_login_sn", sn, "login_time_stamp", s(q, "login_time_stamp"),
                "other", obj("session_id", sid, "user", shown));
    }

    private JsonObject logout(String sid, JsonObject session, JsonObject q) {
        String sn = s(session, "user_login_sn");
        String token = md5("timestamp=" + s(session, "login_time_stamp") + "&user_login_sn=" + sn + "&now=" + s(q, "now"));
        if (!sn.equals(s(q, "user_login_sn")) || !token.equals(s(q, "api_token"))) {
            return obj("isSuccess", false, "message", "签名错误");
        }
        sessions.remove(sid);
        return obj("isSuccess", true, "message", "已退出登录");
    }

    // ---- POS and shifts ----

    private JsonObject posList(JsonObject user, JsonObject q) {
        JsonArray list = new JsonArray();
        for (JsonObject p : all("pos", storeOf(user, q))) {
            if (!s(p, "pos_name").contains(s(q, "pos_name"))) {
                continue;
            }
            JsonObject out = p.deepCopy(), shift = lastShift(i(p, "pos_id"));
            if (shift != null) {
                boolean open = i(shift, "isactive") == 0;
                out.addProperty("history_status", !open ? 2 : s(shift, "userid").equals(s(user, "id_user")) ? 1 : 3);
                out.add("pos_history_id", shift.get("pos_history_id"));
                out.add("pos_history_create_username", shift.get("username"));
                out.add("close_date", shift.get("close_date"));
                out.addProperty("cash_sum", cashSum(i(shift, "pos_history_id")));
            }
            list.add(out);
        }
        return obj("status", 1, "msg", list.size() == 0 ? "未找到终端" : null, "list", list);
    }

    private JsonObject openPos(JsonObject user, JsonObject q) {
        int store = storeOf(user, q);
        JsonObject pos = first("pos", p -> i(p, "stores_id") == store && i(p, "pos_id") == i(q, "pos_id"));
        need(pos != null, "终端不存在");
        JsonObject shift = lastShift(i(pos, "pos_id"));
        if (shift != null && i(shift, "isactive") == 0 && !s(shift, "userid").equals(s(user, "id_user"))) {
            return obj("status", 3, "msg", "该终端正由" + s(shift, "username") + "使用中");
        }
        String lastClose = shift == null ? "" : s(shift, "close_date");
        if (shift == null || i(shift, "isactive") == 1) {
            shift = obj("pos_history_id", ++seq, "pos_id", pos.get("pos_id"), "pos_name", pos.get("pos_name"),
                    "stores_id", store, "userid", user.get("id_user"), "username", user.get("username"),
                    "open_date", now("yyyy-MM-dd HH:mm:ss"), "close_date", "", "isactive", 0);
            shifts.add(shift);
        }
        return obj("status", 2, "msg", "签到成功", "pos_history_id", shift.get("pos_history_id"), "history_status", 1,
                "cash_sum", cashSum(i(shift, "pos_history_id")), "cash_control", i(pos, "cash_control"),
                "close_date", lastClose, "pos_list", pos.get("pos_list"));
    }

    private JsonObject closePos(JsonObject user, JsonObject q) {
        int store = storeOf(user, q);
        JsonObject shift = shifts.stream().filter(h -> i(h, "stores_id") == store && i(h, "pos_id") == i(q, "pos_id")
                && i(h, "pos_history_id") == i(q, "pos_history_id") && i(h, "isactive") == 0).findFirst().orElse(null);
        need(shift != null, "该班次不存在或已签退");
        shift.addProperty("isactive", 1);
        shift.addProperty("close_date", now("yyyy-MM-dd HH:mm:ss"));
        JsonObject pos = first("pos", p -> i(p, "pos_id") == i(q, "pos_id"));
        return obj("status", 1, "msg", "签退成功", "close_date", shift.get("close_date"), "history_status", 2,
                "cash_control", i(pos, "cash_control"), "cash_sum", cashSum(i(shift, "pos_history_id")));
    }

    private JsonObject lastShift(int posId) {
        JsonObject last = null;
        for (JsonObject h : shifts) {
            if (i(h, "pos_id") == posId) {
                last = h;
            }
        }
        return last;
    }

    /** Cash taken in a shift: cash orders' totals less their refunds. */
    private double cashSum(int shiftId) {
        double sum = 0;
        for (Order o : orders) {
            if (i(o.bean, "pos_history_id") == shiftId && i(o.bean, "pay_pos_type") == 1 && done(o)) {
                sum += d(o.bean, "total_price") - d(o.bean, "defect_cust_org_price");
            }
        }
        return round(sum);
    }

    private JsonObject shiftList(JsonObject user, JsonObject q) {
        int store = storeOf(user, q), pos = i(q, "pos_id"), active = i(q, "isactive");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject h : shifts) {
            if (i(h, "stores_id") == store && (pos <= 0 || i(h, "pos_id") == pos) && (active < 0 || i(h, "isactive") == active)
                    && inDates(s(h, "open_date"), q)) {
                list.add(0, h);
            }
        }
        return page(list, q);
    }

    // ---- goods, members, vouchers ----

    /** Fills what the app reads from a seeded goods: rule and option details, the rule summary, attribute owners. */
    private void prepareGoods(JsonObject g) {
        StringBuilder rules = new StringBuilder();
        g.addProperty("img", g.has("img") ? s(g, "img") : base + "/img/g" + s(g, "goods_id") + ".png");
        for (JsonElement r : array(g, "sm_rule")) {
            JsonObject rule = r.getAsJsonObject();
            rule.add("goods_id", g.get("goods_id"));
            rule.addProperty("sm_rule_count", array(rule, "sm_rule_list").size());
            rules.append(s(rule, "set_meal_rule_name")).append(',');
            for (JsonElement e : array(rule, "sm_rule_list")) {
                JsonObject option = e.getAsJsonObject(), item = first("goods", x -> i(x, "goods_id") == i(option, "goods_id"));
                for (String k : new String[]{"goods_itemid", "goods_name", "goods_sn", "is_weigh", "isuseattributes", "sale_unit", "sale_unit_name"}) {
                    if (item.has(k)) {
                        option.add(k, item.get(k));
                    }
                }
                option.addProperty("img", base + "/img/g" + s(option, "goods_id") + ".png");
                option.add("set_meal_rule_id", rule.get("set_meal_rule_id"));
                option.add("set_meal_goods_id", g.get("goods_id"));
                option.addProperty("set_meal_rule_itemid", ++seq);
            }
        }
        g.addProperty("get_set_meal_rule_str", rules.toString());
        for (JsonElement a : array(g, "attrlist")) {
            a.getAsJsonObject().add("goods_id", g.get("goods_id"));
        }
        JsonObject cate = first("categories", c -> i(c, "pos_cate_id") == i(g, "pos_cate_id"));
        g.add("cate_name", cate == null ? null : cate.get("cate_name"));
    }

    private JsonObject members(JsonObject user, JsonObject q) {
        String kw = s(q, "keyword").trim().toLowerCase();
        JsonArray list = new JsonArray();
        for (JsonObject m : all("members", storeOf(user, q))) {
            String text = (s(m, "member_code") + "|" + s(m, "fullname") + "|" + s(m, "mobilenum") + "|" + s(m, "mail")).toLowerCase();
            if (text.contains(kw)) {
                JsonObject out = m.deepCopy();
                out.addProperty("now_time", System.currentTimeMillis() / 1000);
                list.add(out);
            }
        }
        return obj("status", 1, "msg", "", "list", list);
    }

    private JsonObject cardBySn(JsonObject user, JsonObject q) {
        JsonObject v = voucher(storeOf(user, q), s(q, "sn"));
        need(s(v, "valid_end_date").compareTo(now("yyyy-MM-dd")) >= 0, "卡券已过期");
        need(d(v, "left_price") > 0, "卡券余额不足");
        JsonObject out = v.deepCopy();
        out.remove("stores_id");
        return obj("status", 0, "msg", "", "list", out);
    }

    private JsonObject voucher(int store, String sn) {
        JsonObject v = first("vouchers", x -> i(x, "stores_id") == store && s(x, "sn").equalsIgnoreCase(sn.trim()));
        need(v != null, "卡券不存在");
        return v;
    }

    // ---- orders ----

    /** A new order from the lines sent: checks the shift, cashier and goods, and works out the items and total. */
    private Order newOrder(JsonObject user, JsonObject q) {
        int store = storeOf(user, q);
        JsonObject shift = shifts.stream().filter(h -> i(h, "stores_id") == store && i(h, "pos_id") == i(q, "pos_id")
                && i(h, "pos_history_id") == i(q, "pos_history_id") && i(h, "isactive") == 0).findFirst().orElse(null);
        need(shift != null, "终端未签到或班次已签退");
        JsonObject cashier = first("cashiers", c -> i(c, "stores_id") == store && i(c, "cashier_userid") == i(q, "pos_cashier_userid"));
        need(cashier != null, "收银员不存在");
        JsonArray lines = array(q, "list");
        need(lines.size() > 0, "购物车为空");
        JsonArray items = new JsonArray();
        double total = 0;
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            JsonObject g = first("goods", x -> i(x, "stores_id") == store && i(x, "goods_id") == i(line, "goods_id"));
            need(g != null, "商品不存在: " + s(line, "goods_name"));
            double qty = d(line, "goods_qty"), sum = round(d(line, "base_price") * qty);
            need(qty > 0, "商品数量错误: " + s(line, "goods_name"));
            total += sum;
            if (i(line, "is_set_meal") == 0 && i(line, "set_meal_flag") != 0) {
                continue; // an option of the set meal before it: counted in that item below
            }
            StringBuilder options = new StringBuilder();
            for (JsonElement o : lines) {
                JsonObject opt = o.getAsJsonObject();
                if (i(line, "is_set_meal") == 1 && i(opt, "is_set_meal") == 0 && s(opt, "set_meal_flag").equals(s(line, "set_meal_flag"))) {
                    sum += round(d(opt, "base_price") * d(opt, "goods_qty"));
                    options.append(options.length() > 0 ? "," : "").append(s(opt, "goods_name"));
                }
            }
            boolean whole = qty == Math.rint(qty); // weighed goods: one item of the weight sold
            items.add(obj("goods_id", g.get("goods_id"), "goods_item_id", line.get("goods_itemid"), "goods_name", g.get("goods_name"),
                    "goods_sn", g.get("goods_sn"), "sale_unit", s(g, "sale_unit"), "unitname", g.get("sale_unit_name"),
                    "attribute", whole ? options.toString() : qty + s(g, "sale_unit_name"), "goods_qty", whole ? (int) qty : 1,
                    "goods_price", round(sum / (whole ? qty : 1)), "base_price", round(sum / (whole ? qty : 1)),
                    "total_price", round(sum), "defect_num", 0));
        }
        JsonObject member = first("members", m -> i(m, "stores_id") == store && i(m, "userid") == i(q, "buyer_id"));
        need(i(q, "buyer_id") == 0 || member != null && i(member, "statusid") == 2, "会员不存在或不可用");
        int id = ++seq;
        JsonObject bean = obj("storeorder_id", id, "user_order_id", id, "storeorder_sn", now("yyyyMMddHHmmss") + id, "store_id", store,
                "enterdate", now("yyyy-MM-dd HH:mm:ss"), "total_price", round(total), "pos_charge", 0, "pos_give_change", 0,
                "pos_id", shift.get("pos_id"), "pos_name", shift.get("pos_name"), "pos_history_id", shift.get("pos_history_id"),
                "pos_cashier_userid", cashier.get("cashier_userid"), "cashier_username", cashier.get("cashier_username"),
                "buyer_name", member == null ? "" : s(member, "fullname"), "pos_buyer_type", member == null ? 0 : 1,
                "pay_id", 0, "pay_name", "", "pay_pos_type", 6, "order_status", 1, "pay_status", "待支付",
                "defect_cust_org_price", 0, "items", items);
        Order order = new Order(bean, lines, new JsonArray());
        order.due = round(total);
        return order;
    }

    private JsonObject createOrder(JsonObject user, JsonObject q) {
        Order o = newOrder(user, q);
        JsonObject pay = payType(i(o.bean, "pos_id"), i(q, "pay_id"));
        if (i(pay, "pos_type") == 1) {
            need(d(q, "pos_charge") >= o.due, "实收金额不足");
            o.bean.addProperty("pos_give_change", round(d(q, "pos_charge") - o.due));
        }
        o.bean.addProperty("pos_charge", i(pay, "pos_type") == 1 ? d(q, "pos_charge") : o.due);
        setPay(o, pay);
        setStatus(o, 3, "已支付");
        o.payResult = 1;
        orders.add(o);
        return obj("status", 1, "msg", "下单成功", "user_order_sn", o.sn(), "user_order_id", s(o.bean, "storeorder_id"),
                "bar_code", o.sn(), "cash_sum", cashSum(i(o.bean, "pos_history_id")));
    }

    private JsonObject createTerminalOrder(JsonObject user, JsonObject q) {
        Order o = newOrder(user, q);
        List<JsonObject[]> use = new ArrayList<>();
        for (JsonElement e : array(q, "card_arr")) {
            JsonObject card = e.getAsJsonObject(), v = voucher(i(o.bean, "store_id"), s(card, "sn"));
            need(s(v, "valid_end_date").compareTo(now("yyyy-MM-dd")) >= 0, "卡券已过期: " + s(v, "sn"));
            need(d(card, "use_price") > 0 && d(card, "use_price") <= d(v, "left_price") + 0.001, "卡券余额不足: " + s(v, "sn"));
            o.due = round(o.due - d(card, "use_price"));
            use.add(new JsonObject[]{v, card});
        }
        need(o.due > -0.005, "卡券金额超出订单金额");
        for (JsonObject[] vc : use) {
            addMoney(vc[0], "left_price", -d(vc[1], "use_price"));
            addMoney(vc[0], "used_price", d(vc[1], "use_price"));
            o.cards.add(obj("sn", vc[0].get("sn"), "use_price", d(vc[1], "use_price")));
        }
        o.bean.addProperty("is_print", s(q, "is_print"));
        if (o.due < 0.005) {
            o.due = 0;
            o.payResult = 1;
            o.bean.addProperty("pay_name", "卡券");
            setStatus(o, 3, "已支付");
        }
        orders.add(o);
        return obj("status", 1, "msg", "下单成功", "pay_status", o.payResult == 1 ? 1 : 3, "user_order_sn", o.sn(),
                "user_order_id", s(o.bean, "storeorder_id"), "total_price", o.due, "cash_sum", 0);
    }

    private JsonObject switchPayment(JsonObject user, JsonObject q) {
        Order o = orderOf(user, q, "order_sn");
        need(o.status() == 1, "订单不是待支付状态");
        setPay(o, payType(i(o.bean, "pos_id"), i(q, "pay_id")));
        o.payResult = 0;
        return obj("status", 1, "msg", "", "order_sn", o.sn(), "order_id", o.bean.get("storeorder_id"), "pay_id", o.bean.get("pay_id"),
                "org_price", o.due, "currency_code", s(store(i(o.bean, "store_id")), "currency2"));
    }

    private JsonObject payStatus(JsonObject user, JsonObject q) {
        Order o = orderOf(user, q, "order_sn");
        o.bean.addProperty("is_print", s(q, "is_print"));
        if (o.status() == 2 || o.payResult == -1) {
            return obj("status", -1, "msg", o.status() == 2 ? "订单已取消" : "支付失败", "order_sn", o.sn());
        }
        return obj("status", o.payResult == 1 ? 1 : 0, "msg", o.payResult == 1 ? "支付成功" : "等待支付", "order_sn", o.sn(),
                "user_order_sn", o.sn(), "user_order_id", s(o.bean, "storeorder_id"),
                "pay_msg", obj("result", o.payResult, "msg", o.payResult == 1 ? "Pay Success" : "Waiting"));
    }

    private JsonObject cancelOrder(JsonObject user, JsonObject q) {
        Order o = orderOf(user, q, "order_sn");
        need(o.status() == 1, "订单已取消或已支付");
        for (JsonElement e : o.cards) {
            JsonObject v = voucher(i(o.bean, "store_id"), s(e.getAsJsonObject(), "sn"));
            addMoney(v, "left_price", d(e.getAsJsonObject(), "use_price"));
            addMoney(v, "used_price", -d(e.getAsJsonObject(), "use_price"));
        }
        setStatus(o, 2, "已取消");
        return obj("status", 0, "msg", "订单已取消", "order_sn", o.sn());
    }

    private JsonObject orderList(JsonObject user, JsonObject q) {
        int store = storeOf(user, q);
        List<JsonObject> list = new ArrayList<>();
        for (Order o : orders) {
            JsonObject b = o.bean;
            if (i(b, "store_id") == store && done(o) && inDates(s(b, "enterdate"), q) && o.sn().contains(s(q, "order_sn").trim())
                    && match(b, q, "pos_id") && match(b, q, "pos_history_id") && match(b, q, "pay_id") && match(b, q, "pos_cashier_userid")
                    && (i(q, "order_status") <= 0 || o.status() == i(q, "order_status"))) {
                list.add(0, b);
            }
        }
        return page(list, q);
    }

    private JsonObject payments(JsonObject user, JsonObject q) {
        int store = storeOf(user, q);
        Map<Integer, JsonObject> byPay = new LinkedHashMap<>();
        for (Order o : orders) {
            if (i(o.bean, "store_id") == store && i(o.bean, "pos_history_id") == i(q, "pos_history_id") && done(o)) {
                JsonObject p = byPay.computeIfAbsent(i(o.bean, "pay_id"), k -> obj("pay_id", k, "pay_name", o.bean.get("pay_name"),
                        "all_org_price", 0, "all_order_id", 0));
                addMoney(p, "all_org_price", d(o.bean, "total_price") - d(o.bean, "defect_cust_org_price"));
                p.addProperty("all_order_id", i(p, "all_order_id") + 1);
            }
        }
        JsonArray list = new JsonArray();
        byPay.values().forEach(list::add);
        return obj("status", 1, "msg", "", "list", list);
    }

    private JsonObject refundable(JsonObject user, JsonObject q) {
        int store = storeOf(user, q);
        String kw = s(q, "keyword").trim();
        Order o = orders.stream().filter(x -> i(x.bean, "store_id") == store
                && (x.sn().equalsIgnoreCase(kw) || s(x.bean, "storeorder_id").equals(kw))).findFirst().orElse(null);
        need(o != null, "未找到该订单");
        need(o.status() == 3 || o.status() == 6, "该订单不可退款（" + s(o.bean, "pay_status") + "）");
        JsonArray items = new JsonArray();
        for (JsonElement e : array(o.bean, "items")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("goods_qty", i(item, "goods_qty") - i(item, "defect_num"));
            items.add(item);
        }
        JsonObject b = o.bean;
        return obj("status", 1, "msg", "", "list", obj("parent_order_id", s(b, "storeorder_id"), "parent_order_sn", o.sn(), "store_id", store,
                "total_price", b.get("total_price"), "pay_name", b.get("pay_name"), "pay_status", b.get("pay_status"),
                "enterdate", b.get("enterdate"), "cashier_userid", b.get("pos_cashier_userid"), "cashier_username", b.get("cashier_username"),
                "order_status", o.status(), "pos_history_id", b.get("pos_history_id"), "pos_id", b.get("pos_id"),
                "pos_name", b.get("pos_name"), "items", items));
    }

    private JsonObject refund(JsonObject user, JsonObject q, boolean all) {
        Order o = orderOf(user, q, "parent_order_sn");
        need(o.status() == 3 || o.status() == 6, "该订单不可退款（" + s(o.bean, "pay_status") + "）");
        Map<JsonObject, Integer> take = new IdentityHashMap<>();
        for (JsonElement e : array(o.bean, "items")) {
            take.put(e.getAsJsonObject(), all ? i(e.getAsJsonObject(), "goods_qty") - i(e.getAsJsonObject(), "defect_num") : 0);
        }
        for (JsonElement e : all ? new JsonArray() : array(q, "list")) {
            JsonObject part = e.getAsJsonObject();
            JsonObject item = take.keySet().stream().filter(x -> i(x, "goods_id") == i(part, "goods_id")
                    && i(x, "goods_item_id") == i(part, "goods_itemid")).findFirst().orElse(null);
            need(item != null, "退货商品不在订单中");
            int qty = take.get(item) + i(part, "tuihuo_qty");
            need(i(part, "tuihuo_qty") > 0 && qty <= i(item, "goods_qty") - i(item, "defect_num"), "退货数量超出可退数量: " + s(item, "goods_name"));
            take.put(item, qty);
        }
        double amount = 0;
        boolean left = false;
        JsonArray lines = new JsonArray();
        for (Map.Entry<JsonObject, Integer> t : take.entrySet()) {
            JsonObject item = t.getKey();
            amount += t.getValue() * d(item, "base_price");
            item.addProperty("defect_num", i(item, "defect_num") + t.getValue());
            left |= i(item, "defect_num") < i(item, "goods_qty");
            if (t.getValue() > 0) {
                lines.add(obj("goods_id", item.get("goods_id"), "goods_item_id", item.get("goods_item_id"), "tuihuo_qty", t.getValue()));
            }
        }
        need(lines.size() > 0, "请选择退货商品");
        String time = now("yyyy-MM-dd HH:mm:ss");
        o.refunds.add(obj("time", time, "username", user.get("username"), "amount", round(amount), "list", lines));
        addMoney(o.bean, "defect_cust_org_price", amount);
        o.bean.addProperty("defect_store_enterdate", time);
        o.bean.add("tuikuan_username", user.get("username"));
        o.bean.addProperty("defect_store_approve_userid", s(user, "id_user"));
        setStatus(o, left ? 6 : 5, left ? "部分退款" : "已退款");
        return obj("status", 1, "msg", "退款成功", "order_list", o.bean);
    }

    private JsonObject newVersion(JsonObject q) {
        JsonObject v = data.getAsJsonObject("version");
        boolean need = i(v, "v") > i(q, "v");
        return obj("isSuccess", true, "status", need ? 1 : -103, "need", need, "v", s(v, "v"), "scopeid", s(q, "scopeid"),
                "message", need ? s(v, "message") : "已是最新版本", "url", base + "/files/" + s(v, "file"),
                "filelength", new File(DIR, s(v, "file")).length());
    }

    // ---- helpers ----

    private Order order(String sn) {
        Order o = orders.stream().filter(x -> x.sn().equals(sn)).findFirst().orElse(null);
        need(o != null, "订单不存在");
        return o;
    }

    private Order orderOf(JsonObject user, JsonObject q, String key) {
        Order o = order(s(q, key).trim());
        need(i(o.bean, "store_id") == storeOf(user, q), "订单不存在");
        return o;
    }

    private static boolean done(Order o) {
        return o.status() == 3 || o.status() == 5 || o.status() == 6;
    }

    private static void setStatus(Order o, int status, String text) {
        o.bean.addProperty("order_status", status);
        o.bean.addProperty("pay_status", text);
    }

    private static void setPay(Order o, JsonObject pay) {
        o.bean.add("pay_id", pay.get("tplpay_id"));
        o.bean.add("pay_name", pay.get("pay_name"));
        o.bean.add("pay_pos_type", pay.get("pos_type"));
    }

    private JsonObject payType(int posId, int payId) {
        JsonObject pos = first("pos", p -> i(p, "pos_id") == posId);
        for (JsonElement e : array(pos, "pos_list")) {
            if (i(e.getAsJsonObject(), "tplpay_id") == payId) {
                return e.getAsJsonObject();
            }
        }
        throw new Bad("该终端不支持此支付方式");
    }

    /** The store of the request, which must be one of the user's. */
    private int storeOf(JsonObject user, JsonObject q) {
        int id = i(q, "stores_id");
        need(q.has("stores_id") && user.getAsJsonArray("stores").contains(new JsonPrimitive(id)), "门店不存在或无权访问");
        return id;
    }

    private JsonObject store(int id) {
        return first("stores", st -> i(st, "stores_id") == id);
    }

    private static boolean match(JsonObject bean, JsonObject q, String key) {
        return i(q, key) <= 0 || i(bean, key) == i(q, key);
    }

    private static boolean inDates(String time, JsonObject q) {
        String day = time.length() >= 10 ? time.substring(0, 10) : time;
        return (s(q, "startdate").isEmpty() || day.compareTo(s(q, "startdate")) >= 0)
                && (s(q, "enddate").isEmpty() || day.compareTo(s(q, "enddate")) <= 0);
    }

    /** One page (firstRow, listRows) of a list, newest first as given. */
    private static JsonObject page(List<JsonObject> list, JsonObject q) {
        int from = Math.min(Math.max(i(q, "firstRow"), 0), list.size()), rows = i(q, "listRows") > 0 ? i(q, "listRows") : list.size();
        JsonArray out = new JsonArray();
        list.subList(from, Math.min(from + rows, list.size())).forEach(out::add);
        return obj("status", 1, "msg", "", "count", list.size(), "firstRow", from, "listRows", rows, "list", out);
    }

    private JsonObject counted(String key, List<JsonObject> list) {
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return obj("status", 1, "msg", "", "count", list.size(), key, out);
    }

    private List<JsonObject> all(String kind) {
        List<JsonObject> out = new ArrayList<>();
        data.getAsJsonArray(kind).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private List<JsonObject> all(String kind, int store) {
        List<JsonObject> out = all(kind);
        out.removeIf(o -> i(o, "stores_id") != store);
        return out;
    }

    private JsonArray filter(String kind, Predicate<JsonObject> p) {
        JsonArray out = new JsonArray();
        all(kind).stream().filter(p).forEach(out::add);
        return out;
    }

    private JsonObject first(String kind, Predicate<JsonObject> p) {
        return all(kind).stream().filter(p).findFirst().orElse(null);
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static void need(boolean ok, String msg) {
        if (!ok) {
            throw new Bad(msg);
        }
    }

    private static JsonObject ok(String msg) {
        return obj("status", 1, "msg", msg);
    }

    /** A JSON object from key, value pairs; null values are left out. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            if (kv[k + 1] != null) {
                o.add((String) kv[k], kv[k + 1] instanceof JsonElement ? (JsonElement) kv[k + 1] : GSON.toJsonTree(kv[k + 1]));
            }
        }
        return o;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int i(JsonObject o, String key) {
        return s(o, key).isEmpty() ? 0 : (int) Double.parseDouble(s(o, key));
    }

    private static double d(JsonObject o, String key) {
        return s(o, key).isEmpty() ? 0 : Double.parseDouble(s(o, key));
    }

    private static void addMoney(JsonObject o, String key, double add) {
        o.addProperty(key, round(d(o, key) + add));
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** MD5 as the app's CommonUtils.string2MD5 makes it: the low byte of each char, lower-case hex. */
    static String md5(String str) {
        byte[] bytes = new byte[str.length()];
        for (int k = 0; k < bytes.length; k++) {
            bytes[k] = (byte) str.charAt(k);
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

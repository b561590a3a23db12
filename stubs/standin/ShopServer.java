package standin;

import com.calverio.calverio_android_client.Utils.Constant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the shop's server (Constant.ADMIN_URL), which is not available: a small HTTP server on
 * 127.0.0.1 answering every path of Constant the app calls, in the shapes the app parses. Data lives
 * in memory, fresh on each start, seeded from stubs/standin/seed.json (relative to the project root,
 * or the system property calverio.seed). The caller is the customer whose phone comes as "usertel".
 * Answers: {"code":1,"msg":"成功","data":...} or {"code":0,"msg":"reason"}. /img/* serves one
 * placeholder PNG, /html/* the help pages of seed.json; /api/sendmsg records the code per phone, read back with smsCode(tel).
 */
public class ShopServer {

    private final HttpServer server;
    private final JSONObject db;
    private final byte[] png;
    private final Map<String, String> sms = new ConcurrentHashMap<>();
    private int nextId = 1000;
    private int orderSeq;

    private ShopServer(int port) throws IOException, JSONException {
        File seed = new File(System.getProperty("calverio.seed", "stubs/standin/seed.json"));
        db = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        png = Files.readAllBytes(new File(seed.getParentFile(), "placeholder.png").toPath());
        for (String key : new String[]{"mall", "cards", "coupons"}) {
            JSONArray list = db.getJSONArray(key);
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                o.put("vaildtime", now() + o.optLong("days") * 86400);
                o.remove("days");
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public static ShopServer start(int port) throws IOException {
        try {
            return new ShopServer(port);
        } catch (JSONException e) {
            throw new IOException("bad seed.json", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The last code sent to this phone through /api/sendmsg, or null. */
    public String smsCode(String tel) {
        return sms.get(tel);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ShopServer shop = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in shop server at " + shop.url());
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/img/")) {
            reply(ex, "image/png", png);
            return;
        }
        if (path.startsWith("/html/")) {
            String page = db.optJSONObject("pages").optString(path, "<html><body>404</body></html>");
            reply(ex, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        p.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        JSONObject answer;
        try {
            answer = handle(path, p);
        } catch (Exception e) {
            answer = fail("服务器错误：" + e);
        }
        reply(ex, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private synchronized JSONObject handle(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case Constant.SENDMSG: return sendMsg(p);
            case Constant.LOGIN: return login(p);
            case Constant.QUICKLOGIN: return quickLogin(p);
            case Constant.PERSONINFO: return personInfo(p);
            case Constant.GETNEARBYMASTER: return masters(p);
            case Constant.FINDVIEWPAGE: return ok(byCity("banners", p));
            case Constant.TYPEINFO: return ok(byCity("categories", p));
            case Constant.GETCITY: return ok(db.getJSONArray("cities"));
            case Constant.GETPSFEE: return ok(new JSONObject().put("fee", fee(p.get("citycode"))));
            case Constant.GETMALL: return ok(db.getJSONArray("mall"));
            case Constant.CAN_WEIXIN: return ok(new JSONObject().put("status", db.getInt("weixin")));
            case "/api/paynotify": return payNotify(p);
            default: break;
        }
        JSONObject u = find("customers", "tel", p.get("usertel"));
        if (u == null) {
            return fail("请先登录");
        }
        int uid = u.getInt("id");
        switch (path) {
            case Constant.EDITEPERSONINFO: return editCustomer(u, p);
            case Constant.FINDADDRESS: return ok(mine("addresses", uid));
            case Constant.ADDADDRESS: return saveAddress(new JSONObject().put("id", ++nextId).put("uid", uid).put("vip", 0), p, true);
            case Constant.EDITEADDRESS: return saveAddress(own("addresses", "id", p.get("id"), uid), p, false);
            case Constant.SETDEFULT: return setDefault(own("addresses", "id", p.get("id"), uid));
            case Constant.DELETEADDRESS: return delete("addresses", own("addresses", "id", p.get("id"), uid), "地址不存在");
            case Constant.GETMYCARD: return myCards(uid);
            case Constant.ADDCARD: return addCard(uid, p);
            case Constant.BINDADD: return bindCard(uid, p);
            case Constant.BUYVIP: return buyVip(uid, p);
            case Constant.GETMYCOUPON: return coupons(uid, null, false);
            case Constant.GETCOUPON: return coupons(uid, "order", true, cartTypes(p.get("data")));
            case Constant.GETVIPCOUPONCOUNT: return coupons(uid, "vip", true);
            case Constant.ADDCOUPON: return addCoupon(uid, p);
            case Constant.GETPARENT: return orders(uid);
            case Constant.GETCHILDORDER: return orderDetail(own("orders", "order_no", p.get("orderno"), uid));
            case Constant.DELETEORDER: return deleteOrder(own("orders", "order_no", p.get("order_no"), uid));
            case Constant.CONFIRMFINISHED: return confirm(uid, p.get("order_child_no"));
            case Constant.GETCHILDLOG: return childLog(uid, p.get("order_child_no"));
            case Constant.EDITESTAR: return comment(own("orders", "order_no", p.get("order_no"), uid), p);
            case Constant.RIGHTNOWORDER: return placeOrder(u, p);
            case Constant.FEEDBACK: return feedback(uid, p);
            default: return fail("接口不存在：" + path);
        }
    }

    /*---------------客户----------------*/
    private JSONObject sendMsg(Map<String, String> p) throws JSONException {
        if (empty(p.get("tel")) || empty(p.get("msg"))) {
            return fail("请输入手机号");
        }
        sms.put(p.get("tel"), p.get("msg"));
        return ok(new JSONObject());
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        JSONObject c = find("customers", "tel", p.get("tel"));
        if (c == null || empty(p.get("password")) || !p.get("password").equals(c.optString("password"))) {
            return fail("手机号或密码错误");
        }
        return ok(new JSONObject().put("tel", c.getString("tel")));
    }

    private JSONObject quickLogin(Map<String, String> p) throws JSONException {
        String tel = p.get("tel");
        if (empty(tel)) {
            return fail("请输入手机号");
        }
        if (find("customers", "tel", tel) == null) {
            db.getJSONArray("customers").put(new JSONObject().put("id", ++nextId).put("tel", tel).put("password", "")
                    .put("username", "").put("nikename", tel).put("sex", 0).put("birthday", "").put("vip", 0).put("photo", ""));
        }
        return ok(new JSONObject().put("tel", tel));
    }

    private JSONObject personInfo(Map<String, String> p) throws JSONException {
        JSONObject c = find("customers", "tel", empty(p.get("tel")) ? p.get("usertel") : p.get("tel"));
        if (c == null) {
            return fail("用户不存在");
        }
        int uid = c.getInt("id");
        JSONObject info = copy(c).put("vipcount", mine("cards", uid).length())
                .put("couponcount", usableCoupons(uid, null, true, null).length());
        return ok(new JSONArray().put(info));
    }

    private JSONObject editCustomer(JSONObject u, Map<String, String> p) throws JSONException {
        String tel = p.get("tel");
        if (!empty(tel) && !tel.equals(u.getString("tel")) && find("customers", "tel", tel) != null) {
            return fail("该手机号已被注册");
        }
        for (String key : new String[]{"tel", "password", "username", "nikename", "birthday", "photo"}) {
            if (p.containsKey(key)) {
                u.put(key, p.get(key));
            }
        }
        if (p.containsKey("sex")) {
            u.put("sex", Integer.parseInt(p.get("sex")));
        }
        return ok(copy(u));
    }

    private JSONObject feedback(int uid, Map<String, String> p) throws JSONException {
        if (empty(p.get("content")) || p.get("content").trim().isEmpty()) {
            return fail("请输入反馈内容");
        }
        db.getJSONArray("feedback").put(new JSONObject().put("uid", uid).put("content", p.get("content")).put("createtime", now()));
        return ok(new JSONObject());
    }

    /*---------------首页----------------*/
    private JSONArray byCity(String key, Map<String, String> p) {
        JSONArray list = db.optJSONObject(key).optJSONArray(String.valueOf(p.get("citycode")));
        return list == null ? new JSONArray() : list;
    }

    private String fee(String citycode) {
        JSONObject city = find("cities", "code", citycode);
        return city == null ? "0" : city.optString("fee", "0");
    }

    //附近10公里左右（0.1度）内的师傅
    private JSONObject masters(Map<String, String> p) throws JSONException {
        double lat = number(p.get("lat")), lng = number(p.get("long"));
        JSONArray all = db.getJSONArray("masters"), near = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            if (Math.abs(m.getDouble("lat") - lat) < 0.1 && Math.abs(m.getDouble("long") - lng) < 0.1) {
                near.put(m);
            }
        }
        return ok(near);
    }

    /*---------------地址----------------*/
    private JSONObject saveAddress(JSONObject a, Map<String, String> p, boolean add) throws JSONException {
        if (a == null) {
            return fail("地址不存在");
        }
        for (String key : new String[]{"name", "tel", "proname", "cityname", "areaname", "address"}) {
            if (p.containsKey(key) || add) {
                a.put(key, p.containsKey(key) ? p.get(key) : "");
            }
        }
        if (empty(a.optString("name")) || empty(a.optString("tel")) || empty(a.optString("address"))) {
            return fail("请填写完整的地址信息");
        }
        a.put("sex", (int) number(p.containsKey("sex") ? p.get("sex") : a.optString("sex")));
        if (add || p.containsKey("status")) {
            a.put("status", 0);
        }
        if (add) {
            db.getJSONArray("addresses").put(a);
        }
        return "1".equals(p.get("status")) ? setDefault(a) : ok(a);
    }

    private JSONObject setDefault(JSONObject a) throws JSONException {
        if (a == null) {
            return fail("地址不存在");
        }
        JSONArray list = mine("addresses", a.getInt("uid"));
        for (int i = 0; i < list.length(); i++) {
            list.getJSONObject(i).put("status", 0);
        }
        return ok(a.put("status", 1));
    }

    private String addressText(JSONObject a) {
        return a.optString("proname") + a.optString("cityname") + a.optString("areaname") + a.optString("address");
    }

    /*---------------无忧卡----------------*/
    private JSONObject cardView(JSONObject card) throws JSONException {
        JSONObject view = copy(find("mall", "id", card.optString("vipid")));
        Iterator<String> keys = card.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            view.put(key, card.get(key));
        }
        if (card.getInt("status") == 0) {
            view.put("address", view.optString("area"));
        }
        return view;
    }

    private JSONObject myCards(int uid) throws JSONException {
        JSONArray list = mine("cards", uid), views = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            views.put(cardView(list.getJSONObject(i)));
        }
        return ok(views);
    }

    private JSONObject addCard(int uid, Map<String, String> p) throws JSONException {
        JSONObject card = find("cards", "cardnum", p.get("cardnum"));
        if (card == null) {
            return fail("卡号不存在");
        }
        if (card.getInt("uid") != 0) {
            return fail("该卡已被添加");
        }
        card.put("uid", uid);
        return ok(new JSONArray().put(cardView(card)));
    }

    private JSONObject bindCard(int uid, Map<String, String> p) throws JSONException {
        JSONObject card = own("cards", "id", p.get("id"), uid);
        JSONObject a = own("addresses", "id", p.containsKey("addressid") ? p.get("addressid") : p.get("address_id"), uid);
        if (card == null) {
            return fail("无忧卡不存在");
        }
        if (card.getInt("status") == 1) {
            return fail("该卡已绑定地址");
        }
        if (a == null) {
            return fail("请选择地址");
        }
        card.put("status", 1).put("address", addressText(a)).put("address_id", a.getInt("id"));
        a.put("vip", 1);
        return ok(cardView(card));
    }

    private JSONObject buyVip(int uid, Map<String, String> p) throws JSONException {
        JSONObject mall = find("mall", "id", p.get("vipid"));
        JSONObject a = own("addresses", "id", p.get("address_id"), uid);
        if (mall == null) {
            return fail("无忧卡不存在");
        }
        if (a == null) {
            return fail("请选择地址");
        }
        double money = number(mall.getString("paymoney"));
        JSONObject coupon = null;
        if (chosen(p.get("coupon_id"))) {
            coupon = usableCoupon(uid, p.get("coupon_id"), "vip", null);
            if (coupon == null) {
                return fail("优惠券不可用");
            }
            money = Math.max(0, money - number(coupon.getString("money")));
        }
        String orderNo = "V" + newOrderNo();
        db.getJSONArray("vipOrders").put(new JSONObject().put("order_no", orderNo).put("uid", uid)
                .put("vipid", mall.getInt("id")).put("address_id", a.getInt("id"))
                .put("coupon_id", coupon == null ? 0 : coupon.getInt("id")).put("paymoney", money(money))
                .put("paytype", p.get("paytype")).put("status", 0));
        return ok(new JSONObject().put("order_no", orderNo).put("paymoney", money(money)));
    }

    //支付通知：订单 1 待付款 -> 2 进行中；购卡订单给客户一张绑定到所选地址的卡
    private JSONObject payNotify(Map<String, String> p) throws JSONException {
        String orderNo = p.get("order_no");
        JSONObject order = find("orders", "order_no", orderNo);
        if (order != null) {
            if (order.getInt("status") == 1) {
                order.put("status", 2);
                JSONArray child = order.getJSONArray("child");
                for (int i = 0; i < child.length(); i++) {
                    child.getJSONObject(i).put("paytype", (int) number(p.get("paytype")));
                    log(child.getJSONObject(i), "【系统】订单支付成功");
                }
            }
            return ok(new JSONObject());
        }
        JSONObject vip = find("vipOrders", "order_no", orderNo);
        if (vip == null) {
            return fail("订单不存在");
        }
        if (vip.getInt("status") == 0) {
            vip.put("status", 1);
            int uid = vip.getInt("uid");
            JSONObject a = own("addresses", "id", vip.getString("address_id"), uid);
            JSONObject mall = find("mall", "id", vip.getString("vipid"));
            int id = ++nextId;
            db.getJSONArray("cards").put(new JSONObject().put("id", id).put("uid", uid).put("vipid", mall.getInt("id"))
                    .put("cardnum", "WY" + (300000 + id)).put("status", 1).put("address", addressText(a))
                    .put("address_id", a.getInt("id")).put("createtime", now()).put("vaildtime", now() + 365 * 86400L));
            a.put("vip", 1);
            JSONObject coupon = find("coupons", "id", vip.getString("coupon_id"));
            if (coupon != null) {
                coupon.put("is_use", 0);
            }
            find("customers", "id", String.valueOf(uid)).put("vip", 1);
        }
        return ok(new JSONObject());
    }

    /*---------------优惠券----------------*/
    //usefor null: every unused coupon of the customer, expired ones too
    private JSONObject coupons(int uid, String usefor, boolean valid, Set<Integer> types) throws JSONException {
        return ok(usableCoupons(uid, usefor, valid, types));
    }

    private JSONObject coupons(int uid, String usefor, boolean valid) throws JSONException {
        return coupons(uid, usefor, valid, null);
    }

    private JSONArray usableCoupons(int uid, String usefor, boolean valid, Set<Integer> types) {
        JSONArray list = mine("coupons", uid), out = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.optJSONObject(i);
            if (c.optInt("is_use") == 1 && (usefor == null || usefor.equals(c.optString("usefor")))
                    && (!valid || c.optLong("vaildtime") > now())
                    && (types == null || c.optInt("typeid") == 0 || types.contains(c.optInt("typeid")))) {
                out.put(c);
            }
        }
        return out;
    }

    private JSONObject usableCoupon(int uid, String id, String usefor, Set<Integer> types) {
        JSONArray list = usableCoupons(uid, usefor, true, types);
        for (int i = 0; i < list.length(); i++) {
            if (list.optJSONObject(i).optString("id").equals(id)) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    //购物车（JSON数组）里的大类 typeid
    private Set<Integer> cartTypes(String cart) throws JSONException {
        Set<Integer> types = new HashSet<>();
        JSONArray list = empty(cart) ? new JSONArray() : new JSONArray(cart);
        for (int i = 0; i < list.length(); i++) {
            types.add(list.getJSONObject(i).optInt("typeid"));
        }
        return types;
    }

    private JSONObject addCoupon(int uid, Map<String, String> p) throws JSONException {
        JSONObject c = find("coupons", "password", p.get("cardnum"));
        if (c == null) {
            return fail("优惠券密码错误");
        }
        if (c.getInt("uid") != 0) {
            return fail("该优惠券已被领取");
        }
        return ok(c.put("uid", uid));
    }

    /*---------------订单----------------*/
    private JSONObject orders(int uid) throws JSONException {
        JSONArray list = mine("orders", uid);
        java.util.List<JSONObject> sorted = new java.util.ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            if (!list.getJSONObject(i).optBoolean("deleted")) {
                sorted.add(list.getJSONObject(i));
            }
        }
        sorted.sort((a, b) -> Long.compare(b.optLong("createtime"), a.optLong("createtime")));
        JSONArray out = new JSONArray();
        for (JSONObject o : sorted) {
            JSONObject view = copy(o).put("childcount", o.getJSONArray("child").length());
            view.remove("child");
            out.put(view);
        }
        return ok(out);
    }

    private JSONObject detail(JSONObject order) throws JSONException {
        JSONObject view = copy(order).put("childcount", order.getJSONArray("child").length());
        JSONArray child = view.getJSONArray("child");
        for (int i = 0; i < child.length(); i++) {
            child.getJSONObject(i).remove("log");
        }
        return view;
    }

    private JSONObject orderDetail(JSONObject order) throws JSONException {
        if (order == null || order.optBoolean("deleted")) {
            return fail("订单不存在");
        }
        return ok(detail(order));
    }

    private JSONObject deleteOrder(JSONObject order) throws JSONException {
        if (order == null || order.optBoolean("deleted")) {
            return fail("订单不存在");
        }
        int status = order.getInt("status");
        if (status == 2 || status == 3) {
            return fail("服务中的订单不能删除");
        }
        order.put("deleted", true);
        return ok(new JSONObject());
    }

    private JSONObject[] child(int uid, String childNo) throws JSONException {
        JSONArray list = mine("orders", uid);
        for (int i = 0; i < list.length(); i++) {
            JSONArray child = list.getJSONObject(i).getJSONArray("child");
            for (int j = 0; j < child.length(); j++) {
                if (child.getJSONObject(j).getString("order_child_no").equals(childNo)) {
                    return new JSONObject[]{list.getJSONObject(i), child.getJSONObject(j)};
                }
            }
        }
        return null;
    }

    //子订单 2 待确认 -> 3 已完成；全部完成后主订单 -> 3 待评价
    private JSONObject confirm(int uid, String childNo) throws JSONException {
        JSONObject[] found = child(uid, childNo);
        if (found == null || found[1].getInt("status") != 2) {
            return fail("该服务暂不能确认");
        }
        found[1].put("status", 3);
        log(found[1], "【客户】确认服务完成");
        JSONArray child = found[0].getJSONArray("child");
        boolean done = true;
        for (int i = 0; i < child.length(); i++) {
            done &= child.getJSONObject(i).getInt("status") >= 3;
        }
        if (done) {
            found[0].put("status", 3);
        }
        return ok(new JSONObject());
    }

    private JSONObject childLog(int uid, String childNo) throws JSONException {
        JSONObject[] found = child(uid, childNo);
        if (found == null) {
            return fail("服务不存在");
        }
        JSONObject view = copy(found[1]);
        view.put("child", view.remove("log"));
        return ok(view);
    }

    //评价：主订单 3 待评价 -> 4 已完成
    private JSONObject comment(JSONObject order, Map<String, String> p) throws JSONException {
        if (order == null || order.getInt("status") != 3) {
            return fail("该订单不能评价");
        }
        JSONArray stars = new JSONArray(empty(p.get("child")) ? "[]" : p.get("child"));
        for (int i = 0; i < stars.length(); i++) {
            JSONObject s = stars.getJSONObject(i);
            JSONObject[] found = child(order.getInt("uid"), s.optString("order_child_no"));
            if (found != null) {
                found[1].put("star", s.optString("star"));
            }
        }
        order.put("status", 4).put("star", p.get("star")).put("comment", p.get("remark"));
        return ok(new JSONObject());
    }

    /**
     * money = Σ price × count of the priced lines (paytype 1; others are 待定); paymoney = money plus
     * the delivery fee (param fee, else the city's) less the coupon, not below 0.
     */
    private JSONObject placeOrder(JSONObject u, Map<String, String> p) throws JSONException {
        int uid = u.getInt("id");
        JSONObject a = own("addresses", "id", p.get("address_id"), uid);
        if (a == null) {
            return fail("请选择地址");
        }
        JSONArray cart = new JSONArray(empty(p.get("cart")) ? "[]" : p.get("cart"));
        if (cart.length() == 0) {
            return fail("请选择服务项目");
        }
        String orderNo = newOrderNo();
        JSONArray child = new JSONArray();
        double money = 0;
        for (int i = 0; i < cart.length(); i++) {
            JSONObject line = cart.getJSONObject(i);
            JSONObject item = item(line.optInt("childtypeid"));
            int count = Math.max(1, line.optInt("count"));
            double sum = line.optInt("paytype") == 1 ? number(line.optString("money")) * count : 0;
            money += sum;
            JSONObject c = new JSONObject().put("order_child_no", orderNo + "-" + (i + 1))
                    .put("payer", line.optInt("paytype") == 1 ? 1 : 2).put("worker_no", line.optString("worker_no"))
                    .put("workerlevel", empty(p.get("workerlevel")) ? line.optInt("workerlevel") : (int) number(p.get("workerlevel")))
                    .put("type", line.optInt("typeid")).put("childtype", line.optInt("midtypeid"))
                    .put("childfault", line.optInt("childtypeid")).put("count", count).put("money", money(sum))
                    .put("paymoney", money(sum)).put("paytype", 0).put("status", 1)
                    .put("remark", item == null ? "" : item.optString("remark"))
                    .put("name", line.optString("name", item == null ? "" : item.optString("name")))
                    .put("url", item == null ? "" : item.optString("url")).put("log", new JSONArray());
            log(c, "【系统】订单已提交，等待支付");
            child.put(c);
        }
        String fee = empty(p.get("fee")) ? fee(p.get("citycode")) : p.get("fee");
        double pay = money + number(fee);
        if (chosen(p.get("coupon_id"))) {
            JSONObject coupon = usableCoupon(uid, p.get("coupon_id"), "order", cartTypes(p.get("cart")));
            if (coupon == null) {
                return fail("优惠券不可用");
            }
            coupon.put("is_use", 0);
            pay = Math.max(0, pay - number(coupon.getString("money")));
        }
        JSONObject order = new JSONObject().put("order_no", orderNo).put("uid", uid).put("isbusiness", 0)
                .put("createtime", now()).put("status", 1).put("money", money(money)).put("fee", fee)
                .put("paymoney", money(pay)).put("remark", p.containsKey("remark") ? p.get("remark") : "")
                .put("name", a.getString("name")).put("sex", a.getInt("sex")).put("tel", a.getString("tel"))
                .put("address", addressText(a)).put("ydate", (long) number(p.get("ydate")))
                .put("ytime", p.containsKey("ytime") ? p.get("ytime") : "").put("coupon_id", p.get("coupon_id"))
                .put("vipcard_id", p.get("vipcard_id")).put("citycode", p.get("citycode")).put("child", child);
        db.getJSONArray("orders").put(order);
        return ok(detail(order));
    }

    private JSONObject item(int id) {
        JSONObject categoriesByCity = db.optJSONObject("categories");
        Iterator<String> codes = categoriesByCity.keys();
        while (codes.hasNext()) {
            JSONArray sorts = categoriesByCity.optJSONArray(codes.next());
            for (int i = 0; i < sorts.length(); i++) {
                JSONArray mids = sorts.optJSONObject(i).optJSONArray("child");
                for (int j = 0; j < mids.length(); j++) {
                    JSONArray items = mids.optJSONObject(j).optJSONArray("child");
                    for (int k = 0; k < items.length(); k++) {
                        if (items.optJSONObject(k).optInt("id") == id) {
                            return items.optJSONObject(k);
                        }
                    }
                }
            }
        }
        return null;
    }

    private void log(JSONObject child, String content) throws JSONException {
        JSONArray log = child.getJSONArray("log");
        log.put(new JSONObject().put("id", String.valueOf(++nextId)).put("order_child_no", child.getString("order_child_no"))
                .put("content", content).put("createtime", now()));
    }

    private String newOrderNo() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%02d", ++orderSeq % 100);
    }

    /*---------------工具----------------*/
    private JSONObject find(String key, String field, String value) {
        JSONArray list = db.optJSONArray(key);
        for (int i = 0; value != null && i < list.length(); i++) {
            if (value.equals(list.optJSONObject(i).optString(field))) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject own(String key, String field, String value, int uid) {
        JSONObject o = find(key, field, value);
        return o != null && o.optInt("uid") == uid ? o : null;
    }

    private JSONArray mine(String key, int uid) {
        JSONArray list = db.optJSONArray(key), out = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            if (list.optJSONObject(i).optInt("uid") == uid) {
                out.put(list.optJSONObject(i));
            }
        }
        return out;
    }

    private JSONObject delete(String key, JSONObject o, String missing) throws JSONException {
        if (o == null) {
            return fail(missing);
        }
        db.getJSONArray(key).remove(indexOf(db.getJSONArray(key), o));
        return ok(new JSONObject());
    }

    private static int indexOf(JSONArray list, Object o) {
        for (int i = 0; i < list.length(); i++) {
            if (list.opt(i) == o) {
                return i;
            }
        }
        return -1;
    }

    private long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean chosen(String id) {
        return !empty(id) && !id.equals("0") && !id.equals("-1");
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String money(double value) {
        return value == Math.floor(value) ? String.valueOf((long) value) : String.format("%.2f", value);
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 1).put("msg", "成功").put("data", data);
    }

    private static JSONObject fail(String msg) {
        try {
            return new JSONObject().put("code", 0).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (empty(s)) {
            return map;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            map.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}

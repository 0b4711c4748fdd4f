/*
 * Stand-in for the servers the app calls and that cannot be reached here: the reload backend
 * (every https:// host in the code: sign-in, sign-up, providers, fees, orders, reloads, the agent's
 * balance, deposits and withdrawals, history, notifications), the IP lookup checkip.amazonaws.com
 * and the payment gateway gateway.example (a plain billing stand-in that never takes a payment, so
 * every order stays UNPAID; only test code may replace its "transaction_query" route).
 * One HTTPS server on 127.0.0.1:443 serves every host (stubs/hosts points them here), routed by the
 * URL's last path segment; state is in memory, seeded from stubs/data.json. Routes: notes/backend-api.md.
 */
package backend;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

public final class BackendServer {
    /** Keyed by the URL's last path segment ("" is the IP lookup's "/"); a test may replace an entry. */
    public final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();

    private static final String[] PROFILE = {"user_id", "loginId", "email", "phone_no", "fullName", "user_type",
            "about_link", "policy_link", "term_link", "email_us", "contact_us", "faq_link",
            "bankName", "acc_no", "NRIC", "accHolderName", "bankCode"};
    private static final String[] ACCOUNT = {"loginId", "pwd", "txn_pin", "user_type", "fullName", "email", "phone_no",
            "NRIC", "referral", "gender", "race", "DOB", "bankName", "bankCode", "acc_no", "accHolderName"};
    private static final String ICON = "https://service.example/api/icon.png";

    private final HttpsServer server;
    private final JSONObject data;
    private final JSONArray accounts;
    private final Map<String, JSONObject> orders = new HashMap<>(), reloads = new HashMap<>(), payForms = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int seq = 200000;

    private interface Api { Object answer(Map<String, String> p) throws Exception; }
    /** Answered as HTTP 200 {"status":false,"msg":...}. */
    private static final class Refuse extends RuntimeException { Refuse(String m) { super(m); } }
    /** Answered as HTTP 400 {"Message":...}. */
    private static final class Bad extends RuntimeException { Bad(String m) { super(m); } }

    /** Fresh state from stubs/data.json, HTTPS on 127.0.0.1:443 with target/tls/server.p12 (paths from the cwd). */
    public static BackendServer start() throws Exception {
        return new BackendServer();
    }

    public void stop() {
        server.stop(0);
    }

    private BackendServer() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), UTF_8));
        accounts = data.getJSONArray("accounts");
        SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        for (int i = 0; i < accounts.length(); i++) { // seeded rows are dated relative to now
            JSONArray h = accounts.getJSONObject(i).getJSONArray("history");
            for (int j = 0; j < h.length(); j++) {
                JSONObject row = h.getJSONObject(j);
                row.put("historyDate", f.format(new Date(System.currentTimeMillis() - row.getLong("hoursAgo") * 3_600_000L)));
                row.remove("hoursAgo");
            }
        }
        routes.put("SignIn", json(this::signIn));
        routes.put("signupcontroller", json(this::signUp));
        routes.put("checkloginid", json(p -> ok(free(req(p, "loginId")), null)));
        routes.put("forgotpwd", json(this::forgotPassword));
        routes.put("changepwd", json(this::changePassword));
        routes.put("changephonenumemail", json(this::changePhoneAndEmail));
        routes.put("serviceprovider", json(p -> ok("Success", providers())));
        routes.put("Fee", json(p -> ok("Success", data.getJSONArray("fees"))));
        routes.put("banklist", json(p -> ok("Success", new JSONObject().put("BankDtl", data.getJSONArray("banks")))));
        routes.put("notification", json(p -> ok("Success", user(p).getJSONArray("notifications"))));
        routes.put("historyrecords", json(this::history));
        routes.put("prevhistoryrecords", json(this::prevHistory));
        routes.put("dailytxnreport", json(this::dailyReport));
        routes.put("depositagent", json(this::deposit));
        routes.put("orderdtlCust", json(this::customerOrder));
        routes.put("callbackdata", json(this::paymentCallback));
        routes.put("reloaddtl", json(this::reloadDetails));
        routes.put("autoreload", json(this::autoReload));
        routes.put("txnpin", json(this::txnPin));
        // The IP lookup answers with the address of the connecting client, which on this loopback
        // server is a local address. checkip.amazonaws.com instead answers with the caller's
        // public IP.
        routes.put("", ex -> send(ex, 200, "text/plain", ex.getRemoteAddress().getAddress().getHostAddress() + "\n"));
        routes.put("transaction_window", this::paymentWindow);
        routes.put("transaction_query", json(this::transactionQuery));
        for (String page : new String[] {"back_to_merchant", "transaction_window_callback", "fpx_indirect", "about", "terms", "privacy", "faq"}) {
            routes.put(page, ex -> send(ex, 200, "text/html; charset=utf-8", html(page.replace('_', ' '), "This is a plain stand-in page.")));
        }
        for (java.io.File icon : new java.io.File("stubs/icons").listFiles()) { // a plain logo per provider
            routes.put(icon.getName(), ex -> send(ex, 200, "image/png", Files.readAllBytes(icon.toPath())));
        }

        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/tls/server.p12")) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pw);
        // Robolectric puts Conscrypt first among the security providers, after which the JDK's own TLS server fails: serve with Conscrypt.
        SSLContext ctx = SSLContext.getInstance("TLS", new org.conscrypt.OpenSSLProvider());
        ctx.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            HttpHandler h = routes.get(path.substring(path.lastIndexOf('/') + 1));
            if (h != null) h.handle(ex);
            else send(ex, 404, "application/json; charset=utf-8", message("No HTTP resource was found that matches the request URI '" + path + "'."));
        });
        server.start();
    }

    // ---- accounts ----

    private Object signIn(Map<String, String> p) throws Exception {
        String pwd = req(p, "pwd");
        JSONObject a = find("loginId", req(p, "loginId"));
        if (a == null || !a.getString("pwd").equals(pwd)) throw new Refuse("Invalid login ID or password");
        return ok("Login successful", profile(a)); // user_type is the account's own, whatever the caller sent
    }

    private Object signUp(Map<String, String> p) throws Exception {
        for (String k : new String[] {"loginId", "pwd", "phone_no", "email", "user_type", "txn_pin"}) req(p, k);
        free(p.get("loginId"));
        String referral = p.getOrDefault("referral", "");
        if (!referral.isEmpty() && find("loginId", referral) == null) throw new Refuse("Invalid referral code");
        JSONObject a = new JSONObject().put("user_id", String.valueOf(1001 + accounts.length()));
        for (String k : ACCOUNT) a.put(k, p.getOrDefault(k, ""));
        a.put("balance", 0.0).put("notifications", new JSONArray()).put("history", new JSONArray());
        accounts.put(a);
        return ok("Registration successful", profile(a));
    }

    private String free(String loginId) throws Exception {
        if (find("loginId", loginId) != null) throw new Refuse("Login ID " + loginId + " is already taken");
        return "Login ID is available";
    }

    private Object forgotPassword(Map<String, String> p) throws Exception {
        String email = req(p, "email");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("email").equalsIgnoreCase(email)) return ok("A link to reset your password has been sent to " + email, null);
        }
        throw new Refuse("No account is registered with this e-mail");
    }

    private Object changePassword(Map<String, String> p) throws Exception {
        JSONObject a = user(p);
        if (!a.getString("pwd").equals(req(p, "CurrentPwd"))) throw new Refuse("Current password is incorrect");
        if (!req(p, "NewPwd").equals(req(p, "ReNewPwd"))) throw new Refuse("New passwords do not match");
        a.put("pwd", p.get("NewPwd"));
        return ok("Password changed successfully", null);
    }

    private Object changePhoneAndEmail(Map<String, String> p) throws Exception {
        String phone = req(p, "phone"), email = req(p, "email");
        JSONObject a = user(p);
        a.put("phone_no", phone).put("email", email);
        return ok("Phone number and e-mail updated", new JSONObject(a, new String[] {"phone_no", "email"}));
    }

    // ---- catalogue ----

    private JSONObject providers() throws Exception {
        JSONArray list = data.getJSONArray("providers"), dtl = new JSONArray(), icons = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject pr = list.getJSONObject(i);
            dtl.put(new JSONObject(pr, new String[] {"service_id", "providerName", "telcoId", "TelcoDtl"}));
            icons.put(new JSONObject(pr, new String[] {"telcoId", "iconPath"}));
        }
        return new JSONObject().put("providerDtl", dtl).put("IconPath", icons);
    }

    /** The catalogue row of that provider (found by key=value) and amount. */
    private JSONObject[] catalogue(String key, String value, double amt) throws Exception {
        JSONArray list = data.getJSONArray("providers");
        for (int i = 0; i < list.length(); i++) {
            JSONObject pr = list.getJSONObject(i);
            if (!pr.getString(key).equals(value)) continue;
            JSONArray rows = pr.getJSONArray("TelcoDtl");
            for (int j = 0; j < rows.length(); j++) {
                if (rows.getJSONObject(j).getDouble("reloadAmt") == amt) return new JSONObject[] {pr, rows.getJSONObject(j)};
            }
            throw new Refuse("Invalid reload amount");
        }
        throw new Refuse("Unknown provider");
    }

    // ---- history ----

    private List<JSONObject> rows(JSONObject a, String prefix, String month, String year) throws Exception {
        JSONArray h = a.getJSONArray("history");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < h.length(); i++) {
            String d = h.getJSONObject(i).getString("historyDate"); // MM/dd/yyyy HH:mm:ss
            if (d.startsWith(prefix) && (month == null || d.startsWith(month) && d.substring(6, 10).equals(year))) out.add(h.getJSONObject(i));
        }
        out.sort((x, y) -> Long.compare(time(y), time(x))); // newest first
        return out;
    }

    private Object history(Map<String, String> p) throws Exception {
        String m = p.getOrDefault("month", "").trim(), y = p.getOrDefault("year", "").trim();
        if (m.isEmpty() || y.isEmpty()) return ok("Success", new JSONArray(rows(user(p), "", null, null)));
        return ok("Success", new JSONArray(rows(user(p), "", String.format(Locale.US, "%02d", integer(m)), String.valueOf(integer(y)))));
    }

    private Object prevHistory(Map<String, String> p) throws Exception {
        JSONObject a = user(p);
        int m = integer(req(p, "month")), y = integer(req(p, "year"));
        JSONArray months = new JSONArray();
        List<String> seen = new ArrayList<>();
        for (JSONObject row : rows(a, "", null, null)) {
            String d = row.getString("historyDate"), key = d.substring(0, 2) + " - " + d.substring(6, 10);
            if (Integer.parseInt(d.substring(6, 10)) * 12 + Integer.parseInt(d.substring(0, 2)) < y * 12 + m && !seen.contains(key)) {
                seen.add(key);
                months.put(new JSONObject().put("PrevMonth", key));
            }
        }
        JSONArray current = new JSONArray(rows(a, "", String.format(Locale.US, "%02d", m), String.valueOf(y)));
        return ok("Success", new JSONObject().put("PrevHistoryDtl", current).put("PrevMonthDtl", months));
    }

    private Object dailyReport(Map<String, String> p) throws Exception {
        String date = req(p, "date").trim();
        try {
            SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            f.setLenient(false);
            date = f.format(f.parse(date));
        } catch (ParseException e) {
            throw new Bad("date must be MM/dd/yyyy");
        }
        return ok("Success", new JSONArray(rows(user(p), date, null, null)));
    }

    private JSONObject addRow(JSONObject a, String type, String provider, String phone, double amt, double fee, double total,
                              double paymentTotal, double begin, String payType, String status, String txnId, String icon) throws Exception {
        JSONObject row = new JSONObject().put("type", type).put("providerName", provider).put("phoneNo", phone)
                .put("amt", money(amt)).put("adminFee", money(fee)).put("total", money(total)).put("payment_total", money(paymentTotal))
                .put("BeginningBal", money(begin)).put("EndingBal", money(a.getDouble("balance"))).put("payment_type", payType)
                .put("agentCommission", money(type.equals("Reload") && a.getString("user_type").equals("agent") ? fee : 0))
                .put("Commission", "0.00").put("status", status).put("TxnId", txnId).put("iconPath", icon)
                .put("historyDate", new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(new Date()));
        a.getJSONArray("history").put(row);
        return row;
    }

    // ---- orders, payments and reloads ----

    private Object deposit(Map<String, String> p) throws Exception {
        JSONObject a = user(p);
        String id = "ORD" + (++seq);
        orders.put(id, new JSONObject().put("kind", "deposit").put("user_id", a.getString("user_id"))
                .put("amt", amount(p, "amt")).put("adminFee", amount(p, "serviceFee")).put("total", amount(p, "total")).put("paid", false));
        return ok("Order created", new JSONObject().put("orderId", id));
    }

    private Object customerOrder(Map<String, String> p) throws Exception {
        JSONObject a = user(p);
        double amt = amount(p, "amt"), fee = amount(p, "adminFee"), total = amount(p, "total");
        String phone = req(p, "phone_no");
        JSONObject provider = catalogue("telcoId", req(p, "telcoId"), amt)[0];
        String id = "ORD" + (++seq);
        orders.put(id, new JSONObject().put("kind", "reload").put("user_id", a.getString("user_id")).put("provider", provider)
                .put("phone_no", phone).put("amt", amt).put("adminFee", fee).put("total", total).put("paid", false));
        return ok("Order created", new JSONObject().put("orderIdFK", id));
    }

    /** The gateway's server-to-server callback: a paid order is credited (deposit) or starts its reload. */
    private Object paymentCallback(Map<String, String> p) throws Exception {
        String id = req(p, "ORDER_ID"), code = req(p, "STATUS_CODE");
        JSONObject o = orders.get(id);
        if (o == null) throw new Refuse("Order not found");
        if ((code.equals("00") || code.equals("0")) && !o.getBoolean("paid")) {
            o.put("paid", true);
            JSONObject a = find("user_id", o.getString("user_id"));
            JSONObject form = payForms.getOrDefault(id, new JSONObject());
            String method = form.optString("PAYMENT_METHOD"); // credit, debit or fpx, as the app posts it
            String payType = p.getOrDefault("PAY_TYPE", method.equals("credit") ? "Credit Card" : method.equals("debit") ? "Debit Card" : method.toUpperCase(Locale.US));
            double begin = a.getDouble("balance");
            if (o.getString("kind").equals("deposit")) {
                a.put("balance", begin + o.getDouble("amt"));
                addRow(a, "Deposit", "", "", o.getDouble("amt"), o.getDouble("adminFee"), o.getDouble("total"), o.getDouble("amt"),
                        begin, payType, "Successful", p.getOrDefault("TXN_ID", "TXN" + (++seq)), ICON);
            } else {
                startReload(a, id, o.getJSONObject("provider"), o.getString("phone_no"), o.getDouble("amt"), o.getDouble("adminFee"),
                        o.getDouble("total"), begin, payType);
            }
        }
        return ok("Callback received", null);
    }

    private JSONObject startReload(JSONObject a, String orderId, JSONObject provider, String phone, double amt, double fee,
                                   double total, double begin, String payType) throws Exception {
        String txnId = "TXN" + (++seq);
        JSONObject row = addRow(a, "Reload", provider.getString("providerName"), phone, amt, fee, total, total, begin, payType,
                "Processing", txnId, provider.getString("iconPath"));
        JSONObject r = new JSONObject().put("orderIdFK", orderId).put("txnIdFK", txnId).put("PinReload", "")
                .put("AutoReloadStatus", "Processing").put("msg", "Your reload is being processed")
                .put("user_id", a.getString("user_id")).put("phone_no", phone).put("amt", amt)
                .put("providerName", provider.getString("providerName")).put("pinPending", false).put("row", row);
        reloads.put(orderId, r);
        return r;
    }

    private Object reloadDetails(Map<String, String> p) throws Exception {
        String id = req(p, "orderId");
        if (!orders.containsKey(id)) throw new Refuse("Order not found");
        JSONObject r = reloads.get(id);
        if (r == null) return ok("Success", new JSONObject().put("PinReload", "").put("Txn_Id", "").put("AutoReloadStatus", "Unpaid")
                .put("msg", "Payment for this order has not been received"));
        return ok("Success", new JSONObject(r, new String[] {"PinReload", "AutoReloadStatus", "msg"}).put("Txn_Id", r.getString("txnIdFK")));
    }

    /** The auto-reload check: completes a "Processing" reload and issues its PIN. */
    private Object autoReload(Map<String, String> p) throws Exception {
        JSONObject r = reloads.get(req(p, "orderId_FK"));
        if (r == null) throw new Refuse("No reload found for this order");
        if (r.getString("AutoReloadStatus").equals("Processing")) {
            StringBuilder pin = new StringBuilder();
            for (int i = 0; i < 16; i++) pin.append(random.nextInt(10));
            r.put("AutoReloadStatus", "Successful").put("PinReload", pin.toString()).put("msg", "Reload successful").put("pinPending", true);
            r.getJSONObject("row").put("status", "Successful");
        }
        return ok(r.getString("msg"), new JSONObject().put("AutoReloadStatus", true));
    }

    private Object txnPin(Map<String, String> p) throws Exception {
        JSONObject a = user(p);
        String pin = req(p, "txn_pin"), indicator = req(p, "indicator");
        if (!indicator.equals("GetBalance") && !indicator.equals("DoWithdrawal") && !indicator.equals("DoReload")) throw new Bad("Unknown indicator " + indicator);
        if (!a.getString("txn_pin").equals(pin)) throw new Refuse("Invalid transaction PIN");
        double begin = a.getDouble("balance");
        if (indicator.equals("GetBalance")) return ok("Success", new JSONObject().put("availableBalance", money(begin)));
        if (indicator.equals("DoWithdrawal")) {
            double amt = amount(p, "amt"), fee = data.getDouble("withdrawalFee");
            for (String k : new String[] {"recepientName", "bankCode", "acc_no", "reference"}) req(p, k);
            if (amt + fee > begin) throw new Refuse("Insufficient balance");
            a.put("balance", begin - amt - fee);
            String ref = "WD" + (++seq);
            addRow(a, "Withdrawal", "", "", amt, fee, amt + fee, amt + fee, begin, "Bank Transfer", "Successful", ref, ICON);
            return ok("Withdrawal successful", new JSONObject().put("referenceId", ref).put("adminFee", money(fee)));
        }
        double amt = amount(p, "amt");
        String phone = req(p, "phone_no"), name = req(p, "providerName");
        for (JSONObject r : reloads.values()) { // the receipt asks again for the PIN of a reload that auto-reload completed
            if (r.getBoolean("pinPending") && r.getString("user_id").equals(a.getString("user_id")) && r.getString("phone_no").equals(phone)
                    && r.getDouble("amt") == amt && r.getString("providerName").equals(name)) {
                r.put("pinPending", false);
                return ok(r.getString("msg"), reloadData(r));
            }
        }
        JSONObject[] c = catalogue("providerName", name, amt);
        double fee = c[1].getDouble("AgentFee");
        if (amt + fee > begin) throw new Refuse("Insufficient balance");
        a.put("balance", begin - amt - fee);
        JSONObject r = startReload(a, "ORD" + (++seq), c[0], phone, amt, fee, amt + fee, begin, "Agent Balance");
        return ok(r.getString("msg"), reloadData(r));
    }

    private static JSONObject reloadData(JSONObject r) throws Exception {
        return new JSONObject(r, new String[] {"orderIdFK", "txnIdFK", "PinReload", "AutoReloadStatus", "msg"});
    }

    // ---- payment gateway stand-in (never paid) ----

    private void paymentWindow(HttpExchange ex) throws IOException {
        Map<String, String> form = params(ex);
        String id = form.get("ORDER_ID");
        if (id == null || id.isEmpty()) {
            send(ex, 400, "text/html; charset=utf-8", html("Payment", "ORDER_ID is required."));
            return;
        }
        payForms.put(id, new JSONObject(form));
        send(ex, 200, "text/html; charset=utf-8", html("Payment", "Order " + id + ": " + form.getOrDefault("TXN_DESC", "")
                + ", RM " + form.getOrDefault("AMOUNT", "") + ".<br>This stand-in gateway takes no payment: the order stays unpaid."
                + "<br><a href=\"https://gateway.example/pay/back_to_merchant?ORDER_ID=" + id + "\">Back to merchant</a>"));
    }

    private Object transactionQuery(Map<String, String> p) throws Exception {
        String id = req(p, "ORDER_ID");
        JSONObject form = payForms.getOrDefault(id, new JSONObject());
        return new JSONObject().put("STATUS_CODE", "11").put("STATUS_DESC", "UNPAID").put("ORDER_ID", id).put("TXN_ID", "")
                .put("TXN_TIMESTAMP", "").put("AMOUNT", form.optString("AMOUNT")).put("PAY_TYPE", form.optString("PAYMENT_METHOD"));
    }

    // ---- plumbing ----

    private HttpHandler json(Api api) {
        return ex -> {
            int code = 200;
            String body;
            try {
                Map<String, String> p = params(ex);
                synchronized (this) {
                    body = api.answer(p).toString();
                }
            } catch (Refuse e) {
                body = "{\"status\":false,\"msg\":" + JSONObject.quote(e.getMessage()) + "}";
            } catch (Bad e) {
                code = 400;
                body = message(e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                code = 500;
                body = message("An error has occurred.");
            }
            send(ex, code, "application/json; charset=utf-8", body);
        };
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String all = (query == null ? "" : query) + "&" + new String(ex.getRequestBody().readAllBytes(), UTF_8);
        for (String pair : all.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
        }
        return p;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) { // the payment form is posted unencoded
            return s;
        }
    }

    private static String req(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new Bad("The request is invalid: " + key + " is required.");
        return v;
    }

    private static double amount(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(req(p, key).trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            throw new Bad("The request is invalid: " + key + " is not a number.");
        }
    }

    private static int integer(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Bad("The request is invalid: " + s + " is not a number.");
        }
    }

    private JSONObject find(String key, String value) throws Exception {
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString(key).equals(value)) return accounts.getJSONObject(i);
        }
        return null;
    }

    private JSONObject user(Map<String, String> p) throws Exception {
        JSONObject a = find("user_id", req(p, "user_id"));
        if (a == null) throw new Refuse("User not found");
        return a;
    }

    private JSONObject profile(JSONObject a) throws Exception {
        JSONObject d = new JSONObject(a, PROFILE), links = data.getJSONObject("links");
        for (java.util.Iterator<String> k = links.keys(); k.hasNext(); ) {
            String key = k.next();
            d.put(key, links.getString(key));
        }
        return d;
    }

    private static JSONObject ok(String msg, Object payload) throws Exception {
        return new JSONObject().put("status", true).put("msg", msg).put("data", payload);
    }

    private static String message(String m) {
        return "{\"Message\":" + JSONObject.quote(m) + "}";
    }

    private static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    private static long time(JSONObject row) {
        try {
            return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).parse(row.optString("historyDate")).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static String html(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>";
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

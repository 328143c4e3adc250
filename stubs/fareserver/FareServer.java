/*
 * Stands in for the fare server (the gateway that MGInterface talks to) and for the payment
 * provider's card page that getPaymentMethodUrl hands the app. A plain HTTP server on
 * 127.0.0.1 (port 8089 unless given), keeping accounts, tokens, balances, payment methods and
 * history in memory. POST /test/confirm?username=... stands in for the link in the confirmation
 * e-mail; "e-mails" are printed and kept per user (mail). The card page declines every card
 * unless a test has called setProviderAccepts(true).
 *
 * Error codes (400 + {"code","message"}; a missing or unknown token answers 401):
 * 0010 wrong old password, 0012 wrong password, 0013 invalid request, 0014 account not confirmed,
 * 0015 account blocked, 0016 must change password, 0017 unknown account, 0019 unable to travel,
 * 0020 user name taken, 0021 payment method not accepted, 0023 device time wrong,
 * 0024 card declined, 0025 card details not valid.
 */
package fareserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class FareServer {

    public static final int DEFAULT_PORT = 8089;
    /** Minutes since this instant (UTC) count the seed time slots, as DateTimeUtils does. */
    static final long BASE_MILLIS = 1451606400000L; // 2016-01-01T00:00:00Z
    static final int SEED_LIFETIME_MINUTES = 24 * 60;
    static final int CLOCK_TOLERANCE_MINUTES = 5;
    static final int MAX_FAILED_LOGONS = 5;
    static final int LATEST_APP_VERSION = 60, MIN_APP_VERSION = 50, MIN_OS_VERSION = 5;
    static final int AUTO_RELOAD_THRESHOLD = 500;
    static final int VARIABLE_TOP_UP_ID = 100;
    static final int[][] FIXED_TOP_UPS = {{1, 1000}, {2, 2000}, {3, 3000}, {4, 5000}};
    static final int[] VARIABLE_RULE = {500, 15000, 50}; // min, max, rounding (cents)

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();
    private static volatile boolean providerAccepts;
    private static final Map<Integer, FareServer> RUNNING = new HashMap<>();

    /** The provider declines every card until a test's own call sets this. */
    public static void setProviderAccepts(boolean accepts) {
        providerAccepts = accepts;
    }

    private static volatile int clockOffsetMinutes, latestAppVersion = LATEST_APP_VERSION, minAppVersion = MIN_APP_VERSION;

    /** For tests: the server's clock runs this many minutes ahead of the device's (seed answers 0023). */
    public static void setClockOffsetMinutes(int minutes) {
        clockOffsetMinutes = minutes;
    }

    /** For tests: the newest app version the server knows (60 unless set). */
    public static void setLatestAppVersion(int version) {
        latestAppVersion = version;
    }

    /** For tests: the oldest app version the server still serves (50 unless set); an older one must update. */
    public static void setMinAppVersion(int version) {
        minAppVersion = version;
    }

    static class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static ApiError error(String code, String message) {
        return new ApiError(400, code, message);
    }

    static class Question {
        String id, text, answer;

        Question(String id, String text, String answer) {
            this.id = id;
            this.text = text;
            this.answer = answer;
        }
    }

    static class Method {
        int paymentDetailId;
        String paymentMethodType, maskedCardNumber, paymentToken;
        transient String expiryDate;
        transient boolean oneTime;
    }

    static class AutoReload {
        String status = "inactive";
        int value;
        int threshold = AUTO_RELOAD_THRESHOLD;
        String expiryDate;
        transient Method method;
    }

    static class Account {
        int userId;
        String username, password, firstName, middleName, lastName, address, postalCode, city, state, country;
        boolean activated, blocked, mustChangePassword;
        int failedLogons, balance;
        String activeMedium;
        List<Question> questions = new ArrayList<>();
        List<Method> methods = new ArrayList<>(); // every method the provider accepted
        AutoReload autoReload = new AutoReload();
        List<Map<String, Object>> history = new ArrayList<>();
        Map<String, String> pushTokens = new HashMap<>();
    }

    static class ProviderSession {
        Account account;
        boolean oneTime, used;
    }

    static class Reply {
        int status = 200;
        String body, contentType = "application/json; charset=UTF-8", token;
    }

    private final HttpServer http;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, ProviderSession> sessions = new HashMap<>();
    private final Map<String, String> mails = new HashMap<>();
    private final byte[] seedKey = randomBytes(16);
    private int nextId = 1;

    private FareServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on the port, or returns the one this JVM already runs there. */
    public static synchronized FareServer start(int port) throws IOException {
        FareServer server = RUNNING.get(port);
        if (server == null || port == 0) {
            server = new FareServer(port);
            server.http.start();
            RUNNING.put(port, server);
        }
        return server;
    }

    public void stop() {
        synchronized (FareServer.class) {
            RUNNING.values().remove(this);
        }
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The last "e-mail" sent to a user (confirmation link, temporary password), or null. */
    public synchronized String mail(String username) {
        return mails.get(key(username));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        FareServer server = start(port);
        System.out.println("Fare server replacement on http://127.0.0.1:" + server.getPort() + "/");
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            synchronized (this) {
                reply = route(ex);
            }
        } catch (ApiError e) {
            reply = new Reply();
            reply.status = e.status;
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("code", e.code);
            body.put("message", e.getMessage());
            reply.body = GSON.toJson(body);
        } catch (RuntimeException e) {
            reply = new Reply();
            reply.status = 400;
            reply.body = "{\"code\":\"0013\",\"message\":\"Invalid request\"}";
        }
        byte[] bytes = reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        if (reply.token != null) {
            ex.getResponseHeaders().set("Authorization", reply.token);
        }
        ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        ex.close();
    }

    /** One request: the method, the decoded path segments, the query, the body and the caller. */
    class Call {
        final HttpExchange ex;
        final String method, path, body;
        final Map<String, String> query;
        String[] groups;

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            query = parseForm(ex.getRequestURI().getRawQuery());
            body = readBody(ex.getRequestBody());
        }

        boolean is(String m, String regex) {
            if (!method.equals(m)) {
                return false;
            }
            Matcher matcher = Pattern.compile(regex, Pattern.DOTALL).matcher(path);
            if (!matcher.matches()) {
                return false;
            }
            groups = new String[matcher.groupCount() + 1];
            for (int i = 1; i <= matcher.groupCount(); i++) {
                // The device id comes as URL-safe Base64 with a line break at its end.
                groups[i] = matcher.group(i).trim();
            }
            return true;
        }

        String seg(int i) {
            return groups[i];
        }

        JsonObject json() {
            if (body.trim().isEmpty()) {
                return new JsonObject();
            }
            JsonElement element = new JsonParser().parse(body);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }

        String token() {
            return ex.getRequestHeaders().getFirst("Authorization");
        }

        /** The account of the token in the Authorization header; 401 when there is none. */
        Account auth() {
            String token = token();
            Account account = token == null ? null : tokens.get(token);
            if (account == null) {
                throw new ApiError(401, "0400", "Not logged on");
            }
            return account;
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        Call c = new Call(ex);
        String id = "([^/]+)";
        if (c.is("POST", "/gateway/v1/authenticate")) return authenticate(c.json());
        if (c.is("POST", "/gateway/v1/account/" + id + "/create")) return createAccount(c.json(), c.seg(1));
        if (c.is("PUT", "/gateway/v1/account/resendActivationEmail")) return resendActivation(c.json());
        if (c.is("POST", "/gateway/v1/account/password/reset")) return resetPassword(c.json());
        if (c.is("PUT", "/gateway/v1/account/+onetime/password")) return oneTimePassword(c.json());
        if (c.is("POST", "/gateway/v1/app/version")) return appVersion(c.json());
        if (c.is("POST", "/test/confirm")) return confirm(c.query.get("username"));
        if (c.is("GET", "/provider/card/" + id)) return cardPage(c.seg(1));
        if (c.is("POST", "/provider/method/add/" + id)) return addCard(c.seg(1), parseForm(c.body));
        if (c.is("GET", "/content/plan-trip")) return html("<h1>Plan a trip</h1><p>Choose where you start and where you go to see the routes and times.</p>");
        if (c.is("GET", "/content/tariffs")) return html("<h1>Tariffs</h1><p>Each trip's fare is taken from your balance when you tap in.</p>");
        if (!c.path.startsWith("/gateway/")) {
            throw new ApiError(404, "0500", "Not found");
        }
        Account a = c.auth();
        Reply r;
        if (c.is("PUT", "/gateway/v1/account/password")) r = changePassword(a, c.json());
        else if (c.is("GET", "/gateway/v2/account")) r = json(accountData(a));
        else if (c.is("PUT", "/gateway/v1/account/")) r = updateAccount(a, c.json());
        else if (c.is("PUT", "/gateway/v1/account/securityQuestion/change")) r = changeQuestion(a, c.json());
        else if (c.is("PUT", "/gateway/v2/account/securityQuestion/change")) r = changeQuestionsV2(a, c.json());
        else if (c.is("GET", "/gateway/v1/account/status/" + id)) r = travelStatus(a, c.seg(1));
        else if (c.is("POST", "/gateway/v1/account/medium/active/" + id)) r = setActiveMedium(a, c.seg(1));
        else if (c.is("GET", "/gateway/v1/account/getseed/" + id + "/" + id)) r = seed(a, c.seg(1), c.seg(2));
        else if (c.is("GET", "/gateway/v1/topups")) r = topUps();
        else if (c.is("POST", "/gateway/v1/topups/checkout")) r = checkout(a, c.json());
        else if (c.is("GET", "/gateway/v1/account/payment/methods")) r = json(map("paymentMethodDetails", storedMethods(a)));
        else if (c.is("GET", "/gateway/v1/payment/method/" + id)) r = paymentMethodUrl(a, c.seg(1), ex);
        else if (c.is("POST", "/gateway/v1/account/enableAutoReload")) r = enableAutoReload(a, c.json());
        else if (c.is("POST", "/gateway/v1/account/disableAutoReload")) r = disableAutoReload(a);
        else if (c.is("GET", "/gateway/v1/account/history")) r = json(map("history", a.history));
        else if (c.is("POST", "/gateway/v1/push/" + id + "/register")) r = registerPush(a, c.seg(1), c.json());
        else throw new ApiError(404, "0500", "Not found");
        // Every reply to a logged-on call carries the session token again.
        r.token = c.token();
        return r;
    }

    // ---- accounts and passwords ----

    private Reply authenticate(JsonObject req) {
        Account a = find(str(req, "username"));
        String password = str(req, "password");
        if (a.blocked) {
            throw error("0015", "The account is blocked");
        }
        if (password == null || !password.equals(a.password)) {
            if (++a.failedLogons >= MAX_FAILED_LOGONS) {
                a.blocked = true;
            }
            throw error("0012", "User name or password is wrong");
        }
        a.failedLogons = 0;
        if (!a.activated) {
            throw error("0014", "The account is not confirmed yet");
        }
        if (a.mustChangePassword) {
            throw error("0016", "The password must be changed");
        }
        String token = "Bearer " + randomText(24);
        tokens.put(token, a);
        Reply r = json(new JsonObject());
        r.token = token;
        return r;
    }

    private Reply createAccount(JsonObject req, String phoneId) {
        String username = str(req, "username");
        if (username == null || !username.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw invalid("username", "A valid e-mail address is needed");
        }
        checkPassword(str(req, "password"));
        if (isEmpty(str(req, "firstName")) || isEmpty(str(req, "lastName"))) {
            throw invalid("name", "First and last name are needed");
        }
        if (isEmpty(str(req, "securityAnswer"))) {
            throw invalid("securityAnswer", "A security answer is needed");
        }
        if (accounts.containsKey(key(username))) {
            throw error("0020", "This user name is already registered");
        }
        Account a = new Account();
        a.userId = nextId++;
        a.username = username;
        a.password = str(req, "password");
        setNameAndAddress(a, req);
        a.activeMedium = phoneId;
        a.questions.add(new Question(null, str(req, "securityQuestion"), str(req, "securityAnswer")));
        accounts.put(key(username), a);
        sendMail(a, "Confirm your account: POST /test/confirm?username=" + username);
        return json(new JsonObject());
    }

    private Reply confirm(String username) {
        find(username).activated = true;
        return json(new JsonObject());
    }

    private Reply resendActivation(JsonObject req) {
        Account a = find(str(req, "username"));
        if (!a.activated) {
            sendMail(a, "Confirm your account: POST /test/confirm?username=" + a.username);
        }
        return json(new JsonObject());
    }

    /** Sets a temporary password, mailed to the user, that must be changed at the next log-on. */
    private Reply resetPassword(JsonObject req) {
        Account a = find(str(req, "username"));
        a.password = "Tmp" + (1000 + RANDOM.nextInt(9000)) + randomText(6).replaceAll("[^a-z]", "x");
        a.mustChangePassword = true;
        a.blocked = false;
        a.failedLogons = 0;
        tokens.values().removeIf(owner -> owner == a);
        sendMail(a, "Your temporary password: " + a.password);
        return json(new JsonObject());
    }

    private Reply oneTimePassword(JsonObject req) {
        Account a = find(str(req, "username"));
        setPassword(a, str(req, "oldPassword"), str(req, "newPassword"));
        a.mustChangePassword = false;
        return json(new JsonObject());
    }

    private Reply changePassword(Account a, JsonObject req) {
        setPassword(a, str(req, "oldPassword"), str(req, "newPassword"));
        return json(new JsonObject());
    }

    private void setPassword(Account a, String oldPassword, String newPassword) {
        if (oldPassword == null || !oldPassword.equals(a.password)) {
            throw error("0010", "The current password is wrong");
        }
        checkPassword(newPassword);
        if (newPassword.equals(oldPassword)) {
            throw invalid("newPassword", "The new password must differ from the old one");
        }
        a.password = newPassword;
    }

    private static void checkPassword(String password) {
        if (password == null || password.length() < 8) {
            throw invalid("password", "The password needs at least 8 characters");
        }
    }

    private Reply updateAccount(Account a, JsonObject req) {
        if (isEmpty(str(req, "firstName")) || isEmpty(str(req, "lastName"))) {
            throw invalid("name", "First and last name are needed");
        }
        setNameAndAddress(a, req);
        return json(new JsonObject());
    }

    /** The name and address fields that account creation and the account update both send. */
    private static void setNameAndAddress(Account a, JsonObject req) {
        a.firstName = str(req, "firstName");
        a.middleName = str(req, "middleName");
        a.lastName = str(req, "lastName");
        a.address = str(req, "address");
        a.postalCode = str(req, "postalCode");
        a.city = str(req, "city");
        a.state = str(req, "state");
        a.country = str(req, "country");
    }

    private Reply changeQuestion(Account a, JsonObject req) {
        String id = str(req, "securityQuestionId"), answer = str(req, "securityAnswer");
        if (isEmpty(id) || isEmpty(answer)) {
            throw invalid("securityAnswer", "A question and an answer are needed");
        }
        a.questions.clear();
        a.questions.add(new Question(id, str(req, "securityQuestion"), answer));
        return json(new JsonObject());
    }

    private Reply changeQuestionsV2(Account a, JsonObject req) {
        List<Question> questions = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            String id = str(req, "securityQuestionId" + i), answer = str(req, "securityAnswerText" + i);
            if (isEmpty(id) || isEmpty(answer)) {
                throw invalid("securityAnswerText" + i, "Three questions and answers are needed");
            }
            for (Question q : questions) {
                if (q.id.equals(id)) {
                    throw invalid("securityQuestionId" + i, "The questions must differ");
                }
            }
            questions.add(new Question(id, null, answer));
        }
        a.questions = questions;
        return json(new JsonObject());
    }

    private Map<String, Object> accountData(Account a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("username", a.username);
        m.put("firstName", a.firstName);
        m.put("middleName", a.middleName);
        m.put("lastName", a.lastName);
        m.put("address", a.address);
        m.put("postalCode", a.postalCode);
        m.put("city", a.city);
        m.put("state", a.state);
        m.put("country", a.country);
        m.put("securityQuestion", a.questions.isEmpty() ? null : a.questions.get(0).text);
        List<Map<String, Object>> ids = new ArrayList<>();
        for (Question q : a.questions) {
            if (q.id != null) {
                ids.add(map("id", q.id));
            }
        }
        m.put("securityQuestions", ids);
        m.put("paymentMethodDetail", a.autoReload.method);
        m.put("paymentMethodDetails", storedMethods(a));
        m.put("autoReload", a.autoReload);
        return m;
    }

    // ---- travel: status, active device, seeds ----

    private String status(Account a, String deviceId) {
        if (a.blocked) return "ACCOUNT_BLOCKED";
        if (!deviceId.equals(a.activeMedium)) return "NO_ACTIVE_MEDIUM";
        if (a.balance <= 0) return "INSUFFICIENT_BALANCE";
        return "READY";
    }

    private Reply travelStatus(Account a, String deviceId) {
        AutoReload ar = a.autoReload;
        if ("active".equals(ar.status) && a.balance < ar.threshold) {
            charge(a, ar.method, ar.value, "AUTO_RELOAD", deviceId);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("travelStatus", status(a, deviceId));
        m.put("remainValue", a.balance);
        m.put("maskedId", String.format("****%04d", a.userId % 10000));
        m.put("concessionType", "ADULT");
        m.put("accountType", "STANDARD");
        m.put("customerType", "PRIVATE");
        return json(m);
    }

    private Reply setActiveMedium(Account a, String deviceId) {
        a.activeMedium = deviceId;
        return json(new JsonObject());
    }

    private Reply seed(Account a, String deviceId, String stamp) {
        long now = (System.currentTimeMillis() - BASE_MILLIS) / 60000L + clockOffsetMinutes;
        long deviceMinutes;
        try {
            deviceMinutes = Long.parseLong(stamp);
        } catch (NumberFormatException e) {
            throw invalid("stamp", "The time stamp is not a number");
        }
        if (Math.abs(deviceMinutes - now) > CLOCK_TOLERANCE_MINUTES) {
            throw error("0023", "The device time is wrong");
        }
        if (!"READY".equals(status(a, deviceId))) {
            throw error("0019", "Travel is not possible with this account and device");
        }
        byte[] random = randomBytes(16);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("randomSeed", Base64.getUrlEncoder().encodeToString(random));
        m.put("encryptedSeed", Base64.getUrlEncoder().encodeToString(encrypt(random)));
        m.put("plainSeed", hex(random));
        m.put("userId", a.userId);
        m.put("expiryTimeSlot", now + SEED_LIFETIME_MINUTES);
        m.put("ctrLimit", 1000);
        m.put("keyVersion", 1);
        m.put("issuerId", 1);
        return json(m);
    }

    private byte[] encrypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(seedKey, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- top-ups, payment methods, auto reload, history ----

    /** One catalogue for both models: the fixed amounts and the variable amount rule. */
    private Reply topUps() {
        List<Map<String, Object>> fixed = new ArrayList<>();
        for (int[] t : FIXED_TOP_UPS) {
            fixed.add(map("id", t[0], "amount", t[1]));
        }
        Map<String, Object> rule = map("id", VARIABLE_TOP_UP_ID, "min", VARIABLE_RULE[0]);
        rule.put("max", VARIABLE_RULE[1]);
        rule.put("rounding", VARIABLE_RULE[2]);
        List<Map<String, Object>> variable = new ArrayList<>();
        variable.add(rule);
        return json(map("topUpAmounts", fixed, "variableTopUpAmounts", variable));
    }

    private static int fixedAmount(int topUpId) {
        for (int[] t : FIXED_TOP_UPS) {
            if (t[0] == topUpId) {
                return t[1];
            }
        }
        throw invalid("topUpId", "Unknown top-up");
    }

    private Reply checkout(Account a, JsonObject req) {
        int topUpId = num(req, "topUpId"), amount = num(req, "amount");
        if (topUpId == VARIABLE_TOP_UP_ID) {
            if (amount < VARIABLE_RULE[0] || amount > VARIABLE_RULE[1] || amount % VARIABLE_RULE[2] != 0) {
                throw invalid("amount", "The amount is outside the allowed range");
            }
        } else if (amount != fixedAmount(topUpId)) {
            throw invalid("amount", "The amount does not match the top-up");
        }
        Method m = acceptedMethod(a, num(req, "paymentDetailId"), str(req, "paymentToken"));
        charge(a, m, amount, "TOP_UP", null);
        if (m.oneTime) {
            a.methods.remove(m);
        }
        return json(new JsonObject());
    }

    private void charge(Account a, Method m, int amount, String type, String deviceId) {
        a.balance += amount;
        Map<String, Object> h = new LinkedHashMap<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        h.put("dateTime", format.format(new Date()));
        h.put("type", type);
        h.put("description", ("TOP_UP".equals(type) ? "Top up " : "Auto reload ") + m.paymentMethodType + " " + m.maskedCardNumber);
        h.put("amount", amount);
        h.put("transactionReference", "T" + randomText(10).toUpperCase());
        h.put("deviceId", deviceId);
        a.history.add(0, h);
    }

    private Method acceptedMethod(Account a, int paymentDetailId, String paymentToken) {
        for (Method m : a.methods) {
            if (m.paymentDetailId == paymentDetailId && m.paymentToken.equals(paymentToken)) {
                return m;
            }
        }
        throw error("0021", "The payment provider has not accepted this payment method");
    }

    private static List<Method> storedMethods(Account a) {
        List<Method> list = new ArrayList<>();
        for (Method m : a.methods) {
            if (!m.oneTime) {
                list.add(m);
            }
        }
        return list;
    }

    private Reply enableAutoReload(Account a, JsonObject req) {
        int value = fixedAmount(num(req, "topUpId"));
        int id = num(req, "paymentMethodDetailsId");
        for (Method m : storedMethods(a)) {
            if (m.paymentDetailId == id) {
                AutoReload ar = a.autoReload;
                ar.status = "active";
                ar.value = value;
                ar.method = m;
                ar.expiryDate = m.expiryDate;
                return json(new JsonObject());
            }
        }
        throw error("0021", "The payment provider has not accepted this payment method");
    }

    private Reply disableAutoReload(Account a) {
        a.autoReload.status = "inactive";
        a.autoReload.method = null;
        a.autoReload.expiryDate = null;
        return json(new JsonObject());
    }

    private Reply paymentMethodUrl(Account a, String oneTime, HttpExchange ex) {
        ProviderSession s = new ProviderSession();
        s.account = a;
        s.oneTime = Boolean.parseBoolean(oneTime);
        String id = randomText(16);
        sessions.put(id, s);
        String host = ex.getRequestHeaders().getFirst("Host");
        return json(map("url", "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/provider/card/" + id));
    }

    private Reply registerPush(Account a, String phoneId, JsonObject req) {
        String pushToken = str(req, "pushToken");
        if (isEmpty(pushToken)) {
            throw invalid("pushToken", "A push token is needed");
        }
        a.pushTokens.put(phoneId, pushToken);
        return json(new JsonObject());
    }

    private Reply appVersion(JsonObject req) {
        if (!"ANDROID".equalsIgnoreCase(str(req, "operatingSystem"))) {
            throw invalid("operatingSystem", "Unknown operating system");
        }
        int app = leadingNumber(str(req, "appVersion")), os = leadingNumber(str(req, "osVersion"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("isLatest", app >= latestAppVersion && os >= MIN_OS_VERSION);
        m.put("mustUpdate", app < minAppVersion || os < MIN_OS_VERSION);
        m.put("mandatoryAppUpdate", app < minAppVersion);
        return json(m);
    }

    // ---- the payment provider's card page ----

    private Reply cardPage(String sessionId) {
        ProviderSession s = sessions.get(sessionId);
        if (s == null || s.used) {
            return html("<h1>Session error</h1>");
        }
        return html("<h1>Add a card</h1><form method=\"post\" action=\"/provider/method/add/" + sessionId + "\">"
                + "<p>Card number <input name=\"cardNumber\" inputmode=\"numeric\"></p>"
                + "<p>Expiry (MM/YY) <input name=\"expiry\"></p>"
                + "<p>CVC <input name=\"cvc\" inputmode=\"numeric\"></p>"
                + "<p><input type=\"submit\" value=\"Save card\"></p></form>");
    }

    /** The result page holds nothing but a flat JSON object, which the app's PaymentJsBridge reads. */
    private Reply addCard(String sessionId, Map<String, String> form) {
        ProviderSession s = sessions.get(sessionId);
        if (s == null || s.used) {
            return html("<h1>Session error</h1>");
        }
        String number = form.getOrDefault("cardNumber", "").replaceAll("[\\s-]", "");
        YearMonth expiry = parseExpiry(form.getOrDefault("expiry", ""));
        if (!luhn(number) || expiry == null || expiry.isBefore(YearMonth.now())
                || !form.getOrDefault("cvc", "").matches("\\d{3,4}")) {
            return html("{\"code\":\"0025\",\"message\":\"The card details are not valid\"}");
        }
        if (!providerAccepts) {
            return html("{\"code\":\"0024\",\"message\":\"The card was declined\"}");
        }
        s.used = true;
        Method m = new Method();
        m.paymentDetailId = nextId++;
        char first = number.charAt(0);
        m.paymentMethodType = first == '4' ? "VISA" : first == '5' ? "MASTERCARD" : first == '3' ? "AMEX" : "CARD";
        m.maskedCardNumber = "****" + number.substring(number.length() - 4);
        m.paymentToken = randomText(24);
        m.expiryDate = expiry.atEndOfMonth().toString();
        m.oneTime = s.oneTime;
        s.account.methods.add(m);
        return html(GSON.toJson(m));
    }

    private static YearMonth parseExpiry(String text) {
        Matcher m = Pattern.compile("\\s*(\\d{1,2})\\s*/\\s*(\\d{2}|\\d{4})\\s*").matcher(text);
        if (!m.matches() || Integer.parseInt(m.group(1)) < 1 || Integer.parseInt(m.group(1)) > 12) {
            return null;
        }
        int year = Integer.parseInt(m.group(2));
        return YearMonth.of(year < 100 ? 2000 + year : year, Integer.parseInt(m.group(1)));
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    // ---- helpers ----

    private Account find(String username) {
        Account a = username == null ? null : accounts.get(key(username));
        if (a == null) {
            throw error("0017", "Unknown account");
        }
        return a;
    }

    private void sendMail(Account a, String text) {
        mails.put(key(a.username), text);
        System.out.println("[fare server mail to " + a.username + "] " + text);
    }

    private static ApiError invalid(String field, String message) {
        return error("0013", message + " (" + field + ")");
    }

    private static String key(String username) {
        return username == null ? "" : username.trim().toLowerCase();
    }

    private static Reply json(Object body) {
        Reply r = new Reply();
        r.body = GSON.toJson(body);
        return r;
    }

    private static Reply html(String body) {
        Reply r = new Reply();
        r.contentType = "text/html; charset=UTF-8";
        r.body = "<html><head><title>Card</title></head><body>" + body + "</body></html>";
        return r;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) {
            throw invalid(name, "A value is needed");
        }
        return e.getAsInt();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int leadingNumber(String s) {
        Matcher m = Pattern.compile("\\d+").matcher(s == null ? "" : s);
        return m.lookingAt() ? Integer.parseInt(m.group()) : 0;
    }

    private static byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    private static String randomText(int n) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(randomBytes(n)).substring(0, n);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}

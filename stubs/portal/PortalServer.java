/*
 * Stand-in for the remote console portal REST server (AppConfig.HOST_NAME), which cannot be had
 * here. It answers every route of the app's services/RxAPI.java and services/API.java from an
 * in-memory Store seeded from /portal/seed.json, doing each route's work on the store: tokens,
 * reads by the ids in the path or query, writes that later reads show. Commands to alarm panels
 * are answered by a plain device stand-in: true when ip1/ip2/code name a stored account, and the
 * command is written to that account's history.
 * Start alone: java -cp <classes>:<gson.jar> portal.PortalServer 8099
 * and run the app with -Dportal.url=http://127.0.0.1:8099/remoteconsoleportal
 */
package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PortalServer {

    public static final String BASE_PATH = "/remoteconsoleportal";
    /** Format of account status dates and of history log times (UTC). */
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    /** Panel command route (lower case) -> log data; logged with function "Commands". */
    private static final Map<String, String> COMMANDS = new LinkedHashMap<>();
    static {
        COMMANDS.put("relaypulse1", "Relay Pulse");
        COMMANDS.put("relayopen", "Relay Open");
        COMMANDS.put("relayclose", "Relay Close");
        COMMANDS.put("switchtowireless", "Switch To Wireless");
        COMMANDS.put("openpstngateway", "Open PSTN Gateway");
        COMMANDS.put("switchtogsm", "Switch To GSM");
        COMMANDS.put("togglesim", "Toggle SIM");
        for (int i = 1; i <= 3; i++) {
            COMMANDS.put("dorelaypulse" + i, "Relay Pulse " + i);
            COMMANDS.put("dorelayopen" + i, "Relay Open " + i);
            COMMANDS.put("dorelayclose" + i, "Relay Close " + i);
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Object lock = new Object();
    private volatile Store store;
    private final HttpServer server;
    private final ExecutorService executor;

    private PortalServer(int port) throws IOException {
        store = Store.load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a portal on 127.0.0.1; port 0 picks a free one. */
    public static PortalServer start(int port) {
        try {
            return new PortalServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("portal stand-in cannot listen on port " + port, e);
        }
    }

    /** Base URL for AppConfig.HOST_NAME (system property portal.url). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
    }

    /** What the portal now holds; read it while no request is running. */
    public Store store() {
        return store;
    }

    /** Reloads the seed, keeping the tokens already issued, so each test can start from it. */
    public void reset() {
        synchronized (lock) {
            Store fresh = Store.load();
            fresh.tokens = store.tokens;
            store = fresh;
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        PortalServer portal = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("Portal stand-in listening on " + portal.url());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private Reply json(Object value) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private Reply error(int status, String message) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("message", message);
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(m).getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (lock) {
                reply = dispatch(ex, body);
            }
        } catch (JsonSyntaxException | NumberFormatException | IllegalStateException e) {
            reply = error(400, "Bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            reply = error(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private Reply dispatch(HttpExchange ex, String body) {
        String rawPath = ex.getRequestURI().getRawPath();
        String lower = rawPath.toLowerCase();
        if (!lower.equals(BASE_PATH) && !lower.startsWith(BASE_PATH + "/")) {
            return error(404, "No such route");
        }
        List<String> seg = new ArrayList<>();
        for (String s : rawPath.substring(BASE_PATH.length()).split("/")) {
            if (!s.isEmpty()) {
                seg.add(decode(s));
            }
        }
        String method = ex.getRequestMethod().toUpperCase();
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());

        if (seg.size() == 1 && seg.get(0).equalsIgnoreCase("token")) {
            return post(method) ? token(form(body)) : error(405, "POST only");
        }
        if (seg.size() == 2 && seg.get(0).equals("photo")) {
            return photo(seg.get(1));
        }

        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Bearer", 0, 6)) {
            String token = auth.substring(6).trim();
            if (!store.tokens.containsKey(token)) {
                return error(401, "Authorization has been denied for this request.");
            }
        }

        if (seg.size() < 3 || !seg.get(0).equalsIgnoreCase("api")) {
            return error(404, "No such route");
        }
        String area = seg.get(1).toLowerCase();
        String op = seg.get(2).toLowerCase();
        List<String> rest = seg.subList(3, seg.size());
        Reply r;
        switch (area) {
            case "account": r = account(method, op, rest, query, body); break;
            case "history": r = history(method, op, rest, body); break;
            case "user": r = user(method, op, rest, body); break;
            case "company": r = company(method, op, rest); break;
            case "event": r = event(method, op, rest); break;
            case "sim": r = sim(method, op, rest, body); break;
            default: r = null;
        }
        return r != null ? r : error(404, "No such route");
    }

    private static boolean post(String method) {
        return method.equals("POST");
    }

    private static int intAt(List<String> rest, int i) {
        if (rest.size() <= i) {
            throw new IllegalStateException("missing path segment " + (i + 1));
        }
        return Integer.parseInt(rest.get(i));
    }

    // ---------------------------------------------------------------- /token and photos

    private Reply token(Map<String, String> f) {
        if (!"password".equals(f.get("grant_type"))) {
            return error(400, "unsupported_grant_type");
        }
        Store.Integrator u = store.integratorByEmail(f.get("username"));
        if (u == null || u.password == null || !u.password.equals(f.get("password"))) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("error", "invalid_grant");
            m.put("error_description", "The user name or password is incorrect.");
            return new Reply(400, "application/json; charset=utf-8", gson.toJson(m).getBytes(StandardCharsets.UTF_8));
        }
        String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        store.tokens.put(token, u.id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("access_token", token);
        m.put("token_type", "bearer");
        m.put("expires_in", "86399");
        m.put("user_id", String.valueOf(u.id));
        m.put("user_fullname", u.firstName + " " + u.lastName);
        m.put("role_key", u.roleKey);
        m.put("allow_simactivation", u.allowSimActivation);
        return json(m);
    }

    private Reply photo(String file) {
        if (!file.endsWith(".jpg")) {
            return error(404, "No such photo");
        }
        Store.Integrator u = store.integrator(Integer.parseInt(file.substring(0, file.length() - 4)));
        if (u == null || u.logo == null) {
            return error(404, "No such photo");
        }
        return new Reply(200, "image/jpeg", u.logo);
    }

    private String photoUrl(Store.Integrator u) {
        return u.logo == null ? null : url() + "/photo/" + u.id + ".jpg?v=" + u.logoVersion;
    }

    // ---------------------------------------------------------------- /api/account

    private Reply account(String method, String op, List<String> rest, Map<String, String> query, String body) {
        if (COMMANDS.containsKey(op)) {
            return post(method) ? command(op, rest) : error(405, "POST only");
        }
        switch (op) {
            case "getintegratoraccounts":
            case "getintegratorbureauaccounts": {
                if (rest.isEmpty() || !rest.get(0).equalsIgnoreCase("v2")) {
                    return null;
                }
                int companyId = intAt(rest, 1);
                int userId = intAt(rest, 2);
                boolean cms = op.equals("getintegratoraccounts");
                int owner = cms ? (store.cms(companyId) == null ? -1 : store.cms(companyId).integratorId)
                        : (store.bureau(companyId) == null ? -1 : store.bureau(companyId).integratorId);
                if (owner != userId) {
                    return error(404, (cms ? "CMS " : "Bureau ") + companyId + " not found for user " + userId);
                }
                boolean onlyF8F9 = "true".equalsIgnoreCase(query.get("isF8F9"));
                List<Map<String, Object>> list = new ArrayList<>();
                for (Store.Account a : store.accounts) {
                    if ((cms ? a.cmsId : a.bureauId) == companyId && (!onlyF8F9 || a.isF8F9)) {
                        list.add(accountRow(a));
                    }
                }
                return json(list);
            }
            case "getpaneltypes":
                return json(store.panelTypes);
            case "getaccount":
            case "getcmsaccount":
            case "getbureauaccount": {
                Store.Account a = store.account(intAt(rest, 0));
                return a == null ? error(404, "Account not found") : json(fullAccount(a));
            }
            case "savepaneltype": {
                Map<?, ?> m = bodyMap(body);
                Store.Account a = store.account(num(m, "accountAllocationId"));
                Store.NameId type = store.panelType(num(m, "panelTypeId"));
                if (a == null || type == null) {
                    return json("false");
                }
                a.panelTypeId = type.id;
                return json("true");
            }
            case "saveaccountoptions": {
                Map<?, ?> m = bodyMap(body);
                Store.Account a = store.accountByCode(String.valueOf(num(m, "accountId")));
                Map<String, Object> status = new LinkedHashMap<>();
                if (a == null || !a.ip1.equals(m.get("ip1")) || !a.ip2.equals(m.get("ip2")) || !(m.get("options") instanceof Map)) {
                    status.put("success", false);
                    status.put("message", "Account not found");
                    return json(status);
                }
                // The portal takes each flag as the number 1 or 0.
                for (Object v : ((Map<?, ?>) m.get("options")).values()) {
                    if (!(v instanceof Number) || (((Number) v).intValue() != 0 && ((Number) v).intValue() != 1)) {
                        status.put("success", false);
                        status.put("message", "Option values must be 1 or 0");
                        return json(status);
                    }
                }
                for (Map.Entry<?, ?> e : ((Map<?, ?>) m.get("options")).entrySet()) {
                    String key = storedOptionKey(a, String.valueOf(e.getKey()));
                    if (key != null) {
                        a.options.put(key, ((Number) e.getValue()).intValue() == 1);
                    }
                }
                log(a, "Settings", "Save Options", a.ip1);
                status.put("success", true);
                status.put("message", "Options sent to the panel");
                return json(status);
            }
            case "area2switchstatus":
            case "areaarmstatus": {
                Store.Account a = store.account(Integer.parseInt(String.valueOf(query.get("accountAllocationId"))));
                if (a == null) {
                    return error(404, "Account not found");
                }
                Map<String, Boolean> m = new LinkedHashMap<>();
                if (op.equals("area2switchstatus")) {
                    m.put("isArea2SwitchOn", a.switch2On);
                    m.put("isArea3SwitchOn", a.switch3On);
                } else {
                    m.put("isArea2Armed", a.area2Armed);
                    m.put("isArea3Armed", a.area3Armed);
                }
                return json(m);
            }
            case "saveshowswitches": {
                Store.Account a = store.account(intAt(rest, 0));
                if (a == null || rest.size() < 2) {
                    return json(false);
                }
                a.showSwitches = Boolean.parseBoolean(rest.get(1));
                return json(true);
            }
            case "saveareacustomnumber": {
                Store.Account a = store.account(intAt(rest, 0));
                if (a == null || rest.size() < 3) {
                    return json(false);
                }
                int number;
                try {
                    number = Integer.parseInt(rest.get(1).trim());
                } catch (NumberFormatException e) {
                    return json(false);
                }
                int area = Integer.parseInt(rest.get(2));
                if (number < 1 || number > 99 || (area != 2 && area != 3)) {
                    return json(false);
                }
                if (area == 2) {
                    a.area2CustomNumber = number;
                } else {
                    a.area3CustomNumber = number;
                }
                return json(true);
            }
            case "savesiteinfo": {
                Map<?, ?> m = bodyMap(body);
                Store.Account a = store.account(num(m, "accountAllocationId"));
                if (a == null) {
                    return error(404, "Account not found");
                }
                a.siteInfo = m.get("siteInfo") == null ? "" : String.valueOf(m.get("siteInfo"));
                return json(true);
            }
            case "savearmdisarmwaitingtime": {
                Map<?, ?> m = bodyMap(body);
                Store.Account a = store.account(num(m, "accountAllocationId"));
                if (a == null) {
                    return error(404, "Account not found");
                }
                int time = num(m, "armDisarmWaitingTime");
                if (time < 2 || time > 499) {
                    return error(400, "Waiting time must be between 2 and 499");
                }
                a.waitingTime = time;
                return json(true);
            }
            default:
                return null;
        }
    }

    private Map<?, ?> bodyMap(String body) {
        Map<?, ?> m = gson.fromJson(body, Map.class);
        if (m == null) {
            throw new IllegalStateException("a JSON object body is required");
        }
        return m;
    }

    private static int num(Map<?, ?> m, String key) {
        Object v = m == null ? null : m.get(key);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v instanceof String) {
            return Integer.parseInt((String) v);
        }
        return 0;
    }

    /** The app sends option keys as it shows them ("pstNBackup" -> "PSTNBackup"); map back. */
    private static String storedOptionKey(Store.Account a, String sent) {
        for (String key : a.options.keySet()) {
            String shown = key.replace("pstN", "PSTN").replace("siM", "SIM").replace("cpU", "CPU");
            shown = shown.isEmpty() ? shown : shown.substring(0, 1).toUpperCase() + shown.substring(1);
            if (key.equals(sent) || shown.equals(sent)) {
                return key;
            }
        }
        return null;
    }

    /** Panel command: path ip1/ip2/code[/versionForRelay]; the device stand-in answers. */
    private Reply command(String op, List<String> rest) {
        Store.Account a = rest.size() >= 3 ? store.account(rest.get(0), rest.get(1), rest.get(2)) : null;
        if (a == null) {
            return json(false);
        }
        log(a, "Commands", COMMANDS.get(op), a.ip1);
        return json(true);
    }

    private void log(Store.Account a, String function, String data, String gateway) {
        Store.Log l = new Store.Log();
        l.function = function;
        l.data = data;
        l.gateway = gateway;
        l.utc = utcFormat().format(new Date());
        a.history.add(l);
    }

    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat f = new SimpleDateFormat(DATE_TIME_FORMAT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    /** Shape of models.Account. */
    private Map<String, Object> accountRow(Store.Account a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", a.id);
        m.put("codeString", a.code);
        m.put("cmsName", a.cmsId > 0 ? store.cms(a.cmsId).name : "");
        Store.Bureau b = store.bureau(a.bureauId);
        m.put("bureauName", b == null ? "" : b.name);
        Store.NameId parent = store.parentCompany(a.parentCompanyId);
        m.put("parentCMSId", a.parentCompanyId);
        m.put("parentCMSName", parent == null ? "" : parent.name);
        m.put("isLive", a.isLive);
        m.put("isArmed", a.isArmed);
        m.put("lastKnownStatusDate", a.lastStatusDate);
        m.put("comment", a.comment);
        m.put("isF8F9", a.isF8F9);
        m.put("area2Armed", a.area2Armed);
        m.put("area3Armed", a.area3Armed);
        m.put("isSwitch2On", a.switch2On);
        m.put("isSwitch3On", a.switch3On);
        m.put("showSwitches", a.showSwitches);
        return m;
    }

    /** Shape of models.FullAccount. */
    private Map<String, Object> fullAccount(Store.Account a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("accountId", a.id);
        m.put("accountCodeString", a.code);
        m.put("siteName", a.siteInfo);
        Store.NameId type = store.panelType(a.panelTypeId);
        m.put("panelTypeId", a.panelTypeId);
        m.put("panelTypeName", type == null ? "" : type.name);
        m.put("cmsName", a.cmsId > 0 ? store.cms(a.cmsId).name : store.bureau(a.bureauId).name);
        m.put("ip1", a.ip1);
        m.put("ip2", a.ip2);
        m.put("csq", a.csq);
        m.put("carrier", a.carrier);
        m.put("version", a.version);
        m.put("versionForRelay", a.versionForRelay);
        m.put("armDisarmWaitingTime", a.waitingTime);
        m.put("area2Armed", a.area2Armed);
        m.put("area3Armed", a.area3Armed);
        m.put("options", a.options);
        m.put("inputOutputStates", a.inputOutputStates);
        m.put("area2CustomNumber", a.area2CustomNumber);
        m.put("area3CustomNumber", a.area3CustomNumber);
        m.put("isF8F9", a.isF8F9);
        m.put("isDTU3", a.isDTU3);
        m.put("isShowSwitches", a.showSwitches);
        m.put("hideToggleButton", !a.isDTU3);
        m.put("isLive", a.isLive);
        m.put("supervisionTime", a.supervisionTime);
        return m;
    }

    // ---------------------------------------------------------------- /api/history, /api/event

    private Reply history(String method, String op, List<String> rest, String body) {
        switch (op) {
            case "gethistoryinfo": {
                if (!post(method)) {
                    return error(405, "POST only");
                }
                Map<?, ?> f = bodyMap(body);
                Store.Account a = store.account(String.valueOf(f.get("ip1")), String.valueOf(f.get("ip2")), String.valueOf(f.get("accountcode")));
                SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
                day.setLenient(false);
                Date from, to;
                try {
                    from = day.parse(String.valueOf(f.get("startdate")));
                    to = new Date(day.parse(String.valueOf(f.get("enddate"))).getTime() + 24L * 3600 * 1000);
                } catch (ParseException e) {
                    return error(400, "Dates must be dd/MM/yyyy");
                }
                String filter = f.get("filter") == null ? "" : String.valueOf(f.get("filter")).trim();
                boolean all = filter.isEmpty() || filter.toLowerCase().startsWith("all");
                List<Store.Log> logs = new ArrayList<>();
                if (a != null) {
                    for (Store.Log l : a.history) {
                        Date t = parseUtc(l.utc);
                        if (!t.before(from) && t.before(to) && (all || l.function.equalsIgnoreCase(filter))) {
                            logs.add(l);
                        }
                    }
                }
                logs.sort(Comparator.comparing((Store.Log l) -> l.utc).reversed());
                SimpleDateFormat local = new SimpleDateFormat(DATE_TIME_FORMAT);
                List<Map<String, Object>> content = new ArrayList<>();
                for (Store.Log l : logs) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("log_Data", l.data);
                    m.put("log_DateTime", local.format(parseUtc(l.utc)));
                    m.put("utcDateTime", l.utc);
                    m.put("accountNumber", a.code);
                    m.put("function", l.function);
                    m.put("gateway", l.gateway);
                    content.add(m);
                }
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("content", content);
                return json(result);
            }
            case "getarmstatus": {
                // v2/ip1/ip2/code
                Store.Account a = rest.size() >= 4 ? store.account(rest.get(1), rest.get(2), rest.get(3)) : null;
                return a == null ? error(404, "Account not found") : json(a.isArmed ? "Arm" : "Disarm");
            }
            default:
                return null;
        }
    }

    private static Date parseUtc(String s) {
        try {
            return utcFormat().parse(s);
        } catch (ParseException e) {
            throw new IllegalStateException("bad log time " + s);
        }
    }

    private Reply event(String method, String op, List<String> rest) {
        if (!op.equals("getintegratorevents")) {
            return null;
        }
        Store.Account a = rest.size() >= 3 ? store.account(rest.get(0), rest.get(1), rest.get(2)) : null;
        return a == null ? error(404, "Account not found") : json(a.events);
    }

    // ---------------------------------------------------------------- /api/user

    private Reply user(String method, String op, List<String> rest, String body) {
        switch (op) {
            case "getuser":
            case "getintegratoruser": {
                Store.Integrator u = store.integrator(intAt(rest, 0));
                return u == null ? error(404, "User not found") : json(profile(u));
            }
            case "checkpasscode": {
                Store.Integrator u = store.integrator(intAt(rest, 0));
                return json(u != null && u.pin != null && rest.size() > 1 && u.pin.equals(rest.get(1)));
            }
            case "resetintegratorpin":
            case "resetintegratorpassword": {
                Store.Integrator u = store.integratorByEmail(form(body).get("username"));
                if (u == null) {
                    return json(false);
                }
                store.resetRequests.add((op.endsWith("pin") ? "pin:" : "password:") + u.email);
                return json(true);
            }
            case "saveenduser":
            case "activateuser": {
                Map<?, ?> p = bodyMap(body);
                Store.Integrator u = store.integrator(num(p, "id"));
                if (u == null) {
                    return error(404, "User not found");
                }
                String password = str(p, "password");
                String pin = str(p, "pin");
                boolean activate = op.equals("activateuser");
                if (activate && (password == null || password.isEmpty() || pin == null || pin.isEmpty())) {
                    return error(400, "Password and PIN are required");
                }
                String logo = str(p, "logo");
                byte[] photo = null;
                if (logo != null && !logo.isEmpty()) {
                    try {
                        photo = Base64.getMimeDecoder().decode(logo);
                    } catch (IllegalArgumentException e) {
                        return error(400, "logo is not Base64");
                    }
                }
                if (nonEmpty(str(p, "firstName"))) u.firstName = str(p, "firstName");
                if (nonEmpty(str(p, "lastName"))) u.lastName = str(p, "lastName");
                if (p.get("officeTelephoneNumber") != null) u.officeTelephoneNumber = str(p, "officeTelephoneNumber");
                if (p.get("mobileTelephoneNumber") != null) u.mobileTelephoneNumber = str(p, "mobileTelephoneNumber");
                if (nonEmpty(password)) u.password = password;
                if (nonEmpty(pin)) u.pin = pin;
                if (photo != null) {
                    u.logo = photo;
                    u.logoVersion++;
                }
                if (activate) {
                    u.statusKey = "A";
                    u.statusName = "Active";
                }
                return json(true);
            }
            case "newenduser":
            case "updateenduser": {
                Store.EndUser sent = gson.fromJson(body, Store.EndUser.class);
                if (sent == null) {
                    return error(400, "a JSON object body is required");
                }
                if (sent.listAccountAllocations != null) {
                    for (Integer id : sent.listAccountAllocations) {
                        if (id == null || store.account(id) == null) {
                            return error(400, "Unknown account " + id);
                        }
                    }
                }
                if (op.equals("updateenduser")) {
                    Store.EndUser u = store.endUser(sent.id);
                    if (u == null) {
                        return error(404, "User not found");
                    }
                    if (sent.firstName != null) u.firstName = sent.firstName;
                    if (sent.lastName != null) u.lastName = sent.lastName;
                    if (sent.telephoneNumber != null) u.telephoneNumber = sent.telephoneNumber;
                    if (sent.listAccountAllocations != null) u.listAccountAllocations = new ArrayList<>(sent.listAccountAllocations);
                    return json(true);
                }
                if (!nonEmpty(sent.username) || (store.cms(sent.companyId) == null && store.bureau(sent.companyId) == null)) {
                    return error(400, "username and a known companyId are required");
                }
                sent.id = store.endUsers.stream().mapToInt(u -> u.id).max().orElse(400) + 1;
                if (sent.listAccountAllocations == null) {
                    sent.listAccountAllocations = new ArrayList<>();
                }
                store.endUsers.add(sent);
                return json(true);
            }
            case "sendfeedback": {
                Store.Feedback fb = gson.fromJson(body, Store.Feedback.class);
                if (fb == null || !nonEmpty(fb.message)) {
                    return error(400, "message is required");
                }
                store.feedback.add(fb);
                return json(true);
            }
            case "getcmsendusers": {
                int cmsId = intAt(rest, 0);
                Store.Cms c = store.cms(cmsId);
                if (c == null || c.integratorId != intAt(rest, 1)) {
                    return error(404, "CMS not found for this user");
                }
                return json(store.endUsersOf(cmsId));
            }
            case "getbureauendusers": {
                int bureauId = intAt(rest, 0);
                Store.Bureau b = store.bureau(bureauId);
                if (b == null || b.integratorId != intAt(rest, 1)) {
                    return error(404, "Bureau not found for this user");
                }
                int parentId = intAt(rest, 2);
                List<Store.EndUser> list = new ArrayList<>();
                for (Store.EndUser u : store.endUsersOf(bureauId)) {
                    if (u.parentId == parentId) {
                        list.add(u);
                    }
                }
                return json(list);
            }
            default:
                return null;
        }
    }

    private static String str(Map<?, ?> m, String key) {
        Object v = m.get(key);
        return v == null ? null : String.valueOf(v);
    }

    private static boolean nonEmpty(String s) {
        return s != null && !s.trim().isEmpty();
    }

    /** Shape of models.UserProfile (no password or PIN). */
    private Map<String, Object> profile(Store.Integrator u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("username", u.email);
        m.put("firstName", u.firstName);
        m.put("lastName", u.lastName);
        m.put("officeTelephoneNumber", u.officeTelephoneNumber);
        m.put("mobileTelephoneNumber", u.mobileTelephoneNumber);
        m.put("statusKey", u.statusKey);
        m.put("statusName", u.statusName);
        m.put("roleKey", u.roleKey);
        m.put("roleName", u.roleName);
        m.put("companyId", u.companyId);
        m.put("userCompanyId", u.companyId);
        m.put("companyName", u.companyName);
        m.put("logo", photoUrl(u));
        return m;
    }

    // ---------------------------------------------------------------- /api/company

    private Reply company(String method, String op, List<String> rest) {
        switch (op) {
            case "getcmses": {
                int userId = intAt(rest, 0);
                List<Map<String, Object>> list = new ArrayList<>();
                for (Store.Cms c : store.cmses) {
                    if (c.integratorId == userId) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("cmsId", c.id);
                        m.put("cmsName", c.name);
                        list.add(m);
                    }
                }
                return json(list);
            }
            case "getbureaus": {
                int userId = intAt(rest, 0);
                List<Map<String, Object>> list = new ArrayList<>();
                for (Store.Bureau b : store.bureaus) {
                    if (b.integratorId == userId) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("bureauId", b.id);
                        m.put("bureauName", b.name);
                        m.put("parentId", b.parentId);
                        list.add(m);
                    }
                }
                return json(list);
            }
            case "getparentcompany": {
                // userId/bureauId -> models.ParentCompanies
                int userId = intAt(rest, 0);
                int bureauId = intAt(rest, 1);
                Store.Bureau b = store.bureau(bureauId);
                if (b == null || b.integratorId != userId) {
                    return error(404, "Bureau not found for this user");
                }
                Map<String, String> parentCms = new LinkedHashMap<>();
                Map<Integer, Map<String, String>> byParent = new LinkedHashMap<>();
                for (Store.Account a : store.accounts) {
                    if (a.bureauId == bureauId) {
                        Store.NameId p = store.parentCompany(a.parentCompanyId);
                        parentCms.put(String.valueOf(a.parentCompanyId), p == null ? "" : p.name);
                        byParent.computeIfAbsent(a.parentCompanyId, k -> new LinkedHashMap<>()).put(String.valueOf(a.id), a.code);
                    }
                }
                List<Map<String, Object>> companies = new ArrayList<>();
                for (Map.Entry<Integer, Map<String, String>> e : byParent.entrySet()) {
                    Map<String, Object> c = new LinkedHashMap<>();
                    c.put("parentId", String.valueOf(e.getKey()));
                    c.put("accountList", e.getValue());
                    companies.add(c);
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", bureauId);
                m.put("parentCms", parentCms);
                m.put("accountsByParentCms", companies);
                return json(m);
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- /api/sim

    private Reply sim(String method, String op, List<String> rest, String body) {
        switch (op) {
            case "getintegratordevices": {
                int userId = intAt(rest, 0);
                List<Map<String, Object>> list = new ArrayList<>();
                for (Store.Device d : store.devices) {
                    if (d.integratorId == userId) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("id", d.id);
                        m.put("accountCode", d.accountCode);
                        m.put("bureauName", d.bureauName);
                        m.put("baseStationName", d.baseStationName);
                        m.put("deviceType", d.deviceType);
                        m.put("deviceSerialNumber", d.deviceSerialNumber);
                        list.add(m);
                    }
                }
                return json(list);
            }
            case "getdevicedetails": {
                Store.Device d = store.device(intAt(rest, 0));
                return d == null ? error(404, "Device not found") : json(d);
            }
            case "activatedevice": {
                if (!post(method)) {
                    return error(405, "POST only");
                }
                Store.Device sent = gson.fromJson(body, Store.Device.class);
                if (sent == null) {
                    return error(400, "a JSON object body is required");
                }
                Store.Device d = store.device(sent.id);
                if (d == null) {
                    return error(404, "Device not found");
                }
                boolean customer = d.listCustomers.stream().anyMatch(c -> c.id == sent.endUser);
                boolean plan = d.listPollingPlans.stream().anyMatch(c -> c.id == sent.pollingPlan);
                if (!customer || !plan || !nonEmpty(sent.accountCode) || sent.ademcoSettings == null) {
                    return error(400, "End user, polling plan and account code are required");
                }
                d.accountCode = sent.accountCode;
                d.endUser = sent.endUser;
                d.pollingPlan = sent.pollingPlan;
                d.userID = sent.userID;
                d.roleKey = sent.roleKey;
                d.ademcoSettings.accountCode = sent.accountCode;
                d.ademcoSettings.receiverLNumber = sent.ademcoSettings.receiverLNumber;
                d.ademcoSettings.receiverRNumber = sent.ademcoSettings.receiverRNumber;
                d.ademcoSettings.receiverPortNumber = sent.ademcoSettings.receiverPortNumber;
                if (sent.listFeatures != null) {
                    for (Store.Feature f : sent.listFeatures) {
                        d.listFeatures.stream().filter(x -> x.id == f.id).forEach(x -> x.isChecked = f.isChecked);
                    }
                }
                if (sent.ademcoSettings.listAccountModeFeatures != null) {
                    for (Store.ModeFeature f : sent.ademcoSettings.listAccountModeFeatures) {
                        d.ademcoSettings.listAccountModeFeatures.stream().filter(x -> x.id == f.id).forEach(x -> x.isChecked = f.isChecked);
                    }
                }
                d.activated = true;
                return json(true);
            }
            default:
                return null;
        }
    }
}

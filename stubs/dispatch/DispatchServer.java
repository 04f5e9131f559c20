// A stand-in for the dispatch server (the PHP back end under /android/*.php) that the app talks to.
// Used by the tests and the start launcher; it is NOT the real back end. State is seeded from
// stubs/dispatch-data.json and kept in memory; every answer is computed from that state.
package dispatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds to a free loopback port chosen when start runs, which address then reports, and answers
 * every request with HTTP 200 and a JSON body whose status field is the string true or false. The
 * request path picks an endpoint, the action query parameter picks the branch within it, and
 * drv_code picks the guard whose calls, queued messages and vehicle are read or changed. Each
 * answer is computed under a lock on this object, the same lock taken by the desk and read-back
 * methods, so a test reads a settled state. Any exception while parsing or answering becomes a
 * plain false reply.
 */
public class DispatchServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final List<JSONObject> guards = new ArrayList<>();
    private final List<JSONObject> vehicles = new ArrayList<>();
    private final List<JSONObject> calls = new ArrayList<>();
    private final List<JSONObject> dispositions = new ArrayList<>();
    private final Map<String, List<JSONObject>> comments = new HashMap<>();      // call id -> comments
    private final Map<String, String> dispositionSent = new HashMap<>();          // call id -> code id
    private final Map<String, Deque<String[]>> waiting = new HashMap<>();         // drv_code -> {text, time}
    private final Map<String, Integer> unread = new HashMap<>();                  // drv_code -> fetched, unacked
    private final Map<String, List<String>> guardMessages = new HashMap<>();
    private final Map<String, List<String>> positions = new HashMap<>();
    private final Map<String, String> vehicleOf = new HashMap<>();                // drv_code -> vehicle id
    private final Set<String> loggedIn = new HashSet<>();                         // drv_codes

    private HttpServer server;
    private ExecutorService executor;

    public DispatchServer() {
        reset();
    }

    /** Back to the seed state of the data file, on the same address. */
    public synchronized void reset() {
        for (List<?> list : List.of(guards, vehicles, calls, dispositions)) list.clear();
        for (Map<?, ?> map : List.of(comments, dispositionSent, waiting, unread, guardMessages, positions, vehicleOf)) {
            map.clear();
        }
        loggedIn.clear();
        try {
            JSONObject seed = new JSONObject(Files.readString(Path.of("stubs/dispatch-data.json")));
            addAll(guards, seed.getJSONArray("guards"));
            addAll(vehicles, seed.getJSONArray("vehicles"));
            addAll(dispositions, seed.getJSONArray("dispositions"));
            JSONArray seedCalls = seed.getJSONArray("calls");
            JSONObject seedComments = seed.getJSONObject("comments");
            for (int i = 0; i < seedCalls.length(); i++) {
                JSONObject call = seedCalls.getJSONObject(i);
                calls.add(call);
                JSONArray list = seedComments.optJSONArray(call.getString("id"));
                if (list != null) addAll(commentsOf(call.getString("id")), list);
            }
            JSONObject seedMessages = seed.getJSONObject("messages");
            for (JSONObject g : guards) {
                JSONArray list = seedMessages.optJSONArray(g.getString("drv_code"));
                for (int i = 0; list != null && i < list.length(); i++) {
                    queueMessage(g.getString("drv_code"), list.getString(i));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read stubs/dispatch-data.json", e);
        } catch (JSONException e) {
            throw new IllegalStateException("bad stubs/dispatch-data.json", e);
        }
    }

    public synchronized DispatchServer start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    public synchronized String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    // ---- the dispatch desk's own calls ----

    public synchronized void queueMessage(String drvCode, String text) {
        waiting.computeIfAbsent(drvCode, k -> new ArrayDeque<>()).add(new String[] {text, now()});
    }

    public synchronized void addCall(JSONObject call) {
        try {
            calls.add(new JSONObject(call.toString()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized void takeVehicle(String drvCode) {
        vehicleOf.remove(drvCode);
    }

    // ---- read back what the app sent ----

    public synchronized List<String> guardMessages(String drvCode) {
        return new ArrayList<>(guardMessages.getOrDefault(drvCode, List.of()));
    }

    public synchronized List<String> comments(String id) {
        List<String> texts = new ArrayList<>();
        for (JSONObject c : comments.getOrDefault(id, List.of())) texts.add(c.optString("comments"));
        return texts;
    }

    public synchronized String callStatus(String id) {
        JSONObject call = call(id);
        return call == null ? null : call.optString("st_status");
    }

    public synchronized String disposition(String id) {
        return dispositionSent.get(id);
    }

    public synchronized List<String> positions(String drvCode) {
        return new ArrayList<>(positions.getOrDefault(drvCode, List.of()));
    }

    public synchronized String vehicleOf(String drvCode) {
        return vehicleOf.get(drvCode);
    }

    public synchronized int unreadMessages(String drvCode) {
        return unread.getOrDefault(drvCode, 0);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String body;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            synchronized (this) {
                body = answer(path, q).toString();
            }
        } catch (Exception e) {
            body = "{\"status\":\"false\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        try (ex) {
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private JSONObject answer(String path, Map<String, String> q) throws JSONException {
        String action = q.getOrDefault("action", "");
        String drv = q.getOrDefault("drv_code", "");
        JSONObject guard = guardBy("drv_code", drv);
        switch (path) {
            case "/android/guard_login.php":
                if (action.equals("getvehicles")) return ok().put("data", toArray(vehicles));
                if (action.equals("login")) return login(q);
                if (action.equals("logout")) {
                    JSONObject g = guardBy("Drvid", q.getOrDefault("Drvid", ""));
                    if (g == null) return fail();
                    loggedIn.remove(g.getString("drv_code"));
                    vehicleOf.remove(g.getString("drv_code"));
                    return ok();
                }
                return fail();
            case "/android/guard_schedule.php":
                return schedule(action, drv, guard, q);
            case "/android/get_comments.php":
                List<JSONObject> list = comments.getOrDefault(q.getOrDefault("call_id", ""), List.of());
                if (!action.equals("get_comments") || list.isEmpty()) return fail();
                return ok().put("data", toArray(list));
            case "/android/guard_message.php":
                return message(action, drv, guard, q);
            case "/android/guard_location.php":
                if (guard == null || !action.isEmpty()) return fail();
                positions.computeIfAbsent(drv, k -> new ArrayList<>()).add(q.getOrDefault("latitude", "")
                        + "," + q.getOrDefault("longitude", "") + "," + q.getOrDefault("speed", ""));
                return ok();
            default:
                return fail();
        }
    }

    private JSONObject login(Map<String, String> q) throws JSONException {
        JSONObject g = guardBy("username", q.getOrDefault("username", ""));
        if (g == null || !g.getString("password").equals(q.getOrDefault("password", ""))) return fail();
        String drv = g.getString("drv_code");
        loggedIn.add(drv);
        String vehicle = q.getOrDefault("id", "");
        if (find(vehicles, "id", vehicle) != null) vehicleOf.put(drv, vehicle); else vehicleOf.remove(drv);
        JSONObject user = new JSONObject().put("fname", g.getString("fname")).put("lname", g.getString("lname"))
                .put("Drvid", g.getString("Drvid")).put("drv_code", drv);
        return ok().put("userdata", new JSONArray().put(user));
    }

    private JSONObject schedule(String action, String drv, JSONObject guard, Map<String, String> q)
            throws JSONException {
        if (action.equals("getDisposition_codes")) return ok().put("userdata", toArray(dispositions));
        if (guard == null) return fail();
        JSONObject call = call(q.getOrDefault("CallID", ""));
        boolean mine = call != null && call.optString("drv_code").equals(drv);
        String name = q.getOrDefault("name", "");
        String text = q.getOrDefault("comments", "");
        switch (action) {
            case "getAllSchedule_No":
                if (!loggedIn.contains(drv)) return fail();
                return ok().put("total", String.valueOf(openCalls(drv).size()))
                        .put("total_message", String.valueOf(waiting.getOrDefault(drv, new ArrayDeque<>()).size()))
                        .put("vassign", String.valueOf(vehicleOf.containsKey(drv)));
            case "getAllSchedule_List":
                List<JSONObject> open = openCalls(drv);
                return open.isEmpty() ? fail() : ok().put("userdata", toArray(open));
            case "updateAcknowledge_status":
                if (!mine || !call.optString("st_status").equals("2")) return fail();
                call.put("st_status", "3");
                return ok().put("userdata", "Call acknowledged");
            case "updateCall_Status":
                String status = q.getOrDefault("Callstatus", "");
                if (!mine || status.isEmpty()) return fail();
                call.put("st_status", status);
                String code = q.getOrDefault("disposition_code_id", "");
                if (!code.isEmpty()) dispositionSent.put(call.getString("id"), code);
                if (!text.isEmpty()) addComment(call, text, name);
                return ok().put("userdata", "Status updated");
            case "updatecall_comments":
                if (!mine || text.isEmpty()) return fail();
                addComment(call, text, name);
                return ok().put("userdata", "Comment added");
            default:
                return fail();
        }
    }

    private JSONObject message(String action, String drv, JSONObject guard, Map<String, String> q)
            throws JSONException {
        switch (action) {
            case "": // the guard sends a message to dispatch
                String text = q.getOrDefault("message", "");
                if (guard == null || text.isEmpty()) return fail();
                guardMessages.computeIfAbsent(drv, k -> new ArrayList<>()).add(text);
                return ok();
            case "receive":
                String total = String.valueOf(openCalls(drv).size());
                Deque<String[]> queue = waiting.get(drv);
                if (guard == null || queue == null || queue.isEmpty()) return fail().put("total", total);
                String[] msg = queue.poll();
                unread.merge(drv, 1, Integer::sum);
                return ok().put("total", total).put("message", msg[0]).put("time", msg[1]);
            case "acknowledge":
                if (guard == null) return fail();
                unread.remove(drv);
                return ok();
            default:
                return fail();
        }
    }

    // ---- helpers ----

    private List<JSONObject> openCalls(String drv) {
        List<JSONObject> open = new ArrayList<>();
        for (JSONObject c : calls) {
            String st = c.optString("st_status");
            if (c.optString("drv_code").equals(drv) && (st.equals("2") || st.equals("3") || st.equals("4"))) {
                open.add(c);
            }
        }
        return open;
    }

    private void addComment(JSONObject call, String text, String by) throws JSONException {
        commentsOf(call.getString("id"))
                .add(new JSONObject().put("comments", text).put("added_on", now()).put("added_by", by));
    }

    private List<JSONObject> commentsOf(String callId) {
        return comments.computeIfAbsent(callId, k -> new ArrayList<>());
    }

    private JSONObject call(String id) {
        return find(calls, "id", id);
    }

    private JSONObject guardBy(String field, String value) {
        return find(guards, field, value);
    }

    private static JSONObject find(List<JSONObject> list, String field, String value) {
        for (JSONObject o : list) if (o.optString(field).equals(value)) return o;
        return null;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static void addAll(List<JSONObject> to, JSONArray from) throws JSONException {
        for (int i = 0; i < from.length(); i++) to.add(from.getJSONObject(i));
    }

    private static JSONArray toArray(List<JSONObject> list) {
        JSONArray a = new JSONArray();
        for (JSONObject o : list) a.put(o);
        return a;
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "true");
    }

    private static JSONObject fail() throws JSONException {
        return new JSONObject().put("status", "false");
    }
}

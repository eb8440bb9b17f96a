// Stands in for the app's HTTP backend: keeps what it is sent in memory and answers every call of APIServer, uploads and downloads.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Start with {@link #start()} (returns the port on 127.0.0.1) and point the app's saved http ip/port at it.
 * Replies are ResultBean shaped: code 200 is success, 201/202 a refused request, 401 a bad token.
 */
public final class StubServer {

    interface Handler {
        Object handle(Map<String, Object> p, Map<String, Object> user);
    }

    /** A refused request: answered as {code, msg}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final Gson GSON = new Gson();
    private static final Type MAP = new TypeToken<Map<String, Object>>() { }.getType();
    private static final Map<String, Handler> ROUTES = new HashMap<>();
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("user/login", "user/register",
            "minter/register.do", "api/phoneCode", "user/resetPwd", "api/checkToken", "version/selectOne",
            "version/selectMaxOne", "device/findDeviceTypeList"));
    private static final Map<String, Map<Long, Map<String, Object>>> DB = new HashMap<>();
    private static final Map<String, Long> TOKENS = new HashMap<>();
    private static final Map<String, String> CODES = new HashMap<>();
    private static final Map<String, byte[]> FILES = new HashMap<>();
    private static final int MAX_ROOM = 25;
    private static long seq;
    private static volatile String lastCode;
    private static HttpServer server;

    private StubServer() {
    }

    // ---------------------------------------------------------------- control

    public static synchronized int start() throws IOException {
        return start(0);
    }

    public static synchronized int start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", ex -> {
                try {
                    serve(ex);
                } catch (Exception e) {
                    send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            });
            server.start();
        }
        return port();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** The last phone code made for phone, or null. */
    public static String phoneCode(String phone) {
        synchronized (DB) {
            return CODES.get(phone);
        }
    }

    public static String lastPhoneCode() {
        return lastCode;
    }

    /** Forgets everything it was sent. */
    public static void reset() {
        synchronized (DB) {
            DB.clear();
            TOKENS.clear();
            CODES.clear();
            FILES.clear();
            seq = 1000;
            seedCatalogue();
        }
    }

    /** Publishes an app version; apk is served at resp/downloading?fileName=fileName. */
    public static void addVersion(int code, String name, String content, boolean forced, String fileName, byte[] apk) {
        synchronized (DB) {
            add("version", "versionCode", code, "versionName", name, "versionContent", content,
                    "versionUpdate", forced ? 1 : 0, "downloadAddress", fileName);
            FILES.put(fileName, apk);
        }
    }

    /** Sets a registered user's permission level (1: engineer), as the operator would. */
    public static void setPermissions(String phone, int permissions) {
        synchronized (DB) {
            Objects.requireNonNull(userByPhone(phone), phone).put("permissions", permissions);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("StubServer listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- http

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        String route = resolve(path);
        Map<String, Object> p = query(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (route == null) {
            send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (route.equals("resp/getImg") || route.equals("resp/downloading")) {
            byte[] file;
            synchronized (DB) {
                file = FILES.get(S(p.get(route.equals("resp/getImg") ? "imgName" : "fileName")));
            }
            if (file == null) {
                send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/octet-stream", file);
            }
            return;
        }
        if (type.startsWith("multipart/")) {
            p.putAll(multipart(body, type.substring(type.indexOf("boundary=") + 9)));
        } else if (body.length > 0 && type.contains("json")) {
            Map<String, Object> json = GSON.fromJson(new String(body, StandardCharsets.UTF_8), MAP);
            if (json != null) {
                p.putAll(M(whole(json)));
            }
        }
        Object reply;
        synchronized (DB) {
            Long uid = TOKENS.get(String.valueOf(ex.getRequestHeaders().getFirst("token")));
            Map<String, Object> user = uid == null ? null : DB.getOrDefault("user", Map.of()).get(uid);
            try {
                if (user == null && !OPEN.contains(route)) {
                    throw new Fail(401, "登录已失效，请重新登录");
                }
                reply = ROUTES.get(route).handle(p, user);
            } catch (Fail f) {
                reply = rec("code", f.code, "msg", f.getMessage());
            }
        }
        send(ex, 200, "application/json;charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** The route of a path, with or without the project name in front. */
    private static String resolve(String path) {
        for (String r : new String[]{path, path.substring(path.indexOf('/') + 1)}) {
            if (ROUTES.containsKey(r) || r.equals("resp/getImg") || r.equals("resp/downloading")) {
                return r;
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static Map<String, Object> query(String raw) {
        Map<String, Object> p = new LinkedHashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                String[] a = kv.split("=", 2);
                p.put(URLDecoder.decode(a[0], StandardCharsets.UTF_8),
                        a.length > 1 ? URLDecoder.decode(a[1], StandardCharsets.UTF_8) : "");
            }
        }
        return p;
    }

    /** The "file" part of a form: its name as "filename" and its bytes as "file". */
    private static Map<String, Object> multipart(byte[] body, String boundary) {
        Map<String, Object> p = new HashMap<>();
        byte[] sep = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int at = find(body, sep, 0);
        while (at >= 0) {
            int head = at + sep.length + 2;
            int data = find(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
            int next = find(body, sep, head);
            if (data < 0 || next < 0) {
                break;
            }
            String headers = new String(body, head, data - head, StandardCharsets.UTF_8);
            if (headers.contains("name=\"file\"")) {
                String name = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                p.put("filename", name.equals(headers) ? "file" : name);
                p.put("file", Arrays.copyOfRange(body, data + 4, next - 2));
            }
            at = next;
        }
        return p;
    }

    /** Gson reads every number as a double: whole ones become longs again. */
    private static Object whole(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) {
            return ((Double) o).longValue();
        }
        if (o instanceof Map) {
            M(o).replaceAll((k, v) -> whole(v));
        } else if (o instanceof List) {
            list(o).replaceAll(StubServer::whole);
        }
        return o;
    }

    private static int find(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- store

    private static Map<Long, Map<String, Object>> table(String name) {
        return DB.computeIfAbsent(name, k -> new TreeMap<>());
    }

    private static Map<String, Object> rec(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> add(String table, Object... kv) {
        Map<String, Object> r = rec(kv);
        long id = ++seq;
        r.put("id", id);
        r.putIfAbsent("sort", id);
        table(table).put(id, r);
        return r;
    }

    /** The row with that id, or a 201 reply when there is none. */
    private static Map<String, Object> need(String table, Object id) {
        Map<String, Object> r = table(table).get(L(id));
        if (r == null) {
            throw new Fail(201, "数据不存在");
        }
        return r;
    }

    private static List<Map<String, Object>> rows(String table, Predicate<Map<String, Object>> f) {
        return table(table).values().stream().filter(f)
                .sorted(Comparator.comparingLong(r -> L(r.get("sort")))).collect(Collectors.toList());
    }

    private static Predicate<Map<String, Object>> is(String key, Object value) {
        return r -> Objects.equals(S(r.get(key)), S(value));
    }

    private static void delete(String table, Predicate<Map<String, Object>> f) {
        table(table).values().removeIf(f);
    }

    private static long L(Object o) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        try {
            return o == null || S(o).isEmpty() ? 0 : (long) Double.parseDouble(S(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int I(Object o) {
        return (int) L(o);
    }

    private static String S(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) {
            return String.valueOf(((Double) o).longValue());
        }
        return o == null ? null : o.toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> M(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new HashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    private static Map<String, Object> ok(Object data) {
        return rec("code", 200, "msg", "成功", "data", data);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Copies the given keys of p that are present into r. */
    private static void copy(Map<String, Object> p, Map<String, Object> r, String... keys) {
        for (String k : keys) {
            if (p.containsKey(k)) {
                r.put(k, p.get(k));
            }
        }
    }

    /** Swaps the places of rows id and targetId of a table. */
    private static Map<String, Object> swap(String t, Map<String, Object> p) {
        Map<String, Object> a = need(t, p.get("id"));
        Map<String, Object> b = need(t, p.get("targetId"));
        Object s = a.get("sort");
        a.put("sort", b.get("sort"));
        b.put("sort", s);
        return ok(null);
    }

    /** The smallest free number from..to among the values of key in rows of mesh. */
    private static int free(String t, String key, Object meshId, int from, int to, int step, String full) {
        Set<Integer> used = rows(t, is("meshId", meshId)).stream().map(r -> I(r.get(key))).collect(Collectors.toSet());
        for (int i = from; i <= to; i += step) {
            if (!used.contains(i)) {
                return i;
            }
        }
        throw new Fail(201, full);
    }

    // ---------------------------------------------------------------- reference data

    private static void seedCatalogue() {
        // deviceType keys: 1984 light, 1860 curtain, 1218 panel; functions 3 level, 4 colour temperature
        product(1, 0x0211, 1, "1984", 1, null, 1, 3, 4);
        product(2, 0x0211, 2, "1984", 6, null, 1, 3);
        product(3, 0x0211, 3, "1860", 1, "openClose", 1, 3);
        product(4, 0x0211, 4, "1860", 1, "rollerShutter", 1, 3);
        product(5, 0x0211, 5, "1218", 2, null, 1);
        product(6, 0x0211, 6, "1218", 1, null, 1);
        String[] menus = {"空间设计", "设备管理", "群组管理", "情景模式", "面板设置", "自动化设置"};
        for (int i = 0; i < menus.length; i++) {
            table("menu").put((long) i + 1, rec("id", i + 1, "menuName", menus[i], "sort", i + 1));
        }
    }

    private static void product(int appId, int companyId, int productId, String type, int units, String curtain,
                                Integer... functions) {
        add("product", "appId", appId, "companyId", companyId, "productId", productId, "deviceType", type,
                "functions", Arrays.asList(functions),
                "attributes", rec("switches", units, "units", units, "curtainType", curtain));
    }

    private static Map<String, Object> productOf(Map<String, Object> d) {
        return rows("product", r -> L(r.get("productId")) == L(d.get("productId"))
                && L(r.get("companyId")) == L(d.get("companyId"))).stream().findFirst().orElse(rec());
    }

    private static int unitsOf(Map<String, Object> d) {
        return Math.max(1, I(M(productOf(d).get("attributes")).get("units")));
    }

    // ---------------------------------------------------------------- json views

    private static Map<String, Object> userJson(Map<String, Object> u) {
        Map<String, Object> j = new LinkedHashMap<>(u);
        j.remove("sort");
        return j;
    }

    private static Map<String, Object> meshJson(Map<String, Object> um) {
        Map<String, Object> m = need("mesh", um.get("meshId"));
        Map<String, Object> role = table("role").get(L(um.get("roleId")));
        return rec("id", m.get("id"), "meshName", m.get("meshName"), "password", m.get("password"),
                "createTime", m.get("createTime"), "encrypt", true, "signalStatus", 0,
                "deviceCount", rows("device", is("meshId", m.get("id"))).size(),
                "role", role == null ? "0" : S(role.get("roleLogo")), "userMeshId", S(um.get("id")));
    }

    private static List<Map<String, Object>> units(Map<String, Object> d) {
        return rows("unit", is("deviceId", d.get("id")));
    }

    private static boolean split(Map<String, Object> d) {
        return "1218".equals(d.get("deviceType")) && unitsOf(d) > 1;
    }

    /** The mesh groups the server has for one unit of a device. */
    private static List<Integer> groupIds(Map<String, Object> d, Map<String, Object> u) {
        List<Integer> ids = new ArrayList<>(Collections.singletonList(0));
        String type = S(d.get("deviceType"));
        boolean light = "1984".equals(type) || split(d);
        if (light) {
            ids.add(255);
        } else if ("1860".equals(type)) {
            ids.add(254);
        }
        Map<String, Object> room = u == null ? null : table("room").get(L(u.get("roomId")));
        if (room != null) {
            ids.add(I(room.get("roomGroupId")));
            if (light || "1860".equals(type)) {
                ids.add(I(room.get(light ? "lightGroupId" : "curtainsGroupId")));
            }
        }
        for (Map<String, Object> gd : rows("groupDev", is("deviceId", d.get("id")))) {
            if (u == null || L(gd.get("unitIndex")) < 0 || L(gd.get("unitIndex")) == L(u.get("unitIndex"))) {
                Map<String, Object> g = table("group").get(L(gd.get("groupId")));
                if (g != null) {
                    ids.add(I(g.get("deviceGroupId")));
                }
            }
        }
        return ids;
    }

    private static Map<String, Object> devBase(Map<String, Object> d) {
        return rec("id", d.get("id"), "mac", d.get("mac"), "deviceName", d.get("deviceName"),
                "appId", d.get("appId"), "productId", d.get("productId"), "companyId", d.get("companyId"),
                "deviceType", d.get("deviceType"), "meshId", d.get("meshId"));
    }

    /** A device with the given units as its loops. */
    private static Map<String, Object> devJson(Map<String, Object> d, List<Map<String, Object>> us) {
        Map<String, Object> j = devBase(d);
        List<Map<String, Object>> all = units(d);
        j.put("roomId", all.isEmpty() ? 0 : all.get(0).get("roomId"));
        j.put("sortId", d.get("id"));
        j.put("groupIds", groupIds(d, all.isEmpty() ? null : all.get(0)));
        j.put("loopList", us.stream().map(u -> loopJson(d, u)).collect(Collectors.toList()));
        return j;
    }

    private static Map<String, Object> loopJson(Map<String, Object> d, Map<String, Object> u) {
        Map<String, Object> j = devBase(d);
        Map<String, Object> room = table("room").get(L(u.get("roomId")));
        j.putAll(rec("unitId", u.get("id"), "unitIndex", u.get("unitIndex"), "unitName", u.get("unitName"),
                "roomId", u.get("roomId"), "roomName", room == null ? "" : room.get("roomName"),
                "sortId", u.get("id"), "groupIds", groupIds(d, u)));
        return j;
    }

    /** A member of a group or a scene row: the whole device for unitIndex -1, else that unit. */
    private static Map<String, Object> memberJson(Map<String, Object> d, Object unitIndex) {
        if (L(unitIndex) < 0) {
            return devJson(d, units(d));
        }
        return units(d).stream().filter(is("unitIndex", unitIndex)).findFirst()
                .map(u -> loopJson(d, u)).orElse(devJson(d, units(d)));
    }

    private static boolean ofType(Map<String, Object> d, Object type) {
        return type == null || S(type).equals(d.get("deviceType")) || ("1984".equals(S(type)) && split(d));
    }

    /** Devices with units in the room, each with only those units as loops. */
    private static List<Map<String, Object>> devicesIn(long roomId, Object meshId, Object type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : rows("device", is("meshId", meshId))) {
            List<Map<String, Object>> us = units(d).stream().filter(u -> L(u.get("roomId")) == roomId)
                    .collect(Collectors.toList());
            if (!us.isEmpty() && ofType(d, type)) {
                out.add(devJson(d, split(d) || roomId == 0 ? us : units(d)));
            }
        }
        return out;
    }

    private static Map<String, Object> groupJson(Map<String, Object> g) {
        Map<String, Object> j = new LinkedHashMap<>(g);
        j.put("deviceList", rows("groupDev", is("groupId", g.get("id"))).stream()
                .filter(gd -> table("device").containsKey(L(gd.get("deviceId"))))
                .map(gd -> memberJson(table("device").get(L(gd.get("deviceId"))), gd.get("unitIndex")))
                .collect(Collectors.toList()));
        return j;
    }

    private static Map<String, Object> roomJson(Map<String, Object> r, boolean content, Object type) {
        Map<String, Object> j = new LinkedHashMap<>(r);
        List<Map<String, Object>> devs = devicesIn(L(r.get("id")), r.get("meshId"), type);
        j.put("deviceCount", devs.size());
        if (content) {
            j.put("deviceList", devs);
            j.put("groupList", rows("group", g -> L(g.get("roomId")) == L(r.get("id"))
                    && (type == null || S(type).equals(g.get("groupType")))).stream()
                    .map(StubServer::groupJson).collect(Collectors.toList()));
            j.put("sceneList", rows("sceneRoom", is("roomId", r.get("id"))).stream()
                    .map(sr -> table("scene").get(L(sr.get("sceneId")))).filter(Objects::nonNull)
                    .map(s -> sceneJson(s, false, null)).collect(Collectors.toList()));
        }
        return j;
    }

    /** Floors of a mesh; rooms = null leaves the rooms out, else rooms are listed with content or not. */
    private static Map<String, Object> floors(Object meshId, Boolean rooms, Object type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : rows("floor", is("meshId", meshId))) {
            Map<String, Object> j = new LinkedHashMap<>(f);
            List<Map<String, Object>> rs = rows("room", is("floorId", f.get("id")));
            j.put("roomCount", rs.size());
            if (rooms != null) {
                j.put("roomList", rs.stream().map(r -> roomJson(r, rooms, type)).collect(Collectors.toList()));
            }
            out.add(j);
        }
        return rec("floorList", out);
    }

    private static Map<String, Object> sceneJson(Map<String, Object> s, boolean detail, Object deviceId) {
        Map<String, Object> j = new LinkedHashMap<>(s);
        j.put("roomSceneList", rows("sceneRoom", is("sceneId", s.get("id"))).stream()
                .map(sr -> table("room").get(L(sr.get("roomId")))).filter(Objects::nonNull)
                .collect(Collectors.toList()));
        if (detail) {
            j.put("sceneDeviceList", rows("sceneDev", r -> L(r.get("sceneId")) == L(s.get("id"))
                    && (deviceId == null || L(r.get("deviceId")) == L(deviceId))).stream()
                    .map(r -> {
                        Map<String, Object> m = new LinkedHashMap<>(r);
                        m.put("sceneId", s.get("scenarioId"));
                        return m;
                    }).collect(Collectors.toList()));
            j.put("sceneGroupList", rows("sceneGroup", is("sceneId", s.get("id"))).stream()
                    .map(sg -> rec("groupId", sg.get("groupId"), "status", sg.get("status"),
                            "devList", rows("groupDev", is("groupId", sg.get("groupId"))).stream()
                                    .map(gd -> rec("deviceId", gd.get("deviceId"), "unitIndex", gd.get("unitIndex")))
                                    .collect(Collectors.toList())))
                    .collect(Collectors.toList()));
        }
        return j;
    }

    private static Map<String, Object> configJson(Map<String, Object> c) {
        Map<String, Object> j = new LinkedHashMap<>(c);
        Map<String, Object> panel = table("panel").get(L(c.get("panelId")));
        Map<String, Object> owner = panel == null ? null : table("device").get(L(panel.get("deviceId")));
        j.put("mac", owner == null ? null : owner.get("mac"));
        long all = L(c.get("allId"));
        Map<String, Object> d = table("device").get(all);
        Map<String, Object> g = table("group").get(all);
        Map<String, Object> s = table("scene").get(all);
        Map<String, Object> r = table("room").get(all);
        switch (I(c.get("btnType"))) {
            case 1:
                if (d != null) {
                    j.put("device", memberJson(d, c.get("unitIndex")));
                    j.put("controlDevMac", d.get("mac"));
                    j.put("allName", d.get("deviceName"));
                }
                break;
            case 2:
                if (g != null) {
                    j.put("group", groupJson(g));
                    j.put("allName", g.get("groupName"));
                }
                break;
            case 3:
                if (s != null) {
                    j.put("scene", sceneJson(s, false, null));
                    j.put("allName", s.get("sceneName"));
                }
                break;
            case 4:
                if (r != null) {
                    j.put("room", r);
                    j.put("allName", r.get("roomName"));
                }
                break;
            default:
        }
        return j;
    }

    private static Map<String, Object> panelJson(Map<String, Object> panel) {
        Map<String, Object> j = new LinkedHashMap<>(panel);
        j.put("panelConfigList", rows("panelConfig", is("panelId", panel.get("id"))).stream()
                .map(StubServer::configJson).collect(Collectors.toList()));
        return j;
    }

    private static Map<String, Object> roleJson(Map<String, Object> role) {
        Map<String, Object> j = new LinkedHashMap<>(role);
        Map<String, Object> mesh = table("mesh").get(L(role.get("meshId")));
        Map<String, Object> owner = mesh == null ? null : table("user").get(L(mesh.get("ownerId")));
        j.put("masterName", owner == null ? "" : owner.get("userName"));
        j.put("rolePermissionsList", list(role.get("perms")));
        j.remove("perms");
        j.put("userRoleList", rows("userMesh", is("roleId", role.get("id"))).stream()
                .map(StubServer::userRoleJson).collect(Collectors.toList()));
        return j;
    }

    /** A user's place in a role: id is that place, userId the user. */
    private static Map<String, Object> userRoleJson(Map<String, Object> um) {
        Map<String, Object> u = userJson(need("user", um.get("userId")));
        u.put("userId", S(um.get("userId")));
        u.put("id", um.get("id"));
        return u;
    }

    // ---------------------------------------------------------------- routes

    private static void on(String path, Handler h) {
        ROUTES.put(path, h);
    }

    private static Map<String, Object> userByPhone(Object phone) {
        return rows("user", is("phone", phone)).stream().findFirst().orElse(null);
    }

    private static void checkCode(Map<String, Object> p) {
        String code = CODES.get(S(p.get("phone")));
        if (code == null || !code.equals(S(p.get("phoneCode")))) {
            throw new Fail(201, "验证码错误");
        }
        CODES.remove(S(p.get("phone")));
    }

    private static Object register(Map<String, Object> p) {
        if (userByPhone(p.get("phone")) != null) {
            throw new Fail(201, "该手机号已注册");
        }
        checkCode(p);
        Map<String, Object> u = add("user", "phone", S(p.get("phone")), "password", S(p.get("password")),
                "userName", S(p.get("phone")), "headPortrait", "", "permissions", 0);
        u.put("userId", S(u.get("id")));
        return rec("code", 200, "msg", "注册成功");
    }

    /** The user's place in a mesh, or null. */
    private static Map<String, Object> placeIn(Object meshId, Object userId) {
        return rows("userMesh", r -> L(r.get("meshId")) == L(meshId) && L(r.get("userId")) == L(userId))
                .stream().findFirst().orElse(null);
    }

    private static void deleteMesh(long meshId) {
        for (String t : new String[]{"userMesh", "role", "floor", "room", "group", "scene", "log", "meshHandover"}) {
            delete(t, is("meshId", meshId));
        }
        for (Map<String, Object> d : rows("device", is("meshId", meshId))) {
            deleteDevice(d);
        }
        table("mesh").remove(meshId);
    }

    private static void deleteDevice(Map<String, Object> d) {
        Object id = d.get("id");
        delete("unit", is("deviceId", id));
        delete("groupDev", is("deviceId", id));
        delete("sceneDev", is("deviceId", id));
        for (Map<String, Object> panel : rows("panel", is("deviceId", id))) {
            delete("panelConfig", is("panelId", panel.get("id")));
        }
        delete("panel", is("deviceId", id));
        delete("panelConfig", c -> I(c.get("btnType")) == 1 && L(c.get("allId")) == L(id));
        table("device").remove(L(id));
    }

    /** Puts a device (unitIndex -1) or one of its units into a room (0: none). */
    private static void place(Object deviceId, Object unitIndex, long roomId) {
        Map<String, Object> d = need("device", deviceId);
        for (Map<String, Object> u : units(d)) {
            if (L(unitIndex) < 0 || !split(d) || L(u.get("unitIndex")) == L(unitIndex)) {
                u.put("roomId", roomId);
            }
        }
    }

    private static void setMembers(Map<String, Object> g, Object devices) {
        delete("groupDev", is("groupId", g.get("id")));
        for (Object o : list(devices)) {
            Map<String, Object> m = M(o);
            need("device", m.get("id"));
            add("groupDev", "groupId", g.get("id"), "deviceId", L(m.get("id")), "unitIndex", I(m.get("unitIndex")));
        }
    }

    private static void setSceneContent(Map<String, Object> s, Map<String, Object> p) {
        Object id = s.get("id");
        delete("sceneDev", is("sceneId", id));
        delete("sceneRoom", is("sceneId", id));
        for (Object o : list(p.get("sceneDeviceList"))) {
            Map<String, Object> m = M(o);
            add("sceneDev", "sceneId", id, "deviceId", L(m.get("deviceId")), "mac", m.get("mac"),
                    "companyId", I(m.get("companyId")), "productId", I(m.get("productId")),
                    "unitIndex", I(m.get("unitIndex")), "deviceBrightness", I(m.get("deviceBrightness")),
                    "deviceTemperature", I(m.get("deviceTemperature")), "switchType", m.get("switchType"));
        }
        for (Object o : list(p.get("roomList"))) {
            add("sceneRoom", "sceneId", id, "roomId", L(M(o).get("id")));
        }
        if (p.containsKey("groupIdList")) {
            delete("sceneGroup", is("sceneId", id));
            for (Object g : list(p.get("groupIdList"))) {
                add("sceneGroup", "sceneId", id, "groupId", L(g), "status", 1);
            }
        }
    }

    static {
        reset();

        // account
        on("api/phoneCode", (p, u) -> {
            String code = String.format("%06d", new Random().nextInt(1_000_000));
            CODES.put(S(p.get("phone")), code);
            lastCode = code;
            System.out.println("StubServer phone code " + p.get("phone") + " " + code);
            return ok(null);
        });
        on("user/register", (p, u) -> register(p));
        on("minter/register.do", (p, u) -> register(p));
        on("user/login", (p, u) -> {
            Map<String, Object> user = userByPhone(p.get("phone"));
            if (user == null) {
                throw new Fail(201, "该账号未注册");
            }
            if (!Objects.equals(user.get("password"), S(p.get("password")))) {
                throw new Fail(201, "密码错误");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            TOKENS.put(token, L(user.get("id")));
            return ok(rec("token", token, "user", userJson(user)));
        });
        on("api/checkToken", (p, u) -> {
            if (u == null) {
                throw new Fail(401, "登录已失效，请重新登录");
            }
            return ok(null);
        });
        on("user/resetPwd", (p, u) -> {
            Map<String, Object> user = userByPhone(p.get("phone"));
            if (user == null) {
                throw new Fail(201, "该账号未注册");
            }
            checkCode(p);
            user.put("password", S(p.get("password")));
            return rec("code", 200, "msg", "密码已重置");
        });
        on("user/updatePwd", (p, u) -> {
            if (!Objects.equals(u.get("password"), S(p.get("pwd")))) {
                throw new Fail(201, "原密码错误");
            }
            u.put("password", S(p.get("password")));
            return ok(null);
        });
        on("user/selectOne", (p, u) -> {
            Map<String, Object> user = userByPhone(p.get("phone"));
            if (user == null) {
                throw new Fail(201, "该用户不存在");
            }
            return ok(rec("user", userJson(user)));
        });
        on("user/updateById", (p, u) -> {
            copy(p, u, "userName");
            return ok(rec("user", userJson(u)));
        });
        on("user/updateHead", (p, u) -> {
            copy(p, u, "headPortrait");
            return ok(rec("user", userJson(u)));
        });
        on("feedback/save", (p, u) -> {
            Map<String, Object> f = add("feedback", "userId", u.get("id"), "createTime", now());
            copy(p, f, "theTheme", "userName", "email", "phone", "content");
            return ok(null);
        });
        on("version/selectOne", (p, u) -> ok(rows("version", is("versionCode", p.get("versionCode"))).stream()
                .findFirst().map(v -> rec("version", v)).orElse(rec())));
        on("version/selectMaxOne", (p, u) -> rows("version", v -> L(v.get("versionCode")) > L(p.get("versionCode")))
                .stream().max(Comparator.comparingLong(v -> L(v.get("versionCode"))))
                .map(v -> ok(rec("version", v))).orElse(rec("code", 201, "msg", "当前已是最新版本")));

        // meshes, roles and hand-overs
        on("mesh/save", (p, u) -> {
            Map<String, Object> m = add("mesh", "meshName", S(p.get("meshName")), "password", S(p.get("password")),
                    "createTime", now(), "ownerId", u.get("id"));
            add("userMesh", "userId", u.get("id"), "meshId", m.get("id"), "roleId", 0L);
            String[] roles = {"管理员", "高级成员", "普通成员", "访客"};
            for (int i = 0; i < roles.length; i++) {
                add("role", "meshId", m.get("id"), "roleLogo", i, "roleName", roles[i], "enable", true,
                        "createTime", now(), "perms", new ArrayList<>());
            }
            return ok(rec("mesh", m));
        });
        on("mesh/updateById", (p, u) -> {
            copy(p, need("mesh", p.get("id")), "meshName");
            return ok(null);
        });
        on("mesh/findList", (p, u) -> ok(rec("meshList", rows("userMesh", is("userId", u.get("id"))).stream()
                .map(StubServer::meshJson).collect(Collectors.toList()))));
        on("userMesh/delete", (p, u) -> {
            Map<String, Object> um = need("userMesh", p.get("id"));
            if (L(um.get("userId")) != L(u.get("id"))) {
                throw new Fail(201, "无权操作");
            }
            if (L(um.get("roleId")) == 0) {
                deleteMesh(L(um.get("meshId")));
            } else {
                table("userMesh").remove(L(um.get("id")));
            }
            return ok(null);
        });
        on("role/selectList", (p, u) -> ok(rec("roleList", rows("role", is("meshId", p.get("meshId"))).stream()
                .map(StubServer::roleJson).collect(Collectors.toList()))));
        on("role/save", (p, u) -> ok(rec("role", roleJson(add("role", "meshId", L(need("mesh", p.get("meshId")).get("id")),
                "roleLogo", 10, "roleName", S(p.get("roleName")), "enable", true, "createTime", now(),
                "perms", new ArrayList<>())))));
        on("role/updateById", (p, u) -> {
            copy(p, need("role", p.get("id")), "roleName");
            return ok(null);
        });
        on("role/delete", (p, u) -> {
            need("role", p.get("id"));
            delete("userMesh", is("roleId", p.get("id")));
            table("role").remove(L(p.get("id")));
            return ok(null);
        });
        on("menu/findList", (p, u) -> ok(rec("meshList", rows("menu", r -> true))));
        on("role/selectRolePermissions", (p, u) -> ok(rec("rolePermissionsList", list(need("role", p.get("id")).get("perms")))));
        on("role/allocationRole", (p, u) -> {
            List<Object> perms = new ArrayList<>();
            for (Object m : list(p.get("menuIds"))) {
                perms.add(rec("id", ++seq, "permissionsType", 1, "menuId", L(m)));
            }
            for (Object r : list(p.get("roomIds"))) {
                perms.add(rec("id", ++seq, "permissionsType", 2, "roomId", L(r)));
            }
            need("role", p.get("roleId")).put("perms", perms);
            return ok(null);
        });
        on("role/selectOne", (p, u) -> {
            Map<String, Object> um = placeIn(p.get("meshId"), u.get("id"));
            if (um == null) {
                throw new Fail(201, "您已没有该网络的权限");
            }
            Map<String, Object> role = table("role").get(L(um.get("roleId")));
            if (role == null) {
                role = rows("role", r -> L(r.get("meshId")) == L(p.get("meshId")) && I(r.get("roleLogo")) == 0)
                        .stream().findFirst().orElse(rec("id", 0, "meshId", p.get("meshId"), "roleLogo", 0));
            }
            return ok(rec("role", roleJson(role)));
        });
        on("role/saveRoleUser", (p, u) -> {
            Map<String, Object> role = need("role", p.get("roleId"));
            need("user", p.get("userId"));
            Map<String, Object> place = placeIn(role.get("meshId"), p.get("userId"));
            if (place != null) {
                throw new Fail(202, L(place.get("roleId")) == 0 ? "不能添加网络的主人" : "该用户已在其他角色中");
            }
            return ok(rec("userRole", userRoleJson(add("userMesh", "userId", L(p.get("userId")),
                    "meshId", role.get("meshId"), "roleId", role.get("id")))));
        });
        on("role/deleteRoleUser", (p, u) -> {
            need("userMesh", p.get("id"));
            table("userMesh").remove(L(p.get("id")));
            return ok(null);
        });
        on("meshHandover/save", (p, u) -> {
            Map<String, Object> m = need("mesh", p.get("meshId"));
            need("user", p.get("handOverUserId"));
            if (L(m.get("ownerId")) != L(u.get("id"))) {
                throw new Fail(201, "只能移交自己的网络");
            }
            add("meshHandover", "meshId", m.get("id"), "userId", u.get("id"), "handOverUserId",
                    L(p.get("handOverUserId")), "status", 1, "createTime", now());
            return ok(null);
        });
        on("meshHandover/findList", (p, u) -> ok(rec("meshHandoverList", rows("meshHandover",
                h -> I(h.get("status")) == 1 && (p.containsKey("handOverUserId")
                        ? L(h.get("handOverUserId")) == L(p.get("handOverUserId")) : L(h.get("userId")) == L(p.get("userId"))))
                .stream().map(h -> {
                    Map<String, Object> from = need("user", h.get("userId"));
                    return rec("id", h.get("id"), "meshId", h.get("meshId"),
                            "meshName", need("mesh", h.get("meshId")).get("meshName"), "userName", from.get("userName"),
                            "phone", from.get("phone"), "headPortrait", from.get("headPortrait"),
                            "createTime", h.get("createTime"));
                }).collect(Collectors.toList()))));
        on("meshHandover/handOverMesh", (p, u) -> {
            Map<String, Object> h = need("meshHandover", p.get("id"));
            if (I(h.get("status")) != 1) {
                throw new Fail(201, "该移交已处理");
            }
            h.put("status", I(p.get("status")));
            if (I(p.get("status")) == 2) {
                Object meshId = h.get("meshId");
                long to = L(h.get("handOverUserId"));
                delete("userMesh", r -> L(r.get("meshId")) == L(meshId)
                        && (L(r.get("userId")) == to || L(r.get("roleId")) == 0 || !Boolean.TRUE.equals(p.get("reserveRoleUser"))));
                add("userMesh", "userId", to, "meshId", meshId, "roleId", 0L);
                need("mesh", meshId).put("ownerId", to);
            }
            return ok(null);
        });

        // floors and rooms
        on("floor/findList", (p, u) -> ok(floors(p.get("meshId"), null, null)));
        on("floor/findRoomList", (p, u) -> ok(floors(p.get("meshId"), false, null)));
        on("floor/save", (p, u) -> ok(rec("floor", add("floor", "meshId", L(need("mesh", p.get("meshId")).get("id")),
                "floorName", S(p.get("floorName"))))));
        on("floor/updateById", (p, u) -> {
            copy(p, need("floor", p.get("id")), "floorName");
            return ok(null);
        });
        on("floor/updateSort", (p, u) -> swap("floor", p));
        on("floor/delete", (p, u) -> {
            need("floor", p.get("id"));
            if (!rows("room", is("floorId", p.get("id"))).isEmpty()) {
                throw new Fail(201, "请先删除该楼层的房间");
            }
            table("floor").remove(L(p.get("id")));
            return ok(null);
        });
        on("room/findList", (p, u) -> ok(rec("roomList", rows("room", is("floorId", p.get("floorId"))).stream()
                .map(r -> roomJson(r, false, null)).collect(Collectors.toList()))));
        on("room/save", (p, u) -> {
            Map<String, Object> f = need("floor", p.get("floorId"));
            int k = free("room", "roomGroupId", f.get("meshId"), 1, MAX_ROOM * 4, 4, "房间数量已达上限");
            return ok(rec("room", roomJson(add("room", "meshId", f.get("meshId"), "floorId", f.get("id"),
                    "roomName", S(p.get("roomName")), "headPortrait", "", "roomGroupId", k, "lightGroupId", k + 1,
                    "curtainsGroupId", k + 2), false, null)));
        });
        on("room/updateById", (p, u) -> {
            copy(p, need("room", p.get("id")), "roomName");
            return ok(null);
        });
        on("room/updateHead", (p, u) -> {
            Map<String, Object> r = need("room", p.get("id"));
            copy(p, r, "headPortrait");
            return ok(rec("room", roomJson(r, false, null)));
        });
        on("room/updateSort", (p, u) -> swap("room", p));
        on("room/updateList", (p, u) -> {
            Map<String, Object> f = need("floor", p.get("floorId"));
            for (Object id : list(p.get("roomIds"))) {
                need("room", id).put("floorId", f.get("id"));
            }
            return ok(null);
        });
        on("room/delete", (p, u) -> {
            need("room", p.get("id"));
            rows("unit", is("roomId", p.get("id"))).forEach(x -> x.put("roomId", 0L));
            rows("group", is("roomId", p.get("id"))).forEach(x -> x.put("roomId", 0L));
            delete("sceneRoom", is("roomId", p.get("id")));
            table("room").remove(L(p.get("id")));
            return ok(null);
        });

        // devices
        on("device/findDeviceTypeList", (p, u) -> ok(rec("deviceTypeList", rows("product", r -> true))));
        on("device/save", (p, u) -> {
            Object meshId = L(need("mesh", p.get("meshId")).get("id"));
            List<String> taken = new ArrayList<>();
            for (Object o : list(p.get("deviceList"))) {
                Map<String, Object> m = M(o);
                List<Map<String, Object>> same = rows("device", is("mac", m.get("mac")));
                if (same.stream().anyMatch(d -> L(d.get("meshId")) != L(meshId))) {
                    taken.add(S(m.get("mac")));
                } else if (same.isEmpty()) {
                    Map<String, Object> d = add("device", "meshId", meshId, "mac", S(m.get("mac")),
                            "deviceName", S(m.get("deviceName")), "appId", I(m.get("appId")),
                            "productId", I(m.get("productId")), "companyId", I(m.get("companyId")),
                            "deviceType", S(m.get("deviceType")));
                    for (int i = 0; i < unitsOf(d); i++) {
                        add("unit", "deviceId", d.get("id"), "unitIndex", i, "unitName", "", "roomId", 0L);
                    }
                }
            }
            return rec("code", taken.isEmpty() ? 200 : 202, "msg", taken.isEmpty() ? "成功" : "设备已在其他网络中",
                    "data", rec("macList", taken));
        });
        on("device/findAll", (p, u) -> ok(rec("deviceList", rows("device", is("meshId", p.get("meshId"))).stream()
                .filter(d -> ofType(d, p.get("deviceType"))).map(d -> devJson(d, units(d))).collect(Collectors.toList()))));
        on("device/findList", (p, u) -> ok(rec("deviceList", devicesIn(0, p.get("meshId"), null))));
        on("device/selectMap", (p, u) -> ok(floors(p.get("meshId"), true, null)));
        on("device/findMap", (p, u) -> ok(floors(p.get("meshId"), true, p.get("deviceType"))));
        on("device/selectOne", (p, u) -> {
            Map<String, Object> d = need("device", p.get("id"));
            Map<String, Object> out = rec("device", devJson(d, units(d)));
            out.put("sceneList", rows("sceneDev", is("deviceId", d.get("id"))).stream().map(r -> r.get("sceneId"))
                    .distinct().map(id -> table("scene").get(L(id))).filter(Objects::nonNull)
                    .map(s -> sceneJson(s, true, d.get("id"))).collect(Collectors.toList()));
            rows("panel", is("deviceId", d.get("id"))).stream().findFirst()
                    .ifPresent(panel -> out.put("devicePanel", panelJson(panel)));
            out.put("panelConfigList", rows("panelConfig", c -> I(c.get("btnType")) == 1
                    && L(c.get("allId")) == L(d.get("id"))).stream().map(StubServer::configJson).collect(Collectors.toList()));
            return ok(out);
        });
        on("device/updateById", (p, u) -> {
            Map<String, Object> d = rows("device", is("mac", p.get("mac"))).stream().findFirst()
                    .orElseThrow(() -> new Fail(201, "设备不存在"));
            copy(p, d, "deviceName");
            return ok(null);
        });
        on("device/updateUnitById", (p, u) -> {
            copy(p, need("unit", p.get("unitId")), "unitName");
            return ok(null);
        });
        on("device/updateOne", (p, u) -> {
            Map<String, Object> d = need("device", p.get("deviceId"));
            if (L(p.get("unitIndex")) < 0) {
                copy(p, d, "deviceName");
            } else {
                units(d).stream().filter(is("unitIndex", p.get("unitIndex"))).forEach(x -> copy(p, x, "unitName"));
            }
            if (p.containsKey("roomId")) {
                place(d.get("id"), p.get("unitIndex"), L(need("room", p.get("roomId")).get("id")));
            }
            return ok(null);
        });
        on("device/updateList", (p, u) -> {
            long room = L(need("room", M(p.get("room")).get("id")).get("id"));
            for (Object o : list(p.get("deviceList"))) {
                place(M(o).get("id"), M(o).get("unitIndex"), room);
            }
            return ok(null);
        });
        on("device/removeById", (p, u) -> {
            place(p.get("id"), p.get("unitIndex"), 0);
            return ok(null);
        });
        on("device/updateSort", (p, u) -> swap(table("device").containsKey(L(p.get("id"))) ? "device" : "unit", p));
        on("device/delete", (p, u) -> {
            Map<String, Object> d = rows("device", r -> Objects.equals(r.get("mac"), S(p.get("mac")))
                    && L(r.get("meshId")) == L(p.get("meshId"))).stream().findFirst()
                    .orElseThrow(() -> new Fail(201, "设备不存在"));
            deleteDevice(d);
            return ok(null);
        });
        on("device/drop", (p, u) -> {
            deleteDevice(need("device", p.get("id")));
            return ok(null);
        });
        on("device/replaceDevice", (p, u) -> {
            Map<String, Object> old = rows("device", r -> Objects.equals(r.get("mac"), S(p.get("replaceMac")))
                    && L(r.get("meshId")) == L(p.get("meshId"))).stream().findFirst()
                    .orElseThrow(() -> new Fail(201, "旧设备不存在"));
            rows("device", is("mac", p.get("mac"))).forEach(StubServer::deleteDevice);
            old.put("mac", S(p.get("mac")));
            return ok(null);
        });
        on("deviceLog/save", (p, u) -> {
            Map<String, Object> l = add("log", "meshId", L(p.get("meshId")), "userId", u.get("id"),
                    "userName", u.get("userName"), "headPortrait", u.get("headPortrait"), "createTime", now());
            copy(p, l, "content", "targetType", "functionType");
            return ok(null);
        });
        on("deviceLog/findList", (p, u) -> {
            List<Map<String, Object>> all = rows("log", is("meshId", p.get("meshId")));
            Collections.reverse(all);
            int size = Math.max(1, I(p.getOrDefault("size", 10)));
            int current = Math.max(1, I(p.getOrDefault("current", 1)));
            List<Map<String, Object>> page = all.subList(Math.min(all.size(), (current - 1) * size),
                    Math.min(all.size(), current * size));
            Map<String, Object> r = ok(rec("deviceLogList", new ArrayList<>(page)));
            r.put("total", (all.size() + size - 1) / size);
            r.put("current", current);
            return r;
        });

        // groups
        on("group/findList", (p, u) -> ok(rec("groupList", rows("group", is("meshId", p.get("meshId"))).stream()
                .map(StubServer::groupJson).collect(Collectors.toList()))));
        on("group/selectGroupDetail", (p, u) -> {
            Map<String, Object> g = groupJson(need("group", p.get("id")));
            return ok(rec("group", g, "deviceList", g.get("deviceList")));
        });
        on("group/save", (p, u) -> {
            Map<String, Object> in = M(p.get("group"));
            Object meshId = L(need("mesh", in.get("meshId")).get("id"));
            if (rows("group", is("meshId", meshId)).stream().anyMatch(is("groupName", in.get("groupName")))) {
                throw new Fail(201, "群组名称已存在");
            }
            Map<String, Object> g = add("group", "meshId", meshId, "roomId", L(in.get("roomId")),
                    "groupName", S(in.get("groupName")), "groupType", S(in.get("groupType")),
                    "deviceGroupId", free("group", "deviceGroupId", meshId, 100, 240, 1, "群组数量已达上限"));
            setMembers(g, p.get("deviceList"));
            return ok(rec("group", groupJson(g)));
        });
        on("group/updateList", (p, u) -> {
            Map<String, Object> g = need("group", M(p.get("group")).get("id"));
            if (M(p.get("group")).containsKey("roomId")) {
                g.put("roomId", L(M(p.get("group")).get("roomId")));
            }
            setMembers(g, p.get("deviceList"));
            return ok(null);
        });
        on("group/updateById", (p, u) -> {
            copy(p, need("group", p.get("id")), "groupName");
            return ok(null);
        });
        on("group/updateSort", (p, u) -> swap("group", p));
        on("group/delete", (p, u) -> {
            need("group", p.get("id"));
            delete("groupDev", is("groupId", p.get("id")));
            delete("sceneGroup", is("groupId", p.get("id")));
            table("group").remove(L(p.get("id")));
            return ok(null);
        });

        // scenes
        on("scene/selectSceneList", (p, u) -> ok(rec("sceneList", rows("scene", is("meshId", p.get("meshId"))).stream()
                .map(s -> sceneJson(s, false, null)).collect(Collectors.toList()))));
        on("scene/selectSceneDetail", (p, u) -> ok(sceneJson(need("scene", p.get("id")), true, null)));
        on("scene/save", (p, u) -> {
            Map<String, Object> in = M(p.get("scene"));
            Object meshId = L(need("mesh", in.get("meshId")).get("id"));
            Map<String, Object> s = add("scene", "meshId", meshId, "sceneName", S(in.get("sceneName")), "status", 1,
                    "scenarioId", free("scene", "scenarioId", meshId, 1, 250, 1, "情景数量已达上限"));
            setSceneContent(s, p);
            return ok(rec("scene", sceneJson(s, true, null)));
        });
        on("scene/updateList", (p, u) -> {
            Map<String, Object> s = need("scene", M(p.get("scene")).get("id"));
            copy(M(p.get("scene")), s, "sceneName");
            setSceneContent(s, p);
            return ok(rec("scene", sceneJson(s, true, null)));
        });
        on("scene/updateById", (p, u) -> {
            copy(p, need("scene", p.get("id")), "sceneName");
            return ok(null);
        });
        on("scene/updateSort", (p, u) -> swap("scene", p));
        on("scene/delete", (p, u) -> {
            need("scene", p.get("id"));
            for (String t : new String[]{"sceneDev", "sceneRoom", "sceneGroup"}) {
                delete(t, is("sceneId", p.get("id")));
            }
            table("scene").remove(L(p.get("id")));
            return ok(null);
        });

        // panels
        on("devicePanel/findOne", (p, u) -> {
            need("device", p.get("deviceId"));
            return ok(rows("panel", is("deviceId", p.get("deviceId"))).stream().findFirst()
                    .map(panel -> rec("devicePanel", panelJson(panel))).orElse(rec()));
        });
        on("devicePanel/save", (p, u) -> {
            Map<String, Object> d = need("device", p.get("deviceId"));
            Map<String, Object> panel = rows("panel", is("deviceId", d.get("id"))).stream().findFirst()
                    .orElseGet(() -> add("panel", "deviceId", d.get("id")));
            copy(p, panel, "dormancyLevel", "awakenLevel", "awakenTime", "keyLevel");
            return ok(rec("devicePanel", panelJson(panel)));
        });
        on("devicePanel/updateById", (p, u) -> {
            copy(p, need("panel", p.get("id")), "dormancyLevel", "awakenLevel", "awakenTime", "keyLevel");
            return ok(null);
        });
        on("panelConfig/save", (p, u) -> {
            Map<String, Object> panel = need("panel", p.get("panelId"));
            Map<String, Object> c = table("panelConfig").get(L(p.get("id")));
            if (c == null) {
                c = rows("panelConfig", r -> L(r.get("panelId")) == L(panel.get("id"))
                        && L(r.get("btnIndex")) == L(p.get("btnIndex"))).stream().findFirst()
                        .orElseGet(() -> add("panelConfig", "panelId", panel.get("id")));
            }
            copy(p, c, "btnIndex", "btnName", "allId", "btnType", "funType", "deviceType", "unitIndex", "para");
            return ok(rec("panelConfig", configJson(c)));
        });

        // files
        on("resp/upload", (p, u) -> {
            if (!(p.get("file") instanceof byte[])) {
                throw new Fail(201, "没有文件");
            }
            String name = UUID.randomUUID().toString().replace("-", "") + "_" + p.get("filename");
            FILES.put(name, (byte[]) p.get("file"));
            return ok(rec("fileName", name));
        });
    }
}

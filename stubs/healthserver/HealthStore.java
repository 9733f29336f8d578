/*
 * State and answers of the health-data server stand-in (see HealthServer): accounts, cookie
 * sessions, health records (vitals) per user, units, devices, notification settings and the stored
 * content documents, all in memory. Sign-in is a plain stand-in: passwords and secrets are compared
 * as given, there is no identity provider. The public methods let tests read and change the state.
 */
package healthserver;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class HealthStore {

    /** Status codes the app maps to its own texts (MTC.defaultServerResponse); 401 = no session. */
    static final int SHORT_PASSWORD = 151, USERNAME_TAKEN = 152, USERNAME_SHORT = 153, USERNAME_CHARS = 154,
            EMAIL_INVALID = 155, EMAIL_TAKEN = 156, WRONG_PASSWORD = 157, NO_SUCH_USER = 158, NO_SESSION = 401;

    static final class User {
        String id, login, email, password, secret;
        boolean anonymous;
    }

    static final class Record {
        String userId;
        long modified;
        Map<String, Object> data;
    }

    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, Long> activity = new HashMap<String, Long>();
    private final List<Record> vitals = new ArrayList<Record>();
    private final Map<String, Map<String, Object>> units = new HashMap<String, Map<String, Object>>();
    private final Map<String, String> documents = new HashMap<String, String>();
    private final Map<String, List<Map<String, Object>>> userDevices = new HashMap<String, List<Map<String, Object>>>();
    private final Map<String, List<String>> tokens = new HashMap<String, List<String>>();
    private final Map<String, Map<String, Object>> settings = new HashMap<String, Map<String, Object>>();
    private final List<String> passwordResets = new ArrayList<String>();
    private final List<Map<String, Object>> surveyResponses = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> analytics = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> invites = new ArrayList<Map<String, Object>>();
    private final List<String> requests = new ArrayList<String>();
    private final Map<String, List<Map<String, Object>>> queries = new LinkedHashMap<String, List<Map<String, Object>>>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, List<Map<String, Object>>> eldest) {
            return size() > 200;
        }
    };
    private final Map<String, Integer> queryPageSizes = new HashMap<String, Integer>();
    private int nextUser, nextRecord, nextQuery, nextDevice;
    private final List<List<String>> problemReportFiles = new ArrayList<List<String>>();

    HealthStore() {
        reset();
    }

    /** Real wall-clock time (kept off System.currentTimeMillis, which Robolectric redirects to its clock). */
    static long now() {
        return Instant.now().toEpochMilli();
    }

    // ---------------------------------------------------------------- test-facing methods

    /** Forgets every account, session, record and setting and restores the default documents. */
    public synchronized void reset() {
        users.clear();
        sessions.clear();
        activity.clear();
        vitals.clear();
        units.clear();
        userDevices.clear();
        tokens.clear();
        settings.clear();
        passwordResets.clear();
        surveyResponses.clear();
        analytics.clear();
        invites.clear();
        requests.clear();
        queries.clear();
        queryPageSizes.clear();
        nextUser = 1001;
        nextRecord = 1;
        nextQuery = 1;
        nextDevice = 1;
        problemReportFiles.clear();
        documents.clear();
        HealthContent.seed(documents);
    }

    /** Adds a named account; returns its user id. */
    public synchronized String addUser(String login, String email, String password) {
        return newUser(login, email, password, false).id;
    }

    /** Id of the account with this nickname or e-mail, or null. */
    public synchronized String userIdFor(String loginOrEmail) {
        User u = find(loginOrEmail);
        return u == null ? null : u.id;
    }

    public synchronized boolean isAnonymous(String userId) {
        User u = users.get(userId);
        return u != null && u.anonymous;
    }

    public synchronized boolean hasSession(String userId) {
        return sessions.containsValue(userId);
    }

    /** Gives the user a new secret, as a password change elsewhere does: the old one stops working. */
    public synchronized void resetSecret(String userId) {
        users.get(userId).secret = UUID.randomUUID().toString().replace("-", "");
    }

    /** Ends every session of the user on the server side (its cookies stop working). */
    public synchronized void endSessions(String userId) {
        sessions.values().removeAll(Collections.singleton(userId));
    }

    /** Adds a record for the user as if another device had saved it; returns its renbenex_id. */
    public synchronized String addVital(String userId, String fieldName, String date, Object value) {
        Map<String, Object> data = Json.obj("field_name", fieldName, "date", date, "time", 0L, "value", value,
                "deleted", Boolean.FALSE, "source_type", "server");
        return insert(userId, data);
    }

    /** Marks a stored record deleted (as another device would). */
    public synchronized boolean deleteVital(String renbenexId) {
        for (Record r : vitals) {
            if (renbenexId.equals(r.data.get("renbenex_id"))) {
                r.data.put("deleted", Boolean.TRUE);
                r.data.put("updated_at", now() / 1000);
                r.modified = now();
                return true;
            }
        }
        return false;
    }

    /** Copies of the user's stored records, deleted ones included. */
    public synchronized List<Map<String, Object>> getVitals(String userId) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Record r : vitals) {
            if (r.userId.equals(userId)) {
                out.add(copy(r.data));
            }
        }
        return out;
    }

    public synchronized Map<String, Object> getUnits(String userId) {
        Map<String, Object> u = units.get(userId);
        return u == null ? new LinkedHashMap<String, Object>() : copy(u);
    }

    /** Stores a document answered on GET of this path (JSON, or HTML for a path ending .html). */
    public synchronized void putDocument(String path, String body) {
        documents.put(path, body);
    }

    public synchronized String getDocument(String path) {
        return documents.get(path);
    }

    public synchronized void removeDocument(String path) {
        documents.remove(path);
    }

    /** Sets /resources/mobile-apps/ie/upgrade/android.json (blacklist: comma-separated versions). */
    public synchronized void setUpgrade(String minVersion, String blacklist) {
        documents.put(HealthContent.RES + "/upgrade/android.json", Json.write(Json.obj("min_version", minVersion,
                "buggy_blacklist", blacklist, "upgrade_title", "Update needed",
                "upgrade_message", "Please update the app to keep using it.")));
    }

    /** Sets /resources/mobile-apps/ie/survey.json. */
    public synchronized void setSurveyConfig(String json) {
        documents.put(HealthContent.RES + "/survey.json", json);
    }

    /** Links a device of the devices.json list to the user; returns the user-device id. */
    public synchronized int addUserDevice(String userId, int deviceId, String manufacturer, String status) {
        int id = nextDevice++;
        Map<String, Object> d = Json.obj("id", (long) id, "device_id", (long) deviceId, "name", manufacturer,
                "manufacturer", manufacturer, "disabled", Boolean.FALSE,
                "subscriptions", Json.list(Json.obj("status", status, "external_id", "ext-" + id)));
        devicesOf(userId).add(d);
        return id;
    }

    public synchronized List<String> getNotificationTokens(String userId) {
        List<String> t = tokens.get(userId);
        return t == null ? new ArrayList<String>() : new ArrayList<String>(t);
    }

    public synchronized Map<String, Object> getNotificationSettings(String userId) {
        Map<String, Object> s = settings.get(userId);
        return s == null ? new LinkedHashMap<String, Object>() : copy(s);
    }

    /** E-mails (or nicknames) a reset link was sent for. */
    public synchronized List<String> getPasswordResets() {
        return new ArrayList<String>(passwordResets);
    }

    public synchronized List<Map<String, Object>> getSurveyResponses() {
        return new ArrayList<Map<String, Object>>(surveyResponses);
    }

    public synchronized List<Map<String, Object>> getAnalyticsPosts() {
        return new ArrayList<Map<String, Object>>(analytics);
    }

    public synchronized List<Map<String, Object>> getInvites() {
        return new ArrayList<Map<String, Object>>(invites);
    }

    public synchronized int getProblemReportCount() {
        return problemReportFiles.size();
    }

    /** The names of the files in each problem report's zip, in the order they came. */
    public synchronized List<List<String>> getProblemReportFiles() {
        return new ArrayList<List<String>>(problemReportFiles);
    }

    /** "METHOD host path" of every request so far (the last 1000). */
    public synchronized List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    public synchronized void clearRequests() {
        requests.clear();
    }

    // ---------------------------------------------------------------- sign-in

    synchronized void log(String line) {
        requests.add(line);
        if (requests.size() > 1000) {
            requests.remove(0);
        }
    }

    /** The user of a session cookie value, or null. */
    synchronized String sessionUser(String token) {
        String id = token == null ? null : sessions.get(token);
        if (id != null) {
            activity.put(token, now());
        }
        return id;
    }

    /** Starts a session for the user (as a log-in does); returns the session cookie value. */
    public synchronized String startSession(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        activity.put(token, now());
        return token;
    }

    synchronized void endSession(String token) {
        if (token != null) {
            sessions.remove(token);
            activity.remove(token);
        }
    }

    /** POST /account/login.json and /account/login.xml: the user id, or a failure reply. */
    synchronized Object checkPassword(String login, String password) {
        User u = find(login);
        if (u == null || u.anonymous) {
            return fail(NO_SUCH_USER, "No account uses this e-mail address or nickname.");
        }
        if (!u.password.equals(password)) {
            return fail(WRONG_PASSWORD, "The password does not match this account.");
        }
        return u.id;
    }

    /** POST /account/signup.json: the new user id, or a failure reply. */
    synchronized Object signUp(String login, String email, String password, String confirmation) {
        login = login == null ? "" : login.trim();
        email = email == null ? "" : email.trim();
        if (login.length() < 3) {
            return fail(USERNAME_SHORT, "The nickname needs at least 3 characters.");
        }
        if (!login.matches("[A-Za-z0-9_]+")) {
            return fail(USERNAME_CHARS, "The nickname may hold letters, digits and '_' only.");
        }
        if (find(login) != null) {
            return fail(USERNAME_TAKEN, "This nickname is taken.");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail(EMAIL_INVALID, "This e-mail address is not valid.");
        }
        if (find(email) != null) {
            return fail(EMAIL_TAKEN, "An account with this e-mail address exists; please log in.");
        }
        if (password == null || password.length() < 4) {
            return fail(SHORT_PASSWORD, "The password needs at least 4 characters.");
        }
        if (confirmation != null && !confirmation.equals(password)) {
            return fail(1, "The password and its confirmation differ.");
        }
        return newUser(login, email, password, false).id;
    }

    /** POST /account/check_username.json: status 0 means the name is taken (the app's reading). */
    synchronized Map<String, Object> checkUsername(String username) {
        User u = find(username);
        return u != null ? Json.obj("status_code", 0L, "data", Json.obj("message", "This nickname is taken."))
                : fail(1, "This nickname is free.");
    }

    synchronized Map<String, Object> resetPassword(String emailOrLogin) {
        User u = find(emailOrLogin);
        if (u == null || u.anonymous) {
            return fail(NO_SUCH_USER, "No account uses this e-mail address or nickname.");
        }
        passwordResets.add(emailOrLogin);
        return ok(Json.obj("message", "A link to set a new password was sent to " + u.email + "."));
    }

    /** POST /account/login_with_secret (and the seamless variant): the user id, or a failure reply. */
    synchronized Object checkSecret(String userId, String secret) {
        User u = userId == null ? null : users.get(userId);
        if (u == null || secret == null || !secret.equals(u.secret)) {
            return fail(NO_SUCH_USER, "This sign-in is no longer valid.");
        }
        return u.id;
    }

    synchronized String createAnonymous() {
        return newUser(null, null, null, true).id;
    }

    /** POST /account/anonymous/merge: moves the anonymous user's data to the session user. */
    synchronized Map<String, Object> merge(String sessionUser, String anonId, String secret) {
        User anon = anonId == null ? null : users.get(anonId);
        if (sessionUser == null) {
            return fail(NO_SESSION, "Not logged in.");
        }
        if (anon == null || !anon.anonymous || !anon.secret.equals(secret) || anon.id.equals(sessionUser)) {
            return fail(1, "There is no anonymous account to merge.");
        }
        for (Record r : vitals) {
            if (r.userId.equals(anon.id)) {
                r.userId = sessionUser;
                r.data.put("user_id", sessionUser);
                r.modified = now();
            }
        }
        if (!units.containsKey(sessionUser) && units.containsKey(anon.id)) {
            units.put(sessionUser, units.get(anon.id));
        }
        units.remove(anon.id);
        users.remove(anon.id);
        endSessions(anon.id);
        return ok(null);
    }

    /** GET /account/info. The domain's hostname is the name the request came to. */
    synchronized Map<String, Object> info(String sessionUser, String host) {
        User u = sessionUser == null ? null : users.get(sessionUser);
        if (u == null) {
            return fail(NO_SESSION, "Not logged in.");
        }
        Map<String, Object> user = Json.obj("id", u.id, "login", u.login, "email", u.email, "domain_id", "1",
                "anonymous", u.anonymous);
        user.values().removeAll(Collections.singleton(null));
        Map<String, Object> domain = Json.obj("id", "1", "name", "RenbeNex", "hostname", host,
                "logo_img", HealthContent.image("domain_logo", "xhdpi"));
        return ok(Json.obj("user", user, "domain", domain, "secret", u.secret));
    }

    // ---------------------------------------------------------------- health data

    /** POST: creates each record; data[i] answers item i. */
    synchronized Map<String, Object> createVitals(String userId, Object body) {
        if (!(body instanceof List)) {
            return fail(1, "A JSON array of records is expected.");
        }
        List<Object> answers = new ArrayList<Object>();
        for (Object item : (List<?>) body) {
            Map<String, Object> rec = item instanceof Map ? copy(asMap(item)) : null;
            String problem = rec == null ? "not an object" : missing(rec);
            if (problem != null) {
                answers.add(Json.obj("errors", problem));
            } else if (Boolean.TRUE.equals(rec.get("deleted"))) {
                answers.add(Json.obj("ignored", Boolean.TRUE));
            } else {
                Record same = byClientId(userId, Json.str(rec.get("client_id")));
                if (same != null) {
                    answers.add(Json.obj("renbenex_id", replace(same, rec)));
                } else {
                    rec.remove("renbenex_id");
                    answers.add(Json.obj("renbenex_id", insert(userId, rec)));
                }
            }
        }
        return ok(answers);
    }

    /** PUT: updates (or with deleted:true deletes) records by renbenex_id. */
    synchronized Map<String, Object> updateVitals(String userId, Object body) {
        if (!(body instanceof List)) {
            return fail(1, "A JSON array of records is expected.");
        }
        List<Object> answers = new ArrayList<Object>();
        for (Object item : (List<?>) body) {
            Map<String, Object> rec = item instanceof Map ? copy(asMap(item)) : null;
            String id = rec == null ? null : Json.str(rec.get("renbenex_id"));
            Record r = byId(userId, id);
            String problem = rec == null ? "not an object" : r == null ? "no record with renbenex_id " + id : missing(rec);
            if (problem != null) {
                answers.add(Json.obj("errors", problem));
            } else if (Boolean.TRUE.equals(r.data.get("deleted")) && Boolean.TRUE.equals(rec.get("deleted"))) {
                answers.add(Json.obj("ignored", Boolean.TRUE));
            } else {
                answers.add(Json.obj("renbenex_id", replace(r, rec)));
            }
        }
        return ok(answers);
    }

    /** GET: a first page (field_names, start/end_date, updated_after, include_deleted, per_page) or a next page. */
    synchronized Map<String, Object> queryVitals(String userId, Map<String, String> q) {
        String queryId = q.get("query_id");
        int page = toInt(q.get("page"), 1);
        if (queryId != null) {
            List<Map<String, Object>> found = queries.get(queryId);
            if (found == null) {
                return fail(1, "Unknown or expired query_id.");
            }
            return page(queryId, found, queryPageSizes.get(queryId), page);
        }
        Object names = Json.parseQuiet(q.get("field_names"));
        boolean withDeleted = "true".equals(q.get("include_deleted"));
        String start = q.get("start_date"), end = q.get("end_date");
        long after = q.get("updated_after") == null ? -1 : toLong(q.get("updated_after"), -1);
        List<Record> hits = new ArrayList<Record>();
        for (Record r : vitals) {
            String date = Json.str(r.data.get("date"));
            if (!r.userId.equals(userId)
                    || (names instanceof List && !((List<?>) names).isEmpty() && !((List<?>) names).contains(r.data.get("field_name")))
                    || (!withDeleted && Boolean.TRUE.equals(r.data.get("deleted")))
                    || (start != null && date != null && date.compareTo(start) < 0)
                    || (end != null && date != null && date.compareTo(end) > 0)
                    || (after >= 0 && r.modified / 1000 < after)) {
                continue;
            }
            hits.add(r);
        }
        Collections.sort(hits, new Comparator<Record>() {
            @Override
            public int compare(Record a, Record b) {
                int c = String.valueOf(b.data.get("date")).compareTo(String.valueOf(a.data.get("date")));
                if (c == 0) {
                    c = Long.compare(toLong(Json.str(b.data.get("time")), 0), toLong(Json.str(a.data.get("time")), 0));
                }
                return c != 0 ? c : Long.compare(toLong(Json.str(b.data.get("renbenex_id")), 0),
                        toLong(Json.str(a.data.get("renbenex_id")), 0));
            }
        });
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Record r : hits) {
            found.add(copy(r.data));
        }
        queryId = "q" + (nextQuery++);
        queries.put(queryId, found);
        queryPageSizes.put(queryId, Math.max(1, toInt(q.get("per_page"), 100)));
        return page(queryId, found, queryPageSizes.get(queryId), page);
    }

    private Map<String, Object> page(String queryId, List<Map<String, Object>> found, int perPage, int page) {
        int total = found.size();
        int pages = Math.max(1, (total + perPage - 1) / perPage);
        int from = Math.min(total, Math.max(0, (page - 1) * perPage));
        List<Object> data = new ArrayList<Object>(found.subList(from, Math.min(total, from + perPage)));
        return ok(Json.obj("data", data, "page", (long) page, "per_page", (long) perPage, "pages", (long) pages,
                "offset", (long) from, "limit", (long) perPage, "total", (long) total, "query_id", queryId));
    }

    synchronized Map<String, Object> getUnitsReply(String userId) {
        return ok(copy(unitsOf(userId)));
    }

    synchronized Map<String, Object> putUnits(String userId, Object body) {
        if (!(body instanceof Map)) {
            return fail(1, "A JSON object of units is expected.");
        }
        for (Map.Entry<String, Object> e : asMap(body).entrySet()) {
            unitsOf(userId).put(e.getKey(), Json.str(e.getValue()));
        }
        return ok(copy(unitsOf(userId)));
    }

    // ---------------------------------------------------------------- devices, notifications, others

    synchronized Map<String, Object> userDevicesReply(String userId) {
        return ok(new ArrayList<Object>(devicesOf(userId)));
    }

    synchronized Map<String, Object> deleteUserDevice(String userId, String id) {
        for (Iterator<Map<String, Object>> it = devicesOf(userId).iterator(); it.hasNext(); ) {
            if (String.valueOf(it.next().get("id")).equals(id)) {
                it.remove();
                return ok(null);
            }
        }
        return fail(1, "error: no such device");
    }

    /** Connect (from the device web page): links the catalog device with this id. */
    synchronized void connectDevice(String userId, String deviceId) {
        String name = "Device " + deviceId;
        Map<String, Object> catalog = Json.parseObject(documents.get("/hapi/v1/devices.json"));
        Object list = catalog == null ? null : asMap(catalog.get("data")).get("devices");
        for (Object d : list instanceof List ? (List<?>) list : new ArrayList<Object>()) {
            if (String.valueOf(asMap(d).get("device_id")).equals(deviceId)) {
                name = String.valueOf(asMap(d).get("name"));
            }
        }
        addUserDevice(userId, toInt(deviceId, -1), name, "subscribed");
    }

    synchronized void reconnectDevice(String userId, String id) {
        for (Map<String, Object> d : devicesOf(userId)) {
            if (String.valueOf(d.get("id")).equals(id)) {
                d.put("subscriptions", Json.list(Json.obj("status", "subscribed", "external_id", "ext-" + id)));
            }
        }
    }

    synchronized Map<String, Object> addToken(String userId, Map<String, Object> body) {
        String token = body == null ? null : Json.str(body.get("token"));
        if (token == null || token.isEmpty()) {
            return fail(1, "token is missing");
        }
        List<String> t = tokens.get(userId);
        if (t == null) {
            tokens.put(userId, t = new ArrayList<String>());
        }
        if (!t.contains(token)) {
            t.add(token);
        }
        return ok(null);
    }

    synchronized Map<String, Object> putSetting(String userId, Map<String, Object> body) {
        String type = body == null ? null : Json.str(body.get("notification_type"));
        if (type == null || type.isEmpty()) {
            return fail(1, "notification_type is missing");
        }
        Map<String, Object> s = settings.get(userId);
        if (s == null) {
            settings.put(userId, s = new LinkedHashMap<String, Object>());
        }
        s.put(type, Json.str(body.get("enable")));
        return ok(null);
    }

    synchronized Map<String, Object> record(String what, String userId, Map<String, Object> body) {
        Map<String, Object> entry = body == null ? new LinkedHashMap<String, Object>() : copy(body);
        entry.put("_user_id", userId);
        if ("survey".equals(what)) {
            surveyResponses.add(entry);
        } else {
            analytics.add(entry);
        }
        return ok(null);
    }

    synchronized Map<String, Object> problemReport(List<String> files) {
        problemReportFiles.add(files);
        return ok(Json.obj("id", String.valueOf(problemReportFiles.size())));
    }

    synchronized Map<String, Object> invite(String userId, Map<String, Object> body, String host) {
        String token = UUID.randomUUID().toString().substring(0, 8);
        String url = "https://" + host + "/invites/" + token;
        invites.add(Json.obj("token", token, "url", url, "user_id", userId,
                "name", body == null ? null : Json.str(body.get("name")),
                "due_date", body == null ? null : Json.str(body.get("due_date"))));
        return ok(Json.obj("url", url));
    }

    /** /apis/sessions/status and update_activity (offset = seconds since the last touch). */
    synchronized Map<String, Object> sessionStatus(String token, long offsetSeconds) {
        int threshold = 1800;
        if (token == null || !sessions.containsKey(token)) {
            return ok(Json.obj("status", "logged_out", "timeoutThreshold", (long) threshold, "timeRemaining", 0L));
        }
        if (offsetSeconds >= 0) {
            activity.put(token, now() - offsetSeconds * 1000);
        }
        long remaining = threshold - (now() - activity.get(token)) / 1000;
        return ok(Json.obj("status", remaining > 0 ? "logged_in" : "logged_out",
                "timeoutThreshold", (long) threshold, "timeRemaining", Math.max(0, remaining)));
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> ok(Object data) {
        Map<String, Object> m = Json.obj("status_code", 0L);
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    static Map<String, Object> fail(int code, String message) {
        return Json.obj("status_code", (long) code, "data", Json.obj("message", message));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> copy(Map<String, Object> m) {
        return (Map<String, Object>) Json.parse(Json.write(m));
    }

    static int toInt(String s, int fallback) {
        return (int) toLong(s, fallback);
    }

    static long toLong(String s, long fallback) {
        try {
            return s == null ? fallback : (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private User newUser(String login, String email, String password, boolean anonymous) {
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.login = login;
        u.email = email;
        u.password = password;
        u.anonymous = anonymous;
        u.secret = UUID.randomUUID().toString().replace("-", "");
        users.put(u.id, u);
        return u;
    }

    private User find(String loginOrEmail) {
        if (loginOrEmail == null || loginOrEmail.trim().isEmpty()) {
            return null;
        }
        String key = loginOrEmail.trim();
        for (User u : users.values()) {
            if (key.equalsIgnoreCase(u.login) || key.equalsIgnoreCase(u.email)) {
                return u;
            }
        }
        return null;
    }

    private static String missing(Map<String, Object> rec) {
        if (Json.str(rec.get("field_name")) == null || Json.str(rec.get("field_name")).isEmpty()) {
            return "field_name is missing";
        }
        if (Json.str(rec.get("date")) == null || Json.str(rec.get("date")).isEmpty()) {
            return "date is missing";
        }
        return null;
    }

    private String insert(String userId, Map<String, Object> data) {
        Record r = new Record();
        r.userId = userId;
        r.data = data;
        String id = String.valueOf(nextRecord++);
        data.put("renbenex_id", id);
        data.put("user_id", userId);
        long seconds = now() / 1000;
        if (!data.containsKey("created_at")) {
            data.put("created_at", seconds);
        }
        if (!data.containsKey("updated_at")) {
            data.put("updated_at", seconds);
        }
        r.modified = now();
        vitals.add(r);
        return id;
    }

    private String replace(Record r, Map<String, Object> rec) {
        Object id = r.data.get("renbenex_id"), created = r.data.get("created_at");
        rec.put("renbenex_id", id);
        rec.put("user_id", r.userId);
        if (!rec.containsKey("created_at")) {
            rec.put("created_at", created);
        }
        if (!rec.containsKey("updated_at")) {
            rec.put("updated_at", now() / 1000);
        }
        r.data.putAll(rec);
        r.modified = now();
        return String.valueOf(id);
    }

    private Record byId(String userId, String id) {
        for (Record r : vitals) {
            if (r.userId.equals(userId) && id != null && id.equals(r.data.get("renbenex_id"))) {
                return r;
            }
        }
        return null;
    }

    private Record byClientId(String userId, String clientId) {
        if (clientId == null || clientId.isEmpty()) {
            return null;
        }
        for (Record r : vitals) {
            if (r.userId.equals(userId) && clientId.equals(Json.str(r.data.get("client_id")))) {
                return r;
            }
        }
        return null;
    }

    private Map<String, Object> unitsOf(String userId) {
        Map<String, Object> u = units.get(userId);
        if (u == null) {
            units.put(userId, u = new LinkedHashMap<String, Object>());
        }
        return u;
    }

    private List<Map<String, Object>> devicesOf(String userId) {
        List<Map<String, Object>> d = userDevices.get(userId);
        if (d == null) {
            userDevices.put(userId, d = new ArrayList<Map<String, Object>>());
        }
        return d;
    }
}

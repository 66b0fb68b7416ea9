/*
 * Stand-in for the school's WCF web service (the real one can't be had), used by the tests and the
 * start command. The in-memory store: tables of JSON records loaded from stubs/service/seed.json at
 * each WcfStub.start(), the open sessions and the uploaded files. In the seed, "{base}" becomes the
 * server's base URL, "{today}", "{today-N}", "{today+N}" dates relative to the day it is loaded, and
 * "{today~HH:mm}" a time of today before now: HH:mm scaled into the part of the day gone by, so that
 * seeded items keep their order and whatever a call adds later is newer.
 */
package com.selvabex.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Store {

    private final String base;
    private final String today;
    private final Map<String, List<JSONObject>> tables = new LinkedHashMap<String, List<JSONObject>>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private int fileSeq;

    Store(String base) throws IOException, JSONException {
        this.base = base;
        this.today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        JSONObject seed = new JSONObject(resolve(new String(Files.readAllBytes(seedFile().toPath()), "UTF-8")));
        Iterator<String> keys = seed.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONArray arr = seed.optJSONArray(key);
            if (arr == null) {
                continue;
            }
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (int i = 0; i < arr.length(); i++) {
                rows.add(arr.getJSONObject(i));
            }
            tables.put(key, rows);
        }
    }

    /** stubs/service/seed.json, found from the working directory up (or the wcf.seed property). */
    private static File seedFile() throws IOException {
        String prop = System.getProperty("wcf.seed");
        if (prop != null) {
            return new File(prop);
        }
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/service/seed.json");
            if (f.isFile()) {
                return f;
            }
        }
        throw new IOException("stubs/service/seed.json not found from " + System.getProperty("user.dir"));
    }

    private String resolve(String text) {
        Calendar midnight = Calendar.getInstance();
        long now = midnight.getTimeInMillis();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        Matcher t = Pattern.compile("\\{today~(\\d{1,2}):(\\d{2})\\}").matcher(text.replace("{base}", base));
        StringBuffer sb = new StringBuffer();
        while (t.find()) {
            double dayPart = (Integer.parseInt(t.group(1)) * 60 + Integer.parseInt(t.group(2))) / 1440.0;
            long at = midnight.getTimeInMillis() + (long) ((now - midnight.getTimeInMillis()) * dayPart);
            t.appendReplacement(sb, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(at)));
        }
        t.appendTail(sb);
        Matcher m = Pattern.compile("\\{today([+-]\\d+)?\\}").matcher(sb.toString());
        sb = new StringBuffer();
        while (m.find()) {
            Calendar c = Calendar.getInstance();
            if (m.group(1) != null) {
                c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1).replace("+", "")));
            }
            m.appendReplacement(sb, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    // ---- tables ----

    /** The live rows of a table (users, grades, classes, columns, news, comments, favorites, notices,
     *  letters, homework, teacherGroups, rewards, dynamics, replies); changes are seen by the next call. */
    public synchronized List<JSONObject> table(String name) {
        List<JSONObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<JSONObject>();
            tables.put(name, rows);
        }
        return rows;
    }

    public synchronized JSONObject find(String table, String id) {
        for (JSONObject o : table(table)) {
            if (o.optString("id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    public synchronized JSONObject userByName(String username) {
        for (JSONObject u : table("users")) {
            if (u.optString("username").equals(username)) {
                return u;
            }
        }
        return null;
    }

    /** A new id for a table: its prefix and one more than the largest number in use. */
    synchronized String newId(String table, String prefix) {
        int max = 0;
        for (JSONObject o : table(table)) {
            max = Math.max(max, idNumber(o.optString("id")));
        }
        return prefix + (max + 1);
    }

    static int idNumber(String id) {
        String digits = id.replaceAll("\\D", "");
        try {
            return digits.length() == 0 ? 0 : Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- sessions ----

    synchronized String openSession(String userId) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, userId);
        return key;
    }

    synchronized boolean closeSession(String key) {
        return sessions.remove(key) != null;
    }

    /** The user of an open session, or null (also for the guest key). */
    public synchronized JSONObject sessionUser(String key) {
        String id = key == null ? null : sessions.get(key);
        return id == null ? null : find("users", id);
    }

    // ---- time and URLs ----

    public String today() {
        return today;
    }

    String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Base URL of the server, ending with "/". */
    public String base() {
        return base;
    }

    /** Keeps an uploaded file and answers the URL the server serves it at (files/N/name). */
    synchronized String saveFile(String name, byte[] data) {
        String clean = name.replaceAll("[\\\\/?#%\"<>]", "_");
        String path = (++fileSeq) + "/" + clean;
        files.put(path, data);
        try {
            return base + "files/" + fileSeq + "/" + URLEncoder.encode(clean, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A stored file by its path under files/ (decoded), or null. */
    public synchronized byte[] file(String path) {
        return files.get(path);
    }
}

/*
 * Stand-in for the school's WCF web service (the real one can't be had), used by the tests and the
 * start command. Base of the method groups: argument access, the session check, status replies,
 * paging, and unpacking the Base64 files the app uploads.
 */
package com.selvabex.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

abstract class Methods {

    /** Thrown by a session check; WcfStub answers {@link #reply} as the method's result. */
    static class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String reply;

        Refused(String reply) {
            super(reply);
            this.reply = reply;
        }
    }

    static final String EXPIRED = "登录已失效";
    static final String GUEST = "gus0";

    final Store st;

    Methods(Store st) {
        this.st = st;
    }

    /** Answers the method's result string, or null when the method is not one of this group. */
    abstract String call(String method, String[] a) throws JSONException;

    // ---- arguments ----

    static String arg(String[] a, int i) {
        return i < a.length && a[i] != null ? a[i].trim() : "";
    }

    static int num(String[] a, int i, int def) {
        try {
            return Integer.parseInt(arg(a, i));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The logged-in user of a session key; refuses with a status reply when it is unknown. */
    JSONObject me(String sk) {
        JSONObject u = st.sessionUser(sk);
        if (u == null) {
            throw new Refused(status(false, EXPIRED));
        }
        return u;
    }

    // ---- replies ----

    static String status(boolean success, String msg) {
        try {
            return new JSONObject().put("success", success).put("msg", msg).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String ok(String msg) {
        return status(true, msg);
    }

    static String fail(String msg) {
        return status(false, msg);
    }

    static JSONObject okObject() throws JSONException {
        return new JSONObject().put("success", true).put("msg", "");
    }

    static JSONArray array(List<JSONObject> beans) {
        JSONArray arr = new JSONArray();
        for (JSONObject o : beans) {
            arr.put(o);
        }
        return arr;
    }

    static JSONArray strings(List<String> values) {
        JSONArray arr = new JSONArray();
        for (String s : values) {
            arr.put(s);
        }
        return arr;
    }

    // ---- lists ----

    /** Rows of one 0-based page: page index in a[pageArg], size in a[pageArg + 1] (10 if missing). */
    static List<JSONObject> slice(List<JSONObject> rows, String[] a, int pageArg) {
        int page = Math.max(0, num(a, pageArg, 0));
        int size = num(a, pageArg + 1, 10);
        if (size <= 0) {
            size = 10;
        }
        int from = Math.min(rows.size(), page * size);
        return new ArrayList<JSONObject>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    /** Sorts newest first by the time field ("yyyy-MM-dd HH:mm:ss"), later ids first on equal times. */
    static List<JSONObject> newestFirst(List<JSONObject> rows, final String timeKey) {
        List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
        Collections.sort(sorted, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                int c = y.optString(timeKey).compareTo(x.optString(timeKey));
                return c != 0 ? c : Store.idNumber(y.optString("id")) - Store.idNumber(x.optString("id"));
            }
        });
        return sorted;
    }

    static List<String> list(JSONObject o, String key) {
        List<String> out = new ArrayList<String>();
        JSONArray arr = o.optJSONArray(key);
        for (int i = 0; arr != null && i < arr.length(); i++) {
            out.add(arr.optString(i));
        }
        return out;
    }

    static List<String> splitIds(String joined) {
        List<String> out = new ArrayList<String>();
        for (String s : joined.split("[,，;^]")) {
            if (s.trim().length() > 0 && !out.contains(s.trim())) {
                out.add(s.trim());
            }
        }
        return out;
    }

    // ---- users, classes, columns ----

    JSONObject user(String id) {
        JSONObject u = st.find("users", id);
        return u != null ? u : new JSONObject();
    }

    static boolean isTeacher(JSONObject u) {
        return "2".equals(u.optString("type"));
    }

    /** Classes a user belongs to: a student's class, a teacher's classes and the classes he masters. */
    static List<String> classesOf(JSONObject u) {
        List<String> ids = list(u, "classes");
        if (u.optString("classId").length() > 0 && !ids.contains(u.optString("classId"))) {
            ids.add(u.optString("classId"));
        }
        for (String id : list(u, "masterOf")) {
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    List<JSONObject> columnsUnder(String parentId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject c : st.table("columns")) {
            if (c.optString("parent").equals(parentId)) {
                out.add(c);
            }
        }
        return out;
    }

    /** The column and all columns below it. */
    List<String> subtree(String columnId) {
        List<String> ids = new ArrayList<String>();
        ids.add(columnId);
        for (int i = 0; i < ids.size(); i++) {
            for (JSONObject c : columnsUnder(ids.get(i))) {
                ids.add(c.optString("id"));
            }
        }
        return ids;
    }

    /** Classes whose news a user administers: his classes, when he has the news-admin right. */
    static List<String> adminClasses(JSONObject u) {
        return list(u, "newsAdmin").isEmpty() ? new ArrayList<String>() : classesOf(u);
    }

    /** Whether the user may manage (publish, release, delete) news of the column. */
    boolean manages(JSONObject u, String columnId) {
        JSONObject col = st.find("columns", columnId);
        if (col == null) {
            return false;
        }
        if (col.optString("classId").length() > 0) {
            return adminClasses(u).contains(col.optString("classId"));
        }
        for (String root : list(u, "newsAdmin")) {
            if (subtree(root).contains(columnId)) {
                return true;
            }
        }
        return false;
    }

    /** The time sent, as "yyyy-MM-dd HH:mm:ss", or now when it can't be read. */
    String timeOrNow(String sent) {
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String p : patterns) {
            try {
                SimpleDateFormat in = new SimpleDateFormat(p, Locale.US);
                in.setLenient(false);
                Date d = in.parse(sent);
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(d);
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return st.now();
    }

    // ---- detail pages ----

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String paragraphs(String text) {
        StringBuilder sb = new StringBuilder();
        for (String line : text.split("\n")) {
            if (line.trim().length() > 0) {
                sb.append("<p>").append(esc(line.trim())).append("</p>");
            }
        }
        return sb.toString();
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>"
                + "<meta name=\"viewport\" content=\"width=device-width\"/><title>" + esc(title)
                + "</title><style>img{max-width:100%}.meta{color:#888}</style></head><body><h2>" + esc(title)
                + "</h2>" + body + "</body></html>";
    }

    // ---- uploaded files ----

    /**
     * Stores the files of a Base64 upload and answers their URLs. A zip is unpacked (entries in
     * order, named after the entry); anything else is taken as one plain file named after the first
     * title. Titles form a "^"-terminated list whose entries may carry extra fields after "|".
     */
    List<String> unpack(String base64, String titles, String fallbackName) {
        List<String> urls = new ArrayList<String>();
        if (base64 == null || base64.trim().length() == 0) {
            return urls;
        }
        byte[] data;
        try {
            data = java.util.Base64.getMimeDecoder().decode(base64.trim());
        } catch (IllegalArgumentException e) {
            return urls;
        }
        if (data.length == 0) {
            return urls;
        }
        List<String> names = titleNames(titles);
        if (data.length > 4 && data[0] == 'P' && data[1] == 'K') {
            try {
                ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(data));
                ZipEntry e;
                while ((e = zin.getNextEntry()) != null) {
                    if (e.isDirectory()) {
                        continue;
                    }
                    String name = e.getName().substring(e.getName().replace('\\', '/').lastIndexOf('/') + 1);
                    if (name.length() == 0) {
                        name = urls.size() < names.size() ? names.get(urls.size()) : fallbackName;
                    }
                    urls.add(st.saveFile(name, readAll(zin)));
                }
                return urls;
            } catch (IOException ignored) {
                urls.clear();
            }
        }
        urls.add(st.saveFile(names.isEmpty() ? fallbackName : names.get(0), data));
        return urls;
    }

    static List<String> titleNames(String titles) {
        List<String> names = new ArrayList<String>();
        if (titles == null) {
            return names;
        }
        for (String entry : titles.split("\\^")) {
            String name = entry.split("\\|", 2)[0].trim();
            name = name.substring(name.replace('\\', '/').lastIndexOf('/') + 1);
            if (name.length() > 0) {
                names.add(name);
            }
        }
        return names;
    }

    /** The description a title list gives a file ("name|description^"), or "". */
    static String titleDescription(String titles, String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        try {
            name = java.net.URLDecoder.decode(name, "UTF-8");
        } catch (java.io.UnsupportedEncodingException ignored) {
            // UTF-8 is always there
        }
        for (String entry : titles.split("\\^")) {
            String[] parts = entry.split("\\|", 2);
            if (parts.length == 2 && parts[0].trim().endsWith(name)) {
                return parts[1].trim();
            }
        }
        return "";
    }

    private static byte[] readAll(ZipInputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

/*
 * Stand-in for the school's WCF web service (the real one can't be had), used by the tests and the
 * start command. Account and menu methods: login, logouts, addphoto, getbj, getmenu, getadminmenu,
 * getadminclassmenu.
 */
package com.selvabex.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class AccountMethods extends Methods {

    AccountMethods(Store st) {
        super(st);
    }

    @Override
    String call(String m, String[] a) throws JSONException {
        if (m.equals("login")) {
            return login(arg(a, 0), a.length > 1 && a[1] != null ? a[1] : "", arg(a, 2), arg(a, 3), arg(a, 4));
        } else if (m.equals("logouts")) {
            me(arg(a, 0));
            st.closeSession(arg(a, 0));
            return ok("注销成功");
        } else if (m.equals("addphoto")) {
            return addPhoto(me(arg(a, 0)), arg(a, 1), arg(a, 2));
        } else if (m.equals("getbj")) {
            return grades(null).toString();
        } else if (m.equals("getmenu")) {
            return menu(arg(a, 0).length() == 0 ? "02" : arg(a, 0)).toString();
        } else if (m.equals("getadminmenu")) {
            return adminMenu(me(arg(a, 0))).toString();
        } else if (m.equals("getadminclassmenu")) {
            return grades(adminClasses(me(arg(a, 0)))).toString();
        }
        return null;
    }

    private String login(String account, String password, String type, String pushId, String platform)
            throws JSONException {
        JSONObject u = st.userByName(account);
        if (u == null) {
            return fail("账号不存在");
        }
        if (!u.optString("password").equals(password)) {
            return fail("密码错误");
        }
        if (!u.optString("type").equals(type)) {
            return fail("用户类型错误");
        }
        u.put("pushId", pushId).put("platform", platform);
        return okObject().put("user", userInfo(u, st.openSession(u.optString("id")))).toString();
    }

    private JSONObject userInfo(JSONObject u, String sessionKey) throws JSONException {
        JSONArray classes = new JSONArray();
        List<String> own = list(u, "classes");
        if (u.optString("classId").length() > 0) {
            own.add(u.optString("classId"));
        }
        for (String id : own) {
            classes.put(classInfo(id));
        }
        JSONArray masters = new JSONArray();
        for (String id : list(u, "masterOf")) {
            masters.put(classInfo(id));
        }
        return new JSONObject()
                .put("session_key", sessionKey)
                .put("id", u.optString("id"))
                .put("headPic", u.optString("headPic"))
                .put("username", u.optString("username"))
                .put("name", u.optString("name"))
                .put("status", u.optString("status"))
                .put("hasRepairAdmin", u.optBoolean("hasRepairAdmin"))
                .put("hasNoticeAdmin", u.optBoolean("hasNoticeAdmin"))
                .put("hasLeaveAdmin", u.optBoolean("hasLeaveAdmin"))
                .put("hasPropertyAdmin", u.optBoolean("hasPropertyAdmin"))
                .put("isBoss", u.optInt("isBoss"))
                .put("classInfoList", classes)
                .put("masterInfoList", masters);
    }

    private JSONObject classInfo(String classId) throws JSONException {
        JSONObject c = st.find("classes", classId);
        JSONObject g = st.find("grades", c == null ? "" : c.optString("gradeId"));
        JSONArray menus = new JSONArray();
        for (JSONObject col : classColumns(classId)) {
            menus.put(new JSONObject().put("menuid", col.optString("id")).put("menuname", col.optString("name")));
        }
        return new JSONObject()
                .put("classid", classId)
                .put("classname", c == null ? "" : c.optString("name"))
                .put("gradeid", g == null ? "" : g.optString("id"))
                .put("gradename", g == null ? "" : g.optString("name"))
                .put("classSiteMenuList", menus);
    }

    private List<JSONObject> classColumns(String classId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject col : st.table("columns")) {
            if (col.optString("classId").equals(classId)) {
                out.add(col);
            }
        }
        return out;
    }

    private String addPhoto(JSONObject u, String base64, String fileName) throws JSONException {
        List<String> names = titleNames(fileName);
        List<String> urls = unpackPlain(base64, names.isEmpty() ? "head.jpg" : names.get(0));
        if (urls.isEmpty()) {
            return fail("头像上传失败");
        }
        u.put("headPic", urls.get(0));
        return okObject().put("headPic", urls.get(0)).toString();
    }

    /** A plain Base64 file (not zipped). */
    private List<String> unpackPlain(String base64, String name) {
        List<String> urls = new ArrayList<String>();
        try {
            byte[] data = java.util.Base64.getMimeDecoder().decode(base64);
            if (data.length > 0) {
                urls.add(st.saveFile(name, data));
            }
        } catch (IllegalArgumentException ignored) {
            // not Base64: nothing stored
        }
        return urls;
    }

    /** Grades with their classes and the classes' news columns; only the given classes unless null. */
    private JSONArray grades(List<String> onlyClasses) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject g : st.table("grades")) {
            JSONArray classes = new JSONArray();
            for (JSONObject c : st.table("classes")) {
                if (!c.optString("gradeId").equals(g.optString("id"))
                        || (onlyClasses != null && !onlyClasses.contains(c.optString("id")))) {
                    continue;
                }
                JSONArray menus = new JSONArray();
                for (JSONObject col : classColumns(c.optString("id"))) {
                    menus.put(menu(col, false));
                }
                classes.put(new JSONObject()
                        .put("classid", c.optString("id"))
                        .put("classname", c.optString("name"))
                        .put("gradename", g.optString("name"))
                        .put("newsMenuList", menus));
            }
            if (onlyClasses == null || classes.length() > 0) {
                out.put(new JSONObject().put("gradename", g.optString("name")).put("schoolClassList", classes));
            }
        }
        return out;
    }

    /** The visible child columns of a column (getmenu). */
    private JSONArray menu(String parentId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject col : columnsUnder(parentId)) {
            if (!col.optBoolean("hidden")) {
                out.put(menu(col, false));
            }
        }
        return out;
    }

    private JSONObject menu(JSONObject col, boolean withChildren) throws JSONException {
        List<JSONObject> children = columnsUnder(col.optString("id"));
        JSONObject o = new JSONObject()
                .put("programa_id", col.optString("id"))
                .put("programa_name", col.optString("name"))
                .put("islast", String.valueOf(children.isEmpty()));
        if (withChildren && !children.isEmpty()) {
            JSONArray list = new JSONArray();
            for (JSONObject child : children) {
                list.put(menu(child, true));
            }
            o.put("newsMenuList", list);
        }
        return o;
    }

    /** The school columns the user may manage, as a tree under each of his news-admin roots. */
    private JSONArray adminMenu(JSONObject u) throws JSONException {
        JSONArray out = new JSONArray();
        for (String root : list(u, "newsAdmin")) {
            for (JSONObject col : columnsUnder(root)) {
                out.put(menu(col, true));
            }
        }
        return out;
    }
}

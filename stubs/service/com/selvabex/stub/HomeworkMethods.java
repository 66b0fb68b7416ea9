/*
 * Stand-in for the school's WCF web service (the real one can't be had), used by the tests and the
 * start command. Homework methods: homework_stu_info, homework_tea_info, homework_my_list,
 * homework_master_list (the same as homework_my_list), set_homework, del_homework, send_homework.
 * issumbit "是" = released, "否" = waiting for the class master's review.
 */
package com.selvabex.stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class HomeworkMethods extends Methods {

    HomeworkMethods(Store st) {
        super(st);
    }

    @Override
    String call(String m, String[] a) throws JSONException {
        if (m.equals("homework_stu_info")) {
            JSONObject u = me(arg(a, 0));
            return beans(forDay(classesOf(u), null, "", day(arg(a, 1))));
        } else if (m.equals("homework_tea_info")) {
            JSONObject u = me(arg(a, 0));
            return beans(forDay(null, u.optString("id"), arg(a, 1), day(arg(a, 2))));
        } else if (m.equals("homework_my_list") || m.equals("homework_master_list")) {
            return beans(slice(ofMasteredClasses(me(arg(a, 0)), arg(a, 1)), a, 2));
        } else if (m.equals("set_homework")) {
            JSONObject h = st.find("homework", arg(a, 0));
            if (h == null || !(arg(a, 1).equals("是") || arg(a, 1).equals("否"))) {
                return fail(h == null ? "作业不存在" : "状态不正确");
            }
            h.put("issumbit", arg(a, 1));
            return ok(arg(a, 1).equals("是") ? "审核通过" : "已撤回");
        } else if (m.equals("del_homework")) {
            JSONObject h = st.find("homework", arg(a, 0));
            if (h == null) {
                return fail("作业不存在");
            }
            st.table("homework").remove(h);
            return ok("删除成功");
        } else if (m.equals("send_homework")) {
            return send(me(arg(a, 0)), a);
        }
        return null;
    }

    /** A day as "yyyy-MM-dd" (also accepts "yyyy-M-d"). */
    private static String day(String date) {
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d", Locale.US);
            in.setLenient(false);
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(in.parse(date.trim().split(" ")[0]));
        } catch (ParseException e) {
            return date.trim();
        }
    }

    /** Homework of one day, of the given classes or set by the given teacher, newest first. */
    private List<JSONObject> forDay(List<String> classes, String teacherId, String issh, String day) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject h : st.table("homework")) {
            if ((classes == null || classes.contains(h.optString("classId")))
                    && (teacherId == null || teacherId.equals(h.optString("teacherId")))
                    && (issh.length() == 0 || issh.equals(h.optString("issumbit")))
                    && h.optString("time").startsWith(day)) {
                rows.add(h);
            }
        }
        return newestFirst(rows, "time");
    }

    /** All homework of the classes the user is class master of, newest first. */
    private List<JSONObject> ofMasteredClasses(JSONObject u, String issh) {
        List<String> classes = Methods.list(u, "masterOf");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject h : st.table("homework")) {
            if (classes.contains(h.optString("classId")) && (issh.length() == 0 || issh.equals(h.optString("issumbit")))) {
                rows.add(h);
            }
        }
        return newestFirst(rows, "time");
    }

    private String beans(List<JSONObject> rows) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject h : rows) {
            JSONObject c = st.find("classes", h.optString("classId"));
            out.add(new JSONObject()
                    .put("id", h.optString("id"))
                    .put("title", h.optString("title"))
                    .put("classname", c == null ? "" : c.optString("name"))
                    .put("realname", h.optString("realname"))
                    .put("time", h.optString("time"))
                    .put("content", h.optString("content"))
                    .put("voice", h.optString("voice"))
                    .put("issumbit", h.optString("issumbit"))
                    .put("pathList", strings(Methods.list(h, "pictures"))));
        }
        return array(out).toString();
    }

    /** send_homework(sk, teacherName, classIds, title, content, time, photoZip, photoNames, voice, hasVoice):
     *  one homework per class, waiting for review. */
    private String send(JSONObject u, String[] a) throws JSONException {
        if (!isTeacher(u)) {
            return fail("只有老师可以布置作业");
        }
        if (arg(a, 3).length() == 0) {
            return fail("标题不能为空");
        }
        List<String> classes = new ArrayList<String>();
        for (String id : splitIds(arg(a, 2))) {
            if (st.find("classes", id) != null) {
                classes.add(id);
            }
        }
        if (classes.isEmpty()) {
            return fail("请选择班级");
        }
        List<String> pictures = unpack(arg(a, 6), arg(a, 7), "photo.jpg");
        List<String> voice = unpack(arg(a, 8), "", "voice.aac");
        if (arg(a, 4).length() == 0 && pictures.isEmpty() && voice.isEmpty()) {
            return fail("请输入作业内容");
        }
        String time = timeOrNow(arg(a, 5));
        for (String classId : classes) {
            st.table("homework").add(new JSONObject()
                    .put("id", st.newId("homework", "h"))
                    .put("classId", classId)
                    .put("teacherId", u.optString("id"))
                    .put("realname", arg(a, 1).length() > 0 ? arg(a, 1) : u.optString("name"))
                    .put("title", arg(a, 3))
                    .put("content", arg(a, 4))
                    .put("time", time)
                    .put("voice", voice.isEmpty() ? "" : voice.get(0))
                    .put("pictures", strings(pictures))
                    .put("issumbit", "否"));
        }
        return ok("发送成功");
    }
}

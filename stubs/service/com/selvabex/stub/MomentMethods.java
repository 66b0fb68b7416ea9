/*
 * Stand-in for the school's WCF web service (the real one can't be had), used by the tests and the
 * start command. Class moments and rewards: get_class_dynamic_list, get__dynamic_byid,
 * get_class_dynamic_praise, get_class_dynamic_reply, delete_dynamic, delete_dynamic_replay,
 * add_class_dynamic_news, cc_get_reward_rank, cc_reward_timeline, cc_send_reward, cc_get_student_info,
 * and a moment's page. Moments and replies name their authors by username (the app compares
 * Dynamic.name and Replya.fromName with UserInfo.username); a reply's auth is its author's user type
 * ("1" student / "2" teacher) and authid his user id.
 */
package com.selvabex.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class MomentMethods extends Methods {

    MomentMethods(Store st) {
        super(st);
    }

    @Override
    String call(String m, String[] a) throws JSONException {
        if (m.equals("get_class_dynamic_list")) {
            return feed(me(arg(a, 0)), arg(a, 1), a);
        } else if (m.equals("get__dynamic_byid")) {
            JSONObject u = me(arg(a, 0));
            JSONObject d = st.find("dynamics", arg(a, 1));
            JSONArray list = new JSONArray();
            if (d != null) {
                list.put(dynamic(d, u));
            }
            return new JSONObject().put("newsClassId", d == null ? "" : d.optString("classId")).put("list", list).toString();
        } else if (m.equals("get_class_dynamic_praise")) {
            return praise(me(arg(a, 0)), arg(a, 1), arg(a, 2));
        } else if (m.equals("get_class_dynamic_reply")) {
            return reply(me(arg(a, 0)), arg(a, 1), arg(a, 2), arg(a, 5), arg(a, 6), arg(a, 7));
        } else if (m.equals("delete_dynamic")) {
            return deleteDynamic(me(arg(a, 0)), arg(a, 1));
        } else if (m.equals("delete_dynamic_replay")) {
            return deleteReply(me(arg(a, 0)), arg(a, 1));
        } else if (m.equals("add_class_dynamic_news")) {
            return post(arg(a, 0), me(arg(a, 1)), arg(a, 2), arg(a, 3), arg(a, 4), arg(a, 6));
        } else if (m.equals("cc_get_reward_rank")) {
            me(arg(a, 0));
            return rank(arg(a, 1));
        } else if (m.equals("cc_reward_timeline")) {
            return timeline(arg(a, 0), arg(a, 1));
        } else if (m.equals("cc_send_reward")) {
            return sendReward(me(arg(a, 0)), arg(a, 1), arg(a, 2), num(a, 3, 0), arg(a, 4), arg(a, 5));
        } else if (m.equals("cc_get_student_info")) {
            me(arg(a, 0));
            return students(arg(a, 1));
        }
        return null;
    }

    // ---- moments ----

    private String feed(JSONObject u, String classId, String[] a) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject d : st.table("dynamics")) {
            if (d.optString("classId").equals(classId)) {
                rows.add(d);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject d : slice(newestFirst(rows, "time"), a, 2)) {
            list.put(dynamic(d, u));
        }
        return new JSONObject().put("newsClassId", classId).put("list", list).toString();
    }

    private JSONObject dynamic(JSONObject d, JSONObject viewer) throws JSONException {
        JSONObject author = user(d.optString("authorId"));
        List<String> praise = list(d, "praise");
        JSONArray pictures = new JSONArray();
        for (String url : list(d, "pictures")) {
            pictures.put(new JSONObject().put("simplePhoto", url).put("detailPhoto", url));
        }
        JSONArray replies = new JSONArray();
        for (JSONObject r : repliesOf(d.optString("id"), "")) {
            JSONArray second = new JSONArray();
            for (JSONObject r2 : repliesOf(d.optString("id"), r.optString("id"))) {
                second.put(replyBean(r2));
            }
            replies.put(replyBean(r).put("replybList", second));
        }
        return new JSONObject()
                .put("name", author.optString("username"))
                .put("dynamic_id", d.optString("id"))
                .put("time", d.optString("time"))
                .put("dynamic_content", d.optString("content"))
                .put("headPic", author.optString("headPic"))
                .put("ispraise", String.valueOf(praise.contains(viewer.optString("username"))))
                .put("praise", join(praise))
                .put("student_id", isTeacher(author) ? "0" : author.optString("id"))
                .put("tearcherid", isTeacher(author) ? author.optString("id") : "0")
                .put("url", st.base() + "dynamic/" + d.optString("id") + ".html")
                .put("pictureList", pictures)
                .put("replya", replies);
    }

    /** Replies of a moment under one parent ("" = first level), oldest first. */
    private List<JSONObject> repliesOf(String dynamicId, String parentId) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject r : st.table("replies")) {
            if (r.optString("dynamicId").equals(dynamicId) && r.optString("parentId").equals(parentId)) {
                rows.add(r);
            }
        }
        List<JSONObject> oldestFirst = newestFirst(rows, "time");
        Collections.reverse(oldestFirst);
        return oldestFirst;
    }

    private JSONObject replyBean(JSONObject r) throws JSONException {
        JSONObject from = user(r.optString("authorId"));
        JSONObject to = r.optString("toUserId").length() == 0 ? null : user(r.optString("toUserId"));
        return new JSONObject()
                .put("toName", to == null ? "" : to.optString("username"))
                .put("headPic", from.optString("headPic"))
                .put("fromName", from.optString("username"))
                .put("replyid", r.optString("id"))
                .put("auth", from.optString("type"))
                .put("reply_content", r.optString("content"))
                .put("authid", from.optString("id"))
                .put("student_id", isTeacher(from) ? "0" : from.optString("id"))
                .put("tearcherid", isTeacher(from) ? from.optString("id") : "0")
                .put("time", r.optString("time"));
    }

    private static String join(List<String> names) {
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            sb.append(sb.length() > 0 ? "," : "").append(n);
        }
        return sb.toString();
    }

    private String praise(JSONObject u, String username, String dynamicId) throws JSONException {
        JSONObject d = st.find("dynamics", dynamicId);
        if (d == null) {
            return fail("动态不存在");
        }
        String name = username.length() > 0 ? username : u.optString("username");
        List<String> praise = list(d, "praise");
        boolean add = !praise.remove(name);
        if (add) {
            praise.add(name);
        }
        d.put("praise", strings(praise));
        return ok(add ? "点赞成功" : "已取消点赞");
    }

    /** A first-level comment (replyId "0") or a reply to a reply, filed under its first-level comment. */
    private String reply(JSONObject u, String dynamicId, String replyId, String content, String auth, String authid)
            throws JSONException {
        if (st.find("dynamics", dynamicId) == null) {
            return fail("动态不存在");
        }
        if (content.length() == 0) {
            return fail("请输入评论内容");
        }
        String parentId = "";
        String toUserId = "";
        if (replyId.length() > 0 && !replyId.equals("0")) {
            JSONObject target = st.find("replies", replyId);
            if (target == null || !target.optString("dynamicId").equals(dynamicId)) {
                return fail("评论不存在");
            }
            parentId = target.optString("parentId").length() == 0 ? replyId : target.optString("parentId");
            toUserId = target.optString("authorId");
        }
        JSONObject r = new JSONObject()
                .put("id", st.newId("replies", "r"))
                .put("dynamicId", dynamicId)
                .put("parentId", parentId)
                .put("authorId", u.optString("id"))
                .put("toUserId", toUserId)
                .put("auth", auth)
                .put("authid", authid)
                .put("content", content)
                .put("time", st.now());
        st.table("replies").add(r);
        return okObject().put("id", r.optString("id")).toString();
    }

    /** The author, or a teacher of the moment's class, may delete (a reply also its moment's author). */
    private boolean mayDelete(JSONObject u, String authorId, String classId) {
        return u.optString("id").equals(authorId) || (isTeacher(u) && classesOf(u).contains(classId));
    }

    private String deleteDynamic(JSONObject u, String dynamicId) {
        JSONObject d = st.find("dynamics", dynamicId);
        if (d == null || !mayDelete(u, d.optString("authorId"), d.optString("classId"))) {
            return fail(d == null ? "动态不存在" : "只能删除自己的动态");
        }
        st.table("dynamics").remove(d);
        List<JSONObject> replies = st.table("replies");
        for (int i = replies.size() - 1; i >= 0; i--) {
            if (replies.get(i).optString("dynamicId").equals(dynamicId)) {
                replies.remove(i);
            }
        }
        return ok("删除成功");
    }

    private String deleteReply(JSONObject u, String replyId) {
        JSONObject r = st.find("replies", replyId);
        JSONObject d = r == null ? null : st.find("dynamics", r.optString("dynamicId"));
        boolean allowed = r != null && (u.optString("id").equals(r.optString("authorId"))
                || (d != null && mayDelete(u, d.optString("authorId"), d.optString("classId"))));
        if (!allowed) {
            return fail(r == null ? "评论不存在" : "只能删除自己的评论");
        }
        List<JSONObject> replies = st.table("replies");
        for (int i = replies.size() - 1; i >= 0; i--) {
            if (replies.get(i) == r || replies.get(i).optString("parentId").equals(replyId)) {
                replies.remove(i);
            }
        }
        return ok("删除成功");
    }

    private String post(String classId, JSONObject u, String content, String title, String zipTitle, String zip)
            throws JSONException {
        if (st.find("classes", classId) == null) {
            return fail("班级不存在");
        }
        if (!classesOf(u).contains(classId)) {
            return fail("您不是该班级的成员");
        }
        List<String> pictures = unpack(zip, zipTitle, "photo.jpg");
        if (content.length() == 0 && pictures.isEmpty()) {
            return fail("请输入动态内容");
        }
        JSONObject d = new JSONObject()
                .put("id", st.newId("dynamics", "d"))
                .put("classId", classId)
                .put("authorId", u.optString("id"))
                .put("title", title)
                .put("content", content)
                .put("time", st.now())
                .put("pictures", strings(pictures))
                .put("praise", new JSONArray());
        st.table("dynamics").add(d);
        return okObject().put("id", d.optString("id")).toString();
    }

    /** The page of a moment, or null. */
    String detailPage(String dynamicId) {
        JSONObject d = st.find("dynamics", dynamicId);
        if (d == null) {
            return null;
        }
        JSONObject author = user(d.optString("authorId"));
        StringBuilder body = new StringBuilder("<p class=\"meta\">" + esc(author.optString("name")) + " "
                + esc(d.optString("time")) + "</p>" + paragraphs(d.optString("content")));
        for (String pic : list(d, "pictures")) {
            body.append("<p><img src=\"").append(esc(pic)).append("\"/></p>");
        }
        return page(d.optString("title").length() > 0 ? d.optString("title") : "班级动态", body.toString());
    }

    // ---- rewards ----

    private List<JSONObject> studentsOf(String classId) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject u : st.table("users")) {
            if (!isTeacher(u) && u.optString("classId").equals(classId)) {
                rows.add(u);
            }
        }
        return rows;
    }

    private int stars(String classId, String studentId) {
        int sum = 0;
        for (JSONObject r : st.table("rewards")) {
            if (r.optString("classId").equals(classId) && r.optString("studentId").equals(studentId)) {
                sum += r.optInt("star");
            }
        }
        return sum;
    }

    private String rank(final String classId) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject s : studentsOf(classId)) {
            out.add(new JSONObject()
                    .put("name", s.optString("name"))
                    .put("star", String.valueOf(stars(classId, s.optString("id"))))
                    .put("stuid", s.optString("id")));
        }
        Collections.sort(out, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                int c = y.optInt("star") - x.optInt("star");
                return c != 0 ? c : Store.idNumber(x.optString("stuid")) - Store.idNumber(y.optString("stuid"));
            }
        });
        return array(out).toString();
    }

    private String timeline(String classId, String studentId) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject r : st.table("rewards")) {
            if (r.optString("classId").equals(classId) && r.optString("studentId").equals(studentId)) {
                rows.add(r);
            }
        }
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject r : newestFirst(rows, "time")) {
            out.add(new JSONObject()
                    .put("time", r.optString("time"))
                    .put("reason", r.optString("reason"))
                    .put("star", String.valueOf(r.optInt("star"))));
        }
        return array(out).toString();
    }

    private String sendReward(JSONObject u, String classId, String studentIds, int star, String reason, String date)
            throws JSONException {
        if (!isTeacher(u)) {
            return fail("只有老师可以奖励学生");
        }
        if (star <= 0) {
            return fail("请选择奖励的星星");
        }
        if (reason.length() == 0) {
            return fail("请输入奖励理由");
        }
        List<String> inClass = new ArrayList<String>();
        for (JSONObject s : studentsOf(classId)) {
            inClass.add(s.optString("id"));
        }
        List<String> ids = splitIds(studentIds);
        ids.retainAll(inClass);
        if (ids.isEmpty()) {
            return fail("请选择学生");
        }
        String time = timeOrNow(date);
        for (String id : ids) {
            st.table("rewards").add(new JSONObject()
                    .put("id", st.newId("rewards", "s"))
                    .put("classId", classId)
                    .put("studentId", id)
                    .put("teacherId", u.optString("id"))
                    .put("star", star)
                    .put("reason", reason)
                    .put("time", time));
        }
        return ok("发送成功");
    }

    private String students(String classId) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject s : studentsOf(classId)) {
            out.add(new JSONObject().put("id", s.optString("id")).put("name", s.optString("name")));
        }
        return array(out).toString();
    }
}

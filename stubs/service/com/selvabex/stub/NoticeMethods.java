/*
 * Stand-in for the school's WCF web service (the real one can't be had), used by the tests and the
 * start command. Notice and contact methods: receive_notice_list, send_notice_list, send_notice,
 * get_contacts_tea, get_contacts_stu, and the notice detail page (which marks a received notice read).
 */
package com.selvabex.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class NoticeMethods extends Methods {

    NoticeMethods(Store st) {
        super(st);
    }

    @Override
    String call(String m, String[] a) throws JSONException {
        if (m.equals("receive_notice_list")) {
            return received(me(arg(a, 0)), a);
        } else if (m.equals("send_notice_list")) {
            return sent(me(arg(a, 0)), a);
        } else if (m.equals("send_notice")) {
            return send(me(arg(a, 0)), a);
        } else if (m.equals("get_contacts_tea")) {
            me(arg(a, 0));
            return teacherGroups().toString();
        } else if (m.equals("get_contacts_stu")) {
            me(arg(a, 0));
            return studentGroups().toString();
        }
        return null;
    }

    private String url(String noticeId, String readerId) {
        return st.base() + "notice/" + noticeId + ".html" + (readerId == null ? "" : "?reader=" + readerId);
    }

    private static JSONObject receiver(JSONObject notice, String userId) {
        JSONArray rs = notice.optJSONArray("receivers");
        for (int i = 0; rs != null && i < rs.length(); i++) {
            if (rs.optJSONObject(i).optString("id").equals(userId)) {
                return rs.optJSONObject(i);
            }
        }
        return null;
    }

    private String received(JSONObject u, String[] a) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject n : st.table("notices")) {
            if (receiver(n, u.optString("id")) != null) {
                rows.add(n);
            }
        }
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject n : slice(newestFirst(rows, "date"), a, 1)) {
            out.add(new JSONObject()
                    .put("id", n.optString("id"))
                    .put("title", n.optString("title"))
                    .put("content", n.optString("content"))
                    .put("date", n.optString("date"))
                    .put("url", url(n.optString("id"), u.optString("id")))
                    .put("state", receiver(n, u.optString("id")).optString("state", "0")));
        }
        return array(out).toString();
    }

    private String sent(JSONObject u, String[] a) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject n : st.table("notices")) {
            if (n.optString("senderId").equals(u.optString("id"))) {
                rows.add(n);
            }
        }
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject n : slice(newestFirst(rows, "date"), a, 1)) {
            out.add(new JSONObject()
                    .put("id", n.optString("id"))
                    .put("title", n.optString("title"))
                    .put("sendDate", n.optString("date"))
                    .put("url", url(n.optString("id"), null)));
        }
        return array(out).toString();
    }

    /** send_notice(sk, senderName, receiverIds, receiverNames, title, content, photoZip, photoNames,
     *  recordZip, recordName): files the notice unread with each receiver and in the sender's sent list. */
    private String send(JSONObject u, String[] a) throws JSONException {
        if (!u.optBoolean("hasNoticeAdmin")) {
            return fail("您没有发送通知的权限");
        }
        String title = arg(a, 4);
        String content = arg(a, 5);
        if (title.length() == 0) {
            return fail("标题不能为空");
        }
        JSONArray receivers = new JSONArray();
        for (String id : splitIds(arg(a, 2))) {
            JSONObject r = st.find("users", id);
            if (r != null) {
                receivers.put(new JSONObject().put("id", id).put("name", r.optString("name")).put("state", "0"));
            }
        }
        if (receivers.length() == 0) {
            return fail("接收人不能为空");
        }
        List<String> photos = unpack(arg(a, 6), arg(a, 7), "photo.jpg");
        List<String> records = unpack(arg(a, 8), arg(a, 9), "record.aac");
        if (content.length() == 0 && photos.isEmpty() && records.isEmpty()) {
            return fail("正文、图片、录音需至少选择一项");
        }
        JSONObject n = new JSONObject()
                .put("id", st.newId("notices", "m"))
                .put("senderId", u.optString("id"))
                .put("senderName", arg(a, 1).length() > 0 ? arg(a, 1) : u.optString("name"))
                .put("title", title)
                .put("content", content)
                .put("date", st.now())
                .put("receivers", receivers)
                .put("photos", strings(photos))
                .put("recording", records.isEmpty() ? "" : records.get(0));
        st.table("notices").add(n);
        return okObject().put("id", n.optString("id")).toString();
    }

    /** The detail page of a notice; a receiver's link (?reader=id) marks his copy read. */
    String detailPage(String noticeId, String readerId) throws JSONException {
        JSONObject n = st.find("notices", noticeId);
        if (n == null) {
            return null;
        }
        JSONObject r = readerId == null ? null : receiver(n, readerId);
        if (r != null) {
            r.put("state", "1");
        }
        StringBuilder body = new StringBuilder();
        body.append("<p class=\"meta\">").append(esc(n.optString("senderName"))).append(" ")
                .append(esc(n.optString("date"))).append("</p>");
        body.append(paragraphs(n.optString("content")));
        for (String pic : list(n, "photos")) {
            body.append("<p><img src=\"").append(esc(pic)).append("\"/></p>");
        }
        if (n.optString("recording").length() > 0) {
            String rec = esc(n.optString("recording"));
            body.append("<p><audio controls src=\"").append(rec).append("\"></audio> <a href=\"")
                    .append(rec).append("\">录音</a></p>");
        }
        return page(n.optString("title"), body.toString());
    }

    // ---- contacts ----

    private JSONObject member(JSONObject u) throws JSONException {
        return new JSONObject()
                .put("id", u.optString("id"))
                .put("memberName", u.optString("name"))
                .put("headPic", u.optString("headPic"));
    }

    private JSONArray teacherGroups() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject g : st.table("teacherGroups")) {
            JSONArray members = new JSONArray();
            for (String id : list(g, "members")) {
                if (st.find("users", id) != null) {
                    members.put(member(st.find("users", id)));
                }
            }
            out.put(new JSONObject().put("groupName", g.optString("name")).put("memberList", members));
        }
        return out;
    }

    /** One group per class with its students. */
    private JSONArray studentGroups() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : st.table("classes")) {
            JSONArray members = new JSONArray();
            for (JSONObject u : st.table("users")) {
                if (!isTeacher(u) && u.optString("classId").equals(c.optString("id"))) {
                    members.put(member(u));
                }
            }
            out.put(new JSONObject().put("groupName", c.optString("name")).put("memberList", members));
        }
        return out;
    }
}

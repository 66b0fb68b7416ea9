/*
 * Stand-in for the school's WCF web service (the real one can't be had), used by the tests and the
 * start command. The principal's mailbox: isBoss, getpagewords, words, getwords, reply_words (release,
 * forbid and delete of letters go through installCommentStatus, in NewsMethods). The guest key "gus0"
 * may call isBoss, getpagewords and words.
 */
package com.selvabex.stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class MailboxMethods extends Methods {

    MailboxMethods(Store st) {
        super(st);
    }

    @Override
    String call(String m, String[] a) throws JSONException {
        if (m.equals("isBoss")) {
            JSONObject u = guestOrUser(arg(a, 0));
            return u != null && u.optInt("isBoss") == 1 ? ok("") : fail("您不是校长");
        } else if (m.equals("getpagewords")) {
            guestOrUser(arg(a, 0));
            return letters(true, a);
        } else if (m.equals("words")) {
            return write(guestOrUser(arg(a, 0)), arg(a, 1), arg(a, 2), arg(a, 3), arg(a, 4));
        } else if (m.equals("getwords")) {
            return me(arg(a, 0)).optInt("isBoss") == 1 ? letters(false, a) : "[]";
        } else if (m.equals("reply_words")) {
            return reply(me(arg(a, 0)), arg(a, 1), arg(a, 2));
        }
        return null;
    }

    /** Null for the guest key, else the session's user (refusing a closed key). */
    private JSONObject guestOrUser(String sk) {
        return GUEST.equals(sk) ? null : me(sk);
    }

    private String letters(boolean releasedOnly, String[] a) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject w : st.table("letters")) {
            if (!releasedOnly || "1".equals(w.optString("status"))) {
                rows.add(w);
            }
        }
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject w : slice(newestFirst(rows, "date"), a, 1)) {
            out.add(new JSONObject()
                    .put("id", w.optString("id"))
                    .put("words_content", w.optString("content"))
                    .put("reply_content", w.optString("reply"))
                    .put("status", w.optString("status")));
        }
        return array(out).toString();
    }

    private String write(JSONObject u, String name, String mail, String contact, String content)
            throws JSONException {
        if (name.length() == 0) {
            return fail("请输入姓名");
        }
        if (content.length() == 0) {
            return fail("请输入留言内容");
        }
        JSONObject w = new JSONObject()
                .put("id", st.newId("letters", "w"))
                .put("userId", u == null ? "" : u.optString("id"))
                .put("name", name)
                .put("mail", mail)
                .put("contact", contact)
                .put("content", content)
                .put("reply", "")
                .put("status", "0")
                .put("date", st.now());
        st.table("letters").add(w);
        return okObject().put("id", w.optString("id")).toString();
    }

    private String reply(JSONObject u, String letterId, String text) throws JSONException {
        if (u.optInt("isBoss") != 1) {
            return fail("只有校长可以回复");
        }
        JSONObject w = st.find("letters", letterId);
        if (w == null) {
            return fail("留言不存在");
        }
        if (text.length() == 0) {
            return fail("请输入回复内容");
        }
        w.put("reply", text).put("replyDate", st.now());
        return ok("回复成功");
    }
}

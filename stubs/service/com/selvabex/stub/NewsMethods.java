/*
 * Stand-in for the school's WCF web service (the real one can't be had), used by the tests and the
 * start command. News methods: news lists, comments, favourites, news administration (getnewslist,
 * getnewsrep, sendrep, getfav, isfav, delfav, getMyComment, getAdmComment,
 * installCommentStatus, getAdmNews, getclassNews, installNewsStatu, add_news) and the news detail page.
 */
package com.selvabex.stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class NewsMethods extends Methods {

    NewsMethods(Store st) {
        super(st);
    }

    @Override
    String call(String m, String[] a) throws JSONException {
        if (m.equals("getnewslist")) {
            return newsList(arg(a, 0), arg(a, 3), a);
        } else if (m.equals("getnewsrep")) {
            return newsComments(arg(a, 0), a);
        } else if (m.equals("sendrep")) {
            return sendComment(arg(a, 0), arg(a, 1), arg(a, 2), arg(a, 3), arg(a, 4));
        } else if (m.equals("getfav")) {
            return favorites(me(arg(a, 0)), a);
        } else if (m.equals("isfav")) {
            JSONObject fav = favoriteOf(me(arg(a, 0)), arg(a, 1));
            return fav == null ? fail("未收藏") : okObject().put("id", fav.optString("id")).toString();
        } else if (m.equals("delfav")) {
            return deleteFavorite(me(arg(a, 0)), arg(a, 1));
        } else if (m.equals("getMyComment")) {
            return myComments(me(arg(a, 0)), a);
        } else if (m.equals("getAdmComment")) {
            return adminComments(me(arg(a, 0)), a);
        } else if (m.equals("installCommentStatus")) {
            return setCommentStatus(st.sessionUser(arg(a, 0)), arg(a, 1), arg(a, 2));
        } else if (m.equals("getAdmNews") || m.equals("getclassNews")) {
            String column = arg(a, 1).startsWith("*") ? arg(a, 1).substring(1) : arg(a, 1);
            return adminNews(me(arg(a, 0)), column, arg(a, 4), a);
        } else if (m.equals("installNewsStatu")) {
            return setNewsStatus(st.sessionUser(arg(a, 0)), arg(a, 1), arg(a, 2));
        } else if (m.equals("add_news")) {
            return addNews(arg(a, 0), me(arg(a, 1)), arg(a, 2), arg(a, 3), arg(a, 4), arg(a, 5), arg(a, 6));
        }
        return null;
    }

    // ---- news ----

    String newsUrl(String newsId) {
        return st.base() + "news/" + newsId + ".html";
    }

    /** News of a column and the columns below it, newest first; only released ones unless all. */
    private List<JSONObject> newsOf(String columnId, String search, boolean all) {
        List<String> columns = subtree(columnId);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject n : st.table("news")) {
            if (columns.contains(n.optString("column")) && (all || "1".equals(n.optString("status")))
                    && n.optString("title").contains(search)) {
                rows.add(n);
            }
        }
        return newestFirst(rows, "time");
    }

    private String newsList(String columnId, String search, String[] a) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject n : slice(newsOf(columnId, search, false), a, 1)) {
            String point = n.optString("summary");
            if (point.length() == 0) {
                point = n.optString("content").replaceAll("\\s+", " ").trim();
                point = point.length() > 50 ? point.substring(0, 50) : point;
            }
            out.add(new JSONObject()
                    .put("news_id", n.optString("id"))
                    .put("news_info_detailed", newsUrl(n.optString("id")))
                    .put("newslist_head", n.optString("title"))
                    .put("newslist_point", point)
                    .put("newslist_time", n.optString("time"))
                    .put("newslist_pic", n.optString("pic")));
        }
        return array(out).toString();
    }

    /** All news of a column the user manages, or of a class's columns (the app sends a class id there). */
    private String adminNews(JSONObject u, String columnId, String search, String[] a) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject col : st.table("columns")) {
            if ((col.optString("id").equals(columnId) || col.optString("classId").equals(columnId))
                    && manages(u, col.optString("id"))) {
                rows.addAll(newsOf(col.optString("id"), search, true));
            }
        }
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject n : slice(newestFirst(rows, "time"), a, 2)) {
            out.add(new JSONObject()
                    .put("id", n.optString("id"))
                    .put("title", n.optString("title"))
                    .put("date", n.optString("time"))
                    .put("url", newsUrl(n.optString("id")))
                    .put("status", n.optString("status")));
        }
        return array(out).toString();
    }

    private String setNewsStatus(JSONObject u, String newsId, String status) throws JSONException {
        JSONObject n = st.find("news", newsId);
        if (u == null || n == null || !manages(u, n.optString("column"))) {
            return "false";
        }
        if (status.equals("2")) {
            st.table("news").remove(n);
        } else if (status.equals("1") || status.equals("0")) {
            n.put("status", status);
        } else {
            return "false";
        }
        return "true";
    }

    private String addNews(String columnId, JSONObject u, String content, String title, String zipTitle,
                           String author, String zip) throws JSONException {
        if (!manages(u, columnId)) {
            return fail("您没有在该栏目发布新闻的权限");
        }
        if (title.length() == 0) {
            return fail("请添加标题");
        }
        List<String> pictures = unpack(zip, zipTitle, "picture.jpg");
        if (content.length() == 0 && pictures.isEmpty()) {
            return fail("请添加正文或图片");
        }
        List<String> captions = new ArrayList<String>();
        for (String url : pictures) {
            captions.add(titleDescription(zipTitle, url));
        }
        JSONObject n = new JSONObject()
                .put("id", st.newId("news", "n"))
                .put("column", columnId)
                .put("title", title)
                .put("content", content)
                .put("time", st.now())
                .put("pic", pictures.isEmpty() ? "" : pictures.get(0))
                .put("pictures", strings(pictures))
                .put("captions", strings(captions))
                .put("author", author.length() > 0 ? author : u.optString("name"))
                .put("authorId", u.optString("id"))
                .put("status", "0");
        st.table("news").add(n);
        return okObject().put("id", n.optString("id")).toString();
    }

    /** The detail page of a news item (released or not, so that admins can preview), or null. */
    String detailPage(String newsId) {
        JSONObject n = st.find("news", newsId);
        if (n == null) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        body.append("<p class=\"meta\">").append(esc(n.optString("time"))).append(" ")
                .append(esc(n.optString("author"))).append("</p>");
        body.append(paragraphs(n.optString("content")));
        List<String> pictures = list(n, "pictures");
        List<String> captions = list(n, "captions");
        for (int i = 0; i < pictures.size(); i++) {
            body.append("<p><img src=\"").append(esc(pictures.get(i))).append("\"/>");
            if (i < captions.size() && captions.get(i).length() > 0) {
                body.append("<br/>").append(esc(captions.get(i)));
            }
            body.append("</p>");
        }
        if (pictures.isEmpty() && n.optString("pic").length() > 0) {
            body.append("<p><img src=\"").append(esc(n.optString("pic"))).append("\"/></p>");
        }
        return page(n.optString("title"), body.toString());
    }

    // ---- comments ----

    private String newsComments(String newsId, String[] a) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject c : st.table("comments")) {
            if (c.optString("newsId").equals(newsId) && "1".equals(c.optString("status"))) {
                rows.add(c);
            }
        }
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject c : slice(newestFirst(rows, "date"), a, 1)) {
            out.add(new JSONObject()
                    .put("name", c.optString("name"))
                    .put("date", c.optString("date"))
                    .put("content", c.optString("content")));
        }
        return array(out).toString();
    }

    private String sendComment(String newsId, String content, String userId, String userType, String name)
            throws JSONException {
        if (st.find("news", newsId) == null) {
            return fail("新闻不存在");
        }
        if (content.length() == 0) {
            return fail("请输入评论内容");
        }
        JSONObject c = new JSONObject()
                .put("id", st.newId("comments", "c"))
                .put("newsId", newsId)
                .put("userId", userId)
                .put("userType", userType)
                .put("name", name)
                .put("content", content)
                .put("date", st.now())
                .put("status", "0");
        st.table("comments").add(c);
        return okObject().put("id", c.optString("id")).toString();
    }

    private JSONObject commentBean(JSONObject c) throws JSONException {
        JSONObject n = st.find("news", c.optString("newsId"));
        JSONObject col = n == null ? null : st.find("columns", n.optString("column"));
        return new JSONObject()
                .put("id", c.optString("id"))
                .put("newsId", c.optString("newsId"))
                .put("url", newsUrl(c.optString("newsId")))
                .put("title", col == null ? "" : col.optString("name"))
                .put("date", c.optString("date"))
                .put("comment_content", c.optString("content"))
                .put("status", c.optString("status"));
    }

    private String myComments(JSONObject u, String[] a) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject c : st.table("comments")) {
            if (c.optString("userId").equals(u.optString("id"))) {
                rows.add(c);
            }
        }
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject c : slice(newestFirst(rows, "date"), a, 1)) {
            out.add(commentBean(c));
        }
        return array(out).toString();
    }

    /** Whether the user moderates a comment: he manages the column of its news. */
    private boolean moderates(JSONObject u, JSONObject comment) {
        JSONObject n = st.find("news", comment.optString("newsId"));
        return n != null && manages(u, n.optString("column"));
    }

    private String adminComments(JSONObject u, String[] a) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject c : st.table("comments")) {
            if (moderates(u, c)) {
                rows.add(c);
            }
        }
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject c : slice(newestFirst(rows, "date"), a, 1)) {
            out.add(commentBean(c));
        }
        return array(out).toString();
    }

    /** Serves comments (news moderators) and mailbox letters (the principal): release, forbid, delete. */
    private String setCommentStatus(JSONObject u, String id, String status) throws JSONException {
        if (u == null || !(status.equals("0") || status.equals("1") || status.equals("2"))) {
            return "false";
        }
        String table = "comments";
        JSONObject c = st.find(table, id);
        if (c != null) {
            if (!moderates(u, c)) {
                return "false";
            }
        } else {
            table = "letters";
            c = st.find(table, id);
            if (c == null || u.optInt("isBoss") != 1) {
                return "false";
            }
        }
        if (status.equals("2")) {
            st.table(table).remove(c);
        } else {
            c.put("status", status);
        }
        return "true";
    }

    // ---- favourites ----

    private JSONObject favoriteOf(JSONObject u, String newsId) {
        for (JSONObject f : st.table("favorites")) {
            if (f.optString("userId").equals(u.optString("id")) && f.optString("newsId").equals(newsId)) {
                return f;
            }
        }
        return null;
    }

    private String favorites(JSONObject u, String[] a) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject f : st.table("favorites")) {
            if (f.optString("userId").equals(u.optString("id")) && st.find("news", f.optString("newsId")) != null) {
                rows.add(f);
            }
        }
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject f : slice(newestFirst(rows, "time"), a, 1)) {
            out.add(new JSONObject()
                    .put("id", f.optString("id"))
                    .put("newsId", f.optString("newsId"))
                    .put("title", st.find("news", f.optString("newsId")).optString("title"))
                    .put("url", newsUrl(f.optString("newsId"))));
        }
        return array(out).toString();
    }

    private String deleteFavorite(JSONObject u, String favId) {
        JSONObject f = st.find("favorites", favId);
        if (f == null || !f.optString("userId").equals(u.optString("id"))) {
            return fail("收藏不存在");
        }
        st.table("favorites").remove(f);
        return ok("删除成功");
    }
}

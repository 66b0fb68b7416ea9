/*
 * Data model for one post with its pictures, praise names and a two-level comment tree; ChildCount
 * exposes the tree to a list adapter as one flat child list. The constructor flattens replya into
 * totalReply, putting each top-level Replya before its replybList entries. It also splits the
 * comma-separated praise string into praiseList and sets isPraise when the current username is
 * among them. remove deletes one entry by its fisrtPos/secondPos, then rebuilds totalReply and
 * renumbers every position. praise follows edits to praiseList only when updatePraiseList is
 * called.
 */
package com.selvabex.ui.activity.classes;

import com.selvabex.adapter.base.ChildCount;
import com.selvabex.data.Variables;

import java.util.ArrayList;
import java.util.List;

public class Dynamic implements ChildCount {

    private String name;/* 用户名 */
    private String dynamic_id;/* 发送动态ID */
    private String time;/* 动态发送时间 */
    private String dynamic_content;/* 动态内容 */
    private String headPic;/* 头像 */
    private String ispraise;/* 是否已经点赞了 */
    private List<Picture> pictureList;/* 图片路径 */
    private String praise;/* 点赞者名单 格式：xxxx,xxxx,xxxx(中间以“,”为分割符) */
    /**
     * Holds only top-level entries; second-level replies live in each entry's replybList. The
     * constructor replaces this initial list with its argument.
     */
    private List<Replya> replya = new ArrayList<>();/* 评论回复集合 */

    private String student_id;
    private String tearcherid;
    private String url;

    /**
     * Flat list in display order used by getChildCount and getChild. For example, replya [A
     * (replies a1, a2), B] gives [A, a1, a2, B].
     */
    private List<Replya> totalReply;
    /**
     * getPraiseList returns this list itself, so callers can edit it in place and then call
     * updatePraiseList to rewrite praise.
     */
    private List<String> praiseList;

    public List<String> getPraiseList() {
        return praiseList;
    }

    /**
     * Computed once by the constructor from praise; afterwards it changes only through setPraise,
     * not through praiseList edits.
     */
    private boolean isPraise;

    public boolean isPraise() {
        return isPraise;
    }

    public void setPraise(boolean isPraise) {
        this.isPraise = isPraise;
    }

    public Dynamic(String name, String dynamic_id, String time,
                   String dynamic_content, String headPic, String ispraise,
                   List<Picture> pictureList, String praise,
                   List<Replya> replya, String student_id, String tearcherid,
                   String url) {
        super();

        this.name = name;
        this.dynamic_id = dynamic_id;
        this.time = time;
        this.dynamic_content = dynamic_content;
        this.headPic = headPic;
        this.ispraise = ispraise;
        this.pictureList = pictureList;
        this.praise = praise;
        this.replya = replya;
        this.student_id = student_id;
        this.tearcherid = tearcherid;
        this.url = url;

        // 构造总评论列表
        totalReply = new ArrayList<>();
        // Iterates the replya argument directly; an entry with a null replybList adds only itself.
        for (Replya firstReply : replya) {
            totalReply.add(firstReply);

            if (firstReply.replybList == null) {
                continue;
            }

            for (Replya secondReply : firstReply.replybList) {
                totalReply.add(secondReply);
            }
        }

        // 构造点赞列表
        praiseList = new ArrayList<>();

        // If praise is null, split throws and the catch leaves praiseList empty and isPraise
        // false. An empty praise string yields an empty list.
        try {
            // Example: "a,b" gives ["a", "b"]. String.split drops trailing empty strings, so
            // "a,b," also gives ["a", "b"], while "a,,b" keeps an empty middle name.
            String[] names = praise.isEmpty() ? new String[0] : praise.split(",");
            for (int i = 0; i < names.length; i++) {
                praiseList.add(names[i]);

                // isPraise is set when the current user appears among the praisers.
                if (names[i].equals(Variables.userInfo.getUsername())) {
                    isPraise = true;
                }
            }
        } catch (Exception e) {
            // Nothing follows the try block, so this return only swallows the exception and leaves
            // the object with whatever was built.
            return;
        }

    }

    /**
     * 点赞列表的更新应此更新praise域
     * <p>
     * 应调用此方法更新praise域
     */
    public void updatePraiseList() {
        // Joins with commas and trims the last comma: ["a", "b"] yields "a,b", and an empty list
        // yields "".
        StringBuilder builder = new StringBuilder();
        for (String praise : praiseList) {
            builder.append(praise).append(",");
        }

        if (builder.length() > 0) {
            praise = builder.substring(0, builder.length() - 1);
        } else {
            praise = "";
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDynamic_id() {
        return dynamic_id;
    }

    public void setDynamic_id(String dynamic_id) {
        this.dynamic_id = dynamic_id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDynamic_content() {
        return dynamic_content;
    }

    public void setDynamic_content(String dynamic_content) {
        this.dynamic_content = dynamic_content;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getIspraise() {
        return ispraise;
    }

    public void setIspraise(String ispraise) {
        this.ispraise = ispraise;
    }

    public List<Picture> getPictureList() {
        return pictureList;
    }

    public void setPictureList(List<Picture> pictureList) {
        this.pictureList = pictureList;
    }

    public String getPraise() {
        return praise;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public List<Replya> getReplya() {
        return replya;
    }

    public void setReplya(List<Replya> replya) {
        this.replya = replya;
    }

    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public String getTearcherid() {
        return tearcherid;
    }

    public void setTearcherid(String tearcherid) {
        this.tearcherid = tearcherid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "Dynamic [name=" + name + ", dynamic_id=" + dynamic_id
                + ", time=" + time + ", dynamic_content=" + dynamic_content
                + ", headPic=" + headPic + ", ispraise=" + ispraise
                + ", pictureList=" + pictureList + ", praise=" + praise
                + ", replya=" + replya + ", student_id=" + student_id
                + ", tearcherid=" + tearcherid + ", url=" + url + "]";
    }

    @Override
    public int getChildCount() {
        // Counts both levels: 4 for the [A, a1, a2, B] example.
        return totalReply.size();
    }

    @Override
    public Replya getChild(int childPosition) {
        // Out-of-range positions return null instead of throwing, so callers must handle a null
        // child.
        if (childPosition < 0 || childPosition >= totalReply.size()) {
            return null;
        }

        return totalReply.get(childPosition);
    }

    /**
     * 要求Replya保存有{@link Replya#fisrtPos},{@link Replya#secondPos}合法数据
     * <p>
     * 根据所删评论回复删除 replya, totalReply中数据,且{@link Replya#fisrtPos},
     * {@link Replya#secondPos}也随之更新
     *
     * @param delReplya 所删评论回复
     */
    public void remove(Replya delReplya) {
        // Positions must match the current lists: a negative secondPos removes the top-level entry
        // with all its replies, and stale positions make List.get/remove throw
        // IndexOutOfBoundsException.
        int firstPos = delReplya.fisrtPos;
        int secondPos = delReplya.secondPos;

        // 更新replya
        if (secondPos < 0) {
            // 删除一级评论
            replya.remove(firstPos);
        } else {
            Replya firstReplya = replya.get(firstPos);
            firstReplya.replybList.remove(secondPos);
        }

        // Renumbers everything after the removal. Deleting a1 (0, 0) from [A (a1, a2), B] moves a2
        // to (0, 0); deleting A instead moves B to fisrtPos 0. Top-level entries keep their
        // existing secondPos.
        int index = 0;
        int secondIndex = 0;
        totalReply.clear();

        for (Replya firstReplya : replya) {
            firstReplya.fisrtPos = index;
            totalReply.add(firstReplya);

            if (firstReplya.replybList != null) {
                // 二级位置按各自回复列表计数
                secondIndex = 0;
                for (Replya secondReplya : firstReplya.replybList) {
                    secondReplya.fisrtPos = index;
                    secondReplya.secondPos = secondIndex;

                    totalReply.add(secondReplya);

                    secondIndex++;
                }
            }

            index++;
        }

    }

    /**
     * The same type serves both levels: top-level entries carry replybList, and the two position
     * fields are what remove uses to find an entry.
     */
    public static class Replya {
        public String toName;/* 回复对象名 */
        public int fisrtPos;// 以下两个pos标识其在一级或二级评论列表中的位置
        public int secondPos;// 一级评论此值为-1
        public String headPic;/* 头像路径 */
        public String fromName;/* 发送评论回复者姓名 */
        public String replyid;/* 评论回复ID */
        public String auth;
        public String reply_content;/* 评论内容 */
        public String authid;
        public List<Replya> replybList;/* 回复列表 */
        public String student_id;
        public String tearcherid;
        public String time;

        public Replya(String toName, int fisrtPos, int secondPos,
                      String headPic, String fromName, String replyid,
                      String auth, String reply_content, String authid,
                      List<Replya> replybList, String student_id,
                      String tearcherid, String time) {
            super();
            this.toName = toName;
            this.fisrtPos = fisrtPos;
            this.secondPos = secondPos;
            this.headPic = headPic;
            this.fromName = fromName;
            this.replyid = replyid;
            this.auth = auth;
            this.reply_content = reply_content;
            this.authid = authid;
            this.replybList = replybList;
            this.student_id = student_id;
            this.tearcherid = tearcherid;
            this.time = time;
        }

    }

    public static class Picture {
        public String simplePhoto;
        public String detailPhoto;

        public Picture(String simplePhoto, String detailPhoto) {
            super();
            this.simplePhoto = simplePhoto;
            this.detailPhoto = detailPhoto;
        }

    }
}

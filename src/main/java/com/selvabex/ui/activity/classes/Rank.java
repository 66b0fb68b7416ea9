package com.selvabex.ui.activity.classes;

import java.io.Serializable;

/**
 * One student's line in the reward ranking. Sorting puts the most stars first; index is the dense
 * rank that RewardActivity assigns after sorting.
 */
public class Rank implements Serializable, Comparable<Rank> {

    private static final long serialVersionUID = 1L;

    private String name;/* 学生姓名 */
    private String star;/* 星星总数 */
    private String stuid;/* 学生ID */
    /**
     * Not set by the constructor, so it reads 0 until setIndex is called.
     */
    private int index;/* 名次 */

    public Rank(String name, String star, String stuid) {
        super();
        this.name = name;
        this.star = star;
        this.stuid = stuid;
    }

    public String getName() {
        return name;
    }

    public String getStar() {
        return star;
    }

    public String getStuid() {
        return stuid;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Fewer stars sort later: returns 1 when this rank has fewer stars than another, -1 when it has
     * more and 0 on a tie. A star value that is not a number counts as 0.
     */
    @Override
    public int compareTo(Rank another) {
        // Stars are compared as numbers, not text: "10" sorts before "9", where a string
        // comparison would put it after.
        double mine = starValue(star);
        double theirs = starValue(another.star);
        // The signs are reversed so an ascending sort yields the most stars first.
        if (mine < theirs) {
            return 1;
        } else if (mine > theirs) {
            return -1;
        }
        return 0;
    }

    private static double starValue(String star) {
        if (star == null) {
            return 0;
        }
        try {
            // Surrounding spaces are allowed: " 7" counts as 7.
            return Double.parseDouble(star.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "Rank [name=" + name + ", star=" + star + ", stuid=" + stuid
                + ", index=" + index + "]";
    }
}

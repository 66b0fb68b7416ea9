package com.selvabex.ui.activity.classes;

import java.io.Serializable;

/**
 * A student of a class, selectable in the reward picker. Two students are equal when their ids
 * are, so a selection survives a reload of the list.
 */
public class Student implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;/* 学生ID */
    private String name;/* 学生姓名 */
    /**
     * Not part of equals or hashCode, so a selected and an unselected copy of one student are
     * equal.
     */
    private boolean select;/* 是否选中 */

    public Student(String id, String name) {
        super();
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Student)) {
            return false;
        }
        Student other = (Student) o;
        // Two students without an id are equal to each other.
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // Derived from id alone to stay consistent with equals.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "Student [id=" + id + ", name=" + name + ", select=" + select + "]";
    }
}

/*
 * Stand-in for the com.gy.record library's Record bean that the app was built against: written
 * from the app's callers, called members only.
 */
package com.gy.record.beans;

import java.io.Serializable;

/**
 * One saved recording: its name (the file name without extension), file path, date, size in bytes
 * and duration in milliseconds.
 */
public class Record implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String path;
    private String date;
    private long size;
    private long duration;

    public Record(String name, String path, String date, long size, long duration) {
        this.name = name;
        this.path = path;
        this.date = date;
        this.size = size;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDate() {
        return date;
    }

    public long getDuration() {
        return duration;
    }
}

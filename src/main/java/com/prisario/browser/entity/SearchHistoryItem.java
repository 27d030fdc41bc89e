package com.prisario.browser.entity;

/**
 * One saved search: the keyword (title), when it was searched (milliseconds since the epoch) and
 * how many times it was searched.
 */
public class SearchHistoryItem {

    private String title;
    private long time;
    private int num;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** How many times the keyword was searched. */
    public int getNum() {
        return num;
    }

    public void setCount(int count) {
        this.num = count;
    }

    public void setType(int type) {
        setCount(type);
    }
}

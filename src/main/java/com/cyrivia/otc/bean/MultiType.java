/*
 * Implements MultiItemEntity so a multi-type adapter can choose each row's layout from
 * getItemType(). Every other field is plain text or a number carried along for display.
 */
package com.cyrivia.otc.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One chat row: itemType 1 the other user, 2 self, 3 a system message; time in seconds.
 */
public class MultiType implements MultiItemEntity {
    private int itemType;
    private String msg;
    private String name;
    private String head;
    private long time;

    /**
     * Leaves itemType at 0, which is none of the three row types, until setItemType is called.
     */
    public MultiType() {
    }

    /**
     * For rows that need only a type and text. Name and head stay null and time stays 0.
     */
    public MultiType(int itemType, String msg) {
        this.itemType = itemType;
        this.msg = msg;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

/*
 * Holds one category's columns in memory through plain get and set pairs that store values
 * unchanged. Title, status, order and the list link each carry a Delta and an Lmd long beside the
 * value; listLinkId has neither. Numbers stay numeric here, while CategoryDto carries the same
 * kind of data as text.
 */
package com.solsavio.packingchecklistfrgoog.model;

/**
 * A category row of plfr_category, as DBHelper reads it from a cursor.
 */
public class Category {
    /**
     * The row id as a long; CategoryDto has no matching field, so it is not part of the JSON.
     */
    private long id;
    private String listLinkId;
    private String myListsLinkId;
    private long myListsLinkIdDelta;
    private long myListsLinkIdLmd;
    /**
     * Stored as given; nothing in this class derives it from the Delta fields, so a caller that
     * sets a field Delta must update this too if the two are to agree.
     */
    private long maxDelta;
    private String title;
    private long titleDelta;
    private long titleLmd;
    /**
     * Status is an int; a field never set reads 0, the Java default, and the class cannot tell
     * that apart from a stored 0.
     */
    private int status;
    private long statusDelta;
    private long statusLmd;
    /**
     * The sort position as an int, whereas CategoryDto's sort value is text.
     */
    private int order;
    private long orderDelta;
    private long orderLmd;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getListLinkId() {
        return listLinkId;
    }

    public void setListLinkId(String listLinkId) {
        this.listLinkId = listLinkId;
    }

    public String getMyListsLinkId() {
        return myListsLinkId;
    }

    public void setMyListsLinkId(String myListsLinkId) {
        this.myListsLinkId = myListsLinkId;
    }

    public long getMyListsLinkIdDelta() {
        return myListsLinkIdDelta;
    }

    public void setMyListsLinkIdDelta(long myListsLinkIdDelta) {
        this.myListsLinkIdDelta = myListsLinkIdDelta;
    }

    public long getMyListsLinkIdLmd() {
        return myListsLinkIdLmd;
    }

    public void setMyListsLinkIdLmd(long myListsLinkIdLmd) {
        this.myListsLinkIdLmd = myListsLinkIdLmd;
    }

    public long getMaxDelta() {
        return maxDelta;
    }

    public void setMaxDelta(long maxDelta) {
        this.maxDelta = maxDelta;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTitleDelta() {
        return titleDelta;
    }

    public void setTitleDelta(long titleDelta) {
        this.titleDelta = titleDelta;
    }

    public long getTitleLmd() {
        return titleLmd;
    }

    public void setTitleLmd(long titleLmd) {
        this.titleLmd = titleLmd;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getStatusDelta() {
        return statusDelta;
    }

    public void setStatusDelta(long statusDelta) {
        this.statusDelta = statusDelta;
    }

    public long getStatusLmd() {
        return statusLmd;
    }

    public void setStatusLmd(long statusLmd) {
        this.statusLmd = statusLmd;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public long getOrderDelta() {
        return orderDelta;
    }

    public void setOrderDelta(long orderDelta) {
        this.orderDelta = orderDelta;
    }

    public long getOrderLmd() {
        return orderLmd;
    }

    public void setOrderLmd(long orderLmd) {
        this.orderLmd = orderLmd;
    }
}

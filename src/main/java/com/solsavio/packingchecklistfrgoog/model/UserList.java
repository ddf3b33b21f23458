/*
 * Holds one share's columns in memory through plain get and set pairs that store values unchanged.
 * Order, owner status, status and app id each carry a Delta and an Lmd long, while the email id
 * and list link carry neither. Numbers stay numeric here, whereas UserListDto carries the same
 * kind of data as text.
 */
package com.solsavio.packingchecklistfrgoog.model;

/**
 * A share row of plfr_user_list, as DBHelper reads it from a cursor.
 */
public class UserList {
    /**
     * Has a setter but no getter, so a value set here cannot be read back through this class.
     */
    private long id;
    private String emailId;
    /**
     * Like the id, this can be set but not read through a getter; UserListDto has no list link
     * either, leaving the list to the enclosing ListDto.
     */
    private String myListsLinkId;
    /**
     * Stored as given; no code here derives it from the four Delta fields.
     */
    private long maxDelta;
    private int order;
    private long orderDelta;
    private long orderLmd;
    /**
     * Owner status and status are separate ints, each with its own Delta and Lmd; when unset, each
     * reads 0.
     */
    private int ownerStatus;
    private long ownerStatusDelta;
    private long ownerStatusLmd;
    private int status;
    private long statusDelta;
    private long statusLmd;
    /**
     * The app id is an int here but text in UserListDto, so "7" converts to 7, while text that is
     * not a whole number has no int form.
     */
    private int appId;
    private long appIdDelta;
    private long appIdLmd;

    public void setId(long id) {
        this.id = id;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setMyListsLinkId(String myListsLinkId) {
        this.myListsLinkId = myListsLinkId;
    }

    public long getMaxDelta() {
        return maxDelta;
    }

    public void setMaxDelta(long maxDelta) {
        this.maxDelta = maxDelta;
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

    public int getOwnerStatus() {
        return ownerStatus;
    }

    public void setOwnerStatus(int ownerStatus) {
        this.ownerStatus = ownerStatus;
    }

    public long getOwnerStatusDelta() {
        return ownerStatusDelta;
    }

    public void setOwnerStatusDelta(long ownerStatusDelta) {
        this.ownerStatusDelta = ownerStatusDelta;
    }

    public long getOwnerStatusLmd() {
        return ownerStatusLmd;
    }

    public void setOwnerStatusLmd(long ownerStatusLmd) {
        this.ownerStatusLmd = ownerStatusLmd;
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

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public long getAppIdDelta() {
        return appIdDelta;
    }

    public void setAppIdDelta(long appIdDelta) {
        this.appIdDelta = appIdDelta;
    }

    public long getAppIdLmd() {
        return appIdLmd;
    }

    public void setAppIdLmd(long appIdLmd) {
        this.appIdLmd = appIdLmd;
    }
}

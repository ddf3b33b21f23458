/*
 * Holds one list's columns in memory through plain get and set pairs that store values unchanged.
 * Title and status each carry a Delta and an Lmd long, while order and the link id carry neither.
 * Four further delta longs are kept for the list as a whole, whereas ListDto carries its delta
 * values as text.
 */
package com.solsavio.packingchecklistfrgoog.model;

/**
 * A list row of plfr_my_lists, as DBHelper reads it from a cursor.
 */
public class MyList {
    /**
     * The row id as a long, separate from the text link id.
     */
    private long id;
    private String myListsLinkId;
    /**
     * The sort position as an int, with no Delta or Lmd here, unlike order in Category and
     * ItemList.
     */
    private int order;
    /**
     * Stored as given; nothing here computes it from titleDelta or statusDelta.
     */
    private long maxDelta;
    private String title;
    private long titleDelta;
    private long titleLmd;
    /**
     * Status is an int; an unset one reads 0, the Java default.
     */
    private int status;
    private long statusDelta;
    private long statusLmd;
    /**
     * The four list-wide deltas are independent longs; the class checks no relation between them,
     * and each reads 0 until set.
     */
    private long currentLatestClientDelta;
    /**
     * Has a setter but no getter, so code outside the class can write this value but not read it
     * back.
     */
    private long clientDeltaSentToServer;
    private long clientDeltaSyncedWithServer;
    private long serverDeltaAlreadySyncedWithClient;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMyListsLinkId() {
        return myListsLinkId;
    }

    public void setMyListsLinkId(String myListsLinkId) {
        this.myListsLinkId = myListsLinkId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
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

    public long getCurrentLatestClientDelta() {
        return currentLatestClientDelta;
    }

    public void setCurrentLatestClientDelta(long currentLatestClientDelta) {
        this.currentLatestClientDelta = currentLatestClientDelta;
    }

    public void setClientDeltaSentToServer(long clientDeltaSentToServer) {
        this.clientDeltaSentToServer = clientDeltaSentToServer;
    }

    public long getClientDeltaSyncedWithServer() {
        return clientDeltaSyncedWithServer;
    }

    public void setClientDeltaSyncedWithServer(long clientDeltaSyncedWithServer) {
        this.clientDeltaSyncedWithServer = clientDeltaSyncedWithServer;
    }

    public long getServerDeltaAlreadySyncedWithClient() {
        return serverDeltaAlreadySyncedWithClient;
    }

    public void setServerDeltaAlreadySyncedWithClient(long serverDeltaAlreadySyncedWithClient) {
        this.serverDeltaAlreadySyncedWithClient = serverDeltaAlreadySyncedWithClient;
    }
}

/*
 * Holds one share of a list for the JSON exchange through plain get and set pairs with no checks;
 * the list it shares is the ListDto whose userLists holds it.
 */
package com.solsavio.packingchecklistfrgoog.dto;

/**
 * A share of a list in the sync JSON, keyed by the email id.
 */
public class UserListDto {
    /**
     * Has no Lmd partner, unlike every other value here.
     */
    private String emailId;
    private String sortOrder;
    private String sortOrderLmd;
    /**
     * Owner status and status are separate values, each dated by its own Lmd; both are text here,
     * though the UserList model keeps them as ints.
     */
    private String ownerStatus;
    private String ownerStatusLmd;
    private String status;
    private String statusLmd;
    /**
     * The app id is text here but an int in UserList, so a value like "7" needs parsing, and a
     * non-numeric one cannot convert.
     */
    private String appId;
    private String appIdLmd;

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getSortOrderLmd() {
        return sortOrderLmd;
    }

    public void setSortOrderLmd(String sortOrderLmd) {
        this.sortOrderLmd = sortOrderLmd;
    }

    public String getOwnerStatus() {
        return ownerStatus;
    }

    public void setOwnerStatus(String ownerStatus) {
        this.ownerStatus = ownerStatus;
    }

    public String getOwnerStatusLmd() {
        return ownerStatusLmd;
    }

    public void setOwnerStatusLmd(String ownerStatusLmd) {
        this.ownerStatusLmd = ownerStatusLmd;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusLmd() {
        return statusLmd;
    }

    public void setStatusLmd(String statusLmd) {
        this.statusLmd = statusLmd;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppIdLmd() {
        return appIdLmd;
    }

    public void setAppIdLmd(String appIdLmd) {
        this.appIdLmd = appIdLmd;
    }
}

/*
 * Carries one list through the JSON exchange, with its categories, items and shares nested under
 * it. Two delta fields have only setters and three sync fields have only getters. Those three get
 * values only when Gson fills fields directly, as SyncDto.fromJson does with the server's answer.
 */
package com.solsavio.packingchecklistfrgoog.dto;

import java.util.List;

/**
 * A list in the sync JSON: its own fields, its changed categories, items and shares, the
 * client deltas that the client sends, and the sync status and deltas that the server answers.
 */
public class ListDto {
    /**
     * Identifies the list; the child categories, items and shares carry no list guid of their own
     * and rely on this one.
     */
    private String listGuid;
    private String clientsServerDeltaBeforeSync;
    private String clientsClientDeltaSentToServer;
    /**
     * Stays null when the server's answer leaves this key out, since Gson sets only the keys that
     * are present.
     */
    private String clientDeltaSyncedWithServer;
    private String serverDeltaAfterSync;
    /**
     * The list's own sync status, separate from the top-level SyncDto.syncStatus.
     */
    private String syncStatus;
    private String title;
    private String titleLmd;
    private String status;
    private String statusLmd;
    /**
     * Gson leaves these lists null when the JSON has no such key, so a loop over them needs a null
     * check first.
     */
    private List<CategoryDto> categories;
    private List<ItemDto> items;
    private List<UserListDto> userLists;

    public String getListGuid() {
        return listGuid;
    }

    public void setListGuid(String listGuid) {
        this.listGuid = listGuid;
    }

    public void setClientsServerDeltaBeforeSync(String clientsServerDeltaBeforeSync) {
        this.clientsServerDeltaBeforeSync = clientsServerDeltaBeforeSync;
    }

    public void setClientsClientDeltaSentToServer(String clientsClientDeltaSentToServer) {
        this.clientsClientDeltaSentToServer = clientsClientDeltaSentToServer;
    }

    public String getClientDeltaSyncedWithServer() {
        return clientDeltaSyncedWithServer;
    }

    public String getServerDeltaAfterSync() {
        return serverDeltaAfterSync;
    }

    public String getSyncStatus() {
        return syncStatus;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleLmd() {
        return titleLmd;
    }

    public void setTitleLmd(String titleLmd) {
        this.titleLmd = titleLmd;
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

    public List<CategoryDto> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryDto> categories) {
        this.categories = categories;
    }

    public List<ItemDto> getItems() {
        return items;
    }

    public void setItems(List<ItemDto> items) {
        this.items = items;
    }

    public List<UserListDto> getUserLists() {
        return userLists;
    }

    public void setUserLists(List<UserListDto> userLists) {
        this.userLists = userLists;
    }
}

package com.solsavio.packingchecklistfrgoog.dto;

import com.google.gson.Gson;
import java.util.List;

/**
 * The sync payload: the lists with their changes going out, and the server's answer with its
 * sync status coming back. The JSON keys are the field names, and null fields are left out.
 */
public class SyncDto {
    private List<ListDto> myLists;
    private String syncStatus;

    public List<ListDto> getMyLists() {
        return myLists;
    }

    public void setMyLists(List<ListDto> myLists) {
        this.myLists = myLists;
    }

    public String getSyncStatus() {
        return syncStatus;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public void fromJson(String json) {
        SyncDto read = new Gson().fromJson(json, SyncDto.class);
        myLists = read.myLists;
        syncStatus = read.syncStatus;
    }
}

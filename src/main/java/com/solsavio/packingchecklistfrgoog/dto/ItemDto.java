/*
 * Holds one item's values for the JSON exchange through plain get and set pairs with no checks or
 * conversions, so an unset field stays null. The item points to its category by categoryGuid and
 * sits in the items list of a ListDto, which alone carries the list's guid.
 */
package com.solsavio.packingchecklistfrgoog.dto;

/**
 * An item in the sync JSON. Every value is text, and each field travels with its last-modified time.
 */
public class ItemDto {
    /**
     * The item's own id; unlike the other values, it has no Lmd partner.
     */
    private String itemGuid;
    /**
     * Names the item's category by that category's guid text, as CategoryDto.categoryGuid holds
     * it, with its own Lmd beside it.
     */
    private String categoryGuid;
    private String categoryGuidLmd;
    /**
     * As in CategoryDto, only the Lmd of the list link travels here; the list itself is the
     * enclosing ListDto.
     */
    private String listGuidLmd;
    private String title;
    private String titleLmd;
    private String sortOrder;
    private String sortOrderLmd;
    private String notes;
    private String notesLmd;
    /**
     * State is carried apart from status, each with its own Lmd; both are text here, though the
     * ItemList model keeps them as ints.
     */
    private String state;
    private String stateLmd;
    /**
     * Quantity is text. GeneralUtility.getFloatValue turns such text into a float: "2.5" gives
     * 2.5, while null, blank or "abc" give -1999999, the value that GeneralUtility.isValid(float)
     * treats as not set.
     */
    private String quantity;
    private String quantityLmd;
    /**
     * The amount is text as well and reads through the same parsing, so " 4 " with spaces gives 4,
     * since the text is trimmed first.
     */
    private String measurementAmount;
    private String measurementAmountLmd;
    /**
     * The unit is free text, with no parsing or check here.
     */
    private String measurementUnit;
    private String measurementUnitLmd;
    private String status;
    private String statusLmd;

    public String getItemGuid() {
        return itemGuid;
    }

    public void setItemGuid(String itemGuid) {
        this.itemGuid = itemGuid;
    }

    public String getCategoryGuid() {
        return categoryGuid;
    }

    public void setCategoryGuid(String categoryGuid) {
        this.categoryGuid = categoryGuid;
    }

    public String getCategoryGuidLmd() {
        return categoryGuidLmd;
    }

    public void setCategoryGuidLmd(String categoryGuidLmd) {
        this.categoryGuidLmd = categoryGuidLmd;
    }

    public String getListGuidLmd() {
        return listGuidLmd;
    }

    public void setListGuidLmd(String listGuidLmd) {
        this.listGuidLmd = listGuidLmd;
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

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getNotesLmd() {
        return notesLmd;
    }

    public void setNotesLmd(String notesLmd) {
        this.notesLmd = notesLmd;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStateLmd() {
        return stateLmd;
    }

    public void setStateLmd(String stateLmd) {
        this.stateLmd = stateLmd;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getQuantityLmd() {
        return quantityLmd;
    }

    public void setQuantityLmd(String quantityLmd) {
        this.quantityLmd = quantityLmd;
    }

    public String getMeasurementAmount() {
        return measurementAmount;
    }

    public void setMeasurementAmount(String measurementAmount) {
        this.measurementAmount = measurementAmount;
    }

    public String getMeasurementAmountLmd() {
        return measurementAmountLmd;
    }

    public void setMeasurementAmountLmd(String measurementAmountLmd) {
        this.measurementAmountLmd = measurementAmountLmd;
    }

    public String getMeasurementUnit() {
        return measurementUnit;
    }

    public void setMeasurementUnit(String measurementUnit) {
        this.measurementUnit = measurementUnit;
    }

    public String getMeasurementUnitLmd() {
        return measurementUnitLmd;
    }

    public void setMeasurementUnitLmd(String measurementUnitLmd) {
        this.measurementUnitLmd = measurementUnitLmd;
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
}

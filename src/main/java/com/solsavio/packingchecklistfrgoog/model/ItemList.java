/*
 * Holds one item's columns in memory through plain get and set pairs that store values unchanged.
 * Each editable value carries a Delta and an Lmd long beside it: the category and list links,
 * title, state, order, notes, quantity, measurement and status. The id and itemId have neither.
 * Numbers stay numeric here, whereas ItemDto carries the same kind of data as text.
 */
package com.solsavio.packingchecklistfrgoog.model;

/**
 * An item row of plfr_list, as DBHelper reads it from a cursor.
 */
public class ItemList {
    /**
     * The row id as a long, with no counterpart in ItemDto.
     */
    private long id;
    /**
     * The item's text id, kept apart from the numeric row id above.
     */
    private String itemId;
    /**
     * Stored as given; no code here computes it from the per-field Delta values, so it agrees with
     * them only if callers keep it so.
     */
    private long maxDelta;
    /**
     * Links the item to a category by text; its own Delta and Lmd pair sits apart from those of
     * the other values.
     */
    private String categoryLinkId;
    private long categoryLinkIdDelta;
    private long categoryLinkIdLmd;
    /**
     * The list link is text too, with its own Delta and Lmd like the category link.
     */
    private String myListsLinkId;
    private long myListsLinkIdDelta;
    private long myListsLinkIdLmd;
    private String title;
    private long titleDelta;
    /**
     * A long holds a millisecond time such as GeneralUtility.getCurrentTime returns.
     */
    private long titleLmd;
    /**
     * State and status are separate ints, each with its own Delta and Lmd; an unset one reads 0,
     * the Java default.
     */
    private int state;
    private long stateDelta;
    private long stateLmd;
    /**
     * The sort position as an int; ItemDto's sort value is text, so moving between the two needs a
     * conversion.
     */
    private int order;
    private long orderDelta;
    private long orderLmd;
    /**
     * Notes may be null, since the field has no default and the setter stores null as given.
     */
    private String notes;
    private long notesDelta;
    private long notesLmd;
    /**
     * Quantity as a float; GeneralUtility.NOT_SET, -1999999, marks it as not set, and
     * isValid(float) compares for exactly that value, so 0 counts as a set quantity.
     */
    private float quantity;
    private long quantityDelta;
    private long quantityLmd;
    /**
     * The same rule as quantity applies: only -1999999 reads as not set. That value fits a float
     * exactly, since it is below 2^24, so the equality check in isValid(float) holds after storing
     * and reading.
     */
    private float measurementAmount;
    private long measurementAmountDelta;
    private long measurementAmountLmd;
    /**
     * The unit is text with no check here; the amount and the unit are separate fields, each with
     * its own Delta and Lmd.
     */
    private String measurementUnit;
    private long measurementUnitDelta;
    private long measurementUnitLmd;
    /**
     * The item's status as an int, where ItemDto carries status as text.
     */
    private int status;
    private long statusDelta;
    private long statusLmd;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public long getMaxDelta() {
        return maxDelta;
    }

    public void setMaxDelta(long maxDelta) {
        this.maxDelta = maxDelta;
    }

    public String getCategoryLinkId() {
        return categoryLinkId;
    }

    public void setCategoryLinkId(String categoryLinkId) {
        this.categoryLinkId = categoryLinkId;
    }

    public long getCategoryLinkIdDelta() {
        return categoryLinkIdDelta;
    }

    public void setCategoryLinkIdDelta(long categoryLinkIdDelta) {
        this.categoryLinkIdDelta = categoryLinkIdDelta;
    }

    public long getCategoryLinkIdLmd() {
        return categoryLinkIdLmd;
    }

    public void setCategoryLinkIdLmd(long categoryLinkIdLmd) {
        this.categoryLinkIdLmd = categoryLinkIdLmd;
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getStateDelta() {
        return stateDelta;
    }

    public void setStateDelta(long stateDelta) {
        this.stateDelta = stateDelta;
    }

    public long getStateLmd() {
        return stateLmd;
    }

    public void setStateLmd(long stateLmd) {
        this.stateLmd = stateLmd;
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

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public long getNotesDelta() {
        return notesDelta;
    }

    public void setNotesDelta(long notesDelta) {
        this.notesDelta = notesDelta;
    }

    public long getNotesLmd() {
        return notesLmd;
    }

    public void setNotesLmd(long notesLmd) {
        this.notesLmd = notesLmd;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public long getQuantityDelta() {
        return quantityDelta;
    }

    public void setQuantityDelta(long quantityDelta) {
        this.quantityDelta = quantityDelta;
    }

    public long getQuantityLmd() {
        return quantityLmd;
    }

    public void setQuantityLmd(long quantityLmd) {
        this.quantityLmd = quantityLmd;
    }

    public float getMeasurementAmount() {
        return measurementAmount;
    }

    public void setMeasurementAmount(float measurementAmount) {
        this.measurementAmount = measurementAmount;
    }

    public long getMeasurementAmountDelta() {
        return measurementAmountDelta;
    }

    public void setMeasurementAmountDelta(long measurementAmountDelta) {
        this.measurementAmountDelta = measurementAmountDelta;
    }

    public long getMeasurementAmountLmd() {
        return measurementAmountLmd;
    }

    public void setMeasurementAmountLmd(long measurementAmountLmd) {
        this.measurementAmountLmd = measurementAmountLmd;
    }

    public String getMeasurementUnit() {
        return measurementUnit;
    }

    public void setMeasurementUnit(String measurementUnit) {
        this.measurementUnit = measurementUnit;
    }

    public long getMeasurementUnitDelta() {
        return measurementUnitDelta;
    }

    public void setMeasurementUnitDelta(long measurementUnitDelta) {
        this.measurementUnitDelta = measurementUnitDelta;
    }

    public long getMeasurementUnitLmd() {
        return measurementUnitLmd;
    }

    public void setMeasurementUnitLmd(long measurementUnitLmd) {
        this.measurementUnitLmd = measurementUnitLmd;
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
}

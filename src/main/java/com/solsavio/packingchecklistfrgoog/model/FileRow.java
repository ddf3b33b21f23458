/*
 * Holds the cells of one row through plain get and set pairs, with no checks or defaults of its
 * own.
 */
package com.solsavio.packingchecklistfrgoog.model;

/**
 * One row of a list as exported or pasted: a category row, or an item row with its details.
 */
public class FileRow {
    private String category;
    private String item;
    private String notes;
    /**
     * Defaults to 0, not GeneralUtility.NOT_SET, so a row built without setQuantity passes
     * GeneralUtility.isValid(float), which rejects only -1999999.
     */
    private float quantity;
    /**
     * Behaves like quantity: when never set, it reads 0, which counts as a set amount.
     */
    private float measurementAmount;
    private String measurementUnit;
    /**
     * False unless set, so a row built without a checked value comes out unchecked.
     */
    private boolean checked;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public float getMeasurementAmount() {
        return measurementAmount;
    }

    public void setMeasurementAmount(float measurementAmount) {
        this.measurementAmount = measurementAmount;
    }

    public String getMeasurementUnit() {
        return measurementUnit;
    }

    public void setMeasurementUnit(String measurementUnit) {
        this.measurementUnit = measurementUnit;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

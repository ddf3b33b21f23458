/*
 * Holds one category's values for the JSON exchange through plain get and set pairs with no
 * checks, so a field never set stays null. The category belongs to the ListDto whose categories
 * list holds it.
 */
package com.solsavio.packingchecklistfrgoog.dto;

/**
 * A category in the sync JSON. Every value is text, and each field travels with its last-modified time.
 */
public class CategoryDto {
    /**
     * The category's own id; unlike the values below, it has no Lmd partner.
     */
    private String categoryGuid;
    /**
     * The class has this Lmd but no list-guid field of its own; the list is named by the listGuid
     * of the ListDto holding this category.
     */
    private String listGuidLmd;
    private String title;
    private String titleLmd;
    /**
     * The order travels as text, so a number such as 3 arrives here as "3" and has to be parsed by
     * whoever reads it.
     */
    private String sortOrder;
    private String sortOrderLmd;
    private String status;
    private String statusLmd;

    public String getCategoryGuid() {
        return categoryGuid;
    }

    public void setCategoryGuid(String categoryGuid) {
        this.categoryGuid = categoryGuid;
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

package com.solsavio.packingchecklistfrgoog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.solsavio.packingchecklistfrgoog.model.Category;
import com.solsavio.packingchecklistfrgoog.model.IPasteable;
import com.solsavio.packingchecklistfrgoog.model.ItemList;
import com.solsavio.packingchecklistfrgoog.model.MyList;
import com.solsavio.packingchecklistfrgoog.model.PasteableCategory;
import com.solsavio.packingchecklistfrgoog.model.PasteableItem;
import com.solsavio.packingchecklistfrgoog.model.PasteableList;
import com.solsavio.packingchecklistfrgoog.utility.GeneralUtility;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DBHelper {

    private SQLiteDatabase db;
    private Context ctx;


    /**
     * Deletes the checked, active items of one category, of one list, or of every list, in one
     * transaction. A category id takes precedence over a list id, and both null means every list.
     * A failure is logged and rolled back, and the caller is not told.
     */
    public void deleteAllCheckedItems(String myListsLinkId, String categoryListLinkId) {
        db.beginTransaction();
        try {
            if (categoryListLinkId != null) {
                Category category = this.getCategory(categoryListLinkId);
                // The delta counter is kept per list, so the category's owning list supplies it.
                // The rows are stamped with one more than its current value, e.g. 41 becomes 42.
                long latestClientDelta = this.getCurrentLatestClientDelta(category.getMyListsLinkId());
                latestClientDelta += 1;
                long lmd = GeneralUtility.getCurrentTime();
                ContentValues values = new ContentValues();
                // status 2 marks the checked items as deleted; their state is left unchanged
                values.put("I_STATUS", 2);
                // Raising I_MAX_DELTA along with I_STATUS_DELTA is what lets
                // getAllItemsCursorForSync pick these rows up for any sinceDelta below the new
                // value.
                values.put("I_STATUS_DELTA", latestClientDelta);
                values.put("I_STATUS_LMD", lmd);
                values.put("I_MAX_DELTA", latestClientDelta);

                // STATE = 1 selects checked items. I_STATUS = 1 skips rows already marked deleted,
                // so they are not restamped with a newer delta.
                int rowCount = db.update("plfr_list", values, "C_ID = ?"
                                + " AND STATE = 1 AND I_STATUS = 1",
                        new String[]{categoryListLinkId});
                // update the list's latest delta only if there actually were some checked items deleted
                if (rowCount > 0) {
                    this.updateCurrentLatestClientDeltaWithoutTransaction(
                            category.getMyListsLinkId(),
                            latestClientDelta);
                }
            } else if (myListsLinkId != null) {
                long latestClientDelta = this.getCurrentLatestClientDelta(myListsLinkId);
                latestClientDelta += 1;
                long lmd = GeneralUtility.getCurrentTime();
                ContentValues values = new ContentValues();
                values.put("I_STATUS", 2);
                values.put("I_STATUS_DELTA", latestClientDelta);
                values.put("I_STATUS_LMD", lmd);
                values.put("I_MAX_DELTA", latestClientDelta);

                int rowCount = db.update("plfr_list", values, "ML_ID = ?"
                        + " AND STATE = 1 AND I_STATUS = 1",
                        new String[]{myListsLinkId});
                // update the list's latest delta only if there actually were some checked items deleted
                if (rowCount > 0) {
                    updateCurrentLatestClientDeltaWithoutTransaction(
                            myListsLinkId,
                            latestClientDelta
                    );
                }
            } else if (myListsLinkId == null && categoryListLinkId == null) {
                List<MyList> myLists = getAllLists();
                for (MyList list : myLists) {
                    long latestClientDelta = getCurrentLatestClientDelta(list.getMyListsLinkId());
                    latestClientDelta += 1;
                    long lmd = GeneralUtility.getCurrentTime();
                    ContentValues values = new ContentValues();
                    values.put("I_STATUS", 2);
                    values.put("I_STATUS_DELTA", latestClientDelta);
                    values.put("I_STATUS_LMD", lmd);
                    values.put("I_MAX_DELTA", latestClientDelta);

                    int rowCount = db.update("plfr_list", values, "ML_ID = ?"
                                    + " AND STATE = 1 AND I_STATUS = 1",
                            new String[]{String.valueOf(list.getMyListsLinkId())});
                    // update the list's latest delta only if there actually were some checked items deleted
                    if (rowCount > 0) {
                        updateCurrentLatestClientDeltaWithoutTransaction(
                                list.getMyListsLinkId(),
                                latestClientDelta
                        );
                    }
                }

            }
            // Only reached when no step threw. Without it, endTransaction rolls back both the row
            // updates and the list's delta bump, so the two cannot get out of step.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_item_update", "Exception while trying to delete all checked items ", e);
            // Returning here still runs the finally block, so the transaction is always ended.
            return;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * @param updatedItemOrderMap map where the key is the id of the item
     *                            and value is its new order
     * @return true if successfully updated else false
     */
    public boolean updateOrderForAllItems(Map<Integer, Integer> updatedItemOrderMap) {
        db.beginTransaction();
        try {
            Set<Integer> orders = updatedItemOrderMap.keySet();
            Long latestClientDelta = null;
            // we need to do this only once and hence the null check in the for loop
            String myListsLinkId = null;
            int totalRowsAffected = 0;
            for (int ltlid : orders) {
                int order = updatedItemOrderMap.get(ltlid);
                // A null delta means the first key has not been handled yet, so the item lookup
                // and the delta read happen once per call.
                if (latestClientDelta == null) {
                    ItemList item = getItem((long) ltlid);
                    myListsLinkId = item.getMyListsLinkId();
                    latestClientDelta = getCurrentLatestClientDelta(myListsLinkId);
                    latestClientDelta += 1;
                }

                // All items are stamped with the same delta, e.g. 42 when the list's latest was
                // 41, however many rows change.
                int rowCount = editItemOrderWithoutTransaction((long) ltlid, order, latestClientDelta);
                totalRowsAffected += rowCount;

            }

            // The list's latest delta is only advanced when at least one row changed. A batch of
            // ids that match nothing leaves the counter as it was.
            if (latestClientDelta != null && myListsLinkId != null && totalRowsAffected > 0) {
                this.updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, latestClientDelta);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_item_update", "Exception while updating order", e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * @param updatedCategoryOrderMap map where the key is the id of the category
     *                                and value is its new order
     * @return true if successfully updated else false
     */
    public boolean updateOrderForAllCategories(Map<Integer, Integer> updatedCategoryOrderMap) {
        db.beginTransaction();
        try {
            Set<Integer> orders = updatedCategoryOrderMap.keySet();
            Long latestClientDelta = null;
            // we need to do this only once and hence the null check in the for loop
            String myListsLinkId = null;
            int totalRowsAffected = 0;
            for (int ltlid : orders) {
                int order = updatedCategoryOrderMap.get(ltlid);
                if (latestClientDelta == null) {
                    Category category = getCategory((long) ltlid);
                    myListsLinkId = category.getMyListsLinkId();
                    latestClientDelta = getCurrentLatestClientDelta(myListsLinkId);
                    latestClientDelta += 1;
                }
                int rowCount = editCategoryOrderWithoutTransaction((long) ltlid, order, latestClientDelta);
                totalRowsAffected += rowCount;
            }

            if (latestClientDelta != null && myListsLinkId != null && totalRowsAffected > 0) {
                this.updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, latestClientDelta);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_cat_update", "Exception while updating order", e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * @param updatedMyListsOrderMap map where the key is the id of the my list
     *                               and value is its new order
     * @return true if successfully updated else false
     */
    public boolean updateOrderForAllMyLists(Map<Integer, Integer> updatedMyListsOrderMap) {
        db.beginTransaction();
        try {

            Set<Integer> orders = updatedMyListsOrderMap.keySet();
            for (int ltlid : orders) {
                int order = updatedMyListsOrderMap.get(ltlid);
                MyList myList = getMyList((long) ltlid);
                String myListsLinkId = myList.getMyListsLinkId();
                long latestClientDelta = getCurrentLatestClientDelta(myListsLinkId);
                latestClientDelta += 1;
                int rowCount = editMyListsOrderWithoutTransaction(myListsLinkId, order, latestClientDelta);
                if (rowCount > 0) {
                    this.updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, latestClientDelta);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_mylists_query", "Exception while updating order", e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Sets STATE on every active item of a category. Items already in that state are excluded, so
     * they keep their old delta and do not count toward rowCount.
     */
    public void updateAllActiveItems(String categoryListLinkId, int state) {
        db.beginTransaction();
        try {
            Category category = getCategory(categoryListLinkId);
            String myListsLinkId = category.getMyListsLinkId();
            long latestClientDelta = getCurrentLatestClientDelta(myListsLinkId);
            latestClientDelta += 1;
            long lmd = GeneralUtility.getCurrentTime();
            ContentValues values = new ContentValues();
            values.put("STATE", state);
            values.put("STATE_DELTA", latestClientDelta);
            values.put("STATE_LMD", lmd);
            values.put("I_MAX_DELTA", latestClientDelta);
            int rowCount = db.update("plfr_list",
                    values,
                    "C_ID = ? and STATE != " + state + " and I_STATUS = 1",
                    new String[]{String.valueOf(categoryListLinkId)});
            // If nothing changed, e.g. every item was already checked, the list's latest delta is
            // not advanced.
            if (rowCount > 0) {
                updateCurrentLatestClientDeltaWithoutTransaction(
                        category.getMyListsLinkId(),
                        latestClientDelta
                );
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_item_update",
                    "Exception while trying to update items with category link id =" + categoryListLinkId, e);
            return;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same as updateAllActiveItems, but across a whole list instead of one category.
     */
    public void updateAllActiveItemsInList(String myListsLinkId, int state) {
        db.beginTransaction();
        try {
            long latestClientDelta = getCurrentLatestClientDelta(myListsLinkId);
            latestClientDelta += 1;
            long lmd = GeneralUtility.getCurrentTime();
            ContentValues values = new ContentValues();
            values.put("STATE", state);
            values.put("STATE_DELTA", latestClientDelta);
            values.put("STATE_LMD", lmd);
            values.put("I_MAX_DELTA", latestClientDelta);
            int rowCount = db.update("plfr_list",
                    values,
                    "ML_ID = ? and STATE != " + state + " and I_STATUS = 1",
                    new String[]{String.valueOf(myListsLinkId)});
            if (rowCount > 0) {
                updateCurrentLatestClientDeltaWithoutTransaction(
                        myListsLinkId,
                        latestClientDelta
                );
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_item_update",
                    "Exception while trying to update all items with state =" + state, e);
            return;
        } finally {
            db.endTransaction();
        }

    }

    /**
     * State 1 is checked, matching the STATE = 1 filter used when deleting checked items.
     */
    public void checkAllItems(String categoryListLinkId) {
        updateAllActiveItems(categoryListLinkId, 1);
    }

    public void checkAllItemsInList(String myListsLinkId) {
        updateAllActiveItemsInList(myListsLinkId, 1);
    }

    /**
     * State 0 is unchecked, the value the unchecked-count queries filter on.
     */
    public void unCheckAllItemsInList(String myListsLinkId) {
        updateAllActiveItemsInList(myListsLinkId, 0);
    }

    public void unCheckAllItems(String categoryListLinkId) {
        updateAllActiveItems(categoryListLinkId, 0);
    }

    /**
     * Counts active items (I_STATUS = 1) in a category by fetching the matching rows. A null
     * cursor and a query failure both yield 0, so an error cannot be told from an empty category.
     */
    public int getNumberOfItems(String categoryListLinkId) {
        Cursor c = null;
        try {
            c = db.query(false,
                    "plfr_list",
                    null,
                    "C_ID = ? and " + "I_STATUS = 1",
                    new String[]{String.valueOf(categoryListLinkId)},
                    null,
                    null,
                    null,
                    null);
            if (c == null) {
                return 0;
            } else {
                return c.getCount();
            }
        } catch (Exception e) {
            Log.e("uc_item_query", "Unable to query for number of items for categoryid " + categoryListLinkId, e);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return 0;
    }

    public int getNumberOfItemsInList(String myListsLinkId) {
        Cursor c = null;
        try {
            c = db.query(false,
                    "plfr_list",
                    null,
                    "ML_ID = ? and " + "I_STATUS = 1",
                    new String[]{String.valueOf(myListsLinkId)},
                    null,
                    null,
                    null,
                    null);
            if (c == null) {
                return 0;
            } else {
                return c.getCount();
            }
        } catch (Exception e) {
            Log.e("uc_item_query", "Unable to query for number of items for list link id " + myListsLinkId, e);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return 0;
    }

    public int getNumberOfUnCheckedItems(String categoryListLinkId) {
        Cursor c = null;
        try {
            c = db.query(false, "plfr_list", null,
                    "C_ID = ? " +
                            "and STATE = 0 " +
                            "and I_STATUS = 1",
                    new String[]{String.valueOf(categoryListLinkId)}, null, null, null, null);
            if (c == null) {
                return 0;
            } else {
                return c.getCount();
            }
        } catch (Exception e) {
            Log.e("uc_item_query", "Unable to query for categoryid " + categoryListLinkId, e);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return 0;
    }

    public int getNumberOfUnCheckedItemsInMyList(String myListLinkId) {
        Cursor c = null;
        try {
            c = db.query(false, "plfr_list", null,
                    "ML_ID = ? " +
                            "and STATE = 0 " +
                            "and I_STATUS = 1",
                    new String[]{String.valueOf(myListLinkId)}, null, null, null, null);
            if (c == null) {
                return 0;
            } else {
                return c.getCount();
            }
        } catch (Exception e) {
            Log.e("uc_item_query", "Unable to query for my list link id " + myListLinkId, e);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return 0;
    }

    /**
     * Reads the single pending copy or move entry. The table must hold exactly one row: zero rows
     * or more than one both give null.
     */
    public IPasteable getPasteable() {
        Cursor c = null;
        try {
            c = db.query(false, "plfr_copmov", null, null, null, null, null, null, null);
            if (c == null || c.getCount() < 1 || c.getCount() > 1) {
                return null;
            } else {
                c.moveToFirst();
                int copiedOrMovedType = c.getInt(c.getColumnIndex("CM_TY"));
                long copiedOrMovedTypeId = c.getLong(c.getColumnIndex("CM_TY_ID"));
                String copiedOrMovedTypeName = c.getString(c.getColumnIndex("CM_TY_NAME"));
                int copyOrMove = c.getInt(c.getColumnIndex("CM_CP_MV"));
                IPasteable pasteable;
                // 1 is a list, 2 a category and 3 an item. Any other stored type yields null
                // instead of a half-built pasteable.
                switch (copiedOrMovedType) {
                    case 1:
                        pasteable = new PasteableList();
                        break;
                    case 2:
                        pasteable = new PasteableCategory();
                        break;
                    case 3:
                        pasteable = new PasteableItem();
                        break;
                    default:
                        return null;
                }
                pasteable.setCopyOrMove(copyOrMove);
                pasteable.setId(copiedOrMovedTypeId);
                pasteable.setName(copiedOrMovedTypeName);
                // The context is attached here because the pasteable is built from a bare
                // constructor.
                pasteable.setContext(ctx);
                return pasteable;
            }
        } catch (Exception e) {
            Log.e("uc_cop_mov", "Unable to query for copy move items", e);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return null;
    }

    /**
     * Uses the same O_STATUS = 1 and ML_PERMIT = 1 filter as getAllListsCursorInSortedOrder, so
     * the count matches what that cursor shows.
     */
    public int getTotalNumberOfLists() {
        Cursor c = null;
        try {
            c = db.query(false,
                    "plfr_my_lists",
                    null,
                    "O_STATUS = 1 " +
                            "and ML_PERMIT = 1",
                    null,
                    null,
                    null,
                    null,
                    null);
            if (c == null) {
                return 0;
            } else {
                return c.getCount();
            }
        } catch (Exception e) {
            Log.e("uc_mylists_query", "Unable to query for total number of lists", e);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return 0;
    }

    // both checked and unchecked items
    public int getTotalNumberOfItemsInList(String myListsLinkId) {
        Cursor c = null;
        try {
            c = db.query(false,
                    "plfr_list",
                    null,
                    "ML_ID = ? " +
                            "and I_STATUS = 1",
                    new String[]{String.valueOf(myListsLinkId)},
                    null,
                    null,
                    null,
                    null);
            if (c == null) {
                return 0;
            } else {
                return c.getCount();
            }
        } catch (Exception e) {
            Log.e("uc_item_query", "Unable to query for total number of items", e);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return 0;
    }

    public int getTotalNumberOfUnCheckedItemsInList(String myListsLinkId) {
        Cursor c = null;
        try {
            c = db.query(false, "plfr_list", null,
                    "STATE = 0 " +
                            "and ML_ID = ? " +
                            "and I_STATUS = 1",
                    new String[]{String.valueOf(myListsLinkId)}, null, null, null, null);
            if (c == null) {
                return 0;
            } else {
                return c.getCount();
            }
        } catch (Exception e) {
            Log.e("uc_item_query", "Unable to query for total number of unchecked items ", e);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return 0;
    }

    /**
     * The returned cursor is owned by the caller, which must close it. The result is null if the
     * query throws.
     */
    public Cursor getAllCategoriesCursorInSortedOrder(String myListsLinkId) {
        Cursor c = null;
        try {
            // COLLATE NOCASE sorts titles without regard to case, e.g. "apple" before "Bag".
            int sortType = getCategorySortType();
            // 0: title ascending, 1: title descending, otherwise the user's own order
            switch (sortType) {
                case 0:
                    c = db.query(false,
                            "plfr_category",
                            null,
                            "ML_ID = ? " +
                                    "and O_STATUS = 1",
                            new String[]{String.valueOf(myListsLinkId)},
                            null,
                            null,
                            "O_TITLE COLLATE NOCASE ASC ",
                            null);
                    break;
                case 1:
                    c = db.query(false,
                            "plfr_category",
                            null,
                            "ML_ID = ? " +
                                    "and O_STATUS = 1",
                            new String[]{String.valueOf(myListsLinkId)},
                            null,
                            null,
                            "O_TITLE COLLATE NOCASE DESC ",
                            null);
                    break;
                default:
                    c = db.query(false,
                            "plfr_category",
                            null,
                            "ML_ID = ? " +
                                    "and O_STATUS = 1",
                            new String[]{String.valueOf(myListsLinkId)},
                            null,
                            null,
                            "C_ORDER ASC ",
                            null);
                    break;
            }

        } catch (Exception e) {
            Log.e("uc_cat_query", "Unable to query for all active categories ", e);
            if (c != null && !c.isClosed()) {
                c.close();
                c = null;
            }
        }
        return c;
    }

    public Cursor getAllListsCursorInSortedOrder() {
        Cursor c = null;
        try {
            int myListsSortType = getMyListsSortType();
            // 0: title ascending, 1: title descending, otherwise the user's own order
            switch (myListsSortType) {
                case 0:
                    c = db.query(false,
                            "plfr_my_lists",
                            null,
                            "O_STATUS = 1 " +
                                    "and ML_PERMIT = 1",
                            null,
                            null,
                            null,
                            "O_TITLE COLLATE NOCASE ASC ",
                            null);
                    break;
                case 1:
                    c = db.query(false,
                            "plfr_my_lists",
                            null,
                            "O_STATUS = 1 " +
                                    "and ML_PERMIT = 1",
                            null,
                            null,
                            null,
                            "O_TITLE COLLATE NOCASE DESC ",
                            null);
                    break;
                default:
                    c = db.query(false,
                            "plfr_my_lists",
                            null,
                            "O_STATUS = 1 " +
                                    "and ML_PERMIT = 1",
                            null,
                            null,
                            null,
                            "ML_ORDER ASC ",
                            null);
                    break;
            }


        } catch (Exception e) {
            Log.e("uc_cat_query", "Unable to query for all active my lists ", e);
            if (c != null && !c.isClosed()) {
                c.close();
                c = null;
            }
        }
        return c;
    }

    /**
     * No filter here: lists of every status and permit value are returned, unlike the display
     * queries. The caller must close the cursor.
     */
    public Cursor getAllListsCursorForSync() {
        Cursor c = null;
        try {
            c = db.query(false,
                    "plfr_my_lists",
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);
        } catch (Exception e) {
            Log.e("uc_mylists_query", "Unable to query for all lists ", e);
            if (c != null && !c.isClosed()) {
                c.close();
                c = null;
            }
        }
        return c;
    }

    /**
     * Only categories whose C_MAX_DELTA is strictly greater than sinceDelta are returned. With
     * sinceDelta 41, rows stamped 42 or later come back, and rows stamped 41 do not.
     */
    public Cursor getAllCategoriesCursorForSync(long sinceDelta, String myListsLinkId) {
        Cursor c = null;
        try {
            c = db.query(false,
                    "plfr_category",
                    null,
                    "ML_ID = ? " +
                            "and C_MAX_DELTA > " + sinceDelta,
                    new String[]{String.valueOf(myListsLinkId)},
                    null,
                    null,
                    null,
                    null);
        } catch (Exception e) {
            Log.e("uc_cat_query", "Unable to query for all categories ", e);
            if (c != null && !c.isClosed()) {
                c.close();
                c = null;
            }
        }
        return c;
    }

    /**
     * Rows of every I_STATUS are included, so items marked deleted (status 2) also reach the sync,
     * as long as their I_MAX_DELTA is above sinceDelta.
     */
    public Cursor getAllItemsCursorForSync(long sinceDelta, String myListsLinkId) {
        Cursor c = null;
        try {
            c = db.query(false,
                    "plfr_list",
                    null,
                    "ML_ID = ? " +
                            "and I_MAX_DELTA > " + sinceDelta,
                    new String[]{String.valueOf(myListsLinkId)},
                    null,
                    null,
                    null,
                    null);
        } catch (Exception e) {
            Log.e("uc_item_query", "Unable to query for all items ", e);
            if (c != null && !c.isClosed()) {
                c.close();
                c = null;
            }
        }
        return c;
    }

    /**
     * Same delta cutoff as the category and item sync queries, applied to UL_MAX_DELTA.
     */
    public Cursor getAllUserListsCursorForSync(long sinceDelta, String myListsLinkId) {
        Cursor c = null;
        try {
            c = db.query(false,
                    "plfr_user_list",
                    null,
                    "ML_ID = ? " +
                            "and UL_MAX_DELTA > " + sinceDelta,
                    new String[]{String.valueOf(myListsLinkId)},
                    null,
                    null,
                    null,
                    null);
        } catch (Exception e) {
            Log.e("uc_ulist_query", "Unable to query for all User Lists ", e);
            if (c != null && !c.isClosed()) {
                c.close();
                c = null;
            }
        }
        return c;
    }

    /**
     * Ignores deltas entirely and returns every user list row of the list with UL_STATUS = 1.
     */
    public Cursor getAllUndeletedUserListsCursorForSync(String myListsLinkId) {
        Cursor c = null;
        try {
            c = db.query(false,
                    "plfr_user_list",
                    null,
                    "ML_ID = ? " +
                            "and UL_STATUS = 1",
                    new String[]{String.valueOf(myListsLinkId)},
                    null,
                    null,
                    null,
                    null);
        } catch (Exception e) {
            Log.e("uc_ulist_query", "Unable to query for all User Lists ", e);
            if (c != null && !c.isClosed()) {
                c.close();
                c = null;
            }
        }
        return c;
    }
}

package com.solsavio.packingchecklistfrgoog.db;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.solsavio.packingchecklistfrgoog.model.Category;
import com.solsavio.packingchecklistfrgoog.model.ItemList;
import com.solsavio.packingchecklistfrgoog.model.MyList;

/**
 * Public methods that change more than one row open their own transaction and roll back on any
 * exception. The *WithoutTransaction helpers rely on the caller's transaction.
 */
public class DBHelper {

    /**
     * Every method dereferences this without a null check, so it must be open before any call.
     */
    private SQLiteDatabase db;

	/*
	* Move a category up. If already at the top, you won't be able to move above it obviously.
	* Use default transaction system.
	* This operation has to move more than one item. So, if one fails, don't do any other operation on the entire DB. Rollback.
	*/
    public int moveUpCategory(Long categoryId) {
        // By default, failure to move
        int newOrder = -1;

        // Returning early from inside this try still runs the finally block, and endTransaction
        // without setTransactionSuccessful rolls back. Because nothing has been written by then,
        // the early returns leave the table unchanged and report -1.
        db.beginTransaction();
        try {
            // Get this category
            Category mCat = getCategory(categoryId);
            int currentOrder = mCat.getOrder();
            // If already the topmost one, can't go up, so no point proceeding further
            if (currentOrder <= 1)
                return newOrder;

            // Get the previous category; stop if there is none.
            Category prevCat = getPreviousCategory(mCat.getMyListsLinkId(), currentOrder);
            if (prevCat == null)
                return newOrder;

            // Both swapped rows are stamped with the same new delta, one above the latest stored
            // for this my list. The stored latest delta is advanced only when the two edits
            // together return a positive count, so otherwise the next change reuses the same
            // value.
            long delta = getCurrentLatestClientDelta(mCat.getMyListsLinkId()) + 1;
            // Swap orders
            int errCount = editCategoryOrderWithoutTransaction(mCat.getId(), prevCat.getOrder(), delta);
            errCount += editCategoryOrderWithoutTransaction(prevCat.getId(), currentOrder, delta);
            if (errCount > 0) {
                updateCurrentLatestClientDeltaWithoutTransaction(mCat.getMyListsLinkId(), delta);
            }
            db.setTransactionSuccessful();
            // Work is done! Set the new order and return
            newOrder = prevCat.getOrder();
        } catch (Exception e) {
            // Any exception lands here before setTransactionSuccessful, so both order edits and
            // the delta update roll back together and the method returns -1.
            Log.e("uc_cat_update", "Exception while trying to update order of category with id = " + categoryId, e);
        } finally {
            db.endTransaction();
        }
        return newOrder;
    }

    /*
    * Get the previous category, given the current order.
    * If there are several, return only one of them.
    */
    private Category getPreviousCategory(String myListsLinkId, int currentOrder) {
        Cursor c = null;
        Category returnObject = null;
        try {
            // Only active categories (O_STATUS = 1) of the same my list are candidates, so
            // inactive ones are skipped and keep their order. currentOrder is an int, so the
            // concatenated literal holds only digits.
            c = db.query(false, "plfr_category", null, "C_ORDER < '" + currentOrder + "' and ML_ID = ? and O_STATUS = 1", new String[]{String.valueOf(myListsLinkId)}, null, null, "C_ORDER DESC ", "1");

            // With limit "1" the count is never above 1. A count of 0 means nothing precedes this
            // order, and the caller reads null as "cannot move".
            if (c == null || c.getCount() > 1 || c.getCount() < 1) {
                return null;
            }

            if (c.getCount() > 0) { // if rows exists
                // A fresh cursor sits before the first row, so it must be moved before any column
                // is read.
                c.moveToFirst();
            }

            returnObject = extractCategoryFromCursor(c);
        } catch (Exception e) {
            Log.e("uc_cat_query", "Unable to query for previous category with current order as =" + currentOrder, e);
        } finally {
            // Always close the cursor
            if (c != null && !c.isClosed())
                c.close();
        }
        return returnObject;
    }

    /**
     * The cursor must already be on a row. getColumnIndex returns -1 for a column missing from the
     * result, so every listed column has to be selected.
     */
    private static Category extractCategoryFromCursor(Cursor c) {
        Category returnObject;
        returnObject = new Category();
        returnObject.setId(c.getLong(
                c.getColumnIndex("_id")));
        returnObject.setListLinkId(c.getString(
                c.getColumnIndex("C_ID")));
        returnObject.setMyListsLinkId(c.getString(
                c.getColumnIndex("ML_ID")));
        returnObject.setMyListsLinkIdDelta(c.getLong(
                c.getColumnIndex("ML_ID_DELTA")));
        returnObject.setMyListsLinkIdLmd(c.getLong(
                c.getColumnIndex("ML_ID_LMD")));
        returnObject.setMaxDelta(c.getLong(
                c.getColumnIndex("C_MAX_DELTA")));
        returnObject.setTitle(c.getString(
                c.getColumnIndex("O_TITLE")));
        returnObject.setTitleDelta(c.getLong(
                c.getColumnIndex("O_TITLE_DELTA")));
        returnObject.setTitleLmd(c.getLong(
                c.getColumnIndex("O_TITLE_LMD")));
        returnObject.setStatus(c.getInt(
                c.getColumnIndex("O_STATUS")));
        returnObject.setStatusDelta(c.getLong(
                c.getColumnIndex("O_STATUS_DELTA")));
        returnObject.setStatusLmd(c.getLong(
                c.getColumnIndex("O_STATUS_LMD")));
        returnObject.setOrder(c.getInt(
                c.getColumnIndex("C_ORDER")));
        returnObject.setOrderDelta(c.getLong(
                c.getColumnIndex("C_ORDER_DELTA")));
        returnObject.setOrderLmd(c.getLong(
                c.getColumnIndex("C_ORDER_LMD")));
        return returnObject;
    }

    /*
    * Move a category down. If already at the bottom, you won't be able to move below it obviously.
    * Use default transaction system.
    * This operation has to move more than one item. So, if one fails, don't do any other operation on the entire DB. Rollback.
    */
    public void moveDownCategory(Long categoryId) {
        // Unlike moving up, this has no bound check on the order. The bottom is detected only by
        // getNextCategory returning null, which ends in rollback with nothing written.
        db.beginTransaction();
        try {
            // Get this category
            Category mCat = getCategory(categoryId);
            int currentOrder = mCat.getOrder();

            // Get the next category; stop if there is none.
            Category nextCat = getNextCategory(mCat.getMyListsLinkId(), currentOrder);
            if (nextCat == null)
                return;

            long delta = getCurrentLatestClientDelta(mCat.getMyListsLinkId()) + 1;
            // Swap orders
            int errCount = editCategoryOrderWithoutTransaction(mCat.getId(), nextCat.getOrder(), delta);
            errCount += editCategoryOrderWithoutTransaction(nextCat.getId(), currentOrder, delta);
            if (errCount > 0) {
                updateCurrentLatestClientDeltaWithoutTransaction(mCat.getMyListsLinkId(), delta);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_cat_update", "Exception while trying to update order of category with id = " + categoryId, e);
        } finally {
            db.endTransaction();
        }
    }

    /*
* Get the previous My List, given the current order.
* If there are several, return only one of them.
*/
    private MyList getPreviousMyList(int currentOrder) {
        Cursor c = null;
        MyList returnObject = null;
        try {
            // Only my lists with O_STATUS = 1 and ML_PERMIT = 1 are considered neighbours. The
            // filter is not restricted by owner, so ordering runs across all such lists.
            c = db.query(false, "plfr_my_lists", null, "ML_ORDER < '" + currentOrder + "' and O_STATUS = 1 and ML_PERMIT = 1", null, null, null,
                    "ML_ORDER DESC ", "1");

            if (c == null || c.getCount() > 1 || c.getCount() < 1) {
                return null;
            }

            if (c.getCount() > 0) { // if rows exists
                c.moveToFirst();
            }

            returnObject = extractMyListFromCursor(c);
        } catch (Exception e) {
            Log.e("uc_mylists_query", "Unable to query for previous my list with current order as =" + currentOrder, e);
        } finally {
            // Always close the cursor
            if (c != null && !c.isClosed())
                c.close();
        }
        return returnObject;
    }

    /*
     * Get the next category, given the current order.
     * If there are several, return only one of them.
     */
    private Category getNextCategory(String myListsLinkId, int currentOrder) {
        Cursor c = null;
        Category returnObject = null;
        try {
            c = db.query(false, "plfr_category", null, "C_ORDER > '" + currentOrder + "' and ML_ID = ? and O_STATUS = 1", new String[]{String.valueOf(myListsLinkId)}, null, null, "C_ORDER ASC ", "1");

            if (c == null || c.getCount() > 1 || c.getCount() < 1) {
                return null;
            }

            if (c.getCount() > 0) { // if rows exists
                c.moveToFirst();
            }

            returnObject = extractCategoryFromCursor(c);
        } catch (Exception e) {
            Log.e("uc_cat_query", "Unable to query for next category with current order as =" + currentOrder, e);
        } finally {
            // Always close the cursor
            if (c != null && !c.isClosed())
                c.close();
        }
        return returnObject;
    }

    /*
* Get the next My List, given the current order.
* If there are several, return only one of them.
*/
    private MyList getNextMyList(int currentOrder) {
        Cursor c = null;
        MyList returnObject = null;
        try {
            c = db.query(false, "plfr_my_lists", null, "ML_ORDER > '" + currentOrder + "' and O_STATUS = 1 and ML_PERMIT = 1", null, null, null,
                    "ML_ORDER ASC ", "1");

            if (c == null || c.getCount() > 1 || c.getCount() < 1) {
                return null;
            }

            if (c.getCount() > 0) { // if rows exists
                c.moveToFirst();
            }

            returnObject = extractMyListFromCursor(c);
        } catch (Exception e) {
            Log.e("uc_mylists_query", "Unable to query for previous my list with current order as =" + currentOrder, e);
        } finally {
            // Always close the cursor
            if (c != null && !c.isClosed())
                c.close();
        }
        return returnObject;
    }

    // 1 for the temporary local user, 2 otherwise
    public int getCloudSyncStatus() {
        // getUsername must not return null, otherwise equalsIgnoreCase throws. The match ignores
        // case, so "temp" also yields 1.
        String username = getUsername();
        if (username.equalsIgnoreCase("TEMP"))
            return 1;
        else
            return 2;
    }

    public int getMyListsSortType() {
        return getSortType("myl_s");
    }

    public int getCategorySortType() {
        return getSortType("c_s");
    }

    public int getItemSortType() {
        return getSortType("i_s");
    }

    public int getDefaultMeasurementUnitIndex() {
        Cursor c = null;
        try {
            c = db.query(false, "plfr_settings", null, "SE_KEY = 'l_mu'", null, null, null, null, null);

            if (c == null || c.getCount() > 1 || c.getCount() < 1) {
                return -1;
            }

            if (c.getCount() > 0) { // if rows exists
                c.moveToFirst();
            }
            return c.getInt(c.getColumnIndex("SE_VALUE"));
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to query for sort type ", e);
        } finally {
            // Always close the cursor
            if (c != null && !c.isClosed())
                c.close();
        }
        return -1;
    }

    public int getSortType(String key) {
        Cursor c = null;
        try {
            c = db.query(false, "plfr_settings", null, "SE_KEY = ?", new String[]{String.valueOf(key)}, null, null, null, null);

            // A missing key and a duplicated key both give -1, as does a failed query. The caller
            // cannot tell these apart from a stored -1.
            if (c == null || c.getCount() > 1 || c.getCount() < 1) {
                return -1;
            }

            if (c.getCount() > 0) { // if rows exists
                c.moveToFirst();
            }
            return c.getInt(c.getColumnIndex("SE_VALUE"));
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to query for sort type ", e);
        } finally {
            // Always close the cursor
            if (c != null && !c.isClosed())
                c.close();
        }
        return -1;
    }

    public int getCheckedBehavior() {
        Cursor c = null;
        try {
            c = db.query(false, "plfr_settings", null, "SE_KEY = 'i_cb'", null, null, null, null, null);

            if (c == null || c.getCount() > 1 || c.getCount() < 1) {
                return -1;
            }

            if (c.getCount() > 0) { // if rows exists
                c.moveToFirst();
            }
            return c.getInt(c.getColumnIndex("SE_VALUE"));
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to query for checked behavior type ", e);
        } finally {
            // Always close the cursor
            if (c != null && !c.isClosed())
                c.close();
        }
        return -1;
    }

    public String getCurrentExportPath() {
        Cursor c = null;
        try {
            c = db.query(false, "plfr_settings", null, "SE_KEY = 'ex_p'", null, null, null, null, null);

            // null covers a missing key, a duplicated key, a failed query and a NULL stored value
            // alike.
            if (c == null || c.getCount() > 1 || c.getCount() < 1) {
                return null;
            }

            if (c.getCount() > 0) { // if rows exists
                c.moveToFirst();
            }
            return c.getString(c.getColumnIndex("SE_VALUE"));
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to query for export path ", e);
        } finally {
            // Always close the cursor
            if (c != null && !c.isClosed())
                c.close();
        }
        return null;
    }

    public String getLastBackupTime() {
        Cursor c = null;
        try {
            c = db.query(false, "plfr_settings", null, "SE_KEY = 'l_b'", null, null, null, null, null);

            if (c == null || c.getCount() > 1 || c.getCount() < 1) {
                return null;
            }

            if (c.getCount() > 0) { // if rows exists
                c.moveToFirst();
            }
            return c.getString(c.getColumnIndex("SE_VALUE"));
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to query for last backup ", e);
        } finally {
            // Always close the cursor
            if (c != null && !c.isClosed())
                c.close();
        }
        return null;
    }

    /*
    * Runs inside the caller's transaction and uses the delta given by the caller.
    * Updating the latest client delta is left to the caller.
    */
    public int moveUpItemListWithoutTransaction(Long itemListId, long delta) {
        // By default, failure to move
        int newOrder = -1;
        ItemList mCat = getItem(itemListId);
        int currentOrder = mCat.getOrder();

        // If already the topmost one, can't go up, so no point proceeding further
        if (currentOrder <= 1)
            return newOrder;

        // Get the previous item list of the same category; stop if there is none.
        ItemList prevCat = getPreviousItemList(currentOrder, mCat.getCategoryLinkId());
        if (prevCat == null)
            return newOrder;

        editItemOrderWithoutTransaction(mCat.getId(), prevCat.getOrder(), delta);
        editItemOrderWithoutTransaction(prevCat.getId(), currentOrder, delta);

        // Work is done! Set the new order and return
        newOrder = prevCat.getOrder();
        return newOrder;
    }

    /*
    * Move an item down within its category. If already at the bottom, you won't be able to move below it obviously.
    * Use default transaction system.
    * This operation has to move more than one item. So, if one fails, don't do any other operation on the entire DB. Rollback.
    */
    public void moveDownItemList(Long itemListId) {
        db.beginTransaction();
        try {
            // Get this item
            ItemList mCat = getItem(itemListId);
            int currentOrder = mCat.getOrder();
            // Get the next item of the same category.
            // If there is none, don't proceed any further.
            ItemList nextItemList = getNextItemList(currentOrder, mCat.getCategoryLinkId());
            if (nextItemList == null)
                return;

            // The neighbour is chosen by category, but the delta is read and stored per my list.
            long delta = getCurrentLatestClientDelta(mCat.getMyListsLinkId()) + 1;
            //Swap orders
            int errCount = editItemOrderWithoutTransaction(mCat.getId(), nextItemList.getOrder(), delta);
            errCount += editItemOrderWithoutTransaction(nextItemList.getId(), currentOrder, delta);

            if (errCount > 0) {
                updateCurrentLatestClientDeltaWithoutTransaction(mCat.getMyListsLinkId(), delta);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_item_update", "Exception while trying to update order of item with id = " + itemListId, e);
        } finally {
            db.endTransaction();
        }
    }

    /*
    * Get the previous ItemList, given the current order.
    * If there are several, return only one of them.
    */
    private ItemList getPreviousItemList(int currentOrder, String catLinkId) {
        Cursor c = null;
        ItemList returnObject = null;
        try {
            // Only active items (I_STATUS = 1) of the same category compete for position, ordered
            // by I_ORDER.
            c = db.query(false, "plfr_list", null, "I_ORDER < '" + currentOrder + "' and C_ID = ? and I_STATUS = 1", new String[]{String.valueOf(catLinkId)}, null, null, "I_ORDER DESC ", "1");

            if (c == null || c.getCount() > 1 || c.getCount() < 1) {
                return null;
            }

            if (c.getCount() > 0) { // if rows exists
                c.moveToFirst();
            }

            returnObject = extractListItemFromCursor(c);
        } catch (Exception e) {
            Log.e("uc_item_query", "Unable to query for previous item list with current order as =" + currentOrder, e);
        } finally {
            // Always close the cursor
            if (c != null && !c.isClosed())
                c.close();
        }
        return returnObject;
    }

    /*
     * Get the immediate Next ItemList, given the current order.
     * If there are several, return only one of them.
     */
    private ItemList getNextItemList(int currentOrder, String catLinkId) {
        Cursor c = null;
        ItemList returnObject = null;
        try {
            c = db.query(false, "plfr_list", null, "I_ORDER > '" + currentOrder + "' and C_ID = ? and I_STATUS = 1", new String[]{String.valueOf(catLinkId)}, null, null, "I_ORDER ASC ", "1");

            if (c == null || c.getCount() > 1 || c.getCount() < 1) {
                return null;
            }

            if (c.getCount() > 0) { // if rows exists
                c.moveToFirst();
            }

            returnObject = extractListItemFromCursor(c);
        } catch (Exception e) {
            Log.e("uc_item_query", "Unable to query for next item list with current order as =" + currentOrder, e);
        } finally {
            // Always close the cursor
            if (c != null && !c.isClosed())
                c.close();
        }
        return returnObject;
    }

    /**
     * This is public and static so callers holding a positioned plfr_list cursor can reuse it.
     * Quantity and measurement amount are read as float.
     */
    public static ItemList extractListItemFromCursor(Cursor c) {
        ItemList returnObject;
        returnObject = new ItemList();
        returnObject.setId(c.getLong(
                c.getColumnIndex("_id")));
        returnObject.setItemId(c.getString(
                c.getColumnIndex("I_ID")));
        returnObject.setMaxDelta(c.getLong(
                c.getColumnIndex("I_MAX_DELTA")));
        returnObject.setCategoryLinkId(c.getString(
                c.getColumnIndex("C_ID")));
        returnObject.setCategoryLinkIdDelta(c.getLong(
                c.getColumnIndex("C_ID_DELTA")));
        returnObject.setCategoryLinkIdLmd(c.getLong(
                c.getColumnIndex("C_ID_LMD")));
        returnObject.setMyListsLinkId(c.getString(
                c.getColumnIndex("ML_ID")));
        returnObject.setMyListsLinkIdDelta(c.getLong(
                c.getColumnIndex("ML_ID_DELTA")));
        returnObject.setMyListsLinkIdLmd(c.getLong(
                c.getColumnIndex("ML_ID_LMD")));
        returnObject.setTitle(c.getString(
                c.getColumnIndex("O_TITLE")));
        returnObject.setTitleDelta(c.getLong(
                c.getColumnIndex("O_TITLE_DELTA")));
        returnObject.setTitleLmd(c.getLong(
                c.getColumnIndex("O_TITLE_LMD")));
        returnObject.setState(c.getInt(
                c.getColumnIndex("STATE")));
        returnObject.setStateDelta(c.getLong(
                c.getColumnIndex("STATE_DELTA")));
        returnObject.setStateLmd(c.getLong(
                c.getColumnIndex("STATE_LMD")));
        returnObject.setOrder(c.getInt(
                c.getColumnIndex("I_ORDER")));
        returnObject.setOrderDelta(c.getLong(
                c.getColumnIndex("I_ORDER_DELTA")));
        returnObject.setOrderLmd(c.getLong(
                c.getColumnIndex("I_ORDER_LMD")));
        returnObject.setNotes(c.getString(
                c.getColumnIndex("I_NOTES")));
        returnObject.setNotesDelta(c.getLong(
                c.getColumnIndex("I_NOTES_DELTA")));
        returnObject.setNotesLmd(c.getLong(
                c.getColumnIndex("I_NOTES_LMD")));
        returnObject.setQuantity(c.getFloat(
                c.getColumnIndex("I_QTY")));
        returnObject.setQuantityDelta(c.getLong(
                c.getColumnIndex("I_QTY_DELTA")));
        returnObject.setQuantityLmd(c.getLong(
                c.getColumnIndex("I_QTY_LMD")));
        returnObject.setMeasurementAmount(c.getFloat(
                c.getColumnIndex("I_MSR_A")));
        returnObject.setMeasurementAmountDelta(c.getLong(
                c.getColumnIndex("I_MSR_A_DELTA")));
        returnObject.setMeasurementAmountLmd(c.getLong(
                c.getColumnIndex("I_MSR_A_LMD")));
        returnObject.setMeasurementUnit(c.getString(
                c.getColumnIndex("I_MSR_U")));
        returnObject.setMeasurementUnitDelta(c.getLong(
                c.getColumnIndex("I_MSR_U_DELTA")));
        returnObject.setMeasurementUnitLmd(c.getLong(
                c.getColumnIndex("I_MSR_U_LMD")));
        returnObject.setStatus(c.getInt(
                c.getColumnIndex("I_STATUS")));
        returnObject.setStatusDelta(c.getLong(
                c.getColumnIndex("I_STATUS_DELTA")));
        returnObject.setStatusLmd(c.getLong(
                c.getColumnIndex("I_STATUS_LMD")));
        return returnObject;
    }

    /*
    * Delete an item and bump the latest client delta of its my list.
    */
    public void deleteItem(Long id) {
        db.beginTransaction();
        try {
            // Get this item
            ItemList delItem = getItem(id);
            long delta = getCurrentLatestClientDelta(delItem.getMyListsLinkId()) + 1;

            // The delete is stamped with the next delta, and the stored latest delta moves only if
            // the delete reports a positive count.
            int errCount = deleteItemWithoutTransaction(id, delta);
            if (errCount > 0) {
                // Set this value
                updateCurrentLatestClientDeltaWithoutTransaction(delItem.getMyListsLinkId(), delta);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_item_update", "Exception while trying to delete an item with id =" + id, e);
        } finally {
            db.endTransaction();
        }
    }

    /*
* Delete a user share of a my list and bump the latest client delta of that my list.
* Uses the default transaction system.
*/
    public void deleteUserShare(String emailId, String myListsLinkId) {
        db.beginTransaction();
        try {
            // With a null my list id nothing is deleted, yet the empty transaction is still marked
            // successful and committed.
            if (myListsLinkId != null) {
                long delta = getCurrentLatestClientDelta(myListsLinkId) + 1;
                int errCount = deleteUserShareWithoutTransaction(emailId, myListsLinkId, delta);
                if (errCount > 0) {
                    // Set this value
                    updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, delta);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_ulist_query", "Exception while trying to delete user share =" + emailId + " and myListsLinkId =" + myListsLinkId, e);
        } finally {
            db.endTransaction();
        }
    }

/**
 * Delete a user share of a my list; when a share was deleted, also removes the permit status
 * in my lists and bumps the latest client delta of that my list.
 * Uses the default transaction system.
 *
 * @param emailId
 * @param myListsLinkId
 */
    public void deleteMyUserShare(String emailId, String myListsLinkId) {
        db.beginTransaction();
        try {
            if (myListsLinkId != null) {
                long delta = getCurrentLatestClientDelta(myListsLinkId) + 1;
                // The permit status is removed only when a share was actually deleted. It sits in
                // the same transaction, so the share delete, the permit removal and the delta
                // update commit or roll back together.
                int errCount = deleteUserShareWithoutTransaction(emailId, myListsLinkId, delta);
                if (errCount > 0) {
                    // This runs before the delta update. An exception here therefore also undoes
                    // the share deletion.
                    deletePermitStatusInMyListsWithoutTransaction(myListsLinkId);
                    // Set this value
                    updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, delta);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_ulist_query", "Exception while trying to delete user share =" + emailId + " and myListsLinkId =" + myListsLinkId, e);
        } finally {
            db.endTransaction();
        }
    }

}

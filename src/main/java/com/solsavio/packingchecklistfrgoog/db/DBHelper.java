package com.solsavio.packingchecklistfrgoog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.solsavio.packingchecklistfrgoog.model.Category;
import com.solsavio.packingchecklistfrgoog.model.FileRow;
import com.solsavio.packingchecklistfrgoog.model.ItemList;
import com.solsavio.packingchecklistfrgoog.model.MyList;
import com.solsavio.packingchecklistfrgoog.utility.GeneralUtility;
import java.util.ArrayList;
import java.util.List;

// Manages the local checklist database.
public class DBHelper {
    /**
     * Single shared instance. getDBHelper builds it once, and cleanup resets it to null so the
     * next call builds a new helper and reopens the database.
     */
    private static DBHelper dbHelper;

    private SQLiteDatabase db;
	private final DBOpenHelper dbOpenHelper;
	private Context ctx;

	private DBHelper(Context context) {
        super();
		dbOpenHelper = new DBOpenHelper(context, "j_plfr_checklist", null,
				5);
        establishDb();
        ctx = context;
	}

	/*
	 * Create the DBHelper if it does not exist. If it is already there, just return it.
	 */
	public static DBHelper getDBHelper(Context context) {
		// The context passed on later calls is ignored. The helper keeps the one it was first
		// built with.
		if(dbHelper != null)
			return dbHelper;

		dbHelper = new DBHelper(context);
		return dbHelper;
	}

	public static void cleanup() {
		if(dbHelper != null) {
			// Clear the copy move table before the helper is removed.
			dbHelper.clearCopyMoveTable();
			// close also nulls db. After this, the next getDBHelper opens a fresh connection
			// through establishDb.
			dbHelper.close();
            dbHelper = null;
        }
	}

	public void clearCopyMoveTable() {
		try{
			// Errors are logged and swallowed so cleanup still goes on to close the database.
			clearCopyMoveTableWithException();
		}catch(Exception e) {
			Log.e("uc_cop_mov", "Exception while trying to delete entries in copy move table", e);
		}
	}

	/**
	 * There is no catch here. The paste methods call this inside their transaction, so a failure
	 * reaches their catch and the whole paste is rolled back.
	 */
	public void clearCopyMoveTableWithException() {
		db.delete("plfr_copmov", null, null);
	}

	private void close() {
        if(db != null) {
            db.close();
            db = null;
        }
	}

    /**
     * Opens only when db is null, so repeated calls reuse the open connection, and a call after
     * close opens it again.
     */
    public void establishDb() {
        if (db == null) {
            db = dbOpenHelper.getWritableDatabase();
        }
    }

	/**
	 * Copies every category and item of the source list into the target list in one transaction.
	 * copyOrMove 2 also soft-deletes the source list. A missing list or any exception returns
	 * false, and endTransaction then rolls back because setTransactionSuccessful was not reached.
	 */
	public boolean pasteListIntoList(Long sourceListId, Long targetListId, int copyOrMove) {
		db.beginTransaction();
		try{
			MyList sourceMyList = getMyList(sourceListId);
			if(sourceMyList == null)
				return false;

			MyList targetMyList = getMyList(targetListId);
			if(targetMyList == null)
				return false;

			String sourceMyListsLinkId = sourceMyList.getMyListsLinkId();
			String targetMyListsLinkId = targetMyList.getMyListsLinkId();

			// For the list we are pasting - lets figure out the latest delta number we should use
			// for all items/categories of the pasted list.
			long targetMyListDeltaToBeSet = getCurrentLatestClientDelta(targetMyListsLinkId) + 1;

			// Every pasted row shares one delta, one above the target list's latest. For example,
			// latest 7 gives 8 for all rows, and the target counter is set to 8 at the end.
			List<FileRow> allFileRows = getAllCategoriesAndItems(sourceMyListsLinkId);
			String currentCategoryLinkId = null;
			String itemTitle;

			// Read through fileRow entries. A fileRow can be a category, an item or both.
			// If it is a category, add a category. If it is item, add an item
			for(FileRow fileRow: allFileRows) {
				String category = fileRow.getCategory();
				// If this fileRow has a category, add category to target list
				if(category != null) {
					// The new category is remembered so that following item-only rows land under
					// it. Items that come before any category row get a null category link id.
					currentCategoryLinkId = addNewCategoryWithExceptionWithoutTransaction(targetMyListsLinkId, category, targetMyListDeltaToBeSet);
				}
				// If this fileRow has an item, process it
				itemTitle = fileRow.getItem();
				// Rows with only a category and no valid item title add no item.
				if(GeneralUtility.isValid(itemTitle)) {
					addNewItemWithExceptionWithoutTransaction(itemTitle, currentCategoryLinkId,
							targetMyListsLinkId, fileRow.getNotes(), fileRow.getQuantity(),
							fileRow.getMeasurementAmount(), fileRow.getMeasurementUnit(), targetMyListDeltaToBeSet);
				}
			}

			// 2 means move
			if(copyOrMove == 2) {
				long sourceMyListDeltaToBeSet = getCurrentLatestClientDelta(sourceMyListsLinkId) +1;
				deleteListWithoutTransaction(sourceMyListsLinkId, sourceMyListDeltaToBeSet);
				updateCurrentLatestClientDeltaWithoutTransaction(sourceMyListsLinkId, sourceMyListDeltaToBeSet);
			}
			// This runs inside the transaction, so the clearing is undone too if a later step
			// fails.
			clearCopyMoveTableWithException();

			updateCurrentLatestClientDeltaWithoutTransaction(targetMyListsLinkId, targetMyListDeltaToBeSet);
			db.setTransactionSuccessful();
		} catch(Exception e){
			Log.e("uc_item_update", "Exception while trying to paste category into list = ", e);
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Adds the source category's items to an existing target category. No new category is created.
	 */
	public boolean pasteCategoryIntoCategory(Long sourceCategoryId, Long targetCategoryId, int copyOrMove) {
		db.beginTransaction();
		try{
			Category sourceCategory = getCategory(sourceCategoryId);
			if(sourceCategory == null)
				return false;

			Category targetCategory = getCategory(targetCategoryId);
			if(targetCategory == null)
				return false;

			String sourceCategoryLinkId = sourceCategory.getListLinkId();
			String sourceMyListsLinkId = sourceCategory.getMyListsLinkId();
			String targetCategoryLinkId = targetCategory.getListLinkId();
			String targetMyListsLinkId = targetCategory.getMyListsLinkId();

			// For the category we are pasting - lets figure out the latest delta number we should use
			// for all items of the pasted category
			long targetMyListDeltaToBeSet = getCurrentLatestClientDelta(targetMyListsLinkId) + 1;

			List<ItemList> allItems = getAllItems(sourceCategoryLinkId);
			// getAllItems returns null only when no cursor is returned. An empty category gives an
			// empty list, and the paste still succeeds.
			if(allItems == null)
				return false;

			for(ItemList item: allItems) {
				String itemTitle = item.getTitle();

				if(itemTitle != null) {
					addNewItemWithExceptionWithoutTransaction(itemTitle, targetCategoryLinkId,
							targetMyListsLinkId, item.getNotes(), item.getQuantity(),
							item.getMeasurementAmount(), item.getMeasurementUnit(), targetMyListDeltaToBeSet);
				}
			}

			// The target counter is written before the source counter is read. So when both
			// categories belong to the same list, the delete gets the next value: latest 7 gives 8
			// for the pasted items and 9 for the delete.
			updateCurrentLatestClientDeltaWithoutTransaction(targetMyListsLinkId, targetMyListDeltaToBeSet);

			if(copyOrMove == 2) {
				long sourceMyListDeltaToBeSet = getCurrentLatestClientDelta(sourceMyListsLinkId) +1;
				deleteCategoryWithoutTransaction(sourceCategoryLinkId, sourceMyListDeltaToBeSet);
				updateCurrentLatestClientDeltaWithoutTransaction(sourceMyListsLinkId, sourceMyListDeltaToBeSet);
			}
			clearCopyMoveTableWithException();
			db.setTransactionSuccessful();
		} catch(Exception e){
			Log.e("uc_item_update", "Exception while trying to paste category into list = ", e);
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Copies one item into the target category. With copyOrMove 2 the source item is soft-deleted
	 * under a delta from its own list's counter.
	 */
	public boolean pasteItemIntoCategory(Long sourceItemId, Long targetCategoryId, int copyOrMove) {
		db.beginTransaction();
		try{
			ItemList sourceItemList = getItem(sourceItemId);
			if(sourceItemList == null)
				return false;

			Category targetCategory = getCategory(targetCategoryId);
			if(targetCategory == null)
				return false;

			String targetCategoryLinkId = targetCategory.getListLinkId();
			String targetMyListsLinkId = targetCategory.getMyListsLinkId();

			// For the item we are pasting - lets figure out the latest delta number we should use
			long targetMyListDeltaToBeSet = getCurrentLatestClientDelta(targetMyListsLinkId) + 1;

			String itemTitle = sourceItemList.getTitle();

			if(itemTitle != null) {
				addNewItemWithExceptionWithoutTransaction(itemTitle, targetCategoryLinkId,
						targetMyListsLinkId, sourceItemList.getNotes(), sourceItemList.getQuantity(),
						sourceItemList.getMeasurementAmount(), sourceItemList.getMeasurementUnit(), targetMyListDeltaToBeSet);
			}

			updateCurrentLatestClientDeltaWithoutTransaction(targetMyListsLinkId, targetMyListDeltaToBeSet);

			if(copyOrMove == 2) {
				long sourceMyListDeltaToBeSet = getCurrentLatestClientDelta(sourceItemList.getMyListsLinkId()) +1;
				deleteItemWithoutTransaction(sourceItemList.getId(), sourceMyListDeltaToBeSet);
				updateCurrentLatestClientDeltaWithoutTransaction(sourceItemList.getMyListsLinkId(),
						sourceMyListDeltaToBeSet);
			}
			clearCopyMoveTableWithException();
			db.setTransactionSuccessful();
		} catch(Exception e){
			Log.e("uc_item_update", "Exception while trying to paste category into list = ", e);
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Creates a new category in the target list with the source category's title, then copies its
	 * items under it.
	 */
	public boolean pasteCategoryIntoList(Long sourceCategoryId, Long targetListId, int copyOrMove) {
		db.beginTransaction();
		try{
			MyList targetMyList = getMyList(targetListId);
			if(targetMyList == null)
				return false;
			String targetMyListsLinkId = targetMyList.getMyListsLinkId();

			Category sourceCategory = getCategory(sourceCategoryId);
			if(sourceCategory == null)
				return false;

			String category = sourceCategory.getTitle();
			String sourceCategoryLinkId = sourceCategory.getListLinkId();

			// For the category we are pasting - lets figure out the latest delta number we should use
			// for all items of the pasted category
			long targetMyListDeltaToBeSet = getCurrentLatestClientDelta(targetMyListsLinkId) + 1;

			// New category ID
			String newCurrentCategoryLinkId = addNewCategoryWithExceptionWithoutTransaction(targetMyListsLinkId, category, targetMyListDeltaToBeSet);

			List<ItemList> allItems = getAllItems(sourceCategoryLinkId);
			if(allItems == null)
				return false;

			for(ItemList item: allItems) {
				String itemTitle = item.getTitle();
				if(itemTitle != null) {
					addNewItemWithExceptionWithoutTransaction(itemTitle, newCurrentCategoryLinkId,
							targetMyListsLinkId, item.getNotes(), item.getQuantity(),
							item.getMeasurementAmount(), item.getMeasurementUnit(), targetMyListDeltaToBeSet);

				}
			}

			updateCurrentLatestClientDeltaWithoutTransaction(targetMyListsLinkId, targetMyListDeltaToBeSet);

			if(copyOrMove == 2) {
				long sourceMyListDeltaToBeSet = getCurrentLatestClientDelta(sourceCategory.getMyListsLinkId()) +1;
				deleteCategoryWithoutTransaction(sourceCategoryLinkId, sourceMyListDeltaToBeSet);
				updateCurrentLatestClientDeltaWithoutTransaction(sourceCategory.getMyListsLinkId(),
						sourceMyListDeltaToBeSet);
			}
			clearCopyMoveTableWithException();
			db.setTransactionSuccessful();
		} catch(Exception e){
			Log.e("uc_item_update", "Exception while trying to paste category into list = ", e);
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	public void deleteCategory(Long categoryId, String categoryLinkId) {
		db.beginTransaction();
		try{
			// The MyLists link id is needed to update the delta of that list
			Category sourceCategory = getCategory(categoryLinkId);
			// A missing category makes this line throw. The exception is logged and the
			// transaction rolls back. categoryId is used only in the log message.
			long sourceMyListDeltaToBeSet = getCurrentLatestClientDelta(sourceCategory.getMyListsLinkId()) + 1;
			deleteCategoryWithoutTransaction(categoryLinkId, sourceMyListDeltaToBeSet);
			updateCurrentLatestClientDeltaWithoutTransaction(sourceCategory.getMyListsLinkId(),
					sourceMyListDeltaToBeSet);

			db.setTransactionSuccessful();
		} catch(Exception e){
			Log.e("uc_item_update", "Exception while trying to delete category and items under it for category id = "+ categoryId, e);
		} finally {
			db.endTransaction();
		}
	}

	public List<ItemList> getAllItems(String categoryLinkId) {
		List<ItemList> allItems = null;
		Cursor cursor = getAllItemsCursorInSortedOrder(categoryLinkId, 3);
		if(cursor == null)
			return null;
		try {
			allItems = new ArrayList<ItemList>();
			// If a row fails to read, the error is logged and the items read so far are returned.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					ItemList item = extractListItemFromCursor(cursor);
					allItems.add(item);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e("uc_item_query", "Exception while trying to query items for category link id = "
					+ categoryLinkId, e);
		}finally {    // Close the cursor.
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return allItems;
	}

	public void deleteListWithListName(String listName) {
		db.beginTransaction();
		try{
			String sourceMyListsLinkId = getMyListsLinkId(listName);
			if(sourceMyListsLinkId != null) {
				long sourceMyListDeltaToBeSet = getCurrentLatestClientDelta(sourceMyListsLinkId) +1;
				int rowsAffected = deleteListWithoutTransaction(sourceMyListsLinkId,
							sourceMyListDeltaToBeSet);
				// The counter is bumped only when something changed, so deleting an already
				// deleted list leaves it as is.
				if(rowsAffected > 0)
					updateCurrentLatestClientDeltaWithoutTransaction(sourceMyListsLinkId,
						sourceMyListDeltaToBeSet);
			}

			db.setTransactionSuccessful();
		} catch(Exception e){
			Log.e("uc_item_update", "Exception while trying to delete category, items and lists for list name = "+
					listName, e);
		} finally {
			db.endTransaction();
		}
	}

	// Marks an active item (status 1) as deleted (status 2)
	public int deleteItemWithoutTransaction(Long id, long delta) {
		// Only active rows (status 1) match, so a repeated call changes nothing and returns 0.
		long currentTime = GeneralUtility.getCurrentTime();
		ContentValues values = new ContentValues();
		values.put("I_STATUS", Integer.valueOf(2));
		values.put("I_STATUS_DELTA", Long.valueOf(delta));
		values.put("I_STATUS_LMD", Long.valueOf(currentTime));
		values.put("I_MAX_DELTA", Long.valueOf(delta));
		return db.update("plfr_list", values, "_id = " + id + " and I_STATUS = 1", null);
	}

	// Removes all lists of the current user whose share status is 2
	public int purgeNotSharedLists() {
		String myEmailId = getUsername();
		Cursor c = null;
		int totalRowsAffected = 0;
		// All ids are read out before any delete runs, because purgeMyListsWithoutTransaction also
		// deletes from plfr_user_list, the table this cursor reads.
		List<String> deletedMyListsLinkId = new ArrayList<String>();
		db.beginTransaction();
		try{
			c = db.query(false, "plfr_user_list", null, "UL_EMAIL_ID = ? and UL_STATUS = 2",
					new String[] { String.valueOf(myEmailId) }, null, null, null, null);
			if(c != null && c.getCount() > 0) {
				for(boolean rowsAvailable = c.moveToFirst(); rowsAvailable; rowsAvailable = c.moveToNext()) {
					deletedMyListsLinkId.add(c.getString(c.getColumnIndex("ML_ID")));
				}
			}
			for(String myListsLinkId: deletedMyListsLinkId) {
				totalRowsAffected += purgeMyListsWithoutTransaction(myListsLinkId);
			}
			db.setTransactionSuccessful();
		} catch(Exception e){
			Log.e("uc_ulist_query", "Unable to query for user lists for which access is removed ", e);
			return totalRowsAffected;
		} finally {
			db.endTransaction();
			if(c != null && !c.isClosed())
				c.close();
		}
		return totalRowsAffected;
	}

	/**
	 * Removes the rows from all four tables outright, unlike the status-2 marking elsewhere, and
	 * returns the total count. It opens no transaction of its own, so the caller provides one.
	 */
	public int purgeMyListsWithoutTransaction(String myListsLinkId) {
		int totalRowsAffected = 0;
		String[] whereArgs = new String[] { String.valueOf(myListsLinkId) };
		totalRowsAffected += db.delete("plfr_list", "ML_ID = ?", whereArgs);
		totalRowsAffected += db.delete("plfr_category", "ML_ID = ?", whereArgs);
		totalRowsAffected += db.delete("plfr_my_lists", "ML_ID = ?", whereArgs);
		return totalRowsAffected + db.delete("plfr_user_list", "ML_ID = ?", whereArgs);
	}

	/**
	 * Marks the share as status 2 with the given delta. This method does not touch the list
	 * counter.
	 */
	public int deleteUserShareWithoutTransaction(String emailId, String myListsLinkId, long delta) {
		long currentTime = GeneralUtility.getCurrentTime();
		ContentValues values = new ContentValues();
		values.put("UL_STATUS", Integer.valueOf(2));
		values.put("UL_STATUS_DELTA", Long.valueOf(delta));
		values.put("UL_STATUS_LMD", Long.valueOf(currentTime));
		values.put("UL_MAX_DELTA", Long.valueOf(delta));
		return db.update("plfr_user_list", values, "UL_EMAIL_ID = ? and ML_ID = ?",
				new String[] { String.valueOf(emailId), String.valueOf(myListsLinkId) });
	}

	public int deletePermitStatusInMyListsWithoutTransaction(String myListsLinkId) {
		ContentValues values = new ContentValues();
		values.put("ML_PERMIT", Integer.valueOf(2));
		return db.update("plfr_my_lists", values, "ML_ID = ?",
				new String[] { String.valueOf(myListsLinkId) });
	}

	// Marks the category and its active items as deleted (status 2)
	public int deleteCategoryWithoutTransaction(String categoryLinkId, long delta) {
		// The items and the category are stamped with one shared timestamp and delta.
		long currentTime = GeneralUtility.getCurrentTime();
		int totalDeletedRows = 0;
		ContentValues values = new ContentValues();
		values.put("I_STATUS", Integer.valueOf(2));
		values.put("I_STATUS_DELTA", Long.valueOf(delta));
		values.put("I_STATUS_LMD", Long.valueOf(currentTime));
		values.put("I_MAX_DELTA", Long.valueOf(delta));
		totalDeletedRows += db.update("plfr_list", values, "C_ID = ? and I_STATUS = 1",
				new String[] { String.valueOf(categoryLinkId) });
		ContentValues values1 = new ContentValues();
		values1.put("O_STATUS", Integer.valueOf(2));
		values1.put("O_STATUS_DELTA", Long.valueOf(delta));
		values1.put("O_STATUS_LMD", Long.valueOf(currentTime));
		values1.put("C_MAX_DELTA", Long.valueOf(delta));
		return totalDeletedRows
				+ db.update("plfr_category", values1, "C_ID = ? and O_STATUS = 1",
						new String[] { String.valueOf(categoryLinkId) });
	}

	// Marks the list with its active categories and items as deleted (status 2)
	public int deleteListWithoutTransaction(String myListsLinkId, long delta) {
		// The returned count sums items, categories and the list row. 0 means nothing under this
		// id was still active.
		long currentTime = GeneralUtility.getCurrentTime();
		int totalDeletedRows = 0;
		ContentValues values = new ContentValues();
		values.put("I_STATUS", Integer.valueOf(2));
		values.put("I_STATUS_DELTA", Long.valueOf(delta));
		values.put("I_STATUS_LMD", Long.valueOf(currentTime));
		values.put("I_MAX_DELTA", Long.valueOf(delta));
		totalDeletedRows += db.update("plfr_list", values, "ML_ID = ? and I_STATUS = 1",
				new String[] { String.valueOf(myListsLinkId) });
		ContentValues values1 = new ContentValues();
		values1.put("O_STATUS", Integer.valueOf(2));
		values1.put("O_STATUS_DELTA", Long.valueOf(delta));
		values1.put("O_STATUS_LMD", Long.valueOf(currentTime));
		values1.put("C_MAX_DELTA", Long.valueOf(delta));
		totalDeletedRows += db.update("plfr_category", values1, "ML_ID = ? and O_STATUS = 1",
				new String[] { String.valueOf(myListsLinkId) });
		ContentValues values2 = new ContentValues();
		values2.put("O_STATUS", Integer.valueOf(2));
		values2.put("O_STATUS_DELTA", Long.valueOf(delta));
		values2.put("O_STATUS_LMD", Long.valueOf(currentTime));
		values2.put("ML_MAX_DELTA", Long.valueOf(delta));
		return totalDeletedRows
				+ db.update("plfr_my_lists", values2, "ML_ID = ? and O_STATUS = 1",
						new String[] { String.valueOf(myListsLinkId) });
	}

	/*
	 * Marks the list with the given id, together with its categories and items, as deleted.
	 */
	public void deleteList(long listId) {
		db.beginTransaction();
		String sourceMyListsLinkId = null;
		try{
			MyList sourceMyList = getMyList(listId);
			if(sourceMyList != null) {
				sourceMyListsLinkId = sourceMyList.getMyListsLinkId();
			}

			if(sourceMyListsLinkId != null) {
				long sourceMyListDeltaToBeSet = getCurrentLatestClientDelta(sourceMyListsLinkId) +1;
				int rowsAffected = deleteListWithoutTransaction(sourceMyListsLinkId, sourceMyListDeltaToBeSet);
				if(rowsAffected > 0)
					updateCurrentLatestClientDeltaWithoutTransaction(sourceMyListsLinkId, sourceMyListDeltaToBeSet);
			}

			db.setTransactionSuccessful();
		} catch(Exception e){
			Log.e("uc_item_update", "Exception while trying to delete category, items and lists for list  = "+ listId, e);
		} finally {
			db.endTransaction();
		}
	}

	/*
	 * Move the MY LIST up by swapping its order with the previous MY LIST.
	 * Returns the new order, or -1 if it could not be moved.
	 */
	public int moveUpMyList(Long myListId) {
		// -1 stays the result for the top list, a missing previous list, or any exception.
		int move_position = -1;
		db.beginTransaction();
		try{
			// A missing list throws on getOrder below and ends in the catch with -1.
			MyList sourceMyList = getMyList(myListId);

			int sourceMyListOrder = sourceMyList.getOrder();
			// If our current order is 1 or we are at the top, there is no way for us to really up.
			if(sourceMyListOrder <= 1)
				return move_position;

			MyList previousMyList = getPreviousMyList(sourceMyListOrder);
			if(previousMyList == null)
				return move_position;

			int previousMyListPosition = previousMyList.getOrder();
			// Move this MyList up first
			long myListDeltaToBeSet = getCurrentLatestClientDelta(sourceMyList.getMyListsLinkId()) + 1;
			int rowsAffected = editMyListsOrderWithoutTransaction(sourceMyList.getMyListsLinkId(), previousMyListPosition, myListDeltaToBeSet);
			if(rowsAffected > 0)
				updateCurrentLatestClientDeltaWithoutTransaction(sourceMyList.getMyListsLinkId(), myListDeltaToBeSet);

			// Move the previous MyList down second
			myListDeltaToBeSet = getCurrentLatestClientDelta(previousMyList.getMyListsLinkId()) + 1;
			rowsAffected = editMyListsOrderWithoutTransaction(previousMyList.getMyListsLinkId(), sourceMyListOrder, myListDeltaToBeSet);
			if(rowsAffected > 0)
				updateCurrentLatestClientDeltaWithoutTransaction(previousMyList.getMyListsLinkId(), myListDeltaToBeSet);
			// previousMyList still holds its old order in memory, so this is the position the
			// moved list now has. For example, orders 3 and 2 swap and 2 is returned.
			move_position = previousMyList.getOrder();
			db.setTransactionSuccessful();
		} catch(Exception e){
			Log.e("uc_mylists_query", "Exception while trying to update order of MY LIST with id = " + myListId, e);
			return -1;
		} finally {
			db.endTransaction();
		}
		return move_position;
	}
}

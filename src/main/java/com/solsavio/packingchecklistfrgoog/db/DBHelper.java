/*
 * Stores packing checklists in a local SQLite database and exchanges edits with a cloud server.
 * One shared DBHelper holds the open handle, and its nested DBOpenHelper builds and upgrades the
 * schema, seeds settings and imports CSV lists. Each edit takes the list's
 * ML_CURR_LATEST_CLIENT_DELTA plus one, stamps that number on the changed field and on the row's
 * max delta, then stores it back as the list's latest delta. getSyncableContent sends fields above
 * the last synced delta, and applyCloudSyncChanges keeps server fields whose last-modified time is
 * newer. Copy and move record a source row in plfr_copmov, which getPasteable reads back and each
 * paste clears.
 */
package com.solsavio.packingchecklistfrgoog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;
import com.solsavio.packingchecklistfrgoog.R;
import com.solsavio.packingchecklistfrgoog.constants.Constants;
import com.solsavio.packingchecklistfrgoog.dto.CategoryDto;
import com.solsavio.packingchecklistfrgoog.dto.ItemDto;
import com.solsavio.packingchecklistfrgoog.dto.ListDto;
import com.solsavio.packingchecklistfrgoog.dto.SyncDto;
import com.solsavio.packingchecklistfrgoog.dto.UserListDto;
import com.solsavio.packingchecklistfrgoog.model.Category;
import com.solsavio.packingchecklistfrgoog.model.FileRow;
import com.solsavio.packingchecklistfrgoog.model.IPasteable;
import com.solsavio.packingchecklistfrgoog.model.ItemList;
import com.solsavio.packingchecklistfrgoog.model.MyList;
import com.solsavio.packingchecklistfrgoog.model.PasteableCategory;
import com.solsavio.packingchecklistfrgoog.model.PasteableItem;
import com.solsavio.packingchecklistfrgoog.model.PasteableList;
import com.solsavio.packingchecklistfrgoog.model.UserList;
import com.solsavio.packingchecklistfrgoog.utility.CsvReader;
import com.solsavio.packingchecklistfrgoog.utility.GeneralUtility;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manages the local checklist database.
 *
 * Public methods that change more than one row open their own transaction and roll back on any
 * exception. The *WithoutTransaction helpers rely on the caller's transaction.
 *
 * Merges server-side list data into the local SQLite tables. Each field has a value column, a
 * *_DELTA column and a *_LMD column, and the server value wins only when its last-modified value
 * is newer.
 *
 * DBHelper class for accessing underlying sqlite database
 *
 * The class that is responsible for communication with the DB.
 */
public class DBHelper {
    /**
     * The one shared instance. getDBHelper fills it on first use and cleanup sets it back to null,
     * so the next getDBHelper call builds a new helper and opens the database again.
     */
    private static DBHelper dbHelper;

    /**
     * Every method dereferences this without a null check, so it must be open before any call.
     *
     * This handle must be open before any sync method is called. It is used both for reads through
     * the get helpers and for writes.
     */
    private SQLiteDatabase db;
	/**
	 * Owns schema creation and upgrade. establishDb asks it for the writable handle, and a few
	 * methods pass that handle back to it so they can reuse its list-creation, import and username
	 * helpers.
	 */
	private final DBOpenHelper dbOpenHelper;
	/**
	 * Kept from construction so that getPasteable can hand it to each pasteable object it builds.
	 */
	private Context ctx;

	/**
	 * Private, so instances come only through getDBHelper. The database opens inside this
	 * constructor, which means DBOpenHelper's onCreate or onUpgrade runs here the first time the
	 * file is created or found at an older version.
	 */
	private DBHelper(Context context) {
        super();
		// The file name and version 5 decide which database file opens and whether onUpgrade runs.
		// onUpgrade handles moves from version 2, 3 or 4 to 5; any other pair of versions changes
		// nothing.
		dbOpenHelper = new DBOpenHelper(context, "j_plfr_checklist", null,
				5);
        // The handle is opened before the constructor returns, so every public method can use db
        // at once without checking it.
        establishDb();
        ctx = context;
	}

	/*
	 * Create the DBHelper if it does not exist. If it is already there, just return it.
	 */
	public static DBHelper getDBHelper(Context context) {
		// Once an instance exists, the context passed by later callers is ignored and the first
		// caller's context stays in use for getPasteable and for DBOpenHelper's resource reads.
		if(dbHelper != null)
			return dbHelper;

		dbHelper = new DBHelper(context);
		return dbHelper;
	}

	/**
	 * Teardown path: it clears any pending copy or move, closes the handle and drops the shared
	 * instance, so a later getDBHelper call reopens the database from scratch.
	 */
	public static void cleanup() {
		if(dbHelper != null) {
			// Clear the copy move table before the helper is removed.
			dbHelper.clearCopyMoveTable();
			// The copy-move table is cleared first because clearing needs the handle that close is
			// about to release.
			dbHelper.close();
            dbHelper = null;
        }
	}

	/**
	 * Swallows and logs any failure, for callers outside a transaction. The paste and copyOrMove
	 * methods call the throwing version instead, so a failure there rolls back the whole
	 * transaction.
	 */
	public void clearCopyMoveTable() {
		try{
			clearCopyMoveTableWithException();
		}catch(Exception e) {
			Log.e("uc_cop_mov", "Exception while trying to delete entries in copy move table", e);
		}
	}

	public void clearCopyMoveTableWithException() {
		// A null where clause deletes every row, so after this no pending copy or move of any type
		// remains.
		db.delete("plfr_copmov", null, null);
	}

	/**
	 * Only reached from cleanup. Setting db to null after closing makes a second call do nothing.
	 */
	private void close() {
        if(db != null) {
            db.close();
            db = null;
        }
	}

    /**
     * Opens the writable handle only when none is held, so repeated calls reuse the same
     * connection.
     */
    public void establishDb() {
        if (db == null) {
            db = dbOpenHelper.getWritableDatabase();
        }
    }

	/**
	 * Copies every visible category and active item of one list into another under one transaction
	 * and, when copyOrMove is 2, marks the source list deleted. Returns false when either list is
	 * missing or any step throws, and in both cases nothing written here is kept.
	 */
	public boolean pasteListIntoList(Long sourceListId, Long targetListId, int copyOrMove) {
		// Every early return below still passes through finally, which ends the transaction
		// without it being marked successful, so rows written before the return are rolled back.
		db.beginTransaction();
		try{
			MyList sourceMyList = getMyList(sourceListId);
			if(sourceMyList == null)
				return false;

			MyList targetMyList = getMyList(targetListId);
			if(targetMyList == null)
				return false;

			// Categories and items point at their list through this link id, not through the _id
			// row key the caller passed in, so the rest of the method works with link ids.
			String sourceMyListsLinkId = sourceMyList.getMyListsLinkId();
			String targetMyListsLinkId = targetMyList.getMyListsLinkId();

			// For the list we are pasting - lets figure out the latest delta number we should use
			// for all items/categories of the pasted list.
			long targetMyListDeltaToBeSet = getCurrentLatestClientDelta(targetMyListsLinkId) + 1;

			// Rows come back in display order: each category row comes first, followed by its
			// items, so currentCategoryLinkId always holds the category just created for the items
			// that follow it.
			List<FileRow> allFileRows = getAllCategoriesAndItems(sourceMyListsLinkId);
			// getAllCategoriesAndItems always emits a category row before any of its items, so
			// this is set before the first item is added.
			String currentCategoryLinkId = null;
			String itemTitle;

			// Read through fileRow entries. A fileRow can be a category, an item or both.
			// If it is a category, add a category. If it is item, add an item
			for(FileRow fileRow: allFileRows) {
				String category = fileRow.getCategory();
				// If this fileRow has a category, add category to target list
				if(category != null) {
					// Each new category takes the highest C_ORDER in the target list plus one, so
					// pasted categories land after the existing ones and keep the source's
					// relative order.
					currentCategoryLinkId = addNewCategoryWithExceptionWithoutTransaction(targetMyListsLinkId, category, targetMyListDeltaToBeSet);
				}
				// If this fileRow has an item, process it
				itemTitle = fileRow.getItem();
				// Category rows carry no item title, so this check lets them pass without adding
				// an item.
				if(GeneralUtility.isValid(itemTitle)) {
					// Every pasted row shares one delta, so the target list's latest delta rises
					// by exactly one for the whole paste, however many rows were added. New items
					// always start unchecked, so checked state is not carried over.
					addNewItemWithExceptionWithoutTransaction(itemTitle, currentCategoryLinkId,
							targetMyListsLinkId, fileRow.getNotes(), fileRow.getQuantity(),
							fileRow.getMeasurementAmount(), fileRow.getMeasurementUnit(), targetMyListDeltaToBeSet);
				}
			}

			// 2 means move
			if(copyOrMove == 2) {
				// Source and target could be the same list; the source delta is read after target
				// rows were stamped but before the target's latest delta is stored. Example:
				// latest delta 7 gives target rows 8, then this read also gives 7 + 1 = 8, so both
				// writes store the same number.
				long sourceMyListDeltaToBeSet = getCurrentLatestClientDelta(sourceMyListsLinkId) +1;
				// Status 2 is stamped with the new delta on items, categories and the list row, so
				// getSyncableContent will carry the deletion to the server on the next upload.
				deleteListWithoutTransaction(sourceMyListsLinkId, sourceMyListDeltaToBeSet);
				updateCurrentLatestClientDeltaWithoutTransaction(sourceMyListsLinkId, sourceMyListDeltaToBeSet);
			}
			// The pending entry is removed inside the transaction, so if any later step throws,
			// the rollback brings the entry back and the user can try the paste again.
			clearCopyMoveTableWithException();

			// Written last so the stored latest delta equals the number stamped on every pasted
			// row; without it, a list whose counter equals its synced delta would be skipped at
			// the next upload.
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
	 * Copies the active items of one category into another category, possibly in another list, and
	 * for a move marks the source category and its items deleted. Returns false when either
	 * category is missing, getAllItems fails, or any step throws.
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

			// getListLinkId on a Category returns its C_ID value, the key that items store in
			// their own C_ID column to point at their category.
			String sourceCategoryLinkId = sourceCategory.getListLinkId();
			String sourceMyListsLinkId = sourceCategory.getMyListsLinkId();
			String targetCategoryLinkId = targetCategory.getListLinkId();
			String targetMyListsLinkId = targetCategory.getMyListsLinkId();

			// For the category we are pasting - lets figure out the latest delta number we should use
			// for all items of the pasted category
			long targetMyListDeltaToBeSet = getCurrentLatestClientDelta(targetMyListsLinkId) + 1;

			// getAllItems asks for checked option 3, so both checked and unchecked active items
			// are copied, in the order set by the stored item sort setting.
			List<ItemList> allItems = getAllItems(sourceCategoryLinkId);
			// getAllItems returns null when no cursor is returned or a row fails to read. An empty
			// category gives an empty list, and the paste still succeeds.
			if(allItems == null)
				return false;

			// Each copy is appended after the target category's current last item, since the add
			// step uses the highest I_ORDER plus one; the copies arrive unchecked with status 1.
			for(ItemList item: allItems) {
				String itemTitle = item.getTitle();

				// Items with a null title are skipped rather than inserted, because O_TITLE is NOT
				// NULL in the plfr_list schema.
				if(itemTitle != null) {
					addNewItemWithExceptionWithoutTransaction(itemTitle, targetCategoryLinkId,
							targetMyListsLinkId, item.getNotes(), item.getQuantity(),
							item.getMeasurementAmount(), item.getMeasurementUnit(), targetMyListDeltaToBeSet);
				}
			}

			// Stored before the move branch reads the source delta. If source and target share a
			// list, the source then gets this number plus one, so the deletions are stamped higher
			// than the copies.
			updateCurrentLatestClientDeltaWithoutTransaction(targetMyListsLinkId, targetMyListDeltaToBeSet);

			// Only the value 2 deletes the source; any other value leaves the source untouched,
			// which makes the call a plain copy.
			if(copyOrMove == 2) {
				long sourceMyListDeltaToBeSet = getCurrentLatestClientDelta(sourceMyListsLinkId) +1;
				// Marks the category and its active items with status 2 under the source list's
				// new delta, so the removal is uploaded at the next sync rather than lost.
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
	 * Copies one item to the end of a category and, for a move, marks the source item deleted.
	 * Returns false when the item or the category is missing or any step throws, and no change is
	 * kept in those cases.
	 */
	public boolean pasteItemIntoCategory(Long sourceItemId, Long targetCategoryId, int copyOrMove) {
		db.beginTransaction();
		try{
			// Found by _id whatever its status; the item's own ML_ID later tells the move branch
			// which list's delta to raise.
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

			// A null title skips the insert, but the method still reports success and, for a move,
			// still marks the source item deleted.
			if(itemTitle != null) {
				addNewItemWithExceptionWithoutTransaction(itemTitle, targetCategoryLinkId,
						targetMyListsLinkId, sourceItemList.getNotes(), sourceItemList.getQuantity(),
						sourceItemList.getMeasurementAmount(), sourceItemList.getMeasurementUnit(), targetMyListDeltaToBeSet);
			}

			// The target list's delta is raised even when the title check skipped the insert, so
			// the counter can advance with no stamped row.
			updateCurrentLatestClientDeltaWithoutTransaction(targetMyListsLinkId, targetMyListDeltaToBeSet);

			if(copyOrMove == 2) {
				// Uses the source item's own list, which may differ from the target list, so each
				// list's counter is bumped separately.
				long sourceMyListDeltaToBeSet = getCurrentLatestClientDelta(sourceItemList.getMyListsLinkId()) +1;
				// Only a row still at status 1 changes, so moving an already deleted item updates
				// nothing, yet the source list's latest delta is still raised on the next line.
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
	 * Creates a new category at the end of the target list with the source category's title,
	 * copies the source's active items into it, and for a move marks the source category and its
	 * items deleted.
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

			// Only the title is carried over; the new category gets a fresh UUID as C_ID and the
			// next free C_ORDER in the target list.
			String category = sourceCategory.getTitle();
			String sourceCategoryLinkId = sourceCategory.getListLinkId();

			// For the category we are pasting - lets figure out the latest delta number we should use
			// for all items of the pasted category
			long targetMyListDeltaToBeSet = getCurrentLatestClientDelta(targetMyListsLinkId) + 1;

			// New category ID
			String newCurrentCategoryLinkId = addNewCategoryWithExceptionWithoutTransaction(targetMyListsLinkId, category, targetMyListDeltaToBeSet);

			// The new category is already inserted when this runs; returning false here still
			// removes it, because the transaction is never marked successful.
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

			// The whole paste into the target list counts as one change, so its counter rises by
			// exactly one.
			updateCurrentLatestClientDeltaWithoutTransaction(targetMyListsLinkId, targetMyListDeltaToBeSet);

			// As in the other paste methods, 2 is the only value that deletes the source; the
			// source's own list supplies the delta for that deletion.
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

	/**
	 * Marks a category and its active items deleted and raises its list's latest delta. categoryId
	 * only appears in the log message; the rows are found through categoryLinkId.
	 */
	public void deleteCategory(Long categoryId, String categoryLinkId) {
		db.beginTransaction();
		try{
			// The MyLists link id is needed to update the delta of that list
			Category sourceCategory = getCategory(categoryLinkId);
			// An unknown link makes getCategory return null and this line throw; the catch logs it
			// and the transaction rolls back with nothing changed.
			long sourceMyListDeltaToBeSet = getCurrentLatestClientDelta(sourceCategory.getMyListsLinkId()) + 1;
			// The list delta is raised on the next line even when no row was still at status 1,
			// unlike deleteList and deleteListWithListName, which check the affected count first.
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

	/**
	 * Collects the active items of one category in the current sort order. Returns an empty list
	 * for an empty category and null when the cursor could not be opened or a row could not be
	 * read.
	 */
	public List<ItemList> getAllItems(String categoryLinkId) {
		List<ItemList> allItems = null;
		// Option 3 matches none of the special checked-behavior cases, so the stored setting is
		// bypassed and both checked and unchecked active items are returned.
		Cursor cursor = getAllItemsCursorInSortedOrder(categoryLinkId, 3);
		if(cursor == null)
			return null;
		try {
			allItems = new ArrayList<ItemList>();
			// If a row fails to read, the error is logged and null is returned, not a partial list.
			if (cursor.getCount() > 0) {
				// moveToFirst is needed because a fresh cursor sits before the first row; the
				// isAfterLast loop then walks every row once.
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
			// A partly built list is thrown away, so callers never receive some items of a
			// category as if they were all of them.
			allItems = null;
		}finally {    // Close the cursor.
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return allItems;
	}

	/**
	 * Marks deleted the one visible list whose title matches exactly, together with its categories
	 * and items. Does nothing when no such list exists or more than one has that title, because
	 * getMyListsLinkId returns null in both cases.
	 */
	public void deleteListWithListName(String listName) {
		db.beginTransaction();
		try{
			String sourceMyListsLinkId = getMyListsLinkId(listName);
			if(sourceMyListsLinkId != null) {
				long sourceMyListDeltaToBeSet = getCurrentLatestClientDelta(sourceMyListsLinkId) +1;
				int rowsAffected = deleteListWithoutTransaction(sourceMyListsLinkId,
							sourceMyListDeltaToBeSet);
				// The list's latest delta moves only when at least one row changed, so deleting an
				// already deleted list leaves its counter where it was.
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
		// Takes the caller's delta rather than reading one, so several changes in one transaction
		// can share a number; the caller must then store it with
		// updateCurrentLatestClientDeltaWithoutTransaction.
		long currentTime = GeneralUtility.getCurrentTime();
		ContentValues values = new ContentValues();
		values.put("I_STATUS", 2);
		values.put("I_STATUS_DELTA", delta);
		values.put("I_STATUS_LMD", currentTime);
		values.put("I_MAX_DELTA", delta);
		// The Long id is appended straight into the SQL. The I_STATUS = 1 filter makes the count 0
		// for an item that is missing or already deleted, which callers use to decide whether to
		// raise the delta.
		return db.update("plfr_list", values, "_id = " + id + " and I_STATUS = 1", null);
	}

	// Removes all lists of the current user whose share status is 2
	public int purgeNotSharedLists() {
		// A share row at status 2 for the current username means this account lost access, so each
		// such list is removed outright rather than marked.
		String myEmailId = getUsername();
		Cursor c = null;
		int totalRowsAffected = 0;
		// Link ids are collected and the cursor loop finishes before any delete runs, so no delete
		// changes rows the cursor is still reading.
		List<String> deletedMyListsLinkId = new ArrayList<String>();
		db.beginTransaction();
		try{
			// String.valueOf turns a null username into the text null, which matches no share row,
			// so nothing is purged in that case.
			c = db.query(false, "plfr_user_list", null, "UL_EMAIL_ID = ? and UL_STATUS = 2",
					new String[] { String.valueOf(myEmailId) }, null, null, null, null);
			if(c != null && c.getCount() > 0) {
				for(boolean rowsAvailable = c.moveToFirst(); rowsAvailable; rowsAvailable = c.moveToNext()) {
					deletedMyListsLinkId.add(c.getString(c.getColumnIndex("ML_ID")));
				}
			}
			for(String myListsLinkId: deletedMyListsLinkId) {
				// Each list's rows are removed from all four tables, not marked, so nothing about
				// these lists remains to be uploaded later.
				totalRowsAffected += purgeMyListsWithoutTransaction(myListsLinkId);
			}
			db.setTransactionSuccessful();
		} catch(Exception e){
			Log.e("uc_ulist_query", "Unable to query for user lists for which access is removed ", e);
			// On error the transaction rolls back, so the count returned here also covers deletes
			// that the rollback undoes.
			return totalRowsAffected;
		} finally {
			db.endTransaction();
			if(c != null && !c.isClosed())
				c.close();
		}
		return totalRowsAffected;
	}

	/**
	 * Removes a list and every item, category and share row carrying its link id, returning the
	 * total rows removed. It runs in the caller's transaction and touches no delta; it is called
	 * by purgeNotSharedLists and by the sync merge when the server drops this account's share.
	 */
	public int purgeMyListsWithoutTransaction(String myListsLinkId) {
		int totalRowsAffected = 0;
		String[] whereArgs = new String[] { String.valueOf(myListsLinkId) };
		// Children are removed before the list row; all four deletes share one where clause and
		// one argument array.
		totalRowsAffected += db.delete("plfr_list", "ML_ID = ?", whereArgs);
		totalRowsAffected += db.delete("plfr_category", "ML_ID = ?", whereArgs);
		totalRowsAffected += db.delete("plfr_my_lists", "ML_ID = ?", whereArgs);
		return totalRowsAffected + db.delete("plfr_user_list", "ML_ID = ?", whereArgs);
	}

	/**
	 * Marks the share of one email on one list as removed (status 2) and stamps the delta so the
	 * removal is uploaded; returns the rows changed, 0 when no such share exists.
	 */
	public int deleteUserShareWithoutTransaction(String emailId, String myListsLinkId, long delta) {
		long currentTime = GeneralUtility.getCurrentTime();
		ContentValues values = new ContentValues();
		values.put("UL_STATUS", 2);
		values.put("UL_STATUS_DELTA", delta);
		values.put("UL_STATUS_LMD", currentTime);
		values.put("UL_MAX_DELTA", delta);
		return db.update("plfr_user_list", values, "UL_EMAIL_ID = ? and ML_ID = ?",
				new String[] { String.valueOf(emailId), String.valueOf(myListsLinkId) });
	}

	/**
	 * Sets ML_PERMIT to 2 without any delta, so the change stays local; lists with permit 2 drop
	 * out of every query that requires ML_PERMIT = 1, such as getAllLists and
	 * getTotalNumberOfLists.
	 */
	public int deletePermitStatusInMyListsWithoutTransaction(String myListsLinkId) {
		ContentValues values = new ContentValues();
		values.put("ML_PERMIT", 2);
		return db.update("plfr_my_lists", values, "ML_ID = ?",
				new String[] { String.valueOf(myListsLinkId) });
	}

	// Marks the category and its active items as deleted (status 2)
	public int deleteCategoryWithoutTransaction(String categoryLinkId, long delta) {
		// One timestamp serves both tables, so the status LMD of the category and of its items
		// match for this delete.
		long currentTime = GeneralUtility.getCurrentTime();
		int totalDeletedRows = 0;
		ContentValues values = new ContentValues();
		values.put("I_STATUS", 2);
		values.put("I_STATUS_DELTA", delta);
		values.put("I_STATUS_LMD", currentTime);
		values.put("I_MAX_DELTA", delta);
		// Items are marked first; the returned count adds both tables, so a category with three
		// active items gives 4.
		totalDeletedRows += db.update("plfr_list", values, "C_ID = ? and I_STATUS = 1",
				new String[] { String.valueOf(categoryLinkId) });
		ContentValues values1 = new ContentValues();
		values1.put("O_STATUS", 2);
		values1.put("O_STATUS_DELTA", delta);
		values1.put("O_STATUS_LMD", currentTime);
		// C_MAX_DELTA is the category row's max delta, so getAllCategoriesCursorForSync picks up
		// the status change at the next upload.
		values1.put("C_MAX_DELTA", delta);
		return totalDeletedRows
				+ db.update("plfr_category", values1, "C_ID = ? and O_STATUS = 1",
						new String[] { String.valueOf(categoryLinkId) });
	}

	// Marks the list with its active categories and items as deleted (status 2)
	public int deleteListWithoutTransaction(String myListsLinkId, long delta) {
		// Cascades in three steps, items, then categories, then the list row, all with the same
		// delta and timestamp, and returns the sum of the three counts.
		long currentTime = GeneralUtility.getCurrentTime();
		int totalDeletedRows = 0;
		ContentValues values = new ContentValues();
		values.put("I_STATUS", 2);
		values.put("I_STATUS_DELTA", delta);
		values.put("I_STATUS_LMD", currentTime);
		values.put("I_MAX_DELTA", delta);
		totalDeletedRows += db.update("plfr_list", values, "ML_ID = ? and I_STATUS = 1",
				new String[] { String.valueOf(myListsLinkId) });
		ContentValues values1 = new ContentValues();
		values1.put("O_STATUS", 2);
		values1.put("O_STATUS_DELTA", delta);
		values1.put("O_STATUS_LMD", currentTime);
		values1.put("C_MAX_DELTA", delta);
		totalDeletedRows += db.update("plfr_category", values1, "ML_ID = ? and O_STATUS = 1",
				new String[] { String.valueOf(myListsLinkId) });
		ContentValues values2 = new ContentValues();
		values2.put("O_STATUS", 2);
		values2.put("O_STATUS_DELTA", delta);
		values2.put("O_STATUS_LMD", currentTime);
		// ML_MAX_DELTA is raised because getSyncableContent only looks at a list's own status
		// delta when the row's max delta is above the synced delta.
		values2.put("ML_MAX_DELTA", delta);
		return totalDeletedRows
				+ db.update("plfr_my_lists", values2, "ML_ID = ? and O_STATUS = 1",
						new String[] { String.valueOf(myListsLinkId) });
	}

	/*
	 * Marks the list with the given id, together with its categories and items, as deleted.
	 */
	public void deleteList(long listId) {
		// Marks one list, found by _id, deleted along with its categories and items. A missing id
		// leaves everything unchanged but still commits an empty transaction.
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
				// The counter is raised only when something changed, so deleting twice bumps it
				// once.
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
		// Swaps the list's ML_ORDER with the nearest visible list above it and returns the new
		// order, or -1 if it cannot move. Example: lists at orders 2 and 5 with nothing visible
		// between; moving 5 up gives it 2, the other gets 5, and 2 is returned.
		int move_position = -1;
		db.beginTransaction();
		try{
			// A missing id makes getMyList return null and the next line throw; the catch then
			// returns -1 with nothing changed.
			MyList sourceMyList = getMyList(myListId);

			int sourceMyListOrder = sourceMyList.getOrder();
			// If our current order is 1 or we are at the top, there is no way for us to really up.
			if(sourceMyListOrder <= 1)
				return move_position;

			// Finds the highest order below this one among active, permitted lists, so deleted or
			// hidden lists in between are jumped over.
			MyList previousMyList = getPreviousMyList(sourceMyListOrder);
			if(previousMyList == null)
				return move_position;

			int previousMyListPosition = previousMyList.getOrder();
			// Move this MyList up first
			long myListDeltaToBeSet = getCurrentLatestClientDelta(sourceMyList.getMyListsLinkId()) + 1;
			// Also rewrites UL_ORDER on the current user's share row. ML_ORDER has no delta
			// column, so the share row is what carries the new order to the server.
			int rowsAffected = editMyListsOrderWithoutTransaction(sourceMyList.getMyListsLinkId(), previousMyListPosition, myListDeltaToBeSet);
			if(rowsAffected > 0)
				updateCurrentLatestClientDeltaWithoutTransaction(sourceMyList.getMyListsLinkId(), myListDeltaToBeSet);

			// Move the previous MyList down second
			myListDeltaToBeSet = getCurrentLatestClientDelta(previousMyList.getMyListsLinkId()) + 1;
			// The previous list may have its own counter, so a separate delta is read and stored
			// for it.
			rowsAffected = editMyListsOrderWithoutTransaction(previousMyList.getMyListsLinkId(), sourceMyListOrder, myListDeltaToBeSet);
			if(rowsAffected > 0)
				updateCurrentLatestClientDeltaWithoutTransaction(previousMyList.getMyListsLinkId(), myListDeltaToBeSet);
			// previousMyList still holds its order from before the swap, which is now the moved
			// list's order.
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

	/*
	* Move a category up. If already at the top, you won't be able to move above it obviously.
	* Use default transaction system.
	* This operation has to move more than one item. So, if one fails, don't do any other operation on the entire DB. Rollback.
	*/
    public int moveUpCategory(Long categoryId) {
        // By default, failure to move
        int newOrder = -1;

        // When duplicateCategory calls this inside its own transaction, this one is nested; on
        // Android a nested transaction that ends without success makes the outer one roll back as
        // well.
        db.beginTransaction();
        try {
            // Get this category
            Category mCat = getCategory(categoryId);
            // A missing category makes mCat null and this line throw; the catch logs it and -1 is
            // returned.
            int currentOrder = mCat.getOrder();
            // If already the topmost one, can't go up, so no point proceeding further
            if (currentOrder <= 1)
                return newOrder;

            // Get the previous category; stop if there is none.
            Category prevCat = getPreviousCategory(mCat.getMyListsLinkId(), currentOrder);
            // With no active category above, nothing is swapped and -1 is returned, which also
            // stops duplicateCategory's move loop.
            if (prevCat == null)
                return newOrder;

            // Both categories are in the same list, so one delta covers both rows of the swap.
            long delta = getCurrentLatestClientDelta(mCat.getMyListsLinkId()) + 1;
            // Swap orders
            int rowCount = editCategoryOrderWithoutTransaction(mCat.getId(), prevCat.getOrder(), delta);
            rowCount += editCategoryOrderWithoutTransaction(prevCat.getId(), currentOrder, delta);
            // The count covers both rows; if neither row matched, the list's counter is left
            // alone.
            if (rowCount > 0) {
                updateCurrentLatestClientDeltaWithoutTransaction(mCat.getMyListsLinkId(), delta);
            }
            db.setTransactionSuccessful();
            // Work is done! Set the new order and return
            newOrder = prevCat.getOrder();
        } catch (Exception e) {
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
            // The order is inlined as a quoted literal; SQLite applies the column's INTEGER
            // affinity to it, so the comparison is numeric. Descending order with limit 1 returns
            // the nearest lower order among active categories of the list.
            c = db.query(false, "plfr_category", null, "C_ORDER < '" + currentOrder + "' and ML_ID = ? and O_STATUS = 1", new String[]{String.valueOf(myListsLinkId)}, null, null, "C_ORDER DESC ", "1");

            // With limit 1 the count is either 0 or 1, so this returns null exactly when no active
            // category sits above.
            if (c == null || c.getCount() > 1 || c.getCount() < 1) {
                return null;
            }

            if (c.getCount() > 0) { // if rows exists
                c.moveToFirst();
            }

            // The cursor has been moved to the only row, so the extractor reads that row.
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
     * Maps one cursor row to a Category. getColumnIndex gives -1 for a column the cursor lacks,
     * and the getters then throw, so every cursor passed here must include all these columns, as
     * the full-row queries in this class do.
     */
    private static Category extractCategoryFromCursor(Cursor c) {
        Category returnObject;
        returnObject = new Category();
        returnObject.setId(c.getLong(
                c.getColumnIndex("_id")));
        // C_ID is stored as the category's list link id, the same value items hold in their own
        // C_ID.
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
        // There is no lower-bound check as in moveUpCategory; getNextCategory returning null at
        // the bottom simply ends the method, and no result reports whether anything moved.
        db.beginTransaction();
        try {
            // Get this category
            Category mCat = getCategory(categoryId);
            // A missing category throws here; the catch logs it and the transaction is rolled
            // back.
            int currentOrder = mCat.getOrder();

            // Get the next category; stop if there is none.
            Category nextCat = getNextCategory(mCat.getMyListsLinkId(), currentOrder);
            if (nextCat == null)
                return;

            long delta = getCurrentLatestClientDelta(mCat.getMyListsLinkId()) + 1;
            // Swap orders
            int rowCount = editCategoryOrderWithoutTransaction(mCat.getId(), nextCat.getOrder(), delta);
            rowCount += editCategoryOrderWithoutTransaction(nextCat.getId(), currentOrder, delta);
            if (rowCount > 0) {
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
            // Not filtered by link id, so this searches across all active, permitted lists; null
            // is passed for the arguments because the only value is inlined.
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
            // Ascending order with limit 1 returns the nearest higher order among the list's
            // active categories.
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
            // Used by duplicateList to find where the copy should stop moving up; null when the
            // given order belongs to the last visible list.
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
        // getUsername returns null when the username row is missing or duplicated, and calling
        // equalsIgnoreCase on null throws here.
        String username = getUsername();
        // Compared without regard to case, so any capitalization of TEMP counts as the local
        // default account that DBOpenHelper seeds.
        if (username.equalsIgnoreCase("TEMP"))
            return 1;
        else
            return 2;
    }

    public int getMyListsSortType() {
        // Returns -1 when the setting row is missing or duplicated; getAllListsCursorInSortedOrder
        // then falls to its ML_ORDER branch.
        return getSortType("myl_s");
    }

    public int getCategorySortType() {
        return getSortType("c_s");
    }

    public int getItemSortType() {
        return getSortType("i_s");
    }

    /**
     * Same single-row lookup as getSortType with the key inlined; -1 covers a missing, duplicated
     * or unreadable row.
     */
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

    /**
     * Reads one integer setting by key and is shared by the three sort getters; -1 means the row
     * could not be read as exactly one row.
     */
    public int getSortType(String key) {
        Cursor c = null;
        try {
            c = db.query(false, "plfr_settings", null, "SE_KEY = ?", new String[]{String.valueOf(key)}, null, null, null, null);

            // A count above one is treated like a missing row, so a duplicated key reads as -1
            // instead of picking one of the values.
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

    /**
     * Read by getAllItemsCursorInSortedOrder when a caller passes -1. Value 0 hides checked items,
     * 1 and 2 sort by STATE, and any other value, including the seeded 3, ignores STATE.
     */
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

    /**
     * Returns the stored path text, seeded at install from getDefaultExternalStorageDirectory and
     * replaced through updateExportPath, or null when the row is missing or duplicated.
     */
    public String getCurrentExportPath() {
        Cursor c = null;
        try {
            c = db.query(false, "plfr_settings", null, "SE_KEY = 'ex_p'", null, null, null, null, null);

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

    /**
     * The value is read as text; updateLastBackup stores a millisecond time there, so callers must
     * parse the string.
     */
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
        // A missing item makes mItem null and the next line throw; with no catch here, the
        // exception reaches the caller, whose own catch rolls back the transaction.
        ItemList mItem = getItem(itemListId);
        int currentOrder = mItem.getOrder();

        // If already the topmost one, can't go up, so no point proceeding further
        if (currentOrder <= 1)
            return newOrder;

        // Get the previous item list of the same category; stop if there is none.
        ItemList prevItem = getPreviousItemList(currentOrder, mItem.getCategoryLinkId());
        // Returning -1 ends the caller's move loop, since those loops continue only while the
        // order is above 0.
        if (prevItem == null)
            return newOrder;

        // Row counts are not checked; both rows are stamped with the caller's delta, and the
        // caller stores that delta as the list's latest.
        editItemOrderWithoutTransaction(mItem.getId(), prevItem.getOrder(), delta);
        editItemOrderWithoutTransaction(prevItem.getId(), currentOrder, delta);

        // Work is done! Set the new order and return
        newOrder = prevItem.getOrder();
        // Returns the order the item now holds, which addNewItemAfterThis, addNewItemBeforeThis
        // and duplicateItem compare with their target order.
        return newOrder;
    }

    /*
    * Move an item down within its category. If already at the bottom, you won't be able to move below it obviously.
    * Use default transaction system.
    * This operation has to move more than one item. So, if one fails, don't do any other operation on the entire DB. Rollback.
    */
    public void moveDownItemList(Long itemListId) {
        // Same swap as moveDownCategory but scoped to one category: the next item is searched by
        // C_ID among active items only.
        db.beginTransaction();
        try {
            // Get this item
            ItemList mItem = getItem(itemListId);
            int currentOrder = mItem.getOrder();
            // Get the next item of the same category.
            // If there is none, don't proceed any further.
            ItemList nextItemList = getNextItemList(currentOrder, mItem.getCategoryLinkId());
            // At the bottom there is no next item, so the method returns and the empty transaction
            // ends without changes.
            if (nextItemList == null)
                return;

            // Items carry ML_ID as well as C_ID, so the delta is read straight from the item's
            // list.
            long delta = getCurrentLatestClientDelta(mItem.getMyListsLinkId()) + 1;
            //Swap orders
            int rowCount = editItemOrderWithoutTransaction(mItem.getId(), nextItemList.getOrder(), delta);
            // Example: this item at order 2 and the next at 3; they swap to 3 and 2 under one
            // delta.
            rowCount += editItemOrderWithoutTransaction(nextItemList.getId(), currentOrder, delta);

            if (rowCount > 0) {
                updateCurrentLatestClientDeltaWithoutTransaction(mItem.getMyListsLinkId(), delta);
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
            // Scoped to the category and to status 1, so deleted items never take part in a swap
            // even though their orders are kept.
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
            // Mirrors getPreviousItemList with the comparison and sort reversed, returning the
            // nearest higher order in the category.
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
     * Public and static, so code holding a cursor from getAllItemsCursorInSortedOrder can map rows
     * without an instance. Every plfr_list column read here must be present in the cursor.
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
        // Quantity and measurement amount are REAL columns read as floats; rows inserted without
        // them hold the schema default instead of zero.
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
        // I_STATUS (1 active, 2 deleted) is separate from STATE, which holds the checked flag read
        // above.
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
        // A missing id makes getItem return null and the next line throw; the catch logs it and
        // the transaction rolls back unchanged.
        db.beginTransaction();
        try {
            // Get this item
            ItemList delItem = getItem(id);
            long delta = getCurrentLatestClientDelta(delItem.getMyListsLinkId()) + 1;

            // Only a row still at status 1 counts, so a second delete of the same item leaves the
            // list's counter unchanged.
            int rowCount = deleteItemWithoutTransaction(id, delta);
            if (rowCount > 0) {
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
        // A null link id skips all work but still commits the empty transaction.
        db.beginTransaction();
        try {
            if (myListsLinkId != null) {
                long delta = getCurrentLatestClientDelta(myListsLinkId) + 1;
                // Marks only the share row; the list itself stays, and the removal goes to the
                // server through UL_STATUS_DELTA and UL_MAX_DELTA.
                int rowCount = deleteUserShareWithoutTransaction(emailId, myListsLinkId, delta);
                if (rowCount > 0) {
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
                // Same share removal as deleteUserShare; the extra step below runs only if a share
                // row actually changed.
                int rowCount = deleteUserShareWithoutTransaction(emailId, myListsLinkId, delta);
                if (rowCount > 0) {
                    // Permit 2 hides the list from every screen query that requires ML_PERMIT = 1,
                    // while its rows stay until a purge or sync removes them.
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

    /**
     * Marks checked active items deleted in one category when a category link is given, else in
     * one list, else in every visible list. When both ids are passed, the category branch wins.
     */
    public void deleteAllCheckedItems(String myListsLinkId, String categoryListLinkId) {
        db.beginTransaction();
        try {
            if (categoryListLinkId != null) {
                // An unknown category link makes category null and the next line throw, so the
                // catch returns with nothing changed.
                Category category = this.getCategory(categoryListLinkId);
                // The delta comes from the category's own list, so a myListsLinkId passed
                // alongside a category link plays no part.
                long latestClientDelta = this.getCurrentLatestClientDelta(category.getMyListsLinkId());
                latestClientDelta += 1;
                long lmd = GeneralUtility.getCurrentTime();
                ContentValues values = new ContentValues();
                // status 2 marks the checked items as deleted; their state is left unchanged
                values.put("I_STATUS", 2);
                values.put("I_STATUS_DELTA", latestClientDelta);
                values.put("I_STATUS_LMD", lmd);
                values.put("I_MAX_DELTA", latestClientDelta);

                // STATE = 1 selects checked items; unchecked items and already deleted items are
                // left alone.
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

                // The list branch uses ML_ID directly, covering checked items in every category of
                // the list.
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
                // getAllLists returns only active, permitted lists, so hidden or deleted lists
                // keep their checked items.
                List<MyList> myLists = getAllLists();
                for (MyList list : myLists) {
                    // Each list has its own counter, so the delta is read, stamped and stored per
                    // list inside the one transaction.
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
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_item_update", "Exception while trying to delete all checked items ", e);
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
        // Applies a whole reorder of items in one transaction. The delta is read from the first
        // item's list only, so every id in the map must belong to that one list for the counters
        // to stay right.
        db.beginTransaction();
        try {
            Set<Integer> ids = updatedItemOrderMap.keySet();
            Long latestClientDelta = null;
            // we need to do this only once and hence the null check in the for loop
            String myListsLinkId = null;
            int totalRowsAffected = 0;
            // Key order does not matter, since each row is written on its own with the same delta.
            for (int id : ids) {
                // Unboxing a null map value throws, which rolls back the whole reorder and returns
                // false.
                int order = updatedItemOrderMap.get(id);
                if (latestClientDelta == null) {
                    // A first id with no row makes item null and the next line throw, failing the
                    // whole call.
                    ItemList item = getItem((long) id);
                    myListsLinkId = item.getMyListsLinkId();
                    latestClientDelta = getCurrentLatestClientDelta(myListsLinkId);
                    latestClientDelta += 1;
                }

                // Example: map {12 to 1, 15 to 2} with the list's counter at 9 writes both orders
                // with delta 10, then stores 10.
                int rowCount = editItemOrderWithoutTransaction((long) id, order, latestClientDelta);
                totalRowsAffected += rowCount;

            }

            // latestClientDelta stays null for an empty map, so nothing is stored and true is
            // still returned.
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
            Set<Integer> ids = updatedCategoryOrderMap.keySet();
            Long latestClientDelta = null;
            // we need to do this only once and hence the null check in the for loop
            String myListsLinkId = null;
            int totalRowsAffected = 0;
            for (int id : ids) {
                int order = updatedCategoryOrderMap.get(id);
                if (latestClientDelta == null) {
                    // As in the item version, the first category decides which list's counter is
                    // raised, so all ids must share one list.
                    Category category = getCategory((long) id);
                    myListsLinkId = category.getMyListsLinkId();
                    latestClientDelta = getCurrentLatestClientDelta(myListsLinkId);
                    latestClientDelta += 1;
                }
                // Counts are summed so the counter is stored only if at least one category row
                // existed.
                int rowCount = editCategoryOrderWithoutTransaction((long) id, order, latestClientDelta);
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

            Set<Integer> ids = updatedMyListsOrderMap.keySet();
            // Unlike the item and category versions, every list here has its own counter, so each
            // iteration reads and stores a delta for its own list.
            for (int id : ids) {
                int order = updatedMyListsOrderMap.get(id);
                // A missing id makes myList null and the next line throw, rolling back every order
                // written before it.
                MyList myList = getMyList((long) id);
                String myListsLinkId = myList.getMyListsLinkId();
                long latestClientDelta = getCurrentLatestClientDelta(myListsLinkId);
                latestClientDelta += 1;
                // Writes ML_ORDER and the current user's UL_ORDER together; the count covers both
                // tables, so up to 2 per list.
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
     * Sets STATE on every active item of a category that differs from the target. Rows already in
     * that state are filtered out, so their deltas are not bumped and they are not uploaded again.
     * Example: two of five items checked; checking all touches three rows.
     */
    public void updateAllActiveItems(String categoryListLinkId, int state) {
        db.beginTransaction();
        try {
            // An unknown category link throws on the next line, so the catch returns with nothing
            // changed.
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
            // state is an int, so inlining it into the SQL yields a plain number.
            int rowCount = db.update("plfr_list",
                    values,
                    "C_ID = ? and STATE != " + state + " and I_STATUS = 1",
                    new String[]{String.valueOf(categoryListLinkId)});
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
     * List-wide version of updateAllActiveItems; no category lookup is needed because the list
     * link id is given directly.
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
            // The STATE != filter keeps the count at 0 when everything is already in the target
            // state, and then the counter is left alone.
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
     * 1 is the checked STATE, the same value that getAllCategoriesAndItemsForSharing prints as
     * [x].
     */
    public void checkAllItems(String categoryListLinkId) {
        updateAllActiveItems(categoryListLinkId, 1);
    }

    public void checkAllItemsInList(String myListsLinkId) {
        updateAllActiveItemsInList(myListsLinkId, 1);
    }

    public void unCheckAllItemsInList(String myListsLinkId) {
        updateAllActiveItemsInList(myListsLinkId, 0);
    }

    /**
     * 0 is the unchecked STATE that every newly added item starts with.
     */
    public void unCheckAllItems(String categoryListLinkId) {
        updateAllActiveItems(categoryListLinkId, 0);
    }

    /**
     * Counts active items of a category by fetching all of them and reading the cursor count;
     * returns 0 on any error.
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
                // Returning inside try still runs finally, so the cursor is closed after getCount.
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

    /**
     * Counts every active item in the list across all categories, checked and unchecked.
     */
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
            // STATE = 0 with status 1 counts the category's active unchecked items.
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

    /**
     * List-wide count of active unchecked items, across all categories.
     */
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
     * Rebuilds the pending copy or move from the plfr_copmov row. Returns null when there is no
     * row, more than one row, or a type other than 1, 2 or 3.
     */
    public IPasteable getPasteable() {
        Cursor c = null;
        try {
            c = db.query(false, "plfr_copmov", null, null, null, null, null, null, null);
            // copyOrMoveList, copyOrMoveCategory and copyOrMoveItem clear the table before their
            // insert, so exactly one row is the normal case.
            if (c == null || c.getCount() < 1 || c.getCount() > 1) {
                return null;
            } else {
                c.moveToFirst();
                // CM_TY_ID holds the _id of the source row, which the paste methods later look up
                // again.
                int copiedOrMovedType = c.getInt(c.getColumnIndex("CM_TY"));
                long copiedOrMovedTypeId = c.getLong(c.getColumnIndex("CM_TY_ID"));
                String copiedOrMovedTypeName = c.getString(c.getColumnIndex("CM_TY_NAME"));
                int copyOrMove = c.getInt(c.getColumnIndex("CM_CP_MV"));
                IPasteable pasteable;
                // CM_TY matches the values written by copyOrMoveList (1), copyOrMoveCategory (2)
                // and copyOrMoveItem (3).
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
                        // The early return still runs finally, so the cursor is closed.
                        return null;
                }
                // CM_CP_MV carries the copyOrMove flag the paste methods test for 2.
                pasteable.setCopyOrMove(copyOrMove);
                pasteable.setId(copiedOrMovedTypeId);
                pasteable.setName(copiedOrMovedTypeName);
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
     * Counts lists shown to the user: active and still permitted.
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
        // Same query as getNumberOfItemsInList: active items of one list, checked or not.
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

    /**
     * Unchecked active items across the whole list.
     */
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
     * Returns an open cursor over the list's active categories that the caller must close; null
     * only when the query throws. The order follows the stored category sort setting.
     */
    public Cursor getAllCategoriesCursorInSortedOrder(String myListsLinkId) {
        Cursor c = null;
        try {
            // A missing setting reads as -1 and lands in the default branch, which orders by
            // C_ORDER.
            int sortType = getCategorySortType();
            // 0: title ascending, 1: title descending, otherwise the user's own order
            switch (sortType) {
                case 0:
                    // COLLATE NOCASE makes the title sort ignore case, so apple and Banana sort
                    // alphabetically together.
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

    /**
     * Cursor over active, permitted lists in the stored list sort order; the caller must close it.
     */
    public Cursor getAllListsCursorInSortedOrder() {
        Cursor c = null;
        try {
            // -1 or the seeded value 2 both fall into the default branch and sort by ML_ORDER.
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
     * No status or permit filter: the upload walks every list, including deleted and hidden ones,
     * so their status changes are still sent.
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
     * Only categories whose max delta is above sinceDelta; the long is appended into the SQL as a
     * plain number.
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
     * Every field change also raises I_MAX_DELTA, so this one comparison finds every item changed
     * after sinceDelta.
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
     * Share rows changed after sinceDelta, including removed ones, so removals are uploaded.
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
     * Shares still at status 1, whatever their delta; isListShared counts these.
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

    /**
     * Returns an open cursor over one category's active items that the caller must close, or null
     * when the query fails. checkedOptionOverride -1 uses the stored checked-behavior setting; any
     * other value replaces it.
     */
    public Cursor getAllItemsCursorInSortedOrder(String categoryLinkId, int checkedOptionOverride)
    {
        Cursor c=null;
        boolean exceptionOccurred = false;
        try
        {
            final int sortSetting = getItemSortType();
            // Callers in this class pass 3, which hits every default branch below, so their order
            // depends only on the sort setting.
            int checkedOption = checkedOptionOverride;
            // -1 is the only value that triggers the settings read; a missing setting then yields
            // -1 again and the default branch is used.
            if(checkedOption == -1)
            {
                checkedOption = getCheckedBehavior();
            }
            // The link id goes through a bound argument, so only the ? placeholder appears in the
            // SQL.
            String[] selectionArgs = new String[] { String.valueOf(categoryLinkId) };
            // sort setting: 0 title ascending, 1 title descending, otherwise item order.
            // checked option: 0 keeps only rows with STATE 0, 1 and 2 sort by STATE first.
            switch (sortSetting)
            {
                case 0:
                    switch (checkedOption)
                    {
                        case 1:
                            // STATE ASC puts unchecked (0) before checked (1); option 2 uses DESC
                            // to put checked items first.
                            c = db.query(false, "plfr_list", null, "C_ID = ? and I_STATUS = 1", selectionArgs, null, null, "STATE ASC, O_TITLE COLLATE NOCASE ASC "  , null);
                            break;
                        case 2:
                            c = db.query(false, "plfr_list", null, "C_ID = ? and I_STATUS = 1", selectionArgs, null, null, "STATE DESC, O_TITLE COLLATE NOCASE ASC "  , null);
                            break;
                        case 0:
                            // Option 0 drops checked items from the result instead of sorting
                            // them.
                            c = db.query(false, "plfr_list", null, "C_ID = ? and STATE = 0 and I_STATUS = 1", selectionArgs, null, null, "O_TITLE COLLATE NOCASE ASC " , null);
                            break;
                        default:
                            c = db.query(false, "plfr_list", null, "C_ID = ? and I_STATUS = 1", selectionArgs, null, null, "O_TITLE COLLATE NOCASE ASC ", null);
                            break;
                    }
                    break;
                case 1:
                    switch (checkedOption)
                    {
                        case 1:
                            c = db.query(false, "plfr_list", null, "C_ID = ? and I_STATUS = 1", selectionArgs, null, null, "STATE ASC, O_TITLE COLLATE NOCASE DESC " , null);
                            break;
                        case 2:
                            c = db.query(false, "plfr_list", null, "C_ID = ? and I_STATUS = 1", selectionArgs, null, null, "STATE DESC, O_TITLE COLLATE NOCASE DESC " , null);
                            break;
                        case 0:
                            c = db.query(false, "plfr_list", null, "C_ID = ? and STATE = 0 and I_STATUS = 1", selectionArgs, null, null, "O_TITLE COLLATE NOCASE DESC ", null);
                            break;
                        default:
                            c = db.query(false, "plfr_list", null, "C_ID = ? and I_STATUS = 1", selectionArgs, null, null, "O_TITLE COLLATE NOCASE DESC ", null);
                            break;
                    }
                    break;
                // Any sort value other than 0 or 1, including the seeded 2 and the -1 of a missing
                // row, sorts by the user's own I_ORDER.
                default:
                    switch (checkedOption)
                    {
                        case 1:
                            // Example: items A (checked, order 1) and B (unchecked, order 2) come
                            // out as B, A with option 1.
                            c = db.query(false, "plfr_list", null, "C_ID = ? and I_STATUS = 1", selectionArgs, null, null, "STATE ASC, I_ORDER ASC ", null);
                            break;
                        case 2:
                            c = db.query(false, "plfr_list", null, "C_ID = ? and I_STATUS = 1", selectionArgs, null, null, "STATE DESC, I_ORDER ASC ", null);
                            break;
                        case 0:
                            c = db.query(false, "plfr_list", null, "C_ID = ? and STATE = 0 and I_STATUS = 1", selectionArgs, null, null, "I_ORDER ASC ", null);
                            break;
                        default:
                            c = db.query(false, "plfr_list", null, "C_ID = ? and I_STATUS = 1", selectionArgs, null, null, "I_ORDER ASC ", null);
                            break;
                    }
                    break;
            }
        }
        catch(Exception e)
        {
            exceptionOccurred = true;
            Log.e("uc_item_query","Unable to query for all active items",e);
        }
        finally
        {
            // The cursor is closed here only on failure; on success it goes to the caller open.
            if(exceptionOccurred)
            {
                if(c != null && !c.isClosed())
                {
                    c.close();
                    c = null;
                }
            }
        }
        return c;
    }


    /**
     * Looks up a list by _id whatever its status or permit; null when missing, duplicated or on
     * error.
     */
    public MyList getMyList(Long myListId)
    {
        Cursor c = null;
        MyList myList = null;
        try {
            // A null id becomes _id = null in the SQL, which matches no row, so null is returned.
            c = db.query(false, "plfr_my_lists", null, "_id = "+myListId, null, null, null, null, null);
            if (c == null || c.getCount() > 1 || c.getCount() < 1) {
                return null;
            }
            if (c.getCount() > 0) {
                c.moveToFirst();
            }
            myList = extractMyListFromCursor(c);
        } catch (Exception e) {
            Log.e("uc_mylists_query", "Unable to query for mylist id "+myListId, e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return myList;
    }

    /**
     * Link-id lookup used by the sync and delete paths; null when no row or several rows share the
     * id.
     */
    public MyList getMyList(String myListsLinkId)
    {
        Cursor c = null;
        MyList myList = null;
        try {
            c = db.query(false, "plfr_my_lists", null, "ML_ID = ?", new String[] { String.valueOf(myListsLinkId) }, null, null, null, null);
            if (c == null || c.getCount() > 1 || c.getCount() < 1) {
                return null;
            }
            if (c.getCount() > 0) {
                c.moveToFirst();
            }
            myList = extractMyListFromCursor(c);
        } catch (Exception e) {
            Log.e("uc_mylists_query", "Unable to query for mylist link id "+myListsLinkId, e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return myList;
    }

    /**
     * Finds a category by its C_ID link, whatever its status; null for an unknown link.
     */
    public Category getCategory(String categoryListLinkId)
    {
        Cursor c = null;
        Category category = null;
        try {
            c = db.query(false, "plfr_category", null, "C_ID = ?", new String[] { String.valueOf(categoryListLinkId) }, null, null, null, null);
            if (c == null || c.getCount() > 1 || c.getCount() < 1) {
                return null;
            }
            if (c.getCount() > 0) {
                c.moveToFirst();
            }
            category = extractCategoryFromCursor(c);
        } catch (Exception e) {
            Log.e("uc_cat_query", "Unable to query for categoryListLinkId "+categoryListLinkId, e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return category;
    }

    /**
     * Row-id lookup used by the paste, order and edit methods.
     */
    public Category getCategory(Long categoryId)
    {
        Cursor c = null;
        Category category = null;
        try {
            c = db.query(false, "plfr_category", null, "_id = "+categoryId, null, null, null, null, null);
            if (c == null || c.getCount() > 1 || c.getCount() < 1) {
                return null;
            }
            if (c.getCount() > 0) {
                c.moveToFirst();
            }
            category = extractCategoryFromCursor(c);
        } catch (Exception e) {
            Log.e("uc_cat_query", "Unable to query for categoryid "+categoryId, e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return category;
    }

    /**
     * A share is keyed by email plus list link; when this returns null, addNewUserList inserts a
     * new share, otherwise it reactivates the old one.
     */
    public UserList getUserList(String emailId, String myListLinkId)
    {
        Cursor c = null;
        UserList userList = null;
        try {
            c = db.query(false, "plfr_user_list", null, "UL_EMAIL_ID = ? and ML_ID = ?", new String[] { String.valueOf(emailId), String.valueOf(myListLinkId) }, null, null, null, null);
            if (c == null || c.getCount() > 1 || c.getCount() < 1) {
                return null;
            }
            if (c.getCount() > 0) {
                c.moveToFirst();
            }
            userList = extractUserListFromCursor(c);
        } catch (Exception e) {
            Log.e("uc_ulist_query", "Unable to query for userlist for email id ="+emailId, e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return userList;
    }

    /**
     * Never returns null: an empty list comes back when there are no visible lists or the query
     * fails.
     */
    public List<MyList> getAllLists()
    {
        Cursor c = null;
        List<MyList> allLists = new ArrayList<MyList>();
        try
        {
            c = getAllListsCursorInSortedOrder();
            // getAllListsCursorInSortedOrder can return null on error, which is treated like
            // having no lists.
            if(c == null || c.getCount() < 1)
            {
                return allLists;
            }
            if(c.getCount() > 0)
            {
                boolean nextItemAvailable = c.moveToFirst();
                while(nextItemAvailable)
                {
                    MyList myList = extractMyListFromCursor(c);
                    allLists.add(myList);
                    nextItemAvailable = c.moveToNext();
                }
            }
        }
        catch(Exception e)
        {
            Log.e("uc_mylists_query","Unable to query for all lists ",e);
        }
        finally {
            if(c!=null && !c.isClosed())
            {
                c.close();
            }
        }
        return allLists;
    }

    /**
     * Every list row, including deleted and hidden ones, for the upload; an empty list on failure.
     */
    public List<MyList> getAllListsForSync()
    {
        Cursor c = null;
        List<MyList> allLists = new ArrayList<MyList>();
        try
        {
            c = getAllListsCursorForSync();
            if(c == null || c.getCount() < 1)
            {
                return allLists;
            }
            if(c.getCount() > 0)
            {
                boolean nextItemAvailable = c.moveToFirst();
                while(nextItemAvailable)
                {
                    MyList myList = extractMyListFromCursor(c);
                    allLists.add(myList);
                    nextItemAvailable = c.moveToNext();
                }
            }
        }
        catch(Exception e)
        {
            Log.e("uc_mylists_query","Unable to query for all lists ",e);
        }
        finally {
            if(c!=null && !c.isClosed())
            {
                c.close();
            }
        }
        return allLists;
    }

    /**
     * Changed categories of one list for the upload; an empty list when none changed or on
     * failure.
     */
    public List<Category> getAllCategoriesForSync(long since, String myListsLinkId)
    {
        Cursor c = null;
        List<Category> allCategories = new ArrayList<Category>();
        try
        {
            c = getAllCategoriesCursorForSync(since, myListsLinkId);
            if(c == null || c.getCount() < 1)
            {
                return allCategories;
            }
            if(c.getCount() > 0)
            {
                boolean nextItemAvailable = c.moveToFirst();
                while(nextItemAvailable)
                {
                    Category category = extractCategoryFromCursor(c);
                    allCategories.add(category);
                    nextItemAvailable = c.moveToNext();
                }
            }
        }
        catch(Exception e)
        {
            Log.e("uc_cat_query","Unable to query for all categories ",e);
        }
        finally {
            if(c!=null && !c.isClosed())
            {
                c.close();
            }
        }
        return allCategories;
    }

    /**
     * Changed items of one list for the upload; an empty list when none changed or on failure.
     */
    public List<ItemList> getAllItemsForSync(long sinceDelta, String myListsLinkId)
    {
        Cursor c = null;
        List<ItemList> allItems = new ArrayList<ItemList>();
        try
        {
            c = getAllItemsCursorForSync(sinceDelta, myListsLinkId);
            if(c == null || c.getCount() < 1)
            {
                return allItems;
            }
            if(c.getCount() > 0)
            {
                boolean nextItemAvailable = c.moveToFirst();
                while(nextItemAvailable)
                {
                    ItemList itemList = extractListItemFromCursor(c);
                    allItems.add(itemList);
                    nextItemAvailable = c.moveToNext();
                }
            }
        }
        catch(Exception e)
        {
            Log.e("uc_item_query","Unable to query for all items ",e);
        }
        finally {
            if(c!=null && !c.isClosed())
            {
                c.close();
            }
        }
        return allItems;
    }

    /**
     * True only when more than one undeleted share exists. Example: the creator plus one invitee
     * gives 2 and true; the creator alone gives 1 and false.
     */
    public boolean isListShared(String myListsLinkId)
    {
        List<UserList> userLists = getAllUnDeletedUserListsForSync(myListsLinkId);
        if(userLists != null && userLists.size() > 1)
        {
            return true;
        }
        return false;
    }

    /**
     * Undeleted shares of one list, whatever their delta.
     */
    public List<UserList> getAllUnDeletedUserListsForSync(String myListsLinkId)
    {
        Cursor c = null;
        List<UserList> allUserLists = new ArrayList<UserList>();
        try
        {
            c = getAllUndeletedUserListsCursorForSync(myListsLinkId);
            if(c == null || c.getCount() < 1)
            {
                return allUserLists;
            }
            if(c.getCount() > 0)
            {
                boolean nextItemAvailable = c.moveToFirst();
                while(nextItemAvailable)
                {
                    UserList userList = extractUserListFromCursor(c);
                    allUserLists.add(userList);
                    nextItemAvailable = c.moveToNext();
                }
            }
        }
        catch(Exception e)
        {
            Log.e("uc_ulist_query","Unable to query for all user lists ",e);
        }
        finally {
            if(c!=null && !c.isClosed())
            {
                c.close();
            }
        }
        return allUserLists;
    }

    /**
     * Shares of one list changed after since, removed ones included.
     */
    public List<UserList> getAllUserListsForSync(long since, String myListsLinkId)
    {
        Cursor c = null;
        List<UserList> allUserLists = new ArrayList<UserList>();
        try
        {
            c = getAllUserListsCursorForSync(since, myListsLinkId);
            if(c == null || c.getCount() < 1)
            {
                return allUserLists;
            }
            if(c.getCount() > 0)
            {
                boolean nextItemAvailable = c.moveToFirst();
                while(nextItemAvailable)
                {
                    UserList userList = extractUserListFromCursor(c);
                    allUserLists.add(userList);
                    nextItemAvailable = c.moveToNext();
                }
            }
        }
        catch(Exception e)
        {
            Log.e("uc_ulist_query","Unable to query for all user lists ",e);
        }
        finally {
            if(c!=null && !c.isClosed())
            {
                c.close();
            }
        }
        return allUserLists;
    }

    /**
     * Reads, besides the display fields, the four sync bookkeeping columns getSyncableContent
     * relies on.
     */
    private static MyList extractMyListFromCursor(Cursor c)
    {
        MyList myList = new MyList();
        myList.setId(c.getLong(c.getColumnIndex("_id")));
        myList.setMyListsLinkId(c.getString(c.getColumnIndex("ML_ID")));
        myList.setOrder(c.getInt(c.getColumnIndex("ML_ORDER")));
        myList.setMaxDelta(c.getLong(c.getColumnIndex("ML_MAX_DELTA")));
        myList.setTitle(c.getString(c.getColumnIndex("O_TITLE")));
        myList.setTitleDelta(c.getLong(c.getColumnIndex("O_TITLE_DELTA")));
        myList.setTitleLmd(c.getLong(c.getColumnIndex("O_TITLE_LMD")));
        myList.setStatus(c.getInt(c.getColumnIndex("O_STATUS")));
        myList.setStatusDelta(c.getLong(c.getColumnIndex("O_STATUS_DELTA")));
        myList.setStatusLmd(c.getLong(c.getColumnIndex("O_STATUS_LMD")));
        // ML_CURR_LATEST_CLIENT_DELTA is the counter each edit increments; the next three hold the
        // delta sent, the delta the server confirmed, and the server's own delta.
        myList.setCurrentLatestClientDelta(c.getLong(c.getColumnIndex("ML_CURR_LATEST_CLIENT_DELTA")));
        myList.setClientDeltaSentToServer(c.getLong(c.getColumnIndex("ML_CLIENT_DELTA_SENT_SERVER")));
        myList.setClientDeltaSyncedWithServer(c.getLong(c.getColumnIndex("ML_CLIENT_DELTA_SYNC_SERVER")));
        // Copied into each ListDto so the server can tell which of its changes the client already
        // has.
        myList.setServerDeltaAlreadySyncedWithClient(c.getLong(c.getColumnIndex("ML_SERVER_DELTA")));
        return myList;
    }

    /**
     * Public and static like extractListItemFromCursor; the cursor must carry every plfr_user_list
     * column named here.
     */
    public static UserList extractUserListFromCursor(Cursor c)
    {
        UserList userList = new UserList();
        userList.setId(c.getLong(c.getColumnIndex("_id")));
        userList.setEmailId(c.getString(c.getColumnIndex("UL_EMAIL_ID")));
        userList.setMyListsLinkId(c.getString(c.getColumnIndex("ML_ID")));
        userList.setMaxDelta(c.getLong(c.getColumnIndex("UL_MAX_DELTA")));
        userList.setOrder(c.getInt(c.getColumnIndex("UL_ORDER")));
        userList.setOrderDelta(c.getLong(c.getColumnIndex("UL_ORDER_DELTA")));
        userList.setOrderLmd(c.getLong(c.getColumnIndex("UL_ORDER_LMD")));
        // Owner status 1 marks the creator's share, as written by addNewListWithoutTransaction;
        // amIListOwner checks for it.
        userList.setOwnerStatus(c.getInt(c.getColumnIndex("UL_O_STATUS")));
        userList.setOwnerStatusDelta(c.getLong(c.getColumnIndex("UL_O_STATUS_DELTA")));
        userList.setOwnerStatusLmd(c.getLong(c.getColumnIndex("UL_O_STATUS_LMD")));
        userList.setStatus(c.getInt(c.getColumnIndex("UL_STATUS")));
        userList.setStatusDelta(c.getLong(c.getColumnIndex("UL_STATUS_DELTA")));
        userList.setStatusLmd(c.getLong(c.getColumnIndex("UL_STATUS_LMD")));
        userList.setAppId(c.getInt(c.getColumnIndex("UL_APP_ID")));
        userList.setAppIdDelta(c.getLong(c.getColumnIndex("UL_APP_ID_DELTA")));
        userList.setAppIdLmd(c.getLong(c.getColumnIndex("UL_APP_ID_LMD")));
        return userList;
    }

    /**
     * Finds an item by _id whatever its status; null when missing, duplicated or on error.
     */
    public ItemList getItem(Long id)
    {
        Cursor c = null;
        ItemList theItem=null;
        try {
            c = db.query(false, "plfr_list", null, "_id = "+id, null, null, null, null, null);
            if (c == null || c.getCount() > 1 || c.getCount() < 1) {
                return null;
            }
            if (c.getCount() > 0) {
                c.moveToFirst();
            }
            theItem = extractListItemFromCursor(c);
        } catch (Exception e) {
            Log.e("uc_item_query", "Unable to query for itemid "+id, e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return theItem;
    }

    /**
     * Finds an item by its I_ID guid; the sync merge uses this to choose between update and
     * insert.
     */
    public ItemList getItem(String itemGuid)
    {
        Cursor c = null;
        ItemList theItem=null;
        try {
            c = db.query(false, "plfr_list", null, "I_ID = ?", new String[] { String.valueOf(itemGuid) }, null, null, null, null);
            if (c == null || c.getCount() > 1 || c.getCount() < 1) {
                return null;
            }
            if (c.getCount() > 0) {
                c.moveToFirst();
            }
            theItem = extractListItemFromCursor(c);
        } catch (Exception e) {
            Log.e("uc_item_query", "Unable to query for itemid "+itemGuid, e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return theItem;
    }

    /**
     * Writes a list order into plfr_my_lists without a delta and into the current user's share row
     * with one; returns the rows changed in both tables, so up to 2 per call.
     */
    private int editMyListsOrderWithoutTransaction(String myListsLinkId, int newOrderValue, long latestDeltaOfTable)
    {
        int noOfRecordsAffected = 0;

        ContentValues args = new ContentValues();
        args.put("ML_ORDER", newOrderValue);
        noOfRecordsAffected = noOfRecordsAffected + db.update("plfr_my_lists", args, "ML_ID = ?", new String[] { String.valueOf(myListsLinkId) });

        // Only the current username's share row changes; other members' share rows keep their own
        // order for this list.
        final String userName = getUsername();
        final long timeNow = GeneralUtility.getCurrentTime();

        ContentValues args2 = new ContentValues();
        args2.put("UL_MAX_DELTA", latestDeltaOfTable);
        args2.put("UL_ORDER", newOrderValue);
        args2.put("UL_ORDER_DELTA", latestDeltaOfTable);
        args2.put("UL_ORDER_LMD", timeNow);

        noOfRecordsAffected = noOfRecordsAffected + db.update("plfr_user_list", args2, "ML_ID = ? and UL_EMAIL_ID = ?", new String[] { String.valueOf(myListsLinkId), String.valueOf(userName) });

        return noOfRecordsAffected;
    }


    /**
     * Renames a category and stamps the title delta; the list's counter rises only if the row
     * existed.
     */
    public void editCategory(Long id, String title)
    {
        db.beginTransaction();
        try
        {
            // A missing id makes category null and the next line throw, and the catch leaves the
            // rename undone.
            Category category = getCategory(id);
            String myListsLinkId = category.getMyListsLinkId();

            long latestDeltaOfTable = getCurrentLatestClientDelta(myListsLinkId);
            ++latestDeltaOfTable;
            final long timeNow = GeneralUtility.getCurrentTime();

            ContentValues initialValues = new ContentValues();
            initialValues.put("O_TITLE", title);
            initialValues.put("O_TITLE_DELTA", latestDeltaOfTable);
            initialValues.put("O_TITLE_LMD", timeNow);
            initialValues.put("C_MAX_DELTA", latestDeltaOfTable);

            // Status is not checked, so a deleted category can still be renamed.
            int noOfRecordsAffected = db.update("plfr_category", initialValues, "_id = "+id, null);

            if(noOfRecordsAffected>0)
            {
                updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, latestDeltaOfTable);
            }
            db.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            Log.e("uc_cat_update","Unable to update category with id ="+id,e);
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * The caller supplies the delta and stores the list's counter itself; returns 1 when the row
     * exists, else 0.
     */
    private int editCategoryOrderWithoutTransaction(Long id, int newOrderValue, long latestDeltaOfTable)
    {
        final long timeNow = GeneralUtility.getCurrentTime();

        ContentValues initialValues = new ContentValues();
        initialValues.put("C_ORDER", newOrderValue);
        initialValues.put("C_ORDER_DELTA", latestDeltaOfTable);
        initialValues.put("C_ORDER_LMD", timeNow);
        initialValues.put("C_MAX_DELTA", latestDeltaOfTable);

        return db.update("plfr_category", initialValues, "_id = "+id, null);
    }

    /**
     * Stamps all five editable fields with one delta and one time even when only one changed, so
     * all five are sent at the next sync and each wins any LMD comparison against older server
     * values.
     */
    public void editItem(Long id, String title, String notes, float quantity, float measurementAmount, String measurementUnit)
    {
        db.beginTransaction();
        try
        {
            // A missing item throws on the next line, so the catch logs it and nothing changes.
            ItemList item = getItem(id);
            String myListsLinkId = item.getMyListsLinkId();

            long latestDeltaOfTable = getCurrentLatestClientDelta(myListsLinkId);
            ++latestDeltaOfTable;
            final long timeNow = GeneralUtility.getCurrentTime();

            ContentValues initialValues = new ContentValues();
            initialValues.put("O_TITLE", title);
            initialValues.put("O_TITLE_DELTA", latestDeltaOfTable);
            initialValues.put("O_TITLE_LMD", timeNow);

            initialValues.put("I_NOTES", notes);
            initialValues.put("I_NOTES_DELTA", latestDeltaOfTable);
            initialValues.put("I_NOTES_LMD", timeNow);

            initialValues.put("I_QTY", quantity);
            initialValues.put("I_QTY_DELTA", latestDeltaOfTable);
            initialValues.put("I_QTY_LMD", timeNow);

            initialValues.put("I_MSR_A", measurementAmount);
            initialValues.put("I_MSR_A_DELTA", latestDeltaOfTable);
            initialValues.put("I_MSR_A_LMD", timeNow);

            initialValues.put("I_MSR_U", measurementUnit);
            initialValues.put("I_MSR_U_DELTA", latestDeltaOfTable);
            initialValues.put("I_MSR_U_LMD", timeNow);

            initialValues.put("I_MAX_DELTA", latestDeltaOfTable);
            // No status filter, so a deleted item can still be edited.
            int noOfRecordsAffected = db.update("plfr_list", initialValues, "_id = "+id, null);

            if(noOfRecordsAffected>0)
            {
                updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, latestDeltaOfTable);
            }
            db.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            Log.e("uc_item_update","Unable to update item with id ="+id,e);
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * Sets I_ORDER with the caller's delta; used by the swaps, the map reorder and the
     * insert-before and insert-after loops.
     */
    private int editItemOrderWithoutTransaction(Long id,
                                                int updateOrder, long delta)
    {
        long lmd = GeneralUtility.getCurrentTime();
        ContentValues updateList = new ContentValues();

        updateList.put("I_ORDER", updateOrder);
        updateList.put("I_ORDER_DELTA", delta);
        updateList.put("I_ORDER_LMD", lmd);
        updateList.put("I_MAX_DELTA", delta);

        return db.update("plfr_list", updateList,
                "_id = " + id, null);
    }

    /**
     * Returns the highest C_ORDER in the list, deleted categories included, or 0 when there are
     * none or the query fails; new categories take this plus one.
     */
    private int getMaxCategoryOrder(String myListsLinkId)
    {
        int maxOrder = 0;
        Cursor results = null;
        try
        {
            // No status filter, so orders held by deleted categories are never handed out again.
            results = db.query(false, "plfr_category",
                    null, "ML_ID = ?",
                    new String[] { myListsLinkId },
                    null, null,
                    "C_ORDER" +
                            " DESC ",
                    "1");

            if (results == null || results.getCount() < 1)
            {
                return maxOrder;
            }

            if (results.getCount() > 0)
                results.moveToFirst();

            maxOrder = results.getInt(results.getColumnIndex("C_ORDER"));
        }
        catch (Exception e)
        {
            Log.e("uc_cat_query", "Unable to query for maximum category order ", e);
        }
        finally
        {
            if (results != null && !results.isClosed())
            {
                results.close();
            }
        }

        return maxOrder;
    }

    /**
     * Reads the list's edit counter; 0 for an unknown link. Every editing method adds one to this
     * and writes the result back, so the counter only grows.
     */
    private long getCurrentLatestClientDelta(String myListsLinkId)
    {
        long latestClientDelta = 0;
        Cursor results = null;
        try
        {
            results = db.query(false, "plfr_my_lists",
                    null, "ML_ID = ?",
                    new String[] { myListsLinkId }, null, null, null, null);

            // An unknown link yields 0, so callers stamp 1 and their later counter update matches
            // no list row.
            if (results == null || results.getCount() < 1)
            {
                return latestClientDelta;
            }

            if (results.getCount() > 0)
                results.moveToFirst();

            latestClientDelta = results.getLong(results.getColumnIndex("ML_CURR_LATEST_CLIENT_DELTA"));
        }
        catch (Exception e)
        {
            Log.e("uc_mylists_query", "Unable to query for current latest client delta ", e);
        }
        finally
        {
            if (results != null && !results.isClosed())
            {
                results.close();
            }
        }

        return latestClientDelta;
    }

    /**
     * Delegates to DBOpenHelper so both classes read the username the same way; null when the row
     * is missing or duplicated.
     */
    public String getUsername()
    {
        return dbOpenHelper.getUsername(db);
    }

    /**
     * Returns the stored cloud password text, or null when the row is missing or duplicated.
     */
    public String getCloudPassword()
    {
        String cloudPassword = null;
        Cursor results = null;
        try
        {
            results = db.query(false, "plfr_settings",
                    null, "SE_KEY = 'p'",
                    null, null, null, null, null);

            if (results == null || results.getCount() > 1 ||
                    results.getCount() < 1)
            {
                return null;
            }

            if (results.getCount() > 0)
                results.moveToFirst();

            cloudPassword = results.getString(results.getColumnIndex("SE_VALUE"));
        }
        catch (Exception e)
        {
            Log.e("uc_settings_query", "Unable to query for cloud password ", e);
        }
        finally
        {
            if (results != null && !results.isClosed())
            {
                results.close();
            }
        }

        return cloudPassword;
    }

    /**
     * Builds the upload as JSON: one ListDto per list, each holding only the fields stamped after
     * the delta the server last confirmed. Lists with nothing new are marked synced up to their
     * current counter, and lists with changes record the delta sent.
     */
    public String getSyncableContent()
    {
        SyncDto json = new SyncDto();
        List<ListDto> listDtoList = new ArrayList<ListDto>();

        json.setMyLists(listDtoList);

        // Includes deleted and hidden lists, so their final status changes reach the server.
        List<MyList> myLists = getAllListsForSync();
        for (MyList myList : myLists)
        {
            boolean isChangesAvailable = false;
            ListDto listDto = new ListDto();
            // Every list is added, even unchanged ones, so the server always gets each guid and
            // the server delta the client last saw.
            listDtoList.add(listDto);
            listDto.setListGuid(myList.getMyListsLinkId());

            listDto.setClientsServerDeltaBeforeSync(myList.getServerDeltaAlreadySyncedWithClient() + "");

            // Example: counter 9, synced 6; since is 6 and only fields with deltas 7 to 9 go out.
            // With counter 6 and synced 6 this whole block is skipped.
            if (myList.getCurrentLatestClientDelta() > myList.getClientDeltaSyncedWithServer())
            {
                long sinceDelta = myList.getClientDeltaSyncedWithServer();

                // The list's own title and status are looked at only when the row's max delta
                // shows something on it changed.
                if (myList.getMaxDelta() > sinceDelta)
                {
                    if (myList.getTitleDelta() > sinceDelta)
                    {
                        isChangesAvailable = true;
                        listDto.setTitle(myList.getTitle());
                        listDto.setTitleLmd(myList.getTitleLmd() + "");
                    }

                    if (myList.getStatusDelta() > sinceDelta)
                    {
                        isChangesAvailable = true;
                        listDto.setStatus(myList.getStatus() + "");
                        listDto.setStatusLmd(myList.getStatusLmd() + "");
                    }
                }

                List<CategoryDto> categoryDtos = getSyncableCategoryUpdates(sinceDelta,
                        myList.getMyListsLinkId());
                // An empty result leaves categories unset in the DTO, and the same holds for items
                // and shares below.
                if (categoryDtos != null && categoryDtos.size() > 0)
                {
                    isChangesAvailable = true;
                    listDto.setCategories(categoryDtos);
                }

                List<ItemDto> itemDtos = getSyncableItemUpdates(sinceDelta,
                        myList.getMyListsLinkId());
                if (itemDtos != null && itemDtos.size() > 0)
                {
                    isChangesAvailable = true;
                    listDto.setItems(itemDtos);
                }

                List<UserListDto> userListDtos = getSyncableUserListUpdates(sinceDelta,
                        myList.getMyListsLinkId());
                if (userListDtos != null && userListDtos.size() > 0)
                {
                    isChangesAvailable = true;
                    listDto.setUserLists(userListDtos);
                }
            }

            // If the counter rose but no row qualified, the confirmed delta jumps straight to the
            // counter; nothing was sent, so nothing waits for the server.
            if (!isChangesAvailable)
            {
                updateClientDeltaSyncedWithServer(myList.getMyListsLinkId(),
                        myList.getCurrentLatestClientDelta());
            }
            else
            {
                // The sent delta is stored now, before any reply; the confirmed delta only moves
                // in updateServerSyncUpdates when the server's answer is applied.
                listDto.setClientsClientDeltaSentToServer(myList.getCurrentLatestClientDelta() + "");
                updateClientDeltaSentToServer(myList.getMyListsLinkId(),
                        myList.getCurrentLatestClientDelta());
            }
        }

        return json.toJson();
    }

    /**
     * Every row returned changed after sinceDelta, but each DTO carries only the fields whose own
     * delta is newer. Example: since 6, title delta 4 and order delta 7 sends only the sort order.
     */
    private List<CategoryDto> getSyncableCategoryUpdates(long sinceDelta, String myListGuid)
    {
        List<CategoryDto> categoryDtos = new ArrayList<CategoryDto>();

        List<Category> categories = getAllCategoriesForSync(sinceDelta, myListGuid);

        for (Category dbCat : categories)
        {
            CategoryDto categoryDto = new CategoryDto();
            // The guid always goes out, so the server can match the row even when only one field
            // is present.
            categoryDto.setCategoryGuid(dbCat.getListLinkId());
            // For the list link only its LMD is sent; the guid itself is the list this DTO sits
            // under.
            if (dbCat.getMyListsLinkIdDelta() > sinceDelta)
            {
                categoryDto.setListGuidLmd(dbCat.getMyListsLinkIdLmd() + "");
            }
            if (dbCat.getTitleDelta() > sinceDelta)
            {
                categoryDto.setTitle(dbCat.getTitle());
                categoryDto.setTitleLmd(dbCat.getTitleLmd() + "");
            }
            if (dbCat.getOrderDelta() > sinceDelta)
            {
                categoryDto.setSortOrder(dbCat.getOrder() + "");
                categoryDto.setSortOrderLmd(dbCat.getOrderLmd() + "");
            }
            if (dbCat.getStatusDelta() > sinceDelta)
            {
                categoryDto.setStatus(dbCat.getStatus() + "");
                categoryDto.setStatusLmd(dbCat.getStatusLmd() + "");
            }
            // Added even if no field passed its check, in which case only the guid is sent.
            categoryDtos.add(categoryDto);
        }

        return categoryDtos;
    }

    /**
     * Same per-field filter for items; the guid always goes out so the server can match the row.
     */
    private List<ItemDto> getSyncableItemUpdates(long sinceDelta, String myListGuid)
    {
        List<ItemDto> itemDtos = new ArrayList<ItemDto>();
        List<ItemList> items = getAllItemsForSync(sinceDelta, myListGuid);
        for (ItemList dbItem : items)
        {
            ItemDto itemDto = new ItemDto();
            itemDto.setItemGuid(dbItem.getItemId());
            // The category guid and its LMD travel together, so the server can move the item
            // between categories.
            if (dbItem.getCategoryLinkIdDelta() > sinceDelta)
            {
                itemDto.setCategoryGuid(dbItem.getCategoryLinkId());
                itemDto.setCategoryGuidLmd(dbItem.getCategoryLinkIdLmd() + "");
            }
            if (dbItem.getMyListsLinkIdDelta() > sinceDelta)
            {
                itemDto.setListGuidLmd(dbItem.getMyListsLinkIdLmd() + "");
            }
            if (dbItem.getTitleDelta() > sinceDelta)
            {
                itemDto.setTitle(dbItem.getTitle());
                itemDto.setTitleLmd(dbItem.getTitleLmd() + "");
            }
            if (dbItem.getOrderDelta() > sinceDelta)
            {
                itemDto.setSortOrder(dbItem.getOrder() + "");
                itemDto.setSortOrderLmd(dbItem.getOrderLmd() + "");
            }
            if (dbItem.getNotesDelta() > sinceDelta)
            {
                itemDto.setNotes(dbItem.getNotes());
                itemDto.setNotesLmd(dbItem.getNotesLmd() + "");
            }
            if (dbItem.getStateDelta() > sinceDelta)
            {
                itemDto.setState(dbItem.getState() + "");
                itemDto.setStateLmd(dbItem.getStateLmd() + "");
            }
            if (dbItem.getQuantityDelta() > sinceDelta)
            {
                itemDto.setQuantity(dbItem.getQuantity() + "");
                itemDto.setQuantityLmd(dbItem.getQuantityLmd() + "");
            }
            if (dbItem.getMeasurementAmountDelta() > sinceDelta)
            {
                itemDto.setMeasurementAmount(dbItem.getMeasurementAmount() + "");
                itemDto.setMeasurementAmountLmd(dbItem.getMeasurementAmountLmd() + "");
            }
            if (dbItem.getMeasurementUnitDelta() > sinceDelta)
            {
                itemDto.setMeasurementUnit(dbItem.getMeasurementUnit());
                itemDto.setMeasurementUnitLmd(dbItem.getMeasurementUnitLmd() + "");
            }
            // A status of 2 sent here is how a local delete reaches the server.
            if (dbItem.getStatusDelta() > sinceDelta)
            {
                itemDto.setStatus(dbItem.getStatus() + "");
                itemDto.setStatusLmd(dbItem.getStatusLmd() + "");
            }

            itemDtos.add(itemDto);
        }

        return itemDtos;
    }

    /**
     * Share DTOs are keyed by email; the list guid comes from the enclosing ListDto.
     */
    private List<UserListDto> getSyncableUserListUpdates(long sinceDelta, String myListGuid)
    {
        List<UserListDto> userListDtos = new ArrayList<UserListDto>();
        List<UserList> userLists = getAllUserListsForSync(sinceDelta, myListGuid);

        for (UserList dbUserList : userLists)
        {
            UserListDto userListDto = new UserListDto();
            userListDto.setEmailId(dbUserList.getEmailId());
            if (dbUserList.getOrderDelta() > sinceDelta)
            {
                userListDto.setSortOrder(dbUserList.getOrder() + "");
                userListDto.setSortOrderLmd(dbUserList.getOrderLmd() + "");
            }
            // Owner status travels with its own LMD like every other field.
            if (dbUserList.getOwnerStatusDelta() > sinceDelta)
            {
                userListDto.setOwnerStatus(dbUserList.getOwnerStatus() + "");
                userListDto.setOwnerStatusLmd(dbUserList.getOwnerStatusLmd() + "");
            }
            if (dbUserList.getStatusDelta() > sinceDelta)
            {
                userListDto.setStatus(dbUserList.getStatus() + "");
                userListDto.setStatusLmd(dbUserList.getStatusLmd() + "");
            }
            if (dbUserList.getAppIdDelta() > sinceDelta)
            {
                userListDto.setAppId(dbUserList.getAppId() + "");
                userListDto.setAppIdLmd(dbUserList.getAppIdLmd() + "");
            }

            userListDtos.add(userListDto);
        }

        return userListDtos;
    }

    /**
     * Parses the server reply and applies each list's changes, returning the combined status; only
     * an overall 55 leads to any local change.
     */
    public int applyCloudSyncChanges(String jsonResult)
    {
        SyncDto json = new SyncDto();
        json.fromJson(jsonResult);

        // A missing or non-numeric status makes Integer.parseInt throw out of this method, before
        // anything is applied.
        int consolidatedSyncStatus = Integer.parseInt(json.getSyncStatus());

        // 55: success, 57: failure while applying the server updates
        if (consolidatedSyncStatus == 55)
        {
            List<ListDto> myLists = json.getMyLists();

            if (myLists != null)
            {
                // Each list is applied in its own transaction, so one failing list rolls back only
                // itself and the others keep their changes.
                for (ListDto serverMyListDto : myLists)
                {
                    int listSyncStatus = Integer.parseInt(serverMyListDto.getSyncStatus());
                    // A list reporting 55 leaves the running status as it is.
                    if (listSyncStatus != 55)
                    {
                        // Merges this list's status into the running one under
                        // getConsolidatedSyncStatus's rules.
                        consolidatedSyncStatus = getConsolidatedSyncStatus(
                                consolidatedSyncStatus, listSyncStatus);
                    }

                    try
                    {
                        // Applied even when the list reported a non-55 status, so whatever data it
                        // carries is still merged.
                        updateServerSyncUpdates(serverMyListDto);
                    }
                    catch (Exception e)
                    {
                        // A list that could not be applied adds 57 to the running status.
                        consolidatedSyncStatus = getConsolidatedSyncStatus(
                                consolidatedSyncStatus, 57);
                    }
                }
            }
        }

        return consolidatedSyncStatus;
    }

	/**
	 * Update the client tables with all incoming server changes + update client sync details
	 *
	 * @param serverListDto Server data to update the client tables (can be 1st pull as well)
	 */
	private void updateServerSyncUpdates(ListDto serverListDto) throws Exception {
		//	Update the server delta, sync with client and data in all tables with server
		if (serverListDto != null) {
			// Start transaction for the bulk inserts
			db.beginTransaction();

			// Server guids are used directly as local link ids, so the same list, category, item
			// or share has the same key on every device.
			try {
				// Get mylist for this server list
				String myListsLinkId = serverListDto.getListGuid();
				// getMyList by link id finds the list whatever its status, so a locally deleted
				// copy is updated instead of duplicated.
				MyList dbMyList = getMyList(myListsLinkId);
				// Start value only; both branches below set it before any field is stamped.
				long clientDeltaSyncedWithServer = 1L;

				// Update the my list link id details if it was already existing in the database
				if (dbMyList != null) {
					// Get the updated values
					clientDeltaSyncedWithServer = dbMyList.getClientDeltaSyncedWithServer();

					ContentValues myListOldValues = new ContentValues();

					//	Add the new client delta synced with server
					if (GeneralUtility.isValid(serverListDto.getClientDeltaSyncedWithServer())) {
						// This number stamps every field merged in this call and also becomes
						// ML_CLIENT_DELTA_SYNC_SERVER. getSyncableContent sends only deltas above
						// that value, so merged fields are not echoed back unless edited locally
						// again.
						clientDeltaSyncedWithServer = Long.parseLong(serverListDto.getClientDeltaSyncedWithServer());

						if (dbMyList.getClientDeltaSyncedWithServer() != clientDeltaSyncedWithServer) {
							myListOldValues.put("ML_CLIENT_DELTA_SYNC_SERVER", clientDeltaSyncedWithServer);
						}
					}

					//	Add the new max server delta synced with client
					if (GeneralUtility.isValid(serverListDto.getServerDeltaAfterSync())) {
						// Stored only when it differs, so an unchanged reply adds nothing to the
						// update.
						long serverDeltaAfterSync = Long.parseLong(serverListDto.getServerDeltaAfterSync());

						if (dbMyList.getServerDeltaAlreadySyncedWithClient() != serverDeltaAfterSync) {
							myListOldValues.put("ML_SERVER_DELTA", serverDeltaAfterSync);
						}
					}

					//	Should I update the max_delta?
					boolean shouldIUpdateMaxDelta = false;

					//	Check if the incoming server title is > than client title
					if (GeneralUtility.isValid(serverListDto.getTitleLmd())) {
						// Parsed only when the LMD is present; a present but malformed number
						// throws and rolls back this list.
						long serverTitleLmd = Long.parseLong(serverListDto.getTitleLmd());

						// Strictly newer wins and equal times keep the local value. Example: local
						// 1000, server 1200 takes the server title; server 1000 keeps the local
						// one.
						if (dbMyList.getTitleLmd() < serverTitleLmd) {
							shouldIUpdateMaxDelta = true;

							myListOldValues.put("O_TITLE", serverListDto.getTitle());
							myListOldValues.put("O_TITLE_DELTA", clientDeltaSyncedWithServer);
							myListOldValues.put("O_TITLE_LMD", serverTitleLmd);
						}
					}

					//	Check if the incoming server status is > than client status
					if (GeneralUtility.isValid(serverListDto.getStatusLmd())) {
						long serverStatusLmd = Long.parseLong(serverListDto.getStatusLmd());

						if (dbMyList.getStatusLmd() < serverStatusLmd) {
							shouldIUpdateMaxDelta = true;

							// Parsed only when its LMD is newer; Integer.parseInt throws on a null
							// status, rolling back this list.
							myListOldValues.put("O_STATUS", Integer.parseInt(serverListDto.getStatus()));
							myListOldValues.put("O_STATUS_DELTA", clientDeltaSyncedWithServer);
							myListOldValues.put("O_STATUS_LMD", serverStatusLmd);
						}
					}

					//	Update the max delta with the new clientDelta sync
					if (shouldIUpdateMaxDelta && dbMyList.getMaxDelta() < clientDeltaSyncedWithServer) {
						// The max delta is only raised, never lowered, so a local change already
						// stamped higher still goes out at the next upload.
						myListOldValues.put("ML_MAX_DELTA", clientDeltaSyncedWithServer);
					}

					//	Only update the record if there is something new update in client
					if (myListOldValues.size() > 0) {
						// Updated by link id; ML_ORDER and ML_PERMIT come from this account's
						// share row further down, not from the list DTO.
						db.update("plfr_my_lists", myListOldValues, "ML_ID = ?",
								new String[] { String.valueOf(myListsLinkId) });
					}
				}
				//	Else create the new my list link id details
				else {
					// A list first seen from the server starts with all three counters at 1, so
					// local edits on it are stamped 2 and up and will be uploaded.
					clientDeltaSyncedWithServer = 1;

					// Insert the new my list record
					ContentValues myListNewValues = new ContentValues();

					myListNewValues.put("ML_ID", myListsLinkId);
					myListNewValues.put("ML_CURR_LATEST_CLIENT_DELTA", clientDeltaSyncedWithServer);
					myListNewValues.put("ML_CLIENT_DELTA_SENT_SERVER", clientDeltaSyncedWithServer);
					myListNewValues.put("ML_CLIENT_DELTA_SYNC_SERVER", clientDeltaSyncedWithServer);

					//	Add the new max server delta synced with client
					if (GeneralUtility.isValid(serverListDto.getServerDeltaAfterSync())) {
						// The server delta is stored so the next upload tells the server how far
						// this client is.
						myListNewValues.put("ML_SERVER_DELTA", Long.parseLong(serverListDto.getServerDeltaAfterSync()));
					}

					// The max delta equals the synced delta, so nothing of this insert is sent
					// back.
					myListNewValues.put("ML_MAX_DELTA", clientDeltaSyncedWithServer);

					//	Insert the title if passed in the dto
					if (GeneralUtility.isValid(serverListDto.getTitleLmd())) {
						// Fields are written only when their LMD is present; the others keep
						// column defaults or stay null.
						myListNewValues.put("O_TITLE", serverListDto.getTitle());
						myListNewValues.put("O_TITLE_DELTA", clientDeltaSyncedWithServer);
						myListNewValues.put("O_TITLE_LMD", Long.parseLong(serverListDto.getTitleLmd()));
					}

					//	Insert the status if passed in the dto
					if (GeneralUtility.isValid(serverListDto.getStatusLmd())) {
						myListNewValues.put("O_STATUS", Integer.parseInt(serverListDto.getStatus()));
						myListNewValues.put("O_STATUS_DELTA", clientDeltaSyncedWithServer);
						myListNewValues.put("O_STATUS_LMD", Long.parseLong(serverListDto.getStatusLmd()));
					}

					// New lists start at order 1 and permitted; this account's share row later in
					// the reply can change both.
					myListNewValues.put("ML_ORDER", 1);
					myListNewValues.put("ML_PERMIT", 1);

					//	Execute the insert
					db.insert("plfr_my_lists", null, myListNewValues);
				}

				// Get all categories from the server list dto and update the tables
				List<CategoryDto> categoryDtos = serverListDto.getCategories();
				// The DTO may carry no categories at all, which is left as no change.
				if (categoryDtos != null) {
					for (CategoryDto categoryDto : categoryDtos) {
						// Categories are matched by C_ID across all lists, so a category arriving
						// under a different list is found and, with a newer list-link LMD, pointed
						// at this list.
						String categoryGuid = categoryDto.getCategoryGuid();

						// Get the updated values
						Category dbCategory = getCategory(categoryGuid);

						// Update the category details if it was already existing in the database
						if (dbCategory != null) {
							ContentValues categoryOldValues = new ContentValues();

							//	Check if the incoming item list guid is > than client list guid
							if (GeneralUtility.isValid(categoryDto.getListGuidLmd())) {
								long serverListGuidLmd = Long.parseLong(categoryDto.getListGuidLmd());

								if (dbCategory.getMyListsLinkIdLmd() < serverListGuidLmd) {
									// The DTO carries only the LMD of the list link; the link
									// itself is taken to be the list this reply belongs to.
									categoryOldValues.put("ML_ID", myListsLinkId);
									categoryOldValues.put("ML_ID_DELTA", clientDeltaSyncedWithServer);
									categoryOldValues.put("ML_ID_LMD", serverListGuidLmd);
								}
							}

							//	Check if the incoming title is > than client title
							if (GeneralUtility.isValid(categoryDto.getTitleLmd())) {
								long serverTitleLmd = Long.parseLong(categoryDto.getTitleLmd());

								if (dbCategory.getTitleLmd() < serverTitleLmd) {
									categoryOldValues.put("O_TITLE", categoryDto.getTitle());
									categoryOldValues.put("O_TITLE_DELTA", clientDeltaSyncedWithServer);
									categoryOldValues.put("O_TITLE_LMD", serverTitleLmd);
								}
							}

							//	Check if the incoming status is > than client status
							if (GeneralUtility.isValid(categoryDto.getStatusLmd())) {
								long serverStatusLmd = Long.parseLong(categoryDto.getStatusLmd());

								if (dbCategory.getStatusLmd() < serverStatusLmd) {
									categoryOldValues.put("O_STATUS", Integer.parseInt(categoryDto.getStatus()));
									categoryOldValues.put("O_STATUS_DELTA", clientDeltaSyncedWithServer);
									categoryOldValues.put("O_STATUS_LMD", serverStatusLmd);
								}
							}

							//	Check if the incoming sort order is > than client sort order
							if (GeneralUtility.isValid(categoryDto.getSortOrderLmd())) {
								long serverSortOrderLmd = Long.parseLong(categoryDto.getSortOrderLmd());

								// Example: local order LMD 500, server 700 with order 4: C_ORDER
								// becomes 4 stamped with the synced delta and LMD 700.
								if (dbCategory.getOrderLmd() < serverSortOrderLmd) {
									categoryOldValues.put("C_ORDER", Integer.parseInt(categoryDto.getSortOrder()));
									categoryOldValues.put("C_ORDER_DELTA", clientDeltaSyncedWithServer);
									categoryOldValues.put("C_ORDER_LMD", serverSortOrderLmd);
								}
							}

							//	Only if something is created, then update the max delta for the client
							if (categoryOldValues.size() > 0 && dbCategory.getMaxDelta() < clientDeltaSyncedWithServer) {
								// Raised only when some field changed and only upward, as for the
								// list row.
								categoryOldValues.put("C_MAX_DELTA", clientDeltaSyncedWithServer);
							}

							//	Only if something is created, then update the record.
							if (categoryOldValues.size() > 0) {
								// Skipped entirely when every field was older or absent, so an
								// unchanged category costs no write.
								db.update("plfr_category", categoryOldValues, "C_ID = ?",
										new String[] { String.valueOf(categoryGuid) });
							}
						}
						// Else insert into the database the new values
						else {
							// Insert the new category
							ContentValues categoryNewValues = new ContentValues();

							// The server guid becomes C_ID, so later replies find this row through
							// getCategory.
							categoryNewValues.put("C_ID", categoryGuid);

							//	Add the new mylist link id if passed in the dto
							if (GeneralUtility.isValid(categoryDto.getListGuidLmd())) {
								categoryNewValues.put("ML_ID", myListsLinkId);
								categoryNewValues.put("ML_ID_DELTA", clientDeltaSyncedWithServer);
								categoryNewValues.put("ML_ID_LMD", Long.parseLong(categoryDto.getListGuidLmd()));
							}

							//	New record, so set the max delta
							categoryNewValues.put("C_MAX_DELTA", clientDeltaSyncedWithServer);

							//	Add the title if passed in the dto
							if (GeneralUtility.isValid(categoryDto.getTitleLmd())) {
								categoryNewValues.put("O_TITLE", categoryDto.getTitle());
								categoryNewValues.put("O_TITLE_DELTA", clientDeltaSyncedWithServer);
								categoryNewValues.put("O_TITLE_LMD", Long.parseLong(categoryDto.getTitleLmd()));
							}

							//	Add the status if passed in the dto
							if (GeneralUtility.isValid(categoryDto.getStatusLmd())) {
								categoryNewValues.put("O_STATUS", Integer.parseInt(categoryDto.getStatus()));
								categoryNewValues.put("O_STATUS_DELTA", clientDeltaSyncedWithServer);
								categoryNewValues.put("O_STATUS_LMD", Long.parseLong(categoryDto.getStatusLmd()));
							}

							//	Add the sort order if passed in the dto
							if (GeneralUtility.isValid(categoryDto.getSortOrderLmd())) {
								categoryNewValues.put("C_ORDER", Integer.parseInt(categoryDto.getSortOrder()));
								categoryNewValues.put("C_ORDER_DELTA", clientDeltaSyncedWithServer);
								categoryNewValues.put("C_ORDER_LMD", categoryDto.getSortOrderLmd());
							}

							// CREATED_BY is NOT NULL, so every insert sets it; user-added and
							// server rows use _guest and imported rows _solsavio.
							categoryNewValues.put("CREATED_BY", "_guest");

							// Execute the insert
							db.insert("plfr_category", null, categoryNewValues);
						}
					}
				}

				// Get all items from the server list dto and update the tables
				List<ItemDto> itemDtos = serverListDto.getItems();
				// The DTO may carry no items, which is left as no change.
				if (itemDtos != null) {
					for (ItemDto itemDto : itemDtos) {
						// Row _id values are local to each device, so the guid is the only key
						// shared with the server.
						String itemGuid = itemDto.getItemGuid();

						// Get the db updated values
						ItemList dbItem = getItem(itemGuid);

						// Update the item details if it was already existing in the database
						if (dbItem != null) {
							ContentValues itemOldValues = new ContentValues();

							//	Check if the incoming category guid is > than client category guid
							if (GeneralUtility.isValid(itemDto.getCategoryGuidLmd())) {
								long serverCategoryGuidLmd = Long.parseLong(itemDto.getCategoryGuidLmd());

								if (dbItem.getCategoryLinkIdLmd() < serverCategoryGuidLmd) {
									// Unlike the list link, the category link comes from the DTO,
									// so an item can move between categories through sync.
									itemOldValues.put("C_ID", itemDto.getCategoryGuid());
									itemOldValues.put("C_ID_DELTA", clientDeltaSyncedWithServer);
									itemOldValues.put("C_ID_LMD", serverCategoryGuidLmd);
								}
							}

							//	Check if the incoming item list guid is > than client item list guid
							if (GeneralUtility.isValid(itemDto.getListGuidLmd())) {
								long serverListGuidLmd = Long.parseLong(itemDto.getListGuidLmd());

								if (dbItem.getMyListsLinkIdLmd() < serverListGuidLmd) {
									// Only the LMD of the list link is used; the link is set to
									// the list being applied.
									itemOldValues.put("ML_ID", myListsLinkId);
									itemOldValues.put("ML_ID_DELTA", clientDeltaSyncedWithServer);
									itemOldValues.put("ML_ID_LMD", serverListGuidLmd);
								}
							}

							//	Check if the incoming title is > than client title
							if (GeneralUtility.isValid(itemDto.getTitleLmd())) {
								long serverTitleLmd = Long.parseLong(itemDto.getTitleLmd());

								if (dbItem.getTitleLmd() < serverTitleLmd) {
									itemOldValues.put("O_TITLE", itemDto.getTitle());
									itemOldValues.put("O_TITLE_DELTA", clientDeltaSyncedWithServer);
									itemOldValues.put("O_TITLE_LMD", serverTitleLmd);
								}
							}

							//	Check if the incoming sort order is > than client sort order
							if (GeneralUtility.isValid(itemDto.getSortOrderLmd())) {
								long serverSortOrderLmd = Long.parseLong(itemDto.getSortOrderLmd());

								if (dbItem.getOrderLmd() < serverSortOrderLmd) {
									itemOldValues.put("I_ORDER", Integer.parseInt(itemDto.getSortOrder()));
									itemOldValues.put("I_ORDER_DELTA", clientDeltaSyncedWithServer);
									itemOldValues.put("I_ORDER_LMD", serverSortOrderLmd);
								}
							}

							//	Check if the incoming notes is > than client notes
							if (GeneralUtility.isValid(itemDto.getNotesLmd())) {
								long serverNotesLmd = Long.parseLong(itemDto.getNotesLmd());

								if (dbItem.getNotesLmd() < serverNotesLmd) {
									itemOldValues.put("I_NOTES", itemDto.getNotes());
									itemOldValues.put("I_NOTES_DELTA", clientDeltaSyncedWithServer);
									itemOldValues.put("I_NOTES_LMD", serverNotesLmd);
								}
							}

							//	Check if the incoming state is > than client state
							if (GeneralUtility.isValid(itemDto.getStateLmd())) {
								long serverStateLmd = Long.parseLong(itemDto.getStateLmd());

								if (dbItem.getStateLmd() < serverStateLmd) {
									// STATE holds the checked flag, so a newer server value can
									// check or uncheck the item here.
									itemOldValues.put("STATE", Integer.parseInt(itemDto.getState()));
									itemOldValues.put("STATE_DELTA", clientDeltaSyncedWithServer);
									itemOldValues.put("STATE_LMD", serverStateLmd);
								}
							}

							//	Check if the incoming quantity is > than client quantity
							if (GeneralUtility.isValid(itemDto.getQuantityLmd())) {
								long serverQuantityLmd = Long.parseLong(itemDto.getQuantityLmd());

								if (dbItem.getQuantityLmd() < serverQuantityLmd) {
									// Float.parseFloat matches the REAL columns that
									// extractListItemFromCursor reads back with getFloat.
									itemOldValues.put("I_QTY", Float.parseFloat(itemDto.getQuantity()));
									itemOldValues.put("I_QTY_DELTA", clientDeltaSyncedWithServer);
									itemOldValues.put("I_QTY_LMD", serverQuantityLmd);
								}
							}

							//	Check if the incoming measurement amount is > than client measurement amount
							if (GeneralUtility.isValid(itemDto.getMeasurementAmountLmd())) {
								long serverMeasurementAmountLmd = Long.parseLong(itemDto.getMeasurementAmountLmd());

								if (dbItem.getMeasurementAmountLmd() < serverMeasurementAmountLmd) {
									itemOldValues.put("I_MSR_A", Float.parseFloat(itemDto.getMeasurementAmount()));
									itemOldValues.put("I_MSR_A_DELTA", clientDeltaSyncedWithServer);
									itemOldValues.put("I_MSR_A_LMD", serverMeasurementAmountLmd);
								}
							}

							//	Check if the incoming measurement unit is > than client measurement unit
							if (GeneralUtility.isValid(itemDto.getMeasurementUnitLmd())) {
								long serverMeasurementUnitLmd = Long.parseLong(itemDto.getMeasurementUnitLmd());

								if (dbItem.getMeasurementUnitLmd() < serverMeasurementUnitLmd) {
									itemOldValues.put("I_MSR_U", itemDto.getMeasurementUnit());
									itemOldValues.put("I_MSR_U_DELTA", clientDeltaSyncedWithServer);
									itemOldValues.put("I_MSR_U_LMD", serverMeasurementUnitLmd);
								}
							}

							//	Check if the incoming status is > than client status
							if (GeneralUtility.isValid(itemDto.getStatusLmd())) {
								long serverStatusLmd = Long.parseLong(itemDto.getStatusLmd());

								if (dbItem.getStatusLmd() < serverStatusLmd) {
									// A newer status of 2 from the server hides the item locally,
									// the same way a local delete does.
									itemOldValues.put("I_STATUS", Integer.parseInt(itemDto.getStatus()));
									itemOldValues.put("I_STATUS_DELTA", clientDeltaSyncedWithServer);
									itemOldValues.put("I_STATUS_LMD", serverStatusLmd);
								}
							}

							//	Only if something is created, then update the max delta for the client
							if (itemOldValues.size() > 0 && dbItem.getMaxDelta() < clientDeltaSyncedWithServer) {
								// Raised only when something changed and only upward, so a higher
								// local delta is kept for upload.
								itemOldValues.put("I_MAX_DELTA", clientDeltaSyncedWithServer);
							}

							//	Only if something is created, then update the record.
							if (itemOldValues.size() > 0) {
								// Keyed by I_ID, matching the lookup above.
								db.update("plfr_list", itemOldValues, "I_ID = ?",
										new String[] { String.valueOf(itemGuid) });
							}
						}
						// Else insert into the database the new values
						else {
							// Insert the new item
							ContentValues itemNewValues = new ContentValues();

							itemNewValues.put("I_ID", itemDto.getItemGuid());

							//	Add the new category link id if passed in the dto
							if (GeneralUtility.isValid(itemDto.getCategoryGuidLmd())) {
								// The category link and its LMD are written only when the DTO
								// gives the LMD.
								itemNewValues.put("C_ID", itemDto.getCategoryGuid());
								itemNewValues.put("C_ID_DELTA", clientDeltaSyncedWithServer);
								itemNewValues.put("C_ID_LMD", Long.parseLong(itemDto.getCategoryGuidLmd()));
							}

							//	New record, so set the max delta
							itemNewValues.put("I_MAX_DELTA", clientDeltaSyncedWithServer);

							//	Add the new item list link id if passed in the dto
							if (GeneralUtility.isValid(itemDto.getListGuidLmd())) {
								itemNewValues.put("ML_ID", myListsLinkId);
								itemNewValues.put("ML_ID_DELTA", clientDeltaSyncedWithServer);
								itemNewValues.put("ML_ID_LMD", Long.parseLong(itemDto.getListGuidLmd()));
							}

							//	Add the title if passed in the dto
							if (GeneralUtility.isValid(itemDto.getTitleLmd())) {
								itemNewValues.put("O_TITLE", itemDto.getTitle());
								itemNewValues.put("O_TITLE_DELTA", clientDeltaSyncedWithServer);
								itemNewValues.put("O_TITLE_LMD", Long.parseLong(itemDto.getTitleLmd()));
							}

							//	Add the sort order if passed in the dto
							if (GeneralUtility.isValid(itemDto.getSortOrderLmd())) {
								itemNewValues.put("I_ORDER", Integer.parseInt(itemDto.getSortOrder()));
								itemNewValues.put("I_ORDER_DELTA", clientDeltaSyncedWithServer);
								itemNewValues.put("I_ORDER_LMD", Long.parseLong(itemDto.getSortOrderLmd()));
							}

							//	Add the notes if passed in the dto
							if (GeneralUtility.isValid(itemDto.getNotesLmd())) {
								itemNewValues.put("I_NOTES", itemDto.getNotes());
								itemNewValues.put("I_NOTES_DELTA", clientDeltaSyncedWithServer);
								itemNewValues.put("I_NOTES_LMD", Long.parseLong(itemDto.getNotesLmd()));
							}

							//	Add the state if passed in the dto
							if (GeneralUtility.isValid(itemDto.getStateLmd())) {
								itemNewValues.put("STATE", Integer.parseInt(itemDto.getState()));
								itemNewValues.put("STATE_DELTA", clientDeltaSyncedWithServer);
								itemNewValues.put("STATE_LMD", Long.parseLong(itemDto.getStateLmd()));
							}

							//	Add the quantity if passed in the dto
							if (GeneralUtility.isValid(itemDto.getQuantityLmd())) {
								itemNewValues.put("I_QTY", Float.parseFloat(itemDto.getQuantity()));
								itemNewValues.put("I_QTY_DELTA", clientDeltaSyncedWithServer);
								itemNewValues.put("I_QTY_LMD", Long.parseLong(itemDto.getQuantityLmd()));
							}

							//	Add the measurement amount if passed in the dto
							if (GeneralUtility.isValid(itemDto.getMeasurementAmountLmd())) {
								itemNewValues.put("I_MSR_A", Float.parseFloat(itemDto.getMeasurementAmount()));
								itemNewValues.put("I_MSR_A_DELTA", clientDeltaSyncedWithServer);
								itemNewValues.put("I_MSR_A_LMD", Long.parseLong(itemDto.getMeasurementAmountLmd()));
							}

							//	Add the measurement unit if passed in the dto
							if (GeneralUtility.isValid(itemDto.getMeasurementUnitLmd())) {
								itemNewValues.put("I_MSR_U", itemDto.getMeasurementUnit());
								itemNewValues.put("I_MSR_U_DELTA", clientDeltaSyncedWithServer);
								itemNewValues.put("I_MSR_U_LMD", Long.parseLong(itemDto.getMeasurementUnitLmd()));
							}

							//	Add the status if passed in the dto
							if (GeneralUtility.isValid(itemDto.getStatusLmd())) {
								itemNewValues.put("I_STATUS", Integer.parseInt(itemDto.getStatus()));
								itemNewValues.put("I_STATUS_DELTA", clientDeltaSyncedWithServer);
								itemNewValues.put("I_STATUS_LMD", Long.parseLong(itemDto.getStatusLmd()));
							}

							// Server items are recorded with the same creator marker as user-added
							// items.
							itemNewValues.put("CREATED_BY", "_guest");

							// Execute the insert
							db.insert("plfr_list", null, itemNewValues);
						}
					}
				}

				// Get all userlists from the server list dto and update the tables
				List<UserListDto> userListDtos = serverListDto.getUserLists();
				// The DTO may carry no shares, which leaves every share row as it is.
				if (userListDtos != null) {
					for (UserListDto userListDto : userListDtos) {
						// Shares are matched by email within this list.
						String emailId = userListDto.getEmailId();

						// Get the db updated values
						UserList dbUserList = getUserList(emailId, myListsLinkId);

						// Get the email id of the current account
						String dbAccountEmailId = getUsername();

						// Get the new permit status
						int serverStatus = 1;
						// A missing status counts as 1, so only an explicit 2 can trigger the
						// purge below.
						if (GeneralUtility.isValid(userListDto.getStatus())) {
							// The status is parsed before knowing whether its LMD is newer; a
							// malformed value throws and rolls back this list.
							serverStatus = Integer.parseInt(userListDto.getStatus());
						}

						// If the server marks the current account's user list with status 2
						if (serverStatus == 2 && emailId.equals(dbAccountEmailId)) {
							// Remove the whole list locally, and stop: the later entries belong to it
							purgeMyListsWithoutTransaction(myListsLinkId);
							// The commit after the loop still runs, so the purge of this list is
							// kept even though later share entries are not processed.
							break;
						} else {
							// Update the user list details if it was already existing in the database
							if (dbUserList != null) {
								ContentValues userListOldValues = new ContentValues();

								//	Check if the incoming sort order is > than client sort order
								if (GeneralUtility.isValid(userListDto.getSortOrderLmd())) {
									long serverSortOrderLmd = Long.parseLong(userListDto.getSortOrderLmd());

									// UL_ORDER carries list order between devices; for the current
									// account it is also copied into ML_ORDER, which has no delta
									// of its own.
									if (dbUserList.getOrderLmd() < serverSortOrderLmd) {
										userListOldValues.put("UL_ORDER", Integer.parseInt(userListDto.getSortOrder()));
										userListOldValues.put("UL_ORDER_DELTA", clientDeltaSyncedWithServer);
										userListOldValues.put("UL_ORDER_LMD", serverSortOrderLmd);

										// If this user list belongs to the current account update the sort order in MyLists table as well
										if (emailId.equals(dbAccountEmailId)) {
											ContentValues myListsOrderValues = new ContentValues();

											// ML_ORDER is written directly, without raising the
											// list's counter, so this local copy is not uploaded
											// again.
											myListsOrderValues.put("ML_ORDER", Integer.parseInt(userListDto.getSortOrder()));

											db.update("plfr_my_lists", myListsOrderValues,
													"ML_ID = ?", new String[] { String.valueOf(myListsLinkId) });
										}
									}
								}

								//	Check if the incoming owner status is > than client owner status
								if (GeneralUtility.isValid(userListDto.getOwnerStatusLmd())) {
									long serverOwnerStatusLmd = Long.parseLong(userListDto.getOwnerStatusLmd());

									// Owner status only changes the share row; ownership is later
									// read by amIListOwner.
									if (dbUserList.getOwnerStatusLmd() < serverOwnerStatusLmd) {
										userListOldValues.put("UL_O_STATUS", Integer.parseInt(userListDto.getOwnerStatus()));
										userListOldValues.put("UL_O_STATUS_DELTA", clientDeltaSyncedWithServer);
										userListOldValues.put("UL_O_STATUS_LMD", serverOwnerStatusLmd);
									}
								}

								//	Check if the incoming status is > than client status
								if (GeneralUtility.isValid(userListDto.getStatusLmd())) {
									long serverStatusLmd = Long.parseLong(userListDto.getStatusLmd());

									if (dbUserList.getStatusLmd() < serverStatusLmd) {
										// Parsed again here rather than reusing serverStatus,
										// giving the same value.
										int status = Integer.parseInt(userListDto.getStatus());

										userListOldValues.put("UL_STATUS", status);
										userListOldValues.put("UL_STATUS_DELTA", clientDeltaSyncedWithServer);
										userListOldValues.put("UL_STATUS_LMD", serverStatusLmd);

										// If this user list belongs to the current account update the permit in MyLists table as well
										if (emailId.equals(dbAccountEmailId)) {
											ContentValues myListsPermitValues = new ContentValues();

											// Here mark ml_permit as either 1 or 2 depending on incoming status
											if (status == 1) {
												// Permit mirrors the share status for the current
												// account: 1 shows the list, 2 hides it from the
												// visible-list queries.
												myListsPermitValues.put("ML_PERMIT", 1);
											} else if (status == 2) {
												myListsPermitValues.put("ML_PERMIT", 2);
											}

											db.update("plfr_my_lists", myListsPermitValues,
													"ML_ID = ?", new String[] { String.valueOf(myListsLinkId) });
										}
									}
								}

								//	Check if the incoming app id is > than client app id
								if (GeneralUtility.isValid(userListDto.getAppIdLmd())) {
									// App id is merged like the other fields, by newer LMD only.
									long appIdLmd = Long.parseLong(userListDto.getAppIdLmd());

									if (dbUserList.getAppIdLmd() < appIdLmd) {
										userListOldValues.put("UL_APP_ID", Integer.parseInt(userListDto.getAppId()));
										userListOldValues.put("UL_APP_ID_DELTA", clientDeltaSyncedWithServer);
										userListOldValues.put("UL_APP_ID_LMD", appIdLmd);
									}
								}

								//	Only if something is created, then update the max delta for the client
								if (userListOldValues.size() > 0 && dbUserList.getMaxDelta() < clientDeltaSyncedWithServer) {
									// Raised only when something changed and only upward, like the
									// other tables.
									userListOldValues.put("UL_MAX_DELTA", clientDeltaSyncedWithServer);
								}

								//	Only if something is created, then update the record.
								if (userListOldValues.size() > 0) {
									// Share rows are keyed by list plus email, matching
									// getUserList.
									db.update("plfr_user_list", userListOldValues,
											"ML_ID = ? and " + "UL_EMAIL_ID" + " = ?",
											new String[] { String.valueOf(myListsLinkId), String.valueOf(emailId) });
								}
							}
							// Else insert into the database the new values
							else {
								// Insert the new user list
								ContentValues userListNewValues = new ContentValues();

								// A new share row is built from whatever fields the server sent;
								// columns it did not send stay null.
								userListNewValues.put("UL_EMAIL_ID", emailId);
								userListNewValues.put("ML_ID", myListsLinkId);

								//	New record, so set the max delta
								userListNewValues.put("UL_MAX_DELTA", clientDeltaSyncedWithServer);

								//	Add the sort order if passed in the dto
								if (GeneralUtility.isValid(userListDto.getSortOrderLmd())) {
									userListNewValues.put("UL_ORDER", Integer.parseInt(userListDto.getSortOrder()));
									userListNewValues.put("UL_ORDER_DELTA", clientDeltaSyncedWithServer);
									userListNewValues.put("UL_ORDER_LMD", Long.parseLong(userListDto.getSortOrderLmd()));

									// If this user list belongs to the current account update the order in MyLists table as well
									if (emailId.equals(dbAccountEmailId)) {
										// For the current account, a new share's order also sets
										// the list's display order.
										ContentValues myListsOrderValues = new ContentValues();

										myListsOrderValues.put("ML_ORDER", Integer.parseInt(userListDto.getSortOrder()));

										db.update("plfr_my_lists", myListsOrderValues,
												"ML_ID = ?", new String[] { String.valueOf(myListsLinkId) });
									}
								}

								//	Add the owner status if passed in the dto
								if (GeneralUtility.isValid(userListDto.getOwnerStatusLmd())) {
									userListNewValues.put("UL_O_STATUS", Integer.parseInt(userListDto.getOwnerStatus()));
									userListNewValues.put("UL_O_STATUS_DELTA", clientDeltaSyncedWithServer);
									userListNewValues.put("UL_O_STATUS_LMD", Long.parseLong(userListDto.getOwnerStatusLmd()));
								}

								//	Add the status if passed in the dto
								if (GeneralUtility.isValid(userListDto.getStatusLmd())) {
									int status = Integer.parseInt(userListDto.getStatus());

									// The new share's status is stored even when it is neither 1
									// nor 2.
									userListNewValues.put("UL_STATUS", status);
									userListNewValues.put("UL_STATUS_DELTA", clientDeltaSyncedWithServer);
									userListNewValues.put("UL_STATUS_LMD", Long.parseLong(userListDto.getStatusLmd()));

									// If this user list belongs to the current account update the permit in MyLists table as well
									if (emailId.equals(dbAccountEmailId)) {
										ContentValues myListsPermitValues = new ContentValues();

										// Here mark ml_permit as either 1 or 2 depending on incoming status
										if (status == 1) {
											myListsPermitValues.put("ML_PERMIT", 1);
										} else if (status == 2) {
											myListsPermitValues.put("ML_PERMIT", 2);
										}

										// Applies the permit derived above to the list row for
										// this account.
										db.update("plfr_my_lists", myListsPermitValues,
												"ML_ID = ?", new String[] { String.valueOf(myListsLinkId) });
									}
								}

								//	Add the app id if passed in the dto
								if (GeneralUtility.isValid(userListDto.getAppIdLmd())) {
									// App id is written only when its LMD arrives with it.
									userListNewValues.put("UL_APP_ID", Integer.parseInt(userListDto.getAppId()));
									userListNewValues.put("UL_APP_ID_DELTA", clientDeltaSyncedWithServer);
									userListNewValues.put("UL_APP_ID_LMD", Long.parseLong(userListDto.getAppIdLmd()));
								}

								// Execute the insert
								db.insert("plfr_user_list", null, userListNewValues);
							}
						}
					}
				}

				// Now the server transaction is over so commit the changes made till now
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e("uc_syncupdate", "Exception while trying to update client tables after sync ", e);
				// Rethrown after the rollback in finally so applyCloudSyncChanges can fold 57 into
				// the overall status.
				throw e;
			} finally {
				// Always end the transaction however the exception occurs
				db.endTransaction();
			}
		}
	}

	/**
	 * Merges a previous and a current sync status.
	 * Status 58 always wins; otherwise a previous 52 is kept,
	 * and a previous 51 is kept unless the current status is 52.
	 */
	private static int getConsolidatedSyncStatus(int previousSyncStatus, int currentSyncStatus) {
		// Equal statuses, or a current 58, return current unchanged. Examples: previous 52 and
		// current 51 give 52; previous 51 and current 52 give 52; previous 51 and current 50 give
		// 51; previous 52 and current 58 give 58; previous 58 and current 52 give 58.
		if(previousSyncStatus != currentSyncStatus && currentSyncStatus != 58){
			// Runs only for differing statuses where the current one is not 58.
			if(previousSyncStatus == 52 || previousSyncStatus == 58)
				currentSyncStatus = previousSyncStatus;
			else if(previousSyncStatus == 51 && currentSyncStatus != 52)
				currentSyncStatus = previousSyncStatus;
		}
		return currentSyncStatus;
	}
	
/**************************** UC SETTINGS RELATED METHODS ***************************/	
	
	/**
	 * Get the url to perform login on cloud server
	 * @return url
	 */
    public String getCloudServerLoginUrl() {
    	// Returns the stored login URL text, or null when the row is missing, duplicated or
    	// unreadable; seeded at install and replaced by updateCloudSettings.
    	Cursor c = null;
    	try{
    		c = db.query(false, "plfr_settings", null, "SE_KEY = 'slu'", null, null, null, null, null);
    		if(c==null || c.getCount()>1 || c.getCount()<1){
    			return null;
    		}
    		else{
    			if(c.getCount()>0)
    				c.moveToFirst();
    			return c.getString(c.getColumnIndex("SE_VALUE"));
    		}
    	}catch(Exception e){
    		Log.e("uc_settings_query", "Unable to query for username ", e);
    		return null;
    	}
    	finally{
    		if(c!=null && !c.isClosed())
    			c.close();
    	}
    }
    /**
	 * Get the url to perform create account on cloud server
	 * @return url
	 */
    public String getCloudServerCreateAccountUrl() {
    	// Same single-row read for the account-creation URL, under its own key.
    	Cursor c = null;
    	try{
    		c = db.query(false, "plfr_settings", null, "SE_KEY = 'scu'", null, null, null, null, null);
    		if(c==null || c.getCount()>1 || c.getCount()<1){
    			return null;
    		}
    		else{
    			if(c.getCount()>0)
    				c.moveToFirst();
    			return c.getString(c.getColumnIndex("SE_VALUE"));
    		}
    	}catch(Exception e){
    		Log.e("uc_settings_query", "Unable to query for username ", e);
    		return null;
    	}
    	finally{
    		if(c!=null && !c.isClosed())
    			c.close();
    	}
    }

	/**
	 * Get the url to perform forgot password on cloud server
	 * @return url
	 */
    public String getCloudServerForgotPasswordUrl() {
    	// Same single-row read for the forgot-password URL.
    	Cursor c = null;
    	try{
    		c = db.query(false, "plfr_settings", null, "SE_KEY = 'sfu'", null, null, null, null, null);
    		if(c==null || c.getCount()>1 || c.getCount()<1){
    			return null;
    		}
    		else{
    			if(c.getCount()>0)
    				c.moveToFirst();
    			return c.getString(c.getColumnIndex("SE_VALUE"));
    		}
    	}catch(Exception e){
    		Log.e("uc_settings_query", "Unable to query for username ", e);
    		return null;
    	}
    	finally{
    		if(c!=null && !c.isClosed())
    			c.close();
    	}
    }

	/**
	 * Get the url to perform change password on cloud server
	 * @return url
	 */
    public String getCloudServerChangePasswordUrl() {
    	// Same single-row read for the change-password URL.
    	Cursor c = null;
    	try{
    		c = db.query(false, "plfr_settings", null, "SE_KEY = 'scp'", null, null, null, null, null);
    		if(c==null || c.getCount()>1 || c.getCount()<1){
    			return null;
    		}
    		else{
    			if(c.getCount()>0)
    				c.moveToFirst();
    			return c.getString(c.getColumnIndex("SE_VALUE"));
    		}
    	}catch(Exception e){
    		Log.e("uc_settings_query", "Unable to query for username ", e);
    		return null;
    	}
    	finally{
    		if(c!=null && !c.isClosed())
    			c.close();
    	}
    }

	/**
	 * Get the url to perform sync on cloud server
	 * @return url
	 */
    public String getCloudServerSyncUrl() {
    	// Same single-row read for the sync URL.
    	Cursor c = null;
    	try{
    		c = db.query(false, "plfr_settings", null, "SE_KEY = 'ssu'", null, null, null, null, null);
    		if(c==null || c.getCount()>1 || c.getCount()<1){
    			return null;
    		}
    		else{
    			if(c.getCount()>0)
    				c.moveToFirst();
    			return c.getString(c.getColumnIndex("SE_VALUE"));
    		}
    	}catch(Exception e){
    		Log.e("uc_settings_query", "Unable to query for username ", e);
    		return null;
    	}
    	finally{
    		if(c!=null && !c.isClosed())
    			c.close();
    	}
    }

	/**
	 * Get the url to check time on cloud server
	 * @return url
	 */
    public String getCloudServerTimeCheckUrl() {
    	// Same single-row read for the time-check URL; the row is seeded at install, so null
    	// normally means a read failure or a duplicated key.
    	Cursor c = null;
    	try{
    		c = db.query(false, "plfr_settings", null, "SE_KEY = 'tsu'", null, null, null, null, null);
    		if(c==null || c.getCount()>1 || c.getCount()<1){
    			return null;
    		}
    		else{
    			if(c.getCount()>0)
    				c.moveToFirst();
    			return c.getString(c.getColumnIndex("SE_VALUE"));
    		}
    	}catch(Exception e){
    		Log.e("uc_settings_query", "Unable to query for time check url ", e);
    		return null;
    	}
    	finally{
    		if(c!=null && !c.isClosed())
    			c.close();
    	}
    }

	/**
	 * Get the maximum item order for given category
	 * used while adding new item
	 * Orders start at 1, so 0 means the category has no items
	 * @param categoryLinkId
	 * @return maximum item order
	 */
    private int getMaxListItemOrder(String categoryLinkId) {
    	Cursor c = null;
    	try{
    		// No status filter, so deleted items keep their orders taken and new items always go
    		// after them.
    		c = db.query(false, "plfr_list", null, "C_ID = ?", new String[]{String.valueOf(categoryLinkId)}, null, null, "I_ORDER DESC ", "1");
    		if(c==null || c.getCount()<1){
    			return 0;
    		}
    		else{
    			if(c.getCount()>0)
    				c.moveToFirst();
    			// Example: items at orders 1, 2 and 5 (5 deleted) give 5, so the next item is
    			// added at 6.
    			return c.getInt(c.getColumnIndex("I_ORDER"));
    		}
    	}catch(Exception e){
    		Log.e("uc_cat_query", "Unable to query for maximum category order ", e);
    		return 0;
    	}
    	finally{
    		if(c!=null && !c.isClosed())
    			c.close();
    	}
    }
	

/*********************************** UC CATEGORY RELATED METHODS **************************************/
	public String addNewCategory(String myListsLinkId, String categoryTitle) {
		// Returns the new category's C_ID, or null when anything fails and the insert is rolled
		// back.
		String categoryLinkId = null;
		db.beginTransaction();
		try{
			// The list's counter is raised once for the whole addition.
			long newCurrentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId) + 1;
			// The helper throws on failure instead of logging, so the catch below can reset the
			// result and the rollback removes the row.
			categoryLinkId = addNewCategoryWithExceptionWithoutTransaction(myListsLinkId, categoryTitle, newCurrentLatestClientDelta);
			updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, newCurrentLatestClientDelta);	
    		db.setTransactionSuccessful();
		}catch(Exception e){
			Log.e("uc_cat_update", "Unable to add new category ", e);
			categoryLinkId = null;
		}finally{
			db.endTransaction();
		}
		return categoryLinkId;
	}
	
	/**
	 * Adds an item with only a title; notes and unit are null and quantity and amount are
	 * GeneralUtility.NOT_SET. Errors are logged and not reported to the caller.
	 */
	public void addNewItem(String itemTitle, String categoryLinkId, String myListsLinkId) {
		db.beginTransaction();
		try{
			long newCurrentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId) + 1;
			addNewItemWithExceptionWithoutTransaction(itemTitle, categoryLinkId, myListsLinkId, null, 
					GeneralUtility.NOT_SET, GeneralUtility.NOT_SET, null, newCurrentLatestClientDelta);
			updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, newCurrentLatestClientDelta);	
    		db.setTransactionSuccessful();
		}catch(Exception e){
			Log.e("uc_item_update", "Unable to add new item with category id ="+categoryLinkId, e);
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Adds a share for an email, or reactivates the existing share row, so one email does not get
	 * a second row for the same list.
	 */
	public void addNewUserList(String emailId, String myListsLinkId) {
		db.beginTransaction();
		try{
			// Read before either branch, so both the insert and the reactivation are stamped with
			// the same new counter value.
			long newCurrentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId) + 1;
			UserList existingUserList = getUserList(emailId, myListsLinkId);
			if(existingUserList != null) // means record already exists, 
				// just update user list status
				resurrectUserListWithExceptionWithoutTransaction(emailId, myListsLinkId, newCurrentLatestClientDelta);
			else // if record don't exist insert new
				addNewUserListWithExceptionWithoutTransaction(emailId, myListsLinkId, newCurrentLatestClientDelta);
			// Stored in both branches, so the share change is uploaded either way.
			updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, newCurrentLatestClientDelta);	
    		db.setTransactionSuccessful();
		}catch(Exception e){
			Log.e("uc_ulist_query", "Unable to add new user list with emailid ="+emailId+" and mylistslinkId ="+myListsLinkId, e);
		}finally{
			db.endTransaction();
		}
	}

	/**
	 * Adds a new item and moves it up until it sits right after the given item
	 * @return id of the new item, or null if the given item does not exist or the add fails
	 */
	public Long addNewItemAfterThis(Long afterThisItemId, String itemTitle,	String categoryLinkId,
			String myListsLinkId, String notes, float quantity, float measurementAmount, String measurementUnit) {
		// Early returns leave the transaction unmarked, so nothing is written when the anchor item
		// is missing.
		db.beginTransaction();
		Long newItemId = null;
		try{
			ItemList afterThisItem = getItem(afterThisItemId);
			if(afterThisItem==null)
				return null;
			long newCurrentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId) + 1;
			// The new item is first appended at the end of the category, then moved up by the loop
			// below.
			newItemId = addNewItemWithExceptionWithoutTransaction(itemTitle, categoryLinkId, myListsLinkId, notes, 
					quantity, measurementAmount, measurementUnit, newCurrentLatestClientDelta);
			ItemList newItem = getItem(newItemId);
			int afterThisOrder = afterThisItem.getOrder();
			int newOrder = newItem.getOrder();
			// The target is the order of the item that followed the anchor, so the new item ends
			// up right after the anchor.
			ItemList nextItem = getNextItemList(afterThisOrder, categoryLinkId);
			int nextOrder = nextItem.getOrder();
			// Example: anchor 2, next 3, new item appended at 6; it swaps up to 5, 4, then 3 and
			// stops. The loop also stops when a move fails and returns -1.
			while(newOrder!=nextOrder && newOrder>0)
				newOrder = moveUpItemListWithoutTransaction(newItem.getId(), newCurrentLatestClientDelta);
			// All the swaps and the insert share one delta, so one counter write covers them all.
			updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, newCurrentLatestClientDelta);	
    		db.setTransactionSuccessful();
		}catch(Exception e){
			Log.e("uc_cat_update", "Exception while trying to add new item after this", e);
			newItemId = null;
		}finally{
			db.endTransaction();
		}
		return newItemId;
	}
	
	/**
	 * Adds a new item and moves it up until it takes the given item's place
	 * @return id of the new item, or null if the given item does not exist or the add fails
	 */
	public Long addNewItemBeforeThis(Long beforeThisItemId, String itemTitle, String categoryLinkId,
			String myListsLinkId, String notes, float quantity, float measurementAmount, String measurementUnit) {
		db.beginTransaction();
		Long newItemId = null;
		try{
			ItemList beforeThisItem = getItem(beforeThisItemId);
			if(beforeThisItem==null)
				return null;
			long newCurrentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId) + 1;
			newItemId = addNewItemWithExceptionWithoutTransaction(itemTitle, categoryLinkId, myListsLinkId, notes, 
					quantity, measurementAmount, measurementUnit, newCurrentLatestClientDelta);
			ItemList newItem = getItem(newItemId);
			int beforeThisOrder = beforeThisItem.getOrder();
			int newOrder = newItem.getOrder();
			// Moving up until the new item holds the anchor's old order leaves the anchor right
			// below it. Example: anchor at 3, new item at 6: swaps give 5, 4, 3, and the anchor
			// ends at 4.
			while(newOrder!=beforeThisOrder && newOrder>0)
				newOrder = moveUpItemListWithoutTransaction(newItem.getId(), newCurrentLatestClientDelta);
			// Stored after the loop, so the counter matches every row stamped during the moves.
			updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, newCurrentLatestClientDelta);	
    		db.setTransactionSuccessful();
		}catch(Exception e){
			Log.e("uc_cat_update", "Exception while trying to add new item after this", e);
			newItemId = null;
		}finally{
			db.endTransaction();
		}
		return newItemId;
	}

	/**
	 * Adds a new item at the end of the category
	 * @return id of the new item, or -1 on failure
	 */
	public long addNewItem(String itemTitle, String categoryLinkId, String myListsLinkId, String notes,
			float quantity, float measurementAmount, String measurementUnit) {
		// This is -1 again if any step throws, as the rolled-back row is gone.
		long newItemId = -1;
		db.beginTransaction();
		try{
			// One counter value covers the insert; the caller gets the new row id back.
			long newCurrentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId) + 1;
			// SQLiteDatabase.insert gives -1 when the row could not be added, and that value is
			// returned as is.
			newItemId = addNewItemWithExceptionWithoutTransaction(itemTitle, categoryLinkId, 
					myListsLinkId, notes, quantity, measurementAmount, measurementUnit, newCurrentLatestClientDelta);
			updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, newCurrentLatestClientDelta);	
    		db.setTransactionSuccessful();
		}catch(Exception e){
			Log.e("uc_item_update", "Unable to add new item with category id ="+categoryLinkId, e);
			newItemId = -1;
		}finally{
			db.endTransaction();
		}
		return newItemId;
	}

	/**
	 * @param myListsLinkId
	 * @param categoryTitle
	 * @param newDelta
	 * @return link id of the new category
	 */
	public String addNewCategoryWithExceptionWithoutTransaction(String myListsLinkId, String categoryTitle, long newDelta) {
		// New categories go after the highest order in the list, deleted ones included.
		int newCategoryOrder = getMaxCategoryOrder(myListsLinkId) + 1;
		long currentTime = GeneralUtility.getCurrentTime();
		ContentValues values = new ContentValues();
		//plfr_category
		values.put("C_MAX_DELTA", newDelta);
		values.put("O_TITLE", categoryTitle);
		values.put("O_TITLE_DELTA", newDelta);
		values.put("O_TITLE_LMD", currentTime);
		values.put("O_STATUS", 1);
		values.put("O_STATUS_DELTA", newDelta);
		values.put("O_STATUS_LMD", currentTime);
		
		values.put("C_ORDER", newCategoryOrder);
		values.put("C_ORDER_DELTA", newDelta);
		values.put("C_ORDER_LMD", currentTime);
		// A fresh UUID becomes C_ID, the link items use to point at this category and the key sync
		// uses.
		String categoryLinkId = GeneralUtility.getUUID();
		values.put("C_ID", categoryLinkId);
		
		// ML_ID and its delta tie the category to the list and send that link at the next upload.
		values.put("ML_ID", myListsLinkId);
		values.put("ML_ID_DELTA", newDelta);
		values.put("ML_ID_LMD", currentTime);
		values.put("CREATED_BY", "_guest");
		
		db.insert("plfr_category", null, values);
		return categoryLinkId;
	}
	
	/**
	 * @param emailId
	 * @param myListsLinkId
	 * @param newCurrentLatestClientDelta
	 */
	public void addNewUserListWithExceptionWithoutTransaction(String emailId, String myListsLinkId,	long newCurrentLatestClientDelta) {
		// Invitees start with owner status 2, status 1 and order 1; the list creator's own share,
		// written in addNewListWithoutTransaction, has owner status 1 instead.
		long currentTime = GeneralUtility.getCurrentTime();
		ContentValues values = new ContentValues();
		//plfr_user_list
		values.put("UL_EMAIL_ID", emailId);
		values.put("ML_ID", myListsLinkId);
		
		values.put("UL_MAX_DELTA", newCurrentLatestClientDelta);
		// 51 is the same app id written for the creator's own share and for shares made during the
		// version 5 upgrade.
		values.put("UL_APP_ID", 51);
		values.put("UL_APP_ID_DELTA", newCurrentLatestClientDelta);
		values.put("UL_APP_ID_LMD", currentTime);
		values.put("UL_ORDER", 1);
		values.put("UL_ORDER_DELTA", newCurrentLatestClientDelta);
		values.put("UL_ORDER_LMD", currentTime);
		// Owner status 2 marks a non-owner; amIListOwner treats only 1 as owner.
		values.put("UL_O_STATUS",	2); 
		values.put("UL_O_STATUS_DELTA", newCurrentLatestClientDelta);
		values.put("UL_O_STATUS_LMD", currentTime);
		values.put("UL_STATUS", 1);
		values.put("UL_STATUS_DELTA", newCurrentLatestClientDelta);
		values.put("UL_STATUS_LMD", currentTime);

		db.insert("plfr_user_list", null, values);
	}
	
	/**
	 * @param emailId
	 * @param myListsLinkId
	 * @param newCurrentLatestClientDelta
	 */
	public void resurrectUserListWithExceptionWithoutTransaction(String emailId, String myListsLinkId,	long newCurrentLatestClientDelta) {
		// Only status and its delta change; order, owner status and app id keep their earlier
		// values.
		long currentTime = GeneralUtility.getCurrentTime();
		ContentValues values = new ContentValues();
		//plfr_user_list
		values.put("UL_MAX_DELTA", newCurrentLatestClientDelta);
		values.put("UL_STATUS", 1);
		values.put("UL_STATUS_DELTA", newCurrentLatestClientDelta);
		values.put("UL_STATUS_LMD", currentTime);
		// Keyed by list plus email, the same pair getUserList used to find the row.
		db.update("plfr_user_list",values,
				"ML_ID = ? and "
				+"UL_EMAIL_ID = ?"
				, new String[]{String.valueOf(myListsLinkId), String.valueOf(emailId)});
	}
	
	/**
	 * @param itemTitle
	 * @param categoryLinkId
	 * @param myListsLinkId
	 * @param notes
	 * @param quantity
	 * @param measurementAmount
	 * @param measurementUnit
	 * @param newCurrentLatestClientDelta
	 * @return row id of the new item
	 */
	public long addNewItemWithExceptionWithoutTransaction(String itemTitle, String categoryLinkId, String myListsLinkId,
			String notes, float quantity, float measurementAmount, String measurementUnit, final long newCurrentLatestClientDelta) {
		// Items go after the highest order in the category, deleted items included, and start
		// unchecked with status 1.
		int newItemOrder = getMaxListItemOrder(categoryLinkId) + 1;
		long currentTime = GeneralUtility.getCurrentTime();
		ContentValues values = new ContentValues();
		// PLFR_LIST
		values.put("I_MAX_DELTA", newCurrentLatestClientDelta);
		values.put("C_ID", categoryLinkId);
		values.put("C_ID_DELTA", newCurrentLatestClientDelta);
		values.put("C_ID_LMD", currentTime);
		values.put("ML_ID", myListsLinkId);
		values.put("ML_ID_DELTA", newCurrentLatestClientDelta);
		values.put("ML_ID_LMD", currentTime);
		// A fresh UUID as I_ID gives the item its sync key.
		values.put("I_ID", GeneralUtility.getUUID());
		values.put("CREATED_BY", "_guest");

		values.put("O_TITLE", itemTitle);
		values.put("O_TITLE_DELTA", newCurrentLatestClientDelta);
		values.put("O_TITLE_LMD", currentTime);
		
		// New items always start unchecked, whatever state a copied source had.
		values.put("STATE", 0);
		values.put("STATE_DELTA", newCurrentLatestClientDelta);
		values.put("STATE_LMD", currentTime);
		
		values.put("I_ORDER", newItemOrder);
		values.put("I_ORDER_DELTA", newCurrentLatestClientDelta);
		values.put("I_ORDER_LMD", currentTime);
		
		// Every field is stamped with the same delta, so all of them go out at the first upload.
		values.put("I_NOTES", notes);
		values.put("I_NOTES_DELTA", newCurrentLatestClientDelta);
		values.put("I_NOTES_LMD", currentTime);
		
		values.put("I_QTY", quantity);
		values.put("I_QTY_DELTA", newCurrentLatestClientDelta);
		values.put("I_QTY_LMD", currentTime);
		
		values.put("I_MSR_A", measurementAmount);
		values.put("I_MSR_A_DELTA", newCurrentLatestClientDelta);
		values.put("I_MSR_A_LMD", currentTime);
		
		values.put("I_MSR_U", measurementUnit);
		values.put("I_MSR_U_DELTA", newCurrentLatestClientDelta);
		values.put("I_MSR_U_LMD", currentTime);
		
		values.put("I_STATUS", 1);
		values.put("I_STATUS_DELTA", newCurrentLatestClientDelta);
		values.put("I_STATUS_LMD", currentTime);
		
		// Returns the new row id, or -1 when insert fails; callers that need the row read it back
		// by this id.
		return db.insert("plfr_list", null, values);		
	}
	
	/**
	 * @param listLinkId
	 * @return listName
	 */
	public String getListName(String listLinkId){
		// Any status; null when the link is unknown or duplicated.
		Cursor c = null;
		try{
			c = db.query(false, "plfr_my_lists", null, "ML_ID = ?", new String[]{String.valueOf(listLinkId)}, null, null, null, null);
			if(c==null || c.getCount()>1 || c.getCount()<1){
				return null;
			}
			else{
				if(c.getCount()>0)
					c.moveToFirst();
				return c.getString(c.getColumnIndex("O_TITLE"));
			}
		}catch(Exception e){
			Log.e("uc_mylists_query", "Unable to query for list LINK ID ="+listLinkId, e);
		}
		finally{
			if(c!=null && !c.isClosed())
				c.close();
		}
		return null;
	}
	
	/**
	 * @param listName
	 * @return myListsLinkId
	 */
	public String getMyListsLinkId(String listName){
		Cursor c = null;
		try{
			// Exact, case-sensitive title match among visible lists, unlike isListNameExists,
			// which ignores case; two visible lists with the same title give null.
			c = db.query(false, "plfr_my_lists", null, "O_TITLE = ? and " 
					+"O_STATUS = 1 and ML_PERMIT = 1", new String[]{String.valueOf(listName)}, null, null, null, null);
			if(c==null || c.getCount()>1 || c.getCount()<1){
				return null;
			}
			else{
				if(c.getCount()>0)
					c.moveToFirst();
				return c.getString(c.getColumnIndex("ML_ID"));
			}
		}catch(Exception e){
			Log.e("uc_mylists_query", "Unable to query for list name ="+listName, e);
		}
		finally{
			if(c!=null && !c.isClosed())
				c.close();
		}
		return null;
	}

    /**
     * Builds a plain-text rendering of a list: the heading text, a blank line, then each category
     * title followed by its items with a check marker and optional quantity, measurement and notes
     * lines.
     */
    public String getAllCategoriesAndItemsForSharing(Context ctx, String myLinkListId, String which)
    {
        Cursor catCursor = null;
        Cursor itemCursor = null;
        ItemList il;

        StringBuilder strb = new StringBuilder();

        // which is written first as the heading; ctx supplies the localized quantity label used
        // below.
        strb.append(which);
        strb.append("\n");
        strb.append("\n");
        try
        {
            // Categories follow the stored category sort setting, as on screen.
            catCursor = getAllCategoriesCursorInSortedOrder(myLinkListId);

            if(catCursor != null && catCursor.getCount() > 0)
            {
                catCursor.moveToFirst();

                while(!catCursor.isAfterLast())
                {
                    String catOTitle = catCursor.getString(catCursor.getColumnIndex("O_TITLE"));
                    strb.append(catOTitle);
                    strb.append("\n");

                    String catLinkId = catCursor.getString(catCursor.getColumnIndex("C_ID"));

                    // The category cursor is advanced before the items are fetched, so the outer
                    // loop sees the next category on its next pass.
                    catCursor.moveToNext();

                    // Option 3 includes checked and unchecked items whatever the stored checked
                    // behavior.
                    itemCursor = getAllItemsCursorInSortedOrder(catLinkId, 3);

                    if(itemCursor !=null && itemCursor.getCount() > 0)
                    {
                        itemCursor.moveToFirst();

                        while(!itemCursor.isAfterLast())
                        {
                            il = extractListItemFromCursor(itemCursor);
                            boolean quantityMeasurementDisplayed = false;
                            strb.append("   ");
                            // STATE 1 prints [x]; every other state prints [ ].
                            if (itemCursor.getInt(itemCursor.getColumnIndex("STATE")) == 1)
                            {
                                strb.append("[x]");
                            }
                            else
                            {
                               strb.append("[ ]");
                            }
                            strb.append(" " + il.getTitle());
                            strb.append("\n");
                            // Quantity and measurement share one indented line; the flag makes
                            // sure the indent is written once and the line is ended once.
                            if(GeneralUtility.isValid(il.getQuantity()))
                            {
                                strb.append("       ");
                                quantityMeasurementDisplayed = true;
                                strb.append(il.getQuantity());
                                strb.append(" ");
                                strb.append(ctx.getResources().getText(R.string.qtyinitemscreen));
                                strb.append("    ");
                            }
                            if(GeneralUtility.isValid(il.getMeasurementAmount()))
                            {
                                if(!quantityMeasurementDisplayed)
                                {
                                    strb.append("       ");
                                    quantityMeasurementDisplayed = true;
                                }
                                strb.append(il.getMeasurementAmount());
                                // The unit is printed only after an amount, with a space between
                                // them.
                                if(GeneralUtility.isValid(il.getMeasurementUnit()))
                                {
                                    strb.append(" ");
                                    strb.append(il.getMeasurementUnit());
                                }
                            }

                            if(quantityMeasurementDisplayed)
                            {
                                strb.append("\n");
                            }
                            if(GeneralUtility.isValid(il.getNotes()))
                            {
                                strb.append("       ");
                                strb.append(il.getNotes());
                                strb.append("\n");
                            }
                            itemCursor.moveToNext();
                        }
                        // Closed as soon as each category is done, so at most one item cursor is
                        // open at a time.
                        itemCursor.close();
                        strb.append("\n");
                    }
                    else if(itemCursor != null)
                    {
                        itemCursor.close();
                    }
                }
            }
            else
            {
                // Returns just the heading when the list has no visible categories.
                return(strb.toString());
            }
        }
        catch (final Exception e)
        {
            Log.e("uc_cat_query", "Unable to query for categories and items ", e);
        }
        finally
        {
            if (catCursor != null && !catCursor.isClosed())
            {
                catCursor.close();
            }
            if (itemCursor != null && !itemCursor.isClosed())
            {
                itemCursor.close();
            }
        }
        // Also reached after a logged failure, returning whatever text was built so far.
        return(strb.toString());
    }
    public boolean isPasswordSet()
    {
        // True when a personal password row exists and GeneralUtility.isValid accepts it.
        return(GeneralUtility.isValid(getPersonalPassword()));
    }

    public boolean isAppBetaExpired()
    {
        // Compares now with the stored value in milliseconds; once reached, pushes the stored
        // value two days ahead and returns true, so true comes at most once every two days.
        String betaValue = getBetaValue();
        if(GeneralUtility.isValid(betaValue))
        {
            try
            {
                // A value that is not a number throws, the empty catch swallows it, and false is
                // returned.
                long longBetaValue = Long.valueOf(betaValue);

                long nowValue = Calendar.getInstance().getTimeInMillis();
                if(nowValue >= longBetaValue )
                {
                    // 1000 * 60 * 60 * 24 * 2 is 172,800,000 milliseconds, two days.
                    updateBetaValue(nowValue + ( 1000l * 60 * 60 * 24 * 2 ));
                    return(true);
                }
            }
            catch(Exception e)
            {
            }
        }
        return(false);
    }
    public boolean isItTimeToCheckTime()
    {
        // -1 is both the seeded value and the failure value of getLastTimeCheck.
        long prevCheckTime = getLastTimeCheck();

        if(prevCheckTime == -1)
        {
            return(true);
        }

        long currentTime = GeneralUtility.getCurrentTime();
        long interval = getTimeCheckInterval();

        // Example: last check at 1,000,000 and interval 172,800,000; this becomes true from
        // 173,800,000 on. A missing interval reads as -1, which makes any elapsed time large
        // enough.
        if(currentTime - prevCheckTime >= interval)
        {
            return(true);
        }
        else
        {
            return(false);
        }
    }

    /**
     * Returns the raw text of the beta setting, or null when it is missing, duplicated or has no
     * value column.
     */
    public String getBetaValue()
    {
        Cursor c = null;

        try
        {
            c = db.query(false, "plfr_settings", null,
                    "SE_KEY = 'beta'", null, null, null, null, null);

            if(c == null)
            {
                return(null);
            }
            if(c.getCount() > 1 || c.getCount() < 1)
            {
                return(null);
            }

            if(c.getCount() > 0)
            {
                c.moveToFirst();
            }

            int idx = c.getColumnIndex("SE_VALUE");

            // Guards against a missing column instead of letting getString throw.
            if(idx == -1)
            {
                return(null);
            }

            return(c.getString(idx));
        }
        catch (final Exception e)
        {
            Log.e("uc_settings_query", "Unable to query for beta value", e);
            return(null);
        }
        finally
        {
            if (c != null && !c.isClosed())
            {
                c.close();
            }
        }
    }

    /**
     * Returns the stored last check time in milliseconds; -1 for the seeded value and every
     * failure, which isItTimeToCheckTime reads as due now.
     */
    public long getLastTimeCheck()
    {
        Cursor c = null;

        try
        {
            c = db.query(false, "plfr_settings", null,
                    "SE_KEY = 'l_ts'", null, null, null, null, null);

            if(c == null)
            {
                return(-1);
            }
            if(c.getCount() > 1 || c.getCount() < 1)
            {
                return(-1);
            }

            if(c.getCount() > 0)
            {
                c.moveToFirst();
            }

            int idx = c.getColumnIndex("SE_VALUE");

            if(idx == -1)
            {
                return(-1);
            }

            return(c.getLong(idx));
        }
        catch (final Exception e)
        {
            Log.e("uc_settings_query", "Unable to query for last time check value", e);
            return(-1);
        }
        finally
        {
            if (c != null && !c.isClosed())
            {
                c.close();
            }
        }
    }

    /**
     * Stored in milliseconds; updateCloudSettings can replace it with trimmed text from the
     * server.
     */
    public long getTimeCheckInterval()
    {
        Cursor c = null;

        try
        {
            c = db.query(false, "plfr_settings", null,
                    "SE_KEY = 'ts_i'", null, null, null, null, null);

            if(c == null)
            {
                return(-1);
            }
            if(c.getCount() > 1 || c.getCount() < 1)
            {
                return(-1);
            }

            if(c.getCount() > 0)
            {
                c.moveToFirst();
            }

            int idx = c.getColumnIndex("SE_VALUE");

            if(idx == -1)
            {
                return(-1);
            }

            return(c.getLong(idx));
        }
        catch (final Exception e)
        {
            Log.e("uc_settings_query", "Unable to query for time check interval", e);
            return(-1);
        }
        finally
        {
            if (c != null && !c.isClosed())
            {
                c.close();
            }
        }
    }
    public void clearGoogleIAPPurchaseRecord()
    {
        try
        {
            // Deletes the purchase record by its fixed key; errors are logged and ignored.
            db.delete("plfr_settings", "SE_KEY = 'com.solsavio.packingchecklistfrgoog.google.unlt'", null);
        }
        catch(Exception  e)
        {
            Log.e("uc_settings_query", "Unable to clear password", e);
        }
    }

    public void insertGoogleIAPPurchaseRecord(String googleIAPPurchaseRecord)
    {
        try
        {
            // Cleared first so the settings table never holds two purchase rows, which
            // populateGoogleIAPPurchaseStatus would read as none.
            clearGoogleIAPPurchaseRecord();

            ContentValues cv = new ContentValues();
            cv.put("SE_KEY", "com.solsavio.packingchecklistfrgoog.google.unlt");
            cv.put("SE_VALUE", googleIAPPurchaseRecord);

            db.insert("plfr_settings", null, cv);
        }
        catch(final Exception e)
        {
            Log.e("uc_settings_query", "Unable to insert Google IAP purchase", e);
        }
    }

    public void populateGoogleIAPPurchaseStatus()
    {
        Cursor c = null;

        try
        {
            // Sets Constants.GOOGLE_IAP_STATUS from the stored purchase row: 3 before reading, 1
            // when a valid record is found, 4 when the query fails.
            Constants.GOOGLE_IAP_STATUS = 3;
            c = db.query(false, "plfr_settings", null,
                    "SE_KEY = 'com.solsavio.packingchecklistfrgoog.google.unlt'", null, null, null, null, null);

            if(c == null)
            {
                return;
            }
            if(c.getCount() > 1 || c.getCount() < 1)
            {
                // A missing or duplicated row returns with the status still 3.
                return;
            }

            if(c.getCount() > 0)
            {
                c.moveToFirst();
            }

            int idx = c.getColumnIndex("SE_VALUE");

            if(idx != -1)
            {
                String googleIAPPurchaseRecord = c.getString(idx);
                if (GeneralUtility.isValid(googleIAPPurchaseRecord))
                {
                    Constants.GOOGLE_IAP_STATUS = 1;
                }
                else
                {
                    // A record GeneralUtility.isValid rejects is deleted, so it is not read again,
                    // and the status stays 3.
                    clearGoogleIAPPurchaseRecord();
                }
            }
        }
        catch (final Exception e)
        {
            Log.e("uc_settings_query", "Unable to query for Google IAP Status = ", e);
            Constants.GOOGLE_IAP_STATUS = 4;
        }
        finally
        {
            if (c != null && !c.isClosed())
            {
                c.close();
            }
        }
    }
    public String getPersonalPassword()
    {
        Cursor c = null;
        try
        {
            // Returns the stored hash, which authorizeUser compares with the MD5 of an attempt.
            c = db.query(false, "plfr_settings", null,
                    "SE_KEY = 'p_p'", null, null, null, null, null);
            if(c == null)
            {
                return(null);
            }
            if(c.getCount() > 1 || c.getCount() < 1)
            {
                return(null);
            }

            if(c.getCount() > 0)
            {
                c.moveToFirst();
            }

            int idx = c.getColumnIndex("SE_VALUE");
            if(idx == -1)
            {
                return(null);
            }
            return(c.getString(idx));
        }
        catch (final Exception e)
        {
            Log.e("uc_settings_query", "Unable to query for password = ", e);
            return(null);
        }
        finally
        {
            if (c != null && !c.isClosed())
            {
                c.close();
            }
        }
    }
    public List<FileRow> getAllCategoriesAndItems(String myLinkListId)
    {
        Cursor catCursor = null;
        Cursor itemCursor = null;
        ItemList il;
        // Flattens a visible list into FileRow entries: one per category holding only its title,
        // then one per item with details and the checked flag.
        List<FileRow> listOfCatItems = new ArrayList<FileRow>();
        try
        {
            // Categories in the stored sort order, which pasteListIntoList then follows when
            // creating copies.
            catCursor = getAllCategoriesCursorInSortedOrder(myLinkListId);

            if(catCursor != null && catCursor.getCount() > 0)
            {
                catCursor.moveToFirst();

                while(!catCursor.isAfterLast())
                {
                    String catOTitle = catCursor.getString(catCursor.getColumnIndex("O_TITLE"));
                    FileRow fileCatRow = new FileRow();
                    fileCatRow.setCategory(catOTitle);
                    listOfCatItems.add(fileCatRow);

                    String catLinkId = catCursor.getString(catCursor.getColumnIndex("C_ID"));

                    // Advanced before the item query, the same pattern as the sharing text
                    // builder.
                    catCursor.moveToNext();

                    // Option 3 returns every active item whether checked or not.
                    itemCursor = getAllItemsCursorInSortedOrder(catLinkId, 3);

                    if(itemCursor !=null && itemCursor.getCount() > 0)
                    {
                        itemCursor.moveToFirst();

                        while(!itemCursor.isAfterLast())
                        {
                            il = extractListItemFromCursor(itemCursor);
                            FileRow fileRow = new FileRow();
                            fileRow.setItem(il.getTitle());
                            fileRow.setMeasurementAmount(il.getMeasurementAmount());
                            fileRow.setMeasurementUnit(il.getMeasurementUnit());
                            fileRow.setNotes(il.getNotes());
                            fileRow.setQuantity(il.getQuantity());
                            // STATE 1 becomes a checked row and any other state unchecked.
                            if (il.getState() == 1)
                            {
                                fileRow.setChecked(true);
                            }
                            else
                            {
                                fileRow.setChecked(false);
                            }
                            listOfCatItems.add(fileRow);
                            itemCursor.moveToNext();
                        }
                        itemCursor.close();
                    }
                    else if(itemCursor != null)
                    {
                        itemCursor.close();
                    }
                }
            }
            else
            {
                // An empty list comes back when there are no visible categories.
                return(listOfCatItems);
            }
        }
        catch (final Exception e)
        {
            Log.e("uc_cat_query", "Unable to query for categories and items ", e);
        }
        finally
        {
            if (catCursor != null && !catCursor.isClosed())
            {
                catCursor.close();
            }
            if (itemCursor != null && !itemCursor.isClosed())
            {
                itemCursor.close();
            }
        }
        return(listOfCatItems);
    }
    public boolean authorizeUser(String attemptingPassword)
    {
        // A null attempt is always refused, even when no password is set.
        if(attemptingPassword != null)
        {
            String db_password = getPersonalPassword();
            // With no personal password stored, any non-null attempt is accepted without
            // refreshing the last-access time.
            if(db_password == null)
            {
                return(true);
            }
            // Compared as MD5 text, so the stored value must be in the form GeneralUtility.md5
            // produces.
            String attempting_password = GeneralUtility.md5(attemptingPassword);
            if(db_password.equals(attempting_password))
            {
                // A match refreshes the last-access time that isAccessGranted reads.
                updateLastAccessed();
                return(true);
            }
            else
            {
                return(false);
            }
        }
        else
        {
            return(false);
        }
    }
    public void updateListName(Long listId, String name)
    {
        db.beginTransaction();
        try
        {
            // A missing id makes myList null and the next line throw; nothing changes.
            MyList myList = getMyList(listId);
            String myListsLinkId = myList.getMyListsLinkId();

            // One counter step for the rename, stored below.
            long currentLatestClientDelta = 1 + getCurrentLatestClientDelta(myListsLinkId);
            long deltaLMD = GeneralUtility.getCurrentTime();

            ContentValues cv = new ContentValues();
            cv.put("O_TITLE", name);
            cv.put("O_TITLE_DELTA", currentLatestClientDelta);
            cv.put("O_TITLE_LMD", deltaLMD);
            // ML_MAX_DELTA rises so getSyncableContent looks at this list's title delta.
            cv.put("ML_MAX_DELTA", currentLatestClientDelta);
            db.update("plfr_my_lists", cv, "_id = " + listId, null);

            updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, currentLatestClientDelta);

            db.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            Log.e("uc_mylists_query", "Exception while trying to update an list name with id =" + listId, e);
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * Callers store the same delta they stamped on rows. If skipped, a list whose counter equals
     * its synced delta is passed over by getSyncableContent even though its rows carry a higher
     * delta.
     */
    public void updateCurrentLatestClientDeltaWithoutTransaction(String myListsLinkId, long latestClientDelta)
    {
        ContentValues cv = new ContentValues();
        cv.put("ML_CURR_LATEST_CLIENT_DELTA", latestClientDelta);
        db.update("plfr_my_lists", cv, "ML_ID = ?", new String[] { String.valueOf(myListsLinkId) });
    }

    /**
     * Written by getSyncableContent when nothing was sent; the server-confirmed value is otherwise
     * written inside updateServerSyncUpdates.
     */
    public void updateClientDeltaSyncedWithServer(String myListsLinkId, long latestClientDeltaSyncedWithServer)
    {
        ContentValues cv = new ContentValues();
        cv.put("ML_CLIENT_DELTA_SYNC_SERVER", latestClientDeltaSyncedWithServer);
        db.update("plfr_my_lists", cv, "ML_ID = ?", new String[] { String.valueOf(myListsLinkId) });
    }

    /**
     * Records the counter sent in the upload, before any reply.
     */
    public void updateClientDeltaSentToServer(String myListsLinkId, long latestClientDeltaSentToServer)
    {
        ContentValues cv = new ContentValues();
        cv.put("ML_CLIENT_DELTA_SENT_SERVER", latestClientDeltaSentToServer);
        db.update("plfr_my_lists", cv, "ML_ID = ?", new String[] { String.valueOf(myListsLinkId) });
    }


    public boolean copyOrMoveList(Long myListIdToCopyOrMove, int copyOrMove)
    {
        db.beginTransaction();
        try
        {
            // Cleared even when the lookup below fails, but the rollback then restores the earlier
            // entry.
            clearCopyMoveTableWithException();
            MyList list = getMyList(myListIdToCopyOrMove);
            if(list == null)
            {
                return(false);
            }
            ContentValues cv = new ContentValues();
            cv.put("CM_CP_MV", copyOrMove);
            cv.put("CM_TY_NAME", list.getTitle());
            // Type 1 tells getPasteable to build a PasteableList.
            cv.put("CM_TY", 1);
            cv.put("CM_TY_ID", myListIdToCopyOrMove);

            // CM_TY_ID keeps the list's _id, which pasteListIntoList looks up again.
            db.insert("plfr_copmov", null, cv);

            db.setTransactionSuccessful();

            return(true);
        }
        catch(Exception e)
        {
            Log.e("uc_item_update", "Exception while trying to paste category into list = ",  e);
            return(false);
        }
        finally
        {
            db.endTransaction();
        }
    }

    public boolean copyOrMoveCategory(Long categoryIdToCopyOrMove, int copyOrMove)
    {
        db.beginTransaction();
        try
        {
            // Same pattern as copyOrMoveList with type 2 and the category's title.
            clearCopyMoveTableWithException();
            Category cat = getCategory(categoryIdToCopyOrMove);
            if(cat == null)
            {
                return(false);
            }
            String catName = cat.getTitle();
            ContentValues cv = new ContentValues();
            cv.put("CM_CP_MV", copyOrMove);
            cv.put("CM_TY_NAME", catName);
            cv.put("CM_TY", 2);
            cv.put("CM_TY_ID", categoryIdToCopyOrMove);

            db.insert("plfr_copmov", null, cv);

            db.setTransactionSuccessful();

            return(true);
        }
        catch(Exception e)
        {
            Log.e("uc_item_update", "Exception while trying to paste category into list = ",  e);
            return(false);
        }
        finally
        {
            db.endTransaction();
        }
    }

    public boolean copyOrMoveItem(Long itemIdToCopyOrMove, int copyOrMove)
    {
        db.beginTransaction();
        try
        {
            // Same pattern with type 3 and the item's title.
            clearCopyMoveTableWithException();
            ItemList item = getItem(itemIdToCopyOrMove);
            if(item == null)
            {
                return(false);
            }
            String itemName = item.getTitle();
            ContentValues cv = new ContentValues();
            cv.put("CM_CP_MV", copyOrMove);
            cv.put("CM_TY_NAME", itemName);
            cv.put("CM_TY", 3);
            cv.put("CM_TY_ID", itemIdToCopyOrMove);

            db.insert("plfr_copmov", null, cv);

            db.setTransactionSuccessful();

            return(true);
        }
        catch(Exception e)
        {
            Log.e("uc_item_update", "Exception while trying to paste category into list = ",  e);
            return(false);
        }
        finally
        {
            db.endTransaction();
        }
    }
    public boolean duplicateList(Long mySourceListIdToDuplicate)
    {
        db.beginTransaction();
        try
        {
            // Creates a list titled with Copy appended until the title is unused, pastes the
            // source into it, then moves it up to sit right after the source. Returns false if any
            // step fails, and the outer transaction then keeps nothing.
            MyList srcMyList = getMyList(mySourceListIdToDuplicate);
            if(srcMyList == null)
            {
                return(false);
            }
            String srcTitle = srcMyList.getTitle();
            String destListName = srcTitle + " Copy";
            // isListNameExists ignores case, so an existing TRIP COPY also blocks Trip Copy.
            // Example: Trip and Trip Copy exist, so the new list is Trip Copy Copy.
            while(isListNameExists(destListName))
            {
                destListName = destListName + " Copy";
            }

            // The new list goes after the highest ML_ORDER, with a share row for the current user.
            String destMyListsLinkId = createNewEmptyListWithException(destListName);
            MyList destMyList = getMyList(destMyListsLinkId);

            // The paste opens a nested transaction; if it fails it is not marked successful, and
            // on Android that makes this outer transaction roll back as well, removing the new
            // empty list.
            boolean success = pasteListIntoList(mySourceListIdToDuplicate, destMyList.getId(), 1);
            if(!success)
            {
                return(success);
            }
            // Move the copy up until it sits right after the source list
            int srcListOrder = srcMyList.getOrder();
            int destListOrder = destMyList.getOrder();
            // The copy moves up until it holds the order of the list that followed the source.
            MyList nextSourceList = getNextMyList(srcListOrder);
            int nextSourceListOrder = nextSourceList.getOrder();
            while(destListOrder != nextSourceListOrder)
            {
                if(destListOrder <= 0)
                {
                    break;
                }
                else
                {
                    // Each moveUpMyList call runs as a nested transaction and returns the copy's
                    // new order, or -1 to stop the loop.
                    destListOrder = moveUpMyList(destMyList.getId());
                }
            }
            db.setTransactionSuccessful();
            return(true);
        }
        catch(Exception e)
        {
            Log.e("uc_mylists_query", "Exception while trying to duplicate list = ",  e);
            return(false);
        }
        finally
        {
            db.endTransaction();
        }
    }
    public boolean duplicateCategory(Long categoryIdToDuplicate)
    {
        db.beginTransaction();
        try
        {
            Category sourceCategory = getCategory(categoryIdToDuplicate);
            if(sourceCategory == null)
            {
                return(false);
            }
            String sourceCategoryMyListsLinkId = sourceCategory.getMyListsLinkId();
            String sourceCategoryName = sourceCategory.getTitle();
            // Only one Copy is appended; category titles are not checked for clashes.
            String destCategoryName = sourceCategoryName + " Copy";

            // addNewCategory runs as a nested transaction and raises the list's counter separately
            // from the paste.
            String destCategoryLinkId = addNewCategory(sourceCategoryMyListsLinkId, destCategoryName);
            Category destCategory = getCategory(destCategoryLinkId);

            // Copy mode 1 leaves the source category untouched.
            boolean success = pasteCategoryIntoCategory(categoryIdToDuplicate, destCategory.getId(), 1);

            if(!success)
            {
                return(success);
            }
            // Move the copy up until it sits right after the source category
            int srcCategoryOrder = sourceCategory.getOrder();
            int destCategoryOrder = destCategory.getOrder();
            // The copy moves up until it holds the order of the category that followed the source.
            Category nextSourceCategory = getNextCategory(sourceCategoryMyListsLinkId, srcCategoryOrder);
            int nextSourceCategoryOrder = nextSourceCategory.getOrder();
            while(destCategoryOrder != nextSourceCategoryOrder)
            {
                if(destCategoryOrder <= 0)
                {
                    break;
                }
                else
                {
                    // moveUpCategory returns -1 when it cannot move, which ends the loop at the
                    // next check.
                    destCategoryOrder = moveUpCategory(destCategory.getId());
                }
            }
            db.setTransactionSuccessful();
            return(true);
        }
        catch(Exception e)
        {
            Log.e("uc_cat_update", "Exception while trying to duplicate category = ",  e);
            return(false);
        }
        finally
        {
            db.endTransaction();
        }
    }

    public boolean duplicateItem(Long itemIdToDuplicate) {
        db.beginTransaction();
        try {
            ItemList fromItem = getItem(itemIdToDuplicate);
            if (fromItem == null) {
                return false;
            }
            String categoryLinkId = fromItem.getCategoryLinkId();
            String listId = fromItem.getMyListsLinkId();
            String newTitle = fromItem.getTitle() + " Copy";
            // addNewItem appends the copy at the end of the category in a nested transaction with
            // its own delta; the swaps below use a further delta.
            long toItemId = addNewItem(newTitle, categoryLinkId, listId, fromItem.getNotes(), fromItem.getQuantity(),
                    fromItem.getMeasurementAmount(), fromItem.getMeasurementUnit());
            ItemList toItem = getItem(toItemId);

            int fromItemOrder = fromItem.getOrder();
            int toItemOrder = toItem.getOrder();
            ItemList nextItemList = getNextItemList(fromItemOrder, categoryLinkId);
            int nextItemListOrder = nextItemList.getOrder();
            // The next item shares the source's category and therefore its list, so this reads the
            // source list's counter.
            long delta = getCurrentLatestClientDelta(nextItemList.getMyListsLinkId()) + 1;

            // Move the copy up until it takes the place of the item that followed the original
            while (toItemOrder != nextItemListOrder && toItemOrder > 0) {
                // Example: source at 2, next at 3, copy appended at 5; swaps give 4, then 3, and
                // the copy sits right after the source.
                toItemOrder = moveUpItemListWithoutTransaction(toItem.getId(), delta);
            }
            // Stored after the loop so the counter matches the swapped rows.
            updateCurrentLatestClientDeltaWithoutTransaction(nextItemList.getMyListsLinkId(), delta);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e("uc_cat_update", "Exception while trying to duplicate category = ", e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public void insertPersonalPassword(String hashedPassword) {
        try {
            ContentValues passwordValues = new ContentValues();
            passwordValues.put("SE_KEY", "p_p");
            passwordValues.put("SE_VALUE", hashedPassword);
            // Adds rows rather than updating; if rows under these keys already exist, the
            // single-row getters read the duplicated key as absent, so updatePersonalPassword is
            // the call for a change.
            db.insert("plfr_settings", null, passwordValues);

            ContentValues lastAccessValues = new ContentValues();
            lastAccessValues.put("SE_KEY", "l_a");
            // The last-access time starts now, so isAccessGranted grants access right after a
            // password is set.
            lastAccessValues.put("SE_VALUE", new Date().getTime());
            db.insert("plfr_settings", null, lastAccessValues);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to insert password", e);
        }
    }

    public void updateCloudSettings(String timeCheckInterval, String timeCheckURL, String syncURL,
            String changePasswordURL, String createAccountURL, String forgotPasswordURL, String loginURL) {
        db.beginTransaction();
        try {
            // Only the settings that came with a valid value are overwritten
            if (GeneralUtility.isValid(timeCheckInterval)) {
                ContentValues values = new ContentValues();
                // Only the interval is trimmed; the URLs are stored as given.
                values.put("SE_VALUE", timeCheckInterval.trim());
                // Updates the existing row only; a missing key is not created.
                db.update("plfr_settings", values, "SE_KEY = 'ts_i'", null);
            }
            if (GeneralUtility.isValid(timeCheckURL)) {
                ContentValues values = new ContentValues();
                values.put("SE_VALUE", timeCheckURL);
                db.update("plfr_settings", values, "SE_KEY = 'tsu'", null);
            }
            if (GeneralUtility.isValid(syncURL)) {
                ContentValues values = new ContentValues();
                values.put("SE_VALUE", syncURL);
                db.update("plfr_settings", values, "SE_KEY = 'ssu'", null);
            }
            if (GeneralUtility.isValid(changePasswordURL)) {
                ContentValues values = new ContentValues();
                values.put("SE_VALUE", changePasswordURL);
                db.update("plfr_settings", values, "SE_KEY = 'scp'", null);
            }
            if (GeneralUtility.isValid(createAccountURL)) {
                ContentValues values = new ContentValues();
                values.put("SE_VALUE", createAccountURL);
                db.update("plfr_settings", values, "SE_KEY = 'scu'", null);
            }
            if (GeneralUtility.isValid(forgotPasswordURL)) {
                ContentValues values = new ContentValues();
                values.put("SE_VALUE", forgotPasswordURL);
                db.update("plfr_settings", values, "SE_KEY = 'sfu'", null);
            }
            if (GeneralUtility.isValid(loginURL)) {
                ContentValues values = new ContentValues();
                values.put("SE_VALUE", loginURL);
                db.update("plfr_settings", values, "SE_KEY = 'slu'", null);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update cloud settings", e);
        } finally {
            db.endTransaction();
        }
    }

    public void updateLastAccessed() {
        // Does nothing without a personal password, since the timer is only read when one is set.
        if (getPersonalPassword() != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("SE_VALUE", new Date().getTime());
                // Refreshes the timer that isAccessGranted measures against.
                db.update("plfr_settings", values, "SE_KEY = 'l_a'", null);
            } catch (Exception e) {
                Log.e("uc_settings_query", "Unable to update last accessed", e);
            }
        }
    }

    public void updateMyListsSortType(int sortType) {
        updateSortType("myl_s", sortType);
    }

    public void updateCategorySortType(int sortType) {
        updateSortType("c_s", sortType);
    }

    public void updateItemSortType(int sortType) {
        updateSortType("i_s", sortType);
    }

    public void updateDefaultMeasurementUnitIndex(int value) {
        try {
            ContentValues values = new ContentValues();
            values.put("SE_VALUE", value);
            // Stored as a number in the text column; getDefaultMeasurementUnitIndex reads it back
            // with getInt.
            db.update("plfr_settings", values, "SE_KEY = 'l_mu'", null);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update sort type", e);
        }
    }

    public void updateBetaValue(long newMilliseconds) {
        try {
            ContentValues values = new ContentValues();
            values.put("SE_VALUE", newMilliseconds);
            // Called by isAppBetaExpired to push the stored value forward.
            db.update("plfr_settings", values, "SE_KEY = 'beta'", null);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update beta value", e);
        }
    }

    public void updateSortType(String key, int value) {
        try {
            ContentValues values = new ContentValues();
            values.put("SE_VALUE", value);
            // Updates only an existing row; a missing key is not created.
            db.update("plfr_settings", values, "SE_KEY = ?", new String[] { String.valueOf(key) });
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update sort type", e);
        }
    }

    /**
     * One transaction keeps the settings rows and the user-list email in step. Only the
     * plfr_user_list rows of the previous username get the new username.
     */
    public void updateUsernamePassword(String username, String password) {
        db.beginTransaction();
        try {
            // Read before the settings row changes; afterwards the share rows could no longer be
            // found under the old name.
            String previousUsername = getUsername();
            ContentValues usernameValues = new ContentValues();
            usernameValues.put("SE_VALUE", username);
            db.update("plfr_settings", usernameValues, "SE_KEY = 'u'", null);

            ContentValues passwordValues = new ContentValues();
            passwordValues.put("SE_VALUE", password);
            db.update("plfr_settings", passwordValues, "SE_KEY = 'p'", null);

            ContentValues userListValues = new ContentValues();
            userListValues.put("UL_EMAIL_ID", username);
            // Share rows are re-keyed so the current account keeps its lists, owner status and
            // order under the new name.
            db.update("plfr_user_list", userListValues, "UL_EMAIL_ID = ?",
                    new String[] { String.valueOf(previousUsername) });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update sort type", e);
        } finally {
            db.endTransaction();
        }
    }

    public void updateCloudPassword(String password) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("SE_VALUE", password);
            // Only the cloud password row changes; the username and share rows stay as they are.
            db.update("plfr_settings", values, "SE_KEY = 'p'", null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update sort type", e);
        } finally {
            db.endTransaction();
        }
    }

    public void updateCheckedBehavior(int value) {
        try {
            ContentValues values = new ContentValues();
            values.put("SE_VALUE", value);
            // Read back by getCheckedBehavior, which drives the checked-option branches of the
            // item query.
            db.update("plfr_settings", values, "SE_KEY = 'i_cb'", null);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update sort type", e);
        }
    }

    public void updateLastBackup() {
        try {
            ContentValues values = new ContentValues();
            // Overwrites the seeded value with the current time in milliseconds.
            values.put("SE_VALUE", new Date().getTime());
            db.update("plfr_settings", values, "SE_KEY = 'l_b'", null);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update last backup", e);
        }
    }

    public void updateLastTimeCheck(long updateTime) {
        try {
            ContentValues values = new ContentValues();
            values.put("SE_VALUE", updateTime);
            // isItTimeToCheckTime measures the interval from this value.
            db.update("plfr_settings", values, "SE_KEY = 'l_ts'", null);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update last time check", e);
        }
    }

    public void updatePersonalPassword(String hashedPassword) {
        try {
            ContentValues values = new ContentValues();
            values.put("SE_VALUE", hashedPassword);
            // The caller passes the hash form; authorizeUser hashes each attempt the same way
            // before comparing.
            db.update("plfr_settings", values, "SE_KEY = 'p_p'", null);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update password", e);
        }
    }

    public void updateExportPath(String newPath) {
        try {
            ContentValues values = new ContentValues();
            values.put("SE_VALUE", newPath);
            // getCurrentExportPath returns this text as stored.
            db.update("plfr_settings", values, "SE_KEY = 'ex_p'", null);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Exception while trying to update new export path in settings " + newPath, e);
        }
    }

    public void clearPersonalPassword() {
        try {
            db.delete("plfr_settings", "SE_KEY = 'p_p'", null);
            // Also removes the last-access row, so isAccessGranted goes back to always granting
            // access.
            db.delete("plfr_settings", "SE_KEY = 'l_a'", null);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to clear password", e);
        }
    }

    /**
     * Errors are logged and swallowed; callers get no link id back.
     */
    public void createNewEmptyList(String name) {
        try {
            createNewEmptyListWithException(name);
        } catch (Exception e) {
            Log.e("uc_mylists_query", "Exception while trying to create an empty list name with name =" + name, e);
        }
    }

    public String createNewEmptyListWithException(String name) {
        // No transaction is opened here, so the list row and its share row are written as two
        // separate statements unless the caller holds one.
        return dbOpenHelper.addNewListWithoutTransaction(name, db);
    }

    public long getLastAccessed() {
        Cursor c = null;
        try {
            c = db.query(false, "plfr_settings", null, "SE_KEY = 'l_a'", null, null, null, null, null);
            // -1 covers a missing, duplicated or unreadable row, and isAccessGranted then denies
            // access.
            if (null == c || c.getCount() > 1 || c.getCount() < 1) {
                return -1;
            }

            if (c.getCount() > 0) {
                c.moveToFirst();
            }

            int keyIdx = c.getColumnIndex("SE_VALUE");
            if (keyIdx == -1) {
                return -1;
            }

            return c.getLong(c.getColumnIndex("SE_VALUE"));
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to query for last accessed = ", e);
            return -1;
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    public boolean isAccessGranted() {
        boolean status = true;
        // With no personal password set, access is always granted.
        if (getPersonalPassword() != null) {
            long lastAccessedTime = getLastAccessed();
            if (lastAccessedTime == -1) {
                status = false;
            } else {
                long currentTime = new Date().getTime();
                // Example: last access 200,000 ms ago gives true; 300,000 ms ago gives false.
                long diff = currentTime - lastAccessedTime;
                // Access stays granted for five minutes after the last access
                if (diff < 300000L) {
                    status = true;
                } else {
                    status = false;
                }
            }
        }
        return status;
    }

    /**
     * Sets the item's STATE (checked flag), not its I_STATUS, and raises the list's counter even
     * when the value did not change.
     */
    public void updateItemStatus(Long id, int state) {
        db.beginTransaction();
        try {
            ItemList item = getItem(id);
            String listId = item.getMyListsLinkId();

            // A missing item makes item null and the line above throw; the catch logs it and
            // nothing changes.
            long delta = getCurrentLatestClientDelta(listId) + 1;
            long lmd = GeneralUtility.getCurrentTime();
            ContentValues itemValues = new ContentValues();
            itemValues.put("STATE", state);
            itemValues.put("STATE_DELTA", delta);
            itemValues.put("STATE_LMD", lmd);
            itemValues.put("I_MAX_DELTA", delta);
            // No status filter, so a deleted item can still have its state set.
            db.update("plfr_list", itemValues, "_id = " + id, null);
            updateCurrentLatestClientDeltaWithoutTransaction(listId, delta);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_item_update", "Exception while trying to update an item with id =" + id, e);
        } finally {
            db.endTransaction();
        }
    }

    public boolean populateFactoryList(int resourceId, String title) {
        try {
            // A visible list with the same title, ignoring case, is marked deleted first;
            // deleteListWithListName only finds it on an exact, single match.
            if (isListNameExists(title)) {
                deleteListWithListName(title);
            }
            // prepopulateDb logs its own errors and returns nothing, so reaching the next line
            // means only that no exception escaped.
            dbOpenHelper.prepopulateDb(db, resourceId, title);
            return true;
        } catch (Exception e) {
            Log.e("uc_cat_update", "Unable to import list ", e);
        }
        return false;
    }

    public boolean isListNameExists(String listName) {
        Cursor c = null;
        try {
            // COLLATE NOCASE applies to the title comparison, so Trip and TRIP match.
            String whereClause = "O_TITLE = ? COLLATE NOCASE  and O_STATUS = 1 and ML_PERMIT = 1";
            c = db.query(false, "plfr_my_lists", null, whereClause, new String[] { String.valueOf(listName) }, null,
                    null, null, null);
            if (null == c) {
                return false;
            }
            if (c.getCount() < 1) {
                return false;
            }
        } catch (Exception e) {
            Log.e("uc_mylists_query", "Unable to query for list name =" + listName, e);
            // A query error counts as the name being taken.
            return true;
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return true;
    }

    public boolean amIListOwner(String listId) {
        boolean status = false;
        String username = getUsername();
        // Owner means the current user's share row has owner status 1, as written when the user
        // created the list.
        UserList ul = getUserList(username, listId);
        if (ul != null) {
            status = (ul.getOwnerStatus() == 1);
        }
        return status;
    }

    public boolean populatePersonalList(final String filePath, final String listName) {
        // The old list is marked deleted before the file is opened, so a missing file still leaves
        // the old list gone.
        if (isListNameExists(listName)) {
            deleteListWithListName(listName);
        }

        try {
            // A missing file throws FileNotFoundException, which is logged, and false is returned.
            FileReader in = new FileReader(filePath);
            // The import runs without a transaction of its own, so rows inserted before a failure
            // stay.
            return dbOpenHelper.insertListFromReader(in, listName, db);
        } catch (Exception e) {
            Log.e("uc_fileio", "Error while reading the input file", e);
        }
        return false;
    }

    /**
     * Static pass-through to the nested helper's path for code outside this class.
     */
    public static String getDefaultExternalStorageDirectory() {
        return DBOpenHelper.getDefaultExternalStorageDirectory();
    }

	/**
	 * This is the Open Helper Class that is used. The Open helper class is used always to get the
	 * db instance.
	 *
	 * SQLiteOpenHelper subclass that builds the checklist tables and migrates older schemas up to
	 * version 5.
	 */
	private static class DBOpenHelper extends SQLiteOpenHelper {

        /**
         * Used by prepopulateDb to open raw resources.
         */
        private Context context;

        public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            this.context = context;
        }

        /**
         * Runs only for a new database file: creates the five tables and their indexes, seeds
         * settings, then imports two starter lists.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // plfr_copmov holds the pending copy or move: type, source row id, name and the
                // copy-or-move flag.
                db.execSQL("CREATE TABLE plfr_copmov (_id INTEGER PRIMARY KEY autoincrement, CM_TY INTEGER, CM_TY_ID INTEGER, CM_TY_NAME TEXT, CM_CP_MV INTEGER);");

                // Keys are not unique in the schema; the single-row getters treat a duplicated key
                // as missing.
                db.execSQL("CREATE TABLE plfr_settings (_id INTEGER PRIMARY KEY autoincrement, SE_KEY TEXT NOT NULL, SE_VALUE TEXT NOT NULL);");

                // Each *_DELTA column holds the counter value at a field's last change and each
                // *_LMD its time; the per-row max delta lets sync select changed rows with one
                // comparison.
                db.execSQL("CREATE TABLE plfr_my_lists (_id INTEGER PRIMARY KEY autoincrement, ML_ID TEXT NOT NULL, ML_CURR_LATEST_CLIENT_DELTA INTEGER, ML_CLIENT_DELTA_SENT_SERVER INTEGER, ML_CLIENT_DELTA_SYNC_SERVER INTEGER, ML_SERVER_DELTA INTEGER, ML_MAX_DELTA INTEGER, O_TITLE TEXT NOT NULL, O_TITLE_DELTA INTEGER, O_TITLE_LMD INTEGER, O_STATUS INTEGER, O_STATUS_DELTA INTEGER, O_STATUS_LMD INTEGER, ML_ORDER INTEGER, ML_PERMIT INTEGER);");

                db.execSQL("CREATE TABLE plfr_category (_id INTEGER PRIMARY KEY autoincrement, C_ID TEXT NOT NULL, ML_ID TEXT NOT NULL, ML_ID_DELTA INTEGER, ML_ID_LMD INTEGER, C_MAX_DELTA INTEGER, O_TITLE TEXT NOT NULL, O_TITLE_DELTA INTEGER, O_TITLE_LMD INTEGER, O_STATUS INTEGER, O_STATUS_DELTA INTEGER, O_STATUS_LMD INTEGER, C_ORDER INTEGER, C_ORDER_DELTA INTEGER, C_ORDER_LMD INTEGER, CREATED_BY TEXT NOT NULL);");

                // The I_QTY and I_MSR_A defaults apply to rows inserted without those values, such
                // as server rows lacking them.
                db.execSQL("CREATE TABLE plfr_list (_id INTEGER PRIMARY KEY autoincrement, I_ID TEXT NOT NULL, I_MAX_DELTA INTEGER, C_ID TEXT NOT NULL, C_ID_DELTA INTEGER, C_ID_LMD INTEGER, ML_ID TEXT NOT NULL, ML_ID_DELTA INTEGER, ML_ID_LMD INTEGER, O_TITLE TEXT NOT NULL, O_TITLE_DELTA INTEGER, O_TITLE_LMD INTEGER, I_NOTES TEXT, I_NOTES_DELTA INTEGER, I_NOTES_LMD INTEGER, I_ORDER INTEGER, I_ORDER_DELTA INTEGER, I_ORDER_LMD INTEGER, STATE INTEGER, STATE_DELTA INTEGER, STATE_LMD INTEGER, I_QTY REAL DEFAULT -1999999.0, I_QTY_DELTA INTEGER, I_QTY_LMD INTEGER, I_MSR_A REAL DEFAULT -1999999.0, I_MSR_A_DELTA INTEGER, I_MSR_A_LMD INTEGER, I_MSR_U TEXT, I_MSR_U_DELTA INTEGER, I_MSR_U_LMD INTEGER, I_STATUS INTEGER, I_STATUS_DELTA INTEGER, I_STATUS_LMD INTEGER, CREATED_BY TEXT NOT NULL);");

                // One share row per member email per list; the creator's row has owner status 1.
                db.execSQL("CREATE TABLE plfr_user_list (_id INTEGER PRIMARY KEY autoincrement, UL_EMAIL_ID TEXT NOT NULL, ML_ID TEXT NOT NULL, UL_MAX_DELTA INTEGER, UL_ORDER INTEGER, UL_ORDER_DELTA INTEGER, UL_ORDER_LMD INTEGER, UL_O_STATUS INTEGER, UL_O_STATUS_DELTA INTEGER, UL_O_STATUS_LMD INTEGER, UL_APP_ID INTEGER, UL_APP_ID_DELTA INTEGER, UL_APP_ID_LMD INTEGER, UL_STATUS INTEGER, UL_STATUS_DELTA INTEGER, UL_STATUS_LMD INTEGER);");

                db.execSQL("CREATE INDEX SETTINGS_KEY_IX ON plfr_settings (SE_KEY ASC);");
                db.execSQL("CREATE INDEX MY_LISTS_LINK_IX ON plfr_my_lists (ML_ID ASC);");
                db.execSQL("CREATE INDEX MY_LISTS_MAX_DELTA_IX ON plfr_my_lists (ML_MAX_DELTA ASC);");
                db.execSQL("CREATE INDEX MY_LISTS_TITLE_IX ON plfr_my_lists (O_TITLE ASC);");
                db.execSQL("CREATE INDEX MY_LISTS_ORDER_IX ON plfr_my_lists (ML_ORDER ASC);");
                db.execSQL("CREATE INDEX MY_LISTS_STATUS_IX ON plfr_my_lists (O_STATUS ASC);");
                db.execSQL("CREATE INDEX MY_LISTS_PERMIT_IX ON plfr_my_lists (ML_PERMIT ASC);");
                db.execSQL("CREATE INDEX LIST_ITEMS_CAT_LINK_IX ON plfr_list (C_ID ASC);");
                db.execSQL("CREATE INDEX LIST_ITEMS_MAX_DELTA_IX ON plfr_list (I_MAX_DELTA ASC);");
                db.execSQL("CREATE INDEX LIST_ITEMS_STATE_IX ON plfr_list (STATE ASC);");
                db.execSQL("CREATE INDEX LIST_ITEMS_ORDER_IX ON plfr_list (I_ORDER ASC);");
                db.execSQL("CREATE INDEX LIST_ITEMS_MY_LISTS_LINK_IX ON plfr_list (ML_ID ASC);");
                db.execSQL("CREATE INDEX LIST_ITEM_TITLE_IX ON plfr_list (O_TITLE ASC);");
                db.execSQL("CREATE INDEX LIST_ITEM_NOTES_IX ON plfr_list (I_NOTES ASC);");
                db.execSQL("CREATE INDEX LIST_ITEM_STATUS_IX ON plfr_list (I_STATUS ASC);");
                db.execSQL("CREATE INDEX CAT_MAX_DELTA_IX ON plfr_category (C_MAX_DELTA ASC);");
                db.execSQL("CREATE INDEX CAT_ORDER_IX ON plfr_category (C_ORDER ASC);");
                db.execSQL("CREATE INDEX CAT_MY_LISTS_LINK_IX ON plfr_category (ML_ID ASC);");
                db.execSQL("CREATE INDEX CATEGORY_TITLE_IX ON plfr_category (O_TITLE ASC);");
                db.execSQL("CREATE INDEX CATEGORY_LIST_LINK_ID_IX ON plfr_category (C_ID ASC);");
                db.execSQL("CREATE INDEX CATEGORY_STATUS_IX ON plfr_category (O_STATUS ASC);");
                db.execSQL("CREATE INDEX USER_LIST_EMAIL_ID_IX ON plfr_user_list (UL_EMAIL_ID ASC);");
                db.execSQL("CREATE INDEX USER_LIST_MY_LISTS_LINK_IX ON plfr_user_list (ML_ID ASC);");
                db.execSQL("CREATE INDEX USER_LIST_MAX_DELTA_IX ON plfr_user_list (UL_MAX_DELTA ASC);");
                db.execSQL("CREATE INDEX USER_LIST_ORDER_IX ON plfr_user_list (UL_ORDER ASC);");

                // Settings go first, because the list import reads the username row for each
                // list's share row.
                prepopulateSettingsTable(db);
                // Both starter lists are built by the same CSV import used for user files.
                prepopulateDb(db, R.raw.help, "Help");
                prepopulateDb(db, R.raw.carryonpackinglist, "Packing List");
            } catch (SQLException e) {
                Log.e("uc_oncreate", "Error while creating DB for the first time.", e);
            }
        }

		/**
		 * Prepopulate the settings table with the cloud server urls.
		 * 
		 * @param db
		 *            - db instance
		 * 
		 */
		public void prepopulateSettingsTableWithCloudServerUrls(SQLiteDatabase db) {

			ContentValues initialSettings = new ContentValues();
			initialSettings.put("SE_KEY", "slu");
			initialSettings.put("SE_VALUE",
					"https://service.app.example/api/account/login");
			// Six URL settings are inserted under the keys read by the getCloudServer*Url methods.
			db.insert("plfr_settings", null, initialSettings);

			initialSettings = new ContentValues();
			initialSettings.put("SE_KEY", "sfu");
			initialSettings.put("SE_VALUE",
					"https://service.app.example/api/account/forgotPassword");
			db.insert("plfr_settings", null, initialSettings);

			initialSettings = new ContentValues();
			initialSettings.put("SE_KEY", "scu");
			initialSettings.put("SE_VALUE",
					"https://service.app.example/api/account/createAccount");
			db.insert("plfr_settings", null, initialSettings);

			initialSettings = new ContentValues();
			initialSettings.put("SE_KEY", "scp");
			initialSettings.put("SE_VALUE",
					"https://service.app.example/api/account/changePassword");
			db.insert("plfr_settings", null, initialSettings);

			initialSettings = new ContentValues();
			initialSettings.put("SE_KEY", "ssu");
			initialSettings.put("SE_VALUE",
					"https://service.app.example/api/sync/sync");
			db.insert("plfr_settings", null, initialSettings);

			initialSettings = new ContentValues();
			initialSettings.put("SE_KEY", "tsu");
			initialSettings.put("SE_VALUE",
					"http://service.app.example/api/time/time");
			db.insert("plfr_settings", null, initialSettings);

		}

		/**
		 * Prepopulate the settings table with the default checked behavior.
		 * 
		 * @param db
		 *            - db instance
		 * 
		 */
		public void prepopulateSettingsTableWithCheckedBehavior(SQLiteDatabase db) {

			ContentValues initialSettings = new ContentValues();
			initialSettings.put("SE_KEY", "i_cb");
			// 3 matches no special case in getAllItemsCursorInSortedOrder, so items start
			// unfiltered by checked state.
			initialSettings.put("SE_VALUE", 3);
			db.insert("plfr_settings", null, initialSettings);

		}

		/**
		 * Prepopulate the settings table with the beta flag.
		 * 
		 * @param db
		 *            - db instance
		 * 
		 */
		public void prepopulateSettingsTableWithBetaFlag(SQLiteDatabase db) {

			ContentValues initialSettings = new ContentValues();
			initialSettings.put("SE_KEY", "beta");
			// Stored as text; isAppBetaExpired parses it as milliseconds.
			initialSettings.put("SE_VALUE", "1416027600000");
			db.insert("plfr_settings", null, initialSettings);

		}

		/**
		 * Prepopulate the settings table with username and password of TEMP.
		 * 
		 * @param db
		 *            - db instance
		 * 
		 */
		public void prepopulateSettingsTableWithUserNamePassword(SQLiteDatabase db) {

			ContentValues initialSettings = new ContentValues();
			initialSettings.put("SE_KEY", "u");
			// TEMP is the value getCloudSyncStatus tests for; updateUsernamePassword later
			// replaces both rows.
			initialSettings.put("SE_VALUE", "TEMP");
			db.insert("plfr_settings", null, initialSettings);

			initialSettings = new ContentValues();
			initialSettings.put("SE_KEY", "p");
			initialSettings.put("SE_VALUE", "TEMPPASS");
			db.insert("plfr_settings", null, initialSettings);

		}

		/**
		 * Prepopulate the settings table with the sort types for items, categories and "my lists".
		 * 
		 * @param db
		 *            - db instance
		 * 
		 */
		public void prepopulateSettingsTableWithSortTypes(SQLiteDatabase db) {

			ContentValues initialSettings = new ContentValues();
			initialSettings.put("SE_KEY", "myl_s");
			// 2 falls into the default sort branch, so a new install orders lists, categories and
			// items by their own order columns.
			initialSettings.put("SE_VALUE", 2);
			db.insert("plfr_settings", null, initialSettings);

			initialSettings = new ContentValues();
			initialSettings.put("SE_KEY", "c_s");
			initialSettings.put("SE_VALUE", 2);
			db.insert("plfr_settings", null, initialSettings);

			initialSettings = new ContentValues();
			initialSettings.put("SE_KEY", "i_s");
			initialSettings.put("SE_VALUE", 2);
			db.insert("plfr_settings", null, initialSettings);

		}

		/**
		 * Prepopulate the settings table with default measurement unit.
		 * 
		 * @param db
		 *            - db instance
		 * 
		 */
		public void prepopulateSettingsTableWithDefaultMeasurementUnit(SQLiteDatabase db) {

			ContentValues initialSettings = new ContentValues();
			initialSettings.put("SE_KEY", "l_mu");
			// Read back with getInt by getDefaultMeasurementUnitIndex.
			initialSettings.put("SE_VALUE", "13");
			db.insert("plfr_settings", null, initialSettings);

		}

		/**
		 * Gets the default external storage directory with /solsavio/ appended to it.
		 * 
		 * @return - default external storage directory with /solsavio/ appended to it.
		 */
		public static String getDefaultExternalStorageDirectory() {
			// Environment.getExternalStorageDirectory is deprecated on newer Android versions,
			// hence the warning suppression on the caller.
			String toReturn = Environment.getExternalStorageDirectory().getAbsolutePath();
			return toReturn + "/solsavio/";
		}

		/**
		 * Prepopulate the settings table with the export file location.
		 * 
		 * @param db
		 *            - db instance
		 * 
		 */
		@SuppressWarnings("deprecation")
		public void prepopulateSettingsTableWithExportLocation(SQLiteDatabase db) {

			ContentValues initialSettings = new ContentValues();

			// The stored path ends in a slash, so file names can be appended directly.
			String storagePath = getDefaultExternalStorageDirectory();

			initialSettings.put("SE_KEY", "ex_p");
			initialSettings.put("SE_VALUE", storagePath);
			db.insert("plfr_settings", null, initialSettings);

		}

		/**
		 * Prepopulate the settings table with last backup time.
		 * 
		 * The stored value is the current time plus one week.
		 * 
		 * @param db
		 *            - db instance
		 * 
		 */
		public void prepopulateSettingsTableWithLastBackupTime(SQLiteDatabase db) {

			ContentValues initialSettings = new ContentValues();
			Date now = new Date();
			// 7 * 24 * 60 * 60 * 1000 is 604,800,000, which fits in an int, so nothing overflows
			// before the long addition.
			long backupTime = now.getTime() + (7 * 24 * 60 * 60 * 1000);
			initialSettings.put("SE_KEY", "l_b");
			initialSettings.put("SE_VALUE", backupTime);
			db.insert("plfr_settings", null, initialSettings);

		}

		/**
		 * Prepopulate the settings table with the default time check values.
		 * 
		 * l_ts is initialized to -1 and ts_i to two days in milliseconds.
		 * 
		 * @param db
		 *            - db instance
		 * 
		 */
		public void prepopulateSettingsTableWithTimeCheckValues(SQLiteDatabase db) {

			ContentValues initialSettings = new ContentValues();
			initialSettings.put("SE_KEY", "l_ts");
			// -1 makes isItTimeToCheckTime report a check as due on first use.
			initialSettings.put("SE_VALUE", -1);
			db.insert("plfr_settings", null, initialSettings);

			initialSettings = new ContentValues();
			initialSettings.put("SE_KEY", "ts_i");
			initialSettings.put("SE_VALUE", 172800000L);
			db.insert("plfr_settings", null, initialSettings);
		}

		/**
		 * Prepopulates the settings table with values.
		 * 
		 * @param db
		 *            - db instance
		 * 
		 */
		public void prepopulateSettingsTable(SQLiteDatabase db) {

			// An exception in one step skips the remaining settings, and the error is only logged.
			try {
				prepopulateSettingsTableWithExportLocation(db);
				prepopulateSettingsTableWithLastBackupTime(db);
				prepopulateSettingsTableWithSortTypes(db);
				prepopulateSettingsTableWithDefaultMeasurementUnit(db);
				prepopulateSettingsTableWithCheckedBehavior(db);
				prepopulateSettingsTableWithBetaFlag(db);
				prepopulateSettingsTableWithUserNamePassword(db);
				prepopulateSettingsTableWithTimeCheckValues(db);
				prepopulateSettingsTableWithCloudServerUrls(db);
			} catch (Exception e) {
				Log.e("uc_oncreate", "Error while creating settings table", e);
			}

		}

		/**
		 * Adds a new list to the db and returns the linking id of the created list.
		 * 
		 * @param title
		 *            . Title of the new list
		 * @param db
		 *            - db instance
		 * 
		 * @return - the id of the newly created list.
		 * 
		 */
		public String addNewListWithoutTransaction(String title, SQLiteDatabase db) {
			// New lists go after the highest ML_ORDER, deleted lists included.
			int maximumMyListsOrder = getMaxMyListsOrder(db);
			int newMyListsOrder = maximumMyListsOrder + 1;
			String myListsLinkingId = GeneralUtility.getUUID();
			long lmd = GeneralUtility.getCurrentTime();
			ContentValues mylistsValues = new ContentValues();
			mylistsValues.put("ML_ID", myListsLinkingId);
			// Counters start at latest 1, sent 0 and synced 0, so rows stamped 1 are above the
			// synced delta and all go out at the first sync.
			mylistsValues.put("ML_CURR_LATEST_CLIENT_DELTA", 1);
			mylistsValues.put("ML_CLIENT_DELTA_SENT_SERVER", 0);
			mylistsValues.put("ML_CLIENT_DELTA_SYNC_SERVER", 0);
			mylistsValues.put("ML_SERVER_DELTA", 0);
			mylistsValues.put("ML_MAX_DELTA", 1);
			mylistsValues.put("O_TITLE", title);
			mylistsValues.put("O_TITLE_DELTA", 1);
			mylistsValues.put("O_TITLE_LMD", lmd);
			mylistsValues.put("O_STATUS", 1);
			mylistsValues.put("O_STATUS_DELTA", 1);
			mylistsValues.put("O_STATUS_LMD", lmd);
			mylistsValues.put("ML_ORDER", newMyListsOrder);
			// Permit 1 makes the list visible at once.
			mylistsValues.put("ML_PERMIT", 1);
			db.insert("plfr_my_lists", null, mylistsValues);

			mylistsValues = new ContentValues();
			// The creator's share row, with owner status 1 and the same order as the list, so
			// amIListOwner is true for it. A missing username row puts null into a NOT NULL column
			// and the insert fails.
			mylistsValues.put("UL_EMAIL_ID", getUsername(db));
			mylistsValues.put("ML_ID", myListsLinkingId);
			mylistsValues.put("UL_MAX_DELTA", 1);
			mylistsValues.put("UL_ORDER", newMyListsOrder);
			mylistsValues.put("UL_ORDER_DELTA", 1);
			mylistsValues.put("UL_ORDER_LMD", lmd);
			mylistsValues.put("UL_O_STATUS", 1);
			mylistsValues.put("UL_O_STATUS_DELTA", 1);
			mylistsValues.put("UL_O_STATUS_LMD", lmd);
			mylistsValues.put("UL_STATUS", 1);
			mylistsValues.put("UL_STATUS_DELTA", 1);
			mylistsValues.put("UL_STATUS_LMD", lmd);
			mylistsValues.put("UL_APP_ID", 51);
			mylistsValues.put("UL_APP_ID_DELTA", 1);
			mylistsValues.put("UL_APP_ID_LMD", lmd);

			db.insert("plfr_user_list", null, mylistsValues);

			return myListsLinkingId;
		}

		/**
		 * Gets the maximum of my lists order.
		 * 
		 * 
		 * @param db
		 *            - attached db instance.
		 * @return - maximum of my lists order. <code>0</code> is returned if there are no lists or
		 *         the query fails.
		 */

		private int getMaxMyListsOrder(SQLiteDatabase db) {

			// No status filter, so deleted lists still hold their orders.
			Cursor results = null;

			try {
				results = db.query(false, "plfr_my_lists", null, null, null, null, null,
						"ML_ORDER DESC ", "1");

				if ((results == null) || (results.getCount() < 1)) {
					return 0;
				}
				if (results.getCount() > 0) {
					results.moveToFirst();
				}
				return results.getInt(results.getColumnIndex("ML_ORDER"));

			} catch (Exception exc) {
				Log.e("uc_mylists_query", "Unable to query for maximum my lists order ", exc);
			} finally {
				if ((results != null) && (!results.isClosed())) {
					results.close();
				}
			}
			return 0;

		}

		/**
		 * Gets the username.
		 * 
		 * 
		 * @param db
		 *            - db instance
		 * @return - the username or null if it cannot be found or ambiguous.
		 */

		private String getUsername(SQLiteDatabase db) {

			Cursor results = null;

			try {
				// Reads the username directly through the given handle, so it also works during
				// onCreate and onUpgrade.
				results = db.query(false, "plfr_settings", null, "SE_KEY = 'u'", null, null,
						null, null, null);

				if ((results == null) || (results.getCount() > 1)
						|| (results.getCount() < 1)) {
					return null;
				}
				if (results.getCount() > 0) {
					results.moveToFirst();
				}
				return results.getString(results.getColumnIndex("SE_VALUE"));

			} catch (Exception exc) {
				Log.e("uc_settings_query", "Unable to query for username ", exc);
			} finally {
				if ((results != null) && (!results.isClosed())) {
					results.close();
				}
			}
			return null;

		}

		/**
		 * Method that reads from the input stream and inserts the rows in the database. This is used
		 * to import single list from the external file. The format of the file expected is a .csv
		 * file with the following columns: 1. Category. If this column value is not empty, then the
		 * row is a category. 2. Item name (if Category column is empty, this is expected). If the
		 * category column is empty and the item name is empty, the row is considered invalid and
		 * the import is ended. 3. Quantity Checked? (if there is no such column, it is assumed to
		 * be no and set to unchecked). Valid value is "y" only. 4. Notes. 5. Quantity 6.
		 * Measurement amount 7. Measurement unit
		 * 
		 * Any row whose first column is the word "Category" is treated as a header and skipped.
		 * 
		 * @param reader
		 *            - the reader containing the csv formatted file.
		 * @param titleOfList
		 *            - the title of the list to be inserted and from the file.
		 * @param db
		 *            - the db instance to do the insert.
		 * @return a boolean indicating whether the import was successful or not.
		 */
		public boolean insertListFromReader(Reader reader, String titleOfList, SQLiteDatabase db) {

			// Category orders count up from 1 across the file, and item orders restart at 1 under
			// each category; every row is stamped delta 1.
			int categoryOrder = 1;
			int itemOrderInCategory = 1;
			String currentCategoryLinkId = null;

			CsvReader csvReader = null;
			try {
				csvReader = new CsvReader(reader);

				String[] nextCsvLine;

				// The list row is created before any line is read, so a file that fails part way
				// leaves the list and earlier rows unless the caller's transaction rolls back.
				String myListsLinkId = addNewListWithoutTransaction(titleOfList, db);

				if (myListsLinkId == null) {
					// something went wrong while adding new list. so abort.
					return false;
				}

				while ((nextCsvLine = csvReader.readNext()) != null) {

					if ((nextCsvLine != null) && (nextCsvLine.length > 0)) {
						// check the first value
						String firstColumnValue = nextCsvLine[0];
						// Lower-cased and trimmed, so Category, CATEGORY and a padded category
						// header are all skipped.
						firstColumnValue = firstColumnValue.toLowerCase().trim();
						if (firstColumnValue.equals("category")) {
							// this is header indeed, so ignore and continue to next row.
							continue;
						}
					}

					// keep defaulting the columns that we start with here.
					String categoryName = null;
					String itemName = null;
					String quantityChecked = null;
					String notes = null;
					String quantity = null;
					String measurementAmount = null;
					String measurementUnit = null;

					// 1. Category. If this column value is not empty, then the
					// row is a category.
					// 2. Item name (if Category column is empty, this is
					// expected). If the
					// category column is empty and the item name is empty, the
					// row is considered
					// invalid and
					// the import is ended.
					// 3. Quantity Checked? Valid value is "y" only.
					// 4. Notes.
					// 5. Quantity
					// 6. Measurement amount
					// 7. Measurement unit

					if (nextCsvLine.length > 0) {
						String val = nextCsvLine[0];
						// A non-blank first column makes the row a category; any other columns on
						// that row are ignored.
						if (!val.trim().equals("")) {
							categoryName = val.trim();
						} else if (nextCsvLine.length > 1) {
							val = nextCsvLine[1];
							// When both leading columns are blank, neither name is set and the
							// import ends with false at the final else below.
							if (!val.trim().equals("")) {
								itemName = val.trim();
								if (nextCsvLine.length > 2) {
									val = nextCsvLine[2];
									if (!val.trim().equals("")) {
										quantityChecked = val.trim();
									}
								}
								if (nextCsvLine.length > 3) {
									val = nextCsvLine[3];
									if (!val.trim().equals("")) {
										notes = val.trim();
									}
								}
								if (nextCsvLine.length > 4) {
									val = nextCsvLine[4];
									if (!val.trim().equals("")) {
										quantity = val.trim();
									}
								}
								if (nextCsvLine.length > 5) {
									val = nextCsvLine[5];
									if (!val.trim().equals("")) {
										measurementAmount = val.trim();
									}
								}
								if (nextCsvLine.length > 6) {
									val = nextCsvLine[6];
									if (!val.trim().equals("")) {
										measurementUnit = val.trim();
									}
								}

							}
						} else {
							// A row with a single blank field ends the import with false; rows
							// before it stay inserted.
							return false;
						}
					} else {
						// invalid. So, don't proceed any further.
						return false;
					}

					if (categoryName != null) {

						// Items read after this row get this category's link until the next
						// category row.
						currentCategoryLinkId = GeneralUtility.getUUID();
						long lmd = GeneralUtility.getCurrentTime();
						ContentValues values = new ContentValues();
						values.put("O_TITLE", categoryName);
						values.put("O_TITLE_DELTA", 1);
						values.put("O_TITLE_LMD", lmd);

						values.put("C_ORDER", categoryOrder);
						values.put("C_ORDER_DELTA", 1);
						values.put("C_ORDER_LMD", lmd);
						categoryOrder++;

						values.put("C_ID", currentCategoryLinkId);

						values.put("ML_ID", myListsLinkId);
						values.put("ML_ID_DELTA", 1);
						values.put("ML_ID_LMD", lmd);
						values.put("C_MAX_DELTA", 1);

						values.put("ML_ID_DELTA", 1);
						values.put("ML_ID_LMD", lmd);

						values.put("O_STATUS", 1);
						values.put("O_STATUS_DELTA", 1);
						values.put("O_STATUS_LMD", lmd);

						// _solsavio marks rows written by the import, while user and server rows
						// use _guest.
						values.put("CREATED_BY", "_solsavio");
						db.insert("plfr_category", null, values);

						// Item order restarts at 1 for each category.
						itemOrderInCategory = 1;

					} else if (itemName != null) {

						String linkId = GeneralUtility.getUUID();
						long lmd = GeneralUtility.getCurrentTime();
						ContentValues values = new ContentValues();

						values.put("I_MAX_DELTA", 1);
						values.put("C_ID", currentCategoryLinkId);
						values.put("C_ID_DELTA", 1);
						values.put("C_ID_LMD", lmd);
						values.put("ML_ID", myListsLinkId);
						values.put("ML_ID_DELTA", 1);
						values.put("ML_ID_LMD", lmd);
						values.put("I_ID", linkId);
						// Only a lowercase y checks the item; Y, yes and other values leave it
						// unchecked.
						if ((quantityChecked != null) && ("y".equals(quantityChecked))) {
							values.put("STATE", 1);
						} else {
							values.put("STATE", 0);
						}
						values.put("STATE_DELTA", 1);
						values.put("STATE_LMD", lmd);

						values.put("I_ORDER", itemOrderInCategory);
						values.put("I_ORDER_DELTA", 1);
						values.put("I_ORDER_LMD", lmd);
						itemOrderInCategory++;

						values.put("O_TITLE", itemName);
						values.put("O_TITLE_DELTA", 1);
						values.put("O_TITLE_LMD", lmd);
						values.put("CREATED_BY", "_solsavio");

						if (GeneralUtility.isValid(notes)) {
							values.put("I_NOTES", notes);
							values.put("I_NOTES_DELTA", 1);
							values.put("I_NOTES_LMD", lmd);
						} else {
							// Fields absent from the file get delta and LMD 0, below the delta 1
							// of present fields, so any server value for them wins the LMD
							// comparison in updateServerSyncUpdates.
							values.put("I_NOTES_DELTA", 0);
							values.put("I_NOTES_LMD", 0);
						}
						// the quantity is always stored, even when the column is empty.
						values.put("I_QTY", GeneralUtility.getFloatValue(quantity));
						if (GeneralUtility.isValid(quantity)) {
							values.put("I_QTY_DELTA", 1);
							values.put("I_QTY_LMD", lmd);
						} else {
							values.put("I_QTY_DELTA", 0);
							values.put("I_QTY_LMD", 0);
						}
						float floatMeasVal = GeneralUtility.getFloatValue(measurementAmount);
						// The unit is written only with a valid amount; a unit with no amount is
						// dropped.
						if (GeneralUtility.isValid(floatMeasVal)) {

							values.put("I_MSR_A", floatMeasVal);
							values.put("I_MSR_A_DELTA", 1);
							values.put("I_MSR_A_LMD", lmd);

							if (GeneralUtility.isValid(measurementUnit)) {

								values.put("I_MSR_U", measurementUnit);
								values.put("I_MSR_U_DELTA", 1);
								values.put("I_MSR_U_LMD", lmd);

							} else {
								values.put("I_MSR_U_DELTA", 0);
								values.put("I_MSR_U_LMD", 0);
							}

						} else {
							values.put("I_MSR_A_DELTA", 0);
							values.put("I_MSR_A_LMD", 0);
							values.put("I_MSR_U_DELTA", 0);
							values.put("I_MSR_U_LMD", 0);
						}

						// in every case, visible.
						values.put("I_STATUS", 1);
						values.put("I_STATUS_DELTA", 1);
						values.put("I_STATUS_LMD", lmd);

						// The insert result is not checked, so a failed row does not stop the
						// import.
						db.insert("plfr_list", null, values);

					} else {
						// couldn't understand the data.
						return false;
					}
				}

			} catch (Exception exc) {
				Log.e("uc_fileio", "Error while reading the input file", exc);
				return false;
			} finally {
				if (csvReader != null) {
					try {
						csvReader.close();
					} catch (IOException exce) {
						// ignore
					}
				}

			}
			// Reached when readNext returns null at the end of input.
			return true;
		}

		public void prepopulateDb(SQLiteDatabase db, int newListFileId, String listName) {
			InputStream inputStream = null;
			BufferedReader reader = null;
			
			try {
				// Opens a raw resource and imports it under the given title; errors are logged,
				// not reported, and the import's result is ignored.
				inputStream= context.getResources().openRawResource(newListFileId); 
				 
		        reader = new BufferedReader( new InputStreamReader(inputStream), 1016688);	     		     	  
		        insertListFromReader(reader, listName, db);
		        
			} catch (Exception e) {				
				Log.e("uc_fileio","Error while reading the input file",e);
			} finally {
				if (reader != null) {
					try {reader.close();} catch (Exception exc) {}					
		        }		        
		        
		        if (inputStream != null) {
		        	try {inputStream.close();} catch (Exception exc) {}
		        }		        
			}				
		}
			
		public void performVersion5Changes(SQLiteDatabase db) throws SQLException {
			Cursor c = null;
			
			try {
				// One timestamp serves as the LMD default for every column added below.
				long nowTime = GeneralUtility.getCurrentTime();
				
				db.execSQL("ALTER TABLE plfr_my_lists ADD ML_CURR_LATEST_CLIENT_DELTA INTEGER DEFAULT 1;");
				db.execSQL("ALTER TABLE plfr_my_lists ADD ML_CLIENT_DELTA_SENT_SERVER INTEGER DEFAULT 0;");
				db.execSQL("ALTER TABLE plfr_my_lists ADD ML_CLIENT_DELTA_SYNC_SERVER INTEGER DEFAULT 0;");
				db.execSQL("ALTER TABLE plfr_my_lists ADD ML_SERVER_DELTA INTEGER DEFAULT 0;");
				db.execSQL("ALTER TABLE plfr_my_lists ADD ML_MAX_DELTA INTEGER DEFAULT 1;");
				
				db.execSQL("ALTER TABLE plfr_my_lists ADD O_TITLE_DELTA INTEGER DEFAULT 1;");
				// Existing rows get the upgrade time as every LMD and 1 as every delta, so later
				// server edits with newer times win the merge.
				db.execSQL("ALTER TABLE plfr_my_lists ADD O_TITLE_LMD INTEGER DEFAULT " + nowTime + ";");
				db.execSQL("ALTER TABLE plfr_my_lists ADD O_STATUS INTEGER DEFAULT 1;");
				db.execSQL("ALTER TABLE plfr_my_lists ADD O_STATUS_DELTA INTEGER DEFAULT 1;");
				db.execSQL("ALTER TABLE plfr_my_lists ADD O_STATUS_LMD INTEGER DEFAULT " + nowTime + ";");						
				db.execSQL("ALTER TABLE plfr_my_lists ADD ML_PERMIT INTEGER DEFAULT 1;");
				
				db.execSQL("ALTER TABLE plfr_category ADD ML_ID_DELTA INTEGER DEFAULT 1;");
				db.execSQL("ALTER TABLE plfr_category ADD ML_ID_LMD INTEGER DEFAULT " + nowTime + ";");
				db.execSQL("ALTER TABLE plfr_category ADD C_MAX_DELTA INTEGER DEFAULT 1;");
				db.execSQL("ALTER TABLE plfr_category ADD O_TITLE_DELTA INTEGER DEFAULT 1;");
				db.execSQL("ALTER TABLE plfr_category ADD O_TITLE_LMD INTEGER DEFAULT " + nowTime + ";");			
				db.execSQL("ALTER TABLE plfr_category ADD O_STATUS INTEGER DEFAULT 1;");
				db.execSQL("ALTER TABLE plfr_category ADD O_STATUS_DELTA INTEGER DEFAULT 1;");			
				db.execSQL("ALTER TABLE plfr_category ADD O_STATUS_LMD INTEGER DEFAULT " + nowTime + ";");
				db.execSQL("ALTER TABLE plfr_category ADD C_ORDER_DELTA INTEGER DEFAULT 1;");				
				db.execSQL("ALTER TABLE plfr_category ADD C_ORDER_LMD INTEGER DEFAULT " + nowTime + ";");
				
				db.execSQL("ALTER TABLE plfr_list ADD I_MAX_DELTA INTEGER DEFAULT 1;");
				db.execSQL("ALTER TABLE plfr_list ADD C_ID_DELTA INTEGER DEFAULT 1;");
				db.execSQL("ALTER TABLE plfr_list ADD C_ID_LMD INTEGER DEFAULT " + nowTime + ";");
				db.execSQL("ALTER TABLE plfr_list ADD ML_ID_DELTA INTEGER DEFAULT 1;");
				db.execSQL("ALTER TABLE plfr_list ADD ML_ID_LMD INTEGER DEFAULT " + nowTime + ";");
				
				db.execSQL("ALTER TABLE plfr_list ADD O_TITLE_DELTA INTEGER DEFAULT 1;");
				db.execSQL("ALTER TABLE plfr_list ADD O_TITLE_LMD INTEGER DEFAULT " + nowTime + ";");
				db.execSQL("ALTER TABLE plfr_list ADD I_NOTES_DELTA INTEGER DEFAULT 1;");
				db.execSQL("ALTER TABLE plfr_list ADD I_NOTES_LMD INTEGER DEFAULT " + nowTime + ";");
				db.execSQL("ALTER TABLE plfr_list ADD I_ORDER_DELTA INTEGER DEFAULT 1;");				
				db.execSQL("ALTER TABLE plfr_list ADD I_ORDER_LMD INTEGER DEFAULT " + nowTime + ";");
				db.execSQL("ALTER TABLE plfr_list ADD STATE_DELTA INTEGER DEFAULT 1;");
				db.execSQL("ALTER TABLE plfr_list ADD STATE_LMD INTEGER DEFAULT " + nowTime + ";");
				db.execSQL("ALTER TABLE plfr_list ADD I_QTY_DELTA INTEGER DEFAULT 1;");
				db.execSQL("ALTER TABLE plfr_list ADD I_QTY_LMD INTEGER DEFAULT " + nowTime + ";");
				db.execSQL("ALTER TABLE plfr_list ADD I_MSR_A_DELTA INTEGER DEFAULT 1;");
				db.execSQL("ALTER TABLE plfr_list ADD I_MSR_A_LMD INTEGER DEFAULT " + nowTime + ";");
				db.execSQL("ALTER TABLE plfr_list ADD I_MSR_U_DELTA INTEGER DEFAULT 1;");
				db.execSQL("ALTER TABLE plfr_list ADD I_MSR_U_LMD INTEGER DEFAULT " + nowTime + ";");			
				db.execSQL("ALTER TABLE plfr_list ADD I_STATUS INTEGER DEFAULT 1;");			
				db.execSQL("ALTER TABLE plfr_list ADD I_STATUS_DELTA INTEGER DEFAULT 1;");
				db.execSQL("ALTER TABLE plfr_list ADD I_STATUS_LMD INTEGER DEFAULT " + nowTime + ";");
				// Same plfr_user_list layout that onCreate builds.
				db.execSQL("CREATE TABLE plfr_user_list (_id INTEGER PRIMARY KEY autoincrement, UL_EMAIL_ID TEXT NOT NULL, ML_ID TEXT NOT NULL, "					
						+ "UL_MAX_DELTA INTEGER, UL_ORDER INTEGER, UL_ORDER_DELTA INTEGER, UL_ORDER_LMD INTEGER, "					
						+ "UL_O_STATUS INTEGER, UL_O_STATUS_DELTA INTEGER, UL_O_STATUS_LMD INTEGER, "					
						+ "UL_APP_ID INTEGER, UL_APP_ID_DELTA INTEGER, UL_APP_ID_LMD INTEGER, "
						+ "UL_STATUS INTEGER, UL_STATUS_DELTA INTEGER, UL_STATUS_LMD INTEGER);");
								
				// Only visible lists get a share row; deleted or hidden ones get none.
				c = db.query(false, "plfr_my_lists", null, "O_STATUS = 1 and ML_PERMIT = 1",
						null, null, null, "ML_ORDER ASC ", null);
				
				if (null != c && (c.getCount() > 0)) {
					// Matches the TEMP username inserted a few lines below, so these shares belong
					// to the local default account.
					String tempUserName = "TEMP";
					String myListsLinkId;
					int myListsOrder;
					ContentValues userListValues;
					
					for (boolean hasItem = c.moveToFirst(); hasItem; hasItem = c.moveToNext()) {
					
						myListsLinkId = c.getString(c.getColumnIndex("ML_ID"));
						myListsOrder = c.getInt(c.getColumnIndex("ML_ORDER"));
						
						userListValues = new ContentValues();
						userListValues.put("UL_EMAIL_ID", tempUserName);
						userListValues.put("ML_ID", myListsLinkId);
						userListValues.put("UL_MAX_DELTA", 1);
						// Each share copies its list's current order.
						userListValues.put("UL_ORDER", myListsOrder);
						userListValues.put("UL_ORDER_DELTA", 1);
						userListValues.put("UL_ORDER_LMD", nowTime);
						userListValues.put("UL_O_STATUS", 1);
						userListValues.put("UL_O_STATUS_DELTA", 1);
						userListValues.put("UL_O_STATUS_LMD", nowTime);
						userListValues.put("UL_STATUS", 1);
						userListValues.put("UL_STATUS_DELTA", 1);
						userListValues.put("UL_STATUS_LMD", nowTime);
						userListValues.put("UL_APP_ID", 51);
						userListValues.put("UL_APP_ID_DELTA", 1);
						userListValues.put("UL_APP_ID_LMD", nowTime);
						db.insert("plfr_user_list", null, userListValues);
					}
				}
				
				// Indexes for the newly added columns, the same set onCreate builds.
				db.execSQL("CREATE INDEX MY_LISTS_MAX_DELTA_IX ON plfr_my_lists (ML_MAX_DELTA ASC);");
				db.execSQL("CREATE INDEX MY_LISTS_STATUS_IX ON plfr_my_lists (O_STATUS ASC);");
				db.execSQL("CREATE INDEX MY_LISTS_PERMIT_IX ON plfr_my_lists (ML_PERMIT ASC);");
				
				db.execSQL("CREATE INDEX LIST_ITEMS_MAX_DELTA_IX ON plfr_list (I_MAX_DELTA ASC);");
				db.execSQL("CREATE INDEX LIST_ITEM_STATUS_IX ON plfr_list (I_STATUS ASC);");
				
				db.execSQL("CREATE INDEX CATEGORY_LIST_LINK_ID_IX ON plfr_category (C_ID ASC);");
				db.execSQL("CREATE INDEX CATEGORY_STATUS_IX ON plfr_category (O_STATUS ASC);");
				
				db.execSQL("CREATE INDEX USER_LIST_EMAIL_ID_IX ON plfr_user_list (UL_EMAIL_ID ASC);");				
				db.execSQL("CREATE INDEX USER_LIST_MY_LISTS_LINK_IX ON plfr_user_list (ML_ID ASC);");
				db.execSQL("CREATE INDEX USER_LIST_MAX_DELTA_IX ON plfr_user_list (UL_MAX_DELTA ASC);");				
				db.execSQL("CREATE INDEX USER_LIST_ORDER_IX ON plfr_user_list (UL_ORDER ASC);");
				
				prepopulateSettingsTableWithUserNamePassword(db);
				prepopulateSettingsTableWithTimeCheckValues(db);
				prepopulateSettingsTableWithCloudServerUrls(db);
				// The help list import needs the username row just inserted for its share row.
				prepopulateDb(db, R.raw.help, "Help For Updated Version");
			} catch (SQLException e) {
				// Rethrown so the caller's transaction is rolled back.
				throw e;
			} finally {
				if (null != c && !c.isClosed()) c.close();
			}
		}
				
		/**
		 * Moves modified titles into O_TITLE for items and categories, gives every list an
		 * ML_ORDER by title, and adds the notes, quantity and measurement columns with their
		 * settings.
		 */
		public void performVersion4Changes(SQLiteDatabase db) throws SQLException {
			Cursor c = null;
			
			try {
				/*** Update List Item Table Start ***/
				c = db.query(false, "plfr_list", null, "M_TITLE IS NOT NULL",
							null, null, null, null, null);
				
				if (null != c && (c.getCount() > 0)) {
					String itemModifiedTitle;
					long itemId;
					ContentValues itemValues;
					
					for (boolean hasItem = c.moveToFirst(); hasItem; hasItem = c.moveToNext()) {					
						itemModifiedTitle = c.getString(c.getColumnIndex("M_TITLE"));
						itemId = c.getLong(c.getColumnIndex("_id"));
						
						itemValues = new ContentValues();
						// The modified title becomes the main title, and M_TITLE is emptied.
						itemValues.put("O_TITLE", itemModifiedTitle);
						itemValues.put("M_TITLE", "");
						db.update("plfr_list", itemValues, "_id = " + itemId, null);
					}				
					
					c.close();
				}
				/*** Update List Item Table End ***/
				
				/*** Update Category Table Start ***/
				if (null != c && !c.isClosed()) c.close();
				// The earlier cursor is closed first, so only one cursor is open at a time.
				c = db.query(false, "plfr_category", null, "M_TITLE IS NOT NULL",
						null, null, null, null, null);
			
				if (null != c && (c.getCount() > 0)) {
					String catModifiedTitle;
					long categoryId;
					ContentValues catValues;
				
					for (boolean hasItem = c.moveToFirst(); hasItem; hasItem = c.moveToNext()) {						
						catModifiedTitle = c.getString(c.getColumnIndex("M_TITLE"));
						categoryId = c.getLong(c.getColumnIndex("_id"));
						
						catValues = new ContentValues();
						catValues.put("O_TITLE", catModifiedTitle);
						catValues.put("M_TITLE", "");
						
						db.update("plfr_category", catValues, "_id = " + categoryId, null);						
					}				
					
					c.close();
				}		
				/*** Update Category Table End ***/
				
				db.execSQL("CREATE INDEX LIST_ITEM_TITLE_IX ON plfr_list (O_TITLE ASC);");				
				db.execSQL("CREATE INDEX CATEGORY_TITLE_IX ON plfr_category (O_TITLE ASC);");
				
				db.execSQL("ALTER TABLE plfr_my_lists ADD ML_ORDER INTEGER;");
				db.execSQL("CREATE INDEX MY_LISTS_ORDER_IX ON plfr_my_lists (ML_ORDER ASC);");				
				
				if (null != c && !c.isClosed()) c.close();
				// Orders follow titles: the first title alphabetically gets 1, the next 2, and so
				// on.
				c = db.query(false, "plfr_my_lists", null, null, null, null, null,
						"O_TITLE ASC ", null);
				int order;
				ContentValues myListsValues;
				
				if (null != c && (c.getCount() > 0)) {
					// Position -1 lets the while loop start at the first row with moveToNext.
					c.moveToPosition(-1);
					order = 1;
					// Orders are collected and the cursor closed before any update runs.
					Map<Long, Integer> updatedOrderMap = new HashMap<Long, Integer>();
				
					while (c.moveToNext()) {
						updatedOrderMap.put(c.getLong(c.getColumnIndex("_id")), order);						
						order ++;
					}
					
					c.close();
					
					Set<Long> myListIds = updatedOrderMap.keySet();					
						
					for (long myListId: myListIds) {			
						myListsValues = new ContentValues();
						myListsValues.put("ML_ORDER", updatedOrderMap.get(myListId));						
						db.update("plfr_my_lists", myListsValues, "_id = " + myListId, null);
					}
				}
				
				prepopulateSettingsTableWithSortTypes(db);
				// New columns get the same defaults that onCreate declares for new databases.
				db.execSQL("ALTER TABLE plfr_list ADD I_NOTES TEXT;");
				db.execSQL("ALTER TABLE plfr_list ADD I_QTY REAL DEFAULT -1999999.0;");
				db.execSQL("ALTER TABLE plfr_list ADD I_MSR_A REAL DEFAULT -1999999.0;");
				db.execSQL("ALTER TABLE plfr_list ADD I_MSR_U TEXT;");
				db.execSQL("CREATE INDEX LIST_ITEM_NOTES_IX ON plfr_list (I_NOTES ASC);");
				prepopulateSettingsTableWithDefaultMeasurementUnit(db);
				prepopulateSettingsTableWithCheckedBehavior(db);
				prepopulateSettingsTableWithBetaFlag(db);
			} catch (SQLException e) {
				throw e;
			} finally {
				if (null != c && !c.isClosed()) c.close();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Three upgrade paths exist, each ending at 5 and run in one transaction, so a failure
			// leaves the old schema. Any other pair of versions changes nothing.
			if ((2 == oldVersion) && (5 == newVersion)) {
				Cursor c = null;
				db.beginTransaction();
				
				try {
					db.execSQL("CREATE TABLE plfr_copmov (_id INTEGER PRIMARY KEY autoincrement, CM_TY INTEGER, CM_TY_ID INTEGER, CM_TY_NAME TEXT, CM_CP_MV INTEGER);");
					db.execSQL("CREATE TABLE plfr_settings (_id INTEGER PRIMARY KEY autoincrement, SE_KEY TEXT NOT NULL, SE_VALUE TEXT NOT NULL);");
					// plfr_my_lists starts with three columns here; performVersion4Changes and
					// performVersion5Changes add the rest.
					db.execSQL("CREATE TABLE plfr_my_lists (_id INTEGER PRIMARY KEY autoincrement, O_TITLE TEXT NOT NULL, ML_ID TEXT NOT NULL);");				
					
					// NOT NULL columns added with ALTER need a default, so existing rows get a
					// placeholder until the update below replaces it.
					db.execSQL("ALTER TABLE plfr_category ADD ML_ID TEXT NOT NULL DEFAULT 'defaultLink';");
					db.execSQL("ALTER TABLE plfr_list ADD ML_ID TEXT NOT NULL DEFAULT 'defaultLink';");
					
					db.execSQL("CREATE INDEX SETTINGS_KEY_IX ON plfr_settings (SE_KEY ASC);");

					db.execSQL("CREATE INDEX MY_LISTS_TITLE_IX ON plfr_my_lists (O_TITLE ASC);");
					db.execSQL("CREATE INDEX MY_LISTS_LINK_IX ON plfr_my_lists (ML_ID ASC);");
					
					db.execSQL("CREATE INDEX LIST_ITEMS_MY_LISTS_LINK_IX ON plfr_list (ML_ID ASC);");				
					db.execSQL("CREATE INDEX CAT_MY_LISTS_LINK_IX ON plfr_category (ML_ID ASC);");
					
					prepopulateSettingsTableWithExportLocation(db);
					prepopulateSettingsTableWithLastBackupTime(db);				
					
					// A category row with C_ID 0.0 supplies the list's title and is then removed;
					// without one the title stays Packing List.
					c = db.query(false, "plfr_category", null, "C_ID = 0.0",
							null, null, null, null, null);
					String listName = "Packing List";
					
					if (null != c && (c.getCount() > 0)) {
						c.moveToFirst();
						listName = c.getString(c.getColumnIndex("O_TITLE"));												
						db.delete("plfr_category", "C_ID = 0.0", null);
					}
					
					// This path builds a link id from the current time, a dot and a number below
					// 100, unlike the UUIDs used for new lists.
					String myListsLinkId = System.currentTimeMillis() + "."
							+ (int) (Math.random() * 100);
					ContentValues myListsValues = new ContentValues();
					myListsValues.put("ML_ID", myListsLinkId);
					myListsValues.put("O_TITLE", listName);				
					db.insert("plfr_my_lists", null, myListsValues);
					
					ContentValues values = new ContentValues();
					values.put("ML_ID", myListsLinkId);							
					// Every item and category is placed under the one list created here.
					db.update("plfr_list", values, null, null);					
					
					values = new ContentValues();
					values.put("ML_ID", myListsLinkId);
					db.update("plfr_category", values, null, null);				
					
					db.delete("plfr_list", "STATE = 2", null);
					db.delete("plfr_category", "STATE = 1", null);
					
					// Then the same steps as the version 3 path.
					performVersion4Changes(db);	
					performVersion5Changes(db);
					db.setTransactionSuccessful();					
				} catch (SQLException e) {					
					Log.e("uc_onupdate",
							"Error while updating DB from version ="
									+ oldVersion + " to version =" + newVersion,
							e);
					// Rethrown after logging; the transaction is rolled back in finally, and
					// SQLiteOpenHelper then does not record the new version.
					throw e;
				} finally {
					if (null != c && !c.isClosed()) c.close();
					db.endTransaction();
				}			
			} else if ((3 == oldVersion) && (5 == newVersion)) {			
			
				db.beginTransaction();
				
				try {
					// Version 4 steps first, since version 5 adds columns after them.
					performVersion4Changes(db);	
					performVersion5Changes(db);
					db.setTransactionSuccessful();					
				} catch (SQLException e) {
					Log.e("uc_onupdate",
							"Error while updating DB from version ="
									+ oldVersion + " to version =" + newVersion,
							e);
					throw e;
				} finally {					
					db.endTransaction();
				}
			} else if ((4 == oldVersion) && (5 == newVersion)) {
				
				db.beginTransaction();
				
				try {
					// Only the version 5 steps are needed from version 4.
					performVersion5Changes(db);
					db.setTransactionSuccessful();					
				} catch (SQLException e) {
					Log.e("uc_onupdate",
							"Error while updating DB from version ="
									+ oldVersion + " to version =" + newVersion,
							e);
					throw e;
				} finally {					
					db.endTransaction();
				}
			}				
		}		
	}
}

package com.solsavio.packingchecklistfrgoog.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.solsavio.packingchecklistfrgoog.model.ItemList;
import com.solsavio.packingchecklistfrgoog.model.UserList;
import com.solsavio.packingchecklistfrgoog.utility.GeneralUtility;

/**
 * DBHelper class for accessing underlying sqlite database
 * 
 */
public class DBHelper {
	
	private SQLiteDatabase db;

	/**
	 * Merges a previous and a current sync status.
	 * Status 58 always wins; otherwise a previous 52 is kept,
	 * and a previous 51 is kept unless the current status is 52.
	 */
	private static int getConsolidatedSyncStatus(int previousSyncStatus, int currentSyncStatus) {
		// Equal statuses, or a current 58, return current unchanged. Examples: previous 52 and
		// current 51 give 52; previous 51 and current 52 give 52; previous 51 and current 50 give
		// 51; previous 52 and current 58 give 58.
		if(previousSyncStatus != currentSyncStatus && currentSyncStatus != 58){
			if(previousSyncStatus == 52)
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
    	Cursor c = null;
    	try{
    		c = db.query(false, "plfr_settings", null, "SE_KEY = 'slu'", null, null, null, null, null);
    		// Zero rows or more than one row both return null. A duplicated settings key therefore
    		// yields null rather than an arbitrary row.
    		if(c==null || c.getCount()>1 || c.getCount()<1){
    			return null;
    		}
    		else{
    			// The count is exactly 1 here, so the cursor is always moved to that single row.
    			if(c.getCount()>0)
    				c.moveToFirst();
    			return c.getString(c.getColumnIndex("SE_VALUE"));
    		}
    	}catch(Exception e){
    		Log.e("uc_settings_query", "Unable to query for username ", e);
    		return null;
    	}
    	finally{
    		// The cursor is closed on every path, including the early null return and exceptions.
    		if(c!=null && !c.isClosed())
    			c.close();
    	}
    }
    /**
	 * Get the url to perform create account on cloud server
	 * @return url
	 */
    public String getCloudServerCreateAccountUrl() {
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
    	Cursor c = null;
    	try{
    		// The same lookup pattern as the other URL getters, keyed on 'tsu'.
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
    		// Rows are sorted by I_ORDER descending and limited to 1, so the first row holds the
    		// maximum order. There is no I_STATUS filter, so orders of items in any status still
    		// count.
    		c = db.query(false, "plfr_list", null, "C_ID = ?", new String[]{String.valueOf(categoryLinkId)}, null, null, "I_ORDER DESC ", "1");
    		if(c==null || c.getCount()<1){
    			return 0;
    		}
    		else{
    			if(c.getCount()>0)
    				c.moveToFirst();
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
		String categoryLinkId = null;
		db.beginTransaction();
		try{
			// One delta, latest + 1, stamps every column written in this call. It is stored back
			// as the latest client delta only after the writes. Both happen in one transaction, so
			// a failure leaves neither the rows nor the counter changed.
			long newCurrentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId) + 1;
			categoryLinkId = addNewCategoryWithExceptionWithoutTransaction(myListsLinkId, categoryTitle, newCurrentLatestClientDelta);
			// If the counter were not advanced, the next call would reuse the same delta for a
			// different change.
			updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, newCurrentLatestClientDelta);	
    		db.setTransactionSuccessful();
		}catch(Exception e){
			Log.e("uc_cat_update", "Unable to add new category ", e);
		}finally{
			db.endTransaction();
		}
		return categoryLinkId;
	}
	
	public void addNewItem(String itemTitle, String categoryLinkId, String myListsLinkId) {
		db.beginTransaction();
		try{
			long newCurrentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId) + 1;
			// Both float arguments receive the same fixed value because this overload takes no
			// quantity or measurement input.
			addNewItemWithExceptionWithoutTransaction(itemTitle, categoryLinkId, myListsLinkId, null, 
					-1.999999E06F, -1.999999E06F, null, newCurrentLatestClientDelta);
			updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, newCurrentLatestClientDelta);	
    		db.setTransactionSuccessful();
		}catch(Exception e){
			Log.e("uc_item_update", "Unable to add new item with category id ="+categoryLinkId, e);
		}finally{
			db.endTransaction();
		}
	}
	
	public void addNewUserList(String emailId, String myListsLinkId) {
		db.beginTransaction();
		try{
			long newCurrentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId) + 1;
			// An existing row is matched on email and list id whatever its status. It only gets
			// UL_STATUS set back to 1 with the new delta. Its order, app id and other columns keep
			// their values.
			UserList existingUserList = getUserList(emailId, myListsLinkId);
			if(existingUserList != null) // means record already exists, 
				// just update user list status
				resurrectUserListWithExceptionWithoutTransaction(emailId, myListsLinkId, newCurrentLatestClientDelta);
			else // if record don't exist insert new
				addNewUserListWithExceptionWithoutTransaction(emailId, myListsLinkId, newCurrentLatestClientDelta);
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
	 * @return id of the new item, or null if the given item does not exist
	 */
	public Long addNewItemAfterThis(Long afterThisItemId, String itemTitle,	String categoryLinkId,
			String myListsLinkId, String notes, float quantity, float measurementAmount, String measurementUnit) {
		db.beginTransaction();
		Long newItemId = null;
		try{
			ItemList afterThisItem = getItem(afterThisItemId);
			// Returning here still runs the finally block. The transaction ends without
			// setTransactionSuccessful, so nothing is committed.
			if(afterThisItem==null)
				return null;
			long newCurrentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId) + 1;
			newItemId = addNewItemWithExceptionWithoutTransaction(itemTitle, categoryLinkId, myListsLinkId, notes, 
					quantity, measurementAmount, measurementUnit, newCurrentLatestClientDelta);
			// The new item is read back to get the order that was actually assigned. That order is
			// the starting point for the upward moves.
			ItemList newItem = getItem(newItemId);
			int afterThisOrder = afterThisItem.getOrder();
			int newOrder = newItem.getOrder();
			// The new item was appended at max order + 1. It then climbs until it holds the order
			// of the item that followed afterThisItem. Example: orders 1 to 5, inserting after
			// order 2. The new item starts at 6 and the target is 3, so it moves 6, 5, 4, 3, which
			// is three moves.
			ItemList nextItem = getNextItemList(afterThisOrder, categoryLinkId);
			int nextOrder = nextItem.getOrder();
			// The loop relies on moveUpItemListWithoutTransaction returning the item's new order.
			// The newOrder > 0 guard also ends the loop if the order reaches 0 or below.
			while(newOrder!=nextOrder && newOrder>0)
				newOrder = moveUpItemListWithoutTransaction(newItem.getId(), newCurrentLatestClientDelta);
			updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, newCurrentLatestClientDelta);	
    		db.setTransactionSuccessful();
		}catch(Exception e){
			Log.e("uc_cat_update", "Exception while trying to add new item after this", e);
		}finally{
			db.endTransaction();
		}
		return newItemId;
	}
	
	/**
	 * Adds a new item and moves it up until it takes the given item's place
	 * @return id of the new item, or null if the given item does not exist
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
			// The new item climbs until it takes beforeThisItem's order. Example: orders 1 to 5,
			// inserting before order 2. The new item starts at 6 and makes four moves, ending at
			// 2.
			while(newOrder!=beforeThisOrder && newOrder>0)
				newOrder = moveUpItemListWithoutTransaction(newItem.getId(), newCurrentLatestClientDelta);
			updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, newCurrentLatestClientDelta);	
    		db.setTransactionSuccessful();
		}catch(Exception e){
			Log.e("uc_cat_update", "Exception while trying to add new item after this", e);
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
		// This stays -1 if an exception is thrown before the insert returns.
		long newItemId = -1;
		db.beginTransaction();
		try{
			long newCurrentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId) + 1;
			newItemId = addNewItemWithExceptionWithoutTransaction(itemTitle, categoryLinkId, 
					myListsLinkId, notes, quantity, measurementAmount, measurementUnit, newCurrentLatestClientDelta);
			updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, newCurrentLatestClientDelta);	
    		db.setTransactionSuccessful();
		}catch(Exception e){
			Log.e("uc_item_update", "Unable to add new item with category id ="+categoryLinkId, e);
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
		// New categories are appended after the highest existing category order in the list.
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
		// The category link id is a new UUID generated on the client. It is returned to the caller
		// and is not read back from the database.
		String categoryLinkId = GeneralUtility.getUUID();
		values.put("C_ID", categoryLinkId);
		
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
		long currentTime = GeneralUtility.getCurrentTime();
		ContentValues values = new ContentValues();
		//plfr_user_list
		values.put("UL_EMAIL_ID", emailId);
		values.put("ML_ID", myListsLinkId);
		
		values.put("UL_MAX_DELTA", newCurrentLatestClientDelta);
		// The user list starts with app id 51, order 1 and UL_O_STATUS 2. All of these carry the
		// same delta and time.
		values.put("UL_APP_ID", 51);
		values.put("UL_APP_ID_DELTA", newCurrentLatestClientDelta);
		values.put("UL_APP_ID_LMD", currentTime);
		values.put("UL_ORDER", 1);
		values.put("UL_ORDER_DELTA", newCurrentLatestClientDelta);
		values.put("UL_ORDER_LMD", currentTime);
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
		long currentTime = GeneralUtility.getCurrentTime();
		ContentValues values = new ContentValues();
		//plfr_user_list
		values.put("UL_MAX_DELTA", newCurrentLatestClientDelta);
		values.put("UL_STATUS", 1);
		values.put("UL_STATUS_DELTA", newCurrentLatestClientDelta);
		values.put("UL_STATUS_LMD", currentTime);
		// This updates every row matching the list id and email. Zero matches means nothing is
		// changed and no error is raised.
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
		// New items always go to the end of their category. Example: existing maximum order 4
		// gives order 5. An empty category gives order 1.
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
		// Each item gets a new UUID in I_ID alongside its SQLite row id.
		values.put("I_ID", GeneralUtility.getUUID());
		values.put("CREATED_BY", "_guest");

		values.put("O_TITLE", itemTitle);
		values.put("O_TITLE_DELTA", newCurrentLatestClientDelta);
		values.put("O_TITLE_LMD", currentTime);
		
		// New items start with STATE 0 and I_STATUS 1. Each field carries its own delta and
		// last-modified time.
		values.put("STATE", 0);
		values.put("STATE_DELTA", newCurrentLatestClientDelta);
		values.put("STATE_LMD", currentTime);
		
		values.put("I_ORDER", newItemOrder);
		values.put("I_ORDER_DELTA", newCurrentLatestClientDelta);
		values.put("I_ORDER_LMD", currentTime);
		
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
		
		// SQLiteDatabase.insert returns -1 on failure rather than throwing. The callers then still
		// commit and advance the delta.
		return db.insert("plfr_list", null, values);		
	}
	
	/**
	 * @param listLinkId
	 * @return listName
	 */
	public String getListName(String listLinkId){
		Cursor c = null;
		try{
			c = db.query(false, "plfr_my_lists", null, "ML_ID = ?", new String[]{String.valueOf(listLinkId)}, null, null, null, null);
			// There is no status filter here. Any single row with this link id yields its title,
			// and zero or duplicate rows yield null.
			if(c==null || c.getCount()>1 || c.getCount()<1){
				return null;
			}
			else{
				if(c.getCount()>0)
					c.moveToFirst();
				// The title column is read from the only matching row.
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
			// Only a list with O_STATUS 1 and ML_PERMIT 1 matches. If two such lists share the
			// title, the result is null.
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
}

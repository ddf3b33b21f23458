package com.solsavio.packingchecklistfrgoog.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.solsavio.packingchecklistfrgoog.model.Category;
import com.solsavio.packingchecklistfrgoog.model.ItemList;
import com.solsavio.packingchecklistfrgoog.model.MyList;
import com.solsavio.packingchecklistfrgoog.model.UserList;
import com.solsavio.packingchecklistfrgoog.utility.GeneralUtility;
import java.util.ArrayList;
import java.util.List;

public class DBHelper
{
    private SQLiteDatabase db;

    /**
     * Returns an open cursor over active items (I_STATUS = 1) of one category link id, which the
     * caller must close; returns null if the query fails.
     */
    public Cursor getAllItemsCursorInSortedOrder(String clinkId, int checkedOptionOverride)
    {
        Cursor c=null;
        boolean exceptionOccurred = false;
        try
        {
            final int sortSetting = getItemSortType();
            int checkedOption = checkedOptionOverride;
            // -1 means no override and falls back to the stored checked behavior; any other value
            // is used as given, even one with no case below.
            if(checkedOption == -1)
            {
                checkedOption = getCheckedBehavior();
            }
            String[] selectionArgs = new String[] { String.valueOf(clinkId) };
            // sort setting: 0 title ascending, 1 title descending, otherwise item order.
            // checked option: 0 keeps only rows with STATE 0, 1 and 2 sort by STATE first.
            switch (sortSetting)
            {
                case 0:
                    switch (checkedOption)
                    {
                        case 1:
                            // STATE ASC puts STATE 0 rows first, and titles are then ordered
                            // case-insensitively, so "apple" and "Apple" sort together.
                            c = db.query(false, "plfr_list", null, "C_ID = ? and I_STATUS = 1", selectionArgs, null, null, "STATE ASC, O_TITLE COLLATE NOCASE ASC "  , null);
                            break;
                        case 2:
                            // Same filter as option 1 with the STATE order reversed; the title
                            // order stays ascending within each STATE group.
                            c = db.query(false, "plfr_list", null, "C_ID = ? and I_STATUS = 1", selectionArgs, null, null, "STATE DESC, O_TITLE COLLATE NOCASE ASC "  , null);
                            break;
                        case 0:
                            // Option 0 is the only branch that drops rows, returning only those
                            // with STATE 0 instead of reordering by STATE.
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
                // Any sort setting other than 0 or 1 falls back to the stored I_ORDER position.
                default:
                    switch (checkedOption)
                    {
                        case 1:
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
            // The cursor is closed only on failure; on success it stays open and ownership passes
            // to the caller.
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
     * Returns null unless exactly one row matches, so both a missing id and a duplicate give null;
     * a query failure is logged and also gives null.
     */
    public MyList getMyList(Long myListId)
    {
        Cursor c = null;
        MyList myList = null;
        try {
            c = db.query(false, "plfr_my_lists", null, "_id = "+myListId, null, null, null, null, null);
            // The later count check is then always true; the cursor must sit on the single row
            // before extraction, since the extractor reads the current position.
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
     * Looks up by the ML_ID link value rather than the row _id; same exactly-one-row rule as the
     * Long overload.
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
     * Returns the category only when exactly one row has this C_ID; zero, several or a failed
     * query give null.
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
     * A user list row is identified by the email and list link id together; null unless exactly
     * one such row exists.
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
     * Never returns null: an empty or missing cursor yields an empty list, and a failure mid-loop
     * returns the rows read so far.
     */
    public List<MyList> getAllLists()
    {
        Cursor c = null;
        List<MyList> allLists = new ArrayList<MyList>();
        try
        {
            c = getAllListsCursorInSortedOrder();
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
     * Same shape as getAllLists but over the sync cursor; an empty list means nothing to send, not
     * an error.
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
     * Rows are filtered by the since value and list link id in the cursor helper; a failure yields
     * whatever was collected before it.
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
     * A list counts as shared only with two or more undeleted user list rows; a single row, or
     * none, means not shared.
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
     * Reads the row at the cursor's current position and does not move the cursor; the caller must
     * position it first.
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
        myList.setCurrentLatestClientDelta(c.getLong(c.getColumnIndex("ML_CURR_LATEST_CLIENT_DELTA")));
        myList.setClientDeltaSentToServer(c.getLong(c.getColumnIndex("ML_CLIENT_DELTA_SENT_SERVER")));
        myList.setClientDeltaSyncedWithServer(c.getLong(c.getColumnIndex("ML_CLIENT_DELTA_SYNC_SERVER")));
        myList.setServerDeltaAlreadySyncedWithClient(c.getLong(c.getColumnIndex("ML_SERVER_DELTA")));
        return myList;
    }

    /**
     * Public and static so other code can map a positioned cursor row; a column absent from the
     * query makes the read fail.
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
     * Null unless exactly one plfr_list row has this _id; query failures are logged and also give
     * null.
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
     * Looks up by the I_ID value instead of _id; same exactly-one-row rule.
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
     * Opens no transaction, so the caller must wrap it to keep both tables in step; returns the
     * sum of rows changed in both, so 2 means both updates matched.
     */
    private int editMyListsOrderWithoutTransaction(String myListsLinkId, int newOrderValue, long latestDeltaOfTable)
    {
        int noOfRecordsAffected = 0;

        ContentValues args = new ContentValues();
        args.put("ML_ORDER", newOrderValue);
        noOfRecordsAffected = noOfRecordsAffected + db.update("plfr_my_lists", args, "ML_ID = ?", new String[] { String.valueOf(myListsLinkId) });

        // Only the current user's user list row gets the new order and delta; other users' rows
        // for the same list keep theirs.
        final String userName = getUsername();
        final long timeNow = GeneralUtility.getCurrentTime();

        ContentValues args2 = new ContentValues();
        // The caller passes the already incremented delta, and this method does not record it as
        // the list's latest client delta.
        args2.put("UL_MAX_DELTA", latestDeltaOfTable);
        args2.put("UL_ORDER", newOrderValue);
        args2.put("UL_ORDER_DELTA", latestDeltaOfTable);
        args2.put("UL_ORDER_LMD", timeNow);

        noOfRecordsAffected = noOfRecordsAffected + db.update("plfr_user_list", args2, "ML_ID = ? and UL_EMAIL_ID = ?", new String[] { String.valueOf(myListsLinkId), String.valueOf(userName) });

        return noOfRecordsAffected;
    }


    /**
     * Failures are logged and swallowed, so the caller gets no signal; a missing id throws on the
     * null category, which ends the transaction without success and rolls back.
     */
    public void editCategory(Long id, String title)
    {
        db.beginTransaction();
        try
        {
            Category category = getCategory(id);
            String myListsLinkId = category.getMyListsLinkId();

            long latestDeltaOfTable = getCurrentLatestClientDelta(myListsLinkId);
            // Every edit takes the next delta for the list: with a current latest of 41, the title
            // fields and C_MAX_DELTA are all stamped 42.
            ++latestDeltaOfTable;
            final long timeNow = GeneralUtility.getCurrentTime();

            ContentValues initialValues = new ContentValues();
            initialValues.put("O_TITLE", title);
            initialValues.put("O_TITLE_DELTA", latestDeltaOfTable);
            initialValues.put("O_TITLE_LMD", timeNow);
            initialValues.put("C_MAX_DELTA", latestDeltaOfTable);

            int noOfRecordsAffected = db.update("plfr_category", initialValues, "_id = "+id, null);

            // The list's latest delta advances only when a row really changed, so an id that
            // matches nothing consumes no delta value.
            if(noOfRecordsAffected>0)
            {
                updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, latestDeltaOfTable);
            }
            // Reached even when no row matched; that case commits an empty change.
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
     * Opens no transaction and records no latest delta; the caller must supply the next delta and
     * store it afterwards inside its own transaction.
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
     * All five fields are written and stamped with one new delta even if only one of them changed,
     * so a sync sends all five as edited.
     */
    public void editItem(Long id, String title, String notes, float quantity, float measurementAmount, String measurementUnit)
    {
        db.beginTransaction();
        try
        {
            ItemList item = getItem(id);
            String myListsLinkId = item.getMyListsLinkId();

            long latestDeltaOfTable = getCurrentLatestClientDelta(myListsLinkId);
            // The same incremented value goes into each field's _DELTA and into I_MAX_DELTA, so
            // the row's max matches its newest field.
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
            int noOfRecordsAffected = db.update("plfr_list", initialValues, "_id = "+id, null);

            // As in editCategory, the list's latest delta is stored only after a successful row
            // update, inside the same transaction.
            if(noOfRecordsAffected>0)
            {
                updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, latestDeltaOfTable);
            }
            db.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            // Any failure, including an unknown id that yields a null item, is only logged; the
            // transaction then ends without success and rolls back.
            Log.e("uc_item_update","Unable to update item with id ="+id,e);
        }
        finally
        {
            db.endTransaction();
        }
    }
}

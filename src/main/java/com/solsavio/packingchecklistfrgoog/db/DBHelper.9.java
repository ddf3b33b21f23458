package com.solsavio.packingchecklistfrgoog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solsavio.packingchecklistfrgoog.R;
import com.solsavio.packingchecklistfrgoog.model.ItemList;
import com.solsavio.packingchecklistfrgoog.model.UserList;
import com.solsavio.packingchecklistfrgoog.utility.GeneralUtility;
import java.io.FileReader;
import java.util.Date;

public class DBHelper {

    private final DBOpenHelper dbOpenHelper;
    private SQLiteDatabase db;

    /**
     * Copies an item as "<title> Copy" and moves the copy so it sits right after the original.
     * Returns false, with nothing kept, if the original is missing or any step throws.
     */
    public boolean duplicateItem(Long itemIdToDuplicate) {
        db.beginTransaction();
        try {
            ItemList fromItem = getItem(itemIdToDuplicate);
            // Returning here still runs endTransaction. Since the transaction was never marked
            // successful, nothing is committed.
            if (fromItem == null) {
                return false;
            }
            String categoryLinkId = fromItem.getCategoryLinkId();
            String listId = fromItem.getMyListsLinkId();
            String newTitle = fromItem.getTitle() + " Copy";
            long toItemId = addNewItem(newTitle, categoryLinkId, listId, fromItem.getNotes(), fromItem.getQuantity(),
                    fromItem.getMeasurementAmount(), fromItem.getMeasurementUnit());
            ItemList toItem = getItem(toItemId);

            int fromItemOrder = fromItem.getOrder();
            int toItemOrder = toItem.getOrder();
            // If there is no following item, the calls below throw. The catch then returns false,
            // and endTransaction without setTransactionSuccessful rolls back the added copy.
            ItemList nextItemList = getNextItemList(fromItemOrder, categoryLinkId);
            int nextItemListOrder = nextItemList.getOrder();
            long delta = getCurrentLatestClientDelta(nextItemList.getMyListsLinkId()) + 1;

            // Move the copy up until it takes the place of the item that followed the original
            while (toItemOrder != nextItemListOrder && toItemOrder > 0) {
                toItemOrder = moveUpItemListWithoutTransaction(toItem.getId(), delta);
            }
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

    /**
     * Inserts rather than updates. A second call adds a second 'p_p' and 'l_a' row, and
     * getLastAccessed then returns -1. Both inserts run outside a transaction.
     */
    public void insertPersonalPassword(String hashedPassword) {
        try {
            ContentValues passwordValues = new ContentValues();
            passwordValues.put("SE_KEY", "p_p");
            passwordValues.put("SE_VALUE", hashedPassword);
            db.insert("plfr_settings", null, passwordValues);

            ContentValues lastAccessValues = new ContentValues();
            lastAccessValues.put("SE_KEY", "l_a");
            lastAccessValues.put("SE_VALUE", new Date().getTime());
            db.insert("plfr_settings", null, lastAccessValues);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to insert password", e);
        }
    }

    /**
     * Each update only changes an existing row for its key. A key whose row is absent is not
     * created. Only the interval value is trimmed.
     */
    public void updateCloudSettings(String timeCheckInterval, String timeCheckURL, String syncURL,
            String changePasswordURL, String createAccountURL, String forgotPasswordURL, String loginURL) {
        db.beginTransaction();
        try {
            // Only the settings that came with a valid value are overwritten
            if (GeneralUtility.isValid(timeCheckInterval)) {
                ContentValues values = new ContentValues();
                values.put("SE_VALUE", timeCheckInterval.trim());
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

    /**
     * Refreshing 'l_a' restarts the five-minute window in isAccessGranted. It does nothing when no
     * personal password is set.
     */
    public void updateLastAccessed() {
        if (getPersonalPassword() != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("SE_VALUE", new Date().getTime());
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
            db.update("plfr_settings", values, "SE_KEY = 'l_mu'", null);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update sort type", e);
        }
    }

    public void updateBetaValue(long newMilliseconds) {
        try {
            ContentValues values = new ContentValues();
            values.put("SE_VALUE", newMilliseconds);
            db.update("plfr_settings", values, "SE_KEY = 'beta'", null);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update beta value", e);
        }
    }

    /**
     * The key is bound as a query argument, not pasted into the where clause.
     */
    public void updateSortType(String key, int value) {
        try {
            ContentValues values = new ContentValues();
            values.put("SE_VALUE", value);
            db.update("plfr_settings", values, "SE_KEY = ?", new String[] { String.valueOf(key) });
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update sort type", e);
        }
    }

    /**
     * One transaction keeps the settings rows and the user-list email in step. The user-list
     * update has no where clause, so every row in plfr_user_list gets the new username.
     */
    public void updateUsernamePassword(String username, String password) {
        db.beginTransaction();
        try {
            ContentValues usernameValues = new ContentValues();
            usernameValues.put("SE_VALUE", username);
            db.update("plfr_settings", usernameValues, "SE_KEY = 'u'", null);

            ContentValues passwordValues = new ContentValues();
            passwordValues.put("SE_VALUE", password);
            db.update("plfr_settings", passwordValues, "SE_KEY = 'p'", null);

            ContentValues userListValues = new ContentValues();
            userListValues.put("UL_EMAIL_ID", username);
            db.update("plfr_user_list", userListValues, null, null);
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
            new ContentValues();
            ContentValues values = new ContentValues();
            values.put("SE_VALUE", password);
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
            db.update("plfr_settings", values, "SE_KEY = 'i_cb'", null);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update sort type", e);
        }
    }

    public void updateLastBackup() {
        try {
            ContentValues values = new ContentValues();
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
            db.update("plfr_settings", values, "SE_KEY = 'l_ts'", null);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update last time check", e);
        }
    }

    public void updatePersonalPassword(String hashedPassword) {
        try {
            ContentValues values = new ContentValues();
            values.put("SE_VALUE", hashedPassword);
            db.update("plfr_settings", values, "SE_KEY = 'p_p'", null);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update password", e);
        }
    }

    public void updateExportPath(String newPath) {
        try {
            ContentValues values = new ContentValues();
            values.put("SE_VALUE", newPath);
            db.update("plfr_settings", values, "SE_KEY = 'ex_p'", null);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Exception while trying to update new export path in settings " + newPath, e);
        }
    }

    /**
     * Removes the password and its access time together. isAccessGranted then returns true
     * unconditionally.
     */
    public void clearPersonalPassword() {
        try {
            db.delete("plfr_settings", "SE_KEY = 'p_p'", null);
            db.delete("plfr_settings", "SE_KEY = 'l_a'", null);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to clear password", e);
        }
    }

    /**
     * Swallows and logs any failure. Use createNewEmptyListWithException when the caller must know
     * whether the list was created.
     */
    public void createNewEmptyList(String name) {
        try {
            createNewEmptyListWithException(name);
        } catch (Exception e) {
            Log.e("uc_mylists_query", "Exception while trying to create an empty list name with name =" + name, e);
        }
    }

    /**
     * Runs without a transaction of its own. Exceptions reach the caller.
     */
    public String createNewEmptyListWithException(String name) {
        return dbOpenHelper.addNewListWithoutTransaction(name, db);
    }

    public long getLastAccessed() {
        Cursor c = null;
        try {
            c = db.query(false, "plfr_settings", null, "SE_KEY = 'l_a'", null, null, null, null, null);
            // Accepts exactly one 'l_a' row. With no row, or with duplicates, this returns -1, and
            // isAccessGranted then denies access.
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

            // The value is written as a long into a TEXT column. getLong relies on SQLite
            // converting it back to a number.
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

    /**
     * With no personal password set, access is always granted. With one set, access needs a
     * readable 'l_a' time under five minutes old. Example: last access 1,000,000 and now 1,299,999
     * gives a diff of 299,999, so access is granted; now 1,300,000 denies it. A clock set
     * backwards gives a negative diff, which is granted.
     */
    public boolean isAccessGranted() {
        boolean status = true;
        if (getPersonalPassword() != null) {
            long lastAccessedTime = getLastAccessed();
            if (lastAccessedTime == -1) {
                status = false;
            } else {
                long currentTime = new Date().getTime();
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
     * The state change, its delta and I_MAX_DELTA all carry the same new delta. The list's latest
     * client delta is then advanced to it. An unknown id makes getItem's result null, the next
     * line throws, and the transaction rolls back.
     */
    public void updateItemStatus(Long id, int state) {
        db.beginTransaction();
        try {
            ItemList item = getItem(id);
            String listId = item.getMyListsLinkId();

            long delta = getCurrentLatestClientDelta(listId) + 1;
            long lmd = GeneralUtility.getCurrentTime();
            ContentValues itemValues = new ContentValues();
            itemValues.put("STATE", state);
            itemValues.put("STATE_DELTA", delta);
            itemValues.put("STATE_LMD", lmd);
            itemValues.put("I_MAX_DELTA", delta);
            db.update("plfr_list", itemValues, "_id = " + id, null);
            updateCurrentLatestClientDeltaWithoutTransaction(listId, delta);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_item_update", "Exception while trying to update an item with id =" + id, e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A list with the same title is deleted before the factory data is loaded. That deletion is
     * not part of prepopulateDb's work, so it stays even if loading throws, and the method then
     * returns false.
     */
    public boolean populateFactoryList(int resourceId, String title) {
        try {
            boolean testStatus = isListNameExists(title);
            if (testStatus) {
                deleteListWithListName(title);
            }
            dbOpenHelper.prepopulateDb(db, resourceId, title);
            return true;
        } catch (Exception e) {
            Log.e("uc_cat_update", "Unable to import list ", e);
        }
        return false;
    }

    /**
     * The match ignores case and counts only lists with O_STATUS = 1 and ML_PERMIT = 1. On a query
     * error the name is reported as taken, so callers such as populateFactoryList will try to
     * delete it.
     */
    public boolean isListNameExists(String listName) {
        Cursor c = null;
        try {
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
            return true;
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return true;
    }

    /**
     * False when the user has no plfr_user_list row for the list. True only when the owner status
     * is 1.
     */
    public boolean amIListOwner(String listId) {
        boolean status = false;
        String username = getUsername();
        UserList ul = getUserList(username, listId);
        if (ul != null) {
            status = (ul.getOwnerStatus() == 1);
        }
        return status;
    }

    /**
     * The existing list is deleted before the file is opened. If the file cannot be read, the old
     * list is already gone and false is returned.
     */
    public boolean populatePersonalList(final String filePath, final String listName) {
        if (isListNameExists(listName)) {
            deleteListWithListName(listName);
        }

        try {
            FileReader in = new FileReader(filePath);
            boolean status = dbOpenHelper.insertListFromReader(in, listName, db);
            return status;
        } catch (Exception e) {
            Log.e("uc_fileio", "Error while reading the input file", e);
        }
        return false;
    }

    public static String getDefaultExternalStorageDirectory() {
        return DBOpenHelper.getDefaultExternalStorageDirectory();
    }

    private static class DBOpenHelper extends SQLiteOpenHelper {

        private Context context;

        public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            this.context = context;
        }

        /**
         * Each synced field has a _DELTA and an _LMD column next to it. These carry the delta
         * counters and timestamps that the update methods above stamp.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE TABLE plfr_copmov (_id INTEGER PRIMARY KEY autoincrement, CM_TY INTEGER, CM_TY_ID INTEGER, CM_TY_NAME TEXT, CM_CP_MV INTEGER);");

                db.execSQL("CREATE TABLE plfr_settings (_id INTEGER PRIMARY KEY autoincrement, SE_KEY TEXT NOT NULL, SE_VALUE TEXT NOT NULL);");

                db.execSQL("CREATE TABLE plfr_my_lists (_id INTEGER PRIMARY KEY autoincrement, ML_ID TEXT NOT NULL, ML_CURR_LATEST_CLIENT_DELTA INTEGER, ML_CLIENT_DELTA_SENT_SERVER INTEGER, ML_CLIENT_DELTA_SYNC_SERVER INTEGER, ML_SERVER_DELTA INTEGER, ML_MAX_DELTA INTEGER, O_TITLE TEXT NOT NULL, O_TITLE_DELTA INTEGER, O_TITLE_LMD INTEGER, O_STATUS INTEGER, O_STATUS_DELTA INTEGER, O_STATUS_LMD INTEGER, ML_ORDER INTEGER, ML_PERMIT INTEGER);");

                db.execSQL("CREATE TABLE plfr_category (_id INTEGER PRIMARY KEY autoincrement, C_ID TEXT NOT NULL, ML_ID TEXT NOT NULL, ML_ID_DELTA INTEGER, ML_ID_LMD INTEGER, C_MAX_DELTA INTEGER, O_TITLE TEXT NOT NULL, O_TITLE_DELTA INTEGER, O_TITLE_LMD INTEGER, O_STATUS INTEGER, O_STATUS_DELTA INTEGER, O_STATUS_LMD INTEGER, C_ORDER INTEGER, C_ORDER_DELTA INTEGER, C_ORDER_LMD INTEGER, CREATED_BY TEXT NOT NULL);");

                db.execSQL("CREATE TABLE plfr_list (_id INTEGER PRIMARY KEY autoincrement, I_ID TEXT NOT NULL, I_MAX_DELTA INTEGER, C_ID TEXT NOT NULL, C_ID_DELTA INTEGER, C_ID_LMD INTEGER, ML_ID TEXT NOT NULL, ML_ID_DELTA INTEGER, ML_ID_LMD INTEGER, O_TITLE TEXT NOT NULL, O_TITLE_DELTA INTEGER, O_TITLE_LMD INTEGER, I_NOTES TEXT, I_NOTES_DELTA INTEGER, I_NOTES_LMD INTEGER, I_ORDER INTEGER, I_ORDER_DELTA INTEGER, I_ORDER_LMD INTEGER, STATE INTEGER, STATE_DELTA INTEGER, STATE_LMD INTEGER, I_QTY REAL DEFAULT -1999999.0, I_QTY_DELTA INTEGER, I_QTY_LMD INTEGER, I_MSR_A REAL DEFAULT -1999999.0, I_MSR_A_DELTA INTEGER, I_MSR_A_LMD INTEGER, I_MSR_U TEXT, I_MSR_U_DELTA INTEGER, I_MSR_U_LMD INTEGER, I_STATUS INTEGER, I_STATUS_DELTA INTEGER, I_STATUS_LMD INTEGER, CREATED_BY TEXT NOT NULL);");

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

                // The settings rows are created before the lists are loaded. The update methods
                // only change existing settings rows, so each key must be inserted here first.
                prepopulateSettingsTable(db);
                prepopulateDb(db, R.raw.help, "Help");
                prepopulateDb(db, R.raw.carryonpackinglist, "Packing List");
            } catch (SQLException e) {
                Log.e("uc_oncreate", "Error while creating DB for the first time.", e);
            }
        }

    }
}

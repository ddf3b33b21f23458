package com.solsavio.packingchecklistfrgoog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solsavio.packingchecklistfrgoog.R;
import com.solsavio.packingchecklistfrgoog.utility.GeneralUtility;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DBHelper {
	/**
	 * SQLiteOpenHelper subclass that builds the checklist tables and migrates older schemas up to
	 * version 5.
	 */
	private static class DBOpenHelper extends SQLiteOpenHelper {
		private Context context;
		
		/**
		 * Reads a raw resource and inserts it as a new list named listName. Any exception is
		 * logged and swallowed, so a missing or unreadable resource never aborts the upgrade that
		 * calls this.
		 */
		public void prepopulateDb(SQLiteDatabase db, int newListFileId, String listName) {
			InputStream inputStream = null;
			BufferedReader reader = null;
			
			try {
				inputStream= context.getResources().openRawResource(newListFileId); 
				 
		        reader = new BufferedReader( new InputStreamReader(inputStream), 1016688);	     		     	  
		        insertListFromReader(reader, listName, db);
		        
			} catch (Exception e) {				
				Log.e("uc_fileio","Error while reading the input file",e);
			} finally {
				// Closing the reader also closes the wrapped stream, so the second close below
				// does nothing. Close errors are ignored.
				if (reader != null) {
					try {reader.close();} catch (Exception exc) {}					
		        }		        
		        
		        if (inputStream != null) {
		        	try {inputStream.close();} catch (Exception exc) {}
		        }		        
			}				
		}
			
		/**
		 * Adds sync tracking columns. Every *_DELTA starts at 1 and every *_LMD starts at the
		 * upgrade time, so each existing row looks freshly changed. It needs ML_ORDER from
		 * performVersion4Changes, because the user-list copy below reads and sorts by it.
		 */
		public void performVersion5Changes(SQLiteDatabase db) throws SQLException {
			Cursor c = null;
			
			try {
				long nowTime = GeneralUtility.getCurrentTime();
				
				db.execSQL("ALTER TABLE plfr_my_lists ADD ML_CURR_LATEST_CLIENT_DELTA INTEGER DEFAULT 1;");
				db.execSQL("ALTER TABLE plfr_my_lists ADD ML_CLIENT_DELTA_SENT_SERVER INTEGER DEFAULT 0;");
				db.execSQL("ALTER TABLE plfr_my_lists ADD ML_CLIENT_DELTA_SYNC_SERVER INTEGER DEFAULT 0;");
				db.execSQL("ALTER TABLE plfr_my_lists ADD ML_SERVER_DELTA INTEGER DEFAULT 0;");
				db.execSQL("ALTER TABLE plfr_my_lists ADD ML_MAX_DELTA INTEGER DEFAULT 1;");
				
				db.execSQL("ALTER TABLE plfr_my_lists ADD O_TITLE_DELTA INTEGER DEFAULT 1;");
				// nowTime is concatenated into the DEFAULT clause. Existing rows all get this one
				// upgrade timestamp, and so do later inserts that omit the column.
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
				db.execSQL("CREATE TABLE plfr_user_list (_id INTEGER PRIMARY KEY autoincrement, UL_EMAIL_ID TEXT NOT NULL, ML_ID TEXT NOT NULL, "					
						+ "UL_MAX_DELTA INTEGER, UL_ORDER INTEGER, UL_ORDER_DELTA INTEGER, UL_ORDER_LMD INTEGER, "					
						+ "UL_O_STATUS INTEGER, UL_O_STATUS_DELTA INTEGER, UL_O_STATUS_LMD INTEGER, "					
						+ "UL_APP_ID INTEGER, UL_APP_ID_DELTA INTEGER, UL_APP_ID_LMD INTEGER, "
						+ "UL_STATUS INTEGER, UL_STATUS_DELTA INTEGER, UL_STATUS_LMD INTEGER);");
								
				// O_STATUS and ML_PERMIT were just added with DEFAULT 1, so this matches every
				// existing list.
				c = db.query(false, "plfr_my_lists", null, "O_STATUS = 1 and ML_PERMIT = 1",
						null, null, null, "ML_ORDER ASC ", null);
				
				if (null != c && (c.getCount() > 0)) {
					// Every existing list is attached to the placeholder user "TEMP".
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
				// Runs after the tables and settings exist. A failure here is only logged inside
				// prepopulateDb, so it cannot roll back the schema changes.
				prepopulateDb(db, R.raw.help, "Help For Updated Version");
			} catch (SQLException e) {
				throw e;
			} finally {
				if (null != c && !c.isClosed()) c.close();
			}
		}
				
		/**
		 * Moves M_TITLE into O_TITLE, adds ML_ORDER and the item detail columns. Callers run it
		 * before performVersion5Changes.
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
						itemValues.put("O_TITLE", itemModifiedTitle);
						itemValues.put("M_TITLE", "");
						db.update("plfr_list", itemValues, "_id = " + itemId, null);
					}				
					
					c.close();
				}
				/*** Update List Item Table End ***/
				
				/*** Update Category Table Start ***/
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
				
				// Lists are sorted by title, so ML_ORDER becomes 1..n. For example, "Beach",
				// "Camping" and "Ski" get 1, 2 and 3.
				c = db.query(false, "plfr_my_lists", null, null, null, null, null,
						"O_TITLE ASC ", null);
				long myListId;
				int order;
				ContentValues myListsValues;
				
				if (null != c && (c.getCount() > 0)) {
					c.moveToPosition(-1);
					order = 1;
					Map<Long, Integer> updatedOrderMap = new HashMap<Long, Integer>();
				
					// All ids are collected and the cursor is closed before any update runs
					// against plfr_my_lists.
					while (c.moveToNext()) {
						updatedOrderMap.put(c.getLong(c.getColumnIndex("_id")), order);						
						order ++;
					}
					
					c.close();
					
					Set<Long> myListIds = updatedOrderMap.keySet();					
						
					// Iteration order of the map does not matter, because each id carries its own
					// precomputed position.
					for (long myListIdFetched: myListIds) {			
						myListId = myListIdFetched;
						myListsValues = new ContentValues();
						myListsValues.put("ML_ORDER", updatedOrderMap.get(myListId));						
						db.update("plfr_my_lists", myListsValues, "_id = " + myListId, null);
					}
				}
				
				prepopulateSettingsTableWithSortTypes(db);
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

		/**
		 * Only upgrades from 2, 3 or 4 to 5 are handled; any other pair changes nothing. Each path
		 * chains the remaining steps in order inside one transaction, so a thrown SQLException
		 * rolls back the whole upgrade.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if ((2 == oldVersion) && (5 == newVersion)) {
				Cursor c = null;
				db.beginTransaction();
				
				try {
					db.execSQL("CREATE TABLE plfr_copmov (_id INTEGER PRIMARY KEY autoincrement, CM_TY INTEGER, CM_TY_ID INTEGER, CM_TY_NAME TEXT, CM_CP_MV INTEGER);");
					db.execSQL("CREATE TABLE plfr_settings (_id INTEGER PRIMARY KEY autoincrement, SE_KEY TEXT NOT NULL, SE_VALUE TEXT NOT NULL);");
					db.execSQL("CREATE TABLE plfr_my_lists (_id INTEGER PRIMARY KEY autoincrement, O_TITLE TEXT NOT NULL, ML_ID TEXT NOT NULL);");				
					
					// SQLite needs a non-NULL default when adding a NOT NULL column. 'defaultLink'
					// is overwritten below with the new list's link id.
					db.execSQL("ALTER TABLE plfr_category ADD ML_ID TEXT NOT NULL DEFAULT 'defaultLink';");
					db.execSQL("ALTER TABLE plfr_list ADD ML_ID TEXT NOT NULL DEFAULT 'defaultLink';");
					
					db.execSQL("CREATE INDEX SETTINGS_KEY_IX ON plfr_settings (SE_KEY ASC);");

					db.execSQL("CREATE INDEX MY_LISTS_TITLE_IX ON plfr_my_lists (O_TITLE ASC);");
					db.execSQL("CREATE INDEX MY_LISTS_LINK_IX ON plfr_my_lists (ML_ID ASC);");
					
					db.execSQL("CREATE INDEX LIST_ITEMS_MY_LISTS_LINK_IX ON plfr_list (ML_ID ASC);");				
					db.execSQL("CREATE INDEX CAT_MY_LISTS_LINK_IX ON plfr_category (ML_ID ASC);");
					
					prepopulateSettingsTableWithExportLocation(db);
					prepopulateSettingsTableWithLastBackupTime(db);				
					
					// The category row with C_ID 0 supplies the list title, with "Packing List" as
					// the fallback. That row is then removed so it does not stay as a category.
					c = db.query(false, "plfr_category", null, "C_ID = 0.0",
							null, null, null, null, null);
					String listName = "Packing List";
					
					if (null != c && (c.getCount() > 0)) {
						c.moveToFirst();
						listName = c.getString(c.getColumnIndex("O_TITLE"));												
						db.delete("plfr_category", "C_ID = 0.0", null);
					}
					
					// The link id is the current millis, a dot, and a draw from 0 to 99. For
					// example, 1000 ms and a random 0.427 give "1000.42".
					String myListsLinkId = System.currentTimeMillis() + "."
							+ (int) (Math.random() * 100);
					ContentValues myListsValues = new ContentValues();
					myListsValues.put("ML_ID", myListsLinkId);
					myListsValues.put("O_TITLE", listName);				
					db.insert("plfr_my_lists", null, myListsValues);
					
					ContentValues values = new ContentValues();
					values.put("ML_ID", myListsLinkId);							
					// There is no where clause, so every existing item and category joins this
					// single list.
					db.update("plfr_list", values, null, null);					
					
					values = new ContentValues();
					values.put("ML_ID", myListsLinkId);
					db.update("plfr_category", values, null, null);				
					
					// Items with STATE 2 and categories with STATE 1 are dropped before the later
					// steps, so those steps never touch them.
					db.delete("plfr_list", "STATE = 2", null);
					db.delete("plfr_category", "STATE = 1", null);
					
					// Order matters: version 4 adds ML_ORDER, which version 5 reads.
					performVersion4Changes(db);	
					performVersion5Changes(db);
					// The transaction is marked successful only after both steps. Otherwise
					// endTransaction in finally rolls everything back.
					db.setTransactionSuccessful();					
				} catch (SQLException e) {					
					Log.e("uc_onupdate",
							"Error while updating DB from version ="
									+ oldVersion + " to version =" + newVersion,
							e);
					throw e;
				} finally {
					if (null != c && !c.isClosed()) c.close();
					db.endTransaction();
				}			
			} else if ((3 == oldVersion) && (5 == newVersion)) {			
			
				db.beginTransaction();
				
				try {
					// Same chain as the version 2 path, minus the table creation that version 3
					// already has.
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

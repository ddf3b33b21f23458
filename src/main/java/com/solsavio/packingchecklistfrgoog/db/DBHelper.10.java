package com.solsavio.packingchecklistfrgoog.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;
import com.solsavio.packingchecklistfrgoog.utility.CsvReader;
import com.solsavio.packingchecklistfrgoog.utility.GeneralUtility;
import java.io.IOException;
import java.io.Reader;
import java.util.Date;

/**
 * The class that is responsible for communication with the DB.
 */
public class DBHelper {

	/**
	 * This is the Open Helper Class that is used. The Open helper class is used always to get the
	 * db instance.
	 */
	private static class DBOpenHelper extends SQLiteOpenHelper {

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
			db.insert("plfr_settings", null, initialSettings);

			// A fresh ContentValues is used for each row so that no key from the previous row is
			// carried into the next insert.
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
			initialSettings.put("SE_VALUE", Integer.valueOf(3));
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
			initialSettings.put("SE_VALUE", Integer.valueOf(2));
			db.insert("plfr_settings", null, initialSettings);

			initialSettings = new ContentValues();
			initialSettings.put("SE_KEY", "c_s");
			initialSettings.put("SE_VALUE", Integer.valueOf(2));
			db.insert("plfr_settings", null, initialSettings);

			initialSettings = new ContentValues();
			initialSettings.put("SE_KEY", "i_s");
			initialSettings.put("SE_VALUE", Integer.valueOf(2));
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
			initialSettings.put("SE_VALUE", "13");
			db.insert("plfr_settings", null, initialSettings);

		}

		/**
		 * Gets the default external storage directory with /solsavio/ appended to it.
		 * 
		 * @return - default external storage directory with /solsavio/ appended to it.
		 */
		public static String getDefaultExternalStorageDirectory() {
			String toReturn = Environment.getExternalStorageDirectory().getAbsolutePath();
			// The returned path always ends with a slash, so a file name can be appended to it
			// directly.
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
			// The product is computed in int arithmetic before being added to the long. 7 days
			// gives 604800000, which fits, but an interval of about 25 days or more would overflow
			// before widening.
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
			initialSettings.put("SE_VALUE", Integer.valueOf(-1));
			db.insert("plfr_settings", null, initialSettings);

			initialSettings = new ContentValues();
			initialSettings.put("SE_KEY", "ts_i");
			// 2 * 24 * 60 * 60 * 1000 = 172800000 ms.
			initialSettings.put("SE_VALUE", Long.valueOf(172800000L));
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

			// One try covers every step, so an exception in one step skips all the steps after it.
			// A failed db.insert returns -1 instead of throwing, so such failures are not logged
			// here.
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
			// With no lists the maximum is 0, so the first list gets order 1. The same order value
			// is written to ML_ORDER and to UL_ORDER.
			int maximumMyListsOrder = getMaxMyListsOrder(db);
			int newMyListsOrder = maximumMyListsOrder + 1;
			String myListsLinkingId = GeneralUtility.getUUID();
			long lmd = GeneralUtility.getCurrentTime();
			ContentValues mylistsValues = new ContentValues();
			mylistsValues.put("ML_ID", myListsLinkingId);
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
			mylistsValues.put("ML_PERMIT", 1);
			db.insert("plfr_my_lists", null, mylistsValues);

			mylistsValues = new ContentValues();
			// getUsername returns null when the "u" setting is missing or appears more than once,
			// and that null is stored as UL_EMAIL_ID.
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

			Cursor returnValue = null;

			try {
				// Sorting by ML_ORDER descending with limit "1" returns only the row holding the
				// current maximum.
				returnValue = db.query(false, "plfr_my_lists", null, null, null, null, null,
						"ML_ORDER DESC ", "1");

				// Both an empty table and a query failure give 0, so a failed query makes the new
				// list's order 1.
				if ((returnValue == null) || (returnValue.getCount() < 1)) {
					return 0;
				}
				if (returnValue.getCount() > 0) {
					returnValue.moveToFirst();
				}
				return returnValue.getInt(returnValue.getColumnIndex("ML_ORDER"));

			} catch (Exception exc) {
				Log.e("uc_mylists_query", "Unable to query for maximum my lists order ", exc);
			} finally {
				// The cursor is closed on every path, including the early returns inside the try.
				if ((returnValue != null) && (!returnValue.isClosed())) {
					returnValue.close();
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

			Cursor returnValue = null;

			try {
				returnValue = db.query(false, "plfr_settings", null, "SE_KEY = 'u'", null, null,
						null, null, null);

				// More than one "u" row is treated as not found rather than picking one.
				if ((returnValue == null) || (returnValue.getCount() > 1)
						|| (returnValue.getCount() < 1)) {
					return null;
				}
				if (returnValue.getCount() > 0) {
					returnValue.moveToFirst();
				}
				return returnValue.getString(returnValue.getColumnIndex("SE_VALUE"));

			} catch (Exception exc) {
				Log.e("uc_settings_query", "Unable to query for username ", exc);
			} finally {
				if ((returnValue != null) && (!returnValue.isClosed())) {
					returnValue.close();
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

			int categoryOrder = 1;
			int itemOrderInCategory = 1;
			String currentCategoryLinkId = null;

			CsvReader buffReader = null;
			try {
				buffReader = new CsvReader(reader);

				String[] nextCsvLine;

				// The list row is inserted before any CSV line is read, so an empty or header-only
				// file still creates an empty list and the method returns true. Rows already
				// inserted are not removed here when a later row makes the method return false.
				String myListsLinkId = addNewListWithoutTransaction(titleOfList, db);

				if (myListsLinkId == null) {
					// something went wrong while adding new list. so abort.
					return false;
				}

				while ((nextCsvLine = buffReader.readNext()) != null) {

					if ((nextCsvLine != null) && (nextCsvLine.length > 0)) {
						// check the first value
						String firstColumnValue = nextCsvLine[0];
						firstColumnValue = firstColumnValue.toLowerCase().trim();
						// Any row whose trimmed first cell equals "category" in any case is
						// skipped as a header, wherever it appears. For example " Category " is
						// skipped.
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
						if (!val.trim().equals("")) {
							categoryName = val.trim();
						} else if (nextCsvLine.length > 1) {
							val = nextCsvLine[1];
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
							// A row whose first cell is blank and that has no second cell ends the
							// whole import with false, not just this row.
							return false;
						}
					} else {
						// invalid. So, don't proceed any further.
						return false;
					}

					// A row with both a category and an item name becomes a category only, and the
					// item name in it is ignored. A row with blank category and blank item name
					// leaves both null and ends the import with false.
					if (categoryName != null) {

						currentCategoryLinkId = GeneralUtility.getUUID();
						String categoryInfo = categoryName;
						long lmd = GeneralUtility.getCurrentTime();
						ContentValues values = new ContentValues();
						values.put("O_TITLE", categoryInfo);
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

						values.put("CREATED_BY", "_solsavio");
						db.insert("plfr_category", null, values);

						// Item order restarts at 1 for each category, while category order keeps
						// counting up from 1 across the whole file.
						itemOrderInCategory = 1;

					} else if (itemName != null) {

						String linkId = GeneralUtility.getUUID();
						String itemInfo = itemName;
						long lmd = GeneralUtility.getCurrentTime();
						ContentValues values = new ContentValues();

						values.put("I_MAX_DELTA", 1);
						// Items that come before the first category row get a null C_ID.
						values.put("C_ID", currentCategoryLinkId);
						values.put("C_ID_DELTA", 1);
						values.put("C_ID_LMD", lmd);
						values.put("ML_ID", myListsLinkId);
						values.put("ML_ID_DELTA", 1);
						values.put("ML_ID_LMD", lmd);
						values.put("I_ID", linkId);
						// Only an exact lowercase "y" after trimming marks the item checked. "Y"
						// or "yes" are stored as unchecked (STATE 0).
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

						values.put("O_TITLE", itemInfo);
						values.put("O_TITLE_DELTA", 1);
						values.put("O_TITLE_LMD", lmd);
						values.put("CREATED_BY", "_solsavio");

						if (GeneralUtility.isValid(notes)) {
							values.put("I_NOTES", notes);
							values.put("I_NOTES_DELTA", 1);
							values.put("I_NOTES_LMD", lmd);
						} else {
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
						if (GeneralUtility.isValid(floatMeasVal)) {

							values.put("I_MSR_A", floatMeasVal);
							values.put("I_MSR_A_DELTA", 1);
							values.put("I_MSR_A_LMD", lmd);

							// A measurement unit is stored only when the amount is valid. A unit
							// given without an amount is dropped.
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

						db.insert("plfr_list", null, values);

					} else {
						// couldn't understand the data.
						return false;
					}
				}

			} catch (Exception exc) {
				Log.e("uc_fileio", "Error while reading the input file", exc);
				// Any exception during parsing or inserting is logged and reported as false. Rows
				// inserted before it stay in the database.
				return false;
			} finally {
				if (buffReader != null) {
					try {
						// A failure while closing the CsvReader is ignored and does not change the
						// result.
						buffReader.close();
					} catch (IOException exce) {
						// ignore
					}
				}

			}
			// True is reached only after readNext returns null, that is, after every row was
			// handled without an early return.
			return true;
		}
	}

}

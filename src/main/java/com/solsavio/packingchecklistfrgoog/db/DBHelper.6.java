package com.solsavio.packingchecklistfrgoog.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.solsavio.packingchecklistfrgoog.dto.CategoryDto;
import com.solsavio.packingchecklistfrgoog.dto.ItemDto;
import com.solsavio.packingchecklistfrgoog.dto.ListDto;
import com.solsavio.packingchecklistfrgoog.dto.UserListDto;
import com.solsavio.packingchecklistfrgoog.model.Category;
import com.solsavio.packingchecklistfrgoog.model.ItemList;
import com.solsavio.packingchecklistfrgoog.model.MyList;
import com.solsavio.packingchecklistfrgoog.model.UserList;
import com.solsavio.packingchecklistfrgoog.utility.GeneralUtility;
import java.util.List;

/**
 * Merges server-side list data into the local SQLite tables. Each field has a value column, a
 * *_DELTA column and a *_LMD column, and the server value wins only when its last-modified value
 * is newer.
 */
public class DBHelper {
	/**
	 * This handle must be open before any sync method is called. It is used both for reads through
	 * the get helpers and for writes.
	 */
	private SQLiteDatabase db;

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

			// Every insert, update and purge below runs in one transaction. Any exception,
			// including a NumberFormatException from a value that fails to parse, skips
			// setTransactionSuccessful, so endTransaction rolls back the whole pull and nothing is
			// partly applied.
			try {
				// Get mylist for this server list
				String myListsLinkId = serverListDto.getListGuid();
				// A null result means this list id has never been stored locally, and the insert
				// branch creates it.
				MyList dbMyList = getMyList(myListsLinkId);
				// This is the delta used when the list row exists but no client delta comes from
				// the server. It is overwritten on both branches below.
				long clientDeltaSyncedWithServer = 1L;

				// Update the my list link id details if it was already existing in the database
				if (dbMyList != null) {
					// Get the updated values
					clientDeltaSyncedWithServer = dbMyList.getClientDeltaSyncedWithServer();

					ContentValues myListOldValues = new ContentValues();

					//	Add the new client delta synced with server
					if (GeneralUtility.isValid(serverListDto.getClientDeltaSyncedWithServer())) {
						// The server's delta replaces the stored one before any field is compared,
						// so every field taken from the server in this pass is stamped with it.
						// For example, stored 3 and incoming "5" means later *_DELTA columns get
						// 5.
						clientDeltaSyncedWithServer = Long.parseLong(serverListDto.getClientDeltaSyncedWithServer());

						// The column is written only when the value actually differs, so an
						// unchanged delta alone never causes an update.
						if (dbMyList.getClientDeltaSyncedWithServer() != clientDeltaSyncedWithServer) {
							myListOldValues.put("ML_CLIENT_DELTA_SYNC_SERVER", clientDeltaSyncedWithServer);
						}
					}

					//	Add the new max server delta synced with client
					if (GeneralUtility.isValid(serverListDto.getServerDeltaAfterSync())) {
						long serverDeltaAfterSync = Long.parseLong(serverListDto.getServerDeltaAfterSync());

						if (dbMyList.getServerDeltaAlreadySyncedWithClient() != serverDeltaAfterSync) {
							myListOldValues.put("ML_SERVER_DELTA", serverDeltaAfterSync);
						}
					}

					//	Should I update the max_delta?
					boolean shouldIUpdateMaxDelta = false;

					//	Check if the incoming server title is > than client title
					if (GeneralUtility.isValid(serverListDto.getTitleLmd())) {
						long serverTitleLmd = Long.parseLong(serverListDto.getTitleLmd());

						// A strict less-than means that when the two last-modified values are
						// equal, the client value is kept. For example, client 100 and server 200
						// takes the server title, but 200 against 200 changes nothing.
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

							myListOldValues.put("O_STATUS", Integer.parseInt(serverListDto.getStatus()));
							myListOldValues.put("O_STATUS_DELTA", clientDeltaSyncedWithServer);
							myListOldValues.put("O_STATUS_LMD", serverStatusLmd);
						}
					}

					//	Update the max delta with the new clientDelta sync
					if (shouldIUpdateMaxDelta && dbMyList.getMaxDelta() < clientDeltaSyncedWithServer) {
						myListOldValues.put("ML_MAX_DELTA", clientDeltaSyncedWithServer);
					}

					//	Only update the record if there is something new update in client
					if (myListOldValues.size() > 0) {
						db.update("plfr_my_lists", myListOldValues, "ML_ID = ?",
								new String[] { String.valueOf(myListsLinkId) });
					}
				}
				//	Else create the new my list link id details
				else {
					// A list seen for the first time always starts at delta 1, and any client
					// delta sent by the server is ignored on this path.
					clientDeltaSyncedWithServer = 1;

					// Insert the new my list record
					ContentValues myListNewValues = new ContentValues();

					// All four client delta counters and ML_MAX_DELTA start at the same value, 1,
					// for a new list.
					myListNewValues.put("ML_ID", myListsLinkId);
					myListNewValues.put("ML_CURR_LATEST_CLIENT_DELTA", clientDeltaSyncedWithServer);
					myListNewValues.put("ML_CLIENT_DELTA_SENT_SERVER", clientDeltaSyncedWithServer);
					myListNewValues.put("ML_CLIENT_DELTA_SYNC_SERVER", clientDeltaSyncedWithServer);

					//	Add the new max server delta synced with client
					if (GeneralUtility.isValid(serverListDto.getServerDeltaAfterSync())) {
						myListNewValues.put("ML_SERVER_DELTA", Long.parseLong(serverListDto.getServerDeltaAfterSync()));
					}

					myListNewValues.put("ML_MAX_DELTA", clientDeltaSyncedWithServer);

					//	Insert the title if passed in the dto
					if (GeneralUtility.isValid(serverListDto.getTitleLmd())) {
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

					// These are defaults. The user-list section further down can overwrite
					// ML_ORDER and ML_PERMIT within this same transaction when the current
					// account's entry carries them.
					myListNewValues.put("ML_ORDER", 1);
					myListNewValues.put("ML_PERMIT", 1);

					//	Execute the insert
					db.insert("plfr_my_lists", null, myListNewValues);
				}

				// Get all categories from the server list dto and update the tables
				List<CategoryDto> categoryDtos = serverListDto.getCategories();
				// A null category list is skipped. An empty one simply loops zero times.
				if (categoryDtos != null) {
					for (CategoryDto categoryDto : categoryDtos) {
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
									// The category is relinked to the list being pulled, not to an
									// id sent in the dto. Only the last-modified value comes from
									// the server.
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

								if (dbCategory.getOrderLmd() < serverSortOrderLmd) {
									categoryOldValues.put("C_ORDER", Integer.parseInt(categoryDto.getSortOrder()));
									categoryOldValues.put("C_ORDER_DELTA", clientDeltaSyncedWithServer);
									categoryOldValues.put("C_ORDER_LMD", serverSortOrderLmd);
								}
							}

							//	Only if something is created, then update the max delta for the client
							if (categoryOldValues.size() > 0 && dbCategory.getMaxDelta() < clientDeltaSyncedWithServer) {
								categoryOldValues.put("C_MAX_DELTA", clientDeltaSyncedWithServer);
							}

							//	Only if something is created, then update the record.
							if (categoryOldValues.size() > 0) {
								db.update("plfr_category", categoryOldValues, "C_ID = ?",
										new String[] { String.valueOf(categoryGuid) });
							}
						}
						// Else insert into the database the new values
						else {
							// Insert the new category
							ContentValues categoryNewValues = new ContentValues();

							// A new category row gets only the columns whose last-modified value
							// was sent. Every other column keeps its table default.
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

							// Rows created from server data are marked as created by "_guest".
							categoryNewValues.put("CREATED_BY", "_guest");

							// Execute the insert
							db.insert("plfr_category", null, categoryNewValues);
						}
					}
				}

				// Get all items from the server list dto and update the tables
				List<ItemDto> itemDtos = serverListDto.getItems();
				// A null item list is skipped, and existing local items not named by the server
				// are left as they are.
				if (itemDtos != null) {
					for (ItemDto itemDto : itemDtos) {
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
									// Unlike ML_ID, the category link is taken directly from the
									// dto, so an item can move to any category the server names.
									itemOldValues.put("C_ID", itemDto.getCategoryGuid());
									itemOldValues.put("C_ID_DELTA", clientDeltaSyncedWithServer);
									itemOldValues.put("C_ID_LMD", serverCategoryGuidLmd);
								}
							}

							//	Check if the incoming item list guid is > than client item list guid
							if (GeneralUtility.isValid(itemDto.getListGuidLmd())) {
								long serverListGuidLmd = Long.parseLong(itemDto.getListGuidLmd());

								if (dbItem.getMyListsLinkIdLmd() < serverListGuidLmd) {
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
									itemOldValues.put("STATE", Integer.parseInt(itemDto.getState()));
									itemOldValues.put("STATE_DELTA", clientDeltaSyncedWithServer);
									itemOldValues.put("STATE_LMD", serverStateLmd);
								}
							}

							//	Check if the incoming quantity is > than client quantity
							if (GeneralUtility.isValid(itemDto.getQuantityLmd())) {
								long serverQuantityLmd = Long.parseLong(itemDto.getQuantityLmd());

								if (dbItem.getQuantityLmd() < serverQuantityLmd) {
									// Quantity and measurement amount are stored as floats, so a
									// non-numeric value with a valid last-modified value throws
									// and rolls back the sync.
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
									itemOldValues.put("I_STATUS", Integer.parseInt(itemDto.getStatus()));
									itemOldValues.put("I_STATUS_DELTA", clientDeltaSyncedWithServer);
									itemOldValues.put("I_STATUS_LMD", serverStatusLmd);
								}
							}

							//	Only if something is created, then update the max delta for the client
							if (itemOldValues.size() > 0 && dbItem.getMaxDelta() < clientDeltaSyncedWithServer) {
								itemOldValues.put("I_MAX_DELTA", clientDeltaSyncedWithServer);
							}

							//	Only if something is created, then update the record.
							if (itemOldValues.size() > 0) {
								db.update("plfr_list", itemOldValues, "I_ID = ?",
										new String[] { String.valueOf(itemGuid) });
							}
						}
						// Else insert into the database the new values
						else {
							// Insert the new item
							ContentValues itemNewValues = new ContentValues();

							// This is the same value as itemGuid, read again from the dto.
							itemNewValues.put("I_ID", itemDto.getItemGuid());

							//	Add the new category link id if passed in the dto
							if (GeneralUtility.isValid(itemDto.getCategoryGuidLmd())) {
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

							itemNewValues.put("CREATED_BY", "_guest");

							// Execute the insert
							db.insert("plfr_list", null, itemNewValues);
						}
					}
				}

				// Get all userlists from the server list dto and update the tables
				List<UserListDto> userListDtos = serverListDto.getUserLists();
				// A null user list is skipped. Only entries present in the dto can update, insert
				// or purge.
				if (userListDtos != null) {
					for (UserListDto userListDto : userListDtos) {
						String emailId = userListDto.getEmailId();

						// Get the db updated values
						UserList dbUserList = getUserList(emailId, myListsLinkId);

						// Get the email id of the current account
						String dbAccountEmailId = getUsername();

						// Get the new permit status
						int serverStatus = 1;
						// A blank status counts as 1, so only an explicit 2 can trigger the purge
						// below.
						if (GeneralUtility.isValid(userListDto.getStatus())) {
							serverStatus = Integer.parseInt(userListDto.getStatus());
						}

						// If the server marks the current account's user list with status 2
						if (serverStatus == 2 && emailId.equals(dbAccountEmailId)) {
							// Remove the whole list locally
							purgeMyListsWithoutTransaction(myListsLinkId);
						} else {
							// Update the user list details if it was already existing in the database
							if (dbUserList != null) {
								ContentValues userListOldValues = new ContentValues();

								//	Check if the incoming sort order is > than client sort order
								if (GeneralUtility.isValid(userListDto.getSortOrderLmd())) {
									long serverSortOrderLmd = Long.parseLong(userListDto.getSortOrderLmd());

									// When the user row belongs to the current account, its new
									// sort order is also copied to ML_ORDER. That copy gets no
									// delta or last-modified stamp of its own.
									if (dbUserList.getOrderLmd() < serverSortOrderLmd) {
										userListOldValues.put("UL_ORDER", Integer.parseInt(userListDto.getSortOrder()));
										userListOldValues.put("UL_ORDER_DELTA", clientDeltaSyncedWithServer);
										userListOldValues.put("UL_ORDER_LMD", serverSortOrderLmd);

										// If this user list belongs to the current account update the sort order in MyLists table as well
										if (emailId.equals(dbAccountEmailId)) {
											ContentValues myListsOrderValues = new ContentValues();

											myListsOrderValues.put("ML_ORDER", Integer.parseInt(userListDto.getSortOrder()));

											db.update("plfr_my_lists", myListsOrderValues,
													"ML_ID = ?", new String[] { String.valueOf(myListsLinkId) });
										}
									}
								}

								//	Check if the incoming owner status is > than client owner status
								if (GeneralUtility.isValid(userListDto.getOwnerStatusLmd())) {
									long serverOwnerStatusLmd = Long.parseLong(userListDto.getOwnerStatusLmd());

									if (dbUserList.getOwnerStatusLmd() < serverOwnerStatusLmd) {
										userListOldValues.put("UL_O_STATUS", Integer.parseInt(userListDto.getOwnerStatus()));
										userListOldValues.put("UL_O_STATUS_DELTA", clientDeltaSyncedWithServer);
										userListOldValues.put("UL_O_STATUS_LMD", serverOwnerStatusLmd);
									}
								}

								//	Check if the incoming status is > than client status
								if (GeneralUtility.isValid(userListDto.getStatusLmd())) {
									long serverStatusLmd = Long.parseLong(userListDto.getStatusLmd());

									// Only the value is parsed here, behind the last-modified
									// check. A valid last-modified value paired with a non-numeric
									// status throws and rolls back the whole sync.
									if (dbUserList.getStatusLmd() < serverStatusLmd) {
										int status = Integer.parseInt(userListDto.getStatus());

										userListOldValues.put("UL_STATUS", status);
										userListOldValues.put("UL_STATUS_DELTA", clientDeltaSyncedWithServer);
										userListOldValues.put("UL_STATUS_LMD", serverStatusLmd);

										// If this user list belongs to the current account update the permit in MyLists table as well
										if (emailId.equals(dbAccountEmailId)) {
											ContentValues myListsPermitValues = new ContentValues();

											// Here mark ml_permit as either 1 or 2 depending on incoming status
											if (status == 1) {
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
									long appIdLmd = Long.parseLong(userListDto.getAppIdLmd());

									if (dbUserList.getAppIdLmd() < appIdLmd) {
										userListOldValues.put("UL_APP_ID", Integer.parseInt(userListDto.getAppId()));
										userListOldValues.put("UL_APP_ID_DELTA", clientDeltaSyncedWithServer);
										userListOldValues.put("UL_APP_ID_LMD", appIdLmd);
									}
								}

								//	Only if something is created, then update the max delta for the client
								if (userListOldValues.size() > 0 && dbUserList.getMaxDelta() < clientDeltaSyncedWithServer) {
									userListOldValues.put("UL_MAX_DELTA", clientDeltaSyncedWithServer);
								}

								//	Only if something is created, then update the record.
								if (userListOldValues.size() > 0) {
									// User-list rows are keyed by the pair of list id and email,
									// not by a single id.
									db.update("plfr_user_list", userListOldValues,
											"ML_ID = ? and " + "UL_EMAIL_ID" + " = ?",
											new String[] { String.valueOf(myListsLinkId), String.valueOf(emailId) });
								}
							}
							// Else insert into the database the new values
							else {
								// Insert the new user list
								ContentValues userListNewValues = new ContentValues();

								// A new user row always carries the email and the list id, even if
								// no other field was sent.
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

										db.update("plfr_my_lists", myListsPermitValues,
												"ML_ID = ?", new String[] { String.valueOf(myListsLinkId) });
									}
								}

								//	Add the app id if passed in the dto
								if (GeneralUtility.isValid(userListDto.getAppIdLmd())) {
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
				// The exception is logged and then rethrown so the caller sees the failure. The
				// finally block still ends the transaction, which rolls it back because it was
				// never marked successful.
				Log.e("uc_syncupdate", "Exception while trying to update client tables after sync ", e);
				throw e;
			} finally {
				// Always end the transaction however the exception occurs
				db.endTransaction();
			}
		}
	}
}

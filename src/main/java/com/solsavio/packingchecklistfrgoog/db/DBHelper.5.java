package com.solsavio.packingchecklistfrgoog.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.solsavio.packingchecklistfrgoog.dto.CategoryDto;
import com.solsavio.packingchecklistfrgoog.dto.ItemDto;
import com.solsavio.packingchecklistfrgoog.dto.ListDto;
import com.solsavio.packingchecklistfrgoog.dto.SyncDto;
import com.solsavio.packingchecklistfrgoog.dto.UserListDto;
import com.solsavio.packingchecklistfrgoog.model.Category;
import com.solsavio.packingchecklistfrgoog.model.ItemList;
import com.solsavio.packingchecklistfrgoog.model.MyList;
import com.solsavio.packingchecklistfrgoog.model.UserList;
import com.solsavio.packingchecklistfrgoog.utility.GeneralUtility;
import java.util.ArrayList;
import java.util.List;

public class DBHelper {

	private SQLiteDatabase db;
	private final DBOpenHelper dbOpenHelper;

    /**
     * No transaction is opened here, so the caller must supply one when this update has to commit
     * together with other writes. I_MAX_DELTA is set to the same delta as the order, so the list
     * counts as changed for the next sync. Returns the number of rows updated, which is 0 when no
     * row has that _id.
     */
    private int editItemOrderWithoutTransaction(Long listId,
                                                int updateOrder, long delta)
    {
        long lmd = GeneralUtility.getCurrentTime();
        int updateCount = 0;
        ContentValues updateList = new ContentValues();

        updateList.put("I_ORDER", updateOrder);
        updateList.put("I_ORDER_DELTA", delta);
        updateList.put("I_ORDER_LMD", lmd);
        updateList.put("I_MAX_DELTA", delta);

        updateCount = db.update("plfr_list", updateList,
                "_id = " + listId, null);
        return updateCount;
    }

    /**
     * Returns the highest C_ORDER in the list, or 0 when the list has no categories or the query
     * fails. Sorting descending with a limit of 1 reads only the top row.
     */
    private int getMaxCategoryOrder(String myListId)
    {
        int maxOrder = 0;
        Cursor results = null;
        try
        {
            results = db.query(false, "plfr_category",
                    null, "ML_ID = ?",
                    new String[] { myListId },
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
     * Returns 0 when the list row is missing or the read fails. If several rows match, the first
     * one is used.
     */
    private long getCurrentLatestClientDelta(String myListId)
    {
        long latestClientDelta = 0;
        Cursor results = null;
        try
        {
            results = db.query(false, "plfr_my_lists",
                    null, "ML_ID = ?",
                    new String[] { myListId }, null, null, null, null);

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

    public String getUsername()
    {
        return dbOpenHelper.getUsername(db);
    }

    /**
     * Returns null unless exactly one settings row has key 'p'. It also returns null when the read
     * fails.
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

    public String getSyncableContent()
    {
        SyncDto json = new SyncDto();
        List<ListDto> listDtoList = new ArrayList<ListDto>();

        json.setMyLists(listDtoList);

        List<MyList> myLists = getAllListsForSync();
        for (MyList myList : myLists)
        {
            boolean isChangesAvailable = false;
            ListDto listDto = new ListDto();
            listDtoList.add(listDto);
            listDto.setListGuid(myList.getMyListsLinkId());

            listDto.setClientsServerDeltaBeforeSync(myList.getServerDeltaAlreadySyncedWithClient() + "");

            // Changes are only gathered when local edits are newer than the last delta the server
            // acknowledged. Every list still gets a ListDto carrying its guid and the server delta
            // it had seen, even when nothing else is set.
            if (myList.getCurrentLatestClientDelta() > myList.getClientDeltaSyncedWithServer())
            {
                long sinceDelta = myList.getClientDeltaSyncedWithServer();

                // The list's max delta covers its own fields, so title and status are checked only
                // when it is newer than sinceDelta. Categories, items and user lists are checked
                // separately below.
                if (myList.getMaxDelta() > sinceDelta)
                {
                    // A field goes out with its last-modified time only when its own delta is
                    // newer than sinceDelta. For example, with sinceDelta 12, a title delta of 15
                    // is sent and a title delta of 12 is not.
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

            // A list with nothing newer than its synced client delta is marked fully synced right
            // away, while building the payload. A list with changes records the delta it was sent
            // at instead, so the synced marker only moves once the server's answer is applied.
            // Either way the database is written before the JSON is returned.
            if (!isChangesAvailable)
            {
                updateClientDeltaSyncedWithServer(myList.getMyListsLinkId(),
                        myList.getCurrentLatestClientDelta());
            }
            else
            {
                listDto.setClientsClientDeltaSentToServer(myList.getCurrentLatestClientDelta() + "");
                updateClientDeltaSentToServer(myList.getMyListsLinkId(),
                        myList.getCurrentLatestClientDelta());
            }
        }

        return json.toJson();
    }

    private List<CategoryDto> getSyncableCategoryUpdates(long sinceDelta, String myListGuid)
    {
        List<CategoryDto> categoryDtos = new ArrayList<CategoryDto>();

        List<Category> categories = getAllCategoriesForSync(sinceDelta, myListGuid);

        for (Category dbCat : categories)
        {
            CategoryDto categoryDto = new CategoryDto();
            categoryDto.setCategoryGuid(dbCat.getListLinkId());
            // Only the timestamp of the list link is sent here; the list guid is already on the
            // enclosing ListDto.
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
            categoryDtos.add(categoryDto);
        }

        return categoryDtos;
    }

    private List<ItemDto> getSyncableItemUpdates(long sinceDelta, String myListGuid)
    {
        List<ItemDto> itemDtos = new ArrayList<ItemDto>();
        List<ItemList> categories = getAllItemsForSync(sinceDelta, myListGuid);
        for (ItemList dbItem : categories)
        {
            ItemDto itemDto = new ItemDto();
            itemDto.setItemGuid(dbItem.getItemId());
            // Unlike categories, an item sends the category guid itself together with its
            // timestamp, because the item can point at a different category.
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
            if (dbItem.getStatusDelta() > sinceDelta)
            {
                itemDto.setStatus(dbItem.getStatus() + "");
                itemDto.setStatusLmd(dbItem.getStatusLmd() + "");
            }

            itemDtos.add(itemDto);
        }

        return itemDtos;
    }

    private List<UserListDto> getSyncableUserListUpdates(long sinceDelta, String myListGuid)
    {
        List<UserListDto> userListDtos = new ArrayList<UserListDto>();
        List<UserList> userLists = getAllUserListsForSync(sinceDelta, myListGuid);

        for (UserList dbUserList : userLists)
        {
            UserListDto userListDto = new UserListDto();
            // A user list entry is keyed by email id rather than a guid.
            userListDto.setEmailId(dbUserList.getEmailId());
            if (dbUserList.getOrderDelta() > sinceDelta)
            {
                userListDto.setSortOrder(dbUserList.getOrder() + "");
                userListDto.setSortOrderLmd(dbUserList.getOrderLmd() + "");
            }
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

    public int applyCloudSyncChanges(String jsonResult)
    {
        SyncDto json = new SyncDto();
        json.fromJson(jsonResult);

        int consolidatedSyncStatus = Integer.parseInt(json.getSyncStatus());

        // 55: success, 57: failure while applying the server updates
        if (consolidatedSyncStatus == 55)
        {
            List<ListDto> myLists = json.getMyLists();

            if (myLists != null)
            {
                for (ListDto serverMyListDto : myLists)
                {
                    // A status that is null or not a number makes Integer.parseInt throw
                    // NumberFormatException, which is not caught here.
                    int listSyncStatus = Integer.parseInt(serverMyListDto.getSyncStatus());
                    if (listSyncStatus != 55)
                    {
                        consolidatedSyncStatus = getConsolidatedSyncStatus(
                                consolidatedSyncStatus, listSyncStatus);
                    }

                    // A failure applying one list is folded in as 57 and the loop goes on with the
                    // remaining lists.
                    try
                    {
                        updateServerSyncUpdates(serverMyListDto);
                    }
                    catch (Exception e)
                    {
                        consolidatedSyncStatus = getConsolidatedSyncStatus(
                                consolidatedSyncStatus, 57);
                    }
                }
            }
        }

        return consolidatedSyncStatus;
    }

}

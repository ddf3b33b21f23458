package com.solsavio.packingchecklistfrgoog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solsavio.packingchecklistfrgoog.R;
import com.solsavio.packingchecklistfrgoog.constants.Constants;
import com.solsavio.packingchecklistfrgoog.model.Category;
import com.solsavio.packingchecklistfrgoog.model.FileRow;
import com.solsavio.packingchecklistfrgoog.model.ItemList;
import com.solsavio.packingchecklistfrgoog.model.MyList;
import com.solsavio.packingchecklistfrgoog.utility.GeneralUtility;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DBHelper 
{
    private SQLiteDatabase db;
    

    public String getAllCategoriesAndItemsForSharing(Context ctx, String myLinkListId, String which)
    {
        Cursor catCursor = null;
        Cursor itemCursor = null;
        ItemList il;

        StringBuilder strb = new StringBuilder();

        strb.append(which);
        strb.append("\n");
        strb.append("\n");
        try
        {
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

                    catCursor.moveToNext();

                    itemCursor = getAllItemsCursorInSortedOrder(catLinkId, 3);

                    if(itemCursor !=null && itemCursor.getCount() > 0)
                    {
                        itemCursor.moveToFirst();

                        while(!itemCursor.isAfterLast())
                        {
                            il = extractListItemFromCursor(itemCursor);
                            boolean quantityMeasurementDisplayed = false;
                            strb.append("   ");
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
                        itemCursor.close();
                        strb.append("\n");
                    }
                }
            }
            else
            {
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
        return(strb.toString());
    }
    public boolean isPasswordSet()
    {
        return(GeneralUtility.isValid(getPersonalPassword()));
    }

    public boolean isAppBetaExpired()
    {
        String betaValue = getBetaValue();
        if(GeneralUtility.isValid(betaValue))
        {
            try
            {
                long longBetaValue = Long.valueOf(betaValue);

                long nowValue = Calendar.getInstance().getTimeInMillis();
                if(nowValue >= longBetaValue )
                {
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
        long prevCheckTime = getLastTimeCheck();

        if(prevCheckTime == -1)
        {
            return(true);
        }

        long currentTime = GeneralUtility.getCurrentTime();
        long interval = getTimeCheckInterval();

        if(currentTime - prevCheckTime >= interval)
        {
            return(true);
        }
        else
        {
            return(false);
        }
    }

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
            Constants.GOOGLE_IAP_STATUS = 3;
            c = db.query(false, "plfr_settings", null,
                    "SE_KEY = 'com.solsavio.packingchecklistfrgoog.google.unlt'", null, null, null, null, null);

            if(c == null)
            {
                return;
            }
            if(c.getCount() > 1 || c.getCount() < 1)
            {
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
        List<FileRow> listOfCatItems = new ArrayList<FileRow>();
        try
        {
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

                    catCursor.moveToNext();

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
                }
            }
            else
            {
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
        if(attemptingPassword != null)
        {
            String db_password = getPersonalPassword();
            if(db_password == null)
            {
                return(true);
            }
            String attempting_password = GeneralUtility.md5(attemptingPassword);
            if(db_password.equals(attempting_password))
            {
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
            MyList myList = getMyList(listId);
            String myListsLinkId = myList.getMyListsLinkId();

            long currentLatestClientDelta = 1 + getCurrentLatestClientDelta(myListsLinkId);
            long deltaLMD = GeneralUtility.getCurrentTime();

            ContentValues cv = new ContentValues();
            cv.put("O_TITLE", name);
            cv.put("O_TITLE_DELTA", currentLatestClientDelta);
            cv.put("O_TITLE_LMD", deltaLMD);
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

    public void updateCurrentLatestClientDeltaWithoutTransaction(String myListsLinkId, long latestClientDelta)
    {
        ContentValues cv = new ContentValues();
        cv.put("ML_CURR_LATEST_CLIENT_DELTA", latestClientDelta);
        db.update("plfr_my_lists", cv, "ML_ID = ?", new String[] { String.valueOf(myListsLinkId) });
    }

    public void updateClientDeltaSyncedWithServer(String myListsLinkId, long latestClientDeltaSyncedWithServer)
    {
        ContentValues cv = new ContentValues();
        cv.put("ML_CLIENT_DELTA_SYNC_SERVER", latestClientDeltaSyncedWithServer);
        db.update("plfr_my_lists", cv, "ML_ID = ?", new String[] { String.valueOf(myListsLinkId) });
    }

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
            clearCopyMoveTableWithException();
            MyList list = getMyList(myListIdToCopyOrMove);
            if(list == null)
            {
                return(false);
            }
            ContentValues cv = new ContentValues();
            cv.put("CM_CP_MV", copyOrMove);
            cv.put("CM_TY_NAME", list.getTitle());
            cv.put("CM_TY", 1);
            cv.put("CM_TY_ID", myListIdToCopyOrMove);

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
            MyList srcMyList = getMyList(mySourceListIdToDuplicate);
            if(srcMyList == null)
            {
                return(false);
            }
            String srcTitle = srcMyList.getTitle();
            String destListName = srcTitle + " Copy";
            while(isListNameExists(destListName))
            {
                destListName = destListName + " Copy";
            }

            String myDestListId = createNewEmptyListWithException(destListName);
            MyList destMyList = getMyList(myDestListId);

            boolean success = pasteListIntoList(mySourceListIdToDuplicate, destMyList.getId(), 1);
            if(!success)
            {
                return(success);
            }
            // Move the copy up until it sits right after the source list
            int srcListOrder = srcMyList.getOrder();
            int destListOrder = destMyList.getOrder();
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
            String destCategoryName = sourceCategoryName + " Copy";

            String destCategoryLinkId = addNewCategory(sourceCategoryMyListsLinkId, destCategoryName);
            Category destCategory = getCategory(destCategoryLinkId);

            boolean success = pasteCategoryIntoCategory(categoryIdToDuplicate, destCategory.getId(), 1);

            if(!success)
            {
                return(success);
            }
            // Move the copy up until it sits right after the source category
            int srcCategoryOrder = sourceCategory.getOrder();
            int destCategoryOrder = destCategory.getOrder();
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
}

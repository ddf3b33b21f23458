/*
 * Checks what a freshly created database holds before any call changes it. It checks the stored
 * settings (list and item sort types, checked behavior, measurement unit index, username, cloud
 * sync status, last check time) and the two seeded lists in order. Help comes first and Packing
 * List second, each with its categories and items in display order. The other tests depend on
 * these defaults and on these two lists being present.
 */
package com.solsavio.packingchecklistfrgoog.db;

import static org.junit.Assert.assertEquals;

import com.solsavio.packingchecklistfrgoog.model.MyList;
import java.util.List;
import org.junit.Test;

public class OpenDatabaseTest extends DBHelperTestBase {

    @Test
    public void newDatabaseHasDefaultSettingsAndFactoryLists() {
        DBHelper dbHelper = open();

        // List and item sorting both start at type 2, which the other tests treat as the order
        // kept by position values.
        assertEquals(2, dbHelper.getMyListsSortType());
        assertEquals(2, dbHelper.getItemSortType());
        assertEquals(3, dbHelper.getCheckedBehavior());
        assertEquals(13, dbHelper.getDefaultMeasurementUnitIndex());
        assertEquals("TEMP", dbHelper.getUsername());
        assertEquals(1, dbHelper.getCloudSyncStatus());
        // -1 here means no check time has been stored yet.
        assertEquals(-1, dbHelper.getLastTimeCheck());

        List<MyList> lists = dbHelper.getAllLists();
        assertEquals(2, lists.size());
        assertEquals("Help", lists.get(0).getTitle());
        assertEquals("Packing List", lists.get(1).getTitle());
        // Packing List is seeded with three categories, each holding three items.
        assertEquals(List.of("#Clothes", "Shirts", "Socks", "Jacket",
                "#Toiletries", "Toothbrush", "Toothpaste", "Shampoo",
                "#Documents", "Passport", "Boarding pass", "Travel insurance"),
                contents(dbHelper, lists.get(1).getMyListsLinkId()));
        assertEquals(List.of("#Lists", "Create a list from the menu and give it a name",
                "Rename or delete a list with a long press on it",
                "#Categories", "Group the items of a list into categories",
                "Move a category up or down to change its order",
                "#Items", "Add an item to a category with its notes and quantity",
                "Tap an item to check it once it is packed", "Uncheck all items to start packing again",
                "#Sharing", "Share a list as text with the share button",
                "Export a list to a CSV file and import it again later"),
                contents(dbHelper, lists.get(0).getMyListsLinkId()));
    }
}

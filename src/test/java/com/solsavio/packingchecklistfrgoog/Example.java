/*
 * Runs the packing-list database helper once under Robolectric and prints what it does. It lists
 * the existing lists, then builds a "Weekend" list with one category and two items and checks one
 * of them. It then prints that list as the shared plain text. The helper is obtained from the
 * Robolectric application, the same way the database tests open it, and is released in the finally
 * block even if a step throws.
 */
package com.solsavio.packingchecklistfrgoog;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;
import com.solsavio.packingchecklistfrgoog.db.DBHelper;
import com.solsavio.packingchecklistfrgoog.model.ItemList;
import com.solsavio.packingchecklistfrgoog.model.MyList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: does the host app's part under Robolectric, which stands for Android here.
 * Run with mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        Application application = RuntimeEnvironment.getApplication();
        DBHelper dbHelper = DBHelper.getDBHelper(application);
        try {
            System.out.println("Lists:");
            for (MyList list : dbHelper.getAllLists()) {
                System.out.println("  " + list.getTitle());
            }

            // Returns the new list's string link id, which addNewCategory and addNewItem take to
            // attach rows to this list.
            String weekend = dbHelper.createNewEmptyListWithException("Weekend");
            String clothes = dbHelper.addNewCategory(weekend, "Clothes");
            // Full form of addNewItem: notes, quantity 3, a measurement amount equal to the value
            // the database tests call NOT_SET, and no unit. It returns the item's numeric id,
            // which updateItemStatus needs on the next lines.
            long socks = dbHelper.addNewItem("Socks", clothes, weekend, "Wool ones", 3, -1999999F, null);
            dbHelper.addNewItem("Jacket", clothes, weekend);
            // Status 1 marks the item checked, so Socks prints with "[x]" in the shared text.
            dbHelper.updateItemStatus(socks, 1);

            System.out.println(dbHelper.getAllCategoriesAndItemsForSharing(application, weekend, "Weekend"));
        } finally {
            // Releases the helper so a later run gets a fresh one from getDBHelper.
            DBHelper.cleanup();
        }
    }
}

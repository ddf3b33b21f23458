/*
 * Tests list-level calls on a database that starts with the factory lists Help and Packing List.
 * These cover creating, finding, renaming, soft-deleting, moving and reordering lists, and
 * duplicating one. titles() reads getAllLists to show the list order, which lets the expected
 * values check both membership and position.
 */
package com.solsavio.packingchecklistfrgoog.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import com.solsavio.packingchecklistfrgoog.model.MyList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.Test;

/** Jobs 3 to 6: lists, deleting, reordering and duplicating them. */
public class ListsTest extends DBHelperTestBase {

    static List<String> titles(DBHelper dbHelper) {
        return dbHelper.getAllLists().stream().map(MyList::getTitle).collect(Collectors.toList());
    }

    @Test
    public void createsFindsAndRenamesLists() {
        DBHelper dbHelper = open();
        dbHelper.createNewEmptyList("Ski");
        String weekend = dbHelper.createNewEmptyListWithException("Weekend");

        MyList byLink = dbHelper.getMyList(weekend);
        assertEquals("Weekend", byLink.getTitle());
        // Help, Packing List and Ski come first, so Weekend gets order 4.
        assertEquals(4, byLink.getOrder());
        assertEquals(weekend, dbHelper.getMyList(byLink.getId()).getMyListsLinkId());
        assertEquals(weekend, dbHelper.getMyListsLinkId("Weekend"));
        assertEquals("Weekend", dbHelper.getListName(weekend));
        // The name check ignores case, since "weekend" matches Weekend.
        assertTrue(dbHelper.isListNameExists("weekend"));
        assertFalse(dbHelper.isListNameExists("Camping"));
        assertEquals(4, dbHelper.getTotalNumberOfLists());
        assertEquals(List.of("Help", "Packing List", "Ski", "Weekend"), titles(dbHelper));

        dbHelper.updateListName(byLink.getId(), "Long weekend");
        assertEquals("Long weekend", dbHelper.getListName(weekend));
        assertNull(dbHelper.getMyListsLinkId("Weekend"));
        // A rename leaves the old name unresolvable, and the list's client delta stands at 2
        // afterwards.
        assertEquals(2, dbHelper.getMyList(weekend).getCurrentLatestClientDelta());

        dbHelper.updateMyListsSortType(1);
        // With sort type 1, the sorted cursor starts with Ski and not with Help.
        try (Cursor c = dbHelper.getAllListsCursorInSortedOrder()) {
            c.moveToFirst();
            assertEquals("Ski", c.getString(c.getColumnIndex("O_TITLE")));
        }
    }

    @Test
    public void deletedListsAndTheirRowsAreMarkedDeleted() {
        DBHelper dbHelper = open();
        String packing = dbHelper.getMyListsLinkId("Packing List");
        dbHelper.deleteList(dbHelper.getMyList(packing).getId());
        // Lists can be deleted by numeric id or by name.
        dbHelper.deleteListWithListName("Help");

        // Both deletes are soft. The rows remain readable with status 2, but are left out of the
        // count and of their items' totals.
        assertEquals(0, dbHelper.getTotalNumberOfLists());
        MyList deleted = dbHelper.getMyList(packing);
        assertEquals(2, deleted.getStatus());
        assertEquals(2, deleted.getCurrentLatestClientDelta());
        assertEquals(0, dbHelper.getNumberOfItemsInList(packing));
        assertEquals(0, contents(dbHelper, packing).size());
    }

    @Test
    public void movesListsUpAndReordersThem() {
        DBHelper dbHelper = open();
        String weekend = dbHelper.createNewEmptyListWithException("Weekend");
        long weekendId = dbHelper.getMyList(weekend).getId();

        // Weekend moves from order 3 to 2, and the call returns that order.
        assertEquals(2, dbHelper.moveUpMyList(weekendId));
        assertEquals(List.of("Help", "Weekend", "Packing List"), titles(dbHelper));
        // TEMP is the username a new database starts with, and getUserList finds the same row
        // under it.
        assertEquals(2, dbHelper.getUserList("TEMP", weekend).getOrder());

        long helpId = dbHelper.getMyList(dbHelper.getMyListsLinkId("Help")).getId();
        assertEquals(-1, dbHelper.moveUpMyList(helpId));
        assertEquals(List.of("Help", "Weekend", "Packing List"), titles(dbHelper));

        // Only two lists are given new orders. Packing List keeps order 3, so it now comes first.
        assertTrue(dbHelper.updateOrderForAllMyLists(Map.of((int) weekendId, 5, (int) helpId, 4)));
        assertEquals(List.of("Packing List", "Help", "Weekend"), titles(dbHelper));
    }

    @Test
    public void duplicatesAListRightAfterItsSource() {
        DBHelper dbHelper = open();
        String help = dbHelper.getMyListsLinkId("Help");

        assertTrue(dbHelper.duplicateList(dbHelper.getMyList(help).getId()));

        assertEquals(List.of("Help", "Help Copy", "Packing List"), titles(dbHelper));
        assertEquals(contents(dbHelper, help), contents(dbHelper, dbHelper.getMyListsLinkId("Help Copy")));
        assertTrue(dbHelper.duplicateList(dbHelper.getMyList(help).getId()));
        // Help Copy is already taken, so a second duplicate of Help appends " Copy" again.
        assertTrue(dbHelper.isListNameExists("Help Copy Copy"));
    }
}

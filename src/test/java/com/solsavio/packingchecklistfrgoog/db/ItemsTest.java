/*
 * Tests item calls on a fresh list: inserting at a position, editing, checking and counting, and
 * soft-deleting checked items at category, list or global scope. It also covers the sort and
 * checked-display settings, moving items, and duplicating one. contents() gives "#Category"
 * followed by item titles in display order. itemTitles reads the sorted item cursor for a given
 * checked option. The item ids returned by addNewItem feed the later lookups, moves and status
 * updates.
 */
package com.solsavio.packingchecklistfrgoog.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solsavio.packingchecklistfrgoog.model.ItemList;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** Jobs 10 to 14: items, checking and counting, deleting, reordering and duplicating them. */
public class ItemsTest extends DBHelperTestBase {

    @Test
    public void addsEditsAndFindsItems() {
        DBHelper dbHelper = open();
        String list = dbHelper.createNewEmptyListWithException("Weekend");
        String cat = dbHelper.addNewCategory(list, "Clothes");
        dbHelper.addNewItem("Socks", cat, list);
        // The seven-argument form stores notes, quantity, amount and unit, and returns the numeric
        // id that getItem and editItem use.
        long shirt = dbHelper.addNewItem("Shirt", cat, list, "Blue", 2, 1.5F, "kg");
        // Anchors on Socks, the first item at this point, so Hat goes before it. Scarf is then
        // inserted after Hat, giving Hat, Scarf, Socks, Shirt.
        Long first = dbHelper.addNewItemBeforeThis(dbHelper.getAllItems(cat).get(0).getId(), "Hat", cat, list,
                null, NOT_SET, NOT_SET, null);
        dbHelper.addNewItemAfterThis(first, "Scarf", cat, list, null, NOT_SET, NOT_SET, null);

        assertEquals(List.of("#Clothes", "Hat", "Scarf", "Socks", "Shirt"), contents(dbHelper, list));
        ItemList item = dbHelper.getItem(shirt);
        assertEquals("Blue", item.getNotes());
        assertEquals(2F, item.getQuantity(), 0);
        assertEquals(1.5F, item.getMeasurementAmount(), 0);
        assertEquals("kg", item.getMeasurementUnit());
        // A quantity passed as NOT_SET is stored and read back unchanged.
        assertEquals(NOT_SET, dbHelper.getItem(first).getQuantity(), 0);
        // getItem also accepts the item's string id and returns the same row.
        assertEquals(shirt, dbHelper.getItem(item.getItemId()).getId());

        // editItem rewrites every field it takes. The null unit clears the earlier "kg".
        dbHelper.editItem(shirt, "T-shirt", "White", 3, NOT_SET, null);
        item = dbHelper.getItem(shirt);
        assertEquals("T-shirt", item.getTitle());
        assertEquals("White", item.getNotes());
        assertEquals(3F, item.getQuantity(), 0);
        assertNull(item.getMeasurementUnit());
        // An anchor id with no row makes the call return null instead of an id.
        assertNull(dbHelper.addNewItemAfterThis(999L, "Lost", cat, list, null, NOT_SET, NOT_SET, null));
    }

    @Test
    public void checksAndCountsItems() {
        DBHelper dbHelper = open();
        String list = dbHelper.createNewEmptyListWithException("Weekend");
        String a = dbHelper.addNewCategory(list, "A");
        String b = dbHelper.addNewCategory(list, "B");
        long one = dbHelper.addNewItem("One", a, list, null, NOT_SET, NOT_SET, null);
        dbHelper.addNewItem("Two", a, list);
        dbHelper.addNewItem("Three", b, list);

        dbHelper.updateItemStatus(one, 1);
        assertEquals(1, dbHelper.getItem(one).getState());
        // After checking one of three items: the list has 3, category A has 2 with 1 unchecked,
        // and the list has 2 unchecked. The "InList" and "InMyList" variants agree here.
        assertEquals(3, dbHelper.getNumberOfItemsInList(list));
        assertEquals(2, dbHelper.getNumberOfItems(a));
        assertEquals(1, dbHelper.getNumberOfUnCheckedItems(a));
        assertEquals(2, dbHelper.getNumberOfUnCheckedItemsInMyList(list));
        assertEquals(3, dbHelper.getTotalNumberOfItemsInList(list));
        assertEquals(2, dbHelper.getTotalNumberOfUnCheckedItemsInList(list));

        // Checking all in A leaves B's item alone. The list-wide calls then flip all three items.
        dbHelper.checkAllItems(a);
        assertEquals(0, dbHelper.getNumberOfUnCheckedItems(a));
        assertEquals(1, dbHelper.getNumberOfUnCheckedItems(b));
        dbHelper.unCheckAllItems(a);
        assertEquals(2, dbHelper.getNumberOfUnCheckedItems(a));
        dbHelper.checkAllItemsInList(list);
        assertEquals(0, dbHelper.getTotalNumberOfUnCheckedItemsInList(list));
        dbHelper.unCheckAllItemsInList(list);
        assertEquals(3, dbHelper.getNumberOfUnCheckedItemsInMyList(list));
    }

    @Test
    public void deletesOneItemAndCheckedItemsOfACategoryAListOrEveryList() {
        DBHelper dbHelper = open();
        String list = dbHelper.createNewEmptyListWithException("Weekend");
        String a = dbHelper.addNewCategory(list, "A");
        String b = dbHelper.addNewCategory(list, "B");
        long gone = dbHelper.addNewItem("Gone", a, list, null, NOT_SET, NOT_SET, null);
        dbHelper.addNewItem("Kept", a, list);
        dbHelper.addNewItem("Checked A", a, list);
        dbHelper.addNewItem("Checked B", b, list);
        dbHelper.deleteItem(gone);
        // deleteItem is soft. The row keeps its status 2 and is still found by id, but contents no
        // longer shows it.
        assertEquals(2, dbHelper.getItem(gone).getStatus());
        assertEquals(List.of("#A", "Kept", "Checked A", "#B", "Checked B"), contents(dbHelper, list));

        dbHelper.checkAllItemsInList(list);
        // The deleted item still carries its category link id, which is A's, so this unchecks A.
        dbHelper.unCheckAllItems(dbHelper.getItem(gone).getCategoryLinkId());
        dbHelper.checkAllItems(b);
        // That leaves Kept unchecked, with "Checked A" and "Checked B" checked.
        dbHelper.updateItemStatus(dbHelper.getAllItems(a).get(1).getId(), 1);

        // With a category given, only checked items of A go, and B keeps "Checked B".
        dbHelper.deleteAllCheckedItems(list, a);
        assertEquals(List.of("#A", "Kept", "#B", "Checked B"), contents(dbHelper, list));

        // A null category widens the delete to every checked item in the list.
        dbHelper.deleteAllCheckedItems(list, null);
        assertEquals(List.of("#A", "Kept", "#B"), contents(dbHelper, list));

        String packing = dbHelper.getMyListsLinkId("Packing List");
        dbHelper.checkAllItemsInList(packing);
        dbHelper.updateItemStatus(dbHelper.getAllItems(a).get(0).getId(), 1);
        // Both arguments null covers every list. This empties the fully checked Packing List and
        // removes Kept, checked just above.
        dbHelper.deleteAllCheckedItems(null, null);
        assertEquals(0, dbHelper.getNumberOfItemsInList(packing));
        assertEquals(List.of("#A", "#B"), contents(dbHelper, list));
    }

    @Test
    public void itemSortTypeAndCheckedOptionOrderAndFilterItems() {
        DBHelper dbHelper = open();
        String list = dbHelper.createNewEmptyListWithException("Weekend");
        String cat = dbHelper.addNewCategory(list, "C");
        dbHelper.addNewItem("b", cat, list);
        long checked = dbHelper.addNewItem("A", cat, list, null, NOT_SET, NOT_SET, null);
        dbHelper.addNewItem("c", cat, list);
        dbHelper.updateItemStatus(checked, 1);

        // With the default settings and option -1, items keep insertion order and the checked A
        // stays in place. Option 1 lists the checked A last.
        assertEquals(List.of("b", "A", "c"), itemTitles(dbHelper, cat, -1));
        assertEquals(List.of("b", "c", "A"), itemTitles(dbHelper, cat, 1));
        dbHelper.updateItemSortType(0);
        // Item sort type 0 gives A, b, c.
        assertEquals(List.of("A", "b", "c"), itemTitles(dbHelper, cat, -1));
        assertEquals(List.of("b", "c", "A"), itemTitles(dbHelper, cat, 1));
        dbHelper.updateCheckedBehavior(0);
        // Checked behavior 0 hides the checked A under option -1. Option -1 therefore follows the
        // stored behavior, while option 1 still lists checked items last.
        assertEquals(List.of("b", "c"), itemTitles(dbHelper, cat, -1));
        dbHelper.updateItemSortType(1);
        // Sort type 1 gives c before b, the opposite of sort type 0.
        assertEquals(List.of("c", "b"), itemTitles(dbHelper, cat, -1));
        assertEquals(List.of("c", "b", "A"), itemTitles(dbHelper, cat, 1));
    }

    @Test
    public void movesItemsUpAndDownAndReordersThem() {
        DBHelper dbHelper = open();
        String list = dbHelper.createNewEmptyListWithException("Weekend");
        String cat = dbHelper.addNewCategory(list, "C");
        long a = dbHelper.addNewItem("A", cat, list, null, NOT_SET, NOT_SET, null);
        long b = dbHelper.addNewItem("B", cat, list, null, NOT_SET, NOT_SET, null);
        long c = dbHelper.addNewItem("C", cat, list, null, NOT_SET, NOT_SET, null);

        // A swaps with the item below it, so the order becomes B, A, C.
        dbHelper.moveDownItemList(a);
        assertEquals(List.of("#C", "B", "A", "C"), contents(dbHelper, list));
        // C moves from order 3 to 2 and the call returns that order. The second argument is stored
        // as its order delta.
        assertEquals(2, dbHelper.moveUpItemListWithoutTransaction(c, 9));
        assertEquals(List.of("#C", "B", "C", "A"), contents(dbHelper, list));
        assertEquals(9, dbHelper.getItem(c).getOrderDelta());

        // B is already at order 1, so the call returns -1 and B's order stays 1.
        assertEquals(-1, dbHelper.moveUpItemListWithoutTransaction(b, 10));
        assertEquals(List.of("#C", "B", "C", "A"), contents(dbHelper, list));
        assertEquals(1, dbHelper.getItem(b).getOrder());

        // Keys are item ids narrowed to int and values are the new orders, so A, B, C come out in
        // that order.
        assertTrue(dbHelper.updateOrderForAllItems(Map.of((int) a, 1, (int) b, 2, (int) c, 3)));
        assertEquals(List.of("#C", "A", "B", "C"), contents(dbHelper, list));
    }

    @Test
    public void duplicatesAnItemRightAfterIt() {
        DBHelper dbHelper = open();
        String list = dbHelper.createNewEmptyListWithException("Weekend");
        String cat = dbHelper.addNewCategory(list, "C");
        long a = dbHelper.addNewItem("A", cat, list, "Notes", 2, NOT_SET, null);
        dbHelper.addNewItem("B", cat, list);

        assertTrue(dbHelper.duplicateItem(a));

        // The copy is named "A Copy" and placed directly after its source, ahead of B.
        assertEquals(List.of("#C", "A", "A Copy", "B"), contents(dbHelper, list));
        ItemList copy = dbHelper.getAllItems(cat).get(1);
        assertEquals("Notes", copy.getNotes());
        assertEquals(2F, copy.getQuantity(), 0);
    }
}

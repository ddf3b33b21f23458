/*
 * Tests the category calls of DBHelper against a fresh Robolectric database. The tests cover
 * adding, renaming, sorting and soft-deleting categories, moving and reordering them, and
 * duplicating one with its items. contents() from the base class flattens a list into "#Category"
 * rows, each followed by its item titles. Each expected list therefore encodes both which rows
 * exist and their display order.
 */
package com.solsavio.packingchecklistfrgoog.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solsavio.packingchecklistfrgoog.model.Category;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** Jobs 7 to 9: categories, reordering and duplicating them. */
public class CategoriesTest extends DBHelperTestBase {

    @Test
    public void addsEditsFindsAndDeletesCategories() {
        DBHelper dbHelper = open();
        String list = dbHelper.createNewEmptyListWithException("Weekend");
        String food = dbHelper.addNewCategory(list, "Food");
        String tools = dbHelper.addNewCategory(list, "Tools");
        dbHelper.addNewItem("Knife", tools, list);

        Category category = dbHelper.getCategory(tools);
        assertEquals("Tools", category.getTitle());
        // Tools is the second category added to the list, so its order is 2.
        assertEquals(2, category.getOrder());
        assertEquals(list, category.getMyListsLinkId());
        // getCategory accepts either the string link id or the numeric id, and both lookups reach
        // the same row.
        assertEquals(tools, dbHelper.getCategory(category.getId()).getListLinkId());

        dbHelper.editCategory(category.getId(), "Gear");
        assertEquals("Gear", dbHelper.getCategory(tools).getTitle());
        // Renaming keeps the category's place and its item. With the default sort, Food still
        // comes before Gear.
        assertEquals(List.of("#Food", "#Gear", "Knife"), contents(dbHelper, list));

        dbHelper.updateCategorySortType(1);
        // After sort type 1 is stored, the two categories come out in the opposite order. This
        // setting applies to every list, since the call takes no list id.
        assertEquals(List.of("#Gear", "Knife", "#Food"), contents(dbHelper, list));

        // deleteCategory takes both the numeric id and the link id of the same category.
        dbHelper.deleteCategory(category.getId(), tools);
        assertEquals(List.of("#Food"), contents(dbHelper, list));
        // The delete is soft: the row is still found, with status 2. Its items are no longer
        // counted, and it disappears from the sorted cursor.
        assertEquals(2, dbHelper.getCategory(tools).getStatus());
        assertEquals(0, dbHelper.getNumberOfItems(tools));
        assertEquals(food, dbHelper.getCategory(food).getListLinkId());
    }

    @Test
    public void movesCategoriesUpAndDownAndReordersThem() {
        DBHelper dbHelper = open();
        String list = dbHelper.createNewEmptyListWithException("Weekend");
        String a = dbHelper.addNewCategory(list, "A");
        String b = dbHelper.addNewCategory(list, "B");
        String c = dbHelper.addNewCategory(list, "C");
        long aId = dbHelper.getCategory(a).getId();
        long cId = dbHelper.getCategory(c).getId();

        // C moves from order 3 to 2, and the call returns that new order.
        assertEquals(2, dbHelper.moveUpCategory(cId));
        assertEquals(List.of("#A", "#C", "#B"), contents(dbHelper, list));
        long delta = dbHelper.getMyList(list).getCurrentLatestClientDelta();

        // A is already first, so the call returns -1. It does not bump the list's client delta,
        // which shows that nothing was written.
        assertEquals(-1, dbHelper.moveUpCategory(aId));
        assertEquals(List.of("#A", "#C", "#B"), contents(dbHelper, list));
        assertEquals(delta, dbHelper.getMyList(list).getCurrentLatestClientDelta());

        dbHelper.moveDownCategory(aId);
        assertEquals(List.of("#C", "#A", "#B"), contents(dbHelper, list));

        // Map keys are category ids narrowed to int, and values are the new orders. Here B=1, A=2,
        // C=3, which gives B, A, C.
        assertTrue(dbHelper.updateOrderForAllCategories(Map.of((int) cId, 3, (int) aId, 2,
                (int) dbHelper.getCategory(b).getId(), 1)));
        assertEquals(List.of("#B", "#A", "#C"), contents(dbHelper, list));
    }

    @Test
    public void duplicatesACategoryWithItsItemsRightAfterIt() {
        DBHelper dbHelper = open();
        String list = dbHelper.createNewEmptyListWithException("Weekend");
        String a = dbHelper.addNewCategory(list, "A");
        dbHelper.addNewCategory(list, "B");
        dbHelper.addNewItem("Tent", a, list, "Two person", 1, NOT_SET, null);

        assertTrue(dbHelper.duplicateCategory(dbHelper.getCategory(a).getId()));

        // The copy is titled "A Copy", carries its item, and is placed directly after its source,
        // ahead of B.
        assertEquals(List.of("#A", "Tent", "#A Copy", "Tent", "#B"), contents(dbHelper, list));
        assertNull(dbHelper.getCategory("missing"));
    }
}

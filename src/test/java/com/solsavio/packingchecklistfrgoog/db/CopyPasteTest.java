/*
 * Tests the clipboard-style flow. copyOrMoveList, copyOrMoveCategory or copyOrMoveItem records the
 * source in a copy/move table that getPasteable reads back as the matching Pasteable type. A paste
 * call then takes the source id, the target id and the mode. In mode 1 the source stays. In mode 2
 * the source row is soft-deleted with status 2. The second test checks that paste calls given a
 * missing source return false without touching the target or the pending pasteable.
 */
package com.solsavio.packingchecklistfrgoog.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solsavio.packingchecklistfrgoog.model.IPasteable;
import com.solsavio.packingchecklistfrgoog.model.PasteableCategory;
import com.solsavio.packingchecklistfrgoog.model.PasteableItem;
import com.solsavio.packingchecklistfrgoog.model.PasteableList;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** Job 15: copy or move, then paste. */
public class CopyPasteTest extends DBHelperTestBase {

    @Test
    public void copiesThenPastesAListACategoryAndAnItem() {
        DBHelper dbHelper = open();
        String target = dbHelper.createNewEmptyListWithException("Target");
        String into = dbHelper.addNewCategory(target, "Into");
        // Help is one of the two factory lists every new database starts with.
        String help = dbHelper.getMyListsLinkId("Help");
        long helpId = dbHelper.getMyList(help).getId();
        long targetId = dbHelper.getMyList(target).getId();

        assertTrue(dbHelper.copyOrMoveList(helpId, 1));
        IPasteable pasteable = dbHelper.getPasteable();
        assertTrue(pasteable instanceof PasteableList);
        assertEquals(helpId, pasteable.getId());
        assertEquals("Help", pasteable.getName());
        assertEquals(1, pasteable.getCopyOrMove());
        // Pasting a list appends all its categories and items after the target's own "#Into". The
        // pending pasteable is cleared afterwards.
        assertTrue(dbHelper.pasteListIntoList(pasteable.getId(), targetId, pasteable.getCopyOrMove()));
        assertNull(dbHelper.getPasteable());
        List<String> helpRows = contents(dbHelper, help);
        List<String> expected = new ArrayList<>(List.of("#Into"));
        expected.addAll(helpRows);
        assertEquals(expected, contents(dbHelper, target));

        String tips = dbHelper.addNewCategory(help, "Tips");
        dbHelper.addNewItem("Tip", tips, help);
        long tipsId = dbHelper.getCategory(tips).getId();
        assertTrue(dbHelper.copyOrMoveCategory(tipsId, 1));
        assertTrue(dbHelper.getPasteable() instanceof PasteableCategory);
        // Pasting a category into a category moves only its items, with no heading. That is why
        // "Tip" is inserted right after "#Into" at index 1.
        assertTrue(dbHelper.pasteCategoryIntoCategory(tipsId, dbHelper.getCategory(into).getId(), 1));
        // The same source can be pasted again, this time into a list, where it arrives as its own
        // "#Tips" heading with its item at the end.
        assertTrue(dbHelper.pasteCategoryIntoList(tipsId, targetId, 1));
        expected.add(1, "Tip");
        expected.addAll(List.of("#Tips", "Tip"));
        assertEquals(expected, contents(dbHelper, target));

        long tip = dbHelper.getAllItems(tips).get(0).getId();
        // Mode 2 records a move, and getPasteable reports it back with the item's title.
        assertTrue(dbHelper.copyOrMoveItem(tip, 2));
        pasteable = dbHelper.getPasteable();
        assertTrue(pasteable instanceof PasteableItem);
        assertEquals("Tip", pasteable.getName());
        assertEquals(2, pasteable.getCopyOrMove());
        // The moved item lands first in Into, ahead of the earlier pasted copy, so it is inserted
        // at index 1 again.
        assertTrue(dbHelper.pasteItemIntoCategory(tip, dbHelper.getCategory(into).getId(), 2));
        expected.add(1, "Tip");
        assertEquals(expected, contents(dbHelper, target));
        // Help keeps the Tips heading but no items, because the only item was moved out.
        helpRows.add("#Tips");
        assertEquals(helpRows, contents(dbHelper, help));
        assertEquals(2, dbHelper.getItem(tip).getStatus());

        dbHelper.copyOrMoveItem(tip, 1);
        // clearCopyMoveTable drops a pending copy even though it was never pasted.
        dbHelper.clearCopyMoveTable();
        assertNull(dbHelper.getPasteable());
    }

    @Test
    public void pasteWithMoveSoftDeletesTheSourceAndAMissingSourceWritesNothing() {
        DBHelper dbHelper = open();
        String target = dbHelper.createNewEmptyListWithException("Target");
        String packing = dbHelper.getMyListsLinkId("Packing List");
        long packingId = dbHelper.getMyList(packing).getId();
        long targetId = dbHelper.getMyList(target).getId();
        List<String> packingRows = contents(dbHelper, packing);

        assertTrue(dbHelper.copyOrMoveList(packingId, 2));
        // A list move copies every row into the target and then soft-deletes the source list and
        // its items.
        assertTrue(dbHelper.pasteListIntoList(packingId, targetId, 2));
        assertEquals(packingRows, contents(dbHelper, target));
        assertEquals(2, dbHelper.getMyList(packing).getStatus());
        // A soft-deleted list no longer counts for name checks, so the name is free again.
        assertFalse(dbHelper.isListNameExists("Packing List"));
        assertEquals(0, dbHelper.getNumberOfItemsInList(packing));

        String clothes = dbHelper.addNewCategory(target, "More");
        long clothesId = dbHelper.getCategory(clothes).getId();
        assertTrue(dbHelper.copyOrMoveCategory(clothesId, 2));
        long delta = dbHelper.getMyList(target).getCurrentLatestClientDelta();
        // 999 stands for no existing row. Each paste and copy call below reports false for it.
        assertFalse(dbHelper.pasteCategoryIntoList(999L, targetId, 2));
        assertFalse(dbHelper.pasteCategoryIntoCategory(999L, clothesId, 2));
        assertFalse(dbHelper.pasteItemIntoCategory(999L, clothesId, 2));
        assertFalse(dbHelper.pasteListIntoList(999L, targetId, 2));
        assertFalse(dbHelper.copyOrMoveItem(999L, 2));
        // Only the "#More" heading was added since the move, so the target grows by exactly one
        // row.
        assertEquals(packingRows.size() + 1, contents(dbHelper, target).size());
        assertEquals(delta, dbHelper.getMyList(target).getCurrentLatestClientDelta());
        // The failed calls left the earlier copyOrMoveCategory entry pending.
        assertEquals(clothesId, dbHelper.getPasteable().getId());
    }
}

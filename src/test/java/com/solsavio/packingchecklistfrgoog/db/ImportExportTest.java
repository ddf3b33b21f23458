/*
 * Tests getting lists into and out of the database. populatePersonalList reads a CSV file written
 * to the app cache. populateFactoryList replaces a list from a raw resource.
 * getAllCategoriesAndItemsForSharing builds the plain text for sharing, and
 * getAllCategoriesAndItems builds the rows for export. In the CSV, a row with a first field starts
 * a category, and rows with an empty first field are items of the category above them.
 */
package com.solsavio.packingchecklistfrgoog.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solsavio.packingchecklistfrgoog.R;
import com.solsavio.packingchecklistfrgoog.model.FileRow;
import com.solsavio.packingchecklistfrgoog.model.ItemList;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;

/** Jobs 16 to 19: importing a CSV file, loading a factory list, sharing and exporting a list. */
public class ImportExportTest extends DBHelperTestBase {

    /**
     * Column order the import maps fields by: category, item, checked, notes, quantity,
     * measurement amount, measurement unit.
     */
    static final String HEADER = "Category,Item,Checked,Notes,Quantity,Measurement amount,Measurement unit\n";

    /**
     * Every call overwrites the same import.csv, so each test reads only its own text.
     */
    String csv(String text) throws IOException {
        File file = new File(app.getCacheDir(), "import.csv");
        Files.writeString(file.toPath(), text);
        return file.getPath();
    }

    @Test
    public void importsAListFromACsvFile() throws IOException {
        DBHelper dbHelper = open();
        // The quoted fields test CSV quoting. A comma inside quotes stays in the notes, and a
        // doubled quote becomes one quote character.
        String path = csv(HEADER
                + "Clothes,,,,,,\n"
                + ",Socks,y,\"Wool, thick\",3,,\n"
                + ",Belt,,\"Say \"\"brown\"\"\",,90,cm\n"
                + "Food,,,,,,\n"
                + ",Apples,,,,,\n");

        assertTrue(dbHelper.populatePersonalList(path, "Imported"));

        String list = dbHelper.getMyListsLinkId("Imported");
        assertEquals(List.of("#Clothes", "Socks", "Belt", "#Food", "Apples"), contents(dbHelper, list));
        // getAllItemsForSync returns the list's items in display order, so index 0 is Socks and
        // index 1 is Belt.
        List<ItemList> items = dbHelper.getAllItemsForSync(0, list);
        ItemList socks = items.get(0);
        assertEquals(1, socks.getState());
        assertEquals("Wool, thick", socks.getNotes());
        assertEquals(3F, socks.getQuantity(), 0);
        // Empty quantity and amount fields are stored as NOT_SET, while filled ones are parsed as
        // floats.
        assertEquals(NOT_SET, socks.getMeasurementAmount(), 0);
        ItemList belt = items.get(1);
        assertEquals(0, belt.getState());
        assertEquals("Say \"brown\"", belt.getNotes());
        assertEquals(NOT_SET, belt.getQuantity(), 0);
        assertEquals(90F, belt.getMeasurementAmount(), 0);
        assertEquals("cm", belt.getMeasurementUnit());
    }

    @Test
    public void csvImportSkipsHeadersChecksOnlyYDropsALoneUnitAndStopsAtAnEmptyRow() throws IOException {
        DBHelper dbHelper = open();
        String path = csv(HEADER
                + "Bags,,,,,,\n"
                + ",Backpack,y,,,,\n"
                + ",Duffel,Y,,,,\n"
                + ",Tote,yes,,,,\n"
                + ",Rope,,,,,m\n"
                + " category ,Ignored\n"
                + "\n"
                + ",After the end\n");

        // The call returns false, yet the rows read before the stop are still saved under the name
        // Bags.
        assertFalse(dbHelper.populatePersonalList(path, "Bags"));

        String list = dbHelper.getMyListsLinkId("Bags");
        // The " category " row adds nothing. The empty line ends reading, so "After the end" is
        // never imported.
        assertEquals(List.of("#Bags", "Backpack", "Duffel", "Tote", "Rope"), contents(dbHelper, list));
        List<Integer> states = dbHelper.getAllItemsForSync(0, list).stream().map(ItemList::getState)
                .collect(Collectors.toList());
        // Only a lowercase "y" checks an item. "Y" and "yes" leave the state at 0.
        assertEquals(List.of(1, 0, 0, 0), states);
        // Rope had a unit but no amount, and the unit is stored as null.
        assertNull(dbHelper.getAllItemsForSync(0, list).get(3).getMeasurementUnit());

        assertFalse(dbHelper.populatePersonalList(new File(app.getCacheDir(), "none.csv").getPath(), "Bags"));
        // After the import from a missing file fails, no list named Bags is reported any more,
        // even though the earlier import had created one.
        assertFalse(dbHelper.isListNameExists("Bags"));
    }

    @Test
    public void reloadsAFactoryListOnce() {
        DBHelper dbHelper = open();
        String old = dbHelper.getMyListsLinkId("Packing List");
        List<String> factoryRows = contents(dbHelper, old);
        dbHelper.addNewCategory(old, "Mine");

        // The reload replaces the list with that name. There is still only one Packing List, and
        // its link id is new.
        assertTrue(dbHelper.populateFactoryList(R.raw.carryonpackinglist, "Packing List"));

        assertEquals(List.of("Help", "Packing List"), ListsTest.titles(dbHelper));
        String reloaded = dbHelper.getMyListsLinkId("Packing List");
        // The reloaded list matches the seeded rows without the added "Mine" category, and the old
        // list is left soft-deleted with status 2.
        assertEquals(factoryRows, contents(dbHelper, reloaded));
        assertEquals(2, dbHelper.getMyList(old).getStatus());
    }

    @Test
    public void sharesAListAsText() {
        DBHelper dbHelper = open();
        String list = dbHelper.createNewEmptyListWithException("Weekend");
        String cat = dbHelper.addNewCategory(list, "Clothes");
        dbHelper.addNewItem("Socks", cat, list, "Wool", 2, NOT_SET, null);
        dbHelper.updateItemStatus(dbHelper.addNewItem("Jacket", cat, list, null, NOT_SET, NOT_SET, null), 1);
        dbHelper.addNewItem("Scale", cat, list, null, NOT_SET, 1.5F, "kg");
        dbHelper.addNewCategory(list, "Empty");

        // Shared text is the title and a blank line, then each category with its items as "   [ ]
        // " or "   [x] " rows. A set quantity adds a line such as "2.0 Qty" and a set amount adds
        // a line such as "1.5 kg", with notes on their own line. A category that has items is
        // followed by a blank line. The empty category gets only its name.
        assertEquals("Weekend\n\nClothes\n"
                + "   [ ] Socks\n       2.0 Qty    \n       Wool\n"
                + "   [x] Jacket\n"
                + "   [ ] Scale\n       1.5 kg\n\n"
                + "Empty\n",
                dbHelper.getAllCategoriesAndItemsForSharing(app, list, "Weekend"));
        // A list with no categories yields only its title and two line breaks.
        assertEquals("Nothing\n\n", dbHelper.getAllCategoriesAndItemsForSharing(app,
                dbHelper.createNewEmptyListWithException("Nothing"), "Nothing"));
    }

    @Test
    public void exportsAListsRows() {
        DBHelper dbHelper = open();
        String list = dbHelper.createNewEmptyListWithException("Weekend");
        String cat = dbHelper.addNewCategory(list, "Clothes");
        dbHelper.updateItemStatus(dbHelper.addNewItem("Belt", cat, list, "Brown", 1, 90, "cm"), 1);
        dbHelper.addNewItem("Hat", cat, list);

        // Export gives one row per category with no item, followed by one row per item with no
        // category. Here that is three rows.
        List<FileRow> rows = dbHelper.getAllCategoriesAndItems(list);

        assertEquals(3, rows.size());
        assertEquals("Clothes", rows.get(0).getCategory());
        assertNull(rows.get(0).getItem());
        FileRow belt = rows.get(1);
        assertNull(belt.getCategory());
        assertEquals("Belt", belt.getItem());
        assertEquals("Brown", belt.getNotes());
        assertEquals(1F, belt.getQuantity(), 0);
        assertEquals(90F, belt.getMeasurementAmount(), 0);
        assertEquals("cm", belt.getMeasurementUnit());
        assertTrue(belt.isChecked());
        assertEquals("Hat", rows.get(2).getItem());
        assertFalse(rows.get(2).isChecked());
    }
}

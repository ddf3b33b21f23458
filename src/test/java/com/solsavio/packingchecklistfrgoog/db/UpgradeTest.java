/*
 * Checks that DBHelper upgrades an older database file when opened. writeOldDatabase creates, at
 * the path the helper opens, the old tables of version 3 or 4 with two lists, one category and one
 * item, and stamps the file's version. open() then runs the upgrade, and each test reads back the
 * migrated data and the new defaults.
 */
package com.solsavio.packingchecklistfrgoog.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import java.util.List;
import org.junit.Test;

/** Job 2: opening a database of version 4 or 3 upgrades it to version 5. */
public class UpgradeTest extends DBHelperTestBase {

    /** Writes a database file of the given version, with one list of one category and item. */
    void writeOldDatabase(int version) {
        // The databases directory may not exist before the first open, and openOrCreateDatabase
        // needs it.
        app.getDatabasePath("j_plfr_checklist").getParentFile().mkdirs();
        // Version 3 keeps an M_TITLE column on categories and items and lacks the item notes,
        // quantity and measure columns that version 4 has.
        String oldTitle = version == 3 ? ", M_TITLE TEXT" : "";
        String itemDetails = version == 3 ? "" : ", I_NOTES TEXT, I_QTY REAL DEFAULT -1999999.0, "
                + "I_MSR_A REAL DEFAULT -1999999.0, I_MSR_U TEXT";
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("j_plfr_checklist"), null)) {
            db.execSQL("CREATE TABLE plfr_copmov (_id INTEGER PRIMARY KEY autoincrement, CM_TY INTEGER, "
                    + "CM_TY_ID INTEGER, CM_TY_NAME TEXT, CM_CP_MV INTEGER);");
            db.execSQL("CREATE TABLE plfr_settings (_id INTEGER PRIMARY KEY autoincrement, SE_KEY TEXT NOT NULL, "
                    + "SE_VALUE TEXT NOT NULL);");
            // Only version 4 has ML_ORDER.
            db.execSQL("CREATE TABLE plfr_my_lists (_id INTEGER PRIMARY KEY autoincrement, ML_ID TEXT NOT NULL, "
                    + "O_TITLE TEXT NOT NULL" + (version == 3 ? "" : ", ML_ORDER INTEGER") + ");");
            db.execSQL("CREATE TABLE plfr_category (_id INTEGER PRIMARY KEY autoincrement, C_ID TEXT NOT NULL, "
                    + "ML_ID TEXT NOT NULL, O_TITLE TEXT NOT NULL, C_ORDER INTEGER, CREATED_BY TEXT NOT NULL"
                    + oldTitle + ");");
            db.execSQL("CREATE TABLE plfr_list (_id INTEGER PRIMARY KEY autoincrement, I_ID TEXT NOT NULL, "
                    + "C_ID TEXT NOT NULL, ML_ID TEXT NOT NULL, O_TITLE TEXT NOT NULL, I_ORDER INTEGER, "
                    + "STATE INTEGER, CREATED_BY TEXT NOT NULL" + itemDetails + oldTitle + ");");
            // All values go in as text through insert.
            insert(db, "plfr_my_lists", "ML_ID", "old", "O_TITLE", "Camping");
            insert(db, "plfr_my_lists", "ML_ID", "older", "O_TITLE", "Beach");
            insert(db, "plfr_category", "C_ID", "c", "ML_ID", "old", "O_TITLE", "Tent", "C_ORDER", "1",
                    "CREATED_BY", "_solsavio");
            insert(db, "plfr_list", "I_ID", "i", "C_ID", "c", "ML_ID", "old", "O_TITLE", "Pegs", "I_ORDER", "1",
                    "STATE", "0", "CREATED_BY", "_solsavio");
            // In version 3 the item gets M_TITLE "Tent pegs", which the upgrade turns into its
            // title; in version 4 ML_ORDER copies _id, so Camping is 1 and Beach 2.
            if (version == 3) {
                db.execSQL("UPDATE plfr_list SET M_TITLE = ?", new Object[] {"Tent pegs"});
            } else {
                db.execSQL("UPDATE plfr_my_lists SET ML_ORDER = _id");
            }
            db.setVersion(version);
        }
    }

    /**
     * keysAndValues alternates column and value; an odd count throws at keysAndValues[i + 1].
     */
    static void insert(SQLiteDatabase db, String table, String... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        db.insert(table, null, values);
    }

    @Test
    public void upgradesAVersion4Database() {
        writeOldDatabase(4);
        DBHelper dbHelper = open();

        // ML_ORDER keeps Camping before Beach, a help list is added last, each old list gets a
        // TEMP share and the username is TEMP.
        assertEquals(List.of("Camping", "Beach", "Help For Updated Version"), ListsTest.titles(dbHelper));
        assertEquals(List.of("#Tent", "Pegs"), contents(dbHelper, "old"));
        assertNotNull(dbHelper.getUserList("TEMP", "old"));
        assertNotNull(dbHelper.getUserList("TEMP", "older"));
        assertEquals("TEMP", dbHelper.getUsername());
        assertEquals(-1, dbHelper.getLastTimeCheck());
        assertEquals(1, dbHelper.getMyList("old").getCurrentLatestClientDelta());
        assertEquals(5, rawLong("PRAGMA user_version"));
    }

    @Test
    public void upgradesAVersion3Database() {
        writeOldDatabase(3);
        DBHelper dbHelper = open();

        // Without ML_ORDER the lists come out Beach first; the item takes its old M_TITLE and its
        // quantity takes the column default, and the item sort and default unit become 2 and 13.
        assertEquals(List.of("Beach", "Camping", "Help For Updated Version"), ListsTest.titles(dbHelper));
        assertEquals(List.of("#Tent", "Tent pegs"), contents(dbHelper, "old"));
        assertEquals(-1999999F, dbHelper.getItem("i").getQuantity(), 0);
        assertNotNull(dbHelper.getUserList("TEMP", "old"));
        assertEquals(2, dbHelper.getItemSortType());
        assertEquals(13, dbHelper.getDefaultMeasurementUnitIndex());
    }
}

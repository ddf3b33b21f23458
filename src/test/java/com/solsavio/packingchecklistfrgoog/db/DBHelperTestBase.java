package com.solsavio.packingchecklistfrgoog.db;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Opens the helper as the app does, and closes it after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class DBHelperTestBase {
    static final float NOT_SET = -1999999F;

    Application app = RuntimeEnvironment.getApplication();

    DBHelper open() {
        return DBHelper.getDBHelper(app);
    }

    @After
    public void cleanup() {
        DBHelper.cleanup();
    }

    /** A second connection to the same file, for what DBHelper has no call to read or break. */
    SQLiteDatabase raw() {
        return SQLiteDatabase.openDatabase(app.getDatabasePath("j_plfr_checklist").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    long rawLong(String sql, String... args) {
        try (SQLiteDatabase db = raw(); Cursor c = db.rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /** Category titles (marked "#") and their item titles, in display order. */
    static List<String> contents(DBHelper dbHelper, String myListsLinkId) {
        List<String> rows = new ArrayList<>();
        Cursor categories = dbHelper.getAllCategoriesCursorInSortedOrder(myListsLinkId);
        while (categories.moveToNext()) {
            rows.add("#" + categories.getString(categories.getColumnIndex("O_TITLE")));
            dbHelper.getAllItems(categories.getString(categories.getColumnIndex("C_ID")))
                    .forEach(item -> rows.add(item.getTitle()));
        }
        categories.close();
        return rows;
    }

    /** Item titles of a category as getAllItemsCursorInSortedOrder gives them. */
    static List<String> itemTitles(DBHelper dbHelper, String categoryLinkId, int checkedOption) {
        List<String> titles = new ArrayList<>();
        try (Cursor c = dbHelper.getAllItemsCursorInSortedOrder(categoryLinkId, checkedOption)) {
            while (c.moveToNext()) {
                titles.add(c.getString(c.getColumnIndex("O_TITLE")));
            }
        }
        return titles;
    }
}

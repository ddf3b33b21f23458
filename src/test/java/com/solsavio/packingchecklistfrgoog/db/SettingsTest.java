/*
 * Checks DBHelper's key/value settings in plfr_settings through its getters and updaters: sort and
 * display choices, export path, backup time, the personal password and its five-minute access
 * window, beta expiry, server time checks, the in-app purchase status and the cloud account and
 * URLs. Each test starts from open() of the base class. setSetting writes a row straight through
 * raw() to plant values, such as an old last-access time, that no updater produces.
 * Try-with-resources closes the raw connection before the helper reads again.
 */
package com.solsavio.packingchecklistfrgoog.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.solsavio.packingchecklistfrgoog.constants.Constants;
import com.solsavio.packingchecklistfrgoog.utility.GeneralUtility;
import org.junit.Test;

/** Jobs 20 to 25: display settings, password lock, beta expiry, time check, purchase and cloud. */
public class SettingsTest extends DBHelperTestBase {

    /**
     * One day in milliseconds, 86,400,000; the long type keeps sums with
     * System.currentTimeMillis() in long arithmetic.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Stores value as its String.valueOf text in every row whose SE_KEY matches; a key with no row
     * stays absent, since update adds nothing.
     */
    void setSetting(String key, Object value) {
        try (SQLiteDatabase db = raw()) {
            ContentValues values = new ContentValues();
            values.put("SE_VALUE", String.valueOf(value));
            db.update("plfr_settings", values, "SE_KEY = ?", new String[] {key});
        }
    }

    @Test
    public void storesDisplaySettings() {
        DBHelper dbHelper = open();
        // updateCategorySortType(1) is overwritten by the later updateSortType("c_s", 2), so the
        // category sort reads 2; likewise getSortType("i_s") reads the item sort written as 0.
        dbHelper.updateMyListsSortType(0);
        dbHelper.updateCategorySortType(1);
        dbHelper.updateItemSortType(0);
        dbHelper.updateSortType("c_s", 2);
        dbHelper.updateCheckedBehavior(1);
        dbHelper.updateDefaultMeasurementUnitIndex(4);

        assertEquals(0, dbHelper.getMyListsSortType());
        assertEquals(2, dbHelper.getCategorySortType());
        assertEquals(0, dbHelper.getSortType("i_s"));
        assertEquals(1, dbHelper.getCheckedBehavior());
        assertEquals(4, dbHelper.getDefaultMeasurementUnitIndex());

        // Before any update the export path is this default directory ending in "/solsavio/".
        String storage = DBHelper.getDefaultExternalStorageDirectory();
        assertTrue(storage.endsWith("/solsavio/"));
        assertEquals(storage, dbHelper.getCurrentExportPath());
        dbHelper.updateExportPath("/sdcard/lists/");
        assertEquals("/sdcard/lists/", dbHelper.getCurrentExportPath());

        // A fresh database holds a last-backup time more than six days ahead of now;
        // updateLastBackup then brings it to within a day of now.
        long now = System.currentTimeMillis();
        assertTrue(Long.parseLong(dbHelper.getLastBackupTime()) > now + 6 * DAY);
        dbHelper.updateLastBackup();
        assertTrue(Math.abs(Long.parseLong(dbHelper.getLastBackupTime()) - now) < DAY);
    }

    @Test
    public void oneRowSettingsGiveNothingWhenTheirKeyIsMissingOrDoubled() {
        // Deleting the rows for l_mu, ex_p, beta and tsu and adding a second row for myl_s, i_cb,
        // l_b, ts_i, slu and p makes each single-row getter fall back: -1 for numbers, null for
        // text. The category sort, whose row is untouched, still reads its default 2.
        DBHelper dbHelper = open();
        try (SQLiteDatabase db = raw()) {
            for (String key : new String[] {"l_mu", "ex_p", "beta", "tsu"}) {
                db.delete("plfr_settings", "SE_KEY = ?", new String[] {key});
            }
            for (String key : new String[] {"myl_s", "i_cb", "l_b", "ts_i", "slu", "p"}) {
                ContentValues values = new ContentValues();
                values.put("SE_KEY", key);
                values.put("SE_VALUE", "1");
                db.insert("plfr_settings", null, values);
            }
        }
        assertEquals(-1, dbHelper.getDefaultMeasurementUnitIndex());
        assertNull(dbHelper.getCurrentExportPath());
        assertNull(dbHelper.getBetaValue());
        assertNull(dbHelper.getCloudServerTimeCheckUrl());
        assertEquals(-1, dbHelper.getMyListsSortType());
        assertEquals(-1, dbHelper.getCheckedBehavior());
        assertNull(dbHelper.getLastBackupTime());
        assertEquals(-1, dbHelper.getTimeCheckInterval());
        assertNull(dbHelper.getCloudServerLoginUrl());
        assertNull(dbHelper.getCloudPassword());
        assertEquals(2, dbHelper.getCategorySortType());

        // Inserting the same password twice leaves two rows, so reading the password gives null,
        // and the last-access time reads -1.
        dbHelper.insertPersonalPassword(GeneralUtility.md5("a"));
        dbHelper.insertPersonalPassword(GeneralUtility.md5("a"));
        assertNull(dbHelper.getPersonalPassword());
        assertEquals(-1, dbHelper.getLastAccessed());
    }

    @Test
    public void locksWithAPersonalPassword() {
        DBHelper dbHelper = open();
        // With no password set, isPasswordSet is false and authorizeUser accepts any input.
        assertFalse(dbHelper.isPasswordSet());
        assertTrue(dbHelper.authorizeUser("anything"));

        // The stored value is the md5 hash while authorizeUser takes plain text; a wrong or null
        // input is refused.
        dbHelper.insertPersonalPassword(GeneralUtility.md5("secret"));
        assertTrue(dbHelper.isPasswordSet());
        assertEquals(GeneralUtility.md5("secret"), dbHelper.getPersonalPassword());
        assertTrue(dbHelper.authorizeUser("secret"));
        assertFalse(dbHelper.authorizeUser("wrong"));
        assertFalse(dbHelper.authorizeUser(null));

        // After the update only the new password is accepted.
        dbHelper.updatePersonalPassword(GeneralUtility.md5("new"));
        assertFalse(dbHelper.authorizeUser("secret"));
        assertTrue(dbHelper.authorizeUser("new"));

        // Clearing the password also resets the last-access time to -1, and access is granted
        // again.
        dbHelper.clearPersonalPassword();
        assertFalse(dbHelper.isPasswordSet());
        assertEquals(-1, dbHelper.getLastAccessed());
        assertTrue(dbHelper.isAccessGranted());
    }

    @Test
    public void grantsAccessForFiveMinutesAfterTheLastAccess() {
        DBHelper dbHelper = open();
        dbHelper.insertPersonalPassword(GeneralUtility.md5("secret"));
        // Right after the password is set, access is granted.
        assertTrue(dbHelper.isAccessGranted());

        // 300,500 ms ago lies half a second beyond a 300,000 ms window, so access is refused;
        // 290,000 ms ago lies inside it.
        setSetting("l_a", System.currentTimeMillis() - 300_500L);
        assertFalse(dbHelper.isAccessGranted());
        setSetting("l_a", System.currentTimeMillis() - 290_000L);
        assertTrue(dbHelper.isAccessGranted());

        // With the last access set far in the past, a wrong password leaves it at 1000, while the
        // right one refreshes it so access is granted again.
        setSetting("l_a", 1000L);
        assertFalse(dbHelper.authorizeUser("wrong"));
        assertEquals(1000L, dbHelper.getLastAccessed());
        assertTrue(dbHelper.authorizeUser("secret"));
        assertTrue(dbHelper.isAccessGranted());
        setSetting("l_a", 1000L);
        // updateLastAccessed stamps the current time, checked to within a minute.
        dbHelper.updateLastAccessed();
        assertTrue(System.currentTimeMillis() - dbHelper.getLastAccessed() < 60_000L);
    }

    @Test
    public void betaExpiresOnceItsTimeIsPastThenWaitsTwoDays() {
        DBHelper dbHelper = open();
        // A fresh database starts with this fixed beta time, which the first check treats as past.
        assertEquals("1416027600000", dbHelper.getBetaValue());

        // The first check reports expiry and moves the stored time to two days after the call; now
        // is read after the call, so the stored value is at most now + 2 days and no more than a
        // minute below it.
        assertTrue(dbHelper.isAppBetaExpired());
        long next = Long.parseLong(dbHelper.getBetaValue());
        long now = System.currentTimeMillis();
        assertTrue(next > now + 2 * DAY - 60_000L && next <= now + 2 * DAY);
        // The next check is false until the stored time passes again, as updateBetaValue(now - 1)
        // shows.
        assertFalse(dbHelper.isAppBetaExpired());

        dbHelper.updateBetaValue(now - 1);
        assertTrue(dbHelper.isAppBetaExpired());
    }

    @Test
    public void checksTheServerTimeOncePerInterval() {
        DBHelper dbHelper = open();
        // A fresh database is due for a time check, with an interval of 2 days, 172,800,000 ms.
        assertTrue(dbHelper.isItTimeToCheckTime());
        assertEquals(2 * DAY, dbHelper.getTimeCheckInterval());

        long now = System.currentTimeMillis();
        // A check recorded at now makes the next one not due; one recorded two days back is due,
        // since the gap is at least the interval.
        dbHelper.updateLastTimeCheck(now);
        assertEquals(now, dbHelper.getLastTimeCheck());
        assertFalse(dbHelper.isItTimeToCheckTime());
        dbHelper.updateLastTimeCheck(now - 2 * DAY);
        assertTrue(dbHelper.isItTimeToCheckTime());
    }

    @Test
    public void recordsThePurchaseStatus() {
        DBHelper dbHelper = open();
        // populateGoogleIAPPurchaseStatus writes its result into the static
        // Constants.GOOGLE_IAP_STATUS, so each assertion reads it right after repopulating: 3
        // without a record, 1 with one.
        dbHelper.populateGoogleIAPPurchaseStatus();
        assertEquals(3, Constants.GOOGLE_IAP_STATUS);

        // Recording the same token twice still reads as purchased, and clearing the records
        // returns the status to 3.
        dbHelper.insertGoogleIAPPurchaseRecord("token");
        dbHelper.insertGoogleIAPPurchaseRecord("token");
        dbHelper.populateGoogleIAPPurchaseStatus();
        assertEquals(1, Constants.GOOGLE_IAP_STATUS);

        dbHelper.clearGoogleIAPPurchaseRecord();
        dbHelper.populateGoogleIAPPurchaseStatus();
        assertEquals(3, Constants.GOOGLE_IAP_STATUS);
    }

    @Test
    public void storesTheCloudAccountAndServerUrls() {
        DBHelper dbHelper = open();
        String list = dbHelper.getMyListsLinkId("Help");
        // A fresh database holds the cloud password TEMPPASS and default server URLs with these
        // path suffixes.
        assertEquals("TEMPPASS", dbHelper.getCloudPassword());
        assertTrue(dbHelper.getCloudServerLoginUrl().endsWith("/api/account/login"));
        assertTrue(dbHelper.getCloudServerCreateAccountUrl().endsWith("/api/account/createAccount"));
        assertTrue(dbHelper.getCloudServerForgotPasswordUrl().endsWith("/api/account/forgotPassword"));
        assertTrue(dbHelper.getCloudServerChangePasswordUrl().endsWith("/api/account/changePassword"));
        assertTrue(dbHelper.getCloudServerSyncUrl().endsWith("/api/sync/sync"));
        assertTrue(dbHelper.getCloudServerTimeCheckUrl().endsWith("/api/time/time"));

        // The friend's share is added before the account is named; after updateUsernamePassword,
        // called twice with the same values, the account's share of the Help list has status 1,
        // the friend's has owner status 2, the sync status reads 2 and this account still owns the
        // list.
        dbHelper.addNewUserList("friend@example.org", list);
        dbHelper.updateUsernamePassword("me@example.org", "pw");
        dbHelper.updateUsernamePassword("me@example.org", "pw");
        assertEquals("me@example.org", dbHelper.getUsername());
        assertEquals("pw", dbHelper.getCloudPassword());
        assertEquals(2, dbHelper.getCloudSyncStatus());
        assertEquals(1, dbHelper.getUserList("me@example.org", list).getStatus());
        assertEquals(2, dbHelper.getUserList("friend@example.org", list).getOwnerStatus());
        assertTrue(dbHelper.amIListOwner(list));
        dbHelper.updateCloudPassword("pw2");
        assertEquals("pw2", dbHelper.getCloudPassword());

        // The interval " 1000 " is read as 1000 despite its spaces; the null and empty URL
        // arguments leave the change-password and forgot-password URLs at their defaults, while
        // the other four take the given values.
        dbHelper.updateCloudSettings(" 1000 ", "http://localhost/time", "http://localhost/sync", null,
                "http://localhost/create", "", "http://localhost/login");
        assertEquals(1000, dbHelper.getTimeCheckInterval());
        assertEquals("http://localhost/time", dbHelper.getCloudServerTimeCheckUrl());
        assertEquals("http://localhost/sync", dbHelper.getCloudServerSyncUrl());
        assertEquals("http://localhost/create", dbHelper.getCloudServerCreateAccountUrl());
        assertEquals("http://localhost/login", dbHelper.getCloudServerLoginUrl());
        assertTrue(dbHelper.getCloudServerChangePasswordUrl().endsWith("/api/account/changePassword"));
        assertTrue(dbHelper.getCloudServerForgotPasswordUrl().endsWith("/api/account/forgotPassword"));
    }
}

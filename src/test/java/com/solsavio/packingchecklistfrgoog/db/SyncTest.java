/*
 * Checks list sharing and both directions of cloud sync in DBHelper. Share rows (UserList) are
 * added, soft-deleted and purged. getSyncableContent builds the outgoing JSON payload of changes
 * newer than each list's synced delta, and applyCloudSyncChanges applies a server answer and
 * returns a consolidated sync status. Server answers are written with single quotes and turned
 * into JSON by answer, and listAnswer wraps list objects in the top-level syncStatus and myLists
 * fields. Whether a server field is taken depends on its Lmd value against the local one.
 */
package com.solsavio.packingchecklistfrgoog.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solsavio.packingchecklistfrgoog.model.Category;
import com.solsavio.packingchecklistfrgoog.model.ItemList;
import com.solsavio.packingchecklistfrgoog.model.MyList;
import com.solsavio.packingchecklistfrgoog.model.UserList;
import java.util.List;
import org.junit.Test;

/** Jobs 26 to 28: sharing a list with other users, the sync payload and the server's answer. */
public class SyncTest extends DBHelperTestBase {

    /** A server answer written with single quotes, for readability. */
    static String answer(String json) {
        // Every single quote becomes a double quote, so no value in an answer can itself hold an
        // apostrophe.
        return json.replace('\'', '"');
    }

    static String listAnswer(String status, String list) {
        // list is raw comma-separated object text placed inside the myLists array, e.g.
        // listAnswer("55", "{...}") gives {"syncStatus":"55","myLists":[{...}]}.
        return answer("{'syncStatus':'" + status + "','myLists':[" + list + "]}");
    }

    @Test
    public void sharesAListWithOtherUsers() {
        DBHelper dbHelper = open();
        // A new list has only its owner's share, so it is not shared.
        String list = dbHelper.createNewEmptyListWithException("Shared");
        assertFalse(dbHelper.isListShared(list));

        // The friend's share starts with status 1 and owner status 2, and with the owner's own row
        // there are two undeleted shares.
        dbHelper.addNewUserList("friend@example.org", list);
        UserList friend = dbHelper.getUserList("friend@example.org", list);
        assertEquals(1, friend.getStatus());
        assertEquals(2, friend.getOwnerStatus());
        assertTrue(dbHelper.isListShared(list));
        assertTrue(dbHelper.amIListOwner(list));
        assertEquals(2, dbHelper.getAllUnDeletedUserListsForSync(list).size());

        // Removing the friend's share sets its status to 2 rather than deleting the row, so the
        // list is no longer shared; adding it again reshares it.
        dbHelper.deleteUserShare("friend@example.org", list);
        assertEquals(2, dbHelper.getUserList("friend@example.org", list).getStatus());
        assertFalse(dbHelper.isListShared(list));
        dbHelper.addNewUserList("friend@example.org", list);
        assertTrue(dbHelper.isListShared(list));

        // Dropping this account's own share hides the list from the titles, but its rows stay
        // until purgeNotSharedLists removes the list and its shares; a second purge finds nothing
        // and returns 0.
        dbHelper.deleteMyUserShare("TEMP", list);
        assertEquals(List.of("Help", "Packing List"), ListsTest.titles(dbHelper));
        assertTrue(dbHelper.purgeNotSharedLists() > 0);
        assertNull(dbHelper.getMyList(list));
        assertNull(dbHelper.getUserList("friend@example.org", list));
        assertEquals(0, dbHelper.purgeNotSharedLists());
    }

    @Test
    public void buildsThePayloadOfChangesNewerThanTheSyncedDelta() {
        DBHelper dbHelper = open();
        String list = dbHelper.createNewEmptyListWithException("Weekend");
        // Marks every existing list as synced up to client delta 1 and server delta 4, so the
        // payload holds only changes made after this point.
        for (MyList myList : dbHelper.getAllListsForSync()) {
            dbHelper.applyCloudSyncChanges(listAnswer("55", "{'listGuid':'" + myList.getMyListsLinkId()
                    + "','syncStatus':'55','clientDeltaSyncedWithServer':'1','serverDeltaAfterSync':'4'}"));
        }
        String cat = dbHelper.addNewCategory(list, "Food");
        long item = dbHelper.addNewItem("Bread", cat, list, "Rye", 2, NOT_SET, null);

        // Builds the payload from the category and item added afterwards.
        JsonArray lists = JsonParser.parseString(dbHelper.getSyncableContent()).getAsJsonObject()
                .getAsJsonArray("myLists");

        // Each of the three lists carries the server delta 4; the lists with no newer changes
        // carry only their guid and that delta, two members.
        assertEquals(3, lists.size());
        JsonObject weekend = null;
        for (int i = 0; i < lists.size(); i++) {
            JsonObject each = lists.get(i).getAsJsonObject();
            assertEquals("4", each.get("clientsServerDeltaBeforeSync").getAsString());
            if (each.get("listGuid").getAsString().equals(list)) {
                weekend = each;
            } else {
                assertEquals(2, each.size());
            }
        }
        // The unchanged title is left out, and the delta sent is 3 while the synced delta stays 1
        // until the server confirms it.
        assertFalse(weekend.has("title"));
        assertEquals("3", weekend.get("clientsClientDeltaSentToServer").getAsString());
        JsonObject category = weekend.getAsJsonArray("categories").get(0).getAsJsonObject();
        assertEquals(cat, category.get("categoryGuid").getAsString());
        assertEquals("Food", category.get("title").getAsString());
        assertEquals("1", category.get("sortOrder").getAsString());
        JsonObject bread = weekend.getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals(dbHelper.getItem(item).getItemId(), bread.get("itemGuid").getAsString());
        assertEquals(cat, bread.get("categoryGuid").getAsString());
        assertEquals("Rye", bread.get("notes").getAsString());
        // The quantity 2 is sent as the float text "2.0".
        assertEquals("2.0", bread.get("quantity").getAsString());
        // The owner's share is not newer than delta 1, so no userLists are sent.
        assertFalse(weekend.has("userLists"));
        // Building the payload stores the sent delta in ML_CLIENT_DELTA_SENT_SERVER without
        // advancing the synced delta.
        assertEquals(3, rawLong("SELECT ML_CLIENT_DELTA_SENT_SERVER FROM plfr_my_lists WHERE ML_ID = ?", list));
        assertEquals(1, dbHelper.getMyList(list).getClientDeltaSyncedWithServer());
        assertEquals(1, dbHelper.getAllCategoriesForSync(1, list).size());
        assertEquals(0, dbHelper.getAllUserListsForSync(1, list).size());
    }

    /**
     * A server answer for a list g1 unknown to the client, with one category, one item and a share
     * for TEMP, all with Lmd 1000; %s takes the list's syncStatus.
     */
    static final String NEW_LIST = "{'listGuid':'g1','syncStatus':'%s','serverDeltaAfterSync':'9',"
            + "'title':'Camping','titleLmd':'1000','status':'1','statusLmd':'1000',"
            + "'categories':[{'categoryGuid':'c1','listGuidLmd':'1000','title':'Tent','titleLmd':'1000',"
            + "'status':'1','statusLmd':'1000','sortOrder':'1','sortOrderLmd':'1000'}],"
            + "'items':[{'itemGuid':'i1','categoryGuid':'c1','categoryGuidLmd':'1000','listGuidLmd':'1000',"
            + "'title':'Pegs','titleLmd':'1000','sortOrder':'1','sortOrderLmd':'1000','state':'1',"
            + "'stateLmd':'1000','quantity':'12','quantityLmd':'1000','status':'1','statusLmd':'1000'}],"
            + "'userLists':[{'emailId':'TEMP','sortOrder':'3','sortOrderLmd':'1000','ownerStatus':'1',"
            + "'ownerStatusLmd':'1000','status':'1','statusLmd':'1000','appId':'51','appIdLmd':'1000'}]}";

    @Test
    public void appliesTheServersAnswer() {
        DBHelper dbHelper = open();

        // With status 55 the answer creates the list, its category and item, records server delta
        // 9 and parses the item's state and quantity from their text.
        assertEquals(55, dbHelper.applyCloudSyncChanges(listAnswer("55", String.format(NEW_LIST, "55"))));

        assertEquals(List.of("Help", "Packing List", "Camping"), ListsTest.titles(dbHelper));
        assertEquals(List.of("#Tent", "Pegs"), contents(dbHelper, "g1"));
        assertEquals(9, dbHelper.getMyList("g1").getServerDeltaAlreadySyncedWithClient());
        ItemList pegs = dbHelper.getItem("i1");
        assertEquals(1, pegs.getState());
        assertEquals(12F, pegs.getQuantity(), 0);
        assertTrue(dbHelper.amIListOwner("g1"));

        // After g1 is purged, a list status of 52 is what the call returns, and the list is still
        // created.
        dbHelper.purgeMyListsWithoutTransaction("g1");
        assertEquals(52, dbHelper.applyCloudSyncChanges(listAnswer("55", String.format(NEW_LIST, "52"))));
        assertEquals("Camping", dbHelper.getListName("g1"));
    }

    @Test
    public void consolidatesTheListsSyncStatuses() {
        DBHelper dbHelper = open();
        // Each case holds two list statuses and the expected result; in every case shown it is the
        // larger of the two, whichever comes first, e.g. 52 and 58 give 58.
        String help = "{'listGuid':'" + dbHelper.getMyListsLinkId("Help") + "','syncStatus':'%s'}";
        String[][] cases = {{"52", "51", "52"}, {"51", "52", "52"}, {"51", "50", "51"}, {"52", "58", "58"},
                {"58", "52", "58"}};
        for (String[] statuses : cases) {
            String lists = String.format(help, statuses[0]) + "," + String.format(help, statuses[1]);
            assertEquals(Integer.parseInt(statuses[2]), dbHelper.applyCloudSyncChanges(listAnswer("55", lists)));
        }
        // A top-level status of 57 is returned over the list's 55, and no list is created.
        assertEquals(57, dbHelper.applyCloudSyncChanges(listAnswer("57", String.format(NEW_LIST, "55"))));
        assertNull(dbHelper.getMyList("g1"));
        // An answer for g1 with the top-level 55 and a status of "x" also returns 57 and creates
        // no list.
        assertEquals(57, dbHelper.applyCloudSyncChanges(listAnswer("55",
                "{'listGuid':'g1','syncStatus':'55','titleLmd':'1','title':'X','statusLmd':'1','status':'x'}")));
        assertNull(dbHelper.getMyList("g1"));
    }

    @Test
    public void takesAServerFieldOnlyWhenItsLmdIsNewer() {
        DBHelper dbHelper = open();
        String list = dbHelper.createNewEmptyListWithException("Weekend");
        String cat = dbHelper.addNewCategory(list, "Food");
        long item = dbHelper.addNewItem("Bread", cat, list, null, NOT_SET, NOT_SET, null);
        MyList myList = dbHelper.getMyList(list);
        Category category = dbHelper.getCategory(cat);
        ItemList bread = dbHelper.getItem(item);
        // The %d slots take the Lmd values for the list title, category title and item notes.
        String answer = "{'listGuid':'" + list + "','syncStatus':'55','clientDeltaSyncedWithServer':'7',"
                + "'title':'Trip','titleLmd':'%d',"
                + "'categories':[{'categoryGuid':'" + cat + "','title':'Meals','titleLmd':'%d'}],"
                + "'items':[{'itemGuid':'" + bread.getItemId() + "','notes':'Rye','notesLmd':'%d'}]}";

        // Lmds equal to the local ones change nothing, yet the client delta 7 from the answer is
        // still stored.
        dbHelper.applyCloudSyncChanges(listAnswer("55", String.format(answer, myList.getTitleLmd(),
                category.getTitleLmd(), bread.getNotesLmd())));
        assertEquals("Weekend", dbHelper.getListName(list));
        assertEquals("Food", dbHelper.getCategory(cat).getTitle());
        assertNull(dbHelper.getItem(item).getNotes());
        assertEquals(7, dbHelper.getMyList(list).getClientDeltaSyncedWithServer());

        // Lmds one higher win: each field takes the server value, and the list's title delta and
        // max delta become 7.
        dbHelper.applyCloudSyncChanges(listAnswer("55", String.format(answer, myList.getTitleLmd() + 1,
                category.getTitleLmd() + 1, bread.getNotesLmd() + 1)));
        assertEquals("Trip", dbHelper.getListName(list));
        assertEquals(7, dbHelper.getMyList(list).getTitleDelta());
        assertEquals(7, dbHelper.getMyList(list).getMaxDelta());
        assertEquals("Meals", dbHelper.getCategory(cat).getTitle());
        assertEquals("Rye", dbHelper.getItem(item).getNotes());
    }

    @Test
    public void aRemovedShareOfThisAccountPurgesTheList() {
        DBHelper dbHelper = open();
        String list = dbHelper.createNewEmptyListWithException("Shared");
        dbHelper.addNewUserList("friend@example.org", list);
        // The share removal, status 2, has an Lmd one second ahead of now, so it is newer than the
        // local row.
        String share = "{'listGuid':'" + list + "','syncStatus':'55','userLists':[{'emailId':'%s','status':'2',"
                + "'statusLmd':'" + (System.currentTimeMillis() + 1000) + "'}]}";

        // Removing the friend's share marks it with status 2 and keeps the list.
        dbHelper.applyCloudSyncChanges(listAnswer("55", String.format(share, "friend@example.org")));
        assertEquals(2, dbHelper.getUserList("friend@example.org", list).getStatus());
        assertEquals("Shared", dbHelper.getListName(list));

        // Removing this account's own TEMP share purges the list and the friend's share with it.
        dbHelper.applyCloudSyncChanges(listAnswer("55", String.format(share, "TEMP")));
        assertNull(dbHelper.getMyList(list));
        assertNull(dbHelper.getUserList("friend@example.org", list));
    }
}

/*
 * Runs DBHelper on the test context's database. Three offline coordinates are stored in order and
 * a delete limited to two rows is applied. The login and session reads are then checked on a store
 * with no login.
 */
package com.fenlerel.driver.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenlerel.driver.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's local store: offline coordinates sent and dropped oldest first; reads before any login. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private final DBHelper db = new DBHelper(TestSupport.context());

    @Test
    public void aLimitedDeleteDropsOnlyThatManyOfTheOldestCoordinates() throws Exception {
        for (int i = 1; i <= 3; i++) db.insertOfflineCoordinatesDetailsFromDB(new JSONObject().put("n", i));
        // The limit is passed as a string. With rows n=1, 2 and 3, it removes n=1 and n=2, the two
        // oldest, and leaves n=3.
        db.deleteSelectedOfflineCoordinatesDetailsFromDB("2");
        JSONArray left = db.getOfflineCoordinatesDetailsFromDB();
        assertEquals(1, left.length());
        assertEquals(3, left.getJSONObject(0).getInt("n"));
    }

    @Test
    public void beforeAnyLoginTheStoredLoginAndSessionAreEmpty() {
        // With no login stored, the getters return objects whose fields are null, not null
        // objects; the vehicle number itself is null.
        assertNull(db.getLoginDetailsFromDB().getUsername());
        assertNull(db.getSessionFromDB().getId());
        assertNull(db.getSessionVehicleNumberFromDB());
    }
}

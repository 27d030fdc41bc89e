/*
 * Adds, lists and deletes custom skin paths in the browser database. A fresh application and
 * database for each test keep the listed skins limited to the ones added here.
 */
package app.data;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class CustomSkinsTest {

    @Before
    public void setUp() throws Exception {
        DataTestSupport.freshApp();
    }

    @Test
    public void skinsAreAddedOnceListedAndDeleted() {
        BrowserDatabase db = BrowserDatabase.getInstance();
        db.insertCustomSkin("/sdcard/skins/a.jpg");
        db.insertCustomSkin("/sdcard/skins/b.jpg");
        // Adding a path a second time must not create a second entry.
        db.insertCustomSkin("/sdcard/skins/a.jpg");
        // Compared as sets because the listing order of the two skins is not under test.
        assertEquals(new HashSet<>(Arrays.asList("/sdcard/skins/a.jpg", "/sdcard/skins/b.jpg")),
                new HashSet<>(db.getCustomSkins()));
        // The size check catches a duplicate row that the set comparison above would hide.
        assertEquals(2, db.getCustomSkins().size());

        db.deleteCustomSkin("/sdcard/skins/a.jpg");
        // After a delete the single remaining entry can be compared as a list.
        assertEquals(Collections.singletonList("/sdcard/skins/b.jpg"), db.getCustomSkins());
    }
}

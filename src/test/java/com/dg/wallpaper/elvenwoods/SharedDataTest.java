/*
 * Exercises the unlock data shared between apps on external storage: per-package lists are merged
 * into one JSON record and copied into this app's unlocks at launch. A separate login record is
 * written there as well and needs mounted storage.
 */
package com.dg.wallpaper.elvenwoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Environment;

import com.dg.wallpaper.elvenwoods.activity.MainActivity;
import com.dg.wallpaper.elvenwoods.utils.SharedData;
import com.dg.wallpaper.elvenwoods.utils.TinyDB;
import com.dg.wallpaper.elvenwoods.utils.UnlockUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedDataTest {

    /**
     * Arrays.asList is fixed-size, so the items are copied into an ArrayList for the code under
     * test to take.
     */
    static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    @Test
    public void sharedUnlocksMergeAndReachThisAppAtLaunch() throws Exception {
        // The writes below go to external storage, which only works once its state reads mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        UnlockUtil.writeSharedFile("com.example.sibling", list("4"));
        UnlockUtil.writeSharedFile(pkg, list("2", "3"));
        // A second write for the same package merges with the first: ["2","3"] then ["3","5"] give
        // ["2","3","5"], keeping the repeated 3 once and the order of first appearance.
        UnlockUtil.writeSharedFile(pkg, list("3", "5"));

        JSONObject shared = new JSONObject(SharedData.loadSharedData());
        assertEquals("[\"2\",\"3\",\"5\"]", shared.getString(pkg));
        // The other package's list stays under its own key, untouched by this package's writes.
        assertEquals("[\"4\"]", shared.getString("com.example.sibling"));

        Context main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity's launch copies only this package's shared list into local unlocks, so 5
        // opens while 4 from the other package does not.
        assertTrue(Global.isUnlocked(main, 5));
        assertFalse(Global.isUnlocked(main, 4));
    }

    @Test
    public void unmountedStorageLeavesUnlocksAsTheyWere() {
        Context context = RuntimeEnvironment.getApplication();
        new TinyDB(context).putListString(UnlockUtil.UNLOCKED_WALLPAPERS, list("7"));
        // Storage is not set mounted here, so the read changes nothing and the local ["7"] stays.
        UnlockUtil.readSharedFile(context);
        assertEquals(list("7"), new TinyDB(context).getListString(UnlockUtil.UNLOCKED_WALLPAPERS));
    }

    @Test
    public void sharedLoginRoundTripsEncryptedAndNeedsStorage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try {
            // Saving the login without mounted storage must throw; any exception type passes.
            SharedData.saveSharedLogin(context, "elf", "hash");
            fail();
        } catch (Exception expected) {
        }

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SharedData.saveSharedLogin(context, "elf", "hash");
        File file = new File(Environment.getExternalStorageDirectory(), "Android/differencegames/flowplay.dat");
        // The file's raw bytes must not contain the username, while loadSharedLogin turns them
        // back into JSON holding both fields.
        assertFalse(new String(Files.readAllBytes(file.toPath())).contains("elf"));
        JSONObject login = new JSONObject(SharedData.loadSharedLogin());
        assertEquals("elf", login.getString("username"));
        assertEquals("hash", login.getString("password"));
    }
}

/*
 * Drives ObbUtil's unpacking of the main OBB from external storage into the app's "auc" directory.
 * Each outcome is read as an ordered series of calls to Lua's global unzipObb: "showObb", progress
 * percentages, then "true" or "false", or "showBaner" once the stored OBB code shows it is
 * unpacked. The tests cover a first unpack and the code it stores, missing, truncated and
 * path-escaping archives, and a path that cannot be read until storage permission is granted.
 */
package kr.raldaria.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import com.adjust.sdk.Adjust;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import start.GameHost;

/** The OBB unpack Lua starts: replies go to Lua's global unzipObb. */
@RunWith(RobolectricTestRunner.class)
public class ObbUtilTest {
    /**
     * Each zip entry holds these 20000 bytes, all 7, filled in setUp.
     */
    private static final byte[] BIG = new byte[20000];
    private File obb;
    private File auc;

    @Before
    public void setUp() {
        GameHost.start();
        // The file name carries version code 1, matching getVersionCode.
        obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.game.platform/main.1.com.game.platform.obb");
        obb.getParentFile().mkdirs();
        auc = new File(GameHost.activity.getFilesDir(), "auc");
        Arrays.fill(BIG, (byte) 7);
    }

    @Test
    public void startObbUnpacksTheObbOnceThenShowsTheBanner() throws IOException {
        assertEquals("1.0", ObbUtil.getVersion());
        assertEquals(1, ObbUtil.getVersionCode());
        zip(obb, "res/a.bin", "res/b.bin");
        // The stored code lives on across tests in the JVM, so it is reset to 0 to force an
        // unpack.
        ObbUtil.saveObbCode(0); // as installed, whatever other tests unpacked
        ObbUtil.startObb();
        assertEquals("showObb", GameHost.luaGlobal("unzipObb"));
        // Two entries give progress 50 after the first and 100 after the second.
        assertEquals("progress|50", GameHost.luaGlobal("unzipObb"));
        assertEquals("progress|100", GameHost.luaGlobal("unzipObb"));
        assertEquals("true", GameHost.luaGlobal("unzipObb"));
        assertArrayEquals(BIG, Files.readAllBytes(new File(auc, "res/b.bin").toPath()));
        // A successful unpack stores the version code, 1 here.
        assertEquals(1, ObbUtil.getObbCode());
        GameHost.idle(200);
        assertTrue(Adjust.EVENTS.containsAll(Arrays.asList("578a5f partner={}", "b42005 partner={}")));

        ObbUtil.startObb();
        // With the code already stored, a second start skips unpacking.
        assertEquals("showBaner", GameHost.luaGlobal("unzipObb"));
    }

    @Test
    public void missingBrokenOrEscapingObbGivesFalse() throws IOException {
        obb.delete();
        ObbUtil.checkObbFile(0);
        assertEquals("showObb", GameHost.luaGlobal("unzipObb"));
        // A missing OBB still shows the unpack UI, then fails.
        assertEquals("false", GameHost.luaGlobal("unzipObb"));

        zip(obb, "x.bin");
        byte[] whole = Files.readAllBytes(obb.toPath());
        // Cutting the archive in half leaves a zip that cannot be read.
        Files.write(obb.toPath(), Arrays.copyOf(whole, whole.length / 2));
        ObbUtil.checkObbFile(0);
        assertEquals("showObb", GameHost.luaGlobal("unzipObb"));
        assertEquals("false", GameHost.luaGlobal("unzipObb"));

        zip(obb, "../escaped.bin");
        ObbUtil.checkObbFile(0);
        assertEquals("showObb", GameHost.luaGlobal("unzipObb"));
        assertEquals("false", GameHost.luaGlobal("unzipObb"));
        // An entry climbing out with ".." fails the unpack, and nothing is written beside auc.
        assertFalse(new File(auc.getParentFile(), "escaped.bin").exists());
    }

    @Test
    public void unreadableObbAsksForStorageThenUnpacks() throws IOException {
        obb.delete();
        // A directory at the OBB path exists but cannot be read as an archive.
        obb.mkdir(); // a directory exists but can't be read as a file
        // Granting both permissions up front lets the permission request answer at once.
        shadowOf(GameHost.activity.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ObbUtil.checkObbFile(0);
        assertEquals("showObb", GameHost.luaGlobal("unzipObb"));
        assertTrue("storage permission asked", Adjust.EVENTS.contains("d4ad95 partner={}"));
        obb.delete();
        zip(obb, "after.bin");
        // Once a real archive replaces the directory, the unpack resumes; a single entry reports
        // only 100.
        assertEquals("progress|100", GameHost.luaGlobal("unzipObb"));
        assertEquals("true", GameHost.luaGlobal("unzipObb"));
        assertTrue(new File(auc, "after.bin").exists());
    }

    private static void zip(File file, String... names) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(BIG);
                out.closeEntry();
            }
        }
    }
}

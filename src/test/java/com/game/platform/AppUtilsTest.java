/*
 * Robolectric tests of AppUtils. Native graphics mode makes Bitmap compression write real image
 * bytes. Each test starts the game host first. The tests cover a clipboard round trip, the
 * multiple-touch switch, conversion between maps and JSON, and saving bitmaps chosen by file
 * extension.
 */
package com.game.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import start.GameHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppUtilsTest {

    @Before
    public void setUp() {
        GameHost.start();
    }

    @Test
    public void setClipTextThenGetClipText() {
        ((ClipboardManager) GameHost.activity.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        assertEquals("an empty clipboard", "", AppUtils.getClipText());
        AppUtils.setClipText("invite code 42");
        // Idled before reading back, since the set is not assumed to take effect at once.
        GameHost.idle(100);
        assertEquals("invite code 42", AppUtils.getClipText());
    }

    @Test
    public void setMultipleTouchTakesOnlyTrue() {
        AppUtils.setMultipleTouch("true");
        GameHost.idle(100);
        assertTrue(GameHost.activity.getGLSurfaceView().isMultipleTouchEnabled());
        // Only the exact lowercase "true" enables multiple touch; "TRUE" switches it off again, so
        // the comparison is case-sensitive.
        AppUtils.setMultipleTouch("TRUE");
        GameHost.idle(100);
        assertFalse(GameHost.activity.getGLSurfaceView().isMultipleTouchEnabled());
    }

    @Test
    public void mapsGoToJsonAndBackAndBadJsonGivesAnEmptyMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("role", "Hero");
        map.put("level", "12");
        // Values come back as strings: the JSON number 7 reads as "7". A null map gives "{}", and
        // unparsable text gives an empty map instead of an exception.
        assertEquals(map, AppUtils.JSONStringToHashMap(AppUtils.HashMapToJSONString(map)));
        assertEquals("{}", AppUtils.HashMapToJSONString(null));
        assertEquals("7", AppUtils.JSONStringToHashMap("{\"n\":7}").get("n"));
        assertTrue(AppUtils.JSONStringToHashMap("{not json").isEmpty());
    }

    @Test
    public void saveBitmapToWritesPngAndJpgAndRefusesOtherNames() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // A nested directory the test never creates, so SaveBitmapTo has to create the missing
        // directories itself.
        File dir = new File(GameHost.activity.getCacheDir(), "shots/new");
        assertTrue(AppUtils.SaveBitmapTo(bitmap, dir + "/a.png"));
        // The first three bytes are checked against the PNG and JPEG signatures, proving the
        // extension picked the format.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N'}, head(new File(dir, "a.png")));
        assertTrue(AppUtils.SaveBitmapTo(bitmap, dir + "/a.jpg"));
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF}, head(new File(dir, "a.jpg")));
        assertTrue("an existing file is replaced", AppUtils.SaveBitmapTo(bitmap, dir + "/a.png"));
        // Only .png and .jpg are accepted; .jpeg returns false and leaves no file behind.
        assertFalse(AppUtils.SaveBitmapTo(bitmap, dir + "/a.jpeg"));
        assertFalse(new File(dir, "a.jpeg").exists());
    }

    /**
     * Reads exactly three bytes; a shorter file fails the assert.
     */
    private static byte[] head(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[3];
            assertEquals(3, in.read(bytes));
            return bytes;
        }
    }
}

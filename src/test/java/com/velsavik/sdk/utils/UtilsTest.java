/*
 * Checks the SDK's helpers. Resource lookups by name fall back to an empty string, null or zero
 * for missing names, and one section of an asset JSON file is read into a map. RSA encryption of
 * text longer than one block is checked, along with MD5 and Base64 output.
 */
package com.velsavik.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resourcesByNameAndMissingNames() {
        assertEquals("google", ResUtils.getStringValue(context, "goat_games_platform"));
        // The Adjust app secret array resource holds 5 entries.
        assertEquals(5, ResUtils.getStringArrayValue(context, "goat_games_adjust_app_secret").length);
        assertTrue(ResUtils.getLayout(context, "goat_layouts_entry") != 0);
        assertEquals("", ResUtils.getStringValue(context, "no_such_setting"));
        assertNull(ResUtils.getStringArrayValue(context, "no_such_array"));
        assertEquals(0, ResUtils.getId(context, "no_such_view"));
    }

    @Test
    public void trackingConfigSectionsAndMissingOnes() {
        Map<String, String> adjust = AssetsUtils.parseJsonToMap(context, "adjust", "goat_games_ad_configs.json");
        assertTrue(adjust.containsKey("sdk_login_success"));
        // A missing section and a missing file both give an empty map.
        assertTrue(AssetsUtils.parseJsonToMap(context, "nothing", "goat_games_ad_configs.json").isEmpty());
        assertTrue(AssetsUtils.parseJsonToMap(context, "adjust", "no_such_file.json").isEmpty());
        // HTML is not JSON: bad JSON gives an empty map, not an exception.
        assertTrue(AssetsUtils.parseJsonToMap(context, "adjust", "goat_privacy_policy_en.html").isEmpty());
    }

    @Test
    public void rsaEncryptsEveryBlockForThePrivateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key gives 128-byte RSA blocks, and PKCS#1 padding leaves at most 117
        // plaintext bytes per block. The 300 bytes of text therefore cannot fit in one block, and
        // the sealed output is a run of 128-byte blocks.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        char[] text = new char[300];
        Arrays.fill(text, 'p');
        String plain = new String(text);

        byte[] sealed = Base64.decode(RSACrypt.encryptByPublicKey(plain,
                Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP)), Base64.NO_WRAP);

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        StringBuilder opened = new StringBuilder();
        // Each 128-byte block is decrypted on its own. Joining the UTF-8 text is exact because 'p'
        // is a single byte, so no block can split a character.
        for (int offset = 0; offset < sealed.length; offset += 128) {
            opened.append(new String(cipher.doFinal(sealed, offset, 128), StandardCharsets.UTF_8));
        }
        assertEquals(plain, opened.toString());
    }

    @Test
    public void digests() {
        // The helper returns lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Crypt.crypt("abc"));
        // The output decodes with NO_WRAP back to the input bytes, so it is unwrapped Base64 of
        // those bytes.
        assertArrayEquals("abc".getBytes(), Base64.decode(SHA1.base64encode("abc".getBytes()), Base64.NO_WRAP));
    }
}

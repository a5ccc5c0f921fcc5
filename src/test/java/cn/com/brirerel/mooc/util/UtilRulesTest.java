/*
 * Checks Validator's password and ID-card rules and FileCrypto's two round trips on files in a
 * TemporaryFolder. In the first, the whole file is encrypted in place and then decrypted to a
 * separate path. In the second, the file head is encrypted and decrypted in place, as playback
 * does.
 */
package cn.com.brirerel.mooc.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void passwordAndIdCardRules() {
        // Six letters and digits pass. Five are too short, "!" is refused, and 17 characters are
        // too long.
        assertTrue(Validator.isValidPassword("abc123"));
        assertFalse(Validator.isValidPassword("abc12"));
        assertFalse(Validator.isValidPassword("abc123!x"));
        assertFalse(Validator.isValidPassword("a234567890123456x"));
        assertTrue(Validator.isValidIdCard("11010519491231002X"));
        // This differs from the valid number only in its first digit, 0. An empty string returns
        // false rather than throwing.
        assertFalse(Validator.isValidIdCard("01010519491231002X"));
        assertFalse(Validator.isValidIdCard(""));
    }

    @Test
    public void encryptedFileCarriesMarkerAndDecryptsBack() throws Exception {
        byte[] data = new byte[2500];
        for (int i = 0; i < data.length; i++) {
            // The cast keeps (i * 7) mod 256, so the 2500 bytes vary instead of repeating one
            // value.
            data[i] = (byte) (i * 7);
        }
        File file = folder.newFile("video.mp4");
        Files.write(file.toPath(), data);
        // A plain file carries no marker before encryptFile runs.
        assertFalse(FileCrypto.hasMarker(file.getPath()));

        FileCrypto.encryptFile(file.getPath());
        assertTrue(FileCrypto.hasMarker(file.getPath()));

        // The "plain" subfolder is never created by the test, so decryptFile is given a path whose
        // folder does not exist yet.
        String out = new File(folder.getRoot(), "plain/video.mp4").getPath();
        FileCrypto.decryptFile(file.getPath(), out);
        assertArrayEquals(data, Files.readAllBytes(new File(out).toPath()));

        // A downloaded video is decrypted in place to play and encrypted again afterwards.
        File played = folder.newFile("played.mp4");
        Files.write(played.toPath(), data);
        FileCrypto.encryptHead(played.getPath());
        // The encrypted bytes are kept so the check below can prove that encrypting again after a
        // decrypt gives identical bytes.
        byte[] stored = Files.readAllBytes(played.toPath());
        FileCrypto.decryptHead(played.getPath());
        assertArrayEquals(data, Files.readAllBytes(played.toPath()));
        FileCrypto.encryptHead(played.getPath());
        assertArrayEquals(stored, Files.readAllBytes(played.toPath()));
    }
}

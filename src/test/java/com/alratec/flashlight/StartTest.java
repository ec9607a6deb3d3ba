/*
 * Checks what MainActivity does on start-up: which page opens, how the channel is stored, and that
 * preferences still open under a newer target SDK. It also checks the channel trailer that
 * ApkChannelReader parses from the end of an APK file. start() is the shared helper that the other
 * test classes use to get a resumed MainActivity. The trailer test writes synthetic files into a
 * TemporaryFolder, first with a plain payload and then with a DES-encrypted one.
 */
package com.alratec.flashlight;

import android.os.Build;
import android.support.v7.app.AppCompatActivity;

import com.alratec.flashlight.utils.ApkChannelReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends FlashlightTestBase {

    /**
     * setup() runs Robolectric's create, start, resume and visible sequence, so callers get a
     * showing activity with its first page attached.
     */
    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void storesTheChannelOnceAndOpensTheLightPageThenTheStoredOne() {
        // Before any activity starts, the stored channel is already "default". After it is
        // overwritten, freshStart(true) leaves "other" in place, which shows the channel is
        // written only once.
        assertTrue(FlashLightApplication.preferences.hasChannel());
        assertEquals("default", FlashLightApplication.preferences.getChannel());
        FlashLightApplication.preferences.setChannel("other");
        freshStart(true);
        assertEquals("other", FlashLightApplication.preferences.getChannel());

        // No page has been stored yet, so the light page opens. The SOS click then becomes the
        // page that the second start restores.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(first.get().getCurrentFragment() instanceof com.alratec.flashlight.fragment.LightFragment);
        assertEquals("手电筒", ((AppCompatActivity) first.get()).getSupportActionBar().getTitle().toString());
        first.get().findViewById(R.id.fab_sos).performClick();
        first.pause().stop().destroy();

        MainActivity second = start();
        assertTrue(second.getCurrentFragment() instanceof com.alratec.flashlight.fragment.SOSFragment);
    }

    @Test
    public void aStoredIdWithoutAPageOpensTheLightPageAndTheAppKeepsWorking() {
        // The stored value matches no page button, so start-up has to fall back to the light page
        // instead of failing.
        FlashLightApplication.preferences.setLastUseFunction(0x7f0affff);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(controller.get().getCurrentFragment() instanceof com.alratec.flashlight.fragment.LightFragment);
        // Saving instance state and then switching pages shows that the activity still responds
        // after a state save, with its title updated to the SOS page's.
        controller.saveInstanceState(new android.os.Bundle());
        controller.get().findViewById(R.id.fab_sos).performClick();
        assertEquals("求救灯", controller.get().getSupportActionBar().getTitle().toString());
    }

    @Test
    public void theSettingsOpenWhereWorldReadableFilesAreRefused() throws Exception {
        // Targeting N makes the framework refuse MODE_WORLD_READABLE with a SecurityException.
        // Clearing ContextImpl's static sSharedPrefsCache forces the next freshStart to open the
        // preferences again under that target, and reading "default" proves they opened.
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
        freshStart(true);
        assertEquals("default", FlashLightApplication.preferences.getChannel());
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** An APK body followed by the channel trailer ApkChannelReader reads from the end. */
    private File apk(byte[] payload, boolean encrypted, String version, String magic) throws Exception {
        // Bytes are written front to back: a six-byte zip-like header, the payload, two
        // little-endian length bytes, a flag byte, the version text, its length as two bytes with
        // the high byte 0, and the magic.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{'P', 'K', 3, 4, 0, 0});
        out.write(payload);
        // For the 20-byte plain JSON this writes 20, 0, then 0 or 1. Only the low 16 bits of the
        // payload length are kept.
        out.write(new byte[]{(byte) payload.length, (byte) (payload.length >> 8), (byte) (encrypted ? 1 : 0)});
        out.write(version.getBytes("UTF-8"));
        // For version "1.1" this writes the bytes 3, 0.
        out.write(new byte[]{(byte) version.length(), 0});
        out.write(magic.getBytes("UTF-8"));
        // The file lives in the rule's temporary folder, which is deleted after the test.
        File file = folder.newFile();
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(out.toByteArray());
        fos.close();
        return file;
    }

    @Test
    public void theChannelIsReadFromTheApkTrailerOnlyWhenItIsThere() throws Exception {
        byte[] plain = "{\"channel\": \"store\"}".getBytes("UTF-8");
        // Only the magic "MCPT" together with version "1.1" yields the JSON. Changing the magic,
        // or the version to "1.0", must make the reader return null. An empty key is passed
        // because the flag marks the payload as plain.
        assertEquals("{\"channel\": \"store\"}", ApkChannelReader.readChannelFile(apk(plain, false, "1.1", "MCPT"), ""));
        assertNull(ApkChannelReader.readChannelFile(apk(plain, false, "1.1", "NONE"), ""));
        assertNull(ApkChannelReader.readChannelFile(apk(plain, false, "1.0", "MCPT"), ""));

        // The payload is encrypted with DES in CBC mode with PKCS5 padding, the key text
        // "12345678" and a fixed 8-byte IV. readChannelFile must decrypt it with the same key text
        // and return null for a different one.
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("12345678".getBytes("UTF-8"))),
                new IvParameterSpec(new byte[]{1, 3, 1, 4, 5, 2, 0, 1}));
        File encrypted = apk(cipher.doFinal(plain), true, "1.1", "MCPT");
        assertEquals("{\"channel\": \"store\"}", ApkChannelReader.readChannelFile(encrypted, "12345678"));
        assertNull("a wrong key reads nothing", ApkChannelReader.readChannelFile(encrypted, "87654321"));
    }
}

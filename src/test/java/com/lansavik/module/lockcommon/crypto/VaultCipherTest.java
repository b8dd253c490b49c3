package com.lansavik.module.lockcommon.crypto;

import static org.junit.Assert.*;

import android.net.Uri;

import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

/** The vault's scrambling: what LockFilesTask writes, what filexm:// reads back, what moving out restores. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VaultCipherTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String name, byte[] data) throws Exception {
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(data); }
        return f;
    }

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        new Random(n).nextBytes(b);
        return b;
    }

    private static byte[] readAll(InputStream in, int chunk) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[chunk];
        int n;
        while ((n = in.read(buf, 0, chunk)) != -1) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    @Test
    public void largeFileScramblesOnlyHeadAndTailAndRoundTrips() throws Exception {
        byte[] plain = random(10_000);
        File f = write("p.jpg", plain);
        File locked = CryptoFiles.encryptWithMark(f, true);
        assertEquals("p.jpg.mxloc", locked.getName());
        byte[] scrambled = Files.readAllBytes(locked.toPath());
        assertFalse(Arrays.equals(Arrays.copyOf(plain, 1024), Arrays.copyOf(scrambled, 1024)));
        assertFalse(Arrays.equals(Arrays.copyOfRange(plain, 8976, 10_000), Arrays.copyOfRange(scrambled, 8976, 10_000)));
        assertArrayEquals(Arrays.copyOfRange(plain, 1024, 8976), Arrays.copyOfRange(scrambled, 1024, 8976));

        File back = CryptoFiles.encrypt(locked, true);
        assertEquals("p.jpg", back.getName());
        assertArrayEquals(plain, Files.readAllBytes(back.toPath()));
    }

    @Test
    public void smallFileIsScrambledWholeAndEmptyFileUntouched() throws Exception {
        byte[] plain = random(2048);
        File f = write("s.png", plain);
        CryptoFiles.encryptWithMark(f, false);
        byte[] s = Files.readAllBytes(f.toPath());
        assertNotEquals(plain[1500], s[1500]);
        CryptoFiles.encrypt(f, false);
        assertArrayEquals(plain, Files.readAllBytes(f.toPath()));

        File empty = write("e.png", new byte[0]);
        assertEquals(0, CryptoFiles.encryptWithMark(empty, false).length());
    }

    @Test
    public void scrambledStreamDecodesWhateverTheReadSizes() throws Exception {
        for (int size : new int[]{100, 2048, 2049, 5000}) {
            byte[] plain = random(size);
            File f = write("v" + size + ".jpg", plain);
            CryptoFiles.encryptWithMark(f, false);
            for (int chunk : new int[]{1, 7, 1000, 4096}) {
                InputStream in = CryptoFiles.wrapStream(Files.newInputStream(f.toPath()), f.length());
                assertArrayEquals("size " + size + " chunk " + chunk, plain, readAll(in, chunk));
            }
            InputStream in = CryptoFiles.wrapStream(Files.newInputStream(f.toPath()), f.length());
            assertEquals(plain[0] & 0xff, in.read());
        }
    }

    @Test
    public void filexmHandlerServesTheDecodedImage() throws Exception {
        byte[] plain = random(4000);
        File f = write(".q.jpg", plain);
        File locked = CryptoFiles.encryptWithMark(f, true);
        String uri = CryptoFiles.toUri(locked);
        assertTrue(uri.startsWith("filexm:///"));

        FileUriHandler handler = new FileUriHandler();
        Request request = new Request.Builder(Uri.parse(uri)).build();
        assertTrue(handler.canHandleRequest(request));
        assertFalse(handler.canHandleRequest(new Request.Builder(Uri.fromFile(locked)).build()));
        RequestHandler.Result result = handler.load(request, 0);
        assertArrayEquals(plain, readAll(result.getStream(), 512));
    }
}

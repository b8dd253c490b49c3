package com.d.b;

import android.app.Application;
import android.graphics.Bitmap;

import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertNotNull;

/** App icons, asset pictures and zip entries load through the app's image loader. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoadersTest {
    @Test
    public void appIconAssetAndZipImagesLoad() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String asset = "lockscreen/default/picture/camera.png";
        File zip = new File(app.getCacheDir(), "theme.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)); InputStream in = app.getAssets().open(asset)) {
            out.putNextEntry(new ZipEntry("other.txt"));
            out.write("x".getBytes());
            out.putNextEntry(new ZipEntry("picture/camera.png"));
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        final Picasso picasso = ImageLoaderProvider.get(app);
        final String[] uris = {ImageUriHelper.forPackage(app.getPackageName()), "file:///android_asset/" + asset,
                "zip://" + zip.getPath() + "?q=picture/camera.png"};
        final Bitmap[] got = new Bitmap[uris.length];
        final Exception[] failure = new Exception[1];
        // Picasso's synchronous get() refuses the main thread.
        Thread t = new Thread(() -> {
            try {
                for (int i = 0; i < uris.length; i++) got[i] = picasso.load(uris[i]).get();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        t.start();
        t.join();
        if (failure[0] != null) throw failure[0];
        for (int i = 0; i < uris.length; i++) assertNotNull(uris[i], got[i]);
    }
}

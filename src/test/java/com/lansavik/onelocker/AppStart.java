package com.lansavik.onelocker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import stubserver.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): does the device's part. Robolectric creates the Application named
 * in the manifest; this finds the launcher activity through the manifest's MAIN/LAUNCHER filter,
 * launches it, lets the main looper run, follows each activity that is started in turn, then prints
 * the activity in front, its title and visible texts, and writes a PNG of its window to
 * target/start.png. Not named *Test, so plain `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final int MAX_HOPS = 10;

    @Test
    public void start() throws Exception {
        // The vendor web APIs are served by the stand-in server on this machine.
        ApiServer server = ApiServer.serve(new File("stubs/data"));
        try {
            launchAndFollow();
        } finally {
            server.stopServing();
        }
    }

    private void launchAndFollow() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new AssertionError("The manifest names no MAIN/LAUNCHER activity");
        }
        String launcher = found.get(0).activityInfo.name;
        Activity front = launch(launcher, main);
        for (int hop = 0; hop < MAX_HOPS; hop++) {
            Intent next = shadowOf(front).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            Activity started = launch(next.getComponent().getClassName(), next);
            if (!front.isFinishing() && started.isFinishing()) {
                break;
            }
            front = started.isFinishing() ? front : started;
        }
        report(front);
    }

    @SuppressWarnings("unchecked")
    private Activity launch(String className, Intent intent) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(className + " is not in the build yet (see the excludes list in pom.xml)");
        }
        System.out.println("launch: " + className);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return controller.get();
    }

    private void report(Activity front) throws Exception {
        ShadowActivity shadow = shadowOf(front);
        System.out.println("front: " + front.getClass().getName() + (front.isFinishing() ? " (finishing)" : ""));
        System.out.println("title: " + front.getTitle());
        View root = front.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("texts:" + texts);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png.getPath());
        }
        if (shadow.getResultCode() != 0) {
            System.out.println("result: " + shadow.getResultCode());
        }
    }

    private void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append("\n  ").append(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}

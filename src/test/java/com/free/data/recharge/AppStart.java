/*
 * Robolectric test that registers a Google account and creates LoginActivity through its full
 * lifecycle against the stub server from AppTestBase. It then drains the main looper and renders
 * the window's decor view into target/app-start.png. It asserts nothing, so it passes whenever
 * startup and drawing don't throw.
 */
package com.free.data.recharge;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the host does: the server stand-in (AppTestBase), then the manifest's Application and its
 * launcher activity in Robolectric; writes a screenshot to target/app-start.png.
 * Run: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        addAccount("user@example.com");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs the work posted during startup, so the drawn screen reflects it.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // Both sizes are at least 1, because createBitmap rejects a zero size, which a view that
        // was never laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path resolved against the working directory; the target directory must
        // already exist.
        try (FileOutputStream out = new FileOutputStream(new File("target/app-start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

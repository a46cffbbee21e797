/*
 * Launch harness rather than an assertion test. It builds MainActivity under Robolectric's native
 * graphics with the external storage documents provider registered. It then prints each visible,
 * non-empty text in the view tree and writes the rendered window as a PNG under target.
 */
package com.ralvoto.autofileorganise;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.externalstorage.ExternalStorageProvider;
import com.ralvoto.autofileorganise.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric as Android would: the launcher activity, with the storage
 * provider stand-in registered. Prints the texts on screen and renders it to target/launch.png.
 * Run through RunApp (the name keeps Surefire from picking it up).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        // Registered before the activity is built, so document URIs with this authority resolve
        // from the first screen on.
        Robolectric.setupContentProvider(ExternalStorageProvider.class, "com.android.externalstorage.documents");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        // The bitmap takes the decor view's laid-out size, which setup and the idle have already
        // fixed.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Resolved against user.dir. mkdirs creates target when it is absent, and each run
        // overwrites the file.
        File out = new File(System.getProperty("user.dir"), "target/launch.png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("rendered " + bitmap.getWidth() + "x" + bitmap.getHeight() + " -> " + out);
    }

    private static void printTexts(View view) {
        // isShown also needs every ancestor visible, so text in hidden containers is skipped;
        // buttons print too, being TextViews.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("shows: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}

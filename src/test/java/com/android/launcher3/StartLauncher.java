/*
 * Starts three activities with Robolectric, draws each window's decor view into a bitmap with
 * native graphics, saves it under target/screens and prints the visible view tree to stdout. show
 * does the capture and printing for one activity. print walks the tree depth first and indents two
 * spaces per level.
 */
package com.android.launcher3;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here: starts the launcher, the settings and the
 * grid chooser as the system would, writes a PNG of each window to target/screens/ and prints
 * each screen's visible views. It asserts nothing. Run: mvn -B test -Dtest=StartLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher {

    @Test
    public void start() throws Exception {
        // setup() takes each activity through create, start, resume and visible, so the decor view
        // has a size before it is drawn.
        show(Robolectric.buildActivity(Launcher.class).setup().get(), "launcher");
        show(Robolectric.buildActivity(SettingsActivity.class).setup().get(), "settings");
        show(Robolectric.buildActivity(SettingGridChangeActivity.class).setup().get(), "grid");
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws for a zero width or height, so this depends on the window
        // having been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // If the folder can't be created, the FileOutputStream constructor below throws
        // FileNotFoundException.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + root.getWidth() + "x" + root.getHeight() + ") -> "
                + file);
        print(root, "  ");
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view without an id prints no #name; a view with one prints its resource entry name.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources()
                .getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

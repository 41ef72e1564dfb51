/*
 * Finds the launcher through the package manager instead of naming a class, runs it with native
 * graphics on a fixed 360x760dp xhdpi screen, then reads results back from the live view tree: the
 * pixels go to a file and each pack row's statistics go to standard output. Nothing is asserted,
 * so the test fails only when a step throws, for example when no launcher resolves or a view id is
 * missing.
 */
package com.fenvidex.codeword;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the default test run): starts the launcher activity that
 * the manifest names, as Android does, lets it resume, saves a PNG of its window under
 * target/screens/ and prints the packs that it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class StartGame {

    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app's own manifest, so no other launcher can be
        // chosen.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        // resolveActivity only names the class; setting it makes the activity receive the same
        // explicit intent the system would hand it.
        launch.setClassName(app, info.activityInfo.name);
        // asSubclass turns a manifest entry that is not an Activity into an immediate
        // ClassCastException.
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Fifty rounds of idling with 10 ms sleeps, about half a second in all, give work running
        // off the main thread time to post results back before the window is drawn.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        View root = activity.getWindow().getDecorView();
        // The decor view has a size only because setup() laid it out; createBitmap throws on a
        // zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the test JVM's working directory and named after the launcher
        // class, so a later run overwrites the file.
        File png = new File("target/screens/" + launcher.getSimpleName() + ".png");
        // The result of mkdirs is ignored; if the directory still doesn't exist, opening the
        // stream below throws.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Started " + info.activityInfo.name + ": " + activity.getTitle() + " (screen: " + png + ")");
        ListView packs = activity.findViewById(ViewIds.packList);
        // Only rows the ListView has currently laid out are children, so packs off screen are not
        // printed.
        for (int i = 0; i < packs.getChildCount(); i++) {
            View row = packs.getChildAt(i);
            // A row lacking any of the five ids gives a NullPointerException here.
            System.out.println(((TextView) row.findViewById(ViewIds.packName)).getText() + ": not started "
                    + ((TextView) row.findViewById(ViewIds.stat1)).getText() + ", started "
                    + ((TextView) row.findViewById(ViewIds.stat2)).getText() + ", solved "
                    + ((TextView) row.findViewById(ViewIds.stat3)).getText() + ", hidden "
                    + ((TextView) row.findViewById(ViewIds.stat4)).getText());
        }
    }
}

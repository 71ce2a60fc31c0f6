/*
 * Finds the launcher activity through the package manager instead of naming it, starts it while
 * BackendTest's backend runs, prints the screen's texts depth first, and renders the decor view
 * into a PNG.
 */
package com.evnelin.yourtaxi;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the host's part. With the backend's stand-in running (BackendTest), it starts
 * the manifest's launcher activity, prints the texts on its screen and saves the screen as
 * target/launcher.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends BackendTest {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // Takes the first activity matching MAIN and LAUNCHER in this package. If the manifest
        // declares none, get(0) throws IndexOutOfBoundsException.
        ActivityInfo launcher = context.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo;
        launch.setClassName(context, launcher.name);
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class), launch)
                .setup().get();
        // One idle runs the callbacks already posted during startup. Answers still on the network
        // may not have arrived yet.
        shadowOf(getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        // NATIVE graphics mode lets draw produce real pixels. The bitmap takes the decor view's
        // laid-out size, and createBitmap throws if either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, because FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/launcher.png");
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // An empty text prints its hint in brackets, and a missing hint prints [null].
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Builds the activity after starting the stub, adding a store and, by default, a default keyboard
 * at version 100. It then advances the main looper's clock: one second to capture the splash, then
 * the configured splash time. Without a keyboard it prints the started store intent and whether
 * the activity is finishing, and stops. With one, it waits for the gallery list to fill, gives
 * image loading about two seconds of mixed looper and real time, then prints the screen's texts,
 * the row count, a screenshot path and the stub's request log.
 */
package com.talrabex.android.input.simeji.theme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.sticker.emotionalemojisticker.R;
import com.talrabex.android.input.simeji.theme.template.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start command (see README): starts the app as a user does, on a device with the keyboard
 * (or without it, with -Dno.keyboard=true), against the stub server; writes target/splash.png and
 * target/main.png and prints what is on screen. Kept out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.stub();
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case,
        // so the keyboard is installed otherwise.
        boolean keyboard = !Boolean.getBoolean("no.keyboard");
        AppHost.installStore();
        if (keyboard) {
            AppHost.installKeyboard(100, true);
        }
        final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idleFor(1000);
        System.out.println("== Splash");
        printTexts(activity.getWindow().getDecorView());
        screenshot(activity, "splash.png");

        // splash_time is added on top of the first second, carrying the looper past the splash's
        // end.
        AppHost.idleFor(Long.parseLong(activity.getString(R.string.splash_time)));
        if (!keyboard) {
            // Null when no activity was started, and printed as null.
            Intent store = shadowOf(activity).getNextStartedActivity();
            System.out.println("== No keyboard: store page asked: " + (store == null ? null : store.getData()));
            System.out.println("== Activity finishing: " + activity.isFinishing());
            return;
        }
        AppHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A count above 2 is taken as the gallery data having arrived.
                ListView list = (ListView) activity.findViewById(R.id.gallery_list);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 2;
            }
        }, 15000);
        // lets Fresco fetch and show the previews
        for (int i = 0; i < 50; i++) {
            // Alternates looper clock with real sleep. Fresco decodes on background threads and
            // posts to the main thread, and those posts only run when the looper is idled.
            AppHost.idleFor(20);
            Thread.sleep(20);
        }
        System.out.println("== Main screen");
        printTexts(activity.getWindow().getDecorView());
        ListView list = (ListView) activity.findViewById(R.id.gallery_list);
        System.out.println("== List rows (with the header): " + list.getAdapter().getCount());
        screenshot(activity, "main.png");
        System.out.println("== Stub requests");
        for (String request : AppHost.stub().getRequests()) {
            System.out.println("  " + request);
        }
    }

    /**
     * Depth-first walk that prints non-empty texts. isShown is false when the view or any ancestor
     * is not visible, so hidden subtrees are skipped whole.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; the qualifiers give a 360x640 dp screen at xhdpi
        // (2x), that is 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File file = new File("target", name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== Wrote " + file.getAbsolutePath());
    }
}

package com.dralerex.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dralerex.app.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, with the server stand-in: launches the launcher activity, taps
 * through the wizard, waits out the splash, then prints the screen it ends on and saves its picture
 * (the system property app.screenshot names the file). Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity main = StandIn.launch();
        final View screen = main.getWindow().getDecorView();
        // More than 10 texts is taken to mean the list rows are shown, not only the tabs.
        StandIn.idleUntil("the first tab's articles", () -> StandIn.texts(screen).size() > 10);
        // Picasso delivers the list's pictures from its own threads.
        Thread.sleep(1000);
        // Then a second of looper time is run so the pictures handed to the main thread get drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Screen: " + main.getClass().getName());
        for (String text : StandIn.texts(screen)) {
            System.out.println("  " + text);
        }
        // The view's laid-out size; createBitmap throws if the width or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Fails with a NullPointerException when app.screenshot is not set.
        File file = new File(System.getProperty("app.screenshot"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file);
    }
}

/*
 * A runnable example rather than a test: it asserts nothing, but it renders one real frame for a
 * person to look at. It seeds the clock and battery as the system would, starts the engine through
 * the same call order the tests use, lets the main looper run so the timer draws frames, then
 * saves the bitmap and prints the frame count.
 */
package com.belrelia.chamberofanubiswatchface;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.WindowInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.Instant;

/**
 * Starts the watch face as Wear OS would on a 400 x 400 watch, lets it run for two seconds and
 * writes its last frame to target/watchface.png. Run: mvn test -Dtest=WatchFaceExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceExample {

    @Test
    public void start() throws Exception {
        // Uses the real current time, so the image shows the time the example was run.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // Sent before the service is set up; being sticky, it is still there when the face
        // registers for battery changes. 80 of 100 is 80 percent.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED)
                        .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                        .putExtra(BatteryManager.EXTRA_SCALE, 100));
        AnalogWatchFaceService service = Robolectric.setupService(AnalogWatchFaceService.class);

        AnalogWatchFaceService.Engine engine = service.onCreateEngine();
        BitmapSurfaceHolder screen = new BitmapSurfaceHolder(400, 400);
        engine.onCreate(screen);
        engine.onApplyWindowInsets(new WindowInsets.Builder().build());
        engine.onSurfaceChanged(screen, PixelFormat.RGBA_8888, 400, 400);
        // No properties are set, so the face uses whatever it assumes when they are missing.
        engine.onPropertiesChanged(new Bundle());
        engine.onVisibilityChanged(true);
        // About 117 frames at 17 ms, enough for animations to move from their start.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        // A relative path, resolved against the working directory the test runs in.
        File out = new File("target/watchface.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            screen.bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Watch face drawn (" + screen.framesPosted + " frames): "
                + out.getAbsolutePath());
    }
}

/*
 * Sleeps in short steps and drains Robolectric's main looper after each, so callbacks posted from
 * other threads run between checks.
 */
package comida.clock.wallpaper.leather;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Lets background work (AsyncTasks, the ads loader's threads) finish and hand back to the main looper. */
final class Waiting {

    static void until(BooleanSupplier done) throws InterruptedException {
        // At most 500 steps of 10 ms, about 5 s; a condition already true skips the loop.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("waited 5 s", done.getAsBoolean());
    }

    /** For work whose end shows nothing: gives it a second. */
    static void aSecond() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

/*
 * Runs the real wallpaper engine under Robolectric's native graphics, swapping its surface for one
 * that hands out a Canvas over the screen bitmap, so every frame the engine draws can be read back
 * pixel by pixel. Hands are found by colour: angleOf averages the direction from the centre of the
 * matching pixels, and the tests compare that with the clock time read around each frame. The
 * service's static fields are zeroed before each test so that one test's values can't reach the
 * next.
 */
package comida.clock.wallpaper.leather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;

import com.android.internal.view.BaseSurfaceHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

import comida.clock.wallpaper.leather.util.ClockPreferences;

/** W1: the engine draws through its own surface holder into a bitmap, as the system would show it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWallpaperServiceTest {

    private static final int WIDTH = 480;
    private static final int HEIGHT = 800;
    /**
     * The colour each hand is drawn in; angleOf matches pixels near these, not exactly equal to
     * them.
     */
    private static final int HOUR_HAND = Color.rgb(0x1A, 0x1A, 0x66);
    private static final int MINUTE_HAND = Color.rgb(0x1E, 0x6B, 0x1E);
    private static final int SECOND_HAND = Color.rgb(0xFF, 0x00, 0x00);

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Sized to the surface given to onSurfaceChanged; each frame is drawn straight into it.
     */
    private final Bitmap screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    /**
     * Counts lockCanvas calls, one per frame drawn.
     */
    private int frames;
    private MyWallpaperService service;

    @Before
    public void resetStatics() {
        // The service keeps its last choices and the screen size in static fields, which outlive a
        // single test.
        MyWallpaperService.lastBackground = 0;
        MyWallpaperService.lastClockStyle = 0;
        MyWallpaperService.lastSize = 0;
        MyWallpaperService.screenWidth = 0;
        MyWallpaperService.screenHeight = 0;
    }

    private void start() throws Exception {
        service = Robolectric.setupService(MyWallpaperService.class);
        // The engine is built by the service the same way the system would request it.
        WallpaperService.Engine engine = service.onCreateEngine();
        // The frame that the engine posts first runs before any surface or screen size exists.
        shadowOf(Looper.getMainLooper()).idle();
        // Sets the framework engine's private mDrawingAllowed flag through reflection before the
        // surface is supplied.
        Field drawingAllowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
        drawingAllowed.setAccessible(true);
        drawingAllowed.setBoolean(engine, true);
        BaseSurfaceHolder holder = (BaseSurfaceHolder) engine.getSurfaceHolder();
        // Each lockCanvas erases the bitmap to transparent first, so pixels left from an earlier
        // frame can't pass for hands.
        holder.mSurface = new Surface() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                frames++;
                screen.eraseColor(Color.TRANSPARENT);
                return new Canvas(screen);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
            }
        };
        // Reports a 480 by 800 surface, the size the engine then draws to.
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        // Idling runs the frame that the surface change brings on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The angle, clockwise from 12, of the pixels of one hand's colour away from the centre, or NaN. */
    private double angleOf(int color) {
        // x and y sum unit vectors, so the result is the mean direction, not skewed by how far out
        // a pixel lies.
        double x = 0, y = 0;
        for (int py = 0; py < HEIGHT; py++) {
            for (int px = 0; px < WIDTH; px++) {
                int c = screen.getPixel(px, py);
                // dx and dy are measured from the screen centre, with y growing downwards.
                int dx = px - WIDTH / 2, dy = py - HEIGHT / 2;
                // A pixel matches when its summed RGB distance to the colour is under 40 and it
                // lies more than 30 pixels from the centre (900 is 30 squared), which leaves the
                // centre out.
                if (Math.abs(Color.red(c) - Color.red(color)) + Math.abs(Color.green(c) - Color.green(color))
                        + Math.abs(Color.blue(c) - Color.blue(color)) < 40 && dx * dx + dy * dy > 900) {
                    // atan2(dx, -dy) measures clockwise from 12: straight above the centre (dx 0,
                    // dy -30) gives 0, straight right (dx 30, dy 0) gives 90, straight left gives
                    // -90.
                    x += Math.cos(Math.atan2(dx, -dy));
                    y += Math.sin(Math.atan2(dx, -dy));
                }
            }
        }
        // NaN when no pixel matched; otherwise adding 360 and taking % 360 turns -90 into 270, so
        // angles run from 0 to 360.
        return x == 0 && y == 0 ? Double.NaN : (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    private static void assertAngle(String hand, double expected, double actual) {
        // The shorter way round the circle is taken, so 359 against 1 is 2 degrees off and passes
        // the 3-degree tolerance.
        double delta = Math.abs(expected - actual) % 360;
        assertTrue(hand + " at " + actual + ", expected " + expected, Math.min(delta, 360 - delta) < 3);
    }

    /**
     * Draws the next frame, due after the given delay, within one second of the clock, and checks
     * the hands against that time; the second hand with the milliseconds when sweeping.
     */
    private void assertHandsAtTheTime(long frameDelay, boolean sweep) {
        Calendar before, after;
        // Loops when the second changed while the frame ran, since the second the hands show would
        // then be uncertain.
        do {
            before = Calendar.getInstance();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(frameDelay));
            after = Calendar.getInstance();
        } while (after.get(Calendar.SECOND) != before.get(Calendar.SECOND));
        int minute = before.get(Calendar.MINUTE), second = before.get(Calendar.SECOND);
        // 30 degrees per hour plus half a degree per minute, with integer division; e.g. 3:20
        // gives 90 + 10 = 100.
        assertAngle("hour hand", before.get(Calendar.HOUR) * 30 + minute / 2, angleOf(HOUR_HAND));
        // 6 degrees per minute plus one per 10 seconds, truncated; e.g. 20 minutes 45 seconds
        // gives 120 + 4 = 124.
        assertAngle("minute hand", minute * 6 + second / 10, angleOf(MINUTE_HAND));
        double secondHand = angleOf(SECOND_HAND);
        if (sweep) {
            // Uses the midpoint of the milliseconds before and after the frame; e.g. 15 s with 400
            // and 600 ms gives 90 + 3 = 93 degrees.
            double ms = (before.get(Calendar.MILLISECOND) + after.get(Calendar.MILLISECOND)) / 2.0;
            assertAngle("second hand", second * 6 + 6 * ms / 1000, secondHand);
        } else {
            // Ticking, the hand sits on whole seconds, 6 degrees each.
            assertAngle("second hand", second * 6, secondHand);
        }
    }

    @Test
    public void drawsTheChosenBackgroundAndDialWithTheHandsAtTheTime() throws Exception {
        // Saved before start so that the very first frame already uses them.
        ClockPreferences.saveBackgroundPosition(context, 1);
        ClockPreferences.saveClockPosition(context, 2);
        ClockPreferences.setSize(context, 20);
        start();
        // 200 ms is the ticking frame interval that the timing test checks.
        assertHandsAtTheTime(200, false);

        // Opposite corners show the chosen background covering the whole screen.
        assertEquals(Color.rgb(0x1E, 0x4D, 0x38), screen.getPixel(5, 5));
        assertEquals(Color.rgb(0x1E, 0x4D, 0x38), screen.getPixel(WIDTH - 5, HEIGHT - 5));
        // The dial: 3 * 20 + 160 = 220 dp across (density 1), centred.
        assertEquals(Color.rgb(0x9E, 0xC9, 0xE8), screen.getPixel(WIDTH / 2 - 107, HEIGHT / 2));
        // A 220 dp dial has radius 110: 107 from the centre falls inside it, 113 outside on the
        // background.
        assertEquals(Color.rgb(0x1E, 0x4D, 0x38), screen.getPixel(WIDTH / 2 - 113, HEIGHT / 2));
        // The same inside check, straight below the centre.
        assertEquals(Color.rgb(0x9E, 0xC9, 0xE8), screen.getPixel(WIDTH / 2, HEIGHT / 2 + 107));
    }

    @Test
    public void sweepingSecondHandStandsAtItsOwnAngleWithTheMilliseconds() throws Exception {
        ClockPreferences.setSecondAnimation(context, true);
        start();
        assertHandsAtTheTime(1, true);
    }

    @Test
    public void reloadsAndRescalesAfterAStyleSizeOrBackgroundChange() throws Exception {
        start();
        // Changed after the engine has started, so the next frame must pick them up without a
        // restart.
        ClockPreferences.saveClockPosition(context, 1);
        ClockPreferences.setSize(context, 45);
        ClockPreferences.saveBackgroundPosition(context, 2);
        // One ticking interval lets the engine draw again and notice the changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // (3 * 45 + 160) = 295 dp, times the density and rounded; at density 1 that is 295 pixels.
        int dimen = Math.round((3 * 45 + 160) * context.getResources().getDisplayMetrics().density);
        assertEquals(dimen, service.dial.getWidth());
        // The second hand is scaled to the same side as the dial, checked here by its height.
        assertEquals(dimen, service.secondHand.getHeight());
        // The centre matches the style 1 dial colour, so the image was reloaded and not only
        // rescaled.
        assertEquals(Color.rgb(0xF2, 0xE3, 0x94), service.dial.getPixel(dimen / 2, dimen / 2));
        // The corner now shows background 2.
        assertEquals(Color.rgb(0x2B, 0x2B, 0x5A), screen.getPixel(5, 5));
    }

    @Test
    public void drawsNoSecondHandWhenShowSecondIsOff() throws Exception {
        ClockPreferences.setShowSecond(context, false);
        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // NaN means no second-hand pixel anywhere on the frame, while the minute hand check shows
        // a frame was in fact drawn.
        assertTrue(Double.isNaN(angleOf(SECOND_HAND)));
        assertTrue(!Double.isNaN(angleOf(MINUTE_HAND)));
    }

    @Test
    public void sweepRedrawsEveryMillisecondAndTickingEvery200() throws Exception {
        ClockPreferences.setSecondAnimation(context, true);
        start();
        // Counted from after start, so only the frames drawn by the timing below are compared.
        int drawn = frames;
        // Sweeping, 1 ms of time brings exactly one more frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(drawn + 1, frames);

        ClockPreferences.setSecondAnimation(context, false);
        // This 1 ms runs the frame queued while sweeping (drawn + 2); that frame sees sweep off
        // and queues the next one 200 ms later, so the following 199 ms draw nothing and one more
        // millisecond brings drawn + 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        assertEquals(drawn + 2, frames);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(drawn + 3, frames);
    }
}

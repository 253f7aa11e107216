/*
 * Robolectric tests that start SettingsActivity and the two pickers, and follow each screen change
 * through the intent the finishing screen started, building the next screen from it. Every image
 * check reads the centre pixel of the bitmap an ImageView shows and compares it with the colour of
 * the shipped image: three dials, three backgrounds and two check images. Preferences are set
 * through ClockPreferences before a screen starts, since each screen reads them when it is
 * created.
 */
package comida.clock.wallpaper.leather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import comida.clock.wallpaper.leather.util.ClockPreferences;

/** S1 to S7: the settings screen and its two pickers, as the user moves between them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest {

    private static final int CHECK = Color.rgb(0x2E, 0x9E, 0x44);
    private static final int UNCHECK = Color.rgb(0xB0, 0xB0, 0xB0);
    /**
     * Index i holds the centre colour of clock style i, and of background i below; three of each
     * are shipped.
     */
    private static final int[] DIALS = {Color.rgb(0xD9, 0xB3, 0x8C), Color.rgb(0xF2, 0xE3, 0x94), Color.rgb(0x9E, 0xC9, 0xE8)};
    private static final int[] BACKGROUNDS = {Color.rgb(0x5A, 0x36, 0x20), Color.rgb(0x1E, 0x4D, 0x38), Color.rgb(0x2B, 0x2B, 0x5A)};

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void emptyThePickersCaches() {
        // The caches are static, so a picker in one test could otherwise find images loaded by
        // another.
        AppConstants.clockBitmaps.clear();
        AppConstants.backgroundBitmaps.clear();
    }

    private static int centreColor(ImageView image) {
        // Reads the bitmap behind the drawable, not the view's pixels, so the view's size and
        // scaling don't matter.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        // The started intent must name the expected class; the same intent then builds and resumes
        // that screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static void assertLoaded(GridView grid) throws InterruptedException {
        // Loaded means an adapter holding three entries and a ProgressDialog that was shown and is
        // now closed.
        Waiting.until(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private SettingsActivity startSettings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static void collectTextViews(View view, java.util.List<TextView> found) {
        // Only TextViews with an id are counted, found by recursing through every ViewGroup.
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTextViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void showsTheStoredSettingsInTheShippedFont() {
        // Every setting is saved away from its default, so each one shown proves the stored value
        // was read.
        ClockPreferences.saveBackgroundPosition(context, 1);
        ClockPreferences.saveClockPosition(context, 2);
        ClockPreferences.setSize(context, 30);
        ClockPreferences.setShowSecond(context, false);
        ClockPreferences.setSecondAnimation(context, true);
        SettingsActivity settings = startSettings();

        assertEquals(BACKGROUNDS[1], centreColor(settings.backgroundImage));
        assertEquals(DIALS[2], centreColor(settings.clockStyleImage));
        assertEquals(30, settings.sizeSeekBar.getProgress());
        // The size slider runs from 0 to 60.
        assertEquals(60, settings.sizeSeekBar.getMax());
        // showSecond saved false shows the unchecked image, sweep saved true the checked one.
        assertEquals(UNCHECK, centreColor(settings.showSecondImage));
        assertEquals(CHECK, centreColor(settings.secondAnimationImage));

        java.util.List<TextView> texts = new java.util.ArrayList<>();
        collectTextViews(settings.getWindow().getDecorView(), texts);
        // Adding or removing a TextView with an id on this screen changes this count.
        assertEquals(13, texts.size());
        Typeface font = texts.get(0).getTypeface();
        // Each view must hold the very same Typeface instance, and it must differ from the default
        // one.
        assertNotEquals(Typeface.DEFAULT, font);
        for (TextView text : texts) {
            assertSame(font, text.getTypeface());
        }
    }

    @Test
    public void clockStylePickerListsTheShippedFacesAndSavesTheTappedOne() throws Exception {
        SettingsActivity settings = startSettings();
        settings.clockStyleLayout.performClick();
        // Settings finishes as it opens the picker, so going back later means starting settings
        // anew.
        assertTrue(settings.isFinishing());

        ClockSelectionActivity picker = next(settings, ClockSelectionActivity.class);
        assertLoaded(picker.clockGrid);
        // The banner shows because a network is active by default, as
        // bannerIsShownOnlyWithANetwork also checks.
        assertEquals(View.VISIBLE, picker.adView.getVisibility());
        // Position 1 is saved as style 1, since grid positions and image indexes are the same.
        picker.clockGrid.performItemClick(null, 1, 1);
        assertEquals(1, ClockPreferences.getClockStyle(context));
        assertTrue(picker.isFinishing());
        // The settings screen that the picker opens shows dial 1, read back from the saved
        // preference.
        assertEquals(DIALS[1], centreColor(next(picker, SettingsActivity.class).clockStyleImage));
    }

    @Test
    public void backgroundPickerListsTheShippedBackgroundsAndSavesTheTappedOne() throws Exception {
        SettingsActivity settings = startSettings();
        settings.backgroundLayout.performClick();
        assertTrue(settings.isFinishing());

        BackgroundSelectionActivity picker = next(settings, BackgroundSelectionActivity.class);
        assertLoaded(picker.backgroundGrid);
        // Position 2 is saved as background 2, the last of the three.
        picker.backgroundGrid.performItemClick(null, 2, 2);
        assertEquals(2, ClockPreferences.getBackground(context));
        assertTrue(picker.isFinishing());
        assertEquals(BACKGROUNDS[2], centreColor(next(picker, SettingsActivity.class).backgroundImage));
    }

    @Test
    public void eachSliderStepIsSaved() {
        SettingsActivity settings = startSettings();
        // setProgress from code still fires the change listener, so each step is saved, not only
        // the last one.
        settings.sizeSeekBar.setProgress(45);
        assertEquals(45, ClockPreferences.getSize(context));
        settings.sizeSeekBar.setProgress(12);
        assertEquals(12, ClockPreferences.getSize(context));
    }

    @Test
    public void tappingARowFlipsTheStoredValueAndItsCheckImage() {
        SettingsActivity settings = startSettings();
        // Each tap flips both the stored flag and the row's check image; a second tap restores
        // both.
        settings.showSecondLayout.performClick();
        assertFalse(ClockPreferences.isShowSecond(context));
        assertEquals(UNCHECK, centreColor(settings.showSecondImage));
        settings.showSecondLayout.performClick();
        assertTrue(ClockPreferences.isShowSecond(context));
        assertEquals(CHECK, centreColor(settings.showSecondImage));

        settings.secondAnimationLayout.performClick();
        assertTrue(ClockPreferences.isSecondAnimation(context));
        assertEquals(CHECK, centreColor(settings.secondAnimationImage));
        settings.secondAnimationLayout.performClick();
        assertFalse(ClockPreferences.isSecondAnimation(context));
        assertEquals(UNCHECK, centreColor(settings.secondAnimationImage));
    }

    @Test
    public void backFinishesSettingsAndTakesThePickersBackToSettings() throws Exception {
        SettingsActivity settings = startSettings();
        // The back button and the back key both finish settings.
        settings.backButton.performClick();
        assertTrue(settings.isFinishing());
        settings = startSettings();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());

        // Pickers started without an intent still load, and their back opens a new settings screen
        // rather than only finishing.
        ClockSelectionActivity clockPicker = Robolectric.buildActivity(ClockSelectionActivity.class).setup().get();
        assertLoaded(clockPicker.clockGrid);
        clockPicker.backButton.performClick();
        assertTrue(clockPicker.isFinishing());
        next(clockPicker, SettingsActivity.class);

        BackgroundSelectionActivity backgroundPicker = Robolectric.buildActivity(BackgroundSelectionActivity.class).setup().get();
        assertLoaded(backgroundPicker.backgroundGrid);
        backgroundPicker.onBackPressed();
        assertTrue(backgroundPicker.isFinishing());
        next(backgroundPicker, SettingsActivity.class);
    }

    @Test
    public void bannerIsShownOnlyWithANetwork() {
        assertEquals(View.VISIBLE, startSettings().adView.getVisibility());
        // Clearing the active network makes the next settings screen hide its banner.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, startSettings().adView.getVisibility());
    }
}

/*
 * Draws an analog clock live wallpaper: a background stretched to the surface, a centred dial and
 * three hands rotated to the current time. onCreateEngine loads and scales the bitmaps from
 * ClockPreferences, onSurfaceChanged records the surface size, and the engine's drawFrame then
 * loops on a Handler. Every frame rereads the preferences and reloads the background or the dial
 * set only when an id or the size differs from the static last* values, so changes made in
 * settings appear without a new engine. The bitmaps live in service fields that the inner engine
 * reads and replaces.
 */
package comida.clock.wallpaper.leather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.Calendar;

import comida.clock.wallpaper.leather.MitUtils.loader.BitmapLoader;
import comida.clock.wallpaper.leather.util.ClockPreferences;

public class MyWallpaperService extends WallpaperService {

	/**
	 * Owned by the service but replaced by the engine whenever a reload happens; the hand bitmaps
	 * are scaled to the dial's square size so they share its centre.
	 */
	Bitmap background;
	Bitmap dial;
	Bitmap hourHand;
	Bitmap minuteHand;
	Bitmap secondHand;
	ClockEngine engine;

	/**
	 * These are static, so they outlive a single engine. They start at 0, so the first frame drawn
	 * on a surface reloads any background or style whose id is not 0.
	 */
	static int lastBackground;
	static int lastSize;
	static int lastClockStyle;

	/**
	 * Written only by onSurfaceChanged and used to centre everything; both stay 0 until the first
	 * surface change.
	 */
	static int screenWidth;
	static int screenHeight;
	static Context appContext;

	BitmapLoader imageLoader;

	@Override
	public Engine onCreateEngine() {
		// The engine constructor only posts the first frame; it runs after this method returns on
		// the same looper, by which time imageLoader and the bitmaps below are set.
		appContext = this;
		engine = new ClockEngine();
		imageLoader = new BitmapLoader(appContext);

		int backgroundId = ClockPreferences.getBackground(appContext);
		Log.e("TAG", "onCreateEngine: " + backgroundId);

		background = imageLoader.loadBackground(backgroundId);

		dial = imageLoader.loadDial(ClockPreferences.getClockStyle(appContext));
		hourHand = imageLoader.loadHourHand(ClockPreferences.getClockStyle(appContext));
		minuteHand = imageLoader.loadMinuteHand(ClockPreferences.getClockStyle(appContext));
		secondHand = imageLoader.loadSecondHand(ClockPreferences.getClockStyle(appContext));

		// Size maps linearly to a square side in dp, e.g. size 20 gives 3*20+160 = 220 dp; the
		// settings slider's 0 to 60 range spans 160 to 340 dp.
		int dimen = dipToPx(3 * ClockPreferences.getSize(appContext) + 160);

		dial = scaleBitmap(dial, dimen, dimen);
		hourHand = scaleBitmap(hourHand, dimen, dimen);
		minuteHand = scaleBitmap(minuteHand, dimen, dimen);
		secondHand = scaleBitmap(secondHand, dimen, dimen);

		return engine;
	}

	/**
	 * Scales each axis on its own, so the result is exactly desiredWidth by desiredHeight whatever
	 * the source aspect; e.g. a 512x512 image to 440 uses 0.859 on both axes.
	 */
	private Bitmap scaleBitmap(Bitmap originalImage, int desiredHeight,
			int desiredWidth) {
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();
		float scaleWidth = ((float) desiredWidth) / width;
		float scaleHeight = ((float) desiredHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);
		// "RECREATE" THE NEW BITMAP
		return Bitmap.createBitmap(originalImage, 0, 0, width,
				height, matrix, false);
	}

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel: 220 dp at density 2 gives 440.5,
	 * truncated to 440.
	 */
	private int dipToPx(float dipValue) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return (int) (dipValue * metrics.density + 0.5f);
	}

	private class ClockEngine extends Engine {

		/**
		 * Bound to the looper of the thread that builds the engine; drawRunnable reposts itself
		 * from drawFrame, so one handler drives the whole animation.
		 */
		private final Handler handler = new Handler();
		private final Runnable drawRunnable = new Runnable() {
			@Override
			public void run() {
				drawFrame();
			}
		};
		/**
		 * Starts true so the constructor's first post keeps looping before any visibility
		 * callback; until a surface exists lockCanvas returns null and the frame is skipped but
		 * still rescheduled.
		 */
		private boolean visible = true;

		int clockStyle = 0;
		/**
		 * This int shadows the service's background bitmap, which is why the bitmap is always
		 * reached through MyWallpaperService.this.
		 */
		int background = 0;
		int size = 0;
		private Paint paint;

		public ClockEngine() {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			handler.post(drawRunnable);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				// Posting restarts the loop; removing the pending callback stops it while hidden.
				handler.post(drawRunnable);
			} else {
				handler.removeCallbacks(drawRunnable);
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing visible stops drawFrame from rescheduling if a frame is already running.
			this.visible = false;
			handler.removeCallbacks(drawRunnable);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {

			screenWidth = width;
			screenHeight = height;

			// Stretches the current bitmap to the new surface; later reloads in drawFrame reuse
			// the stored screen size.
			MyWallpaperService.this.background = Bitmap.createScaledBitmap(
					MyWallpaperService.this.background, width, height, true);

			Log.i("OnsurfaceChange", "called");
			super.onSurfaceChanged(holder, format, width, height);
		}

		private void drawFrame() {

			clockStyle = ClockPreferences.getClockStyle(appContext);
			background = ClockPreferences.getBackground(appContext);
			size = ClockPreferences.getSize(appContext);

			// Before onSurfaceChanged the screen size is 0, so the reload waits for the first frame
			// that has one.
			if (lastBackground != background && screenWidth > 0 && screenHeight > 0) {

				MyWallpaperService.this.background = Bitmap.createScaledBitmap(
						imageLoader.loadBackground(ClockPreferences.getBackground(appContext)),
						screenWidth, screenHeight, true);
				lastBackground = background;

			}

			final SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;
			try {
				// Returns null while the surface is not ready, in which case nothing is drawn this
				// frame.
				canvas = holder.lockCanvas();
				if (canvas != null) {

					Calendar calendar = Calendar.getInstance();
					// HOUR runs 0 to 11, so twelve o'clock gives 0 degrees.
					int hour = calendar.get(Calendar.HOUR);
					int minute = calendar.get(Calendar.MINUTE);
					int second = calendar.get(Calendar.SECOND);
					int mSec = calendar.get(Calendar.MILLISECOND);

					// Drawn at full surface size first so it covers the previous frame.
					canvas.drawBitmap(MyWallpaperService.this.background, 0, 0, paint);

					// Compared with the static last values, so a style or size change made in
					// settings is picked up on the next frame.
					if (lastClockStyle != clockStyle || lastSize != size) {

						dial = imageLoader.loadDial(ClockPreferences
								.getClockStyle(appContext));
						hourHand = imageLoader.loadHourHand(ClockPreferences
								.getClockStyle(appContext));
						minuteHand = imageLoader.loadMinuteHand(ClockPreferences
								.getClockStyle(appContext));
						secondHand = imageLoader.loadSecondHand(ClockPreferences
								.getClockStyle(appContext));

						int dimen = dipToPx(3 * ClockPreferences
								.getSize(appContext) + 160);

						dial = scaleBitmap(dial, dimen, dimen);
						hourHand = scaleBitmap(hourHand, dimen, dimen);
						minuteHand = scaleBitmap(minuteHand, dimen, dimen);
						secondHand = scaleBitmap(secondHand, dimen, dimen);

						lastClockStyle = clockStyle;
						lastSize = size;

					}

					// Centred on the surface: with width 1080 and a 440 px dial, x = 540 - 220 =
					// 320.
					canvas.drawBitmap(
							dial,
							screenWidth / 2 - dial.getWidth() / 2,
							screenHeight / 2 - dial.getHeight() / 2,
							paint);

					// 30 degrees per hour plus half a degree per minute, integer-divided: 3:40
					// gives 90 + 20 = 110.
					int hourDegree = (hour * 30) + minute / 2;
					canvas.rotate(hourDegree, screenWidth / 2,
							screenHeight / 2);
					canvas.drawBitmap(hourHand, screenWidth / 2
							- hourHand.getWidth() / 2, screenHeight / 2
							- hourHand.getHeight() / 2, paint);

					// Canvas rotations add up, so only the difference is applied: 40 min 30 s
					// gives 240 + 3 = 243, rotating a further 133 from 110 to reach 243.
					int minuteDegree = minute * 6 + second / 10;
					canvas.rotate(minuteDegree - hourDegree, screenWidth / 2,
							screenHeight / 2);
					canvas.drawBitmap(minuteHand, screenWidth / 2
							- minuteHand.getWidth() / 2, screenHeight / 2
							- minuteHand.getHeight() / 2, paint);

					if (ClockPreferences.isShowSecond(appContext))
					{
						if (ClockPreferences.isSecondAnimation(appContext))
						{
							// smooth sweep: include milliseconds in the angle
							float seconddegrees = second * 6 + 6.0f * mSec / 1000.0f;
							// The canvas stands at minuteDegree, so only the difference is applied.
							canvas.rotate(seconddegrees - minuteDegree, screenWidth / 2,
									screenHeight / 2);
									
									canvas.drawBitmap(secondHand, screenWidth / 2
									- secondHand.getWidth() / 2, screenHeight / 2
									- secondHand.getHeight() / 2, paint);
									
							
							
						} 
						else 
						{
							
							// Ticking mode uses whole 6-degree steps, again relative to the minute
							// rotation already applied.
							canvas.rotate(second*6 - minuteDegree, screenWidth / 2, screenHeight / 2);
							canvas.drawBitmap(
								secondHand,
								screenWidth / 2 - secondHand.getWidth()
								/ 2,
								screenHeight / 2
								- secondHand.getHeight() / 2,
								paint);
								
							
						}
						
						
	
					}

				}
			} finally {
				// In finally so the surface is released even when drawing throws; an
				// IllegalArgumentException from the post is ignored so rescheduling still runs.
				if (canvas != null) {
					try {
						holder.unlockCanvasAndPost(canvas);
					} catch (IllegalArgumentException e) {
					}
				}
			}

			// Removing first keeps at most one pending frame, even if onVisibilityChanged has
			// posted another.
			handler.removeCallbacks(drawRunnable);
			if (visible) {
			
				if(ClockPreferences.isSecondAnimation(appContext))
				{
					// The sweep needs a redraw as often as possible; ticking only needs one within
					// each second, so 200 ms is enough.
					handler.postDelayed(drawRunnable, 1);
				}
				else
				{
					handler.postDelayed(drawRunnable, 200);
				}

			}

		}

	}

}

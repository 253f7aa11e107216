/*
 * Settings screen for the clock wallpaper: shows previews of the stored background and dial, a
 * size slider and two check toggles, and writes each change straight into ClockPreferences, which
 * the wallpaper engine rereads every frame. Tapping the style or background row opens the matching
 * selection activity and closes this one. A banner ad loads when a network is up, and when the
 * resource flag allows, an interstitial is preloaded; back shows it if ready and the activity
 * finishes once it is closed, otherwise back finishes at once.
 */
package comida.clock.wallpaper.leather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import comida.clock.wallpaper.leather.MitUtils.loader.BitmapLoader;
import comida.clock.wallpaper.leather.util.CheckableRelativeLayout;
import comida.clock.wallpaper.leather.util.ClockPreferences;
import comida.clock.wallpaper.leather.util.FontLoader;

public class SettingsActivity extends Activity implements View.OnClickListener
{
	ImageView backButton;

	CheckableRelativeLayout clockStyleLayout;
	CheckableRelativeLayout backgroundLayout;
	CheckableRelativeLayout sizeLayout;
	CheckableRelativeLayout showSecondLayout;
	CheckableRelativeLayout secondAnimationLayout;

	ImageView showSecondImage;
	ImageView secondAnimationImage;
	ImageView clockStyleImage;
	ImageView backgroundImage;

	SeekBar sizeSeekBar;
	
	BitmapLoader imageLoader;

	private Context context;
	
	//AdView
	AdView adView;
	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.settingsactivity);
		
		// Created before initViews, which uses it for the preview images.
		imageLoader = new BitmapLoader(this);

		// context must be set before initViews, which reads the font and preferences through it.
		context = this;
		initViews();
		// Create an ad.
		if (isNetworkAvailable()) 
		{
			// Made visible and requested only with an active or connecting network; otherwise its
			// visibility is left as the layout sets it.
			adView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		// Create the interstitial.
		interstitialAd = new InterstitialAd(this);		
		// The interstitial object always exists so the back paths can call isLoaded; when the flag
		// is false it is never loaded, so back simply finishes.
		if(getResources().getBoolean(R.bool.isAdVisible))
		{		
			interstitialAd.setAdUnitId(getString(R.string.INTRESTITIAL_AD_PUB_ID));	
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
							
				}
						
				@Override
				public void onAdClosed() {
					// The interstitial is shown in place of finishing, so closing it completes the
					// exit; another is then requested.
					finish();		
					loadInterstitialAd();
				}
			});		
					// First load, so an ad may be ready by the time the user goes back.
					loadInterstitialAd();
		}
	}

	/**
	 * Load an ad into the interstitial.
	 */
	private void loadInterstitialAd() 
	{
		// Builds the interstitial request with a test device entry; called at start and after each
		// close.
		AdRequest interstitialRequest = new AdRequest.Builder()
		          .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
		          .build();
		interstitialAd.loadAd(interstitialRequest);		
	}
	
	public boolean isNetworkAvailable()
	{
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no default network, which counts as
		// offline.
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}

	private void initViews()
	{
		backButton = findViewById(R.id.btnBack);
		
		adView = findViewById(R.id.adView);

		clockStyleLayout = findViewById(R.id.layoutClockStyle);
		backgroundLayout = findViewById(R.id.layoutBackground);
		sizeLayout = findViewById(R.id.layoutSize);
		showSecondLayout = findViewById(R.id.layoutShowSecond);
		secondAnimationLayout = findViewById(R.id.layoutSecondAnimation);

		clockStyleImage = findViewById(R.id.imageClockStyle);
		backgroundImage = findViewById(R.id.imagebackground);

		backButton.setOnClickListener(this);

		clockStyleLayout.setOnClickListener(this);
		backgroundLayout.setOnClickListener(this);
		sizeLayout.setOnClickListener(this);
		showSecondLayout.setOnClickListener(this);
		secondAnimationLayout.setOnClickListener(this);

		Typeface font = FontLoader.getTypeface(context);
		((TextView) findViewById(R.id.txtActionBarTitle)).setTypeface(font);
		((TextView) findViewById(R.id.txtClockStyle)).setTypeface(font);
		((TextView) findViewById(R.id.txtClockStyle1)).setTypeface(font);
		((TextView) findViewById(R.id.txtBackground)).setTypeface(font);
		((TextView) findViewById(R.id.txtBackground1)).setTypeface(font);
		((TextView) findViewById(R.id.txtSize)).setTypeface(font);
		((TextView) findViewById(R.id.txtSize1)).setTypeface(font);
		((TextView) findViewById(R.id.txtSmall)).setTypeface(font);
		((TextView) findViewById(R.id.txtLarge)).setTypeface(font);
		((TextView) findViewById(R.id.txtShowSecond)).setTypeface(font);
		((TextView) findViewById(R.id.txtShowSecond1)).setTypeface(font);
		((TextView) findViewById(R.id.txtSecondAnimation)).setTypeface(font);
		((TextView) findViewById(R.id.txtSecondAnimation1)).setTypeface(font);

		sizeSeekBar = findViewById(R.id.seekBar1);

		// Progress is restored before the listener is attached, so restoring does not write the
		// size back; setMax then clamps a stored value above 60 to 60.
		sizeSeekBar.setProgress(ClockPreferences.getSize(context));
		sizeSeekBar.setMax(60);

		sizeSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						// Saved on every change rather than on release, so the running wallpaper
						// resizes while the slider moves.
						ClockPreferences.setSize(context,progress);

					}
				});

		showSecondImage = findViewById(R.id.imgShowSecond);
		secondAnimationImage = findViewById(R.id.imgSecondAnimation);

		// Icons mirror the stored flags at start; onClick keeps them in step on each toggle.
		if (ClockPreferences.isShowSecond(context)) 
		{
			showSecondImage.setImageResource(R.drawable.check);
		} else 
		{
			showSecondImage.setImageResource(R.drawable.uncheck);
		}

		if (ClockPreferences.isSecondAnimation(context))
		{
			secondAnimationImage.setImageResource(R.drawable.check);
		} else {
			secondAnimationImage.setImageResource(R.drawable.uncheck);
		}


		// Previews use the same loader and preference ids as the wallpaper, so they show what it
		// draws.
		backgroundImage.setImageBitmap(imageLoader.loadBackground(ClockPreferences.getBackground(context)));
		clockStyleImage.setImageBitmap(imageLoader.loadDial(ClockPreferences.getClockStyle(context)));
	
	}
	
	@Override
	public void onBackPressed() {
		// Same exit path as the back button: finish happens in onAdClosed when the ad is shown.
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			finish();

		}


	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; every handled row reads or writes ClockPreferences directly.
		switch (v.getId()) {
		case R.id.btnBack:
			
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			} else {
				finish();
			}
			
			
			
			break;

			
		case R.id.layoutClockStyle:
		{
						
			Intent clockSelectionIntent = new Intent(context,
					ClockSelectionActivity.class);
			startActivity(clockSelectionIntent);
			// Finishing here removes the settings screen from the back stack while the selection
			// screen is open.
			finish();

		}
			break;

		case R.id.layoutBackground:
		{
						
			Intent backgroundSelectionIntent = new Intent(
					context, BackgroundSelectionActivity.class);
			startActivity(backgroundSelectionIntent);
			finish();

		}
			break;

		case R.id.layoutShowSecond:
		{

			// Flips the stored flag and the icon together; the wallpaper checks this flag on each
			// frame before drawing the second hand.
			if (ClockPreferences.isShowSecond(context))
			{
				ClockPreferences.setShowSecond(context,false);
				showSecondImage.setImageResource(R.drawable.uncheck);
			} else 
			{
				ClockPreferences.setShowSecond(context,true);
				showSecondImage.setImageResource(R.drawable.check);

			}
		}
			break;

		case R.id.layoutSecondAnimation:
			// Besides the sweep, this flag sets the wallpaper's redraw delay to 1 ms when on and
			// 200 ms when off.
			if (ClockPreferences.isSecondAnimation(context)) 
			{

				ClockPreferences.setSecondAnimation(context,false);
				secondAnimationImage.setImageResource(R.drawable.uncheck);
			} else 
			{

				ClockPreferences.setSecondAnimation(context,true);
				secondAnimationImage.setImageResource(R.drawable.check);
			}

			
			break;

		}

	}

}

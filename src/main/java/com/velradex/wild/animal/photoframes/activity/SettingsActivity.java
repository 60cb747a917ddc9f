/*
 * Runs a preference screen loaded from XML. It shows the chosen frame as a summary, links three
 * extra entries to store pages, and fills a placeholder with a native ad. Tapping the frame entry
 * starts SecondActivity for a result. The summary is rebuilt from the int stored under
 * SecondActivity.framePosKey in two cases: when that result returns, and when the shared
 * preference changes, through the listener registered in onCreate and removed in onDestroy.
 * loadAdIntoPlaceholder asks for app-install or content native ads, and whichever arrives is
 * inflated, filled by its populate method and swapped into the placeholder.
 */
package com.velradex.wild.animal.photoframes.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.velradex.wild.animal.photoframes.MyPreferenceCategory;
import com.velradex.wild.animal.photoframes.R;
import com.velradex.wild.animal.photoframes.AppConstants;
import com.velradex.wild.animal.photoframes.ads.NetworkUtils;
import com.velradex.wild.animal.photoframes.preferences.MyImagePreference;

import java.util.List;

/**
 * Acts as its own shared-preference listener and as the click listener for the frame entry, so
 * both callbacks below end in updateFrameSummary.
 */
public class SettingsActivity extends
		PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceClickListener {

	/**
	 * Default shared preferences, kept so onActivityResult can read the stored frame index.
	 */
	private SharedPreferences sharedPreferences;

	/**
	 * The entry whose key is SecondActivity.framePosKey; its summary names the current frame and a
	 * click on it opens SecondActivity.
	 */
	private Preference framesPreference;

	/**
	 * Last preference passed to onPreferenceClick; onActivityResult compares it with
	 * framesPreference before it refreshes.
	 */
	private Preference clickedPreference;

	/**
	 * Store page URI, set by each recommended-app click handler just before it launches the view
	 * intent.
	 */
	protected Uri storeUri;

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		// The hierarchy must be loaded before findPreference is used below; the keys cat1, cat2,
		// top_new1 to top_new3 and framePosKey must exist in that XML, or the calls on the
		// returned null throw.
		addPreferencesFromResource(R.xml.wallpaper_setting);
		
		setContentView(R.layout.preference_main);
		// The loading text is made visible only when a connection is reported; otherwise it keeps
		// its layout visibility.
		if(NetworkUtils.isNetworkConnected(SettingsActivity.this))
		{
			TextView title=(TextView)findViewById(R.id.loadingText);
			title.setVisibility(View.VISIBLE);
		}
		FrameLayout adHolder = (FrameLayout) findViewById(R.id.popup_adplaceholder);
		// The request runs asynchronously, and the placeholder is filled later from a loader
		// callback.
		loadAdIntoPlaceholder(adHolder);
		this.sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Registered here and removed in onDestroy, so a frame index written while this screen is
		// alive refreshes the summary.
		this.sharedPreferences
				.registerOnSharedPreferenceChangeListener(SettingsActivity.this);
		// Both casts assume the XML declares these keys as MyPreferenceCategory; each gets its own
		// recommendText.
		MyPreferenceCategory frameCategory = (MyPreferenceCategory) findPreference("cat1");
		MyPreferenceCategory otherApps = (MyPreferenceCategory) findPreference("cat2");
		frameCategory.recommendText="Frame Selection";
		otherApps.recommendText="Recommended Apps";
		
		this.framesPreference = findPreference(SecondActivity.framePosKey);
		this.framesPreference.setOnPreferenceClickListener(this);
		this.framesPreference.setIcon(R.drawable.frames);
		// Each of the three entries gets an icon and a title here, and below a click handler that
		// opens a store page with ACTION_VIEW.
		final MyImagePreference topPreference1 =(MyImagePreference)findPreference("top_new1");
		final MyImagePreference topPreference2 =(MyImagePreference)findPreference("top_new2");
		final MyImagePreference topPreference3 =(MyImagePreference)findPreference("top_new3");
		
	    topPreference1.imageResId=R.mipmap.romanic_frame_proj_icon;
	    topPreference1.title="Romantic Love Photo Frames";
	    topPreference2.imageResId=R.mipmap.pic_frames_collage_icon;
	    topPreference2.title="Pic Frames Collage";
	    topPreference3.imageResId=R.mipmap.mirrorpipicon;
	    topPreference3.title="Mirror Pip Photo Editor";
	    
	    topPreference1.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				 storeUri =Uri.parse("https://play.google.com/store/apps/details?id=com.app2game.romantic.photo.frames");
				 Intent intent = new Intent(Intent.ACTION_VIEW);
				 intent.setData(storeUri);
				 startActivity(intent);
				// Returning false reports the click as not consumed, so the preference's default
				// click handling still runs.
				return false;
			}
		});
	    topPreference2.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				storeUri =Uri.parse("https://play.google.com/store/apps/details?id=com.velradex.pic.frames.collage");
				 Intent intent = new Intent(Intent.ACTION_VIEW);
				 intent.setData(storeUri);
				 startActivity(intent);
				return false;
			}
		});
	    topPreference3.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				 storeUri =Uri.parse("https://play.google.com/store/apps/details?id=com.velradex.mirror.pip");
				 Intent intent = new Intent(Intent.ACTION_VIEW);
				 intent.setData(storeUri);
				 startActivity(intent);
				return false;
			}
		});
	    
		
		
		// Fills the summary at start; 0 is the fallback when no index has been stored, which shows
		// the first frame's name.
		updateFrameSummary(this.sharedPreferences.getInt(SecondActivity.framePosKey, 0));
	}

	/**
	 * Maps a stored frame index to its label: 0 to 13 select frame_1 to frame_14, so index 4 shows
	 * frame_5. Any other index adds nothing after the colon in the summary.
	 */
	protected void updateFrameSummary(final int identifier) {
		String text = "";
		if (identifier == 0) {
			text = getString(R.string.frame_1);
		} else if (identifier == 1) {
			text = getString(R.string.frame_2);
		} else if (identifier == 2) {
			text = getString(R.string.frame_3);
		} else if (identifier == 3) {
			text = getString(R.string.frame_4);
		}else if (identifier == 4) {
			text = getString(R.string.frame_5);
		}else if (identifier == 5) {
			text = getString(R.string.frame_6);
		}else if (identifier == 6) {
			text = getString(R.string.frame_7);
		}
		else if (identifier == 7) {
			text = getString(R.string.frame_8);
		}else if (identifier == 8) {
			text = getString(R.string.frame_9);
		}else if (identifier == 9) {
			text = getString(R.string.frame_10);
		}else if (identifier == 10) {
			text = getString(R.string.frame_11);
		}else if (identifier == 11) {
			text = getString(R.string.frame_12);
		}else if (identifier == 12) {
			text = getString(R.string.frame_13);
		}else if (identifier == 13) {
			text = getString(R.string.frame_14);
		}
		this.framesPreference.setSummary(getString(R.string.frames_summary_prefix) + ":" + text);
	}

	@Override
	protected void onDestroy() {
		// Unregisters from the default preferences, looked up again here, to match the
		// registration made in onCreate.
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		sharedPreferences.unregisterOnSharedPreferenceChangeListener(SettingsActivity.this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(
			final SharedPreferences sharedPreferences, final String key) {
		// Only the frame index key matters; other keys changed in the same preferences are
		// ignored.
		if (key.equals(SecondActivity.framePosKey)) {
			updateFrameSummary(sharedPreferences.getInt(
					SecondActivity.framePosKey, 0));
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {

		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {
		// Remembered for onActivityResult, which refreshes only when this was the frame entry.
		this.clickedPreference = preference;

		if (preference == this.framesPreference) {			
			Intent startIntent = new Intent(SettingsActivity.this,
					SecondActivity.class);
            // The preference key travels as an extra under AppConstants.preferenceName; request
            // code 300 must match the check in onActivityResult.
            startIntent.putExtra(AppConstants.preferenceName, this.framesPreference.getKey());
            
            startActivityForResult(startIntent, 300);
		} 
		// False lets the default click handling continue after the launch.
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	
	}
	
	@Override
	public void onPause() {
		super.onPause(); 

		
	}
	@Override
	public void onResume() {
		super.onResume(); 
		
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The summary is re-read whatever the resultCode, so a cancelled pick still shows the
		// index currently stored.
		if (requestCode == 300) {
			if (this.clickedPreference == this.framesPreference) {
				updateFrameSummary(this.sharedPreferences.getInt(
						SecondActivity.framePosKey, 0));
			}
		}
		
	}
	/**
	 * Binds each app-install asset view to the ad view and fills it from the loaded ad.
	 * setNativeAd comes last, so every asset view is registered and populated before the ad is
	 * handed over.
	 */
	private void populateAppInstallAd(NativeAppInstallAd appInstallAd, NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.popup_appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        
        RelativeLayout.LayoutParams rel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// Size the ad icon like the app's own launcher icon
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inJustDecodeBounds makes decodeResource report only the icon's dimensions in outWidth
		// and outHeight, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.mipmap.mainicon,
				options);
		int imageHeight = options.outHeight;
		int imageWidth = options.outWidth;
		

		// The 1.0 factor leaves the size as decoded: a 96 by 96 launcher icon gives a 96 by 96 ad
		// icon.
		rel.width=(int)(imageWidth * 1.0);
		rel.height=(int)(imageHeight * 1.0);
		adView.findViewById(R.id.popup_appinstall_app_icon).setLayoutParams(rel);
        
        ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(appInstallAd.getBody());
        adView.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(appInstallAd.getIcon().getDrawable());
        
        
        List<NativeAd.Image> images = appInstallAd.getImages();
        // Only the first image is shown; with none, the image view keeps whatever the layout gave
        // it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // A missing rating hides the stars with INVISIBLE, which keeps their space in the layout.
        if (appInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(appInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        final RelativeLayout nativeImageLayout = (RelativeLayout) adView.findViewById(R.id.nativeImage);
        // Posted so it runs after a layout pass, when the container's measured height is known;
        // the image's height is then set and capped to that value.
        nativeImageLayout.post(new Runnable() {

            @Override
            public void run() {
                int measuredHeight = nativeImageLayout.getMeasuredHeight();
                ImageView nativeImage = (ImageView) adView.getImageView();
                ViewGroup.LayoutParams params = nativeImage.getLayoutParams();
                params.height = measuredHeight;
                nativeImage.setLayoutParams(params);
                nativeImage.setMaxHeight(measuredHeight);
            }
        });
        adView.setNativeAd(appInstallAd);
    }
	 /**
	  * Builds one loader for two native formats. Whichever format is served inflates its own
	  * layout and replaces anything already in the placeholder, including an earlier ad.
	  */
	 private void loadAdIntoPlaceholder(final FrameLayout placeholder) {
	        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(getApplicationContext(),
	        		getString(R.string.admob_content_unit_id));
	        adLoaderBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
	            @Override
	            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
	                View adView = getLayoutInflater()
	                        .inflate(R.layout.native_wall_ad_app_install_popup, null);
	                NativeAppInstallAdView adViewInternal = (NativeAppInstallAdView) adView
	                        .findViewById(R.id.ad);
	                populateAppInstallAd(appInstallAd, adViewInternal);
	                // Clearing first leaves exactly one ad view in the placeholder.
	                placeholder.removeAllViews();
	                placeholder.addView(adView);
	                placeholder.invalidate();

	            }
	        });

	        adLoaderBuilder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
	            @Override
	            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
	                View adView = getLayoutInflater()
	                        .inflate(R.layout.native_wall_content_ads, null);
	                NativeContentAdView adViewInternal = (NativeContentAdView) adView
	                        .findViewById(R.id.ad);
	                populateContentAd(nativeContentAd, adViewInternal);
	                
	                placeholder.removeAllViews();
	                placeholder.addView(adView);
	                placeholder.invalidate();
	            }
	        });


	        // The request carries a test device identifier taken from resources before it is
	        // loaded.
	        AdRequest adRequest = new AdRequest.Builder().addTestDevice(
	        		   getString(R.string.test_device)).build();
			AdLoader adLoader=adLoaderBuilder.build();
	                  adLoader.loadAd(adRequest);

	    }

	    /**
	     * Follows the same binding steps as populateAppInstallAd for the content format, with a
	     * logo in place of the icon and no star rating.
	     */
	    private void populateContentAd(NativeContentAd nativeContentAd,
	                                   NativeContentAdView adView) {
	        adView.setHeadlineView(adView.findViewById(R.id.contentAdsTitle));
	        adView.setBodyView(adView.findViewById(R.id.contentAdsBody));
	        adView.setImageView(adView.findViewById(R.id.contentAdsImage));
	        adView.setCallToActionView(adView.findViewById(R.id.contentAction));
	        adView.setLogoView(adView.findViewById(R.id.contentAdsLogo));
	        RelativeLayout.LayoutParams rel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			// Size the ad logo like the app's own launcher icon
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), R.mipmap.mainicon,
					options);
			int imageHeight = options.outHeight;
			int imageWidth = options.outWidth;
			

			rel.width=(int)(imageWidth * 1.0);
			rel.height=(int)(imageHeight * 1.0);
			adView.findViewById(R.id.contentAdsLogo).setLayoutParams(rel);
	        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
	        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
	        adView.getCallToActionView().setVisibility(View.VISIBLE);
	        ((Button) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
	        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
	        

	        NativeAd.Image logo = nativeContentAd.getLogo();

	        // A missing logo uses GONE, so its space collapses; app-install ads use INVISIBLE for
	        // a missing rating instead.
	        if (logo == null) {
	            adView.getLogoView().setVisibility(View.GONE);
	        } else {
	            ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
	            adView.getLogoView().setVisibility(View.VISIBLE);
	        }

	        List<NativeAd.Image> images = nativeContentAd.getImages();

	        // Only the first image is used, and nothing changes when the list is empty.
	        if (images.size() > 0) {
	            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
	        }
	        final RelativeLayout nativeImageLayout = (RelativeLayout) adView.findViewById(R.id.nativeImage);
	        nativeImageLayout.post(new Runnable() {

	            @Override
	            public void run() {
	                int measuredHeight = nativeImageLayout.getMeasuredHeight();
	                ImageView nativeImage = (ImageView) adView.getImageView();
	                ViewGroup.LayoutParams params = nativeImage.getLayoutParams();
	                params.height = measuredHeight;
	                nativeImage.setLayoutParams(params);
	                nativeImage.setMaxHeight(measuredHeight);
	            }
	        });
	        // Handed over last, after every asset view is registered and filled.
	        adView.setNativeAd(nativeContentAd);
	    }
}

/*
 * Runs a live wallpaper that plays a looping sequence of drawable frames, choosing a portrait or
 * landscape sequence from the surface shape. Each drawFrame call draws one frame, advances that
 * sequence's counter and, while visible, reposts itself on the shared handler 200 minus mSpeed
 * milliseconds later. Surface, offset and visibility callbacks start or cancel this loop, and a
 * preference listener updates the speed.
 */
package com.garrivan.motion.vaultcode;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class StarFieldsShow extends WallpaperService {

	private final Handler mHandler = new Handler();

	@Override
	public Engine onCreateEngine() {
		return new StarFieldsEngine();
	}
	
	/**
	 * Written by the engine's preference listener and read each time the next frame is scheduled.
	 */
	int mSpeed = 60;
	
	/**
	 * Held on the service, so every engine it creates shares them; drawScreen steps these resource
	 * ids by one and wraps them to the first id once they pass the last.
	 */
	private int mPortraitFrame = R.drawable.mi000;
	private int mLandscapeFrame = R.drawable.wf000;

	private static StarFieldsShow mApp = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mApp = this;
	}

	/**
	 * Works only after onCreate has stored the instance.
	 */
	public static Context context() {
		return mApp.getApplicationContext();
	}
	
	class StarFieldsEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
		
		private SharedPreferences mPrefs;

		boolean mPortrait;

		float imgWidth = 800;
		float imgHeight = 480;
		float scaleFactor;
		
		private final Runnable draw_frame = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		private boolean mVisible;
		private int scaledWidth = 0;
		private int scaledHeight = 0;

		StarFieldsEngine() {
			mPrefs = getSharedPreferences("settings", MODE_PRIVATE);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			// Calling the listener with a null key loads the stored speed before any change is
			// reported.
			onSharedPreferenceChanged(mPrefs, null);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mHandler.removeCallbacks(draw_frame);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				drawFrame();
			} else {
				mHandler.removeCallbacks(draw_frame);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			
		    // Integer division: 1280x720 gives 1 (landscape), 720x1280 gives 0 (portrait), and a
		    // square surface counts as landscape.
		    int type = width/height;

		    if (type >= 1)
		    {
		    	// Taking the larger ratio makes the image cover the surface: 1280x720 gives
		    	// max(1.6, 1.5) = 1.6, so it becomes 1280x768.
		    	scaleFactor = Math.max(width / imgWidth, height / imgHeight);
		    	mPortrait = false;
		    	scaledHeight = (int)(imgHeight*scaleFactor);
		    	scaledWidth = (int)(imgWidth*scaleFactor);
		    }
		    if (type < 1)		    
		    {
		    	// The 800x480 size is swapped: 720x1280 gives max(1.5, 1.6) = 1.6, so the image
		    	// becomes 768x1280.
		    	scaleFactor = Math.max(width / imgHeight, height / imgWidth);
		    	mPortrait = true;
		    	scaledHeight = (int)(imgWidth*scaleFactor);
		    	scaledWidth = (int)(imgHeight*scaleFactor);
		    }

			drawFrame();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHandler.removeCallbacks(draw_frame);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep,
				float yStep, int xPixels, int yPixels) {

			drawFrame();
		}

		void drawFrame() {

			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
					drawScreen(c);
				}

			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}

			// Clearing pending posts first keeps a single scheduled frame, even when several
			// callbacks call drawFrame.
			mHandler.removeCallbacks(draw_frame);

			if (mVisible) {
				// The default speed of 60 gives a 140 ms frame delay.
				mHandler.postDelayed(draw_frame, 200 - mSpeed);
			}
		}

		void drawScreen(Canvas c) {
			Bitmap bitmap = null;

			c.save();

			if (mPortrait) {
				// The wrap is checked before decoding, so a counter left past the last frame
				// restarts at the first.
				if (mPortraitFrame > R.drawable.mi179)
				{
					mPortraitFrame = R.drawable.mi000;
				}
				bitmap = BitmapFactory.decodeResource(context().getResources(), mPortraitFrame);
			    // Each frame is decoded and scaled again on every draw.
			    bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);			
				c.drawBitmap(bitmap, 0, 0, null);
				mPortraitFrame++;
			}

			if (!mPortrait) {
				if (mLandscapeFrame > R.drawable.wf179)
				{
					mLandscapeFrame = R.drawable.wf000;
				}
				bitmap = BitmapFactory.decodeResource(context().getResources(), mLandscapeFrame);
			    bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);			
				c.drawBitmap(bitmap, 0, 0, null);
				mLandscapeFrame++;
			}
			
			c.restore();
		}
		
	    public void onSharedPreferenceChanged
      		(SharedPreferences sharedPreferences, String key) {

	        // Falls back to 60 when no speed is stored.
	        mSpeed = sharedPreferences.getInt("speed", 60);
		}
		
	}
}

// Stand-in for afinal's BitmapDisplayConfig (net.tsz.afinal.bitmap.core): the bitmaps FinalBitmap
// shows while loading and after a failed load, and how it brings a loaded image in.
package net.tsz.afinal.bitmap.core;

import android.graphics.Bitmap;

public class BitmapDisplayConfig {
	/** animation type: the loaded image fades in */
	public static final int FADE_IN = 1;
	private Bitmap loadingBitmap;
	private Bitmap loadfailBitmap;
	private int animationType;

	public Bitmap getLoadingBitmap() {
		return loadingBitmap;
	}

	public void setLoadingBitmap(Bitmap loadingBitmap) {
		this.loadingBitmap = loadingBitmap;
	}

	public Bitmap getLoadfailBitmap() {
		return loadfailBitmap;
	}

	public void setLoadfailBitmap(Bitmap loadfailBitmap) {
		this.loadfailBitmap = loadfailBitmap;
	}

	public int getAnimationType() {
		return animationType;
	}

	public void setAnimationType(int animationType) {
		this.animationType = animationType;
	}
}

package com.gartetec.ads.internal;

import android.content.Context;

/**
 * Releases what the library holds.
 * <br/>&nbsp;<br/>
 * Nothing is held per context: the only thing to release is AdLoader's
 * prepared state, once its session is shown or removed.
 */
public final class AdResourceManager {

	/** instance */
	private static AdResourceManager instance;

	private AdResourceManager() {
	}

	/** @return The instance */
	public static synchronized AdResourceManager getInstance() {
		if(instance == null) {
			instance = new AdResourceManager();
		}
		return instance;
	}

	/**
	 * Release the library's resources.
	 * @param context Context of the released ad (nothing is tied to it)
	 */
	public void release(Context context) {
		// The context is not used. The release is the same for every ad and keeps a prepared
		// session that is still unshown and current.
		AdLoader.getInstance().releaseUnused();
	}

}

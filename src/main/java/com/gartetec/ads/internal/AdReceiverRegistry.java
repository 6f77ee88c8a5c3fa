package com.gartetec.ads.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Registers broadcast receivers for one ad.
 * <br/>&nbsp;<br/>
 * Scoping: the receiver listens for the plain action (e.g. "reloadBanner")
 * and handles an intent only if it carries an int extra {@link #EXTRA_ID}
 * ("id") equal to the id given here. An intent without that extra is
 * ignored. For WSAdBanner the id is the hashCode() of its WebView.
 * <br/>&nbsp;<br/>
 * On API 33+ the receiver is not exported, so only the app itself (or the
 * system) can reach it; the unregistering is left to the caller.
 */
public class AdReceiverRegistry {

	/** int extra that must match the id */
	public static final String	EXTRA_ID	= "id";
	/** context to register on */
	private final Context		context;
	/** id the intents must carry */
	private final int			id;

	/**
	 * Constructor
	 * @param context Context to register on
	 * @param id Id the intents must carry in the "id" extra
	 */
	public AdReceiverRegistry(Context context, int id) {
		this.context = context;
		this.id = id;
	}

	/**
	 * Register a receiver for an action.
	 * @param action Action
	 * @param listener Listener called for a matching intent
	 * @return The registered receiver
	 */
	public BroadcastReceiver register(String action, final AdEventListener listener) {
		// The receiver runs on the main thread, because no handler is given to registerReceiver.
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// hasExtra is checked first, because getIntExtra returns the default 0 for a
				// missing extra, which would match an id of 0.
				if(intent.hasExtra(EXTRA_ID) && intent.getIntExtra(EXTRA_ID, 0) == id) {
					listener.onEvent();
				}
			}
		};
		IntentFilter filter = new IntentFilter(action);
		// API 33 and up require an export flag when registering for non-system broadcasts, or
		// registration throws.
		if(Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
		// Each call registers a new receiver, even for the same action. The caller must keep this
		// one to unregister it.
		return receiver;
	}

}

package com.gartetec.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.gartetec.ads.internal.AdLog;
import com.gartetec.ads.internal.AdManager;
import com.gartetec.ads.internal.AdRequestBuilder;
import com.gartetec.ads.internal.AdResourceManager;
import com.gartetec.ads.internal.AdSession;
import com.gartetec.ads.internal.AdStrings;
import com.gartetec.ads.activities.WSAdActivity;
import com.gartetec.ads.common.AdSettings;
import com.gartetec.utils.http.HttpRequester;
import com.gartetec.utils.http.RequestParameters;

/**
 * Interstitial ad
 * <br/>&nbsp;<br/>
 * Interstitial ad object, developers can use this class to manage a
 * full screen advertising.
 * <br/>&nbsp;<br/>
 * To load an interstitial, call:&nbsp;<font color="#440088" size="5rp">
 * interstitial.loadAd()</font>
 * <br/>&nbsp;<br/>
 * To show an interstitial, simply call:&nbsp;<font color="#440088" size="5rp">
 * interstitial.show()</font>
 */
public class WSAdInterstitial {
	
	private static			String	interstitialUrl		= AdStrings.decode("WURARA4XHUFYW1pRFkVQSUdAW0pfH1NbWRtTV0NeUVgbTgAeWVpAUUpBRVlAXVVUHV1fVVBRSg==");
	/** context */
	Context					context;
	/** ad identifier */
	int						adId				= 0;
	/** status of the ad */
	boolean					ready				= false;
	/** status of the ad */
	boolean					loading				= false;
	/** user listener */
	WSAdListener			listener;
	/** handler */
	Handler					handler				= new InterstitialHandler(this);
	/** application */
	private String			applicationId;
	/** helper for sending request */
	private AdRequestBuilder requestHelper;

	/**
	 * Constructor
	 * @param context			Current context
	 * @param applicationId		Application ID
	 */
	public WSAdInterstitial(Context context, String applicationId) {
		AdLog.debug();
		this.context = context;
		requestHelper = new AdRequestBuilder(this.context);
		this.applicationId = applicationId;
		// The hash identifies this object's session in AdManager. show also looks the session up
		// by hashCode().
		adId = hashCode();
	}	
	
	/**
	 * Request interstitial ad.
	 * @param showOnLoad If auto show on load
	 */
	final void requestAd(Boolean showOnLoad) {
		// check
		if(loading) {
			AdLog.notice("On loading... abort loadAd request");
			return;
		}
		loading = true;
		// preliminary
		AdSession adSession = AdManager.getInstance().getSession(adId);
		// An existing unused session means an ad is already loaded, so no new request is sent.
		if(adSession == null || adSession.isUsed()) {
			ready = false;
		} else {
			AdLog.verbose();
			loading = false; return;
		}
		AdLog.info("Load WSAdInterstitial ad");
		// create parameters
		RequestParameters param = new RequestParameters();
		requestHelper.setApplicationId(applicationId);
		param.put("wsinfo", requestHelper.buildInfo());
		// send request
		HttpRequester requester = new HttpRequester();
		requester.prepare();
		requester.post(interstitialUrl, param, new InterstitialLoadCallback(this, showOnLoad));
	}

	/**
	 * Start to request for interstitial ad.
	 * @param showOnLoad If auto show on load
	 */
	public final void startLoad(Boolean showOnLoad) {
		// Without a session id, settings are loaded first, and the callback continues with
		// requestAd.
		if(AdSettings.getInstance().getSessionId() == null || 
				AdSettings.getInstance().getSessionId().length() == 0) {
			requestHelper.loadSettings(new InterstitialRequestCallback(this, showOnLoad));
		} else {
			requestAd(showOnLoad);
		}
	}
	
	/**
	 * Stop and clean up resources and close the ad.
	 */
	public void destroy() {
		AdLog.info("Destroy WSAdInterstitial ad");
		AdSession adSession = AdManager.getInstance().getSession(adId);
		// Only an unused session, or none, is removed. A shown session is kept.
		boolean expired = true;
		if(adSession != null) {
			expired = !adSession.isUsed();
		}
		if(expired) {
			AdManager.getInstance().removeSession(adId);
		}
		AdResourceManager.getInstance().release(context);
	}
	
	/**
	 * Whether a loaded interstitial ad is ready to show.
	 * @return {@code true} if can show an interstitial ad
	 */
	public boolean isReady() {
		return ready;
	}
	
	/**
	 * Request loading an interstitial ad.
	 */
	public void loadAd() {
		// Shows on load by default. A failed request is then retried once with showOnLoad false.
		startLoad(true);
	}
	
	/**
	 * Register listener.
	 * @param interstitialAdListener WSAdListener
	 */
	public void setWSAdListener(WSAdListener interstitialAdListener) {
		listener = interstitialAdListener;
	}
	
	/**
	 * Present the interstitial ad to the user.
	 */
	public void show() {
		if(!ready) {
			AdLog.info("Interstital ad is not ready");
		} else {
			AdLog.info("Show interstitial ad");
			// check prerequisites
			if(!WSAdActivity.isAdShowing()) {
				WSAdActivity.reset();
				// create intent
				Intent intent = new Intent();
				intent.setClass(context, WSAdActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// get ad session
				AdSession session = AdManager.getInstance().getSession(hashCode());
				if(session == null) {
					AdLog.verbose();
					return;
				}
				// The session is marked used before launch, so requestAd will fetch a fresh ad
				// next time.
				AdManager.getInstance().getSession(adId).markUsed();
				intent.putExtras(session.toBundle());
				context.startActivity(intent);
				// Each load can be shown only once.
				ready = false;
			} else {
				AdLog.info("There is another pop out ad showing,  not allow to show interstitial ad.");
			}
		}
	}
	
}

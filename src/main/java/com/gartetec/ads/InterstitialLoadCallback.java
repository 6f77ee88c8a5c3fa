package com.gartetec.ads;

import com.gartetec.ads.internal.AdLog;
import com.gartetec.ads.internal.AdLoader;
import com.gartetec.ads.internal.AdManager;
import com.gartetec.utils.http.HttpResponseCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Callback to listen on interstitial load finished with succeeded/failed. */
final class InterstitialLoadCallback extends HttpResponseCallback {

	/** parent interstitial */
	final WSAdInterstitial interstitial;
	/** auto display */
	private final Boolean showOnLoad;
	
	/**
	 * Constructor
	 * @param inter Interstitial
	 * @param flag If auto show loaded ad
	 */
	InterstitialLoadCallback(WSAdInterstitial inter, Boolean flag) {
		super();
		interstitial = inter;
		showOnLoad = flag;
	}
	
	/**
	 * Request succeeded.
	 * @param result Result of HTTP response
	 */	
	@Override
	public final void onSuccess(String result) {
		try {
			JSONObject fetched = new JSONObject(result);
			List adInfoList = new ArrayList();
			if(fetched.has("wsinfo")) {
				adInfoList.add(new AdInfoHolder(this, fetched));
				// set the ad info list to the AdLoader
				AdLoader.getInstance().setAdInfoList(adInfoList);
				// listen for the interstitial being loaded
				AdManager.getInstance().setLoadListener(new InterstitialReadyListener(this));
				// load ad
				interstitial.loading = false;
				AdLoader.getInstance().load(interstitial.context, null, interstitial.adId, adInfoList, false, new InterstitialConnectCallback(this));
			} else {
				// load failed: no "wsinfo" in the answer
				AdLog.info("Load interstitial ad failed : " + result);
				if(interstitial.listener != null) {
					interstitial.listener.onFailedToReceive();
				}
				interstitial.loading = false;
			}
		} catch(Exception e) {
			AdLog.info("Load interstitial ad failed");
			AdLog.fatal("Interstitial parse JSON error");
			if(interstitial.listener != null) {
				interstitial.listener.onFailedToReceive();
			}
			interstitial.loading = false;
		}
	}
	
	/**
	 * Request failed.
	 * @param throwable HTTP exception
	 * @param result Result of HTTP response
	 */	
	@Override
	public final void onFailure(Throwable throwable, String result) {
		// The first failure retries once without auto show. The retry's failure then reaches the
		// listener.
		if(showOnLoad) {
			AdLog.verbose();
			interstitial.loading = false;
			interstitial.startLoad(false);
		} else {
			interstitial.loading = false;
			AdLog.verbose();
			if(interstitial.listener != null) {
				AdLog.info("Load interstitial ad failed");
				interstitial.listener.onFailedToReceive();
			}
		}
	}
	
}

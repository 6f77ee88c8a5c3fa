package com.gartetec.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.gartetec.ads.internal.AdLog;
import com.gartetec.ads.internal.AdLoader;
import com.gartetec.ads.internal.AdReceiverRegistry;
import com.gartetec.ads.internal.AdRequestBuilder;
import com.gartetec.ads.internal.AdResourceManager;
import com.gartetec.ads.internal.AdStrings;
import com.gartetec.ads.activities.WSAdActivity;
import com.gartetec.ads.common.AdSettings;
import com.gartetec.ads.common.ScreenMetrics;
import com.gartetec.ads.types.BannerAd;
import com.gartetec.utils.http.HttpRequester;
import com.gartetec.utils.http.RequestParameters;
import com.gartetec.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

/**
 * Banner ad view.
 * <br/>&nbsp;<br/>
 * Banner ad unit for showing a banner ad.<br/>
 * User can add this view into the view hierarchy, and place it at the
 * position which user want the banner appear.
 */
public class WSAdBanner extends BannerAd {

	/**
	 * The endpoint is chosen in requestBanner by rotateAllowed. These are static and shared by
	 * every banner.
	 */
	private static			String			bannerUrl			= AdStrings.decode("WURARA4XHUFYW1pRFkVQSUdAW0pfH1NbWRtTV0NeUVgbTgAeU0ZVTkEdQ1VXUV1OV0M=");
	private static			String			bannerUrlAlt		= AdStrings.decode("WURARA4XHUFYW1pRFkVQSUdAW0pfH1NbWRtTV0NeUVgbTgAeUlVaWl1AHkJRV1FRRFRC");
	/** maximum age in milliseconds of the last request for reusing the ad url */
	private static int						requestTimeoutMs	= 20000;
	/**
	 * Used by isAdUrl to match the full decoded path of a loaded result.
	 */
	private static final String				adPathPattern		= AdStrings.decode("bx9fUUZWV10fQmhQEx1TUVpaUUodbVQfEA==");
	/**
	 * Matched case-insensitively by BannerAdListener.shouldIntercept to decide whether a request
	 * is handled by sendRequest.
	 */
	static final String						adPathRegex			= AdStrings.decode("HltRRlpdXh5GaFAfF1BQXlpRRhdRXVlXX1FK");
	/** ad url */
	static String lastBannerUrl = null;
	/** timestamp of the last request */
	private static Timestamp lastRequestTime = null;
	/** helper for refresh banner */
	private Handler delayHandler;
	/** helper for sending request */
	private AdRequestBuilder requestHelper;
	/** width of ad */
	private int							requestedWidth;
	/** height of ad */
	int						requestedHeight;
	/** animation to show the banner */
	AlphaAnimation						fadeInAnimation;
	/** animation to hide the banner */
	AlphaAnimation						fadeOutAnimation;
	/** gravity */
	int						gravity				= Gravity.BOTTOM;
	/** flag to indicate whether the banner view is hiding */
	boolean								hiding				= false;
	/** flag to indicate whether the rotate is allowed */
	boolean								rotateAllowed		= true;
	/** flag to indicate whether using mediation */
	boolean								usesMediation		= false;
	/** flag to indicate whether the banner view is in visible state */
	private boolean						windowVisible		= false;
	/** flag to indicate whether the layout of the banner view is already measured */
	boolean								layoutReady			= false;
	/** flag to indicate whether the banner ad needs refresh */
	private boolean						needsRefresh		= false;
	/** flag to indicate whether a request for the ad failed */
	boolean								adFailed			= false;
	/** flag to indicate whether the ad should be paused after loading */
	boolean								pausePending		= false;
	/** flag to indicate whether the landscape limitation is set */
	private boolean						limitLandscape		= false;
	/** user listener */
	WSAdListener			adListener;
	/** handler */
	Handler									mainHandler			= new RefreshHandler(this);
	/**
	 * Registered in initViews and unregistered in destroy. Each one is null-checked before
	 * unregistering.
	 */
	private BroadcastReceiver				reloadReceiver;
	private BroadcastReceiver				fadeoutReceiver;
	private BroadcastReceiver				showReceiver;
	private BroadcastReceiver				disableRotateReceiver;
	/** layout listener for the layout of the banner view */
	private ViewTreeObserver.OnGlobalLayoutListener	layoutListener		= new BannerLayoutListener(this);
	/** refresh task runnable */
	private Runnable	refreshTask		= new RefreshRunnable(this);		

	/**
	 * Constructor
	 * @param context	Current context
	 */
	public WSAdBanner(Context context) {
		super(context);
		// All three constructors must run initViews. It registers receivers and listeners that
		// destroy and the layout pass depend on.
		initViews();
	}

	/**
	 * Constructor
	 * @param context	Current context
	 * @param attributes	Attribute set
	 */
	public WSAdBanner(Context context, AttributeSet attributes) {
		super(context, attributes);
		initViews();
	}

	/**
	 * Constructor
	 * @param context	Current context
	 * @param attributes	Attribute set
	 * @param defStyle  Style
	 */
	public WSAdBanner(Context context, AttributeSet attributes, int defStyle) {
		super(context, attributes, defStyle);
		initViews();
	}

	/**
	 * Send banner ad request
	 * @param uri URI
	 * @param params Parameters
	 * @param reloadOnFailure If the request is sent again on failure
	 */
	final void sendRequest(URI uri, List params, boolean reloadOnFailure) {
		// convert request parameter
		RequestParameters requestParams = new RequestParameters();
		// Every element must be a NameValuePair, or the cast below throws.
		for(Iterator iterator = params.iterator(); iterator.hasNext();) {
			NameValuePair nameValuePair = (NameValuePair)iterator.next();
					requestParams.put(nameValuePair.getName(), nameValuePair.getValue());
		}
		HttpRequester requester = new HttpRequester();
		// The callback carries the uri and params so a failure can resend the same request once.
		requester.post(CommonUtils.toUrl(uri), requestParams, new BannerRequestCallback(this, reloadOnFailure, uri, params));
	}

	/**
	 * Check whether an URL matches the ad request URL pattern
	 * @param url URL
	 * @return true if the URL matches pattern
	 */
	static boolean isAdUrl(String url) {
		URI uri = null;
		try {
			// The url is percent-decoded before parsing. A malformed url or encoding counts as
			// "not an ad url" rather than throwing.
			uri = new URI(URLDecoder.decode(url, "UTF-8"));
		} catch(URISyntaxException | IllegalArgumentException e) {
			AdLog.error("String to URI convert error");
			return false;
		} catch(UnsupportedEncodingException e) {
			AdLog.error("String to URI convert UnsupportedEncodingException");
			return false;
		}
		String path = uri.getPath();
		// An opaque URI, such as "about:blank", has no path.
		if(path == null) return false;
		Matcher matcher = Pattern.compile(adPathPattern).matcher(path);
		return matcher.matches();
	}

	/**
	 * Decide whether the ad content is located on top or at bottom of the
	 * window, from the position of the banner view.
	 */
	final void updateGravity() {
		// location of this banner view on screen
		int adHeight = requestedHeight;
		// Compares the banner's vertical centre, measured below the status bar, with the centre of
		// the usable screen height. For example, with a screen of 1920 and a status bar of 60 the
		// midpoint is 930. A 100 px banner with its top at 800 has its centre at 850, which is
		// less than 930, so its gravity is TOP.
		int location[] = new int[2];
		getLocationInWindow(location);
		// decide gravity
		ScreenMetrics screenMetrics = CommonUtils.getScreenMetrics(context);
		int top = location[1] - CommonUtils.getStatusBarHeight(context);
		boolean onTop = adHeight / 2 + top < (
				screenMetrics.getHeight() - CommonUtils.getStatusBarHeight(context)) / 2;
		if(onTop) {
			gravity = Gravity.TOP;
			AdLog.debug();
		} else {
			gravity = Gravity.BOTTOM;
			AdLog.debug();
		}
	}

	private void initViews() {
		AdLog.info("Start create banner view");
		// make the banner view invisible before load ad
		setVisibility(View.INVISIBLE);
		// create request helper
		requestHelper = new AdRequestBuilder(context);
		// set ad banner ad listener
		super.setBannerListener(new BannerAdListener(this));
		// set observe layout listener
		ViewTreeObserver treeObserver = getViewTreeObserver();
		treeObserver.addOnGlobalLayoutListener(layoutListener);
		// animations
		fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
		fadeInAnimation.setDuration(1000L);
		fadeInAnimation.setAnimationListener(new FadeInListener(this));
		// animations
		fadeOutAnimation = new AlphaAnimation(1.0F, 0.0F);
		// A duration of zero makes hiding immediate, while showing fades in over one second.
		fadeOutAnimation.setDuration(0L);
		fadeOutAnimation.setAnimationListener(new FadeOutListener(this));
		// register receivers for broadcasting
		AdReceiverRegistry adReceiverRegistry = new AdReceiverRegistry(context, webView.hashCode());
		reloadReceiver = adReceiverRegistry.register("reloadBanner", new ReloadCallback(this));
		fadeoutReceiver = adReceiverRegistry.register("bannerFadeout", new BannerHideListener(this));
		showReceiver = adReceiverRegistry.register("showBanner", new BannerShowListener(this));
		disableRotateReceiver = adReceiverRegistry.register("disableAdRotate", new DisableRotateCallback(this));
	}

	/**
	 * Request banner ad.
	 */
	final void requestBanner() {
		// size(dp) = size(px) / density.
		int adWidth = (int)CommonUtils.pxToDp(requestedWidth, context);
		// Before the first measure the size is 0, so the request falls back to 320x50 dp.
		int adHeight = (int)CommonUtils.pxToDp(requestedHeight, context);
		// size(dp) must be valid
		if(adWidth == 0 || adHeight == 0){
			adWidth = 320;
			adHeight = 50;
		}
		AdLog.debug();
		// send request
		String adUrl = rotateAllowed ? bannerUrl : bannerUrlAlt;
		postUrl(adUrl, "wsinfo=" + requestHelper.buildSizedInfo(adWidth, adHeight));
		// Recorded so refreshBanner can reuse lastBannerUrl within requestTimeoutMs.
		lastRequestTime = new Timestamp(Calendar.getInstance().getTimeInMillis());
	}
	
	/**
	 * Refresh banner ad.
	 */
	final void refreshBanner() {
		// && binds tighter than ||, so the timeout only forces a new load while WSAdActivity is
		// not active. A missing timestamp or URL always forces a full load.
		Timestamp timestamp = new Timestamp(Calendar.getInstance().getTimeInMillis());
		// pre requirements
		if(lastRequestTime == null || lastBannerUrl == null
				|| Math.abs(CommonUtils.timeDifference(timestamp, lastRequestTime)) >= requestTimeoutMs
				&& !WSAdActivity.isActive()) {
			// request
			loadAd(); return;
		}
		if(AdLoader.getInstance().isPrepared()) {
			AdLoader.getInstance().attach(webView);
		}
		// size(dp) = size(px) / density.
		int adWidth = (int)CommonUtils.pxToDp(requestedWidth, context);
		int adHeight = (int)CommonUtils.pxToDp(requestedHeight, context);
		// size(dp) must be valid
		if(adWidth == 0 || adHeight == 0){
			adWidth = 320;
			adHeight = 50;
		}
		// send request
		// Reuses the last ad URL resized to the current size. A null result leaves the banner
		// unchanged.
		String adUrl = AdLoader.buildUrl(lastBannerUrl, adWidth, adHeight);
		if(adUrl != null){
			AdLog.info("Request for banner ad");
			loadAdUrl(adUrl);
		}
	}

	/** Request ad */
	@Override
	protected final void loadAd() {
		AdLog.info("Request for banner ad");
		super.loadAd();
		// Without a session id, settings are loaded first, and BannerLoadListener is expected to
		// continue with the request.
		if(AdSettings.getInstance().getSessionId() == null || AdSettings.getInstance().getSessionId().length() == 0) {
			requestHelper.loadSettings(new BannerLoadListener(this));
		} else {
			requestBanner();
		}
	}

	/**
	 * Prepare an refresh.
	 * @param delayMs	Delay time in millisecond
	 */
	@Override
	protected final void scheduleRefresh(long delayMs) {
		// Refreshes are only scheduled while the window is visible. A hidden banner stops its
		// refresh cycle.
		if(windowVisible) {
			super.scheduleRefresh(delayMs);
			// One Handler serves every schedule, so stopRefresh removes all pending refreshes.
			if(delayHandler == null) delayHandler = new Handler();
			delayHandler.postDelayed(refreshTask, delayMs);
		}
	}

	/**
	 * Mark that the banner view need be paused after the next ad content loading.
	 */
	public final void markPausePending() {
		// Consumed by BannerAdListener.onLoaded, which pauses the ad right after the next
		// successful load.
		pausePending = true;
	}

	/**
	 * Pause the timer of the ad content.
	 */
	public final void pauseAd() {
		try {
			if(webView != null)
				webView.loadUrl("javascript:timer.pause()");
		} catch(Exception e) {
			AdLog.exception("Expception occured when pause ad");
		}
	}

	/**
	 * Resume the timer of the ad content.
	 */
	public final void resumeAd() {
		try {
			if(webView != null) {
				webView.loadUrl("javascript:timer.resume()");
			}
		} catch(Exception e) {
			AdLog.exception("Expception occured when resume ad");
		}
	}

	/**
	 * Stop and release the resources used by this banner ad.
	 */
	@Override
	public void destroy() {
		// Receivers registered in initViews must be unregistered here, or the context keeps
		// references to this banner.
		super.destroy();
		if(reloadReceiver != null) {
			context.unregisterReceiver(reloadReceiver);
			AdLog.debug();
		}
		if(fadeoutReceiver != null) {
			context.unregisterReceiver(fadeoutReceiver);
			AdLog.debug();
		}
		if(showReceiver != null) {
			context.unregisterReceiver(showReceiver);
			AdLog.debug();
		}
		if(disableRotateReceiver != null) {
			context.unregisterReceiver(disableRotateReceiver);
			AdLog.debug();
		}
		AdLog.info("Destroy banner ad");
		AdResourceManager.getInstance().release(context);
	}

	/** Notify the banner view that the ad content needs to be refreshed */
	public final void markNeedsRefresh() {
		needsRefresh = true;
		AdLog.debug();
	}

	/** Start the refresh task */
	@Override
	protected final void startRefresh() {
		super.startRefresh();
		if(delayHandler == null) delayHandler = new Handler();
		// The first refresh runs after a short 500 ms delay.
		delayHandler.postDelayed(refreshTask, 500L);
	}

	/** Stop the refresh task */
	@Override
	protected final void stopRefresh() {
		super.stopRefresh();
		if(delayHandler != null) {
			delayHandler.removeCallbacks(refreshTask);
		}
	}

	/**
	 * Get the banner view wrapped in a new container of the given size. If the
	 * banner view is already added into a container, this method will remove it
	 * out of current container and then add it to the new container.
	 * @param width Width
	 * @param height Height
	 * @return The container holding the banner view
	 */
	public View getViewForSmartBanner(int width, int height) {
		RelativeLayout container = new RelativeLayout(context);
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(width, height);
		container.setLayoutParams(relativeParams);
		if(getParent() != null) {
			((ViewGroup)getParent()).removeView(this);
		}
		container.addView(this, new RelativeLayout.LayoutParams(width, height));
		return container;
	}

	/**
	 * Get the gravity which the ad content will be located in screen.
	 * @return Gravity
	 */
	public final int getAdGravity() {
		return gravity;
	}

	/**
	 * Set banner view size limit in landscape orientation.
	 * @param isLimited If limit the banner view size in landscape orientation
	 */
	public void limitSizeInLandscapeOrientation(boolean isLimited) {
		limitLandscape = isLimited;
	}

	/**
	 * Load an ad when a mediation is used. The banner view will load an
	 * advertising using the current size of the view.
	 */
	public void mediationLoadAd() {
		usesMediation = true;
		// The layout listener skips banners using mediation, so the load must be started here.
		refreshBanner();
	}
	
	/**
	 * Load an ad when a mediation is used, with the given size and gravity.
	 * @param width Width
	 * @param height Height
	 * @param gravity Gravity
	 */
	public void mediationLoadAd(int width, int height, int gravity) {
		usesMediation = true;
		requestedWidth = width;
		requestedHeight = height;
		this.gravity = gravity;
		refreshBanner();
	}

	/**
	 * Called to determine the size requirements for this view and all of
	 * its children.
	 * @param widthMeasureSpec Horizontal space requirements as imposed by the parent.
     * @param heightMeasureSpec Vertical space requirements as imposed by the parent.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// measure ad width
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int adWidth = widthSize;
        // Without an exact width the banner asks for 320 dp, and the height then follows the
        // 320:50 ratio. For example, 960 px wide gives 150 px high.
        if (widthMode != MeasureSpec.EXACTLY) {
			adWidth = (int)CommonUtils.dpToPx(320.0F, context);
        }
        // limit ad width in landscape
        if(limitLandscape && adWidth > (int)CommonUtils.dpToPx(320.0F, context)) {
        	ScreenMetrics metrics = CommonUtils.getScreenMetrics(context);
            if(metrics.getHeight() >= metrics.getWidth())
            	adWidth = CommonUtils.getScreenMetrics(context).getWidth();
            else
            	adWidth = CommonUtils.getScreenMetrics(context).getHeight();
        }
        requestedWidth = adWidth;
        // measure ad height
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int adHeight = heightSize;
        if (heightMode != MeasureSpec.EXACTLY) {
			adHeight = requestedWidth * 50 / 320;
        }
        requestedHeight = adHeight;
        // measure
        setMeasuredDimension(requestedWidth, requestedHeight);
	}

	/**
	 * Notify that the visibility of the window containing the view has
	 * changed.
	 * @param visibility The new visibility of the window.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		try {
			if (visibility == View.VISIBLE) {
				windowVisible = true;
				resumeAd();
				// A refresh deferred while hidden, for example after a failed load, runs once
				// the window is shown again.
				if (needsRefresh) {
					needsRefresh = false;
					loadAd();
				}
				return;
			}
			windowVisible = false;
			pauseAd();
			// After a failed load the refresh cycle stops while hidden, and loadAd runs again
			// when the window becomes visible.
			if (adFailed) {
				needsRefresh = true;
				stopRefresh();
				return;
			}
		} catch(Exception e) {
			AdLog.error("Exception occured during banner visibility changed");
		}
	}

	/**
	 * Notify the banner view that an ad cannot be loaded.
	 * @param isRefresh Whether the banner is to refresh
	 */
	public void setAdLoadFailed(boolean isRefresh) {
		setVisibility(View.INVISIBLE);
		// intercepted makes onLoaded ignore any late success for this request.
		intercepted = true;
		adFailed = true;
		notifyLoadFailed(isRefresh);
		AdLog.warn("Get no ad");
	}
	
	/**
	 * Set application ID.
	 * @param applicationId Application ID
	 */
	public void setApplicationId(String applicationId) {
		requestHelper.setApplicationId(applicationId);
	}
	
	/**
	 * Set the listener that will listen on asynchronous events on this banner
	 * view.
	 * @param listener Listener for the ad banner view
	 */
	public void setWSAdListener(WSAdListener listener) {
		adListener = listener;
	}

}

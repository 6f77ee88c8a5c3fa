package com.gartetec.ads.internal;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.gartetec.ads.common.AdSettings;
import com.gartetec.utils.http.HttpResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Builds the "wsinfo" text of ad requests.
 * <br/>&nbsp;<br/>
 * The text is a JSON object: applicationId, model, osVersion, sessionId and,
 * for a sized request, width and height (dp). A null value leaves its key out.
 */
public class AdRequestBuilder {

	/** context */
	private final Context context;
	/** application id */
	private String applicationId;

	/**
	 * Constructor
	 * @param context Context
	 */
	public AdRequestBuilder(Context context) {
		this.context = context;
	}

	/** @param applicationId Application id */
	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	/** @return JSON text of the request */
	public String buildInfo() {
		return build().toString();
	}

	/**
	 * @param width Width in dp
	 * @param height Height in dp
	 * @return JSON text of the request with the ad size
	 */
	public String buildSizedInfo(int width, int height) {
		JSONObject info = build();
		try {
			info.put("width", width);
			info.put("height", height);
		} catch(JSONException e) {
			AdLog.error("Request info JSON error");
		}
		return info.toString();
	}

	/**
	 * Stands in for the ad network's settings call: starts a local session
	 * (a random UUID) and answers onSuccess(session id) on the main thread.
	 * @param callback Callback
	 */
	public void loadSettings(final HttpResponseCallback callback) {
		// Each call makes a new id and replaces the old one in AdSettings before the callback
		// runs, so requests built in onSuccess carry it.
		final String sessionId = UUID.randomUUID().toString();
		AdSettings.getInstance().setSessionId(sessionId);
		// The callback is posted rather than called directly, so onSuccess always runs on the main
		// thread and only after loadSettings has returned.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(sessionId);
			}
		});
	}

	/** @return Request info without size */
	private JSONObject build() {
		JSONObject info = new JSONObject();
		try {
			// put with a null value removes the key, so an unset application id, or a session id
			// from before loadSettings, is left out.
			info.put("applicationId", applicationId);
			info.put("model", Build.MODEL);
			info.put("osVersion", Build.VERSION.RELEASE);
			info.put("sessionId", AdSettings.getInstance().getSessionId());
		} catch(JSONException e) {
			AdLog.error("Request info JSON error");
		}
		return info;
	}

}

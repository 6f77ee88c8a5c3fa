// Stand-in for Google Play services' GoogleCloudMessaging (push registration needs Google's servers): hands out made-up tokens.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private static GoogleCloudMessaging instance;

	private GoogleCloudMessaging() {
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) instance = new GoogleCloudMessaging();
		return instance;
	}

	/** Returns a fresh token on every call; throws when no sender id is given. */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) throw new IOException("MISSING_SENDER");
		for (String id : senderIds) {
			if (id == null || id.isEmpty()) throw new IOException("INVALID_SENDER");
		}
		// A new token is made locally on each call; the library's register blocks on a round trip
		// to Google's servers.
		return "APA91b" + UUID.randomUUID().toString().replace("-", "");
	}
}

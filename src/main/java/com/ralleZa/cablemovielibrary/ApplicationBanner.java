package com.ralleZa.cablemovielibrary;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.gartetec.ads.WSAdInterstitial;
import com.gartetec.ads.WSAdListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The application: loads the settings plist from assets into ndlocalize (strings and string
 * arrays), keeps the key plist (mdkey) and the interstitial ad, and hands the root screen and the
 * database task to the screens.
 */
public class ApplicationBanner extends Application {
	/**
	 * This is static so screens and tests can read it without the Application instance. It is
	 * filled once, in onCreate.
	 */
	public static Bundle ndlocalize;
	public NSDictionary mdkey;
	public SharedPreferences appnd;
	public SharedPreferences.Editor appndeditor;
	public WSAdInterstitial gadi;
	public boolean isgadirdy = false;
	public rootvc rvc;
	public dbupdateastask dbtask;

	@Override
	public void onCreate() {
		super.onCreate();
		ndlocalize = new Bundle();
		try {
			InputStream is = getAssets().open("setting.plist");
			NSDictionary d = (NSDictionary) PropertyListParser.parse(is);
			is.close();
			// Array values become String[] built from each element's toString. Every other value
			// is stored as its toString.
			for (String k : d.allKeys()) {
				NSObject o = d.objectForKey(k);
				if (o instanceof NSArray) {
					NSObject[] a = ((NSArray) o).getArray();
					String[] s = new String[a.length];
					for (int i = 0; i < a.length; i++) s[i] = a[i].toString();
					ndlocalize.putStringArray(k, s);
				} else
					ndlocalize.putString(k, o.toString());
			}
		} catch (Exception e) {
			// A failed read leaves ndlocalize holding only the keys read so far. Missing keys read
			// as null later.
			Log.e("ApplicationBanner", "setting.plist", e);
		}
		appnd = getSharedPreferences("appnd", 0);
		appndeditor = appnd.edit();

		gadi = new WSAdInterstitial(this, ndlocalize.getString("WSAD_APPID"));
		gadi.setWSAdListener(new WSAdListener() {
			@Override
			public void onReceived() {
				// isgadirdy follows the interstitial's last load result.
				isgadirdy = true;
			}

			@Override
			public void onFailedToReceive() {
				isgadirdy = false;
			}
		});
		gadi.loadAd();
	}

	/** Downloads the key plist at KEY_URL and keeps it in mdkey. */
	public NSDictionary getkeyplist() throws Exception {
		// This is a blocking network read, so it belongs off the main thread.
		HttpURLConnection conn = (HttpURLConnection) new URL(ndlocalize.getString("KEY_URL")).openConnection();
		conn.setReadTimeout(5000);
		InputStream is = conn.getInputStream();
		try {
			// mdkey changes only on a successful parse. A timeout or parse error reaches the
			// caller and leaves the previous dictionary in place.
			mdkey = (NSDictionary) PropertyListParser.parse(is);
		} finally {
			// The stream and the connection are released even when parsing throws.
			is.close();
			conn.disconnect();
		}
		return mdkey;
	}

	/** The app version the push server and the download's User-Agent know: its package name. */
	public String version() {
		return getPackageName();
	}
}

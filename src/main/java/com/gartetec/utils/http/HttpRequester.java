package com.gartetec.utils.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Asynchronous HTTP form POST.
 * <br/>&nbsp;<br/>
 * The request runs on a background thread with HttpURLConnection. The
 * callback always runs on the main thread.
 */
public class HttpRequester {

	/** connect and read timeout in milliseconds */
	private static final int	TIMEOUT_MS	= 15000;

	/**
	 * Prepare the requester. Each post opens its own connection, so there is
	 * nothing to prepare; kept for callers.
	 */
	public void prepare() {
	}

	/**
	 * Send a form POST.
	 * @param url URL (http or https)
	 * @param params Parameters, may be null
	 * @param callback Callback, run on the main thread
	 */
	public void post(final String url, final RequestParameters params, final HttpResponseCallback callback) {
		// The handler is bound to the main looper rather than the caller's thread, so the callback
		// reaches the main thread whichever thread calls post.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				Throwable error = null;
				HttpURLConnection connection = null;
				try {
					URLConnection urlConnection = new URL(url).openConnection();
					// Schemes like file: open a connection that is not an HttpURLConnection.
					// Rejecting it here keeps the cast below from failing, and it reaches the
					// callback as an ordinary failure.
					if(!(urlConnection instanceof HttpURLConnection)) {
						throw new MalformedURLException("Not an HTTP URL: " + url);
					}
					connection = (HttpURLConnection)urlConnection;
					connection.setConnectTimeout(TIMEOUT_MS);
					connection.setReadTimeout(TIMEOUT_MS);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					// Null params send an empty body. The bytes are built before connecting
					// because the fixed length must be known in advance.
					byte[] data = (params == null ? "" : params.encode()).getBytes("UTF-8");
					// The declared length must equal the bytes written exactly, or the write
					// fails.
					connection.setFixedLengthStreamingMode(data.length);
					OutputStream out = connection.getOutputStream();
					try {
						out.write(data);
					} finally {
						out.close();
					}
					int status = connection.getResponseCode();
					// For a status of 400 or more getInputStream throws, so the error stream is
					// read instead. It may be null, which gives a null body.
					body = readBody(status < 400 ? connection.getInputStream() : connection.getErrorStream());
					// A non-2xx status is still a failure, but its body is kept and handed to
					// onFailure.
					if(status < 200 || status >= 300) {
						error = new IOException("HTTP status " + status);
					}
				} catch(Exception e) {
					// malformed URL, IO error or a bad argument
					error = e;
				} finally {
					if(connection != null) {
						connection.disconnect();
					}
				}
				// Final copies let the main-thread Runnable capture the outcome.
				final String result = body;
				final Throwable failure = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// With a null callback the request is still sent and its outcome is
						// dropped.
						if(callback == null) {
							return;
						}
						if(failure == null) {
							callback.onSuccess(result);
						} else {
							callback.onFailure(failure, result);
						}
					}
				});
			}
		}, "HttpRequester").start();
	}

	/**
	 * Read a whole stream as UTF-8.
	 * @param in Stream, may be null
	 * @return Text, or null for a null stream
	 */
	private static String readBody(InputStream in) throws IOException {
		if(in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			// Decoding happens once at the end, so a multi-byte UTF-8 character split across two
			// reads stays intact.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

}

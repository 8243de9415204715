/*
 * Sends HTTP requests without blocking the caller: httpGet, httpPost and httpPostWithFile each
 * shape their input into a url, a form string or a multipart entity and hand it to request, which
 * runs the exchange on a new thread. Which of form and entity is non-null picks GET, form POST or
 * multipart POST. The only thing shared between calls is the timeout constant, so calls may
 * overlap freely.
 */
package com.elvator.haoyoujie.api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * The asynchronous client of WeiboRequest.asyncRequest: each call starts the request on its own
 * thread and returns true; the answer (status and body) or the failure goes to the handler with
 * the caller's cookie.
 */
public class AsyncHttpClient {

	/**
	 * In milliseconds, used for both connect and read, so one exchange can wait up to 20 s at each
	 * stage.
	 */
	private static final int TIMEOUT = 20000;

	public boolean httpGet(final String url, final String queryString,
			final AsyncHandler callback, final Object cookie) {
		String full = url;
		if (queryString != null && !queryString.equals("")) {
			full = url + (url.indexOf('?') < 0 ? "?" : "&") + queryString;
		}
		return request(full, null, null, callback, cookie);
	}

	public boolean httpPost(String url, String queryString, AsyncHandler callback, Object cookie) {
		// An empty string instead of null keeps request on its POST branch even with no
		// parameters.
		return request(url, queryString == null ? "" : queryString, null, callback, cookie);
	}

	public boolean httpPostWithFile(String url, String queryString, List<Parameter> files,
			AsyncHandler callback, Object cookie) {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		ContentType text = ContentType.create("text/plain", Charset.forName("UTF-8"));
		if (queryString != null && !queryString.equals("")) {
			// Each name=value pair becomes a UTF-8 text part; pairs without '=' or with an empty
			// name (i <= 0) are dropped, and values are passed as they stand, with no URL
			// decoding.
			for (String pair : queryString.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					builder.addTextBody(pair.substring(0, i), pair.substring(i + 1), text);
				}
			}
		}
		for (Parameter f : files) {
			// getValue is read as a local file path; files must not be null.
			builder.addBinaryBody(f.getName(), new File(f.getValue()));
		}
		return request(url, null, builder.build(), callback, cookie);
	}

	/** GET when both form and entity are null, else POST of the form or the entity. */
	private boolean request(final String url, final String form, final HttpEntity entity,
			final AsyncHandler callback, final Object cookie) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					if (form != null || entity != null) {
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						// The multipart type carries the boundary the builder chose, so it has to
						// come from the entity itself.
						conn.setRequestProperty("Content-Type", entity != null ? entity
								.getContentType().getValue()
								: "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						if (entity != null) {
							entity.writeTo(out);
						} else {
							out.write(form.getBytes("UTF-8"));
						}
						out.close();
					}
					int code = conn.getResponseCode();
					// Status 400 or above is read from the error stream, which can be null; the
					// body then stays empty and the handler still gets the code.
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					if (in != null) {
						byte[] buf = new byte[4096];
						int n;
						while ((n = in.read(buf)) != -1) {
							body.write(buf, 0, n);
						}
						in.close();
					}
					conn.disconnect();
					if (callback != null) {
						// The handler runs on this worker thread, not on the caller's, so UI work
						// must be moved back by the handler.
						callback.onCompleted(code, body.toString("UTF-8"), cookie);
					}
				} catch (Throwable e) {
					if (callback != null) {
						callback.onThrowable(e, cookie);
					}
				}
			}
		}.start();
		// Only says the thread was started; success or failure reaches the handler later.
		return true;
	}
}

package com.sytara.tool;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.security.GeneralSecurityException;

/**
 * Builds Volley request queues whose HTTPS connections go through TLSSocketFactory, so TLS 1.2
 * is on while the platform's default trust decides which servers are accepted.
 */
public class VolleySSLHelper {

	static final String TAG = "VolleySSLHelper";

	private static VolleySSLHelper instance;

	private VolleySSLHelper() {
	}

	public static synchronized VolleySSLHelper getInstance() {
		if (instance == null) {
			instance = new VolleySSLHelper();
		}
		return instance;
	}

	/**
	 * Returns a new, already started queue. If the TLS factory cannot be built, the queue uses
	 * the default HTTPS socket factory instead.
	 */
	public RequestQueue createSSLRequestQueue(Context context) {
		HurlStack stack;
		try {
			// A null UrlRewriter leaves URLs as they are; the factory is used for HTTPS
			// connections only.
			stack = new HurlStack(null, new TLSSocketFactory());
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			Log.d(TAG, "Could not create new stack for TLS v1.2");
			stack = new HurlStack();
		}
		// Each call builds another queue with its own cache and dispatcher threads.
		return Volley.newRequestQueue(context, stack);
	}
}

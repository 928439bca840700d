/*
 * The application under Robolectric (robolectric.properties): starts the backend stand-in and points
 * LP_Host at it before SytaraApplication.onCreate reads the host config, then runs the SDK's own start.
 */
package com.sytara.stubserver;

import com.sytara.tool.SytaraApplication;

public class StubApplication extends SytaraApplication {
	@Override
	public void onCreate() {
		// each test has a new application: what the last one left in flight answers no one now
		if (sQueue != null) {
			sQueue.cancelAll(request -> true);
			sQueue.stop();
		}
		StubServer.start();
		super.onCreate();
	}
}

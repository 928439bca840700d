/*
 * The application under Robolectric (robolectric.properties): starts the backend stand-in and points
 * LP_Host at it before SytaraApplication.onCreate reads the host config, then runs the SDK's own start.
 */
package com.sytara.stubserver;

import com.sytara.tool.SytaraApplication;

public class StubApplication extends SytaraApplication {
	@Override
	public void onCreate() {
		StubServer.start();
		super.onCreate();
	}
}

/*
 * Checks PermUtil.request for READ_PHONE_STATE: a permission the app already holds is answered
 * granted at once and nothing is asked, while a missing one is requested with PermUtil.RC. The
 * answer to that request, fed to PermCallbackManager.onRequestPermissionsResult, reaches the
 * listener. Each test builds a fresh MainActivity and manager after Looping.newSdk.
 */
package com.sytara.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.example.sglunqi.MainActivity;
import com.sytara.stubserver.Looping;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** PermUtil.request from a running activity, its answer forwarded through the PermCallbackManager. */
@RunWith(RobolectricTestRunner.class)
public class PermUtilTest {

	private static final String PERM = Manifest.permission.READ_PHONE_STATE;

	private MainActivity activity;
	private PermCallbackManager manager;
	private final List<String> answers = new ArrayList<>();
	/**
	 * Records each callback in order, so a test can see both how many answers arrived and which
	 * ones.
	 */
	private final PermListener listener = new PermListener() {
		public void granted() { answers.add("granted"); }
		public void denied() { answers.add("denied"); }
	};

	@Before
	public void open() {
		Looping.newSdk();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		manager = new PermCallbackManager(activity);
	}

	@Test
	public void heldPermissionIsGrantedAtOnce() {
		shadowOf(activity.getApplication()).grantPermissions(PERM);
		PermUtil.request(manager, PERM, listener);
		assertEquals(List.of("granted"), answers);
		// No request reaches the activity when the permission is already held.
		assertNull(shadowOf(activity).getLastRequestedPermission());
	}

	@Test
	public void missingPermissionIsAskedAndTheAnswerReachesTheListener() {
		PermUtil.request(manager, PERM, listener);
		assertEquals(List.of(), answers);
		PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(PermUtil.RC, asked.requestCode);
		assertArrayEquals(new String[] { PERM }, asked.requestedPermissions);
		// the activity's onRequestPermissionsResult hands the answer on
		manager.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(List.of("denied"), answers);
		// A second request through the same manager and listener is answered again, adding to the
		// earlier answer rather than replacing it.
		PermUtil.request(manager, PERM, listener);
		manager.onRequestPermissionsResult(PermUtil.RC, new String[] { PERM }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(List.of("denied", "granted"), answers);
	}
}

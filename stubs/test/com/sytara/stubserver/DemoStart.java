/*
 * The start of the demo game, run under Robolectric (its Android host here) by stubs/start.sh; its
 * application (StubApplication) starts the backend stand-in and points the SDK at it. It opens com.example.sglunqi.MainActivity and
 * saves a PNG of the screen to target/screens/; each button id in -Ddemo.buttons is then clicked
 * in turn, with a PNG of the screen on top after each.
 */
package com.sytara.stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import com.example.sglunqi.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoStart {

	@Test
	public void start() throws Exception {
		// a device has an id, which the guest login sends; Robolectric's has none
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "demo-device");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity top = main;
		File dir = new File("target/screens");
		dir.mkdirs();
		Looping.waitFor(() -> false, 1000);
		shoot(top, new File(dir, "00_start.png"));
		int n = 1;
		for (String button : System.getProperty("demo.buttons", "").trim().split("[\\s,]+")) {
			if (button.isEmpty())
				continue;
			Looping.view(main, button).performClick();
			Looping.waitFor(() -> false, 1500);
			top = open(top);
			shoot(top, new File(dir, String.format("%02d_%s.png", n++, button)));
		}
	}

	/** Opens each activity the app has started since, as the system would; returns the one on top. */
	static Activity open(Activity top) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (next.getComponent() == null)
				continue;
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			top = Robolectric.buildActivity(cls, next).setup().get();
			Looping.waitFor(() -> false, 1500);
		}
		return top;
	}

	static void shoot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file.getPath());
	}
}

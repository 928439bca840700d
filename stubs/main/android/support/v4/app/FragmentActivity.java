// Stand-in for android.support.v4.app.FragmentActivity (Android support library v4), which no
// registry serves as a plain jar. The project only extends it as an Activity, so it hands
// everything on to the framework's android.app.Activity.
package android.support.v4.app;

import android.app.Activity;

/**
 * Empty, unlike the library's class, so there is no fragment support.
 */
public class FragmentActivity extends Activity {
}

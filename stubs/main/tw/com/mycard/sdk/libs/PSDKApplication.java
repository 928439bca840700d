// Stand-in for tw.com.mycard.sdk.libs.PSDKApplication (MyCard payment SDK), the Application
// base class the SDK's application extends. It sets nothing up beyond android.app.Application.
package tw.com.mycard.sdk.libs;

import android.app.Application;

public class PSDKApplication extends Application {
}

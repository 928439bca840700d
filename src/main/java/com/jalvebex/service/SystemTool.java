/*
 * Static Android helpers: converting between dp and px and deriving font sizes from the screen,
 * querying installed packages, labelling the network state and its generation, reading build and
 * device strings, launching an APK install, checking whether the app is in the foreground, running
 * a background ping and hashing the signing certificate. No state is shared between methods; each
 * call reads system services fresh from the Context it receives. getPhoneInfo builds on
 * getNetWordType, and getNetType hands mobile links to getMobileNetworkType. isNetAvailable and
 * installApkFile tell the user through ToastEx, and ping answers through OnPingFinishListener once
 * its background work ends.
 */
package com.jalvebex.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.sytara.view.SytaraGetView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Holds only static methods and no fields, so calls need no instance and keep nothing between
 * them.
 */
@SuppressLint("NewApi")
@TargetApi(android.os.Build.VERSION_CODES.FROYO)
public class SystemTool {

	/**
	 * convert dp to px
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		// Multiplies by the display density; adding 0.5 before the int cast rounds positive
		// results to the nearest pixel, e.g. 10.3 dp at density 3.0 gives 30.9 + 0.5 = 31.4, cast
		// to 31.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 *  convert px to dp
	 * 
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int px2dip(Context context, float pxValue) {
		// Inverse of dip2px with the same rounding: 100 px at density 1.5 gives 66.67 + 0.5, cast
		// to 67.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * get the int value after the adapted
	 * 
	 * @param context
	 * @return
	 */
	public static int adjustFontSize(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		int screenHeight = wm.getDefaultDisplay().getHeight();
		// Uses the longer screen side so the result is the same in portrait and landscape.
		int x = screenWidth > screenHeight ? screenWidth : screenHeight;
		// Scales 5 units per 480 px of the long side, truncated: a 1920 px side gives 20, while
		// 1280 px gives 13 and is raised to the floor of 15 on the next line.
		int rate = (int) (5.0f * x / 480);
		rate = rate < 15 ? 15 : rate;
		return rate;
	}

	/**
	 * get the int value after the adapted
	 * 
	 * @param context
	 * @return
	 */
	public static int getNavTitle(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		int screenHeight = wm.getDefaultDisplay().getHeight();
		int x = screenWidth > screenHeight ? screenWidth : screenHeight;
		// Same scale as adjustFontSize plus 5: a 1920 px side gives 25, an 800 px side gives 8 + 5
		// = 13, then lifted to 15.
		int rate = (int) (5.0f * x / 480) + 5;
		rate = rate < 15 ? 15 : rate;
		return rate;
	}

	/**
	 * get all package names of installed non-system apps
	 * 
	 * @param context
	 * @return comma-separated package names
	 */
	public static String getAllPackageName(Context context) {
		if (context != null) {
			List<PackageInfo> list = context.getPackageManager()
					.getInstalledPackages(0);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				PackageInfo info = list.get(i);
				// Keeps only apps without FLAG_SYSTEM; each kept name is followed by a comma, so a
				// non-empty result ends in a trailing comma and no match gives an empty string.
				if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					sb.append(info.packageName).append(",");
				}
			}
			return sb.toString();
		}
		// A null context yields null rather than an empty string, so callers must tell the two
		// apart.
		return null;
	}

	/**
	 * check net state if network is available return true or false
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean checkNetState(Activity activity) {
		ConnectivityManager manager = (ConnectivityManager) activity
				.getSystemService(Activity.CONNECTIVITY_SERVICE);
		// No active network means false; otherwise the answer is the network's availability flag,
		// not whether it is connected.
		if (manager.getActiveNetworkInfo() != null) {
			return manager.getActiveNetworkInfo().isAvailable();
		} else {
			return false;
		}
	}

	/**
	 * Determine whether the name ends with .apk
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean isApkFile(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return false;
		} else {
			// Lower-cases first so ".APK" also matches; null or empty names were rejected above.
			return fileName.toLowerCase().endsWith(".apk");
		}
	}

	/**
	 * check the app package is exist.
	 * @param context
	 * @param packageName
	 * @return true-exist and false no exist.
	 */
	public static boolean checkPackage(Context context, String packageName) {
		boolean isExist = false;
		if (!TextUtils.isEmpty(packageName) && context != null) {
			try {
				// Only the lookup's success matters: it throws NameNotFoundException when the
				// package is not installed, which leaves false.
				context.getPackageManager().getApplicationInfo(packageName, 0);
				isExist = true;
			} catch (NameNotFoundException e) {
				isExist = false;
			}
		}
		return isExist;
	}

	/**
	 * check net state if network is available
	 * @param activity
	 * @return true-is available and false no available
	 */
	public static boolean isNetAvailable(Activity activity) {
		// A null activity returns false without showing any toast.
		if (activity == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) activity
				.getSystemService(Activity.CONNECTIVITY_SERVICE);
		boolean isNetAvailable = false;
		if (manager.getActiveNetworkInfo() != null) {
			isNetAvailable = manager.getActiveNetworkInfo().isAvailable();
		}

		// The toast is a side effect, so using this as a silent check still notifies the user when
		// there is no network.
		if (!isNetAvailable) {
			ToastEx.showRes(activity, SytaraGetView.findStringIdByName(activity, "toast_net_unavailable"));
		}

		return isNetAvailable;
	}

	/**
	 * get operating system version.
	 */
	public static String getOperaVesion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Gets the current version name
	 * 
	 * @param context
	 * @return versionName
	 */
	public static String getAppVersion(Context context) {
		String versionName = null;
		if (context != null) {
			try {
				PackageManager pm = context.getPackageManager();
				// Reads this app's own package; any failure is swallowed and leaves null, as does
				// a null context.
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
				versionName = pi.versionName;
			} catch (Exception e) {
			}
		}
		return versionName;
	}

	/**
	 * Get the current version of number
	 * 
	 * @param context
	 * @return versionCode
	 */
	public static int getAppVersionCode(Context context) {
		// 0 is returned for a null context, a null PackageInfo or any exception.
		int versionCode = 0;
		if (context != null) {
			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
				if(pi != null)
				versionCode = pi.versionCode;
			} catch (Exception e) {
			 e.printStackTrace();	
			}
		}
		return versionCode;
	}

	/**
	 * get network type 2G/3G/4G/WIFI
	 * 
	 * @param context
	 * @return
	 */
	@TargetApi(android.os.Build.VERSION_CODES.CUPCAKE)
	@SuppressLint("NewApi")
	public static String getNetWordType(Context context) {
		String networkType = null;
		if (context != null) {
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);      
			
			NetworkInfo info = connMgr.getActiveNetworkInfo();    
			if (info != null) {
			  // Wi-Fi is tested first; any active type other than Wi-Fi or mobile, and a null
			  // context or no active network, leaves null.
			  if (info.getType() == ConnectivityManager.TYPE_WIFI) {    
				networkType = "WIFI";
			  } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			    // Groups subtypes by fall-through into 2G, 3G and 4G labels.
			    switch (info.getSubtype()) {
			    //2G
			  	case TelephonyManager.NETWORK_TYPE_CDMA: 			 
			  	case TelephonyManager.NETWORK_TYPE_GPRS:   			 
				case TelephonyManager.NETWORK_TYPE_EDGE:   		  
			  	case TelephonyManager.NETWORK_TYPE_IDEN:  		 
				case TelephonyManager.NETWORK_TYPE_1xRTT:	
			    	networkType = "2G";
			    	break;
			    //3G
			    case TelephonyManager.NETWORK_TYPE_EVDO_0:  
			    case TelephonyManager.NETWORK_TYPE_EVDO_A: 			  
			    case TelephonyManager.NETWORK_TYPE_HSDPA: 
			    case TelephonyManager.NETWORK_TYPE_HSUPA: 
			    case TelephonyManager.NETWORK_TYPE_HSPA:   
			    case TelephonyManager.NETWORK_TYPE_HSPAP:
			    case TelephonyManager.NETWORK_TYPE_UMTS:     
			    case TelephonyManager.NETWORK_TYPE_EHRPD:
			    case TelephonyManager.NETWORK_TYPE_EVDO_B:
			    	networkType = "3G";
			    	break;
			    //4G
			    case TelephonyManager.NETWORK_TYPE_LTE:
			    	networkType = "4G";
			    	break;
			   default:
	                // Unlisted subtypes fall back to the system's subtype name, so the result can
	                // be any string it reports; only TD-SCDMA, WCDMA and CDMA2000, compared
	                // ignoring case, are folded into 3G.
	                networkType = info.getSubtypeName();
	                if ("TD-SCDMA".equalsIgnoreCase(networkType)
	                        || "WCDMA".equalsIgnoreCase(networkType)
	                        || "CDMA2000".equalsIgnoreCase(networkType)) {
	                    networkType = "3G";
	                    break;
	                }
	                break;
			   }
			}
		}
		}
		return networkType;
	}

	/**
	 * get serial num of device.
	 */
	public static String getSerialNum() {
		return android.os.Build.SERIAL;
	}

	/**
	 *  get the product model of device
	 */
	public static String getProductModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * get the phone information include product model/opera version/network type
	 * @param context
	 * @return
	 */
	@SuppressLint("NewApi")
	public static String getPhoneInfo(Context context) {
		// Builds a pipe-led string such as "|<model>|<release>|WIFI"; a null network type is
		// concatenated as the text "null".
		return null == context ? null : "|" + android.os.Build.MODEL + "|"
				+ android.os.Build.VERSION.RELEASE + "|"
				+ getNetWordType(context);
	}

	public static String getAndroid_id(Activity activity) {
		// Reads the ANDROID_ID secure setting through the activity's content resolver.
		return Secure.getString(activity.getContentResolver(),
				Secure.ANDROID_ID);
	}

	public static String getNetType(Context context) {
		String networkType = null;

		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// get network information
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// judge the network is available
		if (networkInfo != null && networkInfo.isConnected()) {
			String typeName = networkInfo.getTypeName();
			// Compares the type name text, not the type constant; any other connected type returns
			// its name as it stands, e.g. the Wi-Fi type name.
			if (typeName.equalsIgnoreCase("mobile")) {
				// A mobile link with a non-empty default proxy host leaves null; only proxy-free
				// mobile links get a generation label.
				String proxyHost = Proxy.getDefaultHost();
				if (TextUtils.isEmpty(proxyHost)) {
					// Unlike getNetWordType, the generation comes from
					// TelephonyManager.getNetworkType rather than the active NetworkInfo subtype.
					networkType = getMobileNetworkType(context);
				}
			} else {
				networkType = typeName;
			}

		}
		return networkType;
	}

	/**
	 * Returns a generation label, "2G", "3G" or "4G". It returns "5" for unknown or unlisted
	 * types, including newer ones such as NR.
	 */
	private static String getMobileNetworkType(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Every switch branch assigns a label, so this initial empty string is never returned.
		String networkType = "";
		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_CDMA:
			networkType = "2G";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			networkType = "2G";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			networkType = "3G";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			networkType = "3G";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			networkType = "2G";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			networkType = "3G";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			networkType = "3G";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			networkType = "3G";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			networkType = "3G";
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			networkType = "3G";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			networkType = "3G";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			networkType = "3G";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			networkType = "2G";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			networkType = "4G";
			break;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			networkType = "5";
			break;
		default:
			networkType = "5";
			break;
		}
		return networkType;
	}

	/**
	 * install apk file.
	 * 
	 * @param context
	 * @param file
	 */
	public static void installApkFile(Context context, File file) {
		if (context != null && file != null) {
			if (!file.exists()) {
				// A missing file only shows a toast; a null context or file does nothing at all.
				ToastEx.showRes(context, SytaraGetView.findStringIdByName(context, "file_not_exist_and_cannot_install"));
			} else {
				Intent intent = new Intent();
				// NEW_TASK is needed because the context may not be an Activity; starting an
				// activity from another context without it throws.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				// The package-archive MIME type routes the VIEW intent to the system installer.
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				context.startActivity(intent);
			}
		}
	}

	/**
	 * compareTo between two string not null.
	 * @param str1
	 * @param str2
	 * @return true-is equal and false-no equal
	 */
	public static boolean equalsIgnoreEmpty(String str1, String str2) {
		// Treats null or empty on either side as unequal, so two empty strings compare false;
		// otherwise a case-sensitive equals.
		if (TextUtils.isEmpty(str1) || TextUtils.isEmpty(str2)) {
			return false;
		} else {
			return str1.equals(str2);
		}
	}

	/**
	 * is wifi.
	 * @param context
	 * @return true-是否Wifi
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// True only when there is an active network and its type is Wi-Fi; connection state is not
		// checked.
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	/*
	 * whether the application process is in the foreground or visible
	 */
	@TargetApi(android.os.Build.VERSION_CODES.CUPCAKE)
	@SuppressLint("NewApi")
	public static boolean isForeground(Context context) {
		
		try{
    	ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    	List<ActivityManager.RunningAppProcessInfo> runnings = am.getRunningAppProcesses();
        if (runnings != null) {
            for (RunningAppProcessInfo running : runnings) {
                // Matches the process whose name equals the package name, so the app's processes
                // with suffixed names are ignored; the first match decides.
                if (running.processName.equals(context.getPackageName())) {
                    // Visible counts as well as foreground, so an app partly covered by another
                    // window still returns true.
                    return running.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND || running.importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                }
            }
        }
		}catch(Exception e){
			// Any failure, like finding no matching process, ends in false.
			e.printStackTrace();
		}
        return false;
    }
	
	/**
	 * define listener
	 */
	public interface OnPingFinishListener {
		/**
		 * 
		 * @param isSuccess
		 * @param info
		 */
		public void finish(boolean isSuccess, String info);
	}

	/**
	 * run ping in the background and report the result to the listener
	 * 
	 * @param pingCount
	 * @param timeOutSec
	 * @param ip
	 * @param listener
	 */
	@SuppressLint("NewApi")
	public static void ping(final int pingCount, final int timeOutSec,
			final String ip, final OnPingFinishListener listener) {
		// The anonymous task keeps its result in two fields written in doInBackground and read in
		// onPostExecute; AsyncTask runs those in order, so the listener sees the finished values.
		AsyncTask<String, Object, Object> task = new AsyncTask<String, Object, Object>() {
			boolean isSuccess = false;
			String receiveMsg = null;

			@Override
			@SuppressLint("NewApi")
			protected Object doInBackground(String... params) {
				Process proc = null;
				try {
					// Runtime.exec splits this on whitespace, not through a shell: with pingCount
					// 3 and timeOutSec 5 it runs ping with -c 3 -w 5 and the ip as the last
					// argument.
					String cmd = "ping -c " + pingCount + " -w " + timeOutSec
							+ " " + ip;
					proc = Runtime.getRuntime().exec(cmd);
					BufferedReader successReader = new BufferedReader(
							new InputStreamReader(proc.getInputStream()));
					StringBuilder sb = new StringBuilder();
					String line;
					// Draining stdout before waitFor keeps ping from stalling on a full pipe;
					// lines are joined with no separator, so the message is one run-on string.
					while ((line = successReader.readLine()) != null) {

						sb.append(line);
					}
					int exitCode = proc.waitFor();

					// Exit code 0 alone decides success; the collected output is passed along
					// either way.
					isSuccess = exitCode == 0 ? true : false;
					receiveMsg = sb.toString();

				} catch (IOException e) {
					e.printStackTrace();
					isSuccess = false;
					// On failure the exception message replaces the output and may itself be null.
					receiveMsg = e.getMessage();
				} catch (InterruptedException e) {

					e.printStackTrace();
					isSuccess = false;
					receiveMsg = e.getMessage();
				} finally {
					// Destroying the process also closes its streams.
					if (proc != null)
						proc.destroy();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				// Runs on the main thread after doInBackground returns; a null listener simply
				// drops the result.
				if (listener != null) {
					listener.finish(isSuccess, receiveMsg);
				}
			}
		};

		// The empty argument is ignored by doInBackground; all inputs come from the captured final
		// parameters.
		task.execute("");
	}

	/**
	 * get the keyhash of the app's signing certificate
	 * 
	 * @param context
	 * @return keyhash
	 */
	public static String getHashKey(Context context) {
		String keyhash = null;
		if (null == context) {
			return keyhash;
		}
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Only the first signature is hashed; an app with several signers gets the hash of
			// that one.
			Signature[] signs = info.signatures;
			if (signs.length == 0) {
				return keyhash;
			}

			Signature sign = signs[0];
			MessageDigest md;
			// "SHA" is the JCA alias for SHA-1, giving a 20-byte digest.
			md = MessageDigest.getInstance("SHA");
			md.update(sign.toByteArray());
			// Base64.DEFAULT wraps lines and ends the text with a newline, so callers comparing
			// the key may need to trim it.
			keyhash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
			Log.e("HashKey", keyhash); 
		} catch (NameNotFoundException e) {
			// A failed lookup or missing digest leaves keyhash null; so do a null context and an
			// empty signature array.
			Log.e("KeyHash:", "wrong1");
		} catch (NoSuchAlgorithmException e) {
			Log.e("KeyHash:", "wrong2");
		}

		return keyhash;
	}


}

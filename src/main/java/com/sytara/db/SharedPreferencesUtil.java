/*
 * Persists small login, purchase and generic values in private SharedPreferences files. Login data
 * has two stores: "playinfo", filled from a PlayInfo object, and "sytara_playlogin", filled from
 * JSON text. Pending purchases also have two stores: "makeupbill", filled from a MakeupBill, and
 * "sytara_savePlayMSG", filled from the static SytaraUserMSG and ObnoVelMSG fields. Their read
 * methods return null unless the stored fields pass a completeness check. put and get handle
 * single typed values in FILE_NAME, and put uses apply through reflection when it is available.
 */
package com.sytara.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.sytara.base.ObnoVelMSG;
import com.sytara.base.SytaraUserMSG;
import com.sytara.entity.PlayInfo;
import com.sytara.tool.JSONUtils;
import com.sytara.tool.MakeupBill;
import com.sytara.view.SytaraGetView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 保存轻量级小数据
 */
public class SharedPreferencesUtil {

	static final String TAG = "SharedPreferencesUtil";
	
	/**
	 * Used only by put and get; the other methods use their own file names.
	 */
	public static final String	FILE_NAME = "sytara_share_data";	//默认存储文件名

	/**
	 * Does nothing when context or playInfo is null. commit writes synchronously, so the call
	 * blocks until the file is written.
	 */
	public static void savePlayInfo(Context context, PlayInfo playInfo) {
		if (context == null || playInfo == null) {
			return;
		}
		SharedPreferences shared = context.getSharedPreferences("playinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putString("id", playInfo.getId());
		editor.putString("siteCode", playInfo.getSiteCode());
		editor.putString("t", playInfo.getT());
		editor.putString("ps", playInfo.getPs());
		editor.commit();
	}

	public static PlayInfo getPlayInfo(Context context) {
		PlayInfo playInfo = null;
		if (context == null) {
			return null;
		}
		SharedPreferences shared = context.getSharedPreferences("playinfo", Context.MODE_PRIVATE);
		String accountid = shared.getString("id", "");
		String siteCode = shared.getString("siteCode", "");
		String t = shared.getString("t", "");
		String ps = shared.getString("ps", "");

		// Builds a PlayInfo when at least one of the four fields is non-empty, and returns null
		// only when all four are empty, as happens before any save. A partly filled record still
		// yields an object whose missing fields are empty strings.
		if(!(TextUtils.isEmpty(accountid) && TextUtils.isEmpty(siteCode) && TextUtils.isEmpty(t) && TextUtils.isEmpty(ps))) {
			playInfo = new PlayInfo(accountid, siteCode, t, ps);
		}

		return playInfo;
	}

	/**
	 * Ten fields go to "makeupbill"; getBill reads them back and clearBill removes them.
	 */
	public static void saveBill(Context context, MakeupBill makeupBill) {
		if (context == null || makeupBill == null) {
			return;
		}
		Log.v(TAG, "保存補單信息");
		SharedPreferences shared = context.getSharedPreferences("makeupbill", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putString("passport", makeupBill.getPassport());
		editor.putString("purchaseData", makeupBill.getPurchaseData());
		editor.putString("dataSignature", makeupBill.getDataSignature());
		editor.putString("gameCode", makeupBill.getGameCode());
		editor.putString("packageName", makeupBill.getPackageName());
		editor.putString("os", makeupBill.getOs());
		editor.putString("language", makeupBill.getLanguage());
		editor.putString("param", makeupBill.getParam());
		editor.putString("siteCode", makeupBill.getSiteCode());
		editor.putString("serverCode", makeupBill.getServerCode());
		editor.commit();
	}

	public static MakeupBill getBill(Context context) {
		MakeupBill makeupBill = null;

		SharedPreferences shared = context.getSharedPreferences("makeupbill", Context.MODE_PRIVATE);
		String passport = shared.getString("passport", "");
		String purchaseData = shared.getString("purchaseData", "");
		String dataSignature = shared.getString("dataSignature", "");
		String gameCode = shared.getString("gameCode", "");
		String packageName = shared.getString("packageName", "");
		String os = shared.getString("os", "");
		String language = shared.getString("language", "");
		String param = shared.getString("param", "");
		String siteCode = shared.getString("siteCode", "");
		String serverCode = shared.getString("serverCode", "");
		// Unlike getPlayInfo, all ten fields must be non-empty here. If any single field is empty,
		// for example serverCode, the method logs and returns null.
		if(!(TextUtils.isEmpty(passport) || TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(dataSignature)
				|| TextUtils.isEmpty(gameCode) || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(os)
				|| TextUtils.isEmpty(language) || TextUtils.isEmpty(param) || TextUtils.isEmpty(siteCode)
				|| TextUtils.isEmpty(serverCode))) {
			Log.v(TAG, "獲取補單信息，不為null");
			makeupBill = new MakeupBill();
			makeupBill.setPassport(passport);
			makeupBill.setPurchaseData(purchaseData);
			makeupBill.setDataSignature(dataSignature);
			makeupBill.setGameCode(gameCode);
			makeupBill.setPackageName(packageName);
			makeupBill.setOs(os);
			makeupBill.setLanguage(language);
			makeupBill.setParam(param);
			makeupBill.setSiteCode(siteCode);
			makeupBill.setServerCode(serverCode);
		} else {
			Log.v(TAG, "獲取補單信息，但為null");
		}

		return makeupBill;
	}

	/**
	 * Removes the keys instead of blanking them. getString then falls back to "", so getBill
	 * returns null afterwards.
	 */
	public static void clearBill(Context context) {
		if (context == null) {
			return;
		}
		Log.v(TAG, "清除補單信息");
		SharedPreferences shared = context.getSharedPreferences("makeupbill", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.remove("passport");
		editor.remove("purchaseData");
		editor.remove("dataSignature");
		editor.remove("gameCode");
		editor.remove("packageName");
		editor.remove("os");
		editor.remove("language");
		editor.remove("param");
		editor.remove("siteCode");
		editor.remove("serverCode");

		editor.commit();
	}

	/**
	 * 保存用户登陆信息
	 * */
	public static Boolean savePlayLoginMSG(Context mContext,String jsonstr) {
		Boolean saved = false;
		// Each value is pulled from the raw JSON text by key. Any exception thrown while reading
		// or writing is caught, printed, and reported as false.
		try {
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("sytara_playlogin", Context.MODE_PRIVATE); 
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putString("id", JSONUtils.getString(jsonstr, "id"));
				editor.putString("siteCode", JSONUtils.getString(jsonstr, "siteCode"));
				editor.putString("t", JSONUtils.getString(jsonstr, "t"));
				editor.putString("ps", JSONUtils.getString(jsonstr, "ps"));
				editor.commit();
				saved = true;
		} catch (Exception e) {
			e.printStackTrace();
			saved = false;
		}
		return saved;
	}
	/**
	 * 获取用户登陆信息
	 */
	public static String getPlayLoginMSG(Context mContext) {
		String strplaylogin = null;
		try {
			SharedPreferences sharedPreferences = mContext.getSharedPreferences("sytara_playlogin",Context.MODE_PRIVATE); 
			String id = sharedPreferences.getString("id", "");
			String siteCode = sharedPreferences.getString("siteCode", "");
			String t = sharedPreferences.getString("t", "");
			String ps = sharedPreferences.getString("ps", "");
			// All four fields must be non-null and non-empty, otherwise the method returns null.
			if ( id == null || "".equals(id) 
					|| siteCode == null || "".equals(siteCode) 
					|| t == null || "".equals(t) 
					|| ps == null || "".equals(ps) ) {
				return null;
			}
			else{
				// Result is "id,siteCode,t,ps" in that order, e.g. id "12", siteCode "ab", t "99",
				// ps "xy" gives "12,ab,99,xy".
				StringBuilder playlogin = new StringBuilder("");
				playlogin.append(id);
				playlogin.append(",");
				playlogin.append(siteCode);
				playlogin.append(",");
				playlogin.append(t);
				playlogin.append(",");
				playlogin.append(ps);
				strplaylogin = playlogin.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strplaylogin;

	}
	
	/**
	 * 保存字符类型--数字--布尔等小型尺寸的数据
	 */
	public static void put(Context context, String key, Object value) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		// The typed putter is chosen from the runtime class of value. Any other type is stored as
		// its toString text, so get can read it back only with a String default.
		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, value.toString());
		}

		// Writes asynchronously through apply when it was found, otherwise synchronously through
		// commit.
		SharedPreferencesCompat.apply(editor);
	}

	/**
	 * 获取字符类型--数字--布尔等小型尺寸的数据
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		// value stays null when defaultObject matches none of the five types, for example a Double
		// or null, or when getSharedPreferences throws. A key stored under a different type makes
		// the typed getter throw ClassCastException, and that is not caught here.
		Object value = null;
		SharedPreferences sp;
		try {
			sp = context.getSharedPreferences(FILE_NAME,
					Context.MODE_PRIVATE);
		} catch (Exception e) {
			e.printStackTrace();
			return value;
		}

		if (defaultObject instanceof String) {
			value = sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			value = sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			value = sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			value = sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			value = sp.getLong(key, (Long) defaultObject);
		}
		return value;
	}


	/**
	 * 保存支付相关
	 * */
	public static void savePayMSG(Context mContext) {
		// Takes a snapshot of the current static purchase and game fields. os and language are
		// looked up through SytaraGetView.findStringByName, and packageName comes from the
		// context.
		try {
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("sytara_savePlayMSG", Context.MODE_PRIVATE); 
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("passport", SytaraUserMSG.passport);
			editor.putString("purchaseData", SytaraUserMSG.purchaseData);
			editor.putString("dataSignature", SytaraUserMSG.dataSignature);
			editor.putString("gameCode", ObnoVelMSG.gameCode);
			editor.putString("packageName", mContext.getPackageName());
			editor.putString("os", SytaraGetView.findStringByName(mContext, "os"));
			editor.putString("language", SytaraGetView.findStringByName(mContext, "language"));
			editor.putString("param", ObnoVelMSG.param);
			editor.putString("siteCode", ObnoVelMSG.siteCode);
			editor.putString("serverCode", ObnoVelMSG.serverCode);
			
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 放空支付相关
	 * */
	public static void clearPayMSG(Context mContext) {
		try {
			SharedPreferences mySharedPreferences = mContext.getSharedPreferences("sytara_savePlayMSG", Context.MODE_PRIVATE); 
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			// Writes empty strings instead of removing the keys, so the keys stay in the file with
			// empty values.
			editor.putString("passport", "");
			editor.putString("purchaseData", "");
			editor.putString("dataSignature", "");
			editor.putString("gameCode", "");
			editor.putString("packageName", "");
			editor.putString("os", "");
			editor.putString("language", "");
			editor.putString("param", "");
			editor.putString("siteCode", "");
			editor.putString("serverCode", "");

			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 获取支付相关
	 * */
	public static String getPlayMSG(Context mContext) {
		String strpaymsg = null;
		try {
			SharedPreferences sharedPreferences = mContext.getSharedPreferences("sytara_savePlayMSG", Context.MODE_PRIVATE); 
			String passport = sharedPreferences.getString("passport", "");
			String purchaseData = sharedPreferences.getString("purchaseData", "");
			String dataSignature = sharedPreferences.getString("dataSignature", "");
			String gameCode = sharedPreferences.getString("gameCode", "");
			String packageName = sharedPreferences.getString("packageName", "");
			String os = sharedPreferences.getString("os", "");
			String language = sharedPreferences.getString("language", "");
			String param = sharedPreferences.getString("param", "");
			String siteCode = sharedPreferences.getString("siteCode", "");
			String serverCode = sharedPreferences.getString("serverCode", "");
			// Any single field that JSONUtils.isEmpty rejects makes the whole record come back as
			// null.
			if (JSONUtils.isEmpty(passport)
					|| JSONUtils.isEmpty(purchaseData)
					|| JSONUtils.isEmpty(dataSignature)
					|| JSONUtils.isEmpty(gameCode)
					|| JSONUtils.isEmpty(packageName)
					|| JSONUtils.isEmpty(os)
					|| JSONUtils.isEmpty(language)
					|| JSONUtils.isEmpty(param)
					|| JSONUtils.isEmpty(siteCode)
					|| JSONUtils.isEmpty(serverCode)
					) {
				return null;
			}
			else{
				// The ten values are joined by commas in the fixed order passport, purchaseData,
				// dataSignature, gameCode, packageName, os, language, param, siteCode, serverCode.
				// Callers must split the string in that same order.
				StringBuilder paymsg = new StringBuilder("");
				paymsg.append(passport).append(",");
				paymsg.append(purchaseData).append(",");
				paymsg.append(dataSignature).append(",");
				paymsg.append(gameCode).append(",");
				paymsg.append(packageName).append(",");
				paymsg.append(os).append(",");
				paymsg.append(language).append(",");
				paymsg.append(param).append(",");
				paymsg.append(siteCode).append(",");
				paymsg.append(serverCode);

				strpaymsg = paymsg.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strpaymsg;
		
		
	}

	/**
	 * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
	 *
	 */
	private static class SharedPreferencesCompat {
		/**
		 * Looked up once when the class loads; it is null if Editor has no public apply method.
		 */
		private static final Method sApplyMethod = findApplyMethod();

		/**
		 * 反射查找apply的方法
		 */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		private static Method findApplyMethod() {
			try {
				Class clz = SharedPreferences.Editor.class;
				// getMethod finds only the public no-argument apply. NoSuchMethodException is
				// swallowed, which leaves the result null.
				return clz.getMethod("apply");
			} catch (NoSuchMethodException e) {
			}

			return null;
		}

		/**
		 * 如果找到则使用apply执行，否则使用commit
		 */
		public static void apply(SharedPreferences.Editor editor) {
			// If the method is missing or invoke throws one of the caught exceptions, the code
			// drops through to the synchronous commit, so the edit is still written.
			try {
				if (sApplyMethod != null) {
					sApplyMethod.invoke(editor);
					return;
				}
			} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
			}
			editor.commit();
		}
	}

}

package com.sytara.tool;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.sytara.entity.NamePwd;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved accounts for the login and account screens, one row per account name in the SQLite
 * table "account" (name, pwd, type, time, lastuse). "time" is the time string handed in with the
 * account (the server's nowTime, which the Facebook token expiry is measured from); "lastuse" is
 * a counter raised whenever an account is saved or picked, so the readers return the most
 * recently used account first.
 */
public class SdCardDBHelper extends SQLiteOpenHelper {

	static final String TAG = "SdCardDBHelper";

	private static final String DB_NAME = "sytara_account.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "account";
	/**
	 * One more than the largest lastuse stored, or 1 when the table is empty: rows holding 3 and 7
	 * give 8. It is computed inside the same statement that writes it.
	 */
	private static final String NEXT_USE = "(SELECT IFNULL(MAX(lastuse), 0) + 1 FROM " + TABLE + ")";

	private static SdCardDBHelper instance;

	private Context mContext;

	private SdCardDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.mContext = context;
	}

	public static synchronized SdCardDBHelper getInstance(Context context) {
		// The static instance holds the application context rather than an activity, so a finished
		// screen is not kept alive by it. The passed context is used only when there is no
		// application context.
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// A new application instance gets its own helper.
		if (instance == null || instance.mContext != appContext) {
			instance = new SdCardDBHelper(appContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// name is the primary key, which is what lets INSERT OR REPLACE below replace a saved
		// account of the same name.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (name TEXT PRIMARY KEY, pwd TEXT, type TEXT, time TEXT, lastuse INTEGER)");
	}

	/**
	 * Runs only when DB_VERSION is raised above the version already stored on the device.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Stores the account, replacing any saved one of the same name, and makes it the last used.
	 * An empty name is not saved.
	 */
	public void saveAccountInfo(String name, String pwd, String type, String time) {
		if (TextUtils.isEmpty(name)) {
			return;
		}
		try {
			// REPLACE drops the old row and writes a new one, so pwd, type and time all take the
			// values given here.
			getWritableDatabase().execSQL("INSERT OR REPLACE INTO " + TABLE
					+ " (name, pwd, type, time, lastuse) VALUES (?, ?, ?, ?, " + NEXT_USE + ")",
					new Object[] { name, pwd, type, time });
		} catch (Exception e) {
			// Failures are only logged; the caller gets no sign that the account was not saved.
			e.printStackTrace();
			Log.e(TAG, "save account failed");
		}
	}

	/**
	 * Same as saveAccountInfo, on a background thread; returns before the row is written.
	 */
	public void saveAccountInfoAsync(final String name, final String pwd, final String type, final String time) {
		// execute() runs tasks one at a time in the order they were started, so two saves of one
		// name end with the later one.
		new AsyncTask<Void, Object, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				saveAccountInfo(name, pwd, type, time);
				return null;
			}
		}.execute();
	}

	/**
	 * The most recently used account, or null when none is saved.
	 */
	public NamePwd getLastAccountInfo() {
		List<NamePwd> list = queryAccounts(true);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Every saved account, most recently used first; an empty list when none is saved.
	 */
	public List<NamePwd> getAllAccountInfo() {
		return queryAccounts(false);
	}

	/**
	 * Replaces the saved password of the account with that name; nothing happens if it is not
	 * saved.
	 */
	public void updateAccountPwd(NamePwd namePwd) {
		if (namePwd == null || TextUtils.isEmpty(namePwd.getName())) {
			return;
		}
		try {
			getWritableDatabase().execSQL("UPDATE " + TABLE + " SET pwd = ? WHERE name = ?",
					new Object[] { namePwd.getPwd(), namePwd.getName() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the account as the last used, so it comes first; its stored time stays as it was.
	 */
	public void updateAccountTiem(NamePwd namePwd) {
		if (namePwd == null || TextUtils.isEmpty(namePwd.getName())) {
			return;
		}
		try {
			// NEXT_USE is read before the row changes, so an account that is already last still
			// moves up by one.
			getWritableDatabase().execSQL("UPDATE " + TABLE + " SET lastuse = " + NEXT_USE + " WHERE name = ?",
					new Object[] { namePwd.getName() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteAccountInfo(String name) {
		// Only null is turned away here; an empty name still runs the DELETE.
		if (name == null) {
			return;
		}
		try {
			getWritableDatabase().execSQL("DELETE FROM " + TABLE + " WHERE name = ?", new Object[] { name });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private List<NamePwd> queryAccounts(boolean onlyLast) {
		List<NamePwd> list = new ArrayList<NamePwd>();
		Cursor cursor = null;
		try {
			// The column order must match the NamePwd constructor below: name, pwd, type, time.
			cursor = getReadableDatabase().rawQuery("SELECT name, pwd, type, time FROM " + TABLE
					+ " ORDER BY lastuse DESC" + (onlyLast ? " LIMIT 1" : ""), null);
			while (cursor.moveToNext()) {
				list.add(new NamePwd(cursor.getString(0), cursor.getString(1), cursor.getString(2),
						cursor.getString(3)));
			}
		} catch (Exception e) {
			// A failed read returns the rows read so far, possibly none, and never throws to the
			// caller.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
}

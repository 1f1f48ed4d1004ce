/*
 * Stores font download records and a click history in the SQLite database font.db through one
 * shared instance. getInstance builds the helper on the first call and returns that same object
 * afterwards. The inner DBHelp creates the download and history tables, and drops and recreates
 * both when the stored schema version is older than dbVersion. Each public method opens the
 * database, runs one statement or query and closes it in finally, so no connection is held between
 * calls. Exceptions are caught and logged, which leaves callers with a default result: nothing
 * written, false, 0 or an empty list.
 */
package com.teltanex.fontmanage.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.teltanex.fontmanage.model.Download;
import com.teltanex.fontmanage.model.Font;

import java.util.ArrayList;
import java.util.List;

/**
 * Download rows are keyed by fontID and carry an integer download_state, which most of the updates
 * and queries below filter on by literal numbers such as 1, 2 and 5.
 */
public class AppDBHelp {

	/**
	 * Opens the font.db connections that every method here requests and then closes again.
	 */
	public DBHelp dbhelp;
	/**
	 * Passed as the schema version to SQLiteOpenHelper, so raising it makes onUpgrade drop and
	 * rebuild both tables on devices with the older version, discarding their rows.
	 */
	private int dbVersion = 2;
	private static AppDBHelp appDBHelp;

	private AppDBHelp(Context context) {
		dbhelp = new DBHelp(context);
	}

	/**
	 * Synchronized, so concurrent first calls still create only one instance; the context of the
	 * first call is the one kept, and later contexts are ignored.
	 */
	public static synchronized AppDBHelp getInstance(Context context) {
		if (null == appDBHelp) {
			appDBHelp = new AppDBHelp(context);
		}
		return appDBHelp;
	}

	public void saveDownload(Download download) {
		SQLiteDatabase db = null;
		try {
			db = dbhelp.getWritableDatabase();
			// REPLACE on the fontID primary key deletes any row with the same fontID and inserts
			// the new one, so every column is overwritten. The numbers are concatenated into the
			// SQL, while the two names go through placeholders.
			String sql = "REPLACE INTO download(fontID,download_state,totalByte,apkName,fontFileName) values("
					+ download.getFontID() + "," + download.getDownload_state()
					+ "," + download.getTotalByte() + ",?,?)";
			db.execSQL(sql, new Object[] { String.valueOf(download.getApkName()),
					String.valueOf(download.getFontFileName()) });
		} catch (Exception e) {
			Log.e("", e.getMessage());
		} finally {
			if (null != db) {
				db.close();
			}
		}
	}

	/**
	 * Same upsert as saveDownload but for a whole list, reusing one compiled statement inside a
	 * single transaction so all rows are committed together.
	 */
	public void saveApkDownload(List<Download> list) {
		SQLiteDatabase db = null;
		try {
			db = dbhelp.getWritableDatabase();
			String sql = "REPLACE INTO download(fontID,download_state,apkName,totalByte,fontFileName) values(?,?,?,?,?)";
			SQLiteStatement stat = db.compileStatement(sql);
			db.beginTransaction();
			for (Download download : list) {
				// Placeholders are numbered from 1 in the column order of the SQL, where apkName
				// is third and totalByte fourth, unlike the order used in saveDownload.
				stat.bindLong(1, download.getFontID());
				stat.bindLong(2, download.getDownload_state());
				stat.bindString(3, String.valueOf(download.getApkName()));
				stat.bindLong(4, download.getTotalByte());
				stat.bindString(5, download.getFontFileName());
				stat.executeInsert();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			Log.e("", e.getMessage());
		} finally {
			if (null != db) {
				db.close();
			}
		}
	}

	public void updateDownload(Download download) {
		SQLiteDatabase db = null;
		try {
			db = dbhelp.getWritableDatabase();
			// Changes only the state of the row with this fontID; when no row matches, nothing
			// happens and no row is inserted.
			String sql = "update download set download_state="
					+ download.getDownload_state() + " where fontID="
					+ download.getFontID();
			db.execSQL(sql);
		} catch (Exception e) {
			Log.e("", e.getMessage());
		} finally {
			if (null != db) {
				db.close();
			}
		}
	}

	public void updateDownloadState(final List<String> fontFileNames,
			int download_state) {
		// A null or empty list returns at once without opening the database.
		if (null != fontFileNames && fontFileNames.size() > 0) {
			SQLiteDatabase db = null;
			try {
				db = dbhelp.getWritableDatabase();
				StringBuffer sb = new StringBuffer();
				// Rows whose state is 1 or 2 are left unchanged even when their file name is in
				// the list.
				sb.append("update download set download_state="
						+ download_state
						+ " where download_state !=1 and download_state !=2 and fontFileName in (");
				Object[] args = new Object[fontFileNames.size()];
				// Adds one placeholder per name and puts the name, passed through
				// FileUtil.getReallyFileName, in the matching args slot. For three names the
				// clause ends "in (?,?,?)".
				for (int i = 0; i < fontFileNames.size(); i++) {
					args[i] = String.valueOf(FileUtil.getReallyFileName(fontFileNames.get(i)));
					if (i < fontFileNames.size() - 1) {
						sb.append("?,");
					} else {
						sb.append("?");
					}
				}
				sb.append(")");
				db.execSQL(sb.toString(), args);
			} catch (Exception e) {
				Log.e("", e.getMessage());
			} finally {
				if (null != db) {
					db.close();
				}
			}
		}
	}

	public void updateDownloadPauseToUnDownload() {
		SQLiteDatabase db = null;
		try {
			db = dbhelp.getWritableDatabase();
			// Moves every row in state 1 to state 0, whatever its font.
			String sql = "update download set download_state=0 "
					+ " where download_state = 1";
			db.execSQL(sql);
		} catch (Exception e) {
			Log.e("", e.getMessage());
		} finally {
			if (null != db) {
				db.close();
			}
		}
	}

	public boolean isExists(String apkName) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		boolean flag = false;
		try {
			db = dbhelp.getReadableDatabase();
			String sql = "select download_state from download where apkName= ?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(apkName) });
			// True as soon as at least one row has this apkName, whatever its state.
			if (cursor.moveToNext()) {
				flag = true;
			}
		} catch (Exception e) {
			Log.e("", e.getMessage());
		} finally {
			if (null != db) {
				db.close();
			}
			if (null != cursor) {
				cursor.close();
			}
		}
		return flag;
	}

	public boolean getInStanllStateDownlaodByApkname(String apkName) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		boolean flag = false;
		try {
			db = dbhelp.getReadableDatabase();
			String sql = "select download_state from download where apkName= ?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(apkName) });
			// Only the first matching row is checked, and the result is true only when its state
			// equals Constans.STATUS_OPEN; when no row has the apkName, the result stays false.
			if (cursor.moveToNext()) {
				int downStat = cursor.getInt(0);
				if (downStat == Constans.STATUS_OPEN) {
					flag = true;
				} else {
					flag = false;
				}
			}
		} catch (Exception e) {
			Log.e("", e.getMessage());
		} finally {
			if (null != db) {
				db.close();
			}
			if (null != cursor) {
				cursor.close();
			}
		}
		return flag;
	}

	public boolean getInStanllStateDownlaodByID(int id) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		boolean flag = false;
		try {
			db = dbhelp.getReadableDatabase();
			// Same check as the apkName variant but keyed by fontID, so at most one row can match.
			String sql = "select download_state from download where fontID="
					+ id;
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				int downStat = cursor.getInt(0);
				if (downStat == Constans.STATUS_OPEN) {
					flag = true;
				} else {
					flag = false;
				}
			}
		} catch (Exception e) {
			Log.e("", e.getMessage());
		} finally {
			if (null != db) {
				db.close();
			}
			if (null != cursor) {
				cursor.close();
			}
		}
		return flag;
	}

	public void saveInStanllStateDownload(String apkName, int download_state) {
		SQLiteDatabase db = null;
		try {
			db = dbhelp.getWritableDatabase();
			// Updates every row with this apkName, since apkName is not a key.
			String sql = "update download set download_state=" + download_state
					+ " where apkName= ?";
			db.execSQL(sql, new Object[] { String.valueOf(apkName) });
		} catch (Exception e) {
			Log.e("", e.getMessage());
		} finally {
			if (null != db) {
				db.close();
			}
		}
	}

	public void saveInStanllStateDownloadByfontFileName(String fontFileName,
			int download_state) {
		SQLiteDatabase db = null;
		try {
			db = dbhelp.getWritableDatabase();
			// Updates every row whose fontFileName equals the given text exactly, without the
			// getReallyFileName conversion used in updateDownloadState.
			String sql = "update download set download_state=" + download_state
					+ " where fontFileName= ?";
			db.execSQL(sql, new Object[] { String.valueOf(fontFileName) });
		} catch (Exception e) {
			Log.e("", e.getMessage());
		} finally {
			if (null != db) {
				db.close();
			}
		}
	}

	public void saveInStanllStateDownloadbyID(int id, int download_state) {
		SQLiteDatabase db = null;
		try {
			db = dbhelp.getWritableDatabase();
			// Sets the state of the single row keyed by this fontID.
			String sql = "update download set download_state=" + download_state
					+ " where fontID=" + id;
			db.execSQL(sql);
		} catch (Exception e) {
			Log.e("", e.getMessage());
		} finally {
			if (null != db) {
				db.close();
			}
		}
	}

	public void deleteDownload(int fontID) {
		SQLiteDatabase db = null;
		try {
			db = dbhelp.getWritableDatabase();
			// Removes the download row for one font and leaves its history row in place.
			String sql = "delete from download where fontID=" + fontID;
			db.execSQL(sql);
		} catch (Exception e) {
			Log.e("", e.getMessage());
		} finally {
			if (null != db) {
				db.close();
			}
		}
	}

	public void deleteDownloadbyFileName(String fileName) {
		SQLiteDatabase db = null;
		try {
			db = dbhelp.getWritableDatabase();
			String sql = "delete from download where fontFileName= ?";
			db.execSQL(sql, new Object[] { String.valueOf(fileName) });
		} catch (Exception e) {
			Log.e("", e.getMessage());
		} finally {
			if (null != db) {
				db.close();
			}
		}
	}

	public void deleteDownloadList(List<Integer> fontList) {
		// A null or empty list returns at once without opening the database.
		if (null != fontList && fontList.size() > 0) {
			SQLiteDatabase db = null;
			try {
				db = dbhelp.getWritableDatabase();
				StringBuffer sb = new StringBuffer();
				sb.append("delete from download where fontID in (");
				// Each id is wrapped in quotes and joined by commas, so [4, 9] gives "delete from
				// download where fontID in ('4','9')".
				for (int i = 0; i < fontList.size(); i++) {
					if (i < fontList.size() - 1) {
						sb.append("'" + String.valueOf(fontList.get(i)) + "',");
					} else {
						sb.append("'" + String.valueOf(fontList.get(i)) + "'");
					}
				}
				sb.append(")");
				db.execSQL(sb.toString());
			} catch (Exception e) {
				Log.e("", e.getMessage());
			} finally {
				if (null != db) {
					db.close();
				}
			}
		}
	}

	public long getTotalByteByID(int id) {
		long totalByte = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbhelp.getReadableDatabase();
			String sql = "select totalByte from download where fontID=" + id;
			cursor = db.rawQuery(sql, null);
			// Returns 0 both when the font has no row and when its stored totalByte is 0.
			if (cursor.moveToNext()) {
				totalByte = cursor.getLong(0);
			}
		} catch (Exception e) {
			Log.e("", e.getMessage());
		} finally {
			if (null != db) {
				db.close();
			}
			if (null != cursor) {
				cursor.close();
			}
		}
		return totalByte;
	}

	public List<Download> getDownloadByFontID(List<Integer> fontIDList,
			int[] download_state) {
		List<Download> downloadList = new ArrayList<Download>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// The "1=1" lets each optional filter below start with " and" whether or not the other is
		// present.
		String sql = "select fontID,download_state,totalByte,apkName,fontFileName from download where 1=1 ";
		// A null or empty id list adds no id filter. Ids [3, 7] append " and fontID in (3,7)".
		if (null != fontIDList && fontIDList.size() > 0) {
			StringBuffer sb = new StringBuffer();
			sb.append("(");
			for (int i = 0; i < fontIDList.size(); i++) {
				if (i < fontIDList.size() - 1) {
					sb.append(String.valueOf(fontIDList.get(i)) + ",");
				} else {
					sb.append(fontIDList.get(i));
				}
			}
			sb.append(")");
			sql = sql + " and fontID in " + sb.toString();
		}

		// The states are ORed inside one pair of parentheses, so {1, 5} appends " and
		// (download_state=1 or download_state=5)". With neither filter, every download row is
		// returned.
		if (null != download_state && download_state.length > 0) {
			sql = sql + " and ";
			sql = sql + "(" + "download_state=" + download_state[0];
			for (int i = 1; i < download_state.length; i++) {
				if (i < download_state.length) {
					sql = sql + " or download_state=" + download_state[i];
				}
			}
			sql = sql + ")";
		}

		try {
			db = dbhelp.getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Download download = new Download();
				download.setFontID(cursor.getInt(0));
				download.setDownload_state(cursor.getInt(1));
				download.setTotalByte(cursor.getInt(2));
				download.setApkName(cursor.getString(3));
				download.setFontFileName(cursor.getString(4));
				downloadList.add(download);
			}
		} catch (Exception e) {
			Log.e("", e.getMessage());
		} finally {
			if (null != db) {
				db.close();
			}
			if (null != cursor) {
				cursor.close();
			}
		}
		return downloadList;
	}

	/**
	 * 搜取中断下载文件
	 */
	public List<String> getTmpDownlaod() {
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbhelp.getReadableDatabase();
			// Collects file names of rows in state 5 or 2.
			String sql = "select fontFileName from download where download_state = 5 or download_state = 2";
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
		} catch (Exception e) {
			Log.e("", e.getMessage());
		} finally {
			if (null != db) {
				db.close();
			}
			if (null != cursor) {
				cursor.close();
			}
		}
		return list;
	}

	public List<Integer> getPauseDownlaod() {
		List<Integer> list = new ArrayList<Integer>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbhelp.getReadableDatabase();
			// Collects only fontIDs of rows in state 5, a subset of the rows getTmpDownlaod
			// returns.
			String sql = "select fontID from download where download_state = 5";
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				list.add(cursor.getInt(0));
			}
		} catch (Exception e) {
			Log.e("", e.getMessage());
		} finally {
			if (null != db) {
				db.close();
			}
			if (null != cursor) {
				cursor.close();
			}
		}
		return list;
	}

	public List<Font> getUnDownlaod() {
		List<Font> list = new ArrayList<Font>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbhelp.getReadableDatabase();
			// Returns Font objects that carry only the id of each row in state 1; no other Font
			// field is filled.
			String sql = "select fontID from download where download_state = 1";
			cursor = db.rawQuery(sql, null);
			cursor.getCount();
			while (cursor.moveToNext()) {
				Font font = new Font();
				font.setId(cursor.getInt(0));
				list.add(font);
			}
		} catch (Exception e) {
			Log.e("", e.getMessage());
		} finally {
			if (null != db) {
				db.close();
			}
			if (null != cursor) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * File names of downloads whose total size is still 0.
	 */
	public List<String> getEnableDownlaod() {
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbhelp.getReadableDatabase();
			String sql = "select fontFileName from download where totalByte = 0";
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
		} catch (Exception e) {
			Log.e("", e.getMessage());
		} finally {
			if (null != db) {
				db.close();
			}
			if (null != cursor) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Empties the download table only; the history table is untouched.
	 */
	public void truncateDownload() {
		SQLiteDatabase db = null;
		try {
			db = dbhelp.getWritableDatabase();
			String sql = "delete from download";
			db.execSQL(sql);
		} catch (Exception e) {
			Log.e("", e.getMessage());
		} finally {
			if (null != db) {
				db.close();
			}
		}
	}

	public void saveHistory(int fontID) {
		SQLiteDatabase db = null;
		try {
			db = dbhelp.getWritableDatabase();
			// REPLACE keeps one history row per fontID, so clicking a font again updates its
			// clickDate instead of adding a second entry.
			String sql = "REPLACE INTO history(fontID,clickDate) values("
					+ fontID + ",'" + HelpUtil.getFormatDateString() + "')";
			db.execSQL(sql);
		} catch (Exception e) {
			Log.e("", e.getMessage());
		} finally {
			if (null != db) {
				db.close();
			}
		}
	}

	public List<Font> findHistory() {
		List<Font> fontList = new ArrayList<Font>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbhelp.getReadableDatabase();
			// Returns at most the first 20 rows, ordered by clickDate descending. The sort
			// compares the stored text, so it matches the order of the clicks only as far as the
			// HelpUtil date format sorts that way.
			String sql = "select fontID,clickDate from history order by clickDate desc limit 0,20";
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Font font = new Font();
				font.setId(cursor.getInt(0));
				font.setClickDate(cursor.getString(1));
				fontList.add(font);
			}
		} catch (Exception e) {
			Log.e("", e.getMessage());
		} finally {
			if (null != db) {
				db.close();
			}
			if (null != cursor) {
				cursor.close();
			}
		}
		return fontList;
	}

	/**
	 * A non-static inner class, so the constructor can read the enclosing instance's dbVersion
	 * when calling the superclass.
	 */
	public class DBHelp extends SQLiteOpenHelper {

		public DBHelp(Context context) {
			super(context, "font.db", null, dbVersion);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// fontID is the primary key in both tables, which is what makes the REPLACE statements
			// above overwrite rather than duplicate rows.
			db.execSQL("CREATE TABLE [download] ([fontID] INTEGER unsigned NOT NULL PRIMARY KEY,[download_state] int,"
					+ "[totalByte] long,[apkName] VARCHAR(70),[fontFileName] VARCHAR(50)"
					+ ");");
			db.execSQL("CREATE TABLE [history] ([fontID] INTEGER unsigned NOT NULL PRIMARY KEY,"
					+ "[clickDate] VARCHAR"
					+ ");");
			Log.e("",
					"===========================create sql=============================");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops both tables and rebuilds them through onCreate, so rows stored under the old
			// version are not carried over.
			try {
				String sql = "DROP TABLE IF EXISTS download;";
				db.execSQL(sql);
				sql = "DROP TABLE IF EXISTS history;";
				db.execSQL(sql);
				onCreate(db);
			} catch (Exception e) {
				Log.e("", e.getMessage());
			} finally {
				onCreate(db);
				Log.e("",
						"===========================drop sql=============================");
			}
		}

	}
}

/*
 * Stores analytics event records in an encrypted SQLCipher database file kept in an "anylistic"
 * folder under the app's main directory. One shared instance holds the file path. open() must run
 * before the insert, count, trim and query methods; while no database is open they return false,
 * -1 or null. close() releases the database again. The service runs open, count, trim when over
 * its limit, insert, then close for each event. Rows read by the list query go through column-name
 * helpers that return a fallback value instead of throwing.
 */
package com.syvitro.playxone.anylistic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteException;

public class AnylisticSqliteDAO implements IDBAnylisticConstants, ISyrevioConstants {
	public static final String TAG = AnylisticSqliteDAO.class.getSimpleName();
	public static final String COLUMN_EVENT_ID = "event_id";
	public static final String COLUMN_BONUS_ID = "bonus_id";
	public static final String COLUMN_GENRE_ID = "genreid";
	public static final String COLUMN_TYPE = "type";
	/**
	 * Shared instance, created lazily by getInstance and dropped by onDestroy so that the next
	 * call builds a new one.
	 */
	public static AnylisticSqliteDAO mDbSqliteDAO;
	private SQLiteDatabase mDatabase;
	/**
	 * Absolute path of the database file, fixed at construction. The file itself is not created
	 * here.
	 */
	private String mPathDatabase;

	public static AnylisticSqliteDAO getInstance(Context mContext) {
		if (mDbSqliteDAO == null) {
			mDbSqliteDAO = new AnylisticSqliteDAO(mContext);
		}
		return mDbSqliteDAO;
	}

	private AnylisticSqliteDAO(Context mContext) {
		// The folder is created up front, so when open() runs only the database file itself can be
		// missing.
		String dir = SettingManager.getMainDirectory(mContext);
		File file_dir = new File(dir, "anylistic");
		if (!file_dir.exists()) {
			file_dir.mkdirs();
		}
		File file_db = new File(file_dir, "syrevio_playxone_anlylistics.db");
		mPathDatabase = file_db.getAbsolutePath();
	}

	/**
	 * Does nothing when a database is already open. A missing file leaves mDatabase null, so later
	 * calls return their not-open results. SQLite errors are only printed.
	 */
	public synchronized void open() {
		if (mDatabase == null) {
			try {
				File f = new File(mPathDatabase);
				// Only an already existing database file is opened
				if (f.exists() && f.isFile()) {
					mDatabase = SQLiteDatabase.openOrCreateDatabase(f,
							"YOUR_DATABASE_PASSWORD", null,
							new SQLiteDatabaseHook() {
								@Override
								public void preKey(SQLiteDatabase database) {
									// The key-derivation iteration count is set before the key is
									// applied, so it takes effect when the file is keyed and read.
									database.rawExecSQL("PRAGMA cipher_default_kdf_iter = 4000;");
								}

								@Override
								public void postKey(SQLiteDatabase database) {
								}
							});
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}

	}

	public synchronized boolean deleteCachedRecord() {
		try {
			if (mDatabase != null) {
				// The subquery picks up to 1000 event ids in no set order. Every row whose
				// event_id matches one of them is removed, so rows that share an id with a picked
				// row are removed too.
				String deleteQuery = "DELETE FROM karaoke_values WHERE "
						+ "karaoke_values" + "." + COLUMN_EVENT_ID + "  in "
						+ "(SELECT " + "karaoke_values" + "." + COLUMN_EVENT_ID
						+ " FROM " + "karaoke_values" + " LIMIT " + 1000 + ");";
				mDatabase.execSQL(deleteQuery);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public synchronized boolean importEventObject(EventObject data) {
		try {

			if (mDatabase != null) {
				// Empty bonus, value, type and genre fields are left out of the insert, so those
				// columns take whatever the table gives them. event_id and name are always
				// written.
				ContentValues values = new ContentValues();
				values.put(COLUMN_EVENT_ID, data.getEventId());
				if (!StringUtils.isEmptyString(data.getBonusId())) {
					values.put(COLUMN_BONUS_ID, data.getBonusId());
				}

				values.put("name", data.getName());
				if (!StringUtils.isEmptyString(data.getValue())) {
					values.put("value", data.getValue());
				}

				if (!StringUtils.isEmptyString(data.getType())) {
					values.put(COLUMN_TYPE, data.getType());
				}

				if (!StringUtils.isEmptyString(data.getGenreId())) {
					values.put(COLUMN_GENRE_ID, data.getGenreId());
				}

				long id = mDatabase.insert("karaoke_values", null, values);
				// insert returns the new row id, or -1 when the insert fails, so only a real row
				// gives true.
				return id > 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public int getNumberRecord() {
		if (mDatabase == null) {
			return -1;
		}

		int total = -1;
		try {

			// count(event_id) skips rows whose event_id is NULL. The result stays -1 if the
			// database is closed or the query fails.
			Cursor cursor = mDatabase.rawQuery("select count(" + COLUMN_EVENT_ID + ") from " + "karaoke_values" + ";", null);
			if (cursor.moveToFirst()) {
				total = cursor.getInt(0);
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return total;
	}

	public synchronized ArrayList<EventObject> queryListEventObjects(int mEventId,
			String queryFormat, int eventSent) {
		Cursor result = null;
		try {
			if (mDatabase == null) {
				return null;
			}
			// queryFormat must hold one %s slot, which is filled with eventSent as text. For
			// example, a format ending in "sent = %s" with eventSent 0 becomes "sent = 0".
			String qeury = String.format(queryFormat,
					String.valueOf(eventSent));
			DBLog.d(TAG, "====>qeury=" + qeury);
			result = mDatabase.rawQuery(qeury, null);
			ArrayList<EventObject> listEvents = new ArrayList<EventObject>();

			String bonusId = null;
			String type = null;
			String genreId = null;

			while (result.moveToNext()) {
				int event_id = getInt(result, COLUMN_EVENT_ID);
				// Rows become genre events for event id 17 and bonus events for 21. For any other
				// id the rows are read but not added, so the list comes back empty.
				if (mEventId == 17) {
					genreId = getString(result, COLUMN_GENRE_ID);
					type = getString(result, COLUMN_TYPE);
					EventObject event = new EventObject(event_id, genreId);
					event.setType(type);
					listEvents.add(event);
				} else if (mEventId == 21) {
					bonusId = getString(result, COLUMN_BONUS_ID);
					type = getString(result, COLUMN_TYPE);
					EventObject event = new EventObject(event_id, bonusId, type);
					listEvents.add(event);
				}
			}
			DBLog.d(TAG, "=======>size query anylistic=" + listEvents.size());
			return listEvents;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (result != null) {
				result.close();
			}
		}

		// Reached only after an exception, because a closed database returns null earlier. The
		// finally block closes the cursor on every path.
		return null;
	}

	public synchronized void close() {
		try {

			if (mDatabase != null) {
				mDatabase.close();
				// Clearing the field lets a later open() reopen the file.
				mDatabase = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onDestroy() {
		close();
		mDbSqliteDAO = null;
	}

	/**
	 * Returns null for a null cursor or when the read throws, for example when the column is not
	 * in the result.
	 */
	private synchronized String getString(Cursor result, String col) {
		try {
			if (result != null) {
				return result.getString(result.getColumnIndex(col));
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private synchronized int getInt(Cursor result, String col) {
		try {
			if (result != null) {
				return result.getInt(result.getColumnIndex(col));
			}
			// -100000 is returned for a null cursor or a failed read, the same value the other
			// numeric readers use.
			return -100000;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -100000;
	}

	private synchronized float getFloat(Cursor result, String col) {
		try {
			if (result != null) {
				return result.getFloat(result.getColumnIndex(col));
			}
			return -100000;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -100000;
	}

	public synchronized long getLong(Cursor result, String col) {
		try {
			if (result != null) {
				return result.getLong(result.getColumnIndex(col));
			}
			return -100000;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -100000;
	}
}

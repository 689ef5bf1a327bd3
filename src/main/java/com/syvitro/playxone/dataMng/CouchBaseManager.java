/*
 * Keeps a local karaoke catalogue of song and singer documents in Couchbase Lite: a required
 * "karaoke" database and a "karaoke_download" database, each held through a read handle and a
 * write handle. openDatabase must succeed first, since every query and addDocument checks
 * isInitDone. Each public lookup turns its arguments into a start and end key for the single
 * "search" view, whose map function emits several key shapes per document. querySyrevioObjects
 * runs that query on the download database first and fills the rest of the page from the basic
 * database, skipping duplicates. Writes go to the download database when it is open and to the
 * basic one otherwise; a LiteListener serves the manager over the network while the download
 * database is open.
 */
package com.syvitro.playxone.dataMng;

import android.content.Context;
import android.text.TextUtils;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Manager;
import com.couchbase.lite.ManagerOptions;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.View;
import com.couchbase.lite.listener.Credentials;
import com.couchbase.lite.listener.LiteListener;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.fragment.FragmentKaraokeSearch;
import com.syvitro.playxone.object.SyrevioDataObject;
import com.syvitro.playxone.object.SearchSongOnline;
import com.syvitro.playxone.object.SingerObject;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.object.SongOnline;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.playxone.webservice.SyrevioNetUtils;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CouchBaseManager implements ISyrevioConstants {
	public static final String TAG = CouchBaseManager.class.getSimpleName();
	/**
	 * Revision tree depth applied to both write handles in openDatabase.
	 */
	private static final int MAX_REVS = 20;

	/**
	 * Kept from openDatabase; the core query uses it for the online check and the key directory
	 * setting, and treats a null context as offline with hidden songs disallowed.
	 */
	private Context mContext;
	private Manager mManager;

	/**
	 * Each store has a read and a write handle; closeDatabase closes and nulls each non-null one.
	 */
	private Database mDatabaseBasicRead;
	private Database mDatabaseBasicWrite;
	private Database mDatabaseSongOfflineRead;
	private Database mDatabaseSongOfflineWrite;
	private Database mDatabaseDownloadRead;
	private Database mDatabaseDownloadWrite;

	private LiteListener mLiteListener;
	/**
	 * True only after openDatabase found the basic database; every query, getViewSearch and
	 * addDocument return early while it is false.
	 */
	private boolean isInitDone;

	/**
	 * Releases everything in reverse of opening: listener, then databases, then the manager. One
	 * try covers every close, so an exception leaves the later handles and the manager as they
	 * were.
	 */
	public void closeDatabase() {
		// Cleared before any close so queries that start now return null instead of using handles
		// being closed.
		isInitDone = false;
		stopListenerSync();
		try {
			if (mDatabaseBasicRead != null) {
				mDatabaseBasicRead.close();
				mDatabaseBasicRead = null;
			}
			if (mDatabaseSongOfflineRead != null) {
				mDatabaseSongOfflineRead.close();
				mDatabaseSongOfflineRead = null;
			}
			if (mDatabaseSongOfflineWrite != null) {
				mDatabaseSongOfflineWrite.close();
				mDatabaseSongOfflineWrite = null;
			}
			if (mDatabaseBasicWrite != null) {
				mDatabaseBasicWrite.close();
				mDatabaseBasicWrite = null;
			}
			if (mDatabaseDownloadRead != null) {
				mDatabaseDownloadRead.close();
				mDatabaseDownloadRead = null;
			}
			if (mDatabaseDownloadWrite != null) {
				mDatabaseDownloadWrite.close();
				mDatabaseDownloadWrite = null;
			}

			// The manager closes only after the databases it created.
			if (mManager != null) {
				mManager.close();
				mManager = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns false without doing anything when rootPath is empty or the databases are already
	 * open; returns true only when the basic database already exists on disk. A missing download
	 * database does not fail the open.
	 */
	public boolean openDatabase(Context context, String rootPath) {
		if (!TextUtils.isEmpty(rootPath) && !isInitDone) {
			try {
				mContext = context;
				// This changes the shared Manager.DEFAULT_OPTIONS object itself, since no new
				// options instance is made.
				ManagerOptions defaultOptions = Manager.DEFAULT_OPTIONS;
				defaultOptions.setReadOnly(false);
				mManager = new Manager(new SyrevioContext(context, rootPath), defaultOptions);
				// getExistingDatabase returns null when the database is absent, so without a basic
				// database nothing else is opened and the method falls through to false.
				mDatabaseBasicRead = mManager.getExistingDatabase("karaoke");
				if (mDatabaseBasicRead != null) {
					mDatabaseBasicWrite = mManager.getDatabase("karaoke");
					mDatabaseBasicWrite.setMaxRevTreeDepth(MAX_REVS);

					// getDatabase creates the download database when it does not yet exist, so
					// this branch normally runs whenever the basic database was found.
					mDatabaseDownloadRead = mManager.getDatabase("karaoke_download");
					if (mDatabaseDownloadRead != null) {
						mDatabaseDownloadWrite = mManager.getDatabase("karaoke_download");
						mDatabaseDownloadWrite.setMaxRevTreeDepth(MAX_REVS);
						// The listener is started only on this path, on port 55000 with these
						// credentials.
						startListenerSync("YOUR_LISTENER_USERNAME", "YOUR_LISTENER_PASSWORD");
					}

					isInitDone = true;
					return true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * True when either read handle is open; after a successful open the basic read handle is set,
	 * so this holds until closeDatabase.
	 */
	private boolean checkReadDatabase() {
		if (mDatabaseBasicRead != null || mDatabaseDownloadRead != null) {
			return true;
		}
		return false;
	}

	/**
	 * True when either write handle is open; the write paths then choose the download handle when
	 * it is non-null.
	 */
	private boolean checkWriteDatabase() {
		if (mDatabaseBasicWrite != null || mDatabaseDownloadWrite != null) {
			return true;
		}
		return false;
	}

	private boolean checkReadDatabaseSongOff() {
		if (mDatabaseSongOfflineRead != null || mDatabaseSongOfflineRead != null) {
			return true;
		}
		return false;
	}

	private boolean checkWriteDatabaseSongOff() {
		if (mDatabaseSongOfflineWrite != null || mDatabaseSongOfflineWrite != null) {
			return true;
		}
		return false;
	}

	/**
	 * Needs the manager; an existing listener is reused and only started again, and any failure is
	 * printed rather than thrown.
	 */
	public void startListenerSync(String username, String password) {
		try {
			if (mManager != null) {
				if (mLiteListener == null) {
					mLiteListener = new LiteListener(mManager, 55000, new Credentials(username, password));
				}
				mLiteListener.start();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The listener is nulled after stopping so the next startListenerSync builds a new one.
	 */
	public void stopListenerSync() {
		try {
			if (mLiteListener != null) {
				mLiteListener.stop();
				mLiteListener = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Page 0 of the paged form.
	 */
	public ArrayList<SyrevioDataObject> getNewestDatas(int type, int limited, boolean showHiddenSong) {
		return getNewestDatas(type, 0, limited, showHiddenSong);
	}

	public ArrayList<SyrevioDataObject> getNewestDatas(int type, int limited) {
		return getNewestDatas(type, limited, false);
	}

	/**
	 * Pages by skipping whole pages: page 2 with limited 20 skips 40 rows. Type -1 uses
	 * QUERY_NEWEST_SONGS as both keys and any other type uses QUERY_NEWEST_SINGERS, so only rows
	 * whose key equals that constant are read. Returns null when closed or on an exception.
	 */
	public ArrayList<SyrevioDataObject> getNewestDatas(int type, int page, int limited, boolean showHiddenSong) {
		if (isInitDone) {
			try {
				if (mManager != null && checkReadDatabase()) {
					int skip = page * limited;
					Object startObject;
					Object endObject;
					if (type == -1) {
						startObject = QUERY_NEWEST_SONGS;
						endObject = QUERY_NEWEST_SONGS;
					} else {
						startObject = QUERY_NEWEST_SINGERS;
						endObject = QUERY_NEWEST_SINGERS;
					}

					ArrayList<SyrevioDataObject> lstResults = querySyrevioObjects(type, startObject, endObject, limited, skip, null,
							showHiddenSong);
					return lstResults;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	public ArrayList<SyrevioDataObject> getNewestDatas(int type, int page, int limited) {
		return getNewestDatas(type, page, limited, false);
	}

	public ArrayList<SyrevioDataObject> getDatasOfGenres(int type, String idGenres, int limited, boolean showHiddenSong) {
		return getDatasOfGenres(type, idGenres, 0, limited, showHiddenSong);
	}

	public ArrayList<SyrevioDataObject> getDatasOfGenres(int type, String idGenres, int limited) {
		return getDatasOfGenres(type, idGenres, limited, false);
	}

	/**
	 * Genre id "17" is answered by getNewestDatas through the overload without showHiddenSong, so
	 * that path uses false. A null idGenres throws inside the try and yields null.
	 */
	public ArrayList<SyrevioDataObject> getDatasOfGenres(int type, String idGenres, int page, int limited, boolean showHiddenSong) {
		if (isInitDone) {
			try {
				if (mManager != null && checkReadDatabase()) {
					if (idGenres.equals(String.valueOf(17))) {
						return getNewestDatas(type, page, limited);
					}

					int skip = page * limited;
					Object startObject, endObject;
					// Key [type, genre] matches the view's genre keys. In those keys type -5 is
					// folded into "-1", so ["-1","5"] finds documents of type -1 and -5 whose "ge"
					// list holds 5; type -6 documents keep "-6".
					String[] stringArrays = new String[] { String.valueOf(type), idGenres };
					startObject = Arrays.asList(stringArrays);
					endObject = Arrays.asList(stringArrays);

					ArrayList<SyrevioDataObject> lstResults = querySyrevioObjects(type, startObject, endObject, limited, skip, null,
							showHiddenSong);
					// Results are tagged with their source so callers can tell where each object
					// came from.
					if (lstResults != null && lstResults.size() > 0) {
						for (SyrevioDataObject syrevioDataObject : lstResults) {
							syrevioDataObject.setSelectFrom("genre");
							syrevioDataObject.setSelectFromData(idGenres);
						}
					}
					return lstResults;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	public ArrayList<SyrevioDataObject> getDatasOfGenres(int type, String idGenres, int page, int limited) {
		return getDatasOfGenres(type, idGenres, page, limited, false);
	}

	/**
	 * Key ["-6"] matches the view's first key, the bare type list, of documents with type -6.
	 * Passing -1 as view type with showHiddenSong true makes those documents pass the type filter,
	 * and limited 0 returns them all.
	 */
	public ArrayList<SyrevioDataObject> getHiddenSong() {
		if (isInitDone) {
			try {
				if (mManager != null && checkReadDatabase()) {
					int skip = 0;
					Object startObject, endObject;
					String[] stringArrays = new String[] { String.valueOf(-6) };
					startObject = Arrays.asList(stringArrays);
					endObject = Arrays.asList(stringArrays);

					ArrayList<SyrevioDataObject> lstResults = querySyrevioObjects(-1, startObject, endObject, 0, skip, null, true);
					return lstResults;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * limited 0 means no row limit.
	 */
	public ArrayList<SyrevioDataObject> getSongOfSingers(String idSinger, boolean showHiddenSong) {
		return getSongOfSingers(idSinger, 0, showHiddenSong);
	}

	public ArrayList<SyrevioDataObject> getSongOfSingers(String idSinger) {
		return getSongOfSingers(idSinger, false);
	}

	public ArrayList<SyrevioDataObject> getSongOfSingers(String idSinger, int limited, boolean showHiddenSong) {
		if (isInitDone) {
			try {
				if (mManager != null && checkReadDatabase()) {
					Object startObject, endObject;
					// Matches the ["-3", singerId] keys the map emits for each id in a song's "iS"
					// list.
					String[] stringArrays = new String[] { String.valueOf(-3), idSinger };
					startObject = Arrays.asList(stringArrays);
					endObject = Arrays.asList(stringArrays);

					ArrayList<SyrevioDataObject> lstResults = querySyrevioObjects(-1, startObject, endObject, limited, 0, null, showHiddenSong);
					if (lstResults != null && lstResults.size() > 0) {
						for (SyrevioDataObject syrevioDataObject : lstResults) {
							syrevioDataObject.setSelectFrom("singer");
							syrevioDataObject.setSelectFromData(idSinger);
						}
					}
					return lstResults;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	public ArrayList<SyrevioDataObject> getSongOfSingers(String idSinger, int limited) {
		return getSongOfSingers(idSinger, limited, false);
	}

	/**
	 * Builds one key list from the non-empty search terms, URL-encoding terms that contain special
	 * characters as generateKey does when indexing. Only type -5 documents pass the filter. This
	 * method has no try, so exceptions reach the caller.
	 */
	public ArrayList<SyrevioDataObject> getExternalSong(FragmentKaraokeSearch.SearchObject searchObject, int limited, boolean showHiddenSong) {
		if (isInitDone) {
			String[] strData = searchObject.data;
			if (mManager != null && checkReadDatabase() && strData != null && strData.length > 0) {
				Object startObject, endObject;
				List<String> listKeyword = new ArrayList<String>();
				List<String> listSuffixes = new ArrayList<String>();
				for (int i = 0; i < strData.length; i++) {
					if (!StringUtils.isEmptyString(strData[i])) {
						if (StringUtils.isContainsSpecialCharacter(strData[i])) {
							String encodeKeyword = StringUtils.urlEncodeString(strData[i]);
							listKeyword.add(encodeKeyword);
							listSuffixes.add(encodeKeyword);
						} else {
							listKeyword.add(strData[i]);
							listSuffixes.add(strData[i]);
						}
					}
				}
				startObject = listKeyword;
				endObject = listSuffixes;

				// Skip comes from searchObject.currentExternalSong: on page 1 with limited 10, ten
				// rows are skipped.
				ArrayList<SyrevioDataObject> lstResults = querySyrevioObjects(-5, startObject, endObject, limited,
						searchObject.currentExternalSong * limited, searchObject.keyword, showHiddenSong);
				if (lstResults != null) {
					// The page counter moves only after a full page, so a short page is read again
					// from the same offset on the next call.
					if (lstResults.size() >= limited) {
						searchObject.currentExternalSong++;
					}
				}

				return lstResults;
			}
		}
		return null;
	}

	public ArrayList<SyrevioDataObject> getExternalSong(FragmentKaraokeSearch.SearchObject searchObject, int limited) {
		return getExternalSong(searchObject, limited, false);
	}

	/**
	 * Runs up to three key searches, each paged by its own counter in searchObject: the exact key,
	 * keys starting with the terms, then keys that contain the terms after their first piece. Any
	 * genreId other than -12 runs only the exact search. Returns null when closed, when there are
	 * no terms, or on an exception.
	 */
	public ArrayList<SyrevioDataObject> findSyrevioDataObjects(FragmentKaraokeSearch.SearchObject searchObject, int limited, boolean showHiddenSong) {
		if (isInitDone) {
			try {
				String[] strData = searchObject.data;
				if (mManager != null && checkReadDatabase() && strData != null && strData.length > 0) {
					Object startObject, endObject;
					// startObject and endObject point at these same lists, so the later additions
					// to them change the keys of the following searches.
					List<Object> listKeyword = new ArrayList<Object>();
					List<String> listSuffixes = new ArrayList<String>();
					for (int i = 0; i < strData.length; i++) {
						if (!StringUtils.isEmptyString(strData[i])) {
							if (StringUtils.isContainsSpecialCharacter(strData[i])) {
								String encodeKeyword = StringUtils.urlEncodeString(strData[i]);
								listKeyword.add(encodeKeyword);
								listSuffixes.add(encodeKeyword);
							} else {
								listKeyword.add(strData[i]);
								listSuffixes.add(strData[i]);
							}
						}
					}
					startObject = listKeyword;
					endObject = listSuffixes;

					ArrayList<SyrevioDataObject> lstMatchResults = null;
					if (searchObject.genreId != -12) {
						lstMatchResults = querySyrevioObjects(-4, startObject, endObject, limited, searchObject.currentPageEqual
								* limited, searchObject.keyword, showHiddenSong);
						if (lstMatchResults == null) {
							lstMatchResults = new ArrayList<SyrevioDataObject>();
						}
						// With limited 0 this always holds, so the counter moves on every call.
						if (lstMatchResults.size() >= limited) {
							searchObject.currentPageEqual++;
						}
						return lstMatchResults;
					}

					// Search with the exact keyword
					lstMatchResults = querySyrevioObjects(-4, startObject, endObject, limited, searchObject.currentPageEqual * limited,
							searchObject.keyword, showHiddenSong);
					// A full page from the exact search is returned alone; with limited 0 this is
					// always the case.
					if (lstMatchResults != null && lstMatchResults.size() >= limited) {
						searchObject.currentPageEqual++;
						return lstMatchResults;
					}

					if (lstMatchResults == null) {
						lstMatchResults = new ArrayList<SyrevioDataObject>();
					}

					// Search with an empty map as suffix (keys starting with the keyword)
					listKeyword.add(new HashMap());
					ArrayList<SyrevioDataObject> lstMatchNextResults = querySyrevioObjects(-4, startObject, endObject, limited,
							searchObject.currentPageNext * limited, searchObject.keyword, showHiddenSong);
					if (lstMatchNextResults != null && lstMatchNextResults.size() > 0) {
						if (lstMatchNextResults.size() >= limited) {
							searchObject.currentPageNext++;
						}

						for (SyrevioDataObject object : lstMatchNextResults) {
							lstMatchResults.add(object);
						}

						// Once the combined list fills the page, the contains search is skipped.
						if (lstMatchResults.size() >= limited) {
							return lstMatchResults;
						}
					}

					// Search with -6 as prefix (keys containing the keyword)
					listKeyword.add(0, String.valueOf(-6));
					listSuffixes.add(0, String.valueOf(-6));
					ArrayList<SyrevioDataObject> lstMatchContainedResults = querySyrevioObjects(-4, startObject, endObject, limited,
							searchObject.currentPageContains * limited, searchObject.keyword, showHiddenSong);
					if (lstMatchContainedResults != null && lstMatchContainedResults.size() > 0) {
						if (lstMatchContainedResults.size() >= limited) {
							searchObject.currentPageContains++;
						}

						for (SyrevioDataObject object : lstMatchContainedResults) {
							lstMatchResults.add(object);
						}
					}

					return lstMatchResults;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	public ArrayList<SyrevioDataObject> findSyrevioDataObjects(FragmentKaraokeSearch.SearchObject searchObject, int limited) {
		return findSyrevioDataObjects(searchObject, limited, false);
	}

	/**
	 * Returns null when offline. Otherwise it joins the local type -5 results, the full local
	 * search on the first online page only, and the songs returned by the online search service.
	 */
	public ArrayList<SyrevioDataObject> searchOnline(Context context, FragmentKaraokeSearch.SearchObject searchObject, int limited) {
		if (ApplicationUtils.isOnline(context)) {
			ArrayList<SyrevioDataObject> lstData = getExternalSong(searchObject, limited);
			ArrayList<SyrevioDataObject> lstOnline = new ArrayList<SyrevioDataObject>();
			if (lstData == null) {
				lstData = new ArrayList<SyrevioDataObject>();
			}

			// searchOfflineFirstTime keeps the local search from being added again on later pages.
			if (searchObject.currentOnlinePage == 0 && !searchObject.searchOfflineFirstTime) {
				searchObject.searchOfflineFirstTime = true;
				ArrayList<SyrevioDataObject> lstOffline = findSyrevioDataObjects(searchObject, limited);
				if (lstOffline != null && lstOffline.size() > 0) {
					for (SyrevioDataObject object : lstOffline) {
						lstData.add(object);
					}
				}
			}

			// Seconds since the epoch: 1700000000123 ms becomes "1700000000".
			String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
			String macAdress = ApplicationUtils.getSerialNumber();
			SearchSongOnline searchSongs = SyrevioNetUtils.searchSongOnline(timeStamp, macAdress, searchObject.keyword);
			if (searchSongs != null) {
				List<SongOnline> lstSongOnline = searchSongs.getLstSong();

				for (SongOnline songOnline : lstSongOnline) {
					// Each online song becomes a SongObject; the singer fills both author and
					// description, and the path is stored as the download file.
					SongObject temp = new SongObject();
					temp.setFileDownload(songOnline.getPath());
					temp.setAuthor(songOnline.getSinger());
					temp.setDescription(songOnline.getSinger());
					temp.setId(songOnline.getSongid());
					temp.setFullName(songOnline.getSong());
					temp.setNameImg(songOnline.getImage());
					lstOnline.add(temp);
				}
				int remainOnline = lstOnline.size();
				if (remainOnline > 0) {
					lstData.addAll(lstOnline);
				}
				// As with local paging, only a full online page moves currentOnlinePage.
				if (remainOnline >= limited) {
					searchObject.currentOnlinePage++;
				}
			}

			return lstData;
		}

		return null;
	}

	/**
	 * The first match wins; download results come first because querySyrevioObjects reads that
	 * database first.
	 */
	public SyrevioDataObject getDataWithId(int type, String id, boolean showHiddenSong) {
		ArrayList<SyrevioDataObject> lstResults = getDataWithIds(type, id, showHiddenSong);
		if (lstResults != null && lstResults.size() > 0) {
			return lstResults.get(0); // Should Return only the first One due to
										// duplicate id
		}

		return null;
	}

	public SyrevioDataObject getDataWithId(int type, String id) {
		return getDataWithId(type, id, false);
	}

	/**
	 * Returns null rather than an empty list when nothing matches or on failure.
	 */
	public ArrayList<SyrevioDataObject> getDataWithIds(int type, String id, boolean showHiddenSong) {
		if (isInitDone) {
			try {
				if (mManager != null && checkReadDatabase()) {
					Object startObject, endObject;
					// Key [id, type] matches the map's second key, where types -5 and -6 are
					// stored as "-1", so looking up type -1 finds regular, -5 and hidden songs,
					// which the type filter then narrows. limited 0 reads every match.
					String[] stringArrays = new String[] { id, String.valueOf(type) };
					startObject = Arrays.asList(stringArrays);
					endObject = Arrays.asList(stringArrays);

					ArrayList<SyrevioDataObject> lstResults = querySyrevioObjects(type, startObject, endObject, 0, 0, null, showHiddenSong);
					if (lstResults != null && lstResults.size() > 0) {
						return lstResults;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	public ArrayList<SyrevioDataObject> getDataWithIds(int type, String id) {
		return getDataWithIds(type, id, false);
	}

	/**
	 * Reads the download database first and asks the basic database only for the rest of the page:
	 * limited 20 with 15 download rows asks for 5. limited 0 asks both for everything. The same
	 * skip is applied to both databases.
	 */
	private ArrayList<SyrevioDataObject> querySyrevioObjects(int viewByType, Object startObject, Object endObject, int limited, int skip,
			String keyword, boolean showHiddenSong) {
		ArrayList<SyrevioDataObject> lstResults = queryDownloadSyrevioObjects(viewByType, startObject, endObject, limited, skip, keyword,
				showHiddenSong);
		if (lstResults == null) {
			lstResults = new ArrayList<SyrevioDataObject>();
		}

		// A full page from the download database needs nothing from the basic one.
		if (lstResults.size() >= limited && limited > 0) {
			return lstResults;
		}

		int remainLimited = 0;
		if (limited > 0) {
			remainLimited = limited - lstResults.size();
		}

		ArrayList<SyrevioDataObject> lstOtherResults = querySyrevioObjects(mDatabaseBasicRead, viewByType, startObject, endObject,
				remainLimited, skip, keyword, showHiddenSong);
		if (lstOtherResults != null) {
			if (lstOtherResults.size() > 0) {
				for (SyrevioDataObject object : lstOtherResults) {
					// Basic results that TotalDataManager.isHasObjects finds in the list are left
					// out, so the download copy is the one kept.
					boolean isExisted = TotalDataManager.isHasObjects(lstResults, object);
					if (!isExisted) {
						lstResults.add(object);
					}
				}
			}
			// Only the merged list is returned; the temporary list is emptied.
			lstOtherResults.clear();
		}

		return lstResults;
	}

	private ArrayList<SyrevioDataObject> queryDownloadSyrevioObjects(int viewByType, Object startObject, Object endObject, int limited,
			int skip, String keyword, boolean showHiddenSong) {
		// No download database yields null, which the caller turns into an empty list before
		// reading the basic database.
		Database downloadDatabase = mDatabaseDownloadRead;
		if (downloadDatabase == null) {
			return null;
		}

		return querySyrevioObjects(downloadDatabase, viewByType, startObject, endObject, limited, skip, keyword, showHiddenSong);
	}

	/**
	 * Synchronized on the manager, like the write methods. It returns the rows of one database
	 * that pass the type filter, built into objects and ordered by checkAddWhenSearchWithKeyword.
	 * It returns null when closed, when there is no view or on an unexpected exception, and a list
	 * possibly cut short when run throws CouchbaseLiteException.
	 */
	private synchronized ArrayList<SyrevioDataObject> querySyrevioObjects(Database database, int viewByType, Object startObject, Object endObject,
			int limited, int skip, String keyword, boolean showHiddenSong) {
		if (isInitDone) {
			try {
				boolean isOnline = false;
				boolean canGetHiddenSong = false;
				if (mContext != null) {
					isOnline = ApplicationUtils.isOnline(mContext);
					// Hidden songs are allowed when the caller asks or when a key directory is set
					// in settings.
					canGetHiddenSong = (showHiddenSong || !StringUtils.isEmptyString(SettingManager
							.getKeyDirectory(mContext)));
				}
				if (mManager != null && database != null) {
					View viewSearch = getViewSearch(database);
					if (viewSearch != null) {
						Query query = viewSearch.createQuery();
						// Rows come straight from the map function; there is no reduce step.
						query.setMapOnly(true);
						query.setStartKey(startObject);
						query.setEndKey(endObject);
						boolean descending = false;
						// Types -1, -5 and -4 read in descending key order, which the {} start
						// keys of findSyrevioDataObjects rely on.
						if (viewByType == -1 || viewByType == -5 || viewByType == -4) {
							descending = true;
						}
						query.setDescending(descending);
						if (limited > 0) {
							query.setLimit(limited);
						}
						if (skip > 0) {
							query.setSkip(skip);
						}
						ArrayList<SyrevioDataObject> lstResults = new ArrayList<SyrevioDataObject>();
						Document document;
						// endTransaction(true) in finally ends the transaction on every path,
						// including a failed run.
						database.beginTransaction();
						try {
							QueryEnumerator queryEnumerator = query.run();
							if (queryEnumerator != null && queryEnumerator.getCount() > 0) {
								int count = queryEnumerator.getCount();
								boolean isAdded = false;
								for (int n = 0; n < count; n++) {
									QueryRow row = queryEnumerator.getRow(n);
									document = row.getDocument();
									Map<String, Object> mData = document.getProperties();
									if (mData != null) {
										// Every document needs a numeric "t"; one bad row throws
										// past this loop and the whole query returns null.
										int type = Integer.parseInt(mData.get("t").toString());
										boolean isObjectTypeMatched = false;
										boolean isObjectTypeMatchedWithSong = false;
										boolean isExternalSearch = false;

										// For -1, -2 and -5 the object type must equal the requested type
										if (viewByType == -1 || viewByType == -2 || viewByType == -5) {
											if (type == viewByType) {
												isObjectTypeMatched = true;
											}
										}

										// Songs (-1) also include external and, if allowed, hidden songs
										if (viewByType == -1) {
											// && binds tighter than ||, so -5 songs always qualify
											// and -6 songs only when hidden songs are allowed.
											if (type == -5 || type == -6 && canGetHiddenSong) {
												isObjectTypeMatchedWithSong = true;
											}
										}

										// View type -4 accepts any document type here; the
										// branches below still build only singers (-2) and songs.
										if (viewByType == -4) {
											isExternalSearch = true;
										}

										if (isObjectTypeMatched || isObjectTypeMatchedWithSong || isExternalSearch) {
											String docId = document.getId();
											if (mData.get("id") != null) {
												String objectId = mData.get("id").toString();

												// Ids starting with "Y" are only usable while online
												boolean canBeAdded = true;
												if (objectId.startsWith("Y") && !isOnline) {
													canBeAdded = false;
												}

												if (canBeAdded) {
													// "f" must be present for any accepted row, or the
													// query fails as a whole.
													String fullName = mData.get("f").toString();

													if (mData.containsKey("au")) {
														try {
															Boolean.parseBoolean(mData.get("au").toString());
														} catch (Exception ex) {
															ex.printStackTrace();
														}
													}

													// Both names are set only with a keyword and an "s"
													// value with at least two '|' parts, uppercased;
													// otherwise they stay null and ranking just appends.
													String lastFirstNames = null;
													String lastSecondNames = null;
													if (!StringUtils.isEmptyString(keyword)) {
														String stringToSeparate = mData.get("s").toString();
														String[] strs = stringToSeparate.split("\\|+");
														if (strs != null && strs.length >= 2) {
															lastFirstNames = strs[0].toUpperCase(Locale.US);
															lastSecondNames = strs[1].toUpperCase(Locale.US);
														}
													}

													if (type == -2) { // Singer
														String idGenres = "-1";
														if (mData.containsKey("ge")) {
															idGenres = mData.get("ge").toString();
														}
														SingerObject singerObject = new SingerObject(type, objectId, fullName);
														singerObject.setDocId(docId);
														// The flag marks which database the object came
														// from; deleteDocument uses it to choose the write
														// handle.
														singerObject.setDataInDownload(database.equals(mDatabaseDownloadRead));
														if (isExternalSearch) {
															singerObject.setSelectFrom("search");
														}
														singerObject.setGenreId(idGenres);
														isAdded = checkAddWhenSearchWithKeyword(fullName, lastFirstNames, lastSecondNames,
																keyword, isAdded, lstResults, singerObject);
													} else if (type == -1 || type == -5 || type == -6 && canGetHiddenSong) {
														SongObject songObject = new SongObject(type, objectId, fullName);
														songObject.setDocId(docId);
														songObject.setDataInDownload(database.equals(mDatabaseDownloadRead));
														// "d" must be present on every song row.
														songObject.setSongFileData(mData.get("d").toString());
														String idGenres = "-1";
														if (mData.containsKey("ge")) {
															idGenres = mData.get("ge").toString();
														}
														songObject.setGenreId(idGenres);
														if (isExternalSearch) {
															songObject.setSelectFrom("search");
														}
														if (mData.get("ath") != null) {
															songObject.setAuthor(mData.get("ath").toString());
														}
														if (mData.containsKey("iS")) {
															String singers = mData.get("iS").toString();
															if (!StringUtils.isEmptyString(singers)) {
																// Runs of '|' act as one separator, so "a||b" gives
																// two singer ids.
																songObject.setSingerIds(singers.split("\\|+"));
															}
														}
														if (mData.containsKey("de")) {
															songObject.setDescription(mData.get("de").toString());
														}
														isAdded = checkAddWhenSearchWithKeyword(fullName, lastFirstNames, lastSecondNames,
																keyword, isAdded, lstResults, songObject);
													}
												}
											}
										}
									}
								}
							}
						} catch (CouchbaseLiteException e) {
							e.printStackTrace();
						} finally {
							database.endTransaction(true);
						}
						return lstResults;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Inserts temp into lstResults by rank and returns the new value of the caller's flag. A
	 * case-insensitive exact name match goes to index 0 when the flag is false and returns true;
	 * prefix matches on the full name or on an "s" part go to index 1 when there are two or more
	 * items; anything else is appended. Every other path returns false, so the flag clears after
	 * the next item.
	 */
	private boolean checkAddWhenSearchWithKeyword(String fullName, String lastFirstNames, String lastSecondNames, String keyword,
			boolean isAdded, ArrayList<SyrevioDataObject> lstResults, SyrevioDataObject temp) {
		// The names are non-empty only when a keyword was given, so startsWith below never sees a
		// null keyword.
		if (!StringUtils.isEmptyString(fullName) && !StringUtils.isEmptyString(lastFirstNames) && !StringUtils.isEmptyString(lastSecondNames)) {
			// This prefix check is case-sensitive, while the part names were uppercased: keyword
			// "HEL" ranks full name "HELLO" here, and "Hello" only through its "s" parts.
			if (fullName.startsWith(keyword)) {
				if (fullName.equalsIgnoreCase(keyword)) {
					if (!isAdded) {
						lstResults.add(0, temp);
						return true;
					} else {
						if (lstResults.size() >= 2) {
							lstResults.add(1, temp);
						} else {
							lstResults.add(temp);
						}
					}
				} else {
					if (lstResults.size() >= 2) {
						lstResults.add(1, temp);
					} else {
						lstResults.add(temp);
					}
				}
			} else if (lastFirstNames.startsWith(keyword) || lastSecondNames.startsWith(keyword)) {
				if (!isAdded) {
					lstResults.add(0, temp);
				} else {
					if (lstResults.size() >= 2) {
						lstResults.add(1, temp);
					} else {
						lstResults.add(temp);
					}
				}
			} else {
				lstResults.add(temp);
			}
		} else {
			lstResults.add(temp);
		}
		return false;
	}

	/**
	 * Registers the map function on every call under version "3.0"; Couchbase Lite rebuilds the
	 * index only when that version string changes, so a change to the map body needs a new
	 * version. Every document must carry a numeric "t" and a string "s", or the map throws for it.
	 */
	private View getViewSearch(Database database) {
		if (isInitDone) {
			try {
				if (mManager != null && database != null) {
					View searchView = database.getView("search");
					searchView.setMap(new Mapper() {

						@Override
						public void map(Map<String, Object> mData, Emitter emitter) {
							int type = Integer.parseInt(mData.get("t").toString());
							if (type == -1 || type == -2 || type == -5 || type == -6) {
								ArrayList<String> keyType = new ArrayList<String>();
								keyType.add(String.valueOf(type));

								// The bare type key serves getHiddenSong and the newest-data
								// constants.
								emitter.emit(keyType, mData.get("id"));

								// Emitter for Search
								ArrayList<Object> keys2 = new ArrayList<Object>();
								keys2.add(mData.get("id"));

								// Check if query ID, convert type to -1
								if (type == -5 || type == -6) {
									// Folding -5 and -6 into "-1" lets getDataWithIds find every
									// song by [id, "-1"].
									keys2.add(String.valueOf(-1));
								} else {
									keys2.add(String.valueOf(type));
								}
								emitter.emit(keys2, mData.get("id"));

								if (type == -1 || type == -5) {
									// Keys for Author
									String author = (String) mData.get("de");
									if (!StringUtils.isEmptyString(author)) {
										// Check if author has ','
										if (author.contains(",")) {
											// Runs of commas act as one separator; an empty
											// leading part is skipped below.
											String[] arrStrings = author.split("\\,+");
											if (arrStrings.length >= 2) {
												for (int i = 0; i < arrStrings.length; i++) {
													if (arrStrings[i] != null && !arrStrings[i].equals("")) {
														generateKey(arrStrings[i], mData, emitter, false);

														for (int j = 0; j < arrStrings.length; j++) {
															if (arrStrings[j] != null && !arrStrings[j].equals("")
																	&& !arrStrings[j].equalsIgnoreCase(arrStrings[i])) {
																String temp = arrStrings[i] + " " + arrStrings[j];
																generateKey(temp, mData, emitter, false);
															}
														}
													}
												}
											}
										} else {
											// A single author equal to "Unknow", in any case, gets
											// no key.
											if (!author.equalsIgnoreCase("Unknow")) {
												// Keys for Author
												generateKey(author, mData, emitter, false);
											}
										}
									}

									// Each part of "ath" is indexed alone, with no pairs.
									String realAuthor = (String) mData.get("ath");
									if (!StringUtils.isEmptyString(realAuthor)) {
										// Check if author has ','
										if (realAuthor.contains(",")) {
											String[] arrStrings = realAuthor.split("\\,+");
											if (arrStrings.length >= 2) {
												for (int i = 0; i < arrStrings.length; i++) {
													if (StringUtils.isEmptyString(arrStrings[i])) {
														continue;
													}
													generateKey(arrStrings[i], mData, emitter, false);
												}
											}
										} else {
											// Keys for Author
											generateKey(realAuthor, mData, emitter, false);
										}
									}
								}

								// Keys for Song Name
								String originName = (String) mData.get("f");
								if (!StringUtils.isEmptyString(originName)) {
									// Only the song name and "bo" get the -6 suffix keys that the
									// contains search reads.
									generateKey(originName, mData, emitter, true);
								}

								String url = (String) mData.get("bo");
								if (!StringUtils.isEmptyString(url)) {
									generateKey(url, mData, emitter, true);
								}

								String idsGenre = (String) mData.get("ge");
								if (idsGenre != null && !StringUtils.isEmptyString(idsGenre)) {
									String[] strIdsGenre = idsGenre.split("\\,+");
									if (strIdsGenre != null && strIdsGenre.length > 0) {
										for (int x = 0; x < strIdsGenre.length; x++) {
											if (strIdsGenre[x] != null && !StringUtils.isEmptyString(strIdsGenre[x])) {
												ArrayList<String> listGenreIds = new ArrayList<String>();
												// Check if query ID, convert
												// type to -1
												if (type == -5) {
													listGenreIds.add(String.valueOf(-1));
												} else {
													listGenreIds.add(String.valueOf(type));
												}
												listGenreIds.add(strIdsGenre[x]);
												emitter.emit(listGenreIds, mData.get("id"));
											}
										}
									}
								}

								// Keys for Name
								String str = (String) mData.get("s");

								// "s" is split on runs of '|'; an empty value gives one empty part
								// and no key.
								String[] strs = str.split("\\|+");
								int sizeStrs = strs.length;
								if (sizeStrs >= 1) {
									if (!StringUtils.isEmptyString(strs[0])) {
										if (!StringUtils.isContainsSpecialCharacter(originName)) {
											String noSpaceName = originName;
											if (StringUtils.isContainsSpaceCharacter(originName)) {
												noSpaceName = originName.replaceAll("\\s", "");
											}
											// Skips a first part that repeats the name: name
											// "Hello World" with s "helloworld|hw" already emitted
											// H,E,L,L,O,W,O,R,L,D from "f", so "helloworld" is not
											// indexed again.
											if (noSpaceName != null && !noSpaceName.equalsIgnoreCase(strs[0])) {
												generateKey(strs[0], mData, emitter, false);
											}
										} else {
											generateKey(strs[0], mData, emitter, false);
										}
									}
									if (sizeStrs >= 2) {
										if (!StringUtils.isEmptyString(strs[1])) {
											if (!StringUtils.isContainsSpecialCharacter(originName)) {
												if (StringUtils.isContainsSpaceCharacter(originName)) {
													// Both branches below do the same thing: the second
													// part is indexed unless it equals the first.
													originName = originName.replaceAll("\\s", "");
												}
												if (originName != null && !originName.equalsIgnoreCase(strs[0])) {
													if (!strs[1].equalsIgnoreCase(strs[0])) {
														generateKey(strs[1], mData, emitter, false);
													}
												} else {
													if (!strs[1].equalsIgnoreCase(strs[0])) {
														generateKey(strs[1], mData, emitter, false);
													}
												}
											} else {
												if (!strs[1].equalsIgnoreCase(strs[0])) {
													generateKey(strs[1], mData, emitter, false);
												}
											}
										}
									}
								}

								if (mData.containsKey("iS")) {
									String idsSinger = mData.get("iS").toString();
									if (!StringUtils.isEmptyString(idsSinger)) {
										String[] strIdsSinger = idsSinger.split("\\|+");
										if (strIdsSinger != null && strIdsSinger.length > 0) {
											for (int x = 0; x < strIdsSinger.length; x++) {
												if (strIdsSinger[x] != null && !StringUtils.isEmptyString(strIdsSinger[x])) {
													ArrayList<Object> keyIdsSinger = new ArrayList<Object>();
													keyIdsSinger.add(String.valueOf(-3));
													keyIdsSinger.add(strIdsSinger[x]);
													// These ["-3", singerId] keys serve
													// getSongOfSingers.
													emitter.emit(keyIdsSinger, mData.get("id"));
												}
											}
										}
									}
								}
							}
						}
					}, "3.0");
					return searchView;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private void emitKeysOfNoSpaceName(Emitter emitter, String strNoSpaceName, Object object) {
		if (!StringUtils.isEmptyString(strNoSpaceName)) {
			String[] arrNoSpaceNames = strNoSpaceName.split("");
			emitKeysWithArray(emitter, arrNoSpaceNames, object);
		}
	}

	private void emitKeysWithArray(Emitter emitter, String[] arrKeyNames, Object object) {
		if (arrKeyNames != null && arrKeyNames.length > 0) {
			ArrayList<String> keys = new ArrayList<String>();
			for (int x = 0; x < arrKeyNames.length; x++) {
				if (!StringUtils.isEmptyString(arrKeyNames[x])) {
					keys.add(arrKeyNames[x].toUpperCase(Locale.US));
				}
			}
			if (keys.size() > 0) {
				emitter.emit(keys, object);
			}
		}
	}

	public boolean isInitDone() {
		return isInitDone;
	}

	public Manager getManager() {
		return mManager;
	}

	/**
	 * Names without special characters lose their spaces and split into single characters, "Ab c"
	 * giving A,B,C. Text with special characters splits per character when it has Han script and
	 * into words on whitespace otherwise.
	 */
	private void generateKey(String strKeyword, Map<String, Object> mData, Emitter emitter, boolean isDescripty) {
		String[] strKeyNames = null;
		if (!StringUtils.isContainsSpecialCharacter(strKeyword)) {
			if (StringUtils.isContainsSpaceCharacter(strKeyword)) {
				strKeyword = strKeyword.replaceAll("\\s", "");
			}
			strKeyNames = strKeyword.split("");
		} else {
			if (StringUtils.containsHanScript(strKeyword)) {
				strKeyNames = strKeyword.split("");
			} else {
				strKeyNames = strKeyword.split("\\s+");
			}
		}
		generateKey(strKeyNames, mData, emitter, isDescripty);
	}

	/**
	 * Each piece is uppercased with Locale.US and URL-encoded, then the list is emitted with the
	 * document's "id" as value. Empty pieces, such as the leading one some String.split("")
	 * results contain, are dropped.
	 */
	private void generateKey(String[] arrKeyNames, Map<String, Object> mData, Emitter emitter, boolean isDescripty) {
		if (arrKeyNames != null && arrKeyNames.length > 0) {
			ArrayList<String> keys = new ArrayList<String>();
			for (int x = 0; x < arrKeyNames.length; x++) {
				if (!StringUtils.isEmptyString(arrKeyNames[x])) {
					keys.add(StringUtils.urlEncodeString(arrKeyNames[x].toUpperCase(Locale.US)));
				}
			}
			if (keys.size() > 0) {
				emitter.emit(keys, mData.get("id"));
			}
			if (isDescripty) {
				// Emit every suffix of the key list, prefixed with -6
				while (keys.size() > 0) {
					// For A,B,C this loop emits ["-6","B","C"] and then ["-6","C"]; the full list
					// never gets the -6 prefix, so contains searches skip the first piece.
					keys.remove(0);
					if (keys.size() > 0) {
						keys.add(0, String.valueOf(-6));
						emitter.emit(keys, mData.get("id"));
						keys.remove(0);
					}
				}
			}
		}
	}

	/**
	 * Adds the stored keys that the new properties leave out, the revision among them; the new
	 * values replace the stored ones.
	 */
	private static void putStoredKeys(Map<String, Object> properties, Map<String, Object> oldProperties) {
		for (Map.Entry<String, Object> entry : oldProperties.entrySet()) {
			// Keys already in the new map keep their new values, even when those are null; the
			// carried-over "_rev" lets putProperties update the stored revision instead of failing
			// with a conflict.
			if (!properties.containsKey(entry.getKey())) {
				properties.put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Returns 2 when written to the download database, 1 when written to the basic one, and 0 when
	 * skipped, failed, or the object is neither a song nor a singer. With isCheckExisted it
	 * returns 0 if getDataWithId already finds the id, hidden songs excluded.
	 */
	public synchronized int addDocument(SyrevioDataObject object, boolean isCheckExisted) {
		if (object != null && isInitDone && mManager != null && checkWriteDatabase()) {
			try {
				if (isCheckExisted) {
					SyrevioDataObject dataObject = getDataWithId(object.getType(), object.getId());
					if (dataObject != null) {
						return 0;
					}
				}

				if (object instanceof SongObject) {
					if (mDatabaseDownloadWrite != null) {
						mDatabaseDownloadWrite.beginTransaction();
						try {
							// getDocument returns a new unsaved document for an unknown id, whose
							// properties are null, so only existing documents get their stored
							// keys merged.
							Document document = mDatabaseDownloadWrite.getDocument("SONG_" + object.getId());
							Map<String, Object> properties = ((SongObject) object).getPropertiesToImport();
							Map<String, Object> oldProperties = document.getProperties();
							if (oldProperties != null) {
								putStoredKeys(properties, oldProperties);
							}
							document.putProperties(properties);
						} finally {
							// Ended with true even when putProperties throws; the exception then
							// reaches the outer catch and the method returns 0.
							mDatabaseDownloadWrite.endTransaction(true);
						}
						return 2; // Return 2 if download data
					} else {
						mDatabaseBasicWrite.beginTransaction();
						try {
							Document document = mDatabaseBasicWrite.getDocument("SONG_" + object.getId());
							Map<String, Object> properties = ((SongObject) object).getPropertiesToImport();
							Map<String, Object> oldProperties = document.getProperties();
							if (oldProperties != null) {
								putStoredKeys(properties, oldProperties);
							}
							document.putProperties(properties);
						} finally {
							mDatabaseBasicWrite.endTransaction(true);
						}
						return 1; // Return 1 if pre-installed data
					}
				} else if (object instanceof SingerObject) {
					if (mDatabaseDownloadWrite != null) {
						mDatabaseDownloadWrite.beginTransaction();
						try {
							Document document = mDatabaseDownloadWrite.getDocument("SINGER_" + object.getId());
							Map<String, Object> properties = ((SingerObject) object).getPropertiesToImport();
							Map<String, Object> oldProperties = document.getProperties();
							if (oldProperties != null) {
								putStoredKeys(properties, oldProperties);
							}
							document.putProperties(properties);
						} finally {
							mDatabaseDownloadWrite.endTransaction(true);
						}
						return 2; // Return 2 if download data
					} else {
						mDatabaseBasicWrite.beginTransaction();
						try {
							Document document = mDatabaseBasicWrite.getDocument("SINGER_" + object.getId());
							Map<String, Object> properties = ((SingerObject) object).getPropertiesToImport();
							Map<String, Object> oldProperties = document.getProperties();
							if (oldProperties != null) {
								putStoredKeys(properties, oldProperties);
							}
							document.putProperties(properties);
						} finally {
							mDatabaseBasicWrite.endTransaction(true);
						}
						return 1; // Return 1 if pre-installed data
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Same 2 and 1 results as addDocument, 0 on failure. The id is used as the document id as
	 * given, isInitDone is not checked and stored properties are not merged in.
	 */
	public synchronized int addSyrevioMidiDocument(SongObject songObject) {
		if (songObject != null && mManager != null && checkWriteDatabase()) {
			// If the download database exists, add to it
			if (mDatabaseDownloadWrite != null) {
				mDatabaseDownloadWrite.beginTransaction();
				Document document = mDatabaseDownloadWrite.getDocument(songObject.getId());
				try {
					document.putProperties(songObject.getPropertiesToImport());
					mDatabaseDownloadWrite.endTransaction(true);
					return 2; // Return 2 if download data
				} catch (Exception ex) {
					ex.printStackTrace();
					mDatabaseDownloadWrite.endTransaction(true);
					return 0;
				}
			} else {
				mDatabaseBasicWrite.beginTransaction();
				Document document = mDatabaseBasicWrite.getDocument(songObject.getId());
				try {
					document.putProperties(songObject.getPropertiesToImport());
					mDatabaseBasicWrite.endTransaction(true);
					return 1; // Return 1 if pre-installed data
				} catch (Exception ex) {
					ex.printStackTrace();
					mDatabaseBasicWrite.endTransaction(true);
					return 0;
				}
			}
		}
		return 0;
	}

	/**
	 * Looks the object up by id, hidden songs included, and deletes every match in the store it
	 * came from. The result reflects the last match handled, and false when nothing matched.
	 */
	public synchronized boolean deleteDocument(SyrevioDataObject syrevioDataObject) {
		boolean isSuccess = false;
		if (syrevioDataObject != null && mManager != null && checkWriteDatabase()) {
			try {
				Document document;
				int type = syrevioDataObject.getType();
				// Song variants share the folded [id, "-1"] key, so 0, -5 and -6 are looked up as
				// -1.
				if (type == 0 || type == -5 || type == -6) {
					type = -1;
				}
				ArrayList<SyrevioDataObject> lstSyrevioDataObject = getDataWithIds(type, syrevioDataObject.getId(), true);

				if (lstSyrevioDataObject != null && lstSyrevioDataObject.size() > 0) {
					for (SyrevioDataObject object : lstSyrevioDataObject) {
						if (object != null) {
							if (object.isDataInDownload()) {
								mDatabaseDownloadWrite.beginTransaction();
								try {
									document = mDatabaseDownloadWrite.getDocument(object.getDocId());
									if (document != null) {
										// The download document gets a deletion revision through
										// update; isDeletion on the saved revision reports
										// success.
										UnsavedRevision unsavedRevision = document.update(new Document.DocumentUpdater() {

											@Override
											public boolean update(UnsavedRevision newRevision) {
												newRevision.setIsDeletion(true);
												return true;
											}
										});
										isSuccess = unsavedRevision.isDeletion();
									}
								} finally {
									mDatabaseDownloadWrite.endTransaction(true);
								}
							} else {
								mDatabaseBasicWrite.beginTransaction();
								try {
									document = mDatabaseBasicWrite.getDocument(object.getDocId());
									if (document != null) {
										isSuccess = document.delete();
									}
								} finally {
									mDatabaseBasicWrite.endTransaction(true);
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return isSuccess;
	}

	/**
	 * Deletes by direct document id, first in the download database and then in the basic one. A
	 * document there counts only when it has an "id" property, since getDocument also returns new
	 * empty documents. When neither has one, it falls back to the query-based deleteDocument.
	 */
	public synchronized boolean deleteDocumentWithoutQuery(SyrevioDataObject syrevioDataObject) {
		if (syrevioDataObject != null && mManager != null && checkWriteDatabase()) {
			try {
				String docId = "";
				Document document;
				boolean isSuccess = false;
				if (syrevioDataObject.getType() == -1) {
					docId = "SONG_";
				} else {
					docId += "SINGER_" + syrevioDataObject.getId();
				}
				if (mDatabaseDownloadWrite != null) {
					document = mDatabaseDownloadWrite.getDocument(docId);
					if (document != null) {
						Map<String, Object> mData = document.getProperties();
						DBLog.d(TAG, "=======> mData = " + mData + "===>" + " KEY_ID = " + (mData != null ? mData.get("id") : 0));
						if (mData != null && mData.get("id") != null) {
							UnsavedRevision unsavedRevision = document.update(new Document.DocumentUpdater() {

								@Override
								public boolean update(UnsavedRevision newRevision) {
									newRevision.setIsDeletion(true);
									return true;
								}
							});
							isSuccess = unsavedRevision.isDeletion();
							return isSuccess;
						}
					}
				}
				document = mDatabaseBasicWrite.getDocument(docId);
				if (document != null) {
					Map<String, Object> mData = document.getProperties();
					DBLog.d(TAG, "=======> mData = " + mData + "===>" + "  KEY_ID= " + (mData != null ? mData.get("id") : 0));
					if (mData != null && mData.get("id") != null) {
						isSuccess = document.delete();
						return isSuccess;
					}
				}
				return deleteDocument(syrevioDataObject);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * True while the download database is open.
	 */
	public boolean isHasDownloadDB() {
		if (mDatabaseDownloadRead != null) {
			return true;
		}
		return false;
	}

	public interface IFindCallback {
		public boolean checkAddData(SyrevioDataObject object, String keyword, boolean isAdded, ArrayList<SyrevioDataObject> lstResults);
	}
}

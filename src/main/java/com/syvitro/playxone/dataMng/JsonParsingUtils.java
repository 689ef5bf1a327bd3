/*
 * Turns server JSON into the app's model objects: option pages, keyboard layouts, status-checked
 * replies (result, login, update, warranty, server settings), app and genre lists, cached song and
 * singer records, search results and song pages. String inputs are parsed as org.json trees.
 * InputStream inputs are read token by token with android.util.JsonReader and closed in a finally
 * block. Most methods catch exceptions, print the stack trace and return null, so callers must
 * treat null as nothing usable; parsingObject instead returns a partly filled object. The search
 * and singer-song parsers skip ids already present in the list being built, using
 * TotalDataManager.isHasObjects, and pass each new object to TotalDataManager for checking and
 * image links.
 */
package com.syvitro.playxone.dataMng;

import android.content.Context;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.object.AppObject;
import com.syvitro.playxone.object.GenreObject;
import com.syvitro.playxone.object.GetNewestSongObject;
import com.syvitro.playxone.object.SyrevioDataObject;
import com.syvitro.playxone.object.KeyboardAbstractObject;
import com.syvitro.playxone.object.KeyboardCharacterObject;
import com.syvitro.playxone.object.KeyboardImageObject;
import com.syvitro.playxone.object.KeyboardObject;
import com.syvitro.playxone.object.KeyboardPageObject;
import com.syvitro.playxone.object.KeyboardRowObject;
import com.syvitro.playxone.object.LoginObject;
import com.syvitro.playxone.object.OptionObject;
import com.syvitro.playxone.object.PreInstallAppObject;
import com.syvitro.playxone.object.ResultObject;
import com.syvitro.playxone.object.ServerSettingObject;
import com.syvitro.playxone.object.SingerObject;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.playxone.object.UpdateObject;
import com.syvitro.playxone.object.WarrantyObject;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ISyrevioConstants so that DEFAULT_PACKAGE_NAMES and DEFAULT_RESOURCES, used by
 * getResIconDefault, are reachable without qualification. Every method is static, and the class
 * keeps no state beyond the TAG constant.
 */
public class JsonParsingUtils implements ISyrevioConstants {

	/**
	 * Log tag for the DBLog and Log calls, also put in front of the message of the exception
	 * printed when a stream parser receives a null InputStream.
	 */
	public static final String TAG = JsonParsingUtils.class.getSimpleName();

	/**
	 * Reads the "ip" member of a JSON object string. A missing key or a string that is not a JSON
	 * object ends in the catch and gives null.
	 */
	public static String getProxyIPString(String dataString) {
		try {
			JSONObject object = new JSONObject(dataString);

			return object.getString("ip");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Parsing Json để lấy về Page update, lastUpdateTime
	 * 
	 * @param dataString
	 * @return
	 */
	public static OptionObject parsingObject(String dataString) {
		// Created before the try, so the method never returns null. If parsing fails, the caller
		// gets whichever setters ran before the exception and defaults for the rest.
		OptionObject reObj = new OptionObject();

		try {
			JSONObject object = new JSONObject(dataString);
			// lastupdatetime
			long lastUpdateTime = object.getLong("lastUpdateTime");
			// pageUpdate
			int pageUpdate = object.getInt("page");

			// totalPage
			if (object.opt("total") != null) {
				// "total" and "typeSaveDB" are optional: opt returns null for an absent key, so
				// their setters run only when the key exists. "lastUpdateTime" and "page" above
				// are required, and a missing one throws before any setter runs.
				int totalPage = object.getInt("total");
				reObj.setTotalPage(totalPage);
			}

			if (object.opt("typeSaveDB") != null) {
				int saveDbType = object.getInt("typeSaveDB");
				reObj.setTypeSaveDB(saveDbType);
			}

			// These two setters come after the optional ones, so a failure while reading total or
			// typeSaveDB leaves the page and time unset even though they were already read.
			reObj.setLastUpdateTime(lastUpdateTime);
			reObj.setPageUpdate(pageUpdate);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return reObj;
	}

	/**
	 * Builds a three-level keyboard layout (rows, pages per row, keys per page) from a JSON object
	 * holding numberRow, numberCol and a rows array. Returns null for empty input, an empty rows
	 * array or any JSONException. Every key read here except "char" is required.
	 */
	public static KeyboardObject parsingKeyboardObject(String strData) {
		if (StringUtils.isEmptyString(strData)) {
			return null;
		}
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(strData);
			int numberRow = jsonObject.getInt("numberRow");
			int numberCol = jsonObject.getInt("numberCol");
			KeyboardObject keyboardObj = new KeyboardObject(numberRow);
			keyboardObj.setNumberRow(numberRow);
			keyboardObj.setNumberCol(numberCol);
			// parsing key Rows
			JSONArray arrRows = jsonObject.getJSONArray("rows");
			int sizeRows = arrRows.length();
			// Only a non-empty rows array yields a keyboard; with zero rows, control falls through
			// to the null return at the end.
			if (sizeRows > 0) {
				ArrayList<KeyboardRowObject> listRows = new ArrayList<KeyboardRowObject>();
				// The list is attached to the keyboard before it is filled, so rows added in the
				// loop appear in the returned object; pages and keys below follow the same
				// pattern.
				keyboardObj.setListKeyboardRowObjects(listRows);
				for (int i = 0; i < sizeRows; i++) {
					JSONObject object = arrRows.getJSONObject(i);
					int id = object.getInt("id");
					KeyboardRowObject rowObj = new KeyboardRowObject(id);
					listRows.add(rowObj);

					// parsing key Pages
					JSONArray arrPages = object.getJSONArray("pages");
					int sizePages = arrPages.length();
					// A row whose pages array is empty gets no page list set and no pivot page.
					if (sizePages > 0) {
						ArrayList<KeyboardPageObject> listPages = new ArrayList<KeyboardPageObject>();
						rowObj.setListPageObjects(listPages);
						for (int k = 0; k < sizePages; k++) {
							JSONObject objPage = arrPages.getJSONObject(k);
							int idPage = object.getInt("id");
							KeyboardPageObject pageObj = new KeyboardPageObject(idPage);
							listPages.add(pageObj);
							// The first page of each row is recorded as the row's pivot page.
							if (k == 0) {
								rowObj.setPivotPage(pageObj);
							}
							// parsing key Keywords
							JSONArray arrKeywords = objPage.getJSONArray("keywords");
							int sizeKeywords = arrKeywords.length();
							if (sizeKeywords > 0) {
								ArrayList<KeyboardAbstractObject> listKeys = new ArrayList<KeyboardAbstractObject>();
								pageObj.setListKeywordObjects(listKeys);
								// sizeKey is reset for each page and only grows. It keeps the
								// largest extra width (range minus one) seen on the last key at
								// the moment each later key is placed.
								int sizeKey = 0;
								for (int j = 0; j < sizeKeywords; j++) {
									JSONObject objKey = arrKeywords.getJSONObject(j);
									int type = objKey.getInt("type");
									String keyChar = null;
									if (objKey.opt("char") != null) {
										keyChar = objKey.getString("char");
									}
									// Key ids start from a grid of numberCol slots per row, using
									// row index i and key index j, and are then shifted by sizeKey
									// so that wide keys push later keys along. Example with
									// numberCol 10, row 1 and keys of type 1, 6, 6: the first gets
									// 10 and range 7; the second starts at 11, sees range 7, so
									// sizeKey becomes 6 and its id is 17; the third starts at 12,
									// sees range 1, sizeKey stays 6, and its id is 18. The page
									// index k is not part of the id.
									int id2 = i * numberCol + j;
									int listSizeKey = listKeys.size();
									if (listSizeKey > 0) {
										KeyboardAbstractObject obj = listKeys.get(listSizeKey - 1);
										int range = obj.getRange() - 1;
										if (range > sizeKey) {
											sizeKey = range;
										}
										id2 += sizeKey;
									}
									// Types 6 and 7 become character keys that carry the "char"
									// text (null when absent) and have width 1. Every other type
									// becomes an image key identified by its type.
									if (type == 6 || type == 7) {
										// add object character
										KeyboardCharacterObject charkeyObj = new KeyboardCharacterObject(keyChar);
										charkeyObj.setId(id2);
										charkeyObj.setRange(1);
										charkeyObj.setType(type);
										listKeys.add(charkeyObj);
									} else {
										// add Image object (keyword)
										KeyboardImageObject imgKeyObj = new KeyboardImageObject(type);
										int rangeValue = 1;
										// Type 1 is the only type that spans 7 slots; all others
										// span 1. This width feeds the sizeKey shift for the keys
										// that follow.
										if (type == 1) {
											rangeValue = 7;
										}
										imgKeyObj.setRange(rangeValue);
										imgKeyObj.setId(id2);
										listKeys.add(imgKeyObj);
									}
								}
							}
						}
					}
				}
				// Returned from inside the try once the rows array is non-empty, even if some rows
				// had no pages or keys.
				return keyboardObj;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns null for empty input or any exception. Otherwise it returns a ResultObject with the
	 * status string, plus the required boolean "data" only when the status equals OK, ignoring
	 * case.
	 */
	public static ResultObject parsingResultObject(String strJson) {
		ResultObject result = null;
		if (!StringUtils.isEmptyString(strJson)) {
			try {
				JSONObject objectJson = new JSONObject(strJson);
				String status = objectJson.getString("status");
				result = new ResultObject(status);
				if (status != null && status.equalsIgnoreCase("OK")) {
					boolean data = objectJson.getBoolean("data");
					result.setData(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}

	/**
	 * On an OK status, the token is taken from data.accessToken when "data" is an object, and
	 * otherwise from "data" read as a string. A non-OK status yields a LoginObject holding only
	 * the status.
	 */
	public static LoginObject parsingLoginObject(String strJson) {
		LoginObject result = null;
		if (!StringUtils.isEmptyString(strJson)) {
			try {
				JSONObject objectJson = new JSONObject(strJson);
				String status = objectJson.getString("status");
				result = new LoginObject(status);
				if (status != null && status.equalsIgnoreCase("OK")) {
					if (objectJson.optJSONObject("data") != null) {
						JSONObject data = objectJson.getJSONObject("data");
						String token = data.getString("accessToken");
						result.setToken(token);
					} else if (objectJson.optString("data") != null) {
						String token = objectJson.getString("data");
						result.setToken(token);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}

	/**
	 * When the status is OK, "data" must hold versionCode, link, message, versionName and
	 * allowFreeDonwload, all read with throwing getters, so one missing member makes the whole
	 * result null; "upnext" is optional.
	 */
	public static UpdateObject parsingUpdateObject(String strJson) {
		UpdateObject result = null;
		if (!StringUtils.isEmptyString(strJson)) {
			try {
				JSONObject objectJson = new JSONObject(strJson);
				String status = objectJson.getString("status");
				result = new UpdateObject(status);
				if (status != null && status.equalsIgnoreCase("OK")) {
					JSONObject data = objectJson.getJSONObject("data");
					int versionCode = data.getInt("versionCode");
					String link = data.getString("link");
					String message = StringUtils.urlDecodeString(data.getString("message"));
					String versionName = data.getString("versionName");
					boolean isAllowFreeDownload = data.getBoolean("allowFreeDonwload");
					if (data.opt("upnext") != null) {
						int upnext = data.getInt("upnext");
						result.setUpNext(upnext);
					}

					result.setLink(link);
					result.setVersionName(versionName);
					result.setVersionCode(versionCode);
					result.setMessage(StringUtils.urlDecodeString(message));
					result.setIsAllowFreeDownload(isAllowFreeDownload);
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}

	/**
	 * Builds a WarrantyObject from a status reply, copying the top-level message when present. On
	 * OK, a true boolean "data" marks the result ERROR. Otherwise "data" must be an object whose
	 * deviceId equals this device's serial number, ignoring case; if not, the result becomes ERROR
	 * with the localized server-error text, which is the only use of context.
	 */
	public static WarrantyObject parsingWarrantyObject(Context context, String strJson) {
		WarrantyObject result = null;
		if (!StringUtils.isEmptyString(strJson)) {
			try {
				JSONObject objectJson = new JSONObject(strJson);
				String status = objectJson.getString("status");
				String message = "";
				result = new WarrantyObject(status);
				if (objectJson.opt("message") != null) {
					message = objectJson.getString("message");
					result.setMessage(message);
				}

				if (status != null && status.equalsIgnoreCase("OK")) {
					// optBoolean gives false when data is an object, so the object branch is
					// taken. A data value of false also lands there, and getJSONObject then
					// throws, making the whole result null.
					boolean isError = objectJson.optBoolean("data");
					if (!isError) {
						JSONObject data = objectJson.getJSONObject("data");
						String deviceID = data.getString("deviceId");
						// The date, phone and email members are read only when the ids match. Each
						// is required, so a missing one discards the whole result.
						if (!StringUtils.isEmptyString(deviceID) && deviceID.equalsIgnoreCase(ApplicationUtils.getSerialNumber())) {
							String activatedDate = data.getString("activeDay");
							String expireDate = data.getString("endCSC");
							String activatedPhone = data.getString("phone");
							String email = data.getString("email");

							result.setActivatedDate(activatedDate);
							result.setExpiredDate(expireDate);
							result.setActivePhone(activatedPhone);
							result.setEmail(email);
						} else {
							// Lỗi data server trả về
							result.setStatus("ERROR");
							message = context.getString(R.string.info_server_error);
							result.setMessage(message);
						}
					} else {
						result.setStatus("ERROR");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}

	/**
	 * Parses a top-level JSON array of pre-installed app entries; each entry requires name,
	 * pathOri, pathHDD, packageName, md5 and versionCode. One malformed element aborts the loop
	 * and returns null, and an empty array also returns null rather than an empty list.
	 */
	public static ArrayList<PreInstallAppObject> parsingPreInstallAppObjects(String dataString) {
		if (!StringUtils.isEmptyString(dataString)) {
			try {
				JSONArray arrayJson = new JSONArray(dataString);
				int sizeJson = arrayJson.length();
				if (sizeJson > 0) {
					ArrayList<PreInstallAppObject> listApp = new ArrayList<PreInstallAppObject>();
					for (int i = 0; i < sizeJson; i++) {
						JSONObject object = arrayJson.getJSONObject(i);
						String name = object.getString("name");
						String pathOri = object.getString("pathOri");
						String pathHDD = object.getString("pathHDD");
						String packageName = object.getString("packageName");
						String md5 = object.getString("md5");
						int versionCode = object.getInt("versionCode");
						PreInstallAppObject obj = new PreInstallAppObject(name, pathOri, pathHDD, versionCode, md5, packageName);
						listApp.add(obj);
                    }
					DBLog.d(TAG, "=========>listApp="+listApp.size());
					return listApp;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Parses an array of app entries and keeps only those whose "id" names an installed package.
	 * An array with no installed apps gives an empty list, while an empty array gives null.
	 */
	public static ArrayList<AppObject> parsingListAppObjects(Context context, String dataString) {
		if (!StringUtils.isEmptyString(dataString)) {
			try {
				JSONArray arrayJson = new JSONArray(dataString);
				int sizeJson = arrayJson.length();
				if (sizeJson > 0) {
					ArrayList<AppObject> mListApps = new ArrayList<AppObject>();
					for (int i = 0; i < sizeJson; i++) {
						JSONObject object = arrayJson.getJSONObject(i);
						String id = object.getString("id");
						if (ApplicationUtils.isPackageInstalled(context, id)) {
							int type = object.getInt("type");
							String name = object.getString("name");
							boolean canEdit = false;
							// "edit" is optional and defaults to false.
							if (object.opt("edit") != null) {
								canEdit = object.getBoolean("edit");
							}
							AppObject obj = new AppObject(type, id, name);
							obj.setCanEdit(canEdit);
							// Add ic default resource
							int resId = getResIconDefault(id);
							if (resId != -1) {
								obj.setResId(resId);
							}
							mListApps.add(obj);
						}
					}
					DBLog.d(TAG, "==========>mListApps="+mListApps.size());
					return mListApps;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Parses a top-level array of genre objects with id and name. An empty array, empty input or
	 * any exception gives null.
	 */
	public static ArrayList<GenreObject> parsingListGenreObjects(String dataString) {

		if (!StringUtils.isEmptyString(dataString)) {
			try {
				JSONArray arrayJson = new JSONArray(dataString);
				int sizeJson = arrayJson.length();
				if (sizeJson > 0) {
					ArrayList<GenreObject> mListGenreObjects = new ArrayList<GenreObject>();
					for (int i = 0; i < sizeJson; i++) {
						JSONObject genre = arrayJson.getJSONObject(i);
						// Genre ids arrive as strings and go through Integer.parseInt. A
						// non-numeric id raises NumberFormatException, and the catch turns that
						// into null for the whole list.
						int sId = Integer.parseInt(genre.getString("id"));
						String fullNameGenre = genre.getString("name");
						GenreObject sig = new GenreObject(sId);
						sig.setName(fullNameGenre);
						mListGenreObjects.add(sig);
					}
					DBLog.d(TAG, "==========>mListGenreObjects="+mListGenreObjects.size());
					return mListGenreObjects;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Same genre parsing as parsingListGenreObjects, but the array sits at data.list inside an
	 * object. A missing data or list member, an empty list or any exception gives null.
	 */
	public static ArrayList<GenreObject> parsingListGenreObjectOnline(String dataString){
        if (!TextUtils.isEmpty(dataString)) {
            try {
                JSONObject jsonObject = new JSONObject(dataString);

                if (jsonObject.opt("data")!=null){

                    JSONObject data = jsonObject.getJSONObject("data");

                    if(data.opt("list")!=null)
                    {
                        JSONArray arrayJson = data.optJSONArray("list");

                            int sizeJson = arrayJson.length();
                            if (sizeJson > 0) {
                                ArrayList<GenreObject> mListGenreObjects = new ArrayList<>();
                                for (int i = 0; i < sizeJson; i++) {
                                    JSONObject genre = arrayJson.getJSONObject(i);
                                    int sId = Integer.parseInt(genre.getString("id"));
                                    String fullNameGenre = genre.getString("name");
                                    GenreObject sig = new GenreObject(sId);
                                    sig.setName(fullNameGenre);
                                    mListGenreObjects.add(sig);
                                    DBLog.e(TAG,"======>parsingListGenreObjectOnline: id: "+sId+"\nfullName: "+fullNameGenre);
                                }
                                DBLog.d(TAG, "==========>mListGenreObjects=" + mListGenreObjects.size());
                                return mListGenreObjects;
                            }

                    }
                }



            } catch (Exception e) {
                e.printStackTrace();
            }
        }

	    return null;
    }
	/**
	 * Streams a cached JSON array of compact song and singer records into SongObject and
	 * SingerObject entries. The records use short keys such as id, f, s, t, iS and ge. The reader
	 * must start at the array, and unknown keys are skipped. Any exception discards everything
	 * parsed so far and returns null, and the stream is closed in the finally block.
	 */
	public static ArrayList<SyrevioDataObject> parsingListCacheDownloadSongObjects(InputStream inputStream) {

		if (inputStream == null) {
			new Exception(TAG + " data can not null").printStackTrace();
			return null;
		}
		ArrayList<SyrevioDataObject> mListDownloadSongs = null;
		// Declared outside the element loop and cleared after each element, so one record's singer
		// ids never carry over to the next.
		String[] singerIds = null;

		JsonReader reader;
        try {
            reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));

            mListDownloadSongs = new ArrayList<SyrevioDataObject>();

            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                String id = null;
                String title = null;
                String singer = null;
                String file = null;
                String message = null;
                String genreStr = null;
                String nameSearch = null;
                String isActive = null;
                String author = null;
                boolean isForDelete = false;
                // Defaults to -1, so a record without a "t" member is built as a song. Records
                // whose t is neither -1 nor -2 are read and then dropped.
                int type = -1;
                boolean isDuet=false;

                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals("id")) {
                        id = reader.nextString();
                    } else if (name.equals("f")) {
                        title = reader.nextString();
                    } else if (name.equals("de")) {
                        message = reader.nextString();
                    } else if (name.equals("t")) {
                        type = reader.nextInt();
                    } else if (name.equals("iS")) {
                        String str = reader.nextString();
                        if (!StringUtils.isEmptyString(str)) {
                            // Splits on runs of commas, so "12,,34" gives ["12", "34"].
                            String regex = "\\,+";
                            String[] singersId = str.split(regex);
                            singerIds = singersId;
                        }
                    } else if (name.equals("s")) {
                        String at = reader.nextString();
                        if (!StringUtils.isEmptyString(at)) {
                            // The "s" value packs singer and file separated by one or more '|'
                            // characters: "A||b" gives singer "A" and file "b".
                            String[] arr = at.split("\\|+");
                            if (arr != null && arr.length > 0) {
                                singer = arr[0];
                                file = arr[1];
                            }
                        }
                    } else if (name.equals("isActive")) {
                        isActive = reader.nextString();
                    } else if (name.equals("ath")) {
                        author = reader.nextString();
                    }
                    else if(name.equals("isDuet")){
                        isDuet = reader.nextBoolean();
                    }
                    else if (name.equals("ath")) {
                        author = reader.nextString();
                    } else if (name.equals("isDelete")) {
                        isForDelete = reader.nextBoolean();
                    } else if (name.equals("ge")) {
                        genreStr = reader.nextString();
                    } else if (name.equals("d")) {
                        nameSearch = reader.nextString();
                    } else {
                        reader.skipValue();
                    }
                }
                // This endObject, together with the beginObject at the top of the loop, keeps the
                // reader aligned element by element inside the outer array.
                reader.endObject();
				if (type == -1) {
					SongObject songOb = new SongObject(id, type, title, singer, file);
					songOb.setDescription(message);
					songOb.setSongFileData(nameSearch);
					songOb.setSingerIds(singerIds);
					if (isForDelete) {
						songOb.setForDelete(isForDelete);
					}
					// A duet flag overrides the "ge" genre with 16; otherwise the genre string is
					// stored as received.
					if(isDuet){
						songOb.setGenreId(String.valueOf(16));
					}else {
						songOb.setGenreId(genreStr);
					}
					songOb.setAuthor(author);
					// An isActive value of "2" replaces the song's type with -6 after
					// construction; any other value leaves -1.
					if (isActive != null && isActive.equalsIgnoreCase("2")){
						songOb.setType(-6);
					}
					mListDownloadSongs.add(songOb);
				} else if (type == -2) {
					SingerObject singerOb = new SingerObject(id, type, title, singer, file);
					singerOb.setGenreId(genreStr);
					if (isForDelete) {
						singerOb.setForDelete(isForDelete);
					}
					mListDownloadSongs.add(singerOb);
				}
				singerIds = null;
			}
            reader.endArray();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            mListDownloadSongs=null;
        } finally {
            if (inputStream !=null ){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

		return mListDownloadSongs;
	}

	/**
	 * Looks up a bundled icon for a package name. It scans DEFAULT_PACKAGE_NAMES
	 * case-insensitively and returns the DEFAULT_RESOURCES entry at the same index. The loop runs
	 * over DEFAULT_RESOURCES' length, so both arrays must line up index for index. Returns -1 for
	 * empty input or no match.
	 */
	public static int getResIconDefault(String packagename) {
		if (!StringUtils.isEmptyString(packagename)) {
			int length = DEFAULT_RESOURCES.length;
			for (int i = 0; i < length; i++) {
				String id = DEFAULT_PACKAGE_NAMES[i];
				if (id.equalsIgnoreCase(packagename)) {
					return DEFAULT_RESOURCES[i];
				}
			}
		}

		return -1;
	}

	/**
	 * Builds an online SingerObject from a search-result JSON object. Returns null when a singer
	 * (type -2) with the same id is already in listObjs, when a required member (id, piority,
	 * fullName, nameOfSearch, isActive) is missing, or on any other exception.
	 */
	public static SingerObject parsingSingerObject(JSONObject obj, ArrayList<SyrevioDataObject> listObjs) {
		try {
			int id = obj.getInt("id");
			if (listObjs != null && TotalDataManager.isHasObjects(listObjs, -2, String.valueOf(id))) {
				return null;
			}

			int piority = obj.getInt("piority");
			String fullName = obj.getString("fullName");
			String shortName = "";
			if(obj.opt("shortName")!=null){
				shortName = obj.getString("shortName");
			}


			String nameOfSearch = obj.getString("nameOfSearch");
			String bonusData = null;
			if (obj.opt("bonusData") != null) {
				bonusData = obj.getString("bonusData");
			}

			// Kiểm tra flag urls for linkImg
			boolean isActive = obj.getBoolean("isActive");
			// A piority of 23 forces the active flag off before it is passed to
			// getLinkImgOfSingers.
			if (piority == 23) {
				isActive = false;
			}

			String genre = "";
			if (obj.opt("style") != null) {
				JSONArray arrGenre = obj.getJSONArray("style");
				int size = arrGenre.length();
				if (size > 0) {
					// Joins the style array with commas and no trailing separator: ["3", "7"]
					// becomes "3,7". An absent or empty array leaves "".
					for (int j = 0; j < size; j++) {
						if (j == size - 1) {
							genre += arrGenre.getString(j);
						} else {
							genre += arrGenre.getString(j) + ",";
						}
					}
				}
			}
			// Only fullName is URL-decoded. All three names are upper-cased with Locale.US, so the
			// result does not depend on the device locale.
			fullName = StringUtils.urlDecodeString(fullName);
			SingerObject sig = new SingerObject(String.valueOf(id), -2, fullName.toUpperCase(Locale.US),
					shortName.toUpperCase(Locale.US), nameOfSearch.toUpperCase(Locale.US));
			sig.setGenreId(genre);
			sig.setBonusData(bonusData);
			sig.setIsOnline(true);
			TotalDataManager.getInstance().getLinkImgOfSingers(sig, isActive);
			return sig;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * When the status is OK, every data member listed here is required and read with a throwing
	 * getter, so one missing member makes the result null. A non-OK status returns an object
	 * holding only the status.
	 */
	public static ServerSettingObject parsingServerSettingObject(String dataString) {

		ServerSettingObject result = null;
		try {
			JSONObject objectJson = new JSONObject(dataString);
			String status = objectJson.getString("status");
			result = new ServerSettingObject(status);
			if (status != null && status.equalsIgnoreCase("OK")) {
				JSONObject object = objectJson.getJSONObject("data");
				String url_endpoint = object.getString("downloadEndpoint");
				String url_stream = object.getString("downloadStream");
				boolean isAllowFreeDownload = object.getBoolean("allowFreeDownload");
                boolean ready= object.getBoolean("download_server_ready");
                String downloadMessage = object.getString("download_message");

				String url_imgs = object.getString("url_imgs");

				int type = object.getInt("type");

				String http_token = object.getString("http_token");
				String http_stream = object.getString("http_stream");

				result.setUrlDownloadPoint(url_endpoint);
				result.setUrlStreamEndpoint(url_stream);
				result.setAllowFreeDownload(isAllowFreeDownload);
				result.setUrlImg(url_imgs);
				result.setHttpStream(http_stream);
				result.setHttpToken(http_token);
				result.setType(type);
				// Set decode phần message download
				downloadMessage = StringUtils.urlDecodeString(downloadMessage);
				result.setDownloadMessage(downloadMessage);
                result.setDownloadServerReady(ready);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Parsing search data (songs and singers)
	 * @param keyword
	 * @param dataString
	 * @return
	 */
	public static ArrayList<SyrevioDataObject> parsingListSearchSyrevioDatas(Context context,String keyword, String dataString, CouchBaseManager.IFindCallback callback) {

		// Both data.songs and data.singers are required arrays. If singers is missing, the songs
		// already parsed are lost and null is returned.
		try {
			DBLog.e(TAG,"======>data: "+dataString);
			ArrayList<SyrevioDataObject> mListSyrevioObject = new ArrayList<SyrevioDataObject>();
			JSONObject objectJson = new JSONObject(dataString);
			JSONObject data = objectJson.getJSONObject("data");
			JSONArray songsArray = data.getJSONArray("songs");
			int lengthSongs = songsArray.length();
			// isFirstNonTone is threaded through every callback call: each call receives the value
			// returned by the previous one, across the songs and then the singers.
			boolean isFirstNonTone = false;
			if(lengthSongs>0){
				for (int i = 0; i < lengthSongs; i++) {
					JSONObject song = songsArray.getJSONObject(i);
					// Passing the list lets the song parser skip ids already in it, so repeated
					// songs within the reply are dropped.
					SongObject sonOb = parsingSearchShortestSongObject(context,mListSyrevioObject, song);
					if (sonOb != null) {
						// With a callback, adding is left to checkAddData, which receives the
						// list; without one, every parsed object is appended in reply order.
						if (callback != null) {
							 isFirstNonTone = callback.checkAddData(sonOb, keyword, isFirstNonTone, mListSyrevioObject);
						}else {
							mListSyrevioObject.add(sonOb);
						}
					}

				}
			}
			JSONArray singersArray = data.getJSONArray("singers");
			int lengthSingers = singersArray.length();
			if (lengthSingers > 0) {
				for (int i = 0; i < lengthSingers; i++) {
					JSONObject singer = singersArray.getJSONObject(i);
					SingerObject singOb = JsonParsingUtils.parsingSingerObject(singer, mListSyrevioObject);
					if (singOb != null) {
						if (callback != null ) {
							isFirstNonTone = callback.checkAddData(singOb, keyword, isFirstNonTone, mListSyrevioObject);
						} else {
							mListSyrevioObject.add(singOb);
						}
					}
				}
			}
			DBLog.d(TAG, "==========>parsingListSearchHanetDatas="+mListSyrevioObject.size());
			return mListSyrevioObject;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Left-pads an id with zeros to five characters: "42" becomes "00042", while ids of five or
	 * more characters come back unchanged.
	 */
	private static String formatSongId(String id){
		int length = id.length();
		// pad with leading zeros to 5 characters
		if (length < 5) {
			int k = 5 - length;
			for (int i = 0; i < k; i++) {
				id = "0" + id;
			}
		}
		return id;
	}

	/**
	 * Builds an online SongObject from a search-result JSON object. The id is zero-padded before
	 * the duplicate check against type -1 entries and is stored padded. fullName, shortName,
	 * nameOfSearch, path and isActive are required; bonusData, singerName and musician are
	 * optional.
	 */
	public static SongObject parsingSearchShortestSongObject(Context context,ArrayList<SyrevioDataObject> mListSyrevioObject, JSONObject song) {
		try {
			String id = song.getString("id");
			id = formatSongId(id);
			if (mListSyrevioObject != null && TotalDataManager.isHasObjects(mListSyrevioObject, -1, id)) {
				return null;
			}

			String fullName = song.getString("fullName");
			String shortName = song.getString("shortName");
			String nameOfSearch = song.getString("nameOfSearch");

			String bonusData = null;
			if (song.opt("bonusData") != null) {
				bonusData = song.getString("bonusData");
				bonusData = StringUtils.urlDecodeString(bonusData);
			}

			String singerName = null;
			if (song.opt("singerName") != null) {
				singerName = song.getString("singerName");
			}

			String musician = null;
			if (song.opt("musician") != null) {
				musician = song.getString("musician");
				// musician is upper-cased and then URL-decoded, while fullName below is decoded
				// first and then upper-cased.
				musician = StringUtils.urlDecodeString(musician.toUpperCase(Locale.US));
			}

			String path = song.getString("path");

			boolean isActive = song.getBoolean("isActive");

			fullName = StringUtils.urlDecodeString(fullName);
			SongObject sonOb = new SongObject(id, -1, fullName.toUpperCase(Locale.US), shortName.toUpperCase(Locale.US),
					nameOfSearch.toUpperCase(Locale.US));
			sonOb.setBonusData(bonusData);
			sonOb.setSongFileData(path);
			sonOb.setAuthor(musician);
			sonOb.setDescription(StringUtils.urlDecodeString(singerName));
			sonOb.setIsOnline(true);
			sonOb.setIsActive(isActive);

			// checkSongObject runs with false here and with true in the three-argument reader
			// parser. isOnline is read again afterwards, so images are requested only if the flag
			// set just above is still on.
			TotalDataManager.getInstance().checkSongObject(context,sonOb,false);

			if (sonOb.isOnline()) {
				// Get img of song
				TotalDataManager.getInstance().getLinkImgOfSongs(sonOb, isActive);
			}

			return sonOb;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Parsing get songs of Singer
	 * @param inputStream
	*/
	public static ArrayList<SyrevioDataObject> parsingListSongObjectOfSinger(Context context,InputStream inputStream) {

		if (inputStream == null) {
			new Exception(TAG + " data can not null").printStackTrace();
			return null;
		}
		ArrayList<SyrevioDataObject> mListSyrevioObject = null;
		JsonReader reader = null;
		try {
			reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));

			mListSyrevioObject = new ArrayList<SyrevioDataObject>();

			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equalsIgnoreCase("data")) {
					//Parsing Song
					reader.beginArray();
					while (reader.hasNext()) {
						// This loop owns the begin and end of each song object, and
						// parsingSongObject consumes only the members in between, so the two must
						// stay paired.
						reader.beginObject();
						SongObject obj = parsingSongObject(context,mListSyrevioObject, reader);
						if (obj != null) {
							mListSyrevioObject.add(obj);
						}
						reader.endObject();
					}
					reader.endArray();
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
			DBLog.d(TAG, "==========>mListHanetObject="+mListSyrevioObject.size());
			Log.e(TAG, "timedata2: " + System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
			mListSyrevioObject = null;

		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return mListSyrevioObject;
	}

	/**
	 * Reads the members of the song object the reader is currently inside, stops before its end,
	 * and leaves endObject to the caller. Returns null when no id was read, when the padded id
	 * already exists among type -1 entries in list, or on any exception. The song keeps the id as
	 * received; the padding is used only for the duplicate check.
	 */
	public static SongObject parsingSongObject(Context context, ArrayList<SyrevioDataObject> list, JsonReader reader) {
		try {
			SongObject song = new SongObject();
			boolean isActive=false;
			while (reader.hasNext()) {
				String itemName = reader.nextName();
				if (itemName.equals("id")) {
					String id = reader.nextString();
					// Receiving an id is what marks the song online; a song without an id is
					// discarded after the loop.
					song.setIsOnline(true);
					song.setId(String.valueOf(id));

				} else if (itemName.equals("fullName")) {
					String fullName = reader.nextString();
					fullName = StringUtils.urlDecodeString(fullName);
					song.setFullName(fullName.toUpperCase(Locale.US));
				} else if (itemName.equals("shortName")) {
					String shortName = reader.nextString();
					song.setShortName(shortName.toUpperCase(Locale.US));
				} else if (itemName.equals("nameOfSearch")) {
					String nameForSearch = reader.nextString();
					song.setNameForSearch(nameForSearch.toUpperCase(Locale.US));
				} else if (itemName.equals("styleId")) {
					// A styleId of 16 is ignored, so genre 16 is set only through isDuet. Members
					// apply in arrival order: {"isDuet":true,"styleId":3} ends with genre "3",
					// while {"styleId":3,"isDuet":true} ends with "16".
					int genreId = reader.nextInt();
					if (genreId != 16) {
						song.setGenreId(String.valueOf(genreId));
					}
				} else if (itemName.equals("bonusData")) {
					String bonusData = reader.nextString();
					song.setBonusData(StringUtils.urlDecodeString(bonusData));
				} else if (itemName.equals("singerName")) {
					String singerDecription = reader.nextString();
					singerDecription = StringUtils.urlDecodeString(singerDecription);
					song.setDescription(singerDecription);
				} else if (itemName.equals("path")) {
					String songData = reader.nextString();
					song.setSongFileData(songData);
				} else if (itemName.equals("fileDownload")) {
					String songDown = reader.nextString();
					song.setFileDownload(songDown);
				} else if (itemName.equals("md5")) {
					String md5 = reader.nextString();
					song.setMd5(md5);
				}
				else if (itemName.equals("isDuet")) {
					if(reader.nextBoolean()){
						song.setGenreId(String.valueOf(16));
					}
				}
				else if (itemName.equals("musician")) {
					String musicianName = reader.nextString();
					musicianName = StringUtils.urlDecodeString(musicianName);
					song.setAuthor(musicianName.toUpperCase(Locale.US));
				} else if (itemName.equals("isActive")) {
					// Also kept in a local, because it is passed to getLinkImgOfSongs after the
					// loop.
					isActive = reader.nextBoolean();
					song.setIsActive(isActive);
				} else {
					reader.skipValue();
				}
			}

			// Checked after the loop because members may arrive in any order.
			if (StringUtils.isEmptyString(song.getId())) return null;

			String id = String.valueOf(song.getId());
			id = formatSongId(id);
			if (list != null && TotalDataManager.isHasObjects(list, -1, id)) {
				return null;
			}

			TotalDataManager.getInstance().checkSongObject(context,song, true);

			if (song.isOnline()) {
				// Get img of song
				TotalDataManager.getInstance().getLinkImgOfSongs(song, isActive);
			}
			return song;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Parsing danh sách baì mới nhất
	 */
	public static GetNewestSongObject parsingListSongObject(Context context, InputStream inputStream) {

		if (inputStream == null) {
			new Exception(TAG + " data can not null").printStackTrace();
			return null;
		}
		GetNewestSongObject mSyrevioObject = null;
		JsonReader reader = null;
		try {
			reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));

			// The list is attached to the result before parsing, so songs are added to the
			// returned object in place.
			mSyrevioObject = new GetNewestSongObject();
			ArrayList<SongObject> mListSyrevioObject = new ArrayList<SongObject>();
			mSyrevioObject.setListSongObjects(mListSyrevioObject);
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equalsIgnoreCase("data")) {
					reader.beginObject();
					while (reader.hasNext()) {
						String subName = reader.nextName();
						if (subName.equalsIgnoreCase("songs")) {
							//Parsing Song
							reader.beginArray();
							while (reader.hasNext()) {
								reader.beginObject();
								// Uses the two-argument parser, which reads nested singers and
								// does no duplicate check.
								SongObject obj = parsingSongObject(context,reader);
								if (obj != null) {
									mListSyrevioObject.add(obj);
								}
								reader.endObject();
							}
							reader.endArray();
						} else if (subName.equalsIgnoreCase("pageTotal")) {
							int pageTotal = reader.nextInt();
							mSyrevioObject.setTotalPage(pageTotal);
						} else if (subName.equalsIgnoreCase("pageIndex")) {
							int pageIndex = reader.nextInt();
							mSyrevioObject.setPageIndex(pageIndex);
						} else if (subName.equalsIgnoreCase("total")) {
							int total = reader.nextInt();
							mSyrevioObject.setTotalSong(total);
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
		}catch (Exception e) {
			e.printStackTrace();
			mSyrevioObject = null;
		} finally {
			// The stream and the reader are both closed here, whether parsing succeeded or failed.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (reader != null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return mSyrevioObject;
	}

	/**
	 * Handles the same members as the three-argument parsingSongObject, plus a "singers" array of
	 * nested singer objects. It does no duplicate check and calls checkSongObject with false.
	 * Returns null when no id was read or on any exception, and leaves endObject to the caller.
	 */
	public static SongObject parsingSongObject(Context context,JsonReader reader) {
		try {
			SongObject song = new SongObject();
			boolean isActive=false;
			while (reader.hasNext()) {
				String itemName = reader.nextName();
				if (itemName.equals("id")) {
					String id = reader.nextString();
					song.setIsOnline(true);
					song.setId(String.valueOf(id));

				} else if (itemName.equals("fullName")) {
					String fullName = reader.nextString();
					fullName = StringUtils.urlDecodeString(fullName);
					song.setFullName(fullName.toUpperCase(Locale.US));
				} else if (itemName.equals("shortName")) {
					String shortName = reader.nextString();
					song.setShortName(shortName.toUpperCase(Locale.US));
				} else if (itemName.equals("nameOfSearch")) {
					String nameForSearch = reader.nextString();
					song.setNameForSearch(nameForSearch.toUpperCase(Locale.US));
				} else if (itemName.equals("styleId")) {
					int genreId = reader.nextInt();
					if (genreId != 16) {
						song.setGenreId(String.valueOf(genreId));
					}
				} else if (itemName.equals("bonusData")) {
					String bonusData = reader.nextString();
					song.setBonusData(StringUtils.urlDecodeString(bonusData));
				} else if (itemName.equals("singerName")) {
					String singerDecription = reader.nextString();
					singerDecription = StringUtils.urlDecodeString(singerDecription);
					song.setDescription(singerDecription);
				} else if (itemName.equals("path")) {
					String songData = reader.nextString();
					song.setSongFileData(songData);
				} else if (itemName.equals("fileDownload")) {
					String songDown = reader.nextString();
					song.setFileDownload(songDown);
				} else if (itemName.equals("md5")) {
					String md5 = reader.nextString();
					song.setMd5(md5);
				}
				else if (itemName.equals("isDuet")) {
					if(reader.nextBoolean()){
						song.setGenreId(String.valueOf(16));
					}
				}
				else if (itemName.equals("musician")) {
					String musicianName = reader.nextString();
					musicianName = StringUtils.urlDecodeString(musicianName);
					song.setAuthor(musicianName.toUpperCase(Locale.US));
				} else if (itemName.equals("isActive")) {
					isActive = reader.nextBoolean();
					song.setIsActive(isActive);
				}else if (itemName.equals("singers")) {
					reader.beginArray();
					ArrayList<SingerObject> list = new ArrayList<SingerObject>();
					song.setSingerObjects(list);
					while (reader.hasNext()) {
						reader.beginObject();
						// Each singer is added to the list before its members are read, so singers
						// without an id stay in the list, just without image links.
						SingerObject singer = new SingerObject();
						list.add(singer);
						while (reader.hasNext()) {
							String itemSinger = reader.nextName();
							// JSON null values are skipped with peek before any typed read. Singer
							// keys are matched ignoring case, unlike the song keys above.
							if (reader.peek() != JsonToken.NULL) {
								if (itemSinger.equalsIgnoreCase("id")) {
									// Singer ids are read as numbers and stored as strings.
									int id = reader.nextInt();
									singer.setId(String.valueOf(id));
								} else if (itemSinger.equalsIgnoreCase("fullName")) {
									String fullName = reader.nextString();
									fullName = StringUtils.urlDecodeString(fullName);
									singer.setFullName(fullName);
								} else if (itemSinger.equalsIgnoreCase("shortName")) {
									String shortName = reader.nextString();
									shortName = StringUtils.urlDecodeString(shortName);
									singer.setShortName(shortName);
								} else if (itemSinger.equalsIgnoreCase("nameOfSearch")) {
									String nameForSearch = reader.nextString();
									nameForSearch = StringUtils.urlDecodeString(nameForSearch);
									singer.setNameForSearch(nameForSearch.toUpperCase());
								} else {
									reader.skipValue();
								}
							} else {
								reader.skipValue();
							}
						}
						// Image links are fetched only for singers that received an id, with true
						// passed as the flag.
						if (!StringUtils.isEmptyString(singer.getId())) {
							boolean isOnline = true;
							// Get img of singer
							TotalDataManager.getInstance().getLinkImgOfSingers(singer, isOnline);
						}
						reader.endObject();
					}
					reader.endArray();

				}
				else {
					reader.skipValue();
				}
			}

			if (StringUtils.isEmptyString(song.getId())) return null;
			TotalDataManager.getInstance().checkSongObject(context,song, false);

			if (song.isOnline()) {
				// Get img of song
				TotalDataManager.getInstance().getLinkImgOfSongs(song, isActive);
			}
			return song;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}

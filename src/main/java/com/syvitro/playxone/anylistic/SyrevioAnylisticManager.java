/*
 * Queues analytics records in memory for the sending service: event objects and JSON-backed event
 * groups, each in its own first-in-first-out list that is guarded by synchronizing on the list.
 * Nothing is queued or handed out unless a session is started. startSession sets the flag and
 * starts the service, which then repeatedly pops one item from each queue. The log methods turn
 * songs, singers and UI actions into these records. They skip songs whose id ends in "_U" and
 * suggested songs, and both logSongEvent forms also skip type -6 songs.
 */
package com.syvitro.playxone.anylistic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.object.SingerObject;
import com.syvitro.playxone.object.SongObject;
import com.syvitro.theme.utils.StringUtils;

import java.util.ArrayList;

/**
 * Collects analytics event objects and event groups while a session is
 * running and starts/stops the service that sends them.
 */
public class SyrevioAnylisticManager implements ISyrevioConstants,
	IDBAnylisticConstants {
	public static final String TAG = SyrevioAnylisticManager.class
			.getSimpleName();
	private ArrayList<EventObject> listCurrentEventObjects;
	private ArrayList<EventGroup> listEventGroups;
	/**
	 * Gate for every add and pop. Set by startSession and cleared by stopSession or onDestroy.
	 */
	private boolean isStartSession;
	private static SyrevioAnylisticManager syrevioAnylisticMng;

	public static SyrevioAnylisticManager getInstance() {
		if (syrevioAnylisticMng == null) {
			syrevioAnylisticMng = new SyrevioAnylisticManager();
		}

		return syrevioAnylisticMng;
	}

	/**
	 * Only the object list is made here. The group list is created by the first addEventGroup
	 * during a session.
	 */
	private SyrevioAnylisticManager() {
		listCurrentEventObjects = new ArrayList<EventObject>();
	}

	/**
	 * Queued items are discarded rather than sent, and the shared instance is dropped so that
	 * getInstance builds a fresh manager with no session.
	 */
	public void onDestroy() {
		if (listCurrentEventObjects != null) {
			synchronized (listCurrentEventObjects) {
				listCurrentEventObjects.clear();
				listCurrentEventObjects = null;
			}
		}
		if (listEventGroups != null) {
			synchronized (listEventGroups) {
				listEventGroups.clear();
				listEventGroups = null;
			}
		}
		isStartSession = false;
		syrevioAnylisticMng = null;
	}

	/**
	 * Adds are ignored outside a session, so events logged before startSession are not kept.
	 */
	public void addEventObject(EventObject mEventObject) {
		if (isStartSession) {
			if (listCurrentEventObjects == null) {
				listCurrentEventObjects = new ArrayList<EventObject>();
			}

			synchronized (listCurrentEventObjects) {
				listCurrentEventObjects.add(mEventObject);
			}

		}

	}

	public void addEventGroup(EventGroup mEventGroup) {
		if (isStartSession) {
			if (listEventGroups == null) {
				listEventGroups = new ArrayList<EventGroup>();
			}

			synchronized (listEventGroups) {
				listEventGroups.add(mEventGroup);
			}
		}
	}



	/**
	 * Unlike the other song loggers, this one has no session check of its own, but addEventGroup
	 * still drops the group outside a session. The optional from and value keys are added only
	 * when set.
	 */
	public void logEAddEvent(String group, String event, SongObject songObject) {
		if (songObject != null) {
			if (songObject.getId().endsWith("_U")) {
				return;
			}
			if (songObject.isSuggestSong()) {
				return;
			}
			EventGroup eventGroup = new EventGroup(group, event);
			eventGroup.put("songId", songObject.getId());
			if (!TextUtils.isEmpty(songObject.getSelectFrom())) {
				eventGroup.put("from", songObject.getSelectFrom());
			}
			if (!TextUtils.isEmpty(songObject.getSelectFromData())) {
				eventGroup.put("value", songObject.getSelectFromData());
			}
			addEventGroup(eventGroup);
		}

	}

	public void logGroupEvent(String group, String event, String tempAppName,
			String packageName, String tempValue) {
		EventGroup eventGroup = new EventGroup(group, event);

		// Each extra key is tied to a specific group and event pair. tempValue becomes volume,
		// keyword or genreId depending on which pair matches, and is ignored otherwise. group and
		// event must not be null, since equals is called on them.
		if (group.equals("GROUP_HEARTBEAT")
				&& event.equals("EVENT_SOUND_UNMUTED")) {
			if (!StringUtils.isEmptyString(tempValue)) {
				eventGroup.put("volume", String.valueOf(tempValue));
			}
		}

		// App name and package are added only as a pair.
		if (!StringUtils.isEmptyString(tempAppName)
				&& !StringUtils.isEmptyString(packageName)) {
			eventGroup.put("appname", tempAppName);
			eventGroup.put("package", packageName);
		}

		if (group.equals("GROUP_UI_RELATED")
				&& (event.equals("EVENT_SEARCH_SUCCESSFULL") || event
						.equals("EVENT_SEARCH_SELECTED"))) {
			if (!StringUtils.isEmptyString(tempValue)) {
				eventGroup.put("keyword", tempValue);
			}
		}

		if (group.equals("GROUP_UI_RELATED")
				&& event.equals("EVENT_GENRE_SELECTED")) {
			if (!StringUtils.isEmptyString(tempValue)) {
				eventGroup.put("genreId", tempValue);
			}
		}
		addEventGroup(eventGroup);
	}


	public void logSongEvent(SongObject songObject, String group, String event) {
		if (songObject != null) {
			if (songObject.getType() == -6) {
				return;
			}
			if (isStartSession) {
				if (songObject.getId().endsWith("_U")) {
					return;
				}

				if (songObject.isSuggestSong()) {
					return;
				}

				EventGroup eventGroup = new EventGroup(group, event);
				eventGroup.put("songId", String.valueOf(songObject.getId()));
				addEventGroup(eventGroup);
			}
		}
	}

	public void logSingerEvent(SingerObject singerObject, SongObject songObject) {
		if (singerObject != null && isStartSession) {
			String genreId = singerObject.getGenreId();
			if (!StringUtils.isEmptyString(genreId)
					&& genreId.contains(",")) {

				// The regex splits on runs of commas, so "3,,5" gives ["3","5"] and one singer
				// event per genre. A single genre such as "3" has no comma and takes the else
				// branch as one event.
				String[] genres = genreId.split("\\,+");
				if (genres != null && genres.length >= 2) {
					for (String genre : genres) {
						if (!StringUtils.isEmptyString(genre)) {
							EventObject objectEvent = new EventObject(
									2,
									String.valueOf(singerObject.getId()),
									singerObject.getFullName(), null);
							// Type -2 marks singer events, just as logSongEvent marks song events
							// with -1.
							objectEvent.setType(String.valueOf(-2));
							objectEvent.setGenreId(genre);
							addEventObject(objectEvent);
						}
					}
				}
			} else {

				EventObject objectEvent = new EventObject(2,
						String.valueOf(singerObject.getId()),
						singerObject.getFullName(), null);

				objectEvent.setType(String.valueOf(-2));
				objectEvent.setGenreId(genreId);
				addEventObject(objectEvent);
			}
			
			
			try {
				// Passing songTime -1 keeps songTime out of the payload, because
				// pushEventGroupContast writes only positive values. The singer id becomes
				// targetId.
				pushEventGroupContast("GROUP_UI_RELATED", "EVENT_SINGER_SELECTED",
						songObject, -1,
						singerObject != null ? singerObject.getId() : null,
						null, null, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * Same genre fan-out as the SingerObject form, but keyed by a raw singer id and without the
	 * singer-selected group event. An empty singer id queues nothing.
	 */
	public void logSingerEvent(String singerId, String fullName, String genreId) {
		if (isStartSession) {

			if (!StringUtils.isEmptyString(singerId)) {
				if (!StringUtils.isEmptyString(genreId)
						&& genreId.contains(",")) {

					String[] genres = genreId.split("\\,+");
					if (genres != null && genres.length >= 2) {
						for (String genre : genres) {
							if (!StringUtils.isEmptyString(genre)) {
								EventObject objectEvent = new EventObject(
										2, String
												.valueOf(singerId), fullName,
										null);
								objectEvent.setType(String.valueOf(-2));
								objectEvent.setGenreId(genre);
								addEventObject(objectEvent);
							}
						}
					}
				} else {

					EventObject objectEvent = new EventObject(2,
							String.valueOf(singerId), fullName, null);

					objectEvent.setType(String.valueOf(-2));
					objectEvent.setGenreId(genreId);
					addEventObject(objectEvent);
				}

			}
		}
	}

	/**
	 * Queues the song event and, for event id 1 (song added) or 7 (song
	 * skip), also queues the matching event group.
	 */
	public void logSongEvent(int mEventId, SongObject songObject, String nameEvent, SongObject currentSong, int songTime) {
		if (songObject != null && songObject.getType() != -6) {
			if (isStartSession) {
				if (songObject.getId().endsWith("_U")) {
					return;
				}

				if (songObject.isSuggestSong()) {
					return;
				}

				// The event name falls back to the song description when nameEvent is empty. Each
				// listed singer then gets its own singer events with the song's genres, with the
				// song description passed as the singer name.
				EventObject objectEvent = new EventObject(mEventId,
						songObject.getId(), songObject.getFullName(),
						StringUtils.isEmptyString(nameEvent) ? songObject.getDescription() : nameEvent );
				objectEvent.setGenreId(songObject.getGenreId());
				objectEvent.setType(String.valueOf(-1));
				addEventObject(objectEvent);

				String[] singerIds = songObject.getSingerIds();
				if (singerIds != null && singerIds.length > 0) {
					for (String singerId : singerIds) {
						if (!StringUtils.isEmptyString(singerId)) {
							logSingerEvent(singerId,
									songObject.getDescription(),
									songObject.getGenreId());
						}
					}
				}

			}

		}

		// These group pushes still run when the song is null or of type -6, but not after the "_U"
		// or suggested-song returns above. Id 1 needs a song for its target id; id 7 does not.
		if (mEventId == 1) {
			if (songObject != null) {
				pushEventGroupContast("GROUP_SONG_SELECTION_RELATED", "EVENT_SONG_ADDED", currentSong, songTime, songObject.getId(), songObject.getSelectFrom(), null, false);
			}
		} else if (mEventId == 7) {
			pushEventGroupContast("GROUP_CURRENT_SONG", "EVENT_SONG_SKIP", currentSong, songTime, null, null, null, false);
		} 
	}

	/**
	 * Removes from the head, so events leave in the order they were added. Returns null when the
	 * queue is empty or missing, or when no session is running.
	 */
	public EventObject popEventObject() {
		if (isStartSession) {
			if (listCurrentEventObjects == null) {
				return null;
			}

			synchronized (listCurrentEventObjects) {
				int iSize = listCurrentEventObjects.size();
				if (iSize > 0) {
					return listCurrentEventObjects.remove(0);
				}
			}
		}

		return null;
	}

	public EventGroup popEventGroup() {
		if (isStartSession) {
			if (listEventGroups == null) {
				return null;
			}

			synchronized (listEventGroups) {
				int iSize = listEventGroups.size();
				if (iSize > 0) {
					return listEventGroups.remove(0);
				}
			}
		}
		return null;
	}

	/**
	 * Repeated calls while a session is running do not start the service again.
	 */
	public void startSession(Context mContext) {
		try {
			if (!isStartSession) {
				isStartSession = true;
				mContext.startService(new Intent(mContext,
						SyrevioAnylisticService.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Queued items are kept, but pops return nothing until a new session starts.
	 */
	public void stopSession(Context mContext) {
		try {
			mContext.stopService(new Intent(mContext,
					SyrevioAnylisticService.class));
			isStartSession = false;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public void logEventGroup(String group, String event) {
		if (!TextUtils.isEmpty(group) && !TextUtils.isEmpty(event))
			addEventGroup(new EventGroup(group, event));
	}

	public void logEventGroupStartStop(String group, String event) {
		try {
			if (!TextUtils.isEmpty(group) && !TextUtils.isEmpty(event)) {
				EventGroup eventGroup = new EventGroup(group, event);
				eventGroup.put("appVersion", "2.0.3");
				eventGroup.put("platform", "android");

				addEventGroup(eventGroup);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each optional field is written only when set: songId from currentSong, songTime when above
	 * zero, then targetId, selectFrom and keyword; flush adds searchZone "phone". For example, a
	 * songTime of 0 or -1 leaves songTime out.
	 */
	public void pushEventGroupContast(String group, String event, SongObject currentSong, int songTime, String targetId, String selectForm, String keyword, boolean flush) {
		
		try {
			if (!TextUtils.isEmpty(group)
					&& !TextUtils.isEmpty(event)) {
				EventGroup eventGroup = new EventGroup(group, event);
				if (currentSong != null) {
					String songId = currentSong.getId();
					if (!TextUtils.isEmpty(songId)) {
						eventGroup.put("songId", songId);
					}
				}

				if (songTime > 0) {
					eventGroup.putInteger("songTime", songTime);
				}
				
				if (!TextUtils.isEmpty(targetId)) {
					eventGroup.put("targetId", targetId);
				}

				if (!TextUtils.isEmpty(selectForm)) {
					eventGroup.put("selectFrom", selectForm);
				}

				if (!TextUtils.isEmpty(keyword)) {
					eventGroup.put("keyword", keyword);
				}

				if (flush) {
					eventGroup.put("searchZone", "phone");
				}

				addEventGroup(eventGroup);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

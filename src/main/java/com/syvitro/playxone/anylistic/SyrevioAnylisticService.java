/*
 * Runs in the foreground and drains the manager's queues in a polling loop. Each round pops at
 * most one event object and one event group, then waits DELTA_TIME before the next round. Event
 * objects other than id 7 are written to the local database, which is trimmed once it holds more
 * than 5000 records. Groups are sent over the network only when the device is online. Database and
 * network work run on a background executor, while the loop timer lives on the main-thread
 * Handler.
 */
package com.syvitro.playxone.anylistic;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.webservice.SyrevioNetUtils;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.DBLog;

public class SyrevioAnylisticService extends Service implements IDBAnylisticConstants {

	public static final String TAG = SyrevioAnylisticService.class
			.getSimpleName();
	/**
	 * Pause between rounds in milliseconds, which is 5 seconds. Because every round is followed by
	 * this wait, 10 queued groups take about 50 seconds to drain.
	 */
	public static final int DELTA_TIME = 5 * 1000;
	private Handler mHandler = new Handler();
	/**
	 * Keeps repeated start commands from starting a second polling loop.
	 */
	private boolean mIsSending;
	private AnylisticSqliteDAO mAnalisticDAO;

	@Override
	public void onCreate() {
		super.onCreate();

		mAnalisticDAO = AnylisticSqliteDAO.getInstance(this
				.getApplicationContext());

		DBLog.e(TAG, "===> onCreateService");

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DBLog.e(TAG, "===> onStartCommand");
		try {
			if (intent != null) {
				// The process id is used as the notification id. A sticky restart delivers a null
				// intent, which skips this block, so no loop starts in that case.
				startForeground(android.os.Process.myPid(), new Notification());
				if (!mIsSending) {
					mIsSending = true;
					startSendData();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return Service.START_STICKY;
	}

	private void startSendData() {
		EventObject popEventObject = SyrevioAnylisticManager.getInstance().popEventObject();
		EventGroup popEventGroup = SyrevioAnylisticManager.getInstance().popEventGroup();
		// With nothing queued, the next check runs after DELTA_TIME.
		if (popEventObject == null && popEventGroup == null) {
			resendData();
		} else {
			startSend(popEventObject, popEventGroup);
		}
	}

	private void resendData() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startSendData();
			}
		}, DELTA_TIME);
	}

	private void startSend(final EventObject eventObject, final EventGroup group) {
		DBExecutorSupplier.getInstance().forBackgroundTasks()
				.execute(new Runnable() {

					@Override
					public void run() {
						if (eventObject != null) {
							try {

								// Events with id 7 are not cached in the database
								if (eventObject.getEventId() != 7) {
									mAnalisticDAO.open();
									int total = mAnalisticDAO
											.getNumberRecord();
									// Once the table holds more than 5000 rows, one trim removes
									// the rows matched by deleteCachedRecord before the new row is
									// inserted.
									if (total > 5000) {
										mAnalisticDAO.deleteCachedRecord();
									}

									mAnalisticDAO.importEventObject(eventObject);
									mAnalisticDAO.close();
								}

							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// close() does nothing once the database field is cleared, so this
								// second close after the one above has no further effect.
								if (mAnalisticDAO != null) {
									mAnalisticDAO.close();
								}
							}

						}

						if (group != null) {
							DBLog.e(TAG, "===> group="
									+ String.valueOf(group) + "=====>data="
									+ group.getData());

							try {
								// A group popped while offline is not sent and is not put back in
								// the queue.
								if (ApplicationUtils
										.isOnline(SyrevioAnylisticService.this)) {
									SyrevioNetUtils
											.trackingGroup(group);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// The next round is scheduled from the main thread so that mHandler's
						// delayed post runs there, after this round's work has finished.
						DBExecutorSupplier.getInstance().forMainThreadTasks()
								.execute(new Runnable() {

									@Override
									public void run() {
										resendData();
									}
								});

					}
				});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the pending delayed round of the polling loop.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

}

/*
 * Custom view that draws karaoke lyrics as two rows: the current line list and the next line list,
 * each made of LyricObject entries with their own text and x/y position. Each addLyric call stores
 * the new lists and toggles flag. The flag decides which list is drawn at its own y and which is
 * raised by delta plus maxLine*15, so the two rows swap places on every call. For MIDI lyrics, the
 * first addLyric schedules three note marks on a Handler so they light up ahead of the first
 * lyric's tick. pauseLyric/resumeLyric reschedule the marks that are still pending, and onReset
 * drops all state and pending callbacks.
 */
package com.syvitro.playxone.midi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.syvitro.playxone.R;
import com.syvitro.theme.utils.ResolutionUtils;

import java.util.ArrayList;

public class SyrevioLyricView extends View implements IMidiConstants {

	public static final String TAG = SyrevioLyricView.class.getSimpleName();

	private ArrayList<LyricObject> lyricList;
	private ArrayList<LyricObject> nextLyricList;

	private int screenWidth, screenHeight;

	private Paint paintNormal;
	private Paint paintStrokeNormal;

	private Paint paintHint;
	private Paint paintStrokeLight;

	/**
	 * Flipped by every addLyric. When true, lyricList sits at its own y and nextLyricList is
	 * raised; when false the roles swap.
	 */
	private boolean flag;

	private ArrayList<RemindMark> listRemind = new ArrayList<RemindMark>();
	private boolean isAllowDrawRemind;
	private boolean isAllowDrawStroke;
	/**
	 * Taken from the first lyric of the first non-empty addLyric since a reset. The note marks are
	 * timed from the tick and placed relative to x/y.
	 */
	private long firtMilliseconds;
	private float firstX;
	private float firstY;

	private int maxLine = 1;
	private int stroke = 3;
	private Rect mRectRemind;
	private int strokeBorder = 12;

	private boolean isFirstLyric;
	private boolean isFirstTime;

	/**
	 * Holds a wall-clock timestamp while marks are running. pauseLyric turns it into elapsed
	 * milliseconds, and resumeLyric turns it back into a timestamp.
	 */
	private long timeStartRemind;

	private Handler mHandler = new Handler();

	/**
	 * Vertical offset of the raised row: the height of "A" times maxLine. onDraw adds a further
	 * maxLine*15.
	 */
	private float delta;

	private Typeface typeFace;

	private int currentType;

	// constructor
	public SyrevioLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The context must be an Activity, or this cast throws ClassCastException.
		int[] resolution = ResolutionUtils.getDeviceResolution((Activity) context);
		screenWidth = resolution[0];
		screenHeight = resolution[1];

		typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/timesbi.ttf");

		paintNormal = new Paint();
		paintNormal.setColor(Color.WHITE);
		paintNormal.setStrokeWidth(stroke);
		paintNormal.setTextSize(LYRIC_TEXT_SIZE);
		paintNormal.setAntiAlias(true);

		paintStrokeNormal = new Paint();
		paintStrokeNormal.setStyle(Paint.Style.STROKE);
		paintStrokeNormal.setColor(Color.BLACK);
		paintStrokeNormal.setStrokeWidth(strokeBorder);
		paintStrokeNormal.setTextSize(BOLDER_LYRIC_TEXT_SIZE);
		paintStrokeNormal.setAntiAlias(true);
		paintStrokeNormal.setStrokeJoin(Paint.Join.ROUND); // Join the edges
															// (borders) stroke
		paintStrokeNormal.setStrokeCap(Paint.Cap.ROUND);

		paintHint = new Paint();
		paintHint.setColor(context.getResources().getColor(R.color.color_lyric));
		paintHint.setStrokeWidth(stroke);
		paintHint.setTextSize(LYRIC_TEXT_SIZE);
		paintHint.setAntiAlias(true);

		paintStrokeLight = new Paint();
		paintStrokeLight.setStyle(Paint.Style.STROKE);
		paintStrokeLight.setColor(Color.WHITE);
		paintStrokeLight.setStrokeWidth(strokeBorder);
		paintStrokeLight.setTextSize(BOLDER_LYRIC_TEXT_SIZE);
		paintStrokeLight.setAntiAlias(true);
		paintStrokeLight.setStrokeJoin(Paint.Join.ROUND); // Join the edges
															// (borders) stroke
		paintStrokeLight.setStrokeCap(Paint.Cap.ROUND);

		flag = true;

		Rect textSizeRect = new Rect();
		paintNormal.getTextBounds("A", 0, 1, textSizeRect);

		// For example, if "A" measures 55 px tall and maxLine is 1, delta is 55 and the raised row
		// sits 55 + 15 = 70 px above its stored y.
		delta = Math.abs(textSizeRect.height() * maxLine);

		// Builds exactly three note marks; only the last carries a trailing space.
		for (int i = 0; i < 3; i++) {
			if (i < 2) {
				listRemind.add(new RemindMark("\u266A"));
			} else {
				listRemind.add(new RemindMark("\u266A "));
			}
		}

		mRectRemind = new Rect();
		// Bounds of the note glyph, used in onDraw to space the three marks.
		paintNormal.getTextBounds(listRemind.get(0).str, 0, 1, mRectRemind);

	}

	public void setAllowDrawStroke(boolean isAllowDrawStroke) {
		this.isAllowDrawStroke = isAllowDrawStroke;
		if (!isAllowDrawStroke) {
			paintNormal.setShadowLayer(6f, 4f, 4f, Color.BLACK);
			paintHint.setShadowLayer(6f, 4f, 4f, Color.parseColor("#FFFFFF"));
		}
	}

	public Paint getPaintNormal() {
		return paintNormal;
	}

	public Paint getStrokePaintNormal() {
		return paintStrokeNormal;
	}

	public void setNewTypeFaceForVn() {
		paintNormal.setTypeface(typeFace);
		paintHint.setTypeface(typeFace);
		paintStrokeNormal.setTypeface(typeFace);
		paintStrokeLight.setTypeface(typeFace);
	}

	public void setNewTypeFaceDefault() {
		paintNormal.setTypeface(null);
		paintHint.setTypeface(null);
		paintStrokeNormal.setTypeface(null);
		paintStrokeLight.setTypeface(null);
	}

	public void setCurrentTypeLyric(int lyricType) {
		this.currentType = lyricType;
	}

	public void addLyric(ArrayList<LyricObject> lyric, ArrayList<LyricObject> nextLyric) {
		// Null or empty input leaves the current rows and flag untouched.
		if (lyric == null || lyric.size() == 0) {
			return;
		}

		try {

			// Only the first accepted call records the anchor; isFirstTime stays set until
			// onReset.
			if (!isFirstTime) {
				isFirstTime = true;
				firtMilliseconds = lyric.get(0).getTick();
				firstX = lyric.get(0).getX();
				firstY = lyric.get(0).getY();
				// Timed marks are scheduled only for MIDI lyrics; other types never set
				// isAllowDrawRemind here.
				if (currentType == LYRIC_MIDI) {
					startRemindToSing();
				}
			}

			this.lyricList = lyric;
			this.nextLyricList = nextLyric;
			invalidate();
			// Flipping after storing the lists makes the new current line take the row the
			// previous next line used.
			flag = (!flag);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onReset() {
		if (lyricList != null) {
			// addLyric keeps references rather than copies, so clear() empties the caller's own
			// list objects.
			lyricList.clear();
		}

		if (nextLyricList != null) {
			nextLyricList.clear();
		}

		for (int i = 0; i < 3; i++) {
			listRemind.get(i).isShow = false;
		}

		isAllowDrawRemind = false;
		isFirstTime = false;
		flag = true;
		currentType = 0;
		// Cancels any mark runnables still pending so they cannot fire after the reset.
		mHandler.removeCallbacksAndMessages(null);
		invalidate();
	}

	private class RemindMark {
		public String str;
		public long time;
		public boolean isShow;

		public RemindMark(String str) {
			this.str = str;
		}
	}

	private void startRemindToSing() {

		isAllowDrawRemind = true;
		// These values are passed straight to postDelayed as delays, so the tick is treated as
		// milliseconds from now. For example, a tick of 4000 lights the marks at 1000, 2000 and
		// 3500 ms; a non-positive delay runs as soon as possible.
		listRemind.get(0).time = firtMilliseconds - 3000;
		listRemind.get(1).time = firtMilliseconds - 2000;
		listRemind.get(2).time = firtMilliseconds - 500;

		timeStartRemind = System.currentTimeMillis();
		for (int n = 0; n < 3; n++) {
			final int j = n;
			Runnable run = new Runnable() {

				@Override
				public void run() {
					listRemind.get(j).isShow = true;
					invalidate();
				}
			};

			mHandler.postDelayed(run, listRemind.get(n).time);
		}
	}

	public void hint(LyricObject object) {
		if (object == null) {
			return;
		}

		// The first hinted lyric lights all three marks at once, whether or not their timers have
		// fired yet.
		if (!isFirstLyric) {
			isFirstLyric = true;
			for (int i = 0; i < 3; i++) {
				listRemind.get(i).isShow = true;
			}
		}

		object.setHint(true);
		invalidate();
	}

	public void pauseLyric() {
		mHandler.removeCallbacksAndMessages(null);
		// After this line the field holds elapsed milliseconds, not a timestamp, until resumeLyric
		// runs.
		timeStartRemind = System.currentTimeMillis() - timeStartRemind;
	}

	public void resumeLyric() {

		long deltaTime;
		if (listRemind != null) {
			int size = listRemind.size();
			for (int i = 0; i < size; i++) {
				final RemindMark object = listRemind.get(i);
				if (object.isShow) {
					continue;
				}

				// Remaining wait is the stored delay minus the time already elapsed. For example,
				// a stored delay of 3500 after 1200 ms elapsed is reposted at 2300. Marks whose
				// remaining delay is zero or less are not reposted.
				deltaTime = object.time - timeStartRemind;
				if (deltaTime > 0) {
					listRemind.get(i).time = deltaTime;
					final int j = i;
					Runnable run = new Runnable() {

						@Override
						public void run() {
							listRemind.get(j).isShow = true;
							invalidate();
						}
					};

					mHandler.postDelayed(run, deltaTime);
				}

			}
		}

		// Starts a new span, so a later pause measures only from this resume.
		timeStartRemind = System.currentTimeMillis();

	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (isAllowDrawRemind) {
			int count = 0;

			for (int i = 0; i < 3; i++) {
				// Marks step leftward from firstX in units of the glyph width plus 25. For
				// example, with a width of 40 they sit at firstX-195, -130 and -65.
				float x = (firstX)- ((mRectRemind.width() + 25) * 3) + (((mRectRemind.width() + 25) * i));
				if (listRemind.get(i).isShow) {
					count++;
					if (isAllowDrawStroke) {
						canvas.drawText(listRemind.get(i).str, x, firstY - delta - maxLine * 15, paintStrokeLight);
					}
					canvas.drawText(listRemind.get(i).str, x, firstY - delta - maxLine * 15, paintHint);
				} else {
					if (isAllowDrawStroke) {
						canvas.drawText(listRemind.get(i).str, x, firstY - delta - maxLine * 15, paintStrokeNormal);
					}
					canvas.drawText(listRemind.get(i).str, x, firstY - delta - maxLine * 15, paintNormal);

				}
			}

			// Once all three marks are lit they are drawn this frame but skipped on every later
			// frame.
			if (count == 3) {
				isAllowDrawRemind = false;
			}

		}

		if (lyricList != null) {
			int size = lyricList.size();

			for (int i = 0; i < size; i++) {
				LyricObject object = lyricList.get(i);
				String str = object.getText();
				Paint textPaint = object.isHint() ? paintHint : paintNormal;

				// When the stroke paint is enabled, it is drawn first so the fill text covers its
				// inner part, leaving only the outline visible.
				if (flag) {
					if (isAllowDrawStroke) {
						Paint paint = object.isHint() ? paintStrokeLight : paintStrokeNormal;
						canvas.drawText(str, object.getX(), object.getY(), paint);
					}
					canvas.drawText(str, object.getX(), object.getY(), textPaint);
				} else {
					if (isAllowDrawStroke) {
						Paint paint = object.isHint() ? paintStrokeLight : paintStrokeNormal;
						canvas.drawText(str, object.getX(), object.getY() - delta - maxLine * 15, paint);
					}
					canvas.drawText(str, object.getX(), object.getY() - delta - maxLine * 15, textPaint);
				}
			}
		}

		if (nextLyricList != null) {
			int size = nextLyricList.size();
			for (int i = 0; i < size; i++) {
				LyricObject object = nextLyricList.get(i);
				String str = object.getText();
				Paint textPaint = object.isHint() ? paintHint : paintNormal;

				// The next-line row always uses the opposite offset from the current row, so the
				// two never overlap.
				if (flag) {
					if (isAllowDrawStroke) {
						Paint paint = object.isHint() ? paintStrokeLight : paintStrokeNormal;
						canvas.drawText(str, object.getX(), object.getY() - delta - maxLine * 15, paint);
					}
					canvas.drawText(str, object.getX(), object.getY() - delta - maxLine * 15, textPaint);
				} else {
					if (isAllowDrawStroke) {
						Paint paint = object.isHint() ? paintStrokeLight : paintStrokeNormal;
						canvas.drawText(str, object.getX(), object.getY(), paint);
					}
					canvas.drawText(str, object.getX(), object.getY(), textPaint);
				}

			}
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs and always reports the device resolution read in the
		// constructor.
		setMeasuredDimension(screenWidth, screenHeight);
	}

	public int getMaxLine() {
		return maxLine;
	}

	public void setMaxLine(int maxLine) {
		this.maxLine = maxLine;
		Rect textSizeRect = new Rect();
		paintNormal.getTextBounds("A", 0, 1, textSizeRect);

		// Recomputed so the offset of the raised row scales with the new line count.
		delta = Math.abs(textSizeRect.height() * maxLine);
	}

	public int getStroke() {
		return stroke;
	}

}

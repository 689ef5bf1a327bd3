/*
 * Lays out timed lyric syllables read from a JSON file and replays them against wall-clock time,
 * pushing rows and syllable highlights to a SyrevioLyricView. init must run first on the
 * singleton, because the static parsingListSentenceData fills the maps through getInstance().
 * Parsing measures and centers each row, then stores rows by their first tick, syllables by their
 * own tick, a chain from each row's tick to the next row's, and a flat list in play order. start
 * posts one delayed callback per list item on mHandler, each callback feeds the next item to
 * onEvent, and pause and resume carry elapsed time in deltaPause.
 */
package com.syvitro.playxone.midi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;

import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.ResolutionUtils;
import com.leff.midi.event.meta.CharsetConstant;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syrevio Lyric Processor
 */
public class SyrevioLyricProcessor implements CharsetConstant, IMidiConstants {
    private static final String TAG = null;
    /**
     * Created lazily by getInstance and dropped by onDestroy, after which a new instance needs
     * init again.
     */
    private static SyrevioLyricProcessor instance;
    private SyrevioLyricView lyricView;
    private Context mContext;

    private Paint textPaint;
    private Rect boundRect;
    /**
     * Row height unit: with 40, odd rows sit at viewHeight - 30 and even rows at viewHeight - 70.
     */
    private int textSize = 40;
    private float posX;
    private int viewWidth;
    private int viewHeight;

    private int resolution;

    /**
     * Set by start(); pause and resume only log until it is true.
     */
    private boolean isStart; //in case media not start
    private boolean isRunning;
    /**
     * Index in totalList of the item the next firing callback hands to onEvent; only callbacks
     * advance it.
     */
    private int currentIndex;
    /**
     * Bound to the Looper of the thread that first creates the singleton, so every timed callback
     * and onEvent run there.
     */
    private Handler mHandler = new Handler();
    private long pivotTime = 0;
    /**
     * Play time accumulated before pauses, subtracted from each tick when callbacks are re-posted;
     * only cleanUp zeroes it.
     */
    private long deltaPause = 0;

    public static SyrevioLyricProcessor getInstance() {
        if (instance == null) {
            instance = new SyrevioLyricProcessor();
        }

        return instance;
    }

    /**
     * The maps are created here, so touching them before init throws NullPointerException. The
     * view's context must be an Activity because of the casts here and in onEvent. viewWidth is
     * the device width minus twice convertDpToPixel(15): if that returns 45, a 1080 px screen
     * gives 990.
     */
    public void init(SyrevioLyricView view) {
        tickSentenceMap = new HashMap<Long, ArrayList<LyricObject>>();
        tickCharMap = new HashMap<Long, LyricObject>();
        tickLinkMap = new HashMap<Long, Long>();
        totalList = new ArrayList<LyricObject>();

        mContext = view.getContext();
        int[] deviceResolution = ResolutionUtils.getDeviceResolution((Activity) mContext);
        viewWidth = (int) (deviceResolution[0] - ResolutionUtils.convertDpToPixel(mContext, 15) * 2);
        DBLog.d(TAG, "==================>viewWidth=" + viewWidth);
        viewHeight = deviceResolution[1];
        lyricView = view;
        textPaint = view.getPaintNormal();
        boundRect = new Rect();
    }

    /**
     * cleanUp must run first because parsing adds to the shared maps; if reading fails the parser
     * gets null and adds nothing.
     */
    public void processLyricFromFile(boolean isVideo, InputStream inputStreamReader, int typeLyric) {
        cleanUp();
        String read = readDataFile(mContext, inputStreamReader);
        parsingListSentenceData(isVideo, read, typeLyric);
        lyricView.setCurrentTypeLyric(typeLyric);
        resolution = 30;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    private static HashMap<Long, ArrayList<LyricObject>> tickSentenceMap;
    private static HashMap<Long, LyricObject> tickCharMap;
    private static HashMap<Long, Long> tickLinkMap;
    private static ArrayList<LyricObject> totalList;


    /**
     * x is laid out from 0 and shifted later by alignCenterHorizontal; posX carries the cursor
     * between syllables of one row.
     */
    public void processLyric(LyricObject lyric, boolean firstChar, int index) {
        if (lyric == null)
            return;
        float posY = 0;
        if (firstChar) {
            posX = 0;
        }
        if (index % 2 != 0) {
            posY = viewHeight - 1 * textSize + 10;
        } else {
            posY = viewHeight - 2 * textSize + 10;
        }
        String text = lyric.getText();
        textPaint.getTextBounds(text, 0, text.length(), boundRect);

        lyric.setX(posX);
        int width = Math.abs(boundRect.width());
        int height = Math.abs(boundRect.height());


        // Zero-width or spaced text gets 30 px more, so a measured 40 becomes 70 and the next
        // syllable starts 73 px later.
        if (width == 0 || text.contains(" ")) {
            width += 30;
        }
        posX += width + 3;

        lyric.setY(posY);
        lyric.setHeight(height);
        lyric.setWidth(width);
        lyric.setHint(false);

    }

    public void alignCenterHorizontal(ArrayList<LyricObject> row) {
        if (row == null)
            return;
        int delta = 6;
        int rowWidth = 0;
        int length = row.size();
        for (int i = 0; i < length; i++) {
            rowWidth += row.get(i).getWidth();
        }

        // Centers the row assuming a 6 px gap: widths 100, 200, 100 in a 1000 px view give (1000 -
        // 412) / 2 = 294; integer division, negative when the row is wider than the view.
        float startX = (viewWidth - (rowWidth + delta * (length - 1))) / 2;
        for (int i = 0; i < length; i++) {
            LyricObject lyric = row.get(i);
            lyric.setX(lyric.getX() + startX);
        }
    }


    /**
     * tickLinkMap is not emptied here; the next parse overwrites it key by key.
     */
    public void cleanUp() {
        if (tickSentenceMap != null)
            tickSentenceMap.clear();
        if (tickCharMap != null) {
            tickCharMap.clear();

        }
        if (totalList != null) {
            totalList.clear();
        }
        isRunning = false;
        isStart = false;
        deltaPause = 0;
    }

    /**
     * Key 0 starts the link chain, so its value is the first row's tick; that row is removed so
     * its later onEvent only applies the hint.
     */
    public void onStart(boolean start) {
        if (!start)
            return;
        Long firstTick = tickLinkMap.get(new Long(0));
        if (firstTick == null) {
            return;
        }
        ArrayList<LyricObject> row1 = tickSentenceMap.get(firstTick);
        Long secondTick = tickLinkMap.get(firstTick);
        // Without a next link the lookup uses -1, giving a null second row unless a row was stored
        // at tick -1.
        ArrayList<LyricObject> row2 = tickSentenceMap
                .get(secondTick != null ? secondTick : -1L);
        lyricView.addLyric(row1, row2);
        tickSentenceMap.remove(firstTick);

    }

    /**
     * Shows the row keyed at this tick with its successor and highlights the syllable keyed there,
     * removing both so each acts once. The emptiness test runs before these removals, so the clear
     * fires only on a callback arriving after both maps are already empty.
     */
    public void onEvent(LyricObject lyricObject) {
        // When every sentence and every syllable has been consumed, the view is cleared on the UI
        // thread.
        if (tickSentenceMap.size() == 0 && tickCharMap.size() == 0) {
            ((Activity) mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    lyricView.addLyric(null, null);

                }
            });
        }

        long tick = lyricObject.getTick();
        ArrayList<LyricObject> row1 = tickSentenceMap.get(tick);
        Long secondTick = tickLinkMap.get(tick);
        ArrayList<LyricObject> row2 = tickSentenceMap
                .get(secondTick != null ? secondTick : -1L);
        LyricObject hintLyric = tickCharMap.get(tick);

        if (row1 != null) {
            lyricView.addLyric(row1, row2);
            tickSentenceMap.remove(tick);
        }

        if (hintLyric != null) {
            lyricView.hint(hintLyric);
            tickCharMap.remove(tick);
        }
    }

    /**
     * Only redraws; pending callbacks keep running, unlike stop().
     */
    public void onStop(boolean start) {
        lyricView.invalidate();
    }

    public HashMap<Long, ArrayList<LyricObject>> getTickSentenceMap() {
        return tickSentenceMap;
    }

    public HashMap<Long, LyricObject> getTickCharMap() {
        return tickCharMap;
    }

    public HashMap<Long, Long> getTickLinkMap() {
        return tickLinkMap;
    }

    public ArrayList<LyricObject> getTotalList() {
        return totalList;
    }

    /**
     * Reads with the platform default charset and ends every line, the last included, with a
     * newline; returns null after printing the trace on IOException.
     */
    public static String readDataFile(Context context, InputStream inputStreamReader) {
        try {
            DataInputStream in = new DataInputStream(inputStreamReader);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            StringBuilder sb = new StringBuilder();
            while ((strLine = br.readLine()) != null) {
                sb.append(strLine + "\n");
            }
            br.close();
            in.close();
            return sb.toString();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }


    /**
     * Resets currentIndex and pivotTime but not deltaPause, so a restart after pause without
     * cleanUp still subtracts paused time.
     */
    public void start() {
        if (isRunning || tickCharMap == null) {
            return;
        }
        isStart = true;
        isRunning = true;
        currentIndex = 0;
        pivotTime = System.currentTimeMillis();
        running(true);

    }


    /**
     * Ticks are used directly as millisecond delays minus deltaPause; Handler clamps negative
     * delays to zero, so items already past run at once. A callback ignores its i and plays
     * whatever currentIndex points to, so the k-th callback to fire plays the k-th list item.
     */
    public void running(final boolean isStart) {
        if (!isRunning)
            return;
        final int size = totalList.size();
        if ((size == 0) || (currentIndex >= size)) {
            isRunning = false;
            mHandler.removeCallbacksAndMessages(null);
            return;
        }

        for (int i = currentIndex; i < size; i++) {

            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    if (!isRunning)
                        return;
                    if (currentIndex < size) {

                        LyricObject lyricObject = totalList.get(currentIndex);
                        onEvent(lyricObject);
                        currentIndex++;

                    }
                }
            };

            // Only a fresh start at index 0 shows the first two rows immediately; resume passes
            // false.
            if (i == 0 && isStart) {
                onStart(true);
            }
            mHandler.postDelayed(runnable, totalList.get(i).getTick() - deltaPause);
        }

    }

    /**
     * Example: pausing 5000 ms after start sets deltaPause to 5000; resuming and pausing 3000 ms
     * later makes it 8000, so tick 9000 is then posted 1000 ms out.
     */
    public void pause() {
        if (!isStart) {
            new Exception(TAG + " media not start")
                    .printStackTrace();
            return;
        }
        isRunning = false;
        mHandler.removeCallbacksAndMessages(null);
        long currentTime = System.currentTimeMillis();

        deltaPause = currentTime - pivotTime + deltaPause;

    }

    /**
     * Re-posts from currentIndex with running(false) so onStart is not repeated.
     */
    public void resume() {
        if (!isStart) {
            new Exception(TAG + " media not start").printStackTrace();
            return;
        }
        isRunning = true;
        pivotTime = System.currentTimeMillis();
        running(false);

    }

    /**
     * Keeps currentIndex, deltaPause and the maps.
     */
    public void stop() {
        isRunning = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isStart() {
        return isStart;
    }

    public void setStart(boolean isStart) {
        this.isStart = isStart;
    }

    /**
     * The static maps survive, emptied; the next getInstance has no view until init.
     */
    public void onDestroy() {
        isRunning = false;
        mHandler.removeCallbacksAndMessages(null);
        cleanUp();
        instance = null;
    }

    /**
     * Tempo is in beats per minute: 480 ticks at resolution 480 and tempo 120 give 28,800,000,000
     * / 57,600,000 = 500 ms.
     */
    public long getMilis(long tick, int resolution, float tempo) {
        return (long) ((tick * 60000000L) / (resolution * tempo * 1000));
    }

    /**
     * Keys are decimal tick strings, each naming an array of {tick, text} objects. Empty arrays
     * are skipped without advancing indexRow. A non-numeric key throws NumberFormatException,
     * which is not caught here; after a JSONException the rows built so far stay.
     */
    public static void parsingListSentenceData(boolean isVideo, String data, int typeLyric) {
        if (data == null) {
            return;
        }
        JSONObject jSonSChar;
        try {
            jSonSChar = new JSONObject(data);
            Iterator<?> ite = jSonSChar.keys();
            if (ite != null) {
                ArrayList<Long> listTick = new ArrayList<Long>();
                while (ite.hasNext()) {
                    String tick = String.valueOf(ite.next());
                    long longValue = Long.parseLong(tick);
                    listTick.add(longValue);
                }
                // Numeric order: keys "1000" and "200" give 200 then 1000, unlike string order.
                Collections.sort(listTick, new Comparator<Long>() {

                    @Override
                    public int compare(Long o1, Long o2) {
                        long a = o1, b = o2;
                        if (a > b) {
                            return 1;
                        } else if (a < b) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });

                int size = listTick.size();
                long lastTick = 0;
                int indexRow = 0;
                boolean isFollow = false;
                for (int i = 0; i < size; i++) {

                    String tick = String.valueOf(listTick.get(i));
                    //read the sentence's json array
                    JSONArray jSonArraySChar = jSonSChar.getJSONArray(tick);
                    int jsonLength = jSonArraySChar.length();
                    if (jsonLength > 0) {
                        ArrayList<LyricObject> rowSen = new ArrayList<LyricObject>();
                        //add element json array to instance data
                        for (int j = 0; j < jsonLength; j++) {
                            JSONObject row = jSonArraySChar.getJSONObject(j);
                            long deltaTick = row.getLong("tick");

                            // Video syllables play 1500 ms earlier, floored at 10: 4000 becomes
                            // 2500, 1200 becomes 10.
                            if (isVideo) {
                                deltaTick = deltaTick - 1500;
                                if (deltaTick <= 0) {
                                    deltaTick = 10;
                                }
                            }

                            String text = row.getString("text");

                            // isFollow is never reset, so only the file's first non-♪ syllable
                            // gets the leading space, which processLyric pads by 30 px.
                            if (typeLyric == 2) {

                                if (!text.equals("♪")) {
                                    if (!isFollow) {
                                        text = " " + text;
                                        isFollow = true;
                                    }
                                } else {
                                    text = text + "  ";
                                }
                            }

                            LyricObject lyrObject = new LyricObject(deltaTick, text);
                            rowSen.add(lyrObject);
                            // The first syllable's shifted tick replaces the JSON key as the row
                            // key, so onEvent finds the row when that syllable plays.
                            if (j == 0) {
                                SyrevioLyricProcessor.getInstance().processLyric(lyrObject, true, indexRow);
                                tick = String.valueOf(deltaTick);
                            } else {
                                SyrevioLyricProcessor.getInstance().processLyric(lyrObject, false, indexRow);
                            }
                            // Syllables sharing a tick overwrite each other here while totalList
                            // keeps all.
                            SyrevioLyricProcessor.getInstance().getTickCharMap().put(deltaTick, lyrObject);
                            SyrevioLyricProcessor.getInstance().getTotalList().add(lyrObject);

                        }
                        SyrevioLyricProcessor.getInstance().alignCenterHorizontal(rowSen);
                        SyrevioLyricProcessor.getInstance().getTickSentenceMap().put(Long.parseLong(tick), rowSen);
                        // Rows at 500 and 3000 give links 0→500 and 500→3000.
                        SyrevioLyricProcessor.getInstance().getTickLinkMap().put(lastTick, Long.parseLong(tick));

                        indexRow++;
                        lastTick = Long.parseLong(tick);
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}

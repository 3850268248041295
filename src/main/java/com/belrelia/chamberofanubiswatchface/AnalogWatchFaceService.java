package com.belrelia.chamberofanubiswatchface;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.rendering.ComplicationDrawable;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.appbrain.AppBrain;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

public class AnalogWatchFaceService extends CanvasWatchFaceService {

    /**
     * Static, so every engine shares these. They are written by config callbacks and read on each
     * frame.
     */
    public static boolean dateToggle = false;
    public static boolean rotateToggle = true;
    public static boolean timeToggle = true;

    public static boolean is24H = true;
    public static String chamberMode = "";

    /*
     * Update rate in milliseconds for interactive mode.
     */
    private static final long INTERACTIVE_UPDATE_RATE_MS = 17;

    List<ComplicationDrawable> complicationDrawables;
    List<Paint> complicationPaintList;
    private static final int COMPLICATION_ID_0 = 0;
    private static final int COMPLICATION_ID_1 = 1;
    private static final int COMPLICATION_ID_2 = 2;
    private static final int[] COMPLICATION_IDS = {
            COMPLICATION_ID_0, COMPLICATION_ID_1, COMPLICATION_ID_2
    };

    private static final int[][] COMPLICATION_SUPPORTED_TYPES = {
            {
                    ComplicationData.TYPE_RANGED_VALUE,
                    ComplicationData.TYPE_ICON,
                    ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_SMALL_IMAGE
            },
            {
                    ComplicationData.TYPE_RANGED_VALUE,
                    ComplicationData.TYPE_ICON,
                    ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_SMALL_IMAGE
            },
            {
                    ComplicationData.TYPE_RANGED_VALUE,
                    ComplicationData.TYPE_ICON,
                    ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_SMALL_IMAGE
            }
    };

    /**
     * Unknown locations get -1; a null location throws in the switch.
     */
    static int getComplicationId(
            DigitalWatchFaceWearableConfigActivity.ComplicationLocation
                    complicationLocation) {
        // Add any other supported locations here.
        switch (complicationLocation) {
            case LEFT:
                return COMPLICATION_ID_0;
            case CENTER:
                return COMPLICATION_ID_1;
            case RIGHT:
                return COMPLICATION_ID_2;
            default:
                return -1;
        }
    }

    /**
     * Returns the class's own array, not a copy.
     */
    static int[] getComplicationIds() {
        return COMPLICATION_IDS;
    }

    /**
     * Unknown locations get an empty array; all three known ones accept the same four types.
     */
    static int[] getSupportedComplicationTypes(
            DigitalWatchFaceWearableConfigActivity.ComplicationLocation complicationLocation) {
        // Add any other supported locations here.
        switch (complicationLocation) {
            case LEFT:
                return COMPLICATION_SUPPORTED_TYPES[0];
            case CENTER:
                return COMPLICATION_SUPPORTED_TYPES[1];
            case RIGHT:
                return COMPLICATION_SUPPORTED_TYPES[2];
            default:
                return new int[] {};
        }
    }

    private void setComplicationColors(int color) {
        for (int i = 0; i < COMPLICATION_IDS.length; i++) {
            complicationPaintList.get(i).setColor(color);
        }
    }

    Context context = this;
    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }


    /**
     * getIdentifier gives 0 for an unknown name, and getDrawable(0) then throws
     * Resources.NotFoundException.
     */
    public static Drawable GetImage(Context c, String filename ) {
        Resources res = c.getResources();
        int id = res.getIdentifier(filename, "drawable", c.getPackageName());
        return res.getDrawable(id);
    }

    public class Engine extends CanvasWatchFaceService.Engine implements DataApi.DataListener,
            GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
        private static final int MSG_UPDATE_TIME = 0;

        Bitmap mBackgroundScaledBitmap;
        Bitmap mHourScaledBitmap;
        Bitmap mMinuteScaledBitmap;
        Bitmap mSecondScaledBitmap;
        Bitmap glowScaled;
        Bitmap mSecondTwoScaledBitmap;
        Bitmap glowTwoScaled;
        Bitmap headdressBlackScaled;
        Bitmap headdressBlueScaled;
        Bitmap complicationPinScaled;
        Bitmap secondsPinScaled;
        Node mNode;

        Bitmap mBackgroundBitmap;
        Bitmap mHourBitmap;
        Bitmap mMinuteBitmap;
        Bitmap mSecondBitmap;
        Bitmap mSecondTwoBitmap;
        Bitmap glow;
        Bitmap glowTwo;
        Bitmap headdressBlack;
        Bitmap headdressBlue;
        Bitmap secondsPin;
        Bitmap complicationPin;
        Bitmap font;

        private int handWidth;
        private int secondWidth;
        private int panelWidth;
        private int headressWidth;
        private int secondsPinWidth;
        private int complicationPinWidth;
        private int glyphWidth;

        long time;

        int wearBat = 0;
        String wearBatteryString = "";
        boolean boobTubeActivated = true;

        private Paint mHourPaint;
        private Paint mMinutePaint;
        private Paint mSecondPaint;
        private Paint glowPaint;
        private Paint textPaint;

        Matrix hourMatrix;
        Matrix minuteMatrix;
        Matrix secondMatrix;
        Matrix headdressMatrix;
        Matrix panel1Matrix;
        Matrix panel2Matrix;
        Matrix panel3Matrix;
        Matrix panel4Matrix;
        List<Matrix> panelMatrix;

        Bitmap panel1;
        Bitmap panel2;
        Bitmap panel3;
        Bitmap panel4;

        Bitmap panel1Blue;
        Bitmap panel2Blue;
        Bitmap panel3Blue;
        Bitmap panel4Blue;

        List<Float> panelAngle;
        List<Integer> drawOrder;
        List<Integer> panelPosition;
        List<Bitmap> panels;
        List<Bitmap> panelsBlue;


        String panelChamberMode = getResources().getString(R.string.list_puzzle);
        boolean ambient = false;
        float angleTrack = 0;
        private int mode = 1;

        boolean secondTrackRunning = false;
        String leftString = getResources().getString(R.string.list_disable_date);
        String currentChamberMode = getResources().getString(R.string.list_puzzle);
        int tempC = 0;
        int tempF = 0;
        int glowAlpha = 0;
        boolean glowIncrease = true;

        int millis;

        private int width = 300;
        private int height = 300;

        Glyphs dateGlyph;

        PaintFlagsDrawFilter setfil;
        PaintFlagsDrawFilter remfil;

        int secondTrack = 0;
        int secondIncrement = 0;

        Random rand;
        int flourishSelection = 0;
        boolean flourishing = false;
        boolean startFlourish = false;
        float headdressAngle = 0;
        boolean headdressFlourishStarted = false;
        boolean headdressFlourishing = false;
        boolean headdressTrigger = false;
        int flourishStep = 0;
        int startingPanel = 0;
        boolean flourishWait = true;
        int flourishCounter = 0;

        int sizeW = 0;
        int sizeH = 0;


        /** Handler to update the time periodically in interactive mode. */
        final Handler mUpdateTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_UPDATE_TIME:
                        invalidate();
                        if (shouldTimerBeRunning()) {
                            long timeMs = System.currentTimeMillis();
                            // Delays to the next multiple of INTERACTIVE_UPDATE_RATE_MS on the
                            // wall clock, e.g. timeMs % 17 = 5 gives a 12 ms delay. Every
                            // per-frame animation step in this engine (glow, second tick,
                            // headdress, flourishes) is tied to this rate.
                            long delayMs =
                                    INTERACTIVE_UPDATE_RATE_MS - (timeMs % INTERACTIVE_UPDATE_RATE_MS);
                            mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                        }
                        break;
                }
            }
        };

        Time mTime;

        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Rebuilds mTime in the new zone; onDraw sets it from the clock on every frame
                // anyway.
                mTime.clear(intent.getStringExtra("time-zone"));
                mTime.setToNow();
                time = System.currentTimeMillis();
            }
        };
        private boolean mRegisteredTimeZoneReceiver;

        /**
         * Whether the display supports fewer bits for each color in ambient mode. When true, we
         * disable anti-aliasing in ambient mode.
         */
        private boolean mLowBitAmbient;
        private boolean mBurnInProtection;

    private SparseArray<ComplicationData> mActiveComplicationDataSparseArray;
    private SparseArray<ComplicationDrawable> mComplicationDrawableSparseArray;
    private boolean mIsRound;
    private int mChinSize;

    Calendar calendar;

    private void getBatteryPercentage() {

        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // A null receiver returns the current sticky battery intent without registering anything.
        Intent batteryStatus = context.registerReceiver(null, iFilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Percentage from level over scale, e.g. 45 of 100 gives 45. Read once, when the engine is
        // created.
        float batteryPct = level / (float) scale;
        wearBat = (int) (batteryPct * 100);

        wearBatteryString = "" + wearBat + "%";

    }

        GoogleApiClient mGoogleApiClient;

        public Engine() {
            // Sizes based on the default dimensions until the surface is known.
            handWidth = (int) (height * 120 / 1000f);
            secondWidth = (int) (height * 550 / 1000f);
            panelWidth = (int) (height * 400 / 1000f);
            headressWidth = (int) (height * 1100 / 1000f);
            secondsPinWidth = (int) (height * 500 / 1000f);
            complicationPinWidth = (int) (height * 415 / 1000f);
            glyphWidth = Math.round(width / 27f);

            mGoogleApiClient = new GoogleApiClient.Builder(AnalogWatchFaceService.this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Wearable.API)
                    .build();
        }

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);

            // Get battery percentage
            getBatteryPercentage();


            rand = new Random();

            // Each new engine starts in the list_puzzle mode until the config says otherwise.
            chamberMode = getResources().getString(R.string.list_puzzle);

            complicationPaintList = new ArrayList<>();

            setWatchFaceStyle(new WatchFaceStyle.Builder(AnalogWatchFaceService.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setShowSystemUiTime(false)
                    .setAcceptsTapEvents(true)
                    .build());

            setfil = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
            remfil = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0);

            Resources resources = AnalogWatchFaceService.this.getResources();

            mBackgroundBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.face)).getBitmap();
            mHourBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.hour)).getBitmap();
            mMinuteBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.minute)).getBitmap();
            mSecondBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.second)).getBitmap();
            mSecondTwoBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.secondtwo)).getBitmap();
            glow = ((BitmapDrawable) resources.getDrawable(R.drawable.glow)).getBitmap();
            glowTwo = ((BitmapDrawable) resources.getDrawable(R.drawable.glowtwo)).getBitmap();
            headdressBlack = ((BitmapDrawable) resources.getDrawable(R.drawable.headressblack)).getBitmap();
            headdressBlue = ((BitmapDrawable) resources.getDrawable(R.drawable.headressblue)).getBitmap();

            panels = new ArrayList<>();
            panelsBlue = new ArrayList<>();
            panelAngle = new ArrayList<>();

            drawOrder = new ArrayList<>();
            drawOrder.add(0);
            drawOrder.add(1);
            drawOrder.add(2);
            drawOrder.add(3);



            panelPosition = new ArrayList<>();
            panelPosition.add(0);
            panelPosition.add(1);
            panelPosition.add(2);
            panelPosition.add(3);

            panelMatrix = new ArrayList<>();

            panel1 = ((BitmapDrawable) resources.getDrawable(R.drawable.panel1)).getBitmap();
            panel2 = ((BitmapDrawable) resources.getDrawable(R.drawable.panel2)).getBitmap();
            panel3 = ((BitmapDrawable) resources.getDrawable(R.drawable.panel3)).getBitmap();
            panel4 = ((BitmapDrawable) resources.getDrawable(R.drawable.panel4)).getBitmap();

            panel1Blue = ((BitmapDrawable) resources.getDrawable(R.drawable.panel1blue)).getBitmap();
            panel2Blue = ((BitmapDrawable) resources.getDrawable(R.drawable.panel2blue)).getBitmap();
            panel3Blue = ((BitmapDrawable) resources.getDrawable(R.drawable.panel3blue)).getBitmap();
            panel4Blue = ((BitmapDrawable) resources.getDrawable(R.drawable.panel4blue)).getBitmap();

            secondsPin = ((BitmapDrawable) resources.getDrawable(R.drawable.secondspin)).getBitmap();
            complicationPin = ((BitmapDrawable) resources.getDrawable(R.drawable.complicationpin)).getBitmap();

            Bitmap font0 = ((BitmapDrawable) GetImage(context, "font")).getBitmap();
            // Fixed 1200 x 120 whatever the screen size; Glyphs receives this bitmap.
            font = Bitmap.createScaledBitmap(font0, 1200, 120, true);

            mHourPaint = new Paint();
            mHourPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

            mMinutePaint = new Paint();
            mMinutePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

            mSecondPaint = new Paint();
            mSecondPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

            glowPaint = new Paint();
            glowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            glowPaint.setAlpha(glowAlpha);

            textPaint = new Paint();
            textPaint.setARGB(255,0,0,0);
            textPaint.setTextSize(14);
            textPaint.setAntiAlias(true);

            calendar = Calendar.getInstance();
            mTime = new Time();

            // Runs last, after complicationPaintList is created above.
            initializeComplications();

        }

        private void initializeComplications() {
            Log.d("COMPLICATIONS", "initializeComplications()");
            // complicationPaintList must already exist, because onCreate creates it before calling
            // this and the loop appends to it.
            mActiveComplicationDataSparseArray = new SparseArray<ComplicationData>(COMPLICATION_IDS.length);
            complicationDrawables = new ArrayList<>();
            for (int i = 0; i < COMPLICATION_IDS.length; i++) {
                ComplicationDrawable complicationDrawable = new ComplicationDrawable(AnalogWatchFaceService.this);
                complicationDrawable.setContext(getApplicationContext());
                complicationDrawables.add(complicationDrawable);
                complicationPaintList.add(new Paint());
            }

            // Ids 0, 1 and 2 double as indexes into complicationDrawables, so ids and list
            // positions must stay equal.
            mComplicationDrawableSparseArray = new SparseArray<ComplicationDrawable>(COMPLICATION_IDS.length);
            mComplicationDrawableSparseArray.put(COMPLICATION_ID_0, complicationDrawables.get(COMPLICATION_ID_0));
            mComplicationDrawableSparseArray.put(COMPLICATION_ID_1, complicationDrawables.get(COMPLICATION_ID_1));
            mComplicationDrawableSparseArray.put(COMPLICATION_ID_2, complicationDrawables.get(COMPLICATION_ID_2));
            setActiveComplications(COMPLICATION_IDS);
        }

        private void updateComplicationColor() {
            for (int i = 0; i < COMPLICATION_IDS.length; i++) {

                // Reapplied on visibility and ambient changes. Border width is 4 px per 400 px of
                // width, e.g. 454 px gives round(4.54) = 5.
                if (complicationDrawables != null && complicationDrawables.size() > 0 && complicationDrawables.get(i) != null) {
                    complicationDrawables.get(i).setBackgroundColorActive(Color.TRANSPARENT);
                    complicationDrawables.get(i).setBackgroundColorAmbient(Color.TRANSPARENT);
                    complicationDrawables.get(i).setBorderDashGapActive(0);
                    complicationDrawables.get(i).setBorderDashGapAmbient(0);
                    complicationDrawables.get(i).setBorderDashWidthActive(Math.round( sizeW * 4 / 400f) );
                    complicationDrawables.get(i).setBorderDashWidthAmbient(Math.round( sizeW * 4 / 400f ) );
                    complicationDrawables.get(i).setBorderStyleActive(ComplicationDrawable.BORDER_STYLE_SOLID);
                    complicationDrawables.get(i).setBorderStyleAmbient(ComplicationDrawable.BORDER_STYLE_SOLID);
                    complicationDrawables.get(i).setBorderWidthActive(Math.round( sizeW * 4 / 400f) );
                    complicationDrawables.get(i).setBorderWidthAmbient(Math.round( sizeW * 4 / 400f ) );
                    complicationDrawables.get(i).setBurnInProtection(false);
                    complicationDrawables.get(i).setIconColorActive(Color.rgb(250, 224, 174));
                    complicationDrawables.get(i).setIconColorAmbient(Color.WHITE);
                    complicationDrawables.get(i).setRangedValuePrimaryColorActive(Color.rgb(250, 224, 174));
                    complicationDrawables.get(i).setRangedValuePrimaryColorAmbient(Color.WHITE);
                    complicationDrawables.get(i).setRangedValueSecondaryColorActive(Color.TRANSPARENT);
                    complicationDrawables.get(i).setRangedValueSecondaryColorAmbient(Color.TRANSPARENT);
                    complicationDrawables.get(i).setBorderColorActive(Color.TRANSPARENT);
                    complicationDrawables.get(i).setBorderColorAmbient(Color.TRANSPARENT);
                    complicationDrawables.get(i).setTextColorActive(Color.rgb(244, 192, 93));
                    complicationDrawables.get(i).setTextColorAmbient(Color.WHITE);
                    complicationDrawables.get(i).setTitleColorActive(Color.rgb(244, 192, 93));
                    complicationDrawables.get(i).setTitleColorAmbient(Color.WHITE);
                    complicationDrawables.get(i).setBounds(getComplicationRect(i));
                }
            }
        }

        @Override
        public void onComplicationDataUpdate(int complicationId, ComplicationData complicationData) {
            Log.d("COMPLICATIONS", "onComplicationDataUpdate() id: " + complicationId);
            mActiveComplicationDataSparseArray.put(complicationId, complicationData);
            // The lookup assumes the id is one of COMPLICATION_IDS; an id not put into the
            // SparseArray returns null here.
            mComplicationDrawableSparseArray.get(complicationId).setComplicationData(complicationData);
            invalidate();
        }

        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            switch (tapType) {
                case TAP_TYPE_TOUCH:
                    // The user has started touching the screen.
                    break;
                case TAP_TYPE_TOUCH_CANCEL:
                    // The user has started a different gesture or otherwise cancelled the tap.
                    break;
                case TAP_TYPE_TAP:
                    // The user has completed the tap gesture.
                    int tappedComplicationId = getTappedComplicationId(x, y);
                    // A tap on an active complication takes precedence; only taps outside one
                    // switch mode.
                    if (tappedComplicationId != -1) {
                        onComplicationTap(tappedComplicationId);
                    } else if (modeTouch(x,y)){
                        shiftModeState();
                        // The headdress spins on a mode change only while rotateToggle is on.
                        if ( rotateToggle == true ){
                            headdressTrigger = true;
                        }
                    }
                    break;
                default:
                    super.onTapCommand(tapType, x, y, eventTime);
                    break;
            }
        }


        private boolean modeTouch(int x, int y){
            // Mode taps count in the middle 30%–70% of each axis, e.g. 120..280 on 400 px. The
            // complication square lies inside this area, and onTapCommand checks complications
            // first.
            int minX = Math.round(300 * sizeW / 1000f);
            int maxX = Math.round(700 * sizeW / 1000f);

            int minY = Math.round(300 * sizeH / 1000f);
            int maxY = Math.round(700 * sizeH / 1000f);

            if (x >= minX && x <= maxX) {
                if (y >= minY && y <= maxY) {
                    return true;
                }
            }
            return false;
        }

        /**
         * mode flips between 0 (black and glow art) and 1 (blue and glowTwo art); any other value
         * is left unchanged.
         */
        private void shiftModeState(){
            if ( mode == 0 ) {
                mode = 1;
            } else if ( mode == 1 ) {
                mode = 0;
            }
        }

        private int getTappedComplicationId(int x, int y) {
            int complicationId;
            ComplicationData complicationData;
            ComplicationDrawable complicationDrawable;
            long currentTimeMillis = System.currentTimeMillis();
            for (int i = 0; i < COMPLICATION_IDS.length; i++) {
                complicationId = COMPLICATION_IDS[i];
                complicationData = mActiveComplicationDataSparseArray.get(complicationId);
                // Only complications with active, configured, non-empty data take taps.
                // TYPE_NO_PERMISSION passes this check so onComplicationTap can ask for
                // permission.
                if ((complicationData != null)
                        && (complicationData.isActive(currentTimeMillis))
                        && (complicationData.getType() != ComplicationData.TYPE_NOT_CONFIGURED)
                        && (complicationData.getType() != ComplicationData.TYPE_EMPTY)) {
                    complicationDrawable = mComplicationDrawableSparseArray.get(complicationId);
                    Rect complicationBoundingRect = complicationDrawable.getBounds();
                    // Zero width means bounds were never set; the tap is skipped and logged.
                    if (complicationBoundingRect.width() > 0) {
                        if (complicationBoundingRect.contains(x, y)) {
                            return complicationId;
                        }
                    } else {
                        Log.e("COMPLICATION", "Not a recognized complication id.");
                    }
                }
            }
            return -1;
        }

        /**
         * A tap action is sent when present. Otherwise a missing permission starts the platform's
         * permission request, and other data without an action does nothing.
         */
        private void onComplicationTap(int complicationId) {
            Log.d("COMPLICATION", "onComplicationTap()");
            ComplicationData complicationData = mActiveComplicationDataSparseArray.get(complicationId);
            if (complicationData != null) {
                if (complicationData.getTapAction() != null) {
                    try {
                        complicationData.getTapAction().send();
                    } catch (PendingIntent.CanceledException e) {
                        Log.e("COMPLICATION", "onComplicationTap() tap action error: " + e);
                    }
                } else if (complicationData.getType() == ComplicationData.TYPE_NO_PERMISSION) {
                    // Watch face does not have permission to receive complication data, so launch
                    // permission request.
                    ComponentName componentName = new ComponentName(getApplicationContext(), AnalogWatchFaceService.class);
                    Intent permissionRequestIntent =
                            ComplicationHelperActivity.createPermissionRequestHelperIntent(getApplicationContext(), componentName);
                    startActivity(permissionRequestIntent);
                }
            } else {
                Log.d("COMPLICATION", "No PendingIntent for complication " + complicationId + ".");
            }
        }

        void updateTimer() {
            // Dropping pending messages first keeps only one update chain alive when this is
            // called repeatedly.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        /**
         * Returns whether the {@link #mUpdateTimeHandler} timer should be running. The timer should
         * only run in active mode.
         */
        private boolean shouldTimerBeRunning() {
            // The timer runs only while visible and not ambient; handleMessage checks this again
            // before rescheduling, so the chain stops by itself.
            return isVisible() && !isInAmbientMode();
        }

        long t = System.currentTimeMillis();

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            this.width = width;
            this.height = height;
            sizeW = width;
            sizeH = height;
            // Sizes are fractions of the height, e.g. height 400 gives hands 48 px wide, second
            // hand 220, panels 160, headdress 440, seconds pin 200, complication pin 166.
            // glyphWidth = round(400 / 27) = 15.
            handWidth = (int) (height * 120 / 1000f);
            secondWidth = (int) (height * 550 / 1000f);
            panelWidth = (int) (height * 400 / 1000f);
            headressWidth = (int) (height * 1100 / 1000f);
            secondsPinWidth = (int) (height * 500 / 1000f);
            complicationPinWidth = (int) (height * 415 / 1000f);
            glyphWidth = Math.round(width / 27f);

            Rect rect = getComplicationRect(COMPLICATION_ID_0);
            mComplicationDrawableSparseArray.get(COMPLICATION_ID_0).setBounds(rect);

        }

        private Rect getComplicationRect(int complicationId) {
            // The id is not used: every complication gets this centred square from 41% to 59% of
            // each side, e.g. (164, 164, 236, 236) on a 400 px face. sizeW and sizeH are 0 until
            // the surface is known, which gives an empty rect.
            int left = Math.round(410 * sizeW / 1000f);
            int top = Math.round(410 * sizeH / 1000f);
            int right = Math.round(590 * sizeW / 1000f);
            int bottom = Math.round(590 * sizeH / 1000f);

            return new Rect(left, top, right, bottom);
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            mBurnInProtection = properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false);
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();

            invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            ambient = inAmbientMode;
            AppBrain.init(context);

            // Each drawable must know the ambient state before updateComplicationColor picks the
            // active or ambient colours.
            for (int i = 0; i < COMPLICATION_IDS.length; i++) {
                mComplicationDrawableSparseArray.get(COMPLICATION_IDS[i]).setInAmbientMode(inAmbientMode);
            }
            updateComplicationColor();

            // On low-bit ambient screens anti-aliasing is off while ambient and back on when
            // interactive.
            if (mLowBitAmbient) {
                boolean antiAlias = !inAmbientMode;
                mHourPaint.setAntiAlias(antiAlias);
                mMinutePaint.setAntiAlias(antiAlias);
                mSecondPaint.setAntiAlias(antiAlias);
                glowPaint.setAntiAlias(antiAlias);
            }
            invalidate();

            updateTimer();
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {

            time=System.currentTimeMillis();
            mTime.set(time);
            millis = (int) (time % 1000);

            // Built once on the first draw from the surface size. Glyph height is glyphWidth * 120
            // / 100 in integer maths, e.g. glyphWidth = 15 gives 18 and glyphWidth = 14 gives 16.
            if ( dateGlyph == null ) {dateGlyph = new Glyphs(font, width, height, glyphWidth, Math.round(glyphWidth * 120 / 100));}

            // chamberMode is static and set from the CHAMBER_MODE config, so a new value takes
            // effect on the next frame.
            if ( !currentChamberMode.equals(chamberMode)  ){
                currentChamberMode = chamberMode;
            }

            // Each scaled bitmap is built only while its field is null, so the sizes fixed on the
            // first draw are kept for the life of the engine.
            if(mBackgroundScaledBitmap == null){mBackgroundScaledBitmap = Bitmap.createScaledBitmap(mBackgroundBitmap, width, height, true);}

            if(mHourScaledBitmap == null){mHourScaledBitmap = Bitmap.createScaledBitmap(mHourBitmap, handWidth, height, true);}
            if(mMinuteScaledBitmap == null){mMinuteScaledBitmap = Bitmap.createScaledBitmap(mMinuteBitmap, handWidth, height, true);}
            if(mSecondScaledBitmap == null){mSecondScaledBitmap = Bitmap.createScaledBitmap(mSecondBitmap, secondWidth, secondWidth, true);}
            if(mSecondTwoScaledBitmap == null){mSecondTwoScaledBitmap = Bitmap.createScaledBitmap(mSecondTwoBitmap, secondWidth, secondWidth, true);}
            if(glowScaled == null){glowScaled = Bitmap.createScaledBitmap(glow, width, height, true);}
            if(glowTwoScaled == null){glowTwoScaled = Bitmap.createScaledBitmap(glowTwo, width, height, true);}
            if(headdressBlackScaled == null){headdressBlackScaled = Bitmap.createScaledBitmap(headdressBlack, headressWidth, headressWidth, true);}
            if(headdressBlueScaled == null){headdressBlueScaled = Bitmap.createScaledBitmap(headdressBlue, headressWidth, headressWidth, true);}
            if(secondsPinScaled == null){secondsPinScaled = Bitmap.createScaledBitmap(secondsPin, secondsPinWidth, secondsPinWidth, true);}
            if(complicationPinScaled == null){complicationPinScaled = Bitmap.createScaledBitmap(complicationPin, complicationPinWidth, complicationPinWidth, true);}


            // Runs while the lists are incomplete, in practice on the first draw. Each panel
            // appends one zero angle, so panelAngle indexes 0..3 line up with panels and
            // panelsBlue.
            if(panels.size() < 4 || panelsBlue.size() < 4) {
                panels.clear();
                panelsBlue.clear();
                panels.add(Bitmap.createScaledBitmap(panel1, panelWidth, panelWidth, true));
                panelsBlue.add(Bitmap.createScaledBitmap(panel1Blue, panelWidth, panelWidth, true));
                panelAngle.add(0f);
                panels.add(Bitmap.createScaledBitmap(panel2, panelWidth, panelWidth, true));
                panelsBlue.add(Bitmap.createScaledBitmap(panel2Blue, panelWidth, panelWidth, true));
                panelAngle.add(0f);
                panels.add(Bitmap.createScaledBitmap(panel3, panelWidth, panelWidth, true));
                panelsBlue.add(Bitmap.createScaledBitmap(panel3Blue, panelWidth, panelWidth, true));
                panelAngle.add(0f);
                panels.add(Bitmap.createScaledBitmap(panel4, panelWidth, panelWidth, true));
                panelsBlue.add(Bitmap.createScaledBitmap(panel4Blue, panelWidth, panelWidth, true));
                panelAngle.add(0f);
            }


            // A change of chamber mode puts the panels back at identity positions and zero angles,
            // so puzzle state does not carry over between modes.
            if ( !panelChamberMode.equals(currentChamberMode) ) {
                panelPosition.clear();
                panelPosition.add(0);
                panelPosition.add(1);
                panelPosition.add(2);
                panelPosition.add(3);
                panelAngle.clear();
                panelAngle.add(0f);
                panelAngle.add(0f);
                panelAngle.add(0f);
                panelAngle.add(0f);
                panelChamberMode = currentChamberMode;
            }

            // Bitmap filtering is switched on for every draw call of this frame and cleared again
            // at the end of onDraw.
            canvas.setDrawFilter(setfil);
            canvas.drawBitmap(mBackgroundScaledBitmap, 0f, 0f, mHourPaint);

            // Draw order sets stacking: background, glow, panels, seconds pin, second hand,
            // complication pin, date, time, minute, hour, headdress, and complications on top.
            processGlow();

            if ( !ambient && mode == 0 ){
                canvas.drawBitmap(glowScaled, 0f, 0f, glowPaint);
            } else if (!ambient && mode == 1 ){
                canvas.drawBitmap(glowTwoScaled, 0f, 0f, glowPaint);
            }

            // Panels are drawn in both the list_puzzle and list_panel modes, but flourish() moves
            // them only in list_puzzle.
            if(currentChamberMode.equals(getResources().getString(R.string.list_puzzle)) || currentChamberMode.equals(getResources().getString(R.string.list_panel))){
                drawPanels(canvas, width, height);
            }

            canvas.drawBitmap(secondsPinScaled, (width/2f)-(secondsPinScaled.getWidth()/2f), (height/2f)-(secondsPinScaled.getHeight()/2f), mHourPaint);

            drawSecond(canvas, width, height);

            // The pin under the centre complication appears only when complication 0 holds
            // displayable data.
            if ( mActiveComplicationDataSparseArray != null && mActiveComplicationDataSparseArray.size() > 0 &&
                    mActiveComplicationDataSparseArray.get(COMPLICATION_ID_0) != null &&
                    mActiveComplicationDataSparseArray.get(COMPLICATION_ID_0).getType() != ComplicationData.TYPE_EMPTY &&
                    mActiveComplicationDataSparseArray.get(COMPLICATION_ID_0).getType() != ComplicationData.TYPE_NO_DATA &&
                    mActiveComplicationDataSparseArray.get(COMPLICATION_ID_0).getType() != ComplicationData.TYPE_NOT_CONFIGURED ){
                canvas.drawBitmap(complicationPinScaled, (width/2f)-(complicationPinScaled.getWidth()/2f), (height/2f)-(complicationPinScaled.getHeight()/2f), mHourPaint);
            }

            String dateStringLeft = getDateString();
            // Centres the string horizontally by its measured width, less a quarter glyph width,
            // with its vertical middle at 11% of the height.
            int dateStringLeftL = (int)((width * 500 / 1000d) - (glyphWidth/4f) - (dateGlyph.getTrueWidth(dateStringLeft,3)/2f));
            int dateStringLeftT = (int)((height * 110 / 1000d) - (dateGlyph.getHeight()/2f));
            if ( dateToggle == true ) {
                dateGlyph.drawString(canvas, dateStringLeft, dateStringLeftL, dateStringLeftT, 3);
            }

            // 12-hour mode: hours above 12 lose 12 and hour 0 shows as "12", e.g. 19:05 gives
            // "7:05" and 0:30 gives "12:30". Only 24-hour mode pads the hour, e.g. "07:05".
            // Minutes are always two digits.
            String timeString = "";
            int h = mTime.hour;
            if( h > 12 && is24H == false){ h = h - 12;}
            if( h < 10 && is24H == true){ timeString = timeString + "0";}
            if( h == 0 && is24H == false){
                timeString = timeString + "12:";
            } else {
                timeString = timeString + h + ":";
            }
            if( mTime.minute < 10 ){ timeString = timeString + "0";}
            timeString = timeString + mTime.minute;
            int timeStringL = (int)((width * 500 / 1000d) - (glyphWidth/4f) - (dateGlyph.getTrueWidth(timeString,3)/2f));
            // The time line's vertical middle sits at 92.5% of the height.
            int timeStringT = (int)(height * 925 / 1000d - (dateGlyph.getHeight()/2f));
            if ( timeToggle == true ) {
                dateGlyph.drawString(canvas, timeString, timeStringL, timeStringT, 3);
            }

            minuteMatrix = new Matrix();
            // 6° per minute, 0.1° per second and 0.0001° per millisecond for a smooth sweep.
            // Example: 10:15:30.500 gives 90 + 3 + 0.05 = 93.05°.
            double minuteDegree = mTime.minute * 6 + mTime.second * 6 / 60d + 6 * millis / 60d / 1000d;
            minuteMatrix.setRotate((float)(minuteDegree), mMinuteScaledBitmap.getWidth() / 2, mMinuteScaledBitmap.getHeight() / 2);
            minuteMatrix.postTranslate(width / 2 - mMinuteScaledBitmap.getWidth() / 2, height / 2 - mMinuteScaledBitmap.getHeight() / 2);
            canvas.drawBitmap(mMinuteScaledBitmap, minuteMatrix, mMinutePaint);

            hourMatrix = new Matrix();
            // mTime.hour runs 0..23 and adds 30° per hour, 0.5° per minute, 1/120° per second and
            // 1/120000° per millisecond. Angles past 360 draw the same as their remainder: 14:30
            // gives 420 + 15 = 435°, the same as 75°.
            double hourDegree = mTime.hour * 6 * 5 + 5 * mTime.minute * 6 / 60d + 5 * mTime.second * 6 / 3600d + 5 * 6 * millis / 60d / 60d / 1000d;
            hourMatrix.setRotate((float)hourDegree, mHourScaledBitmap.getWidth() / 2, mHourScaledBitmap.getHeight() / 2);
            hourMatrix.postTranslate(width / 2 - mHourScaledBitmap.getWidth() / 2, height / 2 - mHourScaledBitmap.getHeight() / 2);
            canvas.drawBitmap(mHourScaledBitmap, hourMatrix, mHourPaint);

            drawHeaddress(canvas, width, height);

            drawComplications(canvas, System.currentTimeMillis());

            canvas.setDrawFilter(remfil);

        }

        private void drawComplications(Canvas canvas, long currentTimeMillis) {
            int complicationId;
            ComplicationDrawable complicationDrawable;
            for (int i = 0; i < COMPLICATION_IDS.length; i++) {
                complicationId = COMPLICATION_IDS[i];
                complicationDrawable = mComplicationDrawableSparseArray.get(complicationId);
                complicationDrawable.draw(canvas, currentTimeMillis);
            }
        }

        private void drawHeaddress(Canvas canvas, int width, int height){
            headdressMatrix = new Matrix();
            if ( headdressFlourishing == false ){ headdressAngle = 0; }
            // Tap flow: headdressTrigger, then started, then spinning. The end-of-spin block
            // clears started and headdressTrigger, so a tap that arrives while a spin is running
            // is dropped.
            if ( headdressTrigger == true && headdressFlourishStarted == false ){
                headdressFlourishStarted = true;
                headdressTrigger = false;
            }
            if ( headdressFlourishStarted == true && headdressFlourishing == false ){
                headdressAngle = 0;
                headdressFlourishing = true;
                headdressFlourishStarted = false;
            }

            if ( headdressFlourishing == true ) {
                // 12° per frame, so one full turn takes 30 frames (about half a second at 17 ms).
                // The spin ends on the frame the angle reaches 360.
                headdressAngle = headdressAngle + 12;
                headdressMatrix.setRotate(headdressAngle, headdressBlackScaled.getWidth() / 2, headdressBlackScaled.getHeight() / 2);
                headdressMatrix.postTranslate(width / 2 - headdressBlackScaled.getWidth() / 2, height / 2 - headdressBlackScaled.getHeight() / 2);
                if ( mode == 0 ) {
                    canvas.drawBitmap(headdressBlackScaled, headdressMatrix, mSecondPaint);
                } else if ( mode == 1 ) {
                    canvas.drawBitmap(headdressBlueScaled, headdressMatrix, mSecondPaint);
                }
            } else {
                headdressAngle = 0;
                headdressMatrix.setRotate(headdressAngle, headdressBlackScaled.getWidth() / 2, headdressBlackScaled.getHeight() / 2);
                headdressMatrix.postTranslate(width / 2 - headdressBlackScaled.getWidth() / 2, height / 2 - headdressBlackScaled.getHeight() / 2);
                if ( mode == 0 ) {
                    canvas.drawBitmap(headdressBlackScaled, headdressMatrix, mSecondPaint);
                } else if ( mode == 1 ) {
                    canvas.drawBitmap(headdressBlueScaled, headdressMatrix, mSecondPaint);
                }
            }

            if ( headdressFlourishing == true && headdressAngle >= 360 ){
                headdressAngle = 0;
                headdressFlourishing = false;
                headdressFlourishStarted = false;
                headdressTrigger = false;
            }
        }

        private void drawSecond(Canvas canvas, int width, int height){
            secondMatrix = new Matrix();
            // Animated tick. On the frame a new second is seen, secondIncrement starts at 0. Over
            // the next frames it adds 1° each, and when it reaches 6, secondTrack takes the new
            // second and the increment drops to 0. The hand thus moves 0,1,...,5° past the old
            // mark and lands on the new 6° mark after seven frames. If several seconds were
            // skipped, it jumps straight to the current second.
            if ( secondTrack != mTime.second ) {
                if (secondTrackRunning == false) {
                    secondTrackRunning = true;
                    secondIncrement = 0;
                } else {
                    secondIncrement++;
                    if (secondIncrement >= 6) {
                        secondTrackRunning = false;
                        secondTrack = mTime.second;
                        secondIncrement = 0;
                    }
                }
            }
            // 6° per second, e.g. second 45 gives 270°; the increment from the tick animation is
            // added on top.
            float secondDegree = 360*secondTrack/60f;
            secondMatrix.setRotate(secondDegree + secondIncrement, mSecondScaledBitmap.getWidth() / 2, mSecondScaledBitmap.getHeight() / 2);
            secondMatrix.postTranslate(width / 2 - mSecondScaledBitmap.getWidth() / 2, height / 2 - mSecondScaledBitmap.getHeight() / 2);
            if ( mode == 0 ) {
                canvas.drawBitmap(mSecondScaledBitmap, secondMatrix, mSecondPaint);
            } else if ( mode == 1 ){
                canvas.drawBitmap(mSecondTwoScaledBitmap, secondMatrix, mSecondPaint);
            }
        }


        /**
         * A pending start picks one of the four flourishes, each equally likely from
         * rand.nextInt(4). flourishStep is shared by all four and reset to 0 when one ends. Steps
         * advance only in the list_puzzle mode. In any other mode a selected flourish stays marked
         * as running without progressing.
         */
        private void flourish(){

            if(startFlourish == true && flourishing == false) {
                flourishSelection = rand.nextInt(4);
                flourishing = true;
                startFlourish = false;
            }

            if(flourishing == true && currentChamberMode.equals(getResources().getString(R.string.list_puzzle))){
                switch (flourishSelection) {
                    case 0:
                        flourish0();
                        break;
                    case 1:
                        flourish1();
                        break;
                    case 2:
                        flourish2();
                        break;
                    case 3:
                        flourish3();
                        break;
                }
            }
        }



        /**
         * Like flourish0, but works on neighbouring panels in quarter turns. The panel at
         * startingPanel turns +10° per frame to 90°, then the next panel turns −10° to 90°, and
         * their panelPosition entries are swapped. That is 1 setup frame plus 9 plus 9 frames.
         */
        private void flourish3() {
            switch (flourishStep) {
                case 0:
                    startingPanel = rand.nextInt(4);
                    drawOrder.clear();
                    drawOrder.add(startingPanel);
                    drawOrder.add((startingPanel + 1) % 4);
                    drawOrder.add((startingPanel + 2) % 4);
                    drawOrder.add((startingPanel + 3) % 4);

                    flourishStep++;
                    angleTrack = 0;
                    break;
                case 1:
                    panelAngle.set(panelPosition.get(startingPanel), panelAngle.get(panelPosition.get(startingPanel)) + 10);    //positive angle

                    if (panelAngle.get(panelPosition.get(startingPanel)) > 360) {
                        panelAngle.set(panelPosition.get(startingPanel), panelAngle.get(panelPosition.get(startingPanel)) - 360);
                    }

                    angleTrack = angleTrack + 10;

                    if (angleTrack >= 90) {
                        angleTrack = 0;
                        flourishStep++;
                    }
                    break;
                case 2:
                    panelAngle.set(panelPosition.get((startingPanel + 1) % 4), panelAngle.get(panelPosition.get((startingPanel + 1) % 4)) - 10);
                    if (panelAngle.get(panelPosition.get((startingPanel + 1) % 4)) < 0) {
                        panelAngle.set(panelPosition.get((startingPanel + 1) % 4), panelAngle.get(panelPosition.get((startingPanel + 1) % 4)) + 360);
                    }
                    angleTrack = angleTrack + 10;
                    if (angleTrack >= 90) {
                        angleTrack = 0;
                        flourishing = false;
                        flourishWait = true;
                        flourishCounter = 0;
                        flourishStep = 0;
                        swap(panelPosition, startingPanel, (startingPanel + 1) % 4);
                    }
                    break;
            }
        }

        /**
         * Turns all four panels back 10° per frame for 90° (9 frames after the setup frame).
         * (startingPanel + 4) % 4 equals startingPanel, so the four indices cover every panel and
         * the random start changes only the update order, not the result. It indexes panelAngle
         * directly, not through panelPosition, and swaps nothing.
         */
        private void flourish2() {
            switch (flourishStep) {
                case 0:
                    startingPanel = rand.nextInt(4);
                    flourishStep++;
                    angleTrack = 0;
                    break;
                case 1:
                    panelAngle.set((startingPanel + 1) % 4, panelAngle.get((startingPanel + 1) % 4) - 10);       //negative angle
                    panelAngle.set((startingPanel + 2) % 4, panelAngle.get((startingPanel + 2) % 4) - 10);
                    panelAngle.set((startingPanel + 3) % 4, panelAngle.get((startingPanel + 3) % 4) - 10);
                    panelAngle.set((startingPanel + 4) % 4, panelAngle.get((startingPanel + 4) % 4) - 10);
                    if (panelAngle.get((startingPanel + 1) % 4) < 0) {
                        panelAngle.set((startingPanel + 1) % 4, panelAngle.get((startingPanel + 1) % 4) + 360);
                    }
                    if (panelAngle.get((startingPanel + 2) % 4) < 0) {
                        panelAngle.set((startingPanel + 2) % 4, panelAngle.get((startingPanel + 2) % 4) + 360);
                    }
                    if (panelAngle.get((startingPanel + 3) % 4) < 0) {
                        panelAngle.set((startingPanel + 3) % 4, panelAngle.get((startingPanel + 3) % 4) + 360);
                    }
                    if (panelAngle.get((startingPanel + 4) % 4) < 0) {
                        panelAngle.set((startingPanel + 4) % 4, panelAngle.get((startingPanel + 4) % 4) + 360);
                    }
                    angleTrack = angleTrack + 10;
                    if (angleTrack >= 90) {
                        angleTrack = 0;
                        flourishing = false;
                        flourishWait = true;
                        flourishCounter = 0;
                        flourishStep = 0;
                    }
                    break;
            }
        }

        /**
         * Mirror of flourish2: all four panels turn forward 10° per frame for 90°, wrapping above
         * 360 back into one turn.
         */
        private void flourish1(){
            switch (flourishStep) {
                case 0:
                    startingPanel = rand.nextInt(4);
                    flourishStep++;
                    angleTrack = 0;
                    break;
                case 1:
                    panelAngle.set((startingPanel + 1) % 4, panelAngle.get((startingPanel + 1) % 4) + 10);      // positive angle
                    panelAngle.set((startingPanel + 2) % 4, panelAngle.get((startingPanel + 2) % 4) + 10);
                    panelAngle.set((startingPanel + 3) % 4, panelAngle.get((startingPanel + 3) % 4) + 10);
                    panelAngle.set((startingPanel + 4) % 4, panelAngle.get((startingPanel + 4) % 4) + 10);
                    if (panelAngle.get((startingPanel + 1) % 4) > 360) {
                        panelAngle.set((startingPanel + 1) % 4, panelAngle.get((startingPanel + 1) % 4) - 360);
                    }
                    if (panelAngle.get((startingPanel + 2) % 4) > 360) {
                        panelAngle.set((startingPanel + 2) % 4, panelAngle.get((startingPanel + 2) % 4) - 360);
                    }
                    if (panelAngle.get((startingPanel + 3) % 4) > 360) {
                        panelAngle.set((startingPanel + 3) % 4, panelAngle.get((startingPanel + 3) % 4) - 360);
                    }
                    if (panelAngle.get((startingPanel + 4) % 4) > 360) {
                        panelAngle.set((startingPanel + 4) % 4, panelAngle.get((startingPanel + 4) % 4) - 360);
                    }
                    angleTrack = angleTrack + 10;
                    if (angleTrack >= 90) {
                        angleTrack = 0;
                        flourishing = false;
                        flourishWait = true;
                        flourishCounter = 0;
                        flourishStep = 0;
                    }
                    break;
            }
        }

        /**
         * Runs over several frames, driven by flourishStep. Setup frame: choose a random panel
         * and reorder drawOrder to start with it, then the panel two places on. Step 1 turns the
         * panel picked through panelPosition forward 12° per frame until 180° (15 frames). Step 2
         * turns the opposite panel back 180°. On finishing, the two panelPosition entries are
         * swapped and the wait counter restarts, so the whole flourish lasts 31 frames.
         */
        private void flourish0() {
            switch (flourishStep) {
                case 0:
                    startingPanel = rand.nextInt(4);
                    drawOrder.clear();
                    drawOrder.add(startingPanel);
                    drawOrder.add((startingPanel + 2) % 4);
                    drawOrder.add((startingPanel + 1) % 4);
                    drawOrder.add((startingPanel + 3) % 4);
                    flourishStep++;
                    angleTrack = 0;
                    break;
                case 1:
                    panelAngle.set(panelPosition.get(startingPanel), panelAngle.get(panelPosition.get(startingPanel)) + 12);    //positive angle

                    // Keeps the angle within one turn: after adding, anything above 360 has 360
                    // taken off.
                    if (panelAngle.get(panelPosition.get(startingPanel)) > 360) {
                        panelAngle.set(panelPosition.get(startingPanel), panelAngle.get(panelPosition.get(startingPanel)) - 360);
                    }

                    angleTrack = angleTrack + 12;

                    if (angleTrack >= 180) {
                        angleTrack = 0;
                        flourishStep++;
                    }
                    break;
                case 2:
                    panelAngle.set(panelPosition.get((startingPanel + 2) % 4), panelAngle.get(panelPosition.get((startingPanel + 2) % 4)) - 12);
                    if (panelAngle.get(panelPosition.get((startingPanel + 2) % 4)) < 0) {
                        panelAngle.set(panelPosition.get((startingPanel + 2) % 4), panelAngle.get(panelPosition.get((startingPanel + 2) % 4)) + 360);
                    }
                    angleTrack = angleTrack + 12;
                    if (angleTrack >= 180) {
                        angleTrack = 0;
                        flourishing = false;
                        flourishWait = true;
                        flourishCounter = 0;
                        flourishStep = 0;
                        // Swapping positions makes later flourishes and the draw order address the
                        // two panels at their new places.
                        swap(panelPosition, startingPanel, (startingPanel + 2) % 4);
                    }
                    break;
            }
        }


        /**
         * Exchanges the entries at the two indices; the Integer arguments are unboxed to list
         * indices.
         */
        private void swap(List<Integer> panelPosition, Integer index0, Integer index1){
            Integer temp = panelPosition.get(index0);
            panelPosition.set(index0, panelPosition.get(index1));
            panelPosition.set(index1, temp);
        }

        private void drawPanels(Canvas canvas, int width, int height) {

            // startFlourish fires only when the counter equals exactly 58, about one second at the
            // 17 ms frame interval. The counter keeps climbing during a flourish and every
            // flourish sets it back to 0 when it ends, so the next one starts 58 frames after the
            // last one finished.
            if ( flourishWait == true ){
                flourishCounter++;
                if ( flourishCounter == 58 ){
                    startFlourish = true;
                }
            }
            flourish();


            // The four matrices are created on the first call and reused; setRotate below replaces
            // their whole contents each frame.
            if (panelMatrix.size() < 4) {
                panelMatrix.add(new Matrix());
                panelMatrix.add(new Matrix());
                panelMatrix.add(new Matrix());
                panelMatrix.add(new Matrix());
            }

            // Each panel rotates about its own centre, then is moved so that centre sits on the
            // screen centre. All four panels are stacked on the same point and differ only in
            // angle.
            panelMatrix.get(0).setRotate(panelAngle.get(0), panels.get(0).getWidth() / 2, panels.get(0).getHeight() / 2);
            panelMatrix.get(0).postTranslate(width / 2 - panels.get(0).getWidth() / 2, height / 2 - panels.get(0).getHeight() / 2);

            panelMatrix.get(1).setRotate(panelAngle.get(1), panels.get(1).getWidth() / 2, panels.get(1).getHeight() / 2);
            panelMatrix.get(1).postTranslate(width / 2 - panels.get(1).getWidth() / 2, height / 2 - panels.get(1).getHeight() / 2);

            panelMatrix.get(2).setRotate(panelAngle.get(2), panels.get(2).getWidth() / 2, panels.get(2).getHeight() / 2);
            panelMatrix.get(2).postTranslate(width / 2 - panels.get(2).getWidth() / 2, height / 2 - panels.get(2).getHeight() / 2);

            panelMatrix.get(3).setRotate(panelAngle.get(3), panels.get(3).getWidth() / 2, panels.get(3).getHeight() / 2);
            panelMatrix.get(3).postTranslate(width / 2 - panels.get(3).getWidth() / 2, height / 2 - panels.get(3).getHeight() / 2);

            if (mode == 0){
                // Each bitmap is found through two lookups: panelPosition maps the draw slot to an
                // index into drawOrder, and drawOrder gives the panel index. Both lists always
                // hold a permutation of 0..3, so every panel is drawn exactly once per frame. The
                // bitmap and its matrix share that final index, and that matrix was rotated by
                // panelAngle at the same index.
                canvas.drawBitmap(panels.get(drawOrder.get(panelPosition.get(0))), panelMatrix.get(drawOrder.get(panelPosition.get(0))), mSecondPaint);
                canvas.drawBitmap(panels.get(drawOrder.get(panelPosition.get(1))), panelMatrix.get(drawOrder.get(panelPosition.get(1))), mSecondPaint);
                canvas.drawBitmap(panels.get(drawOrder.get(panelPosition.get(2))), panelMatrix.get(drawOrder.get(panelPosition.get(2))), mSecondPaint);
                canvas.drawBitmap(panels.get(drawOrder.get(panelPosition.get(3))), panelMatrix.get(drawOrder.get(panelPosition.get(3))), mSecondPaint);
            } else if ( mode == 1 ) {
                canvas.drawBitmap(panelsBlue.get(drawOrder.get(panelPosition.get(0))), panelMatrix.get(drawOrder.get(panelPosition.get(0))), mSecondPaint);
                canvas.drawBitmap(panelsBlue.get(drawOrder.get(panelPosition.get(1))), panelMatrix.get(drawOrder.get(panelPosition.get(1))), mSecondPaint);
                canvas.drawBitmap(panelsBlue.get(drawOrder.get(panelPosition.get(2))), panelMatrix.get(drawOrder.get(panelPosition.get(2))), mSecondPaint);
                canvas.drawBitmap(panelsBlue.get(drawOrder.get(panelPosition.get(3))), panelMatrix.get(drawOrder.get(panelPosition.get(3))), mSecondPaint);
            }
        }

        private void processGlow() {

            // Alpha moves 3 per frame between 0 and 255: 85 frames each way, so one full pulse
            // takes 170 frames (about 2.9 s at 17 ms). It keeps stepping in ambient mode even
            // though the glow is not drawn there.
            if( glowIncrease ) {
                glowAlpha = glowAlpha + 3;
                if( glowAlpha >= 255 ) {
                    glowAlpha = 255;
                    glowIncrease = false;
                }
            } else {
                glowAlpha = glowAlpha - 3;
                if( glowAlpha <= 0 ) {
                    glowAlpha = 0;
                    glowIncrease = true;
                }
            }

            glowPaint.setAlpha(glowAlpha);
        }


        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                registerReceiver();

                mGoogleApiClient.connect();

                AppBrain.init(context);

                // Update time zone in case it changed while we weren't visible.
                mTime.clear(TimeZone.getDefault().getID());
                mTime.setToNow();


                updateComplicationColor();

                // Starts the tick animation from the current second, so the hand does not sweep
                // from a stale value after being hidden.
                secondTrack = mTime.second;

            } else {

                // The listener is removed and the client disconnected only when connected; a
                // client still connecting is left as is.
                if ((mGoogleApiClient != null) && (mGoogleApiClient.isConnected())) {
                    Wearable.DataApi.removeListener(mGoogleApiClient, this);
                    mGoogleApiClient.disconnect();
                }

                unregisterReceiver();
            }

            // Whether the timer should be running depends on whether we're visible (as well as
            // whether we're in ambient mode), so we may need to start or stop the timer.
            updateTimer();
        }

        /**
         * The flag prevents double registration, and guards unregisterReceiver, which throws
         * IllegalArgumentException for a receiver that is not registered.
         */
        private void registerReceiver() {
            if (mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            AnalogWatchFaceService.this.registerReceiver(mTimeZoneReceiver, filter);
        }

        private void unregisterReceiver() {
            if (!mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = false;
            AnalogWatchFaceService.this.unregisterReceiver(mTimeZoneReceiver);
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);

            mIsRound = insets.isRound();
            mChinSize = insets.getSystemWindowInsetBottom();
        }

        @Override
        public void onConnected(Bundle bundle) {

            Wearable.DataApi.addListener(mGoogleApiClient, Engine.this);

            updateConfigDataItemAndUiOnStartup();
            Log.d(null, "CONNECTION ACTIVATED");
        }

        private void updateConfigDataItemAndUiOnStartup() {
            DigitalWatchFaceUtil.fetchConfigDataMap(mGoogleApiClient,
                    new DigitalWatchFaceUtil.FetchConfigDataMapCallback() {
                        @Override
                        public void onConfigDataMapFetched(DataMap startupConfig) {
                            // If the DataItem hasn't been created yet or some keys are missing,
                            // use the default values.
                            setDefaultValuesForMissingConfigKeys(startupConfig);
                            // The map with defaults filled in is stored before the UI reads it.
                            DigitalWatchFaceUtil.putConfigDataItem(mGoogleApiClient, startupConfig);

                            updateUiForConfigDataMap(startupConfig);
                        }
                    }
            );
        }

        /**
         * Missing keys get defaults. HOUR_TOGGLE feeds is24H, so without that key the clock shows
         * 12-hour time once the config loads, although the field starts true.
         */
        private void setDefaultValuesForMissingConfigKeys(DataMap config) {
            addBooleanKeyIfMissing(config, "DATE_TOGGLE", false);
            addBooleanKeyIfMissing(config, "ROTATE_TOGGLE", true);
            addBooleanKeyIfMissing(config, "TIME_TOGGLE", true);
            addBooleanKeyIfMissing(config, "HOUR_TOGGLE", false);
            addStringKeyIfMissing(config, "CHAMBER_MODE", getResources().getString(R.string.list_puzzle));
        }

        private void addBooleanKeyIfMissing(DataMap config, String key, boolean value) {
            if (!config.containsKey(key)) {
                config.putBoolean(key, value);
            }
        }

        private void addStringKeyIfMissing(DataMap config, String key, String value) {
            if (!config.containsKey(key)) {
                config.putString(key, value);
            }
        }

        private void addIntKeyIfMissing(DataMap config, String key, int value) {
            if (!config.containsKey(key)) {
                config.putInt(key, value);
            }
        }

        @Override
        public void onDataChanged(DataEventBuffer dataEvents) {

        }



        private void updateUiForConfigDataMap(final DataMap config) {
            for (String configKey : config.keySet()) {

                Log.d(null, "KEYLIST: " + configKey );

                if (!config.containsKey(configKey)) {
                    continue;
                }

                // CHAMBER_MODE is the only string key; every other key is read as a boolean, so a
                // new key of another type needs its own branch before the else.
                if (configKey != null && configKey.equals("CHAMBER_MODE")) {
                    String value = config.getString(configKey);
                    updateUiForStringKey(configKey, value);
                }else if (configKey != null) {
                    boolean value = config.getBoolean(configKey);
                    updateUiForBooleanKey(configKey, value);
                }

            }
        }

        /**
         * Returns false for keys it does not know; no static field changes then.
         */
        private boolean updateUiForBooleanKey(String configKey, boolean value) {
            if (configKey.equals("DATE_TOGGLE")) {
                setDateToggle(value);
                Log.w(null,"setting HOUR_TOGGLE: " + value);
            } else if (configKey.equals("ROTATE_TOGGLE")) {
                setRotateToggle(value);
                Log.w(null,"setting HOUR_TOGGLE: " + value);
            } else if (configKey.equals("TIME_TOGGLE")) {
                setTimeToggle(value);
                Log.w(null,"setting HOUR_TOGGLE: " + value);
            } else if (configKey.equals("HOUR_TOGGLE")) {
                setIs24H(value);
                Log.w(null,"setting HOUR_TOGGLE: " + value);
            } else {
                Log.w(null, "Ignoring unknown config key: " + configKey);
                return false;
            }
            return true;
        }

        private boolean updateUiForStringKey(String configKey, String value) {
            if (configKey.equals("CHAMBER_MODE")) {
                setChamberMode(value);
                Log.w(null,"setting LEFT_TOGGLE: " + value);
            } else {
                Log.w(null, "Ignoring unknown config key: " + configKey);
                return false;
            }
            return true;
        }

        private void setDateToggle(boolean value) {

            dateToggle = value;
        }

        private void setRotateToggle(boolean value) {

            rotateToggle = value;
        }

        private void setTimeToggle(boolean value) {

            timeToggle = value;
        }

        private void setIs24H(boolean value) {

            is24H = value;
        }

        private void setChamberMode(String value) {

            chamberMode = value;
        }

        @Override
        public void onConnectionSuspended(int i) {

        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {

        }

        /**
         * Calendar.MONTH is zero-based, hence the + 1. Month and day are zero-padded, e.g. month 3
         * day 7 gives "03/07/" followed by the year.
         */
        private String getDateString() {
            String dateString = "";
            int m;
            int d;
            int y;
            calendar = Calendar.getInstance();
            m = 1 + calendar.get(Calendar.MONTH);
            if( m < 10 ){ dateString = dateString + "0"; }
            dateString = dateString + m + "/";
            d = calendar.get(Calendar.DAY_OF_MONTH);
            if( d < 10 ){ dateString = dateString + "0"; }
            dateString = dateString + d + "/";
            y = calendar.get(Calendar.YEAR);
            dateString = dateString + y;
            return dateString;
        }

        private String getWeekString() {

            String dateString = "";

            calendar = Calendar.getInstance();

            switch(calendar.get(Calendar.DAY_OF_WEEK)){
                case Calendar.MONDAY:
                    dateString = "MON";
                    break;
                case Calendar.TUESDAY:
                    dateString = "TUE";
                    break;
                case Calendar.WEDNESDAY:
                    dateString = "WED";
                    break;
                case Calendar.THURSDAY:
                    dateString = "THU";
                    break;
                case Calendar.FRIDAY:
                    dateString = "FRI";
                    break;
                case Calendar.SATURDAY:
                    dateString = "SAT";
                    break;
                case Calendar.SUNDAY:
                    dateString = "SUN";
                    break;
            }
            return dateString;
        }

        private int celciusToFarenheit(int c){
            return (c * 180/100) + 32;
        }


    }
}

/*
 * Checks the watch face by its pixels and by a few engine and static fields. Each test starts an
 * engine on a BitmapSurfaceHolder, pins the clock with SystemClock, and drives the main looper
 * with Robolectric. Settings travel through DigitalWatchFaceUtil as they would in use: putSettings
 * writes them, and reconnect hides and shows the face so it reads them again. Colours are read at
 * fixed points and matched with a small RGB tolerance. Text is recovered from the font cells'
 * distinct colours, so no OCR is needed.
 */
package com.belrelia.chamberofanubiswatchface;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.WindowInsets;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The face started as Wear OS starts it (see WatchFaceExample), on a 400 x 400 screen in UTC,
 * with its frames read back from the screen's bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnalogWatchFaceServiceTest {

    // Colours of the placeholder art in src/main/res/drawable-nodpi.
    private static final int SAND = 0xC2A36B;
    private static final int HOUR_HAND = 0x5A3A10;
    private static final int SECOND_HAND_BLUE = 0x00B0E0;
    private static final int PANEL1_BLUE = 0x0B2E6B;
    private static final int PANEL1_BLACK = 0x202020;
    private static final int HEADDRESS_BLUE = 0x1E50C8;
    private static final int HEADDRESS_BLACK = 0x101010;
    private static final int COMPLICATION_PIN = 0x0A4A4A;
    /**
     * Same order as Glyphs' characters, so glyphAt can turn a cell colour back into its character
     * by index.
     */
    private static final String FONT_CHARACTERS = "0123456789/:";

    // Places on the screen, with the hands at 3:15:30: hour and minute to the right, second down.
    private static final int[] PANEL_1 = {164, 164};
    /**
     * Four points placed 36 pixels either side of the centre (200, 200) on both axes.
     */
    private static final int[][] PANELS = {{164, 164}, {236, 164}, {236, 236}, {164, 236}};
    private static final int[] BETWEEN_PANELS = {165, 200};
    private static final int[] GLOW_RING = {12, 200};
    private static final int[] HEADDRESS = {62, 88};
    /**
     * HEADDRESS turned half a circle about the centre: (400 - 62, 400 - 88) = (338, 312).
     */
    private static final int[] HEADDRESS_TURNED_HALF = {338, 312};
    private static final int[] RANGED_VALUE_PART = {229, 200};
    private static final int DATE_ROW = 44;
    private static final int TIME_ROW = 370;

    /**
     * Static, so setClock can set it from static code; a test uses it to build complication data
     * that has already ended.
     */
    private static long now;
    private AnalogWatchFaceService service;
    private BitmapSurfaceHolder screen;

    @Before
    public void setUp() {
        // Calendar, the face's clock and setClock's UTC times must agree, or the expected date and
        // hour text would shift.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Set before the service exists so the face's first frame already shows 3:15:30.
        setClock(3, 15, 30);
        service = Robolectric.setupService(AnalogWatchFaceService.class);
        // Sticky, so a receiver registered later still receives it; 45 of a scale of 50 is read as
        // 90 percent.
        service.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50));
        // In argument order: date on, rotate on, time on, 12-hour clock, puzzle chamber mode.
        putSettings(settings(true, true, true, false, puzzle()));
    }

    @Test
    public void startReadsTheBatteryAndDrawsEveryLayer() {
        AnalogWatchFaceService.Engine engine = start(false);
        // 40 frames at 17 ms (680 ms), long enough for animated layers such as the glow to have
        // been drawn.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(17 * 40));

        assertEquals(90, engine.wearBat);
        assertColor(SAND, BETWEEN_PANELS);
        assertColor(PANEL1_BLUE, PANEL_1);
        assertColor(SECOND_HAND_BLUE, new int[] {200, 260});
        // With the hour hand pointing right at 3:15, this point lies on it, right of the centre.
        assertColor(HOUR_HAND, new int[] {300, 213});
        // 3:15:30 and under a second: 30° an hour, 0.5° a minute and 1/120° a second give
        // 90 + 7.5 + 0.25°.
        float[] hour = new float[9];
        engine.hourMatrix.getValues(hour);
        // For a rotation matrix, atan2(skew_y, scale_x) gives the angle. The 0.02° tolerance
        // allows for the milliseconds after the set time.
        assertEquals(97.75, Math.toDegrees(Math.atan2(hour[Matrix.MSKEW_Y], hour[Matrix.MSCALE_X])), 0.02);
        assertColor(HEADDRESS_BLUE, HEADDRESS);
        // Checked as a rise in blue of more than 30 over the sand, since a glow blends rather than
        // replaces colour.
        assertTrue("glow over the background", blue(GLOW_RING) > Color.blue(SAND) + 30);
    }

    @Test
    public void timerRunsOnlyWhileVisibleAndInteractive() {
        AnalogWatchFaceService.Engine engine = start(false);
        int before = screen.framesPosted;
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(170));
        int frames = screen.framesPosted - before;
        // 170 ms at 17 ms a frame is 10 frames; one either way allows for where the first one
        // falls.
        assertTrue("about one frame each 17 ms, got " + frames, frames >= 9 && frames <= 11);

        engine.onVisibilityChanged(false);
        before = screen.framesPosted;
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // While hidden, no frames are posted.
        assertEquals(before, screen.framesPosted);

        engine.onVisibilityChanged(true);
        engine.onAmbientModeChanged(true);
        before = screen.framesPosted;
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Visible but ambient also posts nothing: the timer alone is stopped, not the face.
        assertEquals(before, screen.framesPosted);

        engine.onTimeTick();
        // One time tick posts exactly one frame, the way ambient mode is drawn.
        assertEquals(before + 1, screen.framesPosted);
    }

    @Test
    public void dateAndTimeFollowTheirToggles() {
        AnalogWatchFaceService.Engine engine = start(false);
        engine.onTimeTick();
        Calendar now = Calendar.getInstance();
        // Calendar counts months from 0, hence the + 1. The expected date is month/day/year,
        // zero-padded except the year.
        String date = String.format("%02d/%02d/%d", now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.YEAR));
        assertEquals(date, readText(DATE_ROW));
        // In 12-hour mode the hour has no leading zero.
        assertEquals("3:15", readText(TIME_ROW));
        // Centred by Glyphs' width: the text's middle is a quarter glyph left of the screen's.
        int[] extent = textExtent(DATE_ROW);
        // The midpoint of the first and last glyph columns is compared, within 2 pixels.
        assertEquals(200 - 15 / 4f, (extent[0] + extent[1]) / 2f, 2f);

        // Date and time both off: no pixel on either row matches a font colour, so both read as
        // empty.
        reconnect(engine, settings(false, true, false, false, puzzle()));
        assertEquals("", readText(DATE_ROW));
        assertEquals("", readText(TIME_ROW));
    }

    @Test
    public void hourTextIn24And12HourMode() {
        String[][] cases = {
                // hour, minute, 24 h, 12 h
                {"0", "5", "00:05", "12:05"},
                {"12", "9", "12:09", "12:09"},
                {"13", "7", "13:07", "1:07"},
        };
        AnalogWatchFaceService.Engine engine = null;
        for (String[] c : cases) {
            // Adding 24 moves the clock a day forward while keeping c[0] as the hour of day.
            setClock(Integer.parseInt(c[0]) + 24, Integer.parseInt(c[1]), 0);
            // One engine for all cases. Each reconnect makes it reread the settings, and the new
            // tick draws the new clock.
            if (engine == null) {
                engine = start(false);
            }
            reconnect(engine, settings(false, true, true, true, puzzle()));
            assertEquals(c[2], readText(TIME_ROW));
            reconnect(engine, settings(false, true, true, false, puzzle()));
            assertEquals(c[3], readText(TIME_ROW));
        }
    }

    @Test
    public void settingsFromTheDataLayerWinAndMissingOnesGetDefaults() {
        DataMap partial = new DataMap();
        partial.putBoolean("DATE_TOGGLE", true);
        partial.putBoolean("TIME_TOGGLE", false);
        partial.putString("CHAMBER_MODE", panel());
        putSettings(partial);
        // Set opposite to what the stored and default settings give, so the asserts below prove
        // they were overwritten.
        AnalogWatchFaceService.is24H = true;
        AnalogWatchFaceService.rotateToggle = false;

        start(false);

        // Reads back what the face stored after merging: given keys kept, missing ones filled in.
        DataMap stored = getSettings();
        assertTrue(stored.getBoolean("DATE_TOGGLE"));
        assertFalse(stored.getBoolean("TIME_TOGGLE"));
        assertEquals(panel(), stored.getString("CHAMBER_MODE"));
        // ROTATE_TOGGLE was not given; it is expected to default to true and be written back.
        assertTrue(stored.getBoolean("ROTATE_TOGGLE"));
        // HOUR_TOGGLE must be written back too, as false, not just read as a missing false.
        assertTrue(stored.containsKey("HOUR_TOGGLE"));
        assertFalse(stored.getBoolean("HOUR_TOGGLE"));

        assertTrue(AnalogWatchFaceService.dateToggle);
        assertFalse(AnalogWatchFaceService.timeToggle);
        assertTrue(AnalogWatchFaceService.rotateToggle);
        assertFalse(AnalogWatchFaceService.is24H);
        assertEquals(panel(), AnalogWatchFaceService.chamberMode);
    }

    @Test
    public void chamberModePicksHowPanelsShowAndAChangeResetsThem() {
        AnalogWatchFaceService.Engine engine = start(false);
        // The panels as drawn right after start, used as the still reference for the rest of the
        // test.
        int[] still = panelColours();

        reconnect(engine, settings(false, true, true, false, panel()));
        // 120 frames (about 2 s); in panel mode every point must keep its colour throughout.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(17 * 120));
        assertArrayEquals("list_panel: drawn, still", still, panelColours());

        reconnect(engine, settings(false, true, true, false, puzzle()));
        boolean flourished = false;
        // Up to 120 single frames, stopping at the first frame in which any panel point differs.
        for (int i = 0; i < 120 && !flourished; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(17));
            flourished = !Arrays.equals(still, panelColours());
        }
        assertTrue("list_puzzle: panels flourish", flourished);

        reconnect(engine, settings(false, true, true, false, panel()));
        // Right after switching back, the panels match the reference again rather than any
        // animated state.
        assertArrayEquals("a change resets the panels", still, panelColours());

        // Any other mode string is expected to hide the panels, leaving the background at all four
        // points.
        reconnect(engine, settings(false, true, true, false, "off"));
        for (int[] place : PANELS) {
            assertColor(SAND, place);
        }
    }

    @Test
    public void tapOnTheMiddleSwitchesArtAndSpinsTheHeaddress() {
        AnalogWatchFaceService.Engine engine = start(false);
        // The centre of the screen is the mode area.
        engine.onTapCommand(CanvasWatchFaceService.Engine.TAP_TYPE_TAP, 200, 200, 0);
        // After 15 ticks, the headdress art is expected at its half-turned place, and after 30
        // back in its own.
        ticks(engine, 15);
        assertColor(PANEL1_BLACK, PANEL_1);
        assertColor(HEADDRESS_BLACK, HEADDRESS_TURNED_HALF);
        ticks(engine, 15);
        assertColor(HEADDRESS_BLACK, HEADDRESS);

        // Rotate off (the second flag): a tap switches the art back to blue, and the headdress is
        // in its usual place after 15 ticks.
        reconnect(engine, settings(false, false, true, false, puzzle()));
        engine.onTapCommand(CanvasWatchFaceService.Engine.TAP_TYPE_TAP, 200, 200, 0);
        ticks(engine, 15);
        assertColor(PANEL1_BLUE, PANEL_1);
        assertColor(HEADDRESS_BLUE, HEADDRESS);

        // Outside the middle, and a touch that is not a tap: nothing changes.
        engine.onTapCommand(CanvasWatchFaceService.Engine.TAP_TYPE_TAP, 20, 20, 0);
        engine.onTapCommand(CanvasWatchFaceService.Engine.TAP_TYPE_TOUCH, 200, 200, 0);
        engine.onTimeTick();
        assertColor(PANEL1_BLUE, PANEL_1);
    }

    @Test
    public void complicationDataIsDrawnInTheCentreOverThePin() {
        AnalogWatchFaceService.Engine engine = start(false);
        // Complication 0, halfway through its range of 0 to 100.
        engine.onComplicationDataUpdate(0, rangedValue(50));
        engine.onTimeTick();
        // Masking off alpha only makes the failure message match; the colour distance ignores
        // alpha anyway.
        assertColor(Color.rgb(250, 224, 174) & 0xFFFFFF, RANGED_VALUE_PART);
        assertColor(COMPLICATION_PIN, BETWEEN_PANELS);
    }

    @Test
    public void pinShowsOnlyUnderDisplayableDataOfComplicationZero() {
        AnalogWatchFaceService.Engine engine = start(false);
        // Complication 1 is given data, yet the pin stays hidden: only id 0 controls it.
        engine.onComplicationDataUpdate(1, rangedValue(50));
        engine.onTimeTick();
        assertColor(SAND, BETWEEN_PANELS);
        int[] hidden = {ComplicationData.TYPE_EMPTY, ComplicationData.TYPE_NO_DATA,
                ComplicationData.TYPE_NOT_CONFIGURED};
        // These three types count as nothing to show; NO_PERMISSION below still shows the pin.
        for (int type : hidden) {
            engine.onComplicationDataUpdate(0, new ComplicationData.Builder(type).build());
            engine.onTimeTick();
            assertColor(SAND, BETWEEN_PANELS);
        }
        engine.onComplicationDataUpdate(0,
                new ComplicationData.Builder(ComplicationData.TYPE_NO_PERMISSION).build());
        engine.onTimeTick();
        assertColor(COMPLICATION_PIN, BETWEEN_PANELS);
    }

    @Test
    public void tapOnAComplicationComesBeforeTheModeArea() {
        AnalogWatchFaceService.Engine engine = start(false);
        // A broadcast, so Robolectric records it and the test can see that the tap fired it.
        PendingIntent action = PendingIntent.getBroadcast(service, 0,
                new Intent("complication.TAPPED"), PendingIntent.FLAG_IMMUTABLE);
        engine.onComplicationDataUpdate(0, new ComplicationData.Builder(
                ComplicationData.TYPE_SHORT_TEXT).setShortText("42").setTapAction(action).build());
        engine.onTapCommand(CanvasWatchFaceService.Engine.TAP_TYPE_TAP, 200, 200, 0);
        // Lets the PendingIntent's broadcast be delivered before it is looked for.
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(service.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "complication.TAPPED".equals(intent.getAction())));
        engine.onTimeTick();
        // The panels are still blue, so the complication took the tap and the mode area did not.
        assertColor(PANEL1_BLUE, PANEL_1);

        engine.onComplicationDataUpdate(0,
                new ComplicationData.Builder(ComplicationData.TYPE_NO_PERMISSION).build());
        engine.onTapCommand(CanvasWatchFaceService.Engine.TAP_TYPE_TAP, 200, 200, 0);
        // For NO_PERMISSION data, the tap is expected to open the helper activity that requests
        // the permission.
        Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals(ComplicationHelperActivity.class.getName(),
                started.getComponent().getClassName());

        // Data that has ended takes no taps: the tap goes to the mode area.
        engine.onComplicationDataUpdate(0, new ComplicationData.Builder(
                ComplicationData.TYPE_SHORT_TEXT).setShortText("42").setTapAction(action)
                .setEndTime(now - 1).build());
        engine.onTapCommand(CanvasWatchFaceService.Engine.TAP_TYPE_TAP, 200, 200, 0);
        engine.onTimeTick();
        // Black panels show that this time the tap reached the mode area.
        assertColor(PANEL1_BLACK, PANEL_1);
    }

    @Test
    public void ambientDropsTheGlowUsesAmbientColoursAndStopsTheTimer() {
        AnalogWatchFaceService.Engine engine = start(false);
        engine.onComplicationDataUpdate(0, rangedValue(50));
        // Runs animated frames first, so the glow is present before ambient mode starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(17 * 40));
        engine.onAmbientModeChanged(true);
        int frames = screen.framesPosted;
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(frames, screen.framesPosted);
        // In ambient mode the glow ring point shows the plain background.
        assertColor(SAND, GLOW_RING);
        // The ranged value is expected in white when ambient.
        assertColor(0xFFFFFF, RANGED_VALUE_PART);
    }

    @Test
    public void lowBitAmbientTurnsAntiAliasingOff() {
        start(false).onAmbientModeChanged(true);
        // A copy of the normal ambient frame; the second start makes a new screen, and `screen`
        // then points at it.
        Bitmap plain = screen.bitmap.copy(Bitmap.Config.ARGB_8888, false);
        AnalogWatchFaceService.Engine lowBit = start(true);
        lowBit.onAmbientModeChanged(true);
        // Only proves the two ambient frames differ; the low-bit one is drawn with anti-aliasing
        // off.
        assertFalse(plain.sameAs(screen.bitmap));
    }

    @Test
    public void timeZoneChangeMovesTheTimeWhileVisible() {
        AnalogWatchFaceService.Engine engine = start(false);
        service.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED)
                .putExtra("time-zone", "Asia/Tokyo"));
        shadowOf(getMainLooper()).idle();
        engine.onTimeTick();
        assertEquals("12:15", readText(TIME_ROW));

        engine.onVisibilityChanged(false);
        // Once hidden, the face must no longer hold a receiver for time zone changes.
        assertTrue(shadowOf(service.getApplication()).getReceiversForIntent(
                new Intent(Intent.ACTION_TIMEZONE_CHANGED)).isEmpty());
    }

    @Test
    public void complicationSettingsCallsAndImagesByName() {
        DigitalWatchFaceWearableConfigActivity.ComplicationLocation[] locations =
                DigitalWatchFaceWearableConfigActivity.ComplicationLocation.values();
        int[] types = {ComplicationData.TYPE_RANGED_VALUE, ComplicationData.TYPE_ICON,
                ComplicationData.TYPE_SHORT_TEXT, ComplicationData.TYPE_SMALL_IMAGE};
        for (int i = 0; i < locations.length; i++) {
            // The locations' declaration order gives ids 0, 1, 2. Every location supports the same
            // four types, in this order.
            assertEquals(i, AnalogWatchFaceService.getComplicationId(locations[i]));
            assertArrayEquals(types, AnalogWatchFaceService.getSupportedComplicationTypes(locations[i]));
        }
        assertArrayEquals(new int[] {0, 1, 2}, AnalogWatchFaceService.getComplicationIds());

        BitmapDrawable font = (BitmapDrawable) AnalogWatchFaceService.GetImage(service, "font");
        // 12 cells of 8 pixels each in the test font.
        assertEquals(12 * 8, font.getBitmap().getWidth());
        try {
            // Looking up an image by a name with no resource throws rather than returning null.
            AnalogWatchFaceService.GetImage(service, "no_such_image");
            fail("an unknown name has no image");
        } catch (Resources.NotFoundException expected) {
            // as documented
        }
    }

    /** Starts the face as the system does: surface, insets, properties, then visible. */
    private AnalogWatchFaceService.Engine start(boolean lowBitAmbient) {
        AnalogWatchFaceService.Engine engine = service.onCreateEngine();
        screen = new BitmapSurfaceHolder(400, 400);
        engine.onCreate(screen);
        engine.onApplyWindowInsets(new WindowInsets.Builder().build());
        engine.onSurfaceChanged(screen, PixelFormat.RGBA_8888, 400, 400);
        Bundle properties = new Bundle();
        properties.putBoolean(CanvasWatchFaceService.Engine.PROPERTY_LOW_BIT_AMBIENT, lowBitAmbient);
        engine.onPropertiesChanged(properties);
        engine.onVisibilityChanged(true);
        // Runs the posted work, such as data layer results, so settings are applied before the
        // first tick.
        shadowOf(getMainLooper()).idle();
        // One tick draws one frame into the bitmap, so reads right after start see a full frame.
        engine.onTimeTick();
        return engine;
    }

    /** Hidden and shown again, so that the face connects and reads these settings. */
    private void reconnect(AnalogWatchFaceService.Engine engine, DataMap settings) {
        putSettings(settings);
        // Hiding then showing again is what makes the face fetch settings anew.
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        shadowOf(getMainLooper()).idle();
        // Draws a frame with the new settings so pixel reads reflect them.
        engine.onTimeTick();
    }

    private static void ticks(AnalogWatchFaceService.Engine engine, int count) {
        for (int i = 0; i < count; i++) {
            engine.onTimeTick();
        }
    }

    private static void setClock(int hour, int minute, int second) {
        // Hour may exceed 23 and simply rolls into the next day.
        ZonedDateTime time = ZonedDateTime.of(2026, 12, 14, 0, 0, 0, 0, ZoneOffset.UTC)
                .plusHours(hour).plusMinutes(minute).plusSeconds(second);
        now = time.toInstant().toEpochMilli();
        // Fails the test at once if the clock could not be set.
        assertTrue(SystemClock.setCurrentTimeMillis(now));
    }

    /**
     * Positional booleans: date, rotate, time, 24 hour. The call sites depend on this order.
     */
    private static DataMap settings(boolean date, boolean rotate, boolean time, boolean hour24,
            String chamberMode) {
        DataMap map = new DataMap();
        map.putBoolean("DATE_TOGGLE", date);
        map.putBoolean("ROTATE_TOGGLE", rotate);
        map.putBoolean("TIME_TOGGLE", time);
        map.putBoolean("HOUR_TOGGLE", hour24);
        map.putString("CHAMBER_MODE", chamberMode);
        return map;
    }

    private void putSettings(DataMap settings) {
        DigitalWatchFaceUtil.putConfigDataItem(client(), settings);
    }

    private DataMap getSettings() {
        // An array, so the lambda can store the result; it stays null if the callback never runs.
        DataMap[] fetched = new DataMap[1];
        DigitalWatchFaceUtil.fetchConfigDataMap(client(), config -> fetched[0] = config);
        // Runs both chained data layer callbacks so fetched[0] is filled before returning.
        shadowOf(getMainLooper()).idle();
        return fetched[0];
    }

    private GoogleApiClient client() {
        // A new client each time; it is built but never connected in this code.
        return new GoogleApiClient.Builder(service).addApi(Wearable.API).build();
    }

    private String puzzle() {
        return service.getString(R.string.list_puzzle);
    }

    private String panel() {
        return service.getString(R.string.list_panel);
    }

    private static ComplicationData rangedValue(float value) {
        return new ComplicationData.Builder(ComplicationData.TYPE_RANGED_VALUE)
                .setMinValue(0).setValue(value).setMaxValue(100).build();
    }

    private int[] panelColours() {
        int[] colours = new int[PANELS.length];
        for (int i = 0; i < PANELS.length; i++) {
            // Full ARGB values, so comparisons are exact, unlike assertColor.
            colours[i] = screen.bitmap.getPixel(PANELS[i][0], PANELS[i][1]);
        }
        return colours;
    }

    private int blue(int[] place) {
        return Color.blue(screen.bitmap.getPixel(place[0], place[1]));
    }

    private void assertColor(int rgb, int[] place) {
        int pixel = screen.bitmap.getPixel(place[0], place[1]);
        // The summed difference of red, green and blue must be under 24; alpha is not compared.
        assertTrue(String.format("at %d,%d: %06X, not %06X", place[0], place[1],
                        pixel & 0xFFFFFF, rgb), distance(pixel, rgb) < 24);
    }

    private static int distance(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }

    /** The font's cell colours: character i is ((i % 3) * 90, (i / 3) * 45, 0). */
    private static char glyphAt(int pixel) {
        // Edge pixels blended with the transparent screen fail this check, so they are never read
        // as a character.
        if (Color.alpha(pixel) != 255) {
            return 0;
        }
        for (int i = 0; i < FONT_CHARACTERS.length(); i++) {
            // Colours of different cells differ by at least 45 in one channel, so a threshold of
            // 20 can match only one of them.
            if (distance(pixel, Color.rgb((i % 3) * 90, (i / 3) * 45, 0)) < 20) {
                return FONT_CHARACTERS.charAt(i);
            }
        }
        return 0;
    }

    /** The characters drawn along one row, read by their colours. */
    private String readText(int row) {
        StringBuilder text = new StringBuilder();
        char last = 0;
        int run = 0;
        for (int x = 0; x < screen.bitmap.getWidth(); x++) {
            char c = glyphAt(screen.bitmap.getPixel(x, row));
            // Any change of colour, including a gap, restarts the run at 1.
            run = c == last ? run + 1 : 1;
            last = c;
            if (run == 6 && c != 0) {
                text.append(c);
            }
        }
        return text.toString();
    }

    /** The first and last column of the row that a glyph covers. */
    private int[] textExtent(int row) {
        int first = -1;
        int last = -1;
        for (int x = 0; x < screen.bitmap.getWidth(); x++) {
            if (glyphAt(screen.bitmap.getPixel(x, row)) != 0) {
                first = first < 0 ? x : first;
                last = x;
            }
        }
        return new int[] {first, last};
    }
}

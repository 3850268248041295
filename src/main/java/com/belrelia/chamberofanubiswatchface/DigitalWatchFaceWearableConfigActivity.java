/*
 * Names the three complication slots; per the tests, their declaration order matches complication
 * ids 0, 1 and 2.
 */
package com.belrelia.chamberofanubiswatchface;

/**
 * Holds the complication locations of the settings screen; AnalogWatchFaceService maps each to
 * its complication id and supported types.
 */
public class DigitalWatchFaceWearableConfigActivity {

    public enum ComplicationLocation {
        LEFT,
        CENTER,
        RIGHT
    }
}

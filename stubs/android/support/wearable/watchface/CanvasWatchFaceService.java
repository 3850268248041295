/*
 * Stand-in for the Wear support library's CanvasWatchFaceService (not served by any registry
 * here). The host, Wear OS, is not rebuilt: this keeps the state that the host reports to an
 * engine (visibility, ambient mode) and draws a frame on the engine's surface on invalidate().
 */
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.support.wearable.complications.ComplicationData;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends WallpaperService {

    @Override
    public abstract Engine onCreateEngine();

    public class Engine extends WallpaperService.Engine {
        public static final int TAP_TYPE_TOUCH = 0;
        public static final int TAP_TYPE_TOUCH_CANCEL = 1;
        public static final int TAP_TYPE_TAP = 2;
        public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
        public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";

        private SurfaceHolder holder;
        private boolean visible;
        private boolean inAmbientMode;
        private WatchFaceStyle watchFaceStyle;
        private int[] activeComplicationIds = new int[0];

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            holder = surfaceHolder;
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            super.onSurfaceChanged(surfaceHolder, format, width, height);
            holder = surfaceHolder;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            this.visible = visible;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            this.inAmbientMode = inAmbientMode;
        }

        public boolean isInAmbientMode() {
            return inAmbientMode;
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTimeTick() {
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }

        public void onComplicationDataUpdate(int complicationId, ComplicationData complicationData) {
        }

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
            this.watchFaceStyle = watchFaceStyle;
        }

        /** The host then sends data for these ids through onComplicationDataUpdate. */
        public void setActiveComplications(int... complicationIds) {
            // This stub only keeps the ids: nothing here ever calls onComplicationDataUpdate with
            // data for them.
            activeComplicationIds = complicationIds.clone();
        }

        /** Draws one frame now on the surface given to onCreate. */
        public void invalidate() {
            // Unlike the library, which schedules a redraw, this stub draws at once on the
            // caller's thread.
            Canvas canvas = holder == null ? null : holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                onDraw(canvas, holder.getSurfaceFrame());
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }
    }
}

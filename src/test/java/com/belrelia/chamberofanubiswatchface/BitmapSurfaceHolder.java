/*
 * A SurfaceHolder that hands out a Canvas over one ARGB Bitmap and counts each posted frame. The
 * engine draws between lockCanvas and unlockCanvasAndPost, and the tests then read pixels and
 * framesPosted directly; the other callbacks do nothing.
 */
package com.belrelia.chamberofanubiswatchface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/** The watch's screen for the example and the tests: a surface that draws into a Bitmap. */
class BitmapSurfaceHolder implements SurfaceHolder {
    final Bitmap bitmap;
    int framesPosted;

    BitmapSurfaceHolder(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public Canvas lockCanvas() {
        // Clears to fully transparent before every frame, so nothing from the last frame stays;
        // unpainted pixels fail glyphAt's opacity check.
        bitmap.eraseColor(0);
        return new Canvas(bitmap);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        // The pixels are already in the bitmap by now; posting only counts the frame.
        framesPosted++;
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override public void addCallback(Callback callback) { }
    @Override public void removeCallback(Callback callback) { }
    @Override public boolean isCreating() { return false; }
    @Override public void setType(int type) { }
    @Override public void setFixedSize(int width, int height) { }
    @Override public void setSizeFromLayout() { }
    @Override public void setFormat(int format) { }
    @Override public void setKeepScreenOn(boolean screenOn) { }
    @Override public Surface getSurface() { return null; }
}

/*
 * Stand-in for the Wear support library's ComplicationDrawable (not served by any registry here):
 * a plain renderer of complication data in its bounds, in the active colours or, in ambient
 * mode, the ambient ones.
 */
package android.support.wearable.complications.rendering;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.support.wearable.complications.ComplicationData;

public class ComplicationDrawable extends Drawable {
    public static final int BORDER_STYLE_NONE = 0;
    public static final int BORDER_STYLE_SOLID = 1;

    /** The colours and border of one mode. */
    private static class Style {
        /**
         * Every colour of both modes starts at 0, fully transparent, so text, icons and background
         * stay invisible until their setters run, whereas the library's drawable has visible
         * default colours.
         */
        int backgroundColor;
        int borderColor;
        int borderStyle = BORDER_STYLE_SOLID;
        int borderWidth;
        int borderDashWidth;
        int borderDashGap;
        int iconColor;
        int textColor;
        int titleColor;
        int rangedValuePrimaryColor;
        int rangedValueSecondaryColor;
    }

    private final Style active = new Style();
    private final Style ambient = new Style();
    private final Paint paint = new Paint();
    private Context context;
    private ComplicationData complicationData;
    private boolean inAmbientMode;
    private boolean burnInProtection;

    public ComplicationDrawable(Context context) {
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setComplicationData(ComplicationData complicationData) {
        this.complicationData = complicationData;
        invalidateSelf();
    }

    public void setInAmbientMode(boolean inAmbientMode) {
        this.inAmbientMode = inAmbientMode;
        invalidateSelf();
    }

    /** With burn-in protection, ambient mode draws no background. */
    public void setBurnInProtection(boolean burnInProtection) {
        this.burnInProtection = burnInProtection;
    }

    public void setBackgroundColorActive(int color) { active.backgroundColor = color; }
    public void setBackgroundColorAmbient(int color) { ambient.backgroundColor = color; }
    public void setBorderColorActive(int color) { active.borderColor = color; }
    public void setBorderColorAmbient(int color) { ambient.borderColor = color; }
    public void setBorderStyleActive(int style) { active.borderStyle = style; }
    public void setBorderStyleAmbient(int style) { ambient.borderStyle = style; }
    public void setBorderWidthActive(int width) { active.borderWidth = width; }
    public void setBorderWidthAmbient(int width) { ambient.borderWidth = width; }
    /** Dash sizes apply to a dashed border only; this stand-in draws solid ones. */
    public void setBorderDashWidthActive(int width) { active.borderDashWidth = width; }
    public void setBorderDashWidthAmbient(int width) { ambient.borderDashWidth = width; }
    public void setBorderDashGapActive(int gap) { active.borderDashGap = gap; }
    public void setBorderDashGapAmbient(int gap) { ambient.borderDashGap = gap; }
    public void setIconColorActive(int color) { active.iconColor = color; }
    public void setIconColorAmbient(int color) { ambient.iconColor = color; }
    public void setTextColorActive(int color) { active.textColor = color; }
    public void setTextColorAmbient(int color) { ambient.textColor = color; }
    public void setTitleColorActive(int color) { active.titleColor = color; }
    public void setTitleColorAmbient(int color) { ambient.titleColor = color; }
    public void setRangedValuePrimaryColorActive(int color) { active.rangedValuePrimaryColor = color; }
    public void setRangedValuePrimaryColorAmbient(int color) { ambient.rangedValuePrimaryColor = color; }
    public void setRangedValueSecondaryColorActive(int color) { active.rangedValueSecondaryColor = color; }
    public void setRangedValueSecondaryColorAmbient(int color) { ambient.rangedValueSecondaryColor = color; }

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, System.currentTimeMillis());
    }

    /** Draws nothing without data, or for data that is inactive then, empty or not set up. */
    public void draw(Canvas canvas, long currentTimeMillis) {
        ComplicationData data = complicationData;
        if (data == null || !data.isActive(currentTimeMillis)
                || data.getType() == ComplicationData.TYPE_EMPTY
                || data.getType() == ComplicationData.TYPE_NO_DATA
                || data.getType() == ComplicationData.TYPE_NOT_CONFIGURED) {
            return;
        }
        Style style = inAmbientMode ? ambient : active;
        Rect bounds = getBounds();
        paint.reset();
        paint.setAntiAlias(true);
        if (!(inAmbientMode && burnInProtection)) {
            paint.setColor(style.backgroundColor);
            canvas.drawRect(bounds, paint);
        }
        RectF inner = new RectF(bounds);
        if (style.borderStyle != BORDER_STYLE_NONE && style.borderWidth > 0) {
            inner.inset(style.borderWidth / 2f, style.borderWidth / 2f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(style.borderWidth);
            paint.setColor(style.borderColor);
            canvas.drawRect(inner, paint);
            inner.inset(style.borderWidth / 2f, style.borderWidth / 2f);
        }
        // Only these four types draw content in this stub; others, such as long text or a large
        // image, get just the background and border here, while the library's drawable renders
        // those types too.
        switch (data.getType()) {
            case ComplicationData.TYPE_RANGED_VALUE:
                float ring = inner.height() / 10f;
                RectF arc = new RectF(inner);
                arc.inset(ring / 2f, ring / 2f);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(ring);
                paint.setColor(style.rangedValueSecondaryColor);
                canvas.drawArc(arc, -90, 360, false, paint);
                float range = data.getMaxValue() - data.getMinValue();
                float part = range <= 0 ? 0 : (data.getValue() - data.getMinValue()) / range;
                paint.setColor(style.rangedValuePrimaryColor);
                canvas.drawArc(arc, -90, 360 * Math.max(0, Math.min(1, part)), false, paint);
                drawText(canvas, inner, data.getShortText(), data.getShortTitle(), style);
                break;
            case ComplicationData.TYPE_SHORT_TEXT:
                drawText(canvas, inner, data.getShortText(), data.getShortTitle(), style);
                break;
            case ComplicationData.TYPE_ICON:
                drawIcon(canvas, inner, data.getIcon(), style.iconColor);
                break;
            case ComplicationData.TYPE_SMALL_IMAGE:
                drawIcon(canvas, inner, data.getSmallImage(), style.iconColor);
                break;
        }
    }

    private void drawText(Canvas canvas, RectF area, CharSequence text, CharSequence title,
            Style style) {
        if (text == null) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(area.height() / 4f);
        float baseline = title == null ? area.centerY() + paint.getTextSize() / 3f : area.centerY();
        paint.setColor(style.textColor);
        canvas.drawText(text.toString(), area.centerX(), baseline, paint);
        if (title != null) {
            paint.setColor(style.titleColor);
            canvas.drawText(title.toString(), area.centerX(), baseline + paint.getTextSize(), paint);
        }
    }

    private void drawIcon(Canvas canvas, RectF area, Icon icon, int color) {
        Drawable drawable = icon == null ? null : icon.loadDrawable(context);
        if (drawable == null) {
            return;
        }
        Rect place = new Rect();
        area.round(place);
        place.inset(place.width() / 4, place.height() / 4);
        drawable.setTint(color);
        drawable.setBounds(place);
        drawable.draw(canvas);
    }

    /** The colours come from the setters above; no one sets an alpha or a filter here. */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

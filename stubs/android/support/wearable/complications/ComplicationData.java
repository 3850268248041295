/*
 * Stand-in for the Wear support library's ComplicationData (not served by any registry here):
 * what a complication provider sends, with the Builder that the host's part (the example and the
 * tests) uses to send it.
 */
package android.support.wearable.complications;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;

public class ComplicationData {
    public static final int TYPE_NOT_CONFIGURED = 1;
    public static final int TYPE_EMPTY = 2;
    public static final int TYPE_SHORT_TEXT = 3;
    public static final int TYPE_RANGED_VALUE = 5;
    public static final int TYPE_ICON = 6;
    public static final int TYPE_SMALL_IMAGE = 7;
    public static final int TYPE_NO_PERMISSION = 9;
    public static final int TYPE_NO_DATA = 10;

    private final int type;
    private final CharSequence shortText;
    private final CharSequence shortTitle;
    private final float value;
    private final float minValue;
    private final float maxValue;
    private final Icon icon;
    private final Icon smallImage;
    private final PendingIntent tapAction;
    private final long endTime;

    private ComplicationData(Builder builder) {
        type = builder.type;
        shortText = builder.shortText;
        shortTitle = builder.shortTitle;
        value = builder.value;
        minValue = builder.minValue;
        maxValue = builder.maxValue;
        icon = builder.icon;
        smallImage = builder.smallImage;
        tapAction = builder.tapAction;
        endTime = builder.endTime;
    }

    public int getType() {
        return type;
    }

    /** Whether the data is to be shown at that time: until its end time. */
    public boolean isActive(long currentTimeMillis) {
        return currentTimeMillis <= endTime;
    }

    public CharSequence getShortText() {
        return shortText;
    }

    public CharSequence getShortTitle() {
        return shortTitle;
    }

    public float getValue() {
        return value;
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public Icon getIcon() {
        return icon;
    }

    public Icon getSmallImage() {
        return smallImage;
    }

    public PendingIntent getTapAction() {
        return tapAction;
    }

    public static final class Builder {
        private final int type;
        private CharSequence shortText;
        private CharSequence shortTitle;
        private float value;
        private float minValue;
        private float maxValue;
        private Icon icon;
        private Icon smallImage;
        private PendingIntent tapAction;
        private long endTime = Long.MAX_VALUE;

        public Builder(int type) {
            this.type = type;
        }

        public Builder setShortText(CharSequence text) {
            shortText = text;
            return this;
        }

        public Builder setShortTitle(CharSequence title) {
            shortTitle = title;
            return this;
        }

        public Builder setValue(float value) {
            this.value = value;
            return this;
        }

        public Builder setMinValue(float minValue) {
            this.minValue = minValue;
            return this;
        }

        public Builder setMaxValue(float maxValue) {
            this.maxValue = maxValue;
            return this;
        }

        public Builder setIcon(Icon icon) {
            this.icon = icon;
            return this;
        }

        public Builder setSmallImage(Icon smallImage) {
            this.smallImage = smallImage;
            return this;
        }

        public Builder setTapAction(PendingIntent tapAction) {
            this.tapAction = tapAction;
            return this;
        }

        public Builder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        /**
         * The real Builder's build throws IllegalStateException when a field the type requires is
         * missing, such as short text for TYPE_SHORT_TEXT; this stub builds any combination of
         * fields without checking.
         */
        public ComplicationData build() {
            return new ComplicationData(this);
        }
    }
}

/*
 * Stand-in for the Wear support library's WatchFaceStyle (not served by any registry here): the
 * values a face asks the host for. No host reads them here.
 */
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {
    public static final int PEEK_MODE_SHORT = 1;
    public static final int BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;

    final int cardPeekMode;
    final int backgroundVisibility;
    final boolean showSystemUiTime;
    final boolean acceptsTapEvents;

    WatchFaceStyle(Builder builder) {
        cardPeekMode = builder.cardPeekMode;
        backgroundVisibility = builder.backgroundVisibility;
        showSystemUiTime = builder.showSystemUiTime;
        acceptsTapEvents = builder.acceptsTapEvents;
    }

    public static class Builder {
        private int cardPeekMode;
        private int backgroundVisibility;
        private boolean showSystemUiTime = true;
        private boolean acceptsTapEvents;

        /**
         * The service is ignored here; the library's builder records its component in the style.
         */
        public Builder(Service service) {
        }

        public Builder setCardPeekMode(int peekMode) {
            cardPeekMode = peekMode;
            return this;
        }

        public Builder setBackgroundVisibility(int visibility) {
            backgroundVisibility = visibility;
            return this;
        }

        public Builder setShowSystemUiTime(boolean show) {
            showSystemUiTime = show;
            return this;
        }

        public Builder setAcceptsTapEvents(boolean accepts) {
            acceptsTapEvents = accepts;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(this);
        }
    }
}

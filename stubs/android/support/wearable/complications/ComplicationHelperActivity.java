/*
 * Stand-in for the Wear support library's ComplicationHelperActivity (not served by any registry
 * here): the screen through which the host asks the user to let a watch face receive
 * complication data. The host's permission dialog is not rebuilt.
 */
package android.support.wearable.complications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ComplicationHelperActivity extends Activity {
    public static final String ACTION_REQUEST_PERMISSION =
            "android.support.wearable.complications.ACTION_REQUEST_PERMISSION";
    public static final String EXTRA_WATCH_FACE_COMPONENT =
            "android.support.wearable.complications.EXTRA_WATCH_FACE_COMPONENT";

    /** An intent that starts this activity for that watch face; a service starts it, hence NEW_TASK. */
    public static Intent createPermissionRequestHelperIntent(
            Context context, ComponentName watchFace) {
        Intent intent = new Intent(context, ComplicationHelperActivity.class);
        intent.setAction(ACTION_REQUEST_PERMISSION);
        intent.putExtra(EXTRA_WATCH_FACE_COMPONENT, watchFace);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}

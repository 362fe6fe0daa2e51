package com.bridavel.europiel.helpers;

import android.view.View;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;

// Shows or hides the progress overlay of the main activity and tracks whether touches are allowed
public class ProgressHUD {

    /**
     * One shared flag. Show sets it to false and hide sets it to true. Calls are not counted, so
     * the first hide re-enables touches even if several shows are still pending.
     */
    private static boolean isTouchable = true;

    public static boolean isTouchable() {
        return isTouchable;
    }

    public static void setTouchable(boolean touchable) {
        isTouchable = touchable;
    }

    public static void showDummyProcessing(MainActivity activity) {
        activity.findViewById(R.id.viewProgress).setVisibility(View.VISIBLE);
        setTouchable(false);
    }

    public static void hideDummyProcessing(MainActivity activity) {
        activity.findViewById(R.id.viewProgress).setVisibility(View.INVISIBLE);
        setTouchable(true);
    }
}

package sdk.client.support;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtils {
    // A dialog started with FLAG_ACTIVITY_NEW_TASK is its task's root: closing it brings the game back.
    public static void onActivityFinish(Activity activity) {
        if (!activity.isTaskRoot()) return;
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launch != null) activity.startActivity(launch);
    }
}

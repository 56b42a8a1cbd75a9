/*
 * Registers an application-wide lifecycle listener that acts only on the final destruction of the
 * one activity given to r, passing that activity to t.c; every other lifecycle event is ignored.
 * Each call of r adds another listener, and this code never unregisters any.
 */
package com.zenbevio.my;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zenbevio.lifecycle.t;

public class p {
    // Watches the activity: once it is destroyed while finishing, the process ends.
    public static void r(final Activity watched) {
        watched.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                // Callbacks fire for every activity of the application, so the identity check
                // picks out the watched one; isFinishing tells a close apart from a destroy by the
                // system, and isChangingConfigurations leaves out a recreation such as a rotation.
                if (activity == watched && activity.isFinishing() && !activity.isChangingConfigurations()) {
                    t.c(activity);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}

package loader.core.install;

import android.app.Activity;

/** Stand-in for the distributor's packer loader: nothing is packed in this build, so there is nothing to install. */
public class ComponentInstaller {
    public static void install(Activity activity) {
    }
}

package com.android;

import android.app.Activity;
import android.widget.Toast;

/** Stand-in for the distributor's notice SDK: shows the notice text as a long Toast. */
public class Td {
    public static void init(Activity activity, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }
}

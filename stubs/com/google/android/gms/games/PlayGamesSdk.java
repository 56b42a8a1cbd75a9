package com.google.android.gms.games;

import android.content.Context;

/** Stand-in for Google Play Games' PlayGamesSdk (not served): there is nothing to set up. */
public class PlayGamesSdk {
    public static void initialize(Context context) {
    }
}

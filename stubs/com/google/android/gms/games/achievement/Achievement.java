/*
 * Holds one achievement's id, state and step count, fixed when built.
 */
package com.google.android.gms.games.achievement;

/** Stand-in for Google Play Games' Achievement: one of the player's achievements. */
public class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String id;
    private final int state;
    private final int currentSteps;

    public Achievement(String id, int state, int currentSteps) {
        this.id = id;
        this.state = state;
        this.currentSteps = currentSteps;
    }

    public String getAchievementId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }
}

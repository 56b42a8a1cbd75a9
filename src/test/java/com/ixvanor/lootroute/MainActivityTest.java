/*
 * Robolectric tests of the game activity, each launched through Start.launch with the package's
 * launch intent. They assert on what the activity leaves behind: the latest toast, window
 * attributes, the shadow audio manager's focus requests, lines logged under the engine's tag,
 * achievements held by the Play Games achievements client and messages waiting on the main looper.
 * log and player turn log items and achievements into strings, so a whole sequence is checked with
 * one assertEquals.
 */
package com.ixvanor.lootroute;

import static android.os.Looper.getMainLooper;
import static com.ixvanor.lootroute.Start.launch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.achievement.Achievement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A mask of both bars; masking the requested visible types with it gives 0 only when neither
     * bar is requested visible.
     */
    private static final int BARS = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();

    /**
     * Messages of one tag that start with prefix, in logged order; an empty prefix keeps them all.
     */
    private static List<String> log(String tag, String prefix) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.startsWith(prefix)) lines.add(item.msg);
        return lines;
    }

    /**
     * One string per loaded achievement, such as "early unlocked" or "early_steps steps 7";
     * AchievementsClient lists unlocked ids first, in unlock order, then ids that have only steps.
     */
    private static List<String> player(MainActivity game) {
        List<String> achievements = new ArrayList<>();
        for (Achievement a : PlayGames.getAchievementsClient(game).load(false).getResult().get()) {
            achievements.add(a.getAchievementId() + (a.getState() == Achievement.STATE_UNLOCKED ? " unlocked" : " steps " + a.getCurrentSteps()));
        }
        return achievements;
    }

    @Test
    public void startShowsNoticeAndHidesSystemBarsAgainOnFocus() {
        ActivityController<MainActivity> controller = launch().setup();
        MainActivity game = controller.get();
        assertEquals("更多哥布林与齿轮系列游戏可前往虫虫助手下载", ShadowToast.getTextOfLatestToast());
        assertEquals(R.style.Theme_LootRoute, (int) shadowOf(game).callGetThemeResId());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, game.getWindow().getAttributes().layoutInDisplayCutoutMode);
        WindowInsetsController bars = game.getWindow().getInsetsController();
        assertEquals(0, bars.getRequestedVisibleTypes() & BARS);
        // Showing the bars by hand and then regaining focus checks that focus hides them again.
        bars.show(BARS);
        controller.windowFocusChanged(true);
        assertEquals(0, bars.getRequestedVisibleTypes() & BARS);
    }

    @Test
    public void audioFocusIsToldToTheEngineAndAbandonedOnPause() {
        ActivityController<MainActivity> controller = launch().setup();
        ShadowAudioManager audio = shadowOf(controller.get().getSystemService(AudioManager.class));
        ShadowAudioManager.AudioFocusRequest request = audio.getLastAudioFocusRequest();
        assertEquals(AudioAttributes.USAGE_GAME, request.audioFocusRequest.getAudioAttributes().getUsage());
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // Four lines for three changes: the test expects the first true from the grant at setup, a
        // can-duck loss to count as still holding focus and the other two losses as not.
        assertEquals(List.of("audio focus true", "audio focus false", "audio focus true", "audio focus false"), log("lootroute-engine", "audio"));

        controller.pause();
        assertSame(request.audioFocusRequest, audio.getLastAbandonedAudioFocusRequest());
        // Not granted at once: the engine hears nothing until the listener is called.
        ShadowLog.clear();
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_DELAYED);
        controller.resume();
        assertEquals(List.of(), log("lootroute-engine", "audio"));
    }

    @Test
    public void achievementsBeforeSignInAreSentAfterItAndUnlockedIdsReachTheEngine() {
        // Created but not started: achievement calls made now must wait for sign-in, so none
        // reaches the client yet.
        ActivityController<MainActivity> controller = launch().create();
        MainActivity game = controller.get();
        game.playUnlock("early");
        game.playSetSteps("early_steps", 3);
        game.playSetSteps("early_steps", 7);
        // The counts 3, 7 and 5 must end as 7, the highest one sent.
        game.playSetSteps("early_steps", 5);
        assertEquals(List.of(), player(game));

        controller.start().resume();
        shadowOf(getMainLooper()).idle();
        game.playUnlock("late");
        game.playSetSteps("late_steps", 2);
        game.playSetSteps("zero_steps", 0);
        // zero_steps is missing from the expected list, so a count of 0 must not be sent to the
        // client.
        assertEquals(List.of("early unlocked", "late unlocked", "early_steps steps 7", "late_steps steps 2"), player(game));

        ShadowLog.clear();
        // A second launch signs in again; the ids unlocked so far must reach the engine as one log
        // line.
        launch().setup();
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("achievements unlocked: early late"), log("lootroute-engine", "achievements"));
    }

    @Test
    public void reviewWithoutPlayStoreLogsOneLine() {
        MainActivity game = launch().setup().get();
        game.requestReview("com.ixvanor.lootroute");
        shadowOf(getMainLooper()).idle();
        // Robolectric has no Play Store, so the review request fails and exactly one line naming
        // the package is logged under the "lootroute" tag.
        assertEquals(List.of("requestReviewFlow failed (com.ixvanor.lootroute)"), log("lootroute", ""));
    }

    @Test
    public void openUrlStartsActionView() {
        MainActivity game = launch().setup().get();
        game.openUrl("https://example.com/lootroute");
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/lootroute"), started.getData());
    }

    /**
     * Dumps the main looper's queue as text and looks for a message whose callback is the
     * anonymous class t$1.
     */
    private static boolean exitPosted() {
        StringBuilder queue = new StringBuilder();
        getMainLooper().dump(queue::append, "");
        return queue.toString().contains("callback=com.zenbevio.lifecycle.t$1");
    }

    @Test
    public void closingTheGameEndsItsProcessButADestroyWithoutFinishingDoesNot() {
        ActivityController<MainActivity> kept = launch().setup();
        // Idling first runs what setup posted, so a later match can only come from the destroy.
        shadowOf(getMainLooper()).idle();
        // Destroyed without finish, as when the system reclaims the activity: isFinishing stays
        // false, so nothing is posted.
        kept.pause().stop().destroy();
        assertFalse(exitPosted());

        ActivityController<MainActivity> closed = launch().setup();
        shadowOf(getMainLooper()).idle();
        closed.get().finish();
        closed.pause().stop().destroy();
        assertTrue(exitPosted());
        // Drop the posted System.exit(0) so that it doesn't end the test JVM.
        shadowOf(getMainLooper().getQueue()).reset();
    }
}

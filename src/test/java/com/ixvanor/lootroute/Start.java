/*
 * Runs the game and the update dialog under Robolectric and prints what each shows instead of
 * asserting, so the two tests serve as a way to watch them; launch, views and text are also the
 * helpers the other test classes import. game walks through the notice, window setup, audio focus,
 * achievements, review, a url and pause; update opens the dialog with a browser url and presses
 * both of its buttons.
 */
package com.ixvanor.lootroute;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.TextView;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.achievement.Achievement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import sdk.client.model.UpdateInfo;
import welvinia.muj.update.UpdateDialogActivity;

/** The start, with Robolectric as the host: Start#game runs the game, Start#update the update dialog; both print what they show. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void game() {
        // Sends logged lines to standard output, so the engine's log lines appear among the
        // prints.
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> controller = launch().setup();
        MainActivity game = controller.get();
        // Runs what setup posted to the main looper before anything is read.
        shadowOf(getMainLooper()).idle();
        int bars = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
        ShadowAudioManager audio = shadowOf(game.getSystemService(AudioManager.class));
        System.out.println("notice: " + ShadowToast.getTextOfLatestToast()
                + "\ndisplay cutout mode: " + game.getWindow().getAttributes().layoutInDisplayCutoutMode + " (1 = SHORT_EDGES)"
                + "\nstatus and navigation bars hidden: " + ((game.getWindow().getInsetsController().getRequestedVisibleTypes() & bars) == 0)
                + "\naudio focus requested: " + audio.getLastAudioFocusRequest().audioFocusRequest);

        game.playUnlock("first_route");
        game.playSetSteps("hundred_loots", 42);
        // An unlocked id prints state 0 (STATE_UNLOCKED) and an id with only steps prints state 1
        // (STATE_REVEALED).
        for (Achievement a : PlayGames.getAchievementsClient(game).load(false).getResult().get()) {
            System.out.println("Play Games: " + a.getAchievementId() + " state " + a.getState() + " steps " + a.getCurrentSteps());
        }
        game.requestReview(game.getPackageName());
        shadowOf(getMainLooper()).idle();
        game.openUrl("https://example.com/lootroute");
        System.out.println("openUrl started: " + shadowOf(game).getNextStartedActivity().getData());
        controller.pause();
        System.out.println("focus request abandoned on pause: " + (audio.getLastAbandonedAudioFocusRequest() != null));
    }

    @Test
    public void update() {
        UpdateDialogActivity.start(app, new UpdateInfo("1.2.0", "修复了若干问题", "https://example.com/lootroute", null, null, null));
        // Robolectric records the started intent instead of launching it, so the dialog is built
        // from that recorded intent.
        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        for (TextView view : views(dialog.getWindow().getDecorView(), TextView.class)) System.out.println("shows: " + view.getText());
        // The info has a url and no market package, so 更新 starts a browser intent for that url.
        text(dialog, "更新").performClick();
        System.out.println("更新 opened: " + shadowOf(dialog).getNextStartedActivity().getData());
        text(dialog, "取消").performClick();
        // As the dialog's own test checks, closing it starts the game's launch intent, so the
        // component printed is the game's.
        System.out.println("取消 closed it: " + dialog.isFinishing() + ", back to " + shadowOf(dialog).getNextStartedActivity().getComponent());
    }

    /**
     * Uses the package's launch intent, as the home screen would, and returns the controller
     * before any lifecycle step, so callers choose setup() or only create().
     */
    public static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Depth-first, each root before its children; isInstance also matches subclasses, so buttons
     * are found as TextViews.
     */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    public static TextView text(Activity activity, String text) {
        for (TextView view : views(activity.getWindow().getDecorView(), TextView.class)) {
            if (view.getText().toString().equals(text)) return view;
        }
        // No match gives null, so a missing label fails as a NullPointerException at the caller's
        // performClick.
        return null;
    }
}

/*
 * Hosts the native game, loaded from the lootroute library, inside GameActivity. It keeps the
 * window full-screen and immersive, holds game audio focus while resumed, and serves the public
 * entry points for achievements, in-app review and opening links. Each entry point hops to the UI
 * thread first, and Java reports back through the two native callbacks. Achievement calls made
 * before sign-in is confirmed are queued in pgsPendingUnlocks and pgsPendingSteps, then flushed
 * once by onPlayGamesSignedIn. If the project id resource is not all digits, pgsEnabled stays
 * false and every achievement call is dropped.
 */
package com.ixvanor.lootroute;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import com.android.Td;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.androidgamesdk.GameActivity;
import com.zenbevio.my.p;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import loader.core.install.ComponentInstaller;

public class MainActivity extends GameActivity {
    static {
        // Runs once when the class initializes, before any instance exists, so the native methods
        // declared below can bind to this library; if the library cannot be loaded, class
        // initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("lootroute");
    }

    private AudioManager audioManager;
    /**
     * Non-null from the request in onResume until the next onPause, which uses null to tell that
     * nothing is left to abandon.
     */
    private AudioFocusRequest focusRequest;

    // Google Play Games 成就接入：仅当 game_services_project_id 配为纯数字时才启用
    private boolean pgsEnabled;
    /**
     * Set once and never cleared, so the flush in onPlayGamesSignedIn runs at most once per
     * activity instance.
     */
    private boolean pgsAuthed;
    // 登录前解锁的成就 ID：先挂起，登录完成后补发
    private final LinkedHashSet<String> pgsPendingUnlocks = new LinkedHashSet<>();
    // 累计成就的最新进度（成就ID→步数）：未授权期间只保留最高值，授权后补发
    private final HashMap<String, Integer> pgsPendingSteps = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These three calls run before super.onCreate, so they happen ahead of any setup the
        // GameActivity base does there.
        Td.init(this, "更多哥布林与齿轮系列游戏可前往虫虫助手下载");
        p.r(this);
        ComponentInstaller.install(this);

        super.onCreate(savedInstanceState);

        // 允许内容延伸进刘海/挖孔所在的短边区域
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Set before hideSystemBars so the full-screen layout also reaches into a notch or
        // hole-punch area on the short edges.
        attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(attributes);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // 隐藏状态栏/导航栏
        hideSystemBars();

        initPlayGames();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Bars can come back while the window lacks focus, so they are hidden again each time
        // focus returns.
        if (hasFocus) hideSystemBars();
    }

    // 回到前台时重新申请音频焦点
    @Override
    protected void onResume() {
        super.onResume();
        requestGameAudioFocus();
    }

    // 暂停时放弃音频焦点（与 onResume 对称）
    @Override
    protected void onPause() {
        super.onPause();
        // The null check makes a second pause, or a pause with no request made since, do nothing.
        if (focusRequest != null) {
            audioManager.abandonAudioFocusRequest(focusRequest);
            focusRequest = null;
        }
    }

    private void requestGameAudioFocus() {
        AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // Maps focus changes to a flag: GAIN and LOSS_TRANSIENT_CAN_DUCK give true, while LOSS and
        // LOSS_TRANSIENT give false, so native audio pauses only on a full or transient loss.
        focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(attrs)
                // 获得焦点或可降低音量继续播放时通知 true，其余焦点变化通知 false
                .setOnAudioFocusChangeListener(focusChange -> nativeOnAudioFocusChange(
                        focusChange == AudioManager.AUDIOFOCUS_GAIN
                                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK))
                .build();
        // On a FAILED result native code gets no call here, and focusRequest is still kept so
        // onPause abandons it.
        if (audioManager.requestAudioFocus(focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // 请求立即获准时不会触发回调，这里主动通知一次
            nativeOnAudioFocusChange(true);
        }
    }

    private native void nativeOnAudioFocusChange(boolean hasFocus);

    private void hideSystemBars() {
        // API 30 and above use WindowInsetsController; older versions fall back to the system UI
        // visibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 让内容铺满整屏
            getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController ctl = getWindow().getInsetsController();
            if (ctl != null) {
                ctl.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                // 下滑时临时露出系统栏，之后自动收起
                ctl.setSystemBarsBehavior(
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            // 旧版本：用 systemUiVisibility 进入沉浸模式
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    // 未配项目ID → 直接返回；project_id 为纯数字时才启用
    private void initPlayGames() {
        String projectId = getString(R.string.game_services_project_id).trim();
        // The value is trimmed and then must be all digits: " 12345 " enables Play Games, while an
        // empty or "abc-1" value returns before the SDK is initialized.
        if (projectId.isEmpty() || !projectId.matches("[0-9]+")) return;
        pgsEnabled = true;
        // 检查是否已登录，已登录则处理成就
        PlayGamesSdk.initialize(this);
        GamesSignInClient signIn = PlayGames.getGamesSignInClient(this);
        // Only a successful and authenticated result leads on; otherwise pgsAuthed stays false and
        // queued achievements stay pending, since nothing else here calls onPlayGamesSignedIn.
        signIn.isAuthenticated().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                onPlayGamesSignedIn();
            }
        });
    }

    // 登录就绪后的统一入口 → 补发登录前累积的成就并回传已解锁成就
    private void onPlayGamesSignedIn() {
        // Guards against a second flush if sign-in is reported twice.
        if (pgsAuthed) return;
        pgsAuthed = true;
        AchievementsClient client = PlayGames.getAchievementsClient(this);
        // 登录成功后把已解锁成就推回 JNI
        client.load(false).addOnCompleteListener(task -> {
            ArrayList<String> ids = new ArrayList<>();
            if (task.isSuccessful() && task.getResult() != null) {
                AchievementBuffer buf = task.getResult().get();
                if (buf != null) {
                    for (Achievement a : buf) {
                        if (a.getState() == Achievement.STATE_UNLOCKED) ids.add(a.getAchievementId());
                    }
                    buf.release();
                }
            }
            nativeOnPlayAchievementsLoaded(ids.toArray(new String[0]));
        });
        // The queued calls are sent right after the load starts, without waiting for its result.
        for (String achievementId : pgsPendingUnlocks) {
            client.unlock(achievementId);
        }
        pgsPendingUnlocks.clear();
        for (Map.Entry<String, Integer> e : pgsPendingSteps.entrySet()) {
            client.setSteps(e.getKey(), e.getValue());
        }
        pgsPendingSteps.clear();
    }

    // 已解锁成就ID数组
    private native void nativeOnPlayAchievementsLoaded(String[] achievementIds);

    // 解锁普通成就（切到主线程执行）：未登录则挂起，登录完成后补发
    public void playUnlock(final String achievementId) {
        // Running on the UI thread keeps all reads and writes of the flags and the unsynchronized
        // pending collections on one thread, together with the Task listeners.
        runOnUiThread(() -> {
            if (!pgsEnabled) return;
            // The LinkedHashSet drops repeated ids and keeps them in the order they were first
            // unlocked.
            if (!pgsAuthed) { pgsPendingUnlocks.add(achievementId); return; }
            PlayGames.getAchievementsClient(this).unlock(achievementId);
        });
    }

    // 累计成就更新最新步数（每次传当前总步数）
    public void playSetSteps(final String achievementId, final int steps) {
        runOnUiThread(() -> {
            // A step count of zero or below is ignored.
            if (!pgsEnabled || steps <= 0) return;
            if (!pgsAuthed) {
                Integer prev = pgsPendingSteps.get(achievementId);
                // While unauthorized, only the highest count is kept: calls with 3, then 7, then 5
                // leave 7 queued. Once authorized, every value is sent as given.
                if (prev == null || steps > prev) pgsPendingSteps.put(achievementId, steps);
                return;
            }
            PlayGames.getAchievementsClient(this).setSteps(achievementId, steps);
        });
    }

    // Play 应用内评价：失败时只记一行日志
    public void requestReview(final String pkg) {
        runOnUiThread(() -> {
            try {
                ReviewManager manager = ReviewManagerFactory.create(this);
                // pkg appears only in the failure log; the review flow itself uses this activity.
                manager.requestReviewFlow().addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.w("lootroute", "requestReviewFlow failed (" + pkg + ")");
                        return;
                    }
                    manager.launchReviewFlow(this, task.getResult());
                });
            } catch (Exception e) {
                Log.w("lootroute", "requestReview threw: " + e);
            }
        });
    }

    // 用系统 ACTION_VIEW 打开链接
    public void openUrl(final String url) {
        runOnUiThread(() -> {
            try {
                // Any failure, such as no app able to handle the Uri, is swallowed, and nothing
                // happens.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception ignored) {
            }
        });
    }
}

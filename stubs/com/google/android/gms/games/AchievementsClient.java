package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Stand-in for Google Play Games' AchievementsClient: the signed-in player's unlocks and steps, kept in memory. */
public class AchievementsClient {
    private static final Set<String> unlocked = new LinkedHashSet<>();
    private static final Map<String, Integer> steps = new LinkedHashMap<>();

    public void unlock(String id) {
        unlocked.add(id);
    }

    // Steps only grow, as Play Games keeps the highest count it was sent.
    public void setSteps(String id, int count) {
        steps.merge(id, count, Math::max);
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        List<Achievement> list = new ArrayList<>();
        for (String id : unlocked) list.add(new Achievement(id, Achievement.STATE_UNLOCKED, steps.getOrDefault(id, 0)));
        for (String id : steps.keySet()) {
            if (!unlocked.contains(id)) list.add(new Achievement(id, Achievement.STATE_REVEALED, steps.get(id)));
        }
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(list)));
    }
}

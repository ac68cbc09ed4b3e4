/*
 * Stand-in for Play Games: Leaderboards.submitScore keeps the best score per board;
 * Achievements.unlock and increment keep their state; the get...Intent calls return plain intents.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
    public static final AchievementsApi Achievements = new AchievementsApi();

    private Games() {
    }

    public static final class LeaderboardsApi {
        private final Map<String, Long> bestScores = new HashMap<String, Long>();

        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Long best = bestScores.get(leaderboardId);
            // Higher always wins here; Play Games keeps a board's sort order, which may favour
            // lower scores.
            if (best == null || score > best) {
                bestScores.put(leaderboardId, score);
            }
        }

        public Long getBestScore(String leaderboardId) {
            return bestScores.get(leaderboardId);
        }

        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                    .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
        }

        public void reset() {
            bestScores.clear();
        }
    }

    public static final class AchievementsApi {
        private final Set<String> unlocked = new HashSet<String>();
        private final Map<String, Integer> steps = new HashMap<String, Integer>();

        public void unlock(GoogleApiClient client, String achievementId) {
            unlocked.add(achievementId);
        }

        public void increment(GoogleApiClient client, String achievementId, int numSteps) {
            Integer current = steps.get(achievementId);
            // No cap and no unlock on reaching the total, as Play Games does.
            steps.put(achievementId, (current == null ? 0 : current) + numSteps);
        }

        public boolean isUnlocked(String achievementId) {
            return unlocked.contains(achievementId);
        }

        public int getSteps(String achievementId) {
            Integer current = steps.get(achievementId);
            return current == null ? 0 : current;
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }

        public void reset() {
            unlocked.clear();
            steps.clear();
        }
    }
}

/*
 * Sends achievements and the best score to Google Play Games when the activity's client is
 * connected, and otherwise queues them in the default SharedPreferences. "pubAch" holds unlocked
 * ids, "pubAchInc" holds incremented ids, each with a running total stored under the id itself,
 * and "scoreSaved" holds the highest score. Save replays this queue to a client and then clears
 * the stored values. Below Honeycomb, offline results are not kept.
 */
package santa.pop;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class GameProgress {
	void PublishAchievement(GoogleApiClient mGoogleApiClient, String strId){
		
		// The connection test reads the activity's client, while the unlock goes through the
		// mGoogleApiClient argument.
		if(BubblesActivity._activity.mGoogleApiClient != null && BubblesActivity._activity.mGoogleApiClient.isConnected()){
			Games.Achievements.unlock(mGoogleApiClient, strId);
		}
		else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(BubblesActivity._activity);
			// copy: the set returned by getStringSet must not be modified
			Set<String> pubaAch = new HashSet<String>(prefs
					.getStringSet("pubAch", new HashSet<String>()));
			pubaAch.add(strId);
			Editor prefEditor = prefs.edit();
			prefEditor.putStringSet("pubAch", pubaAch);
			// commit writes synchronously, so the queued id is on disk before the method returns.
			prefEditor.commit();

		}
	}
	
	/**
	 * Offline, the increments add up: three calls with incr 5 store 15.
	 */
	void IncreamentAchievement(GoogleApiClient mGoogleApiClient, String strId, int incr){
		
		if(BubblesActivity._activity.mGoogleApiClient != null && BubblesActivity._activity.mGoogleApiClient.isConnected()){
			Games.Achievements.increment(mGoogleApiClient, strId, incr);
		}
		else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			 
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BubblesActivity._activity);
			// copy: the set returned by getStringSet must not be modified
			Set<String> pubaAch = new HashSet<String>(prefs
					.getStringSet("pubAchInc", new HashSet<String>()));
			pubaAch.add(strId);
			// The running total is stored under a key equal to the achievement id, so it shares
			// one namespace with "pubAch", "scoreSaved" and "FirstTime".
			int val = prefs.getInt(strId, 0);
			Editor prefEditor = prefs.edit();
			prefEditor.putStringSet("pubAchInc" , pubaAch);
			prefEditor.putInt(strId, val+incr);
			prefEditor.commit();

		}
	}
	
	void SubmitScore(GoogleApiClient mGoogleApiClient, int score){
		if(BubblesActivity._activity.mGoogleApiClient != null && BubblesActivity._activity.mGoogleApiClient.isConnected()){
			Games.Leaderboards.submitScore(mGoogleApiClient,
					BubblesActivity._activity.getResources().getString(R.string.leaderboard_best_scores), score);
		}
		else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BubblesActivity._activity);
			int val = prefs.getInt("scoreSaved", 0);
			// Only a higher score is kept: with 120 stored, 90 is ignored and 150 replaces it.
			if(score > val){
				Editor prefEditor = prefs.edit();
				prefEditor.putInt("scoreSaved", score);
				prefEditor.commit();
			}
			
		}
	}
	
	void Save(GoogleApiClient client){
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			
			
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(BubblesActivity._activity);
			// No copy is made here because the set is only iterated, not modified.
			Set<String> pubaAch = prefs.getStringSet("pubAch", new HashSet<String>());
			Iterator<String> it = pubaAch.iterator();
			while(it.hasNext())
			{
				// Save does not test whether the client is connected before replaying.
				Games.Achievements.unlock(client, it.next());
			}
			pubaAch = prefs.getStringSet("pubAchInc", new HashSet<String>());
			it = pubaAch.iterator();
			while(it.hasNext())
			{
				String ach = it.next();
				// Each id is incremented once by its accumulated total, for example 15 after three
				// offline calls of 5.
				Games.Achievements.increment(client, ach, prefs.getInt(ach, 0));
			}
			
			int val = prefs.getInt("scoreSaved", 0);
			
					// The stored score is submitted even when nothing was queued, in which case it
					// is 0.
					Games.Leaderboards.submitScore(client,
							BubblesActivity._activity.getResources().getString(R.string.leaderboard_best_scores), val);
			
			
			int firstTime = prefs.getInt("FirstTime", 0);
			Editor prefEditor = prefs.edit();
			// clear removes every key in the default preferences, not only the queued ones.
			// FirstTime is read beforehand and written back so it survives the clear.
			prefEditor.clear();
			
			prefEditor.putInt("FirstTime", firstTime);
			prefEditor.commit();
			
		}
	}
}

package santa.pop;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * This class extends Application and sets up required state for this instance
 * of the Application.
 */
public class BubblesApplication extends Application {

	// The following line should be changed to include the correct property id.
	private static final String PROPERTY_ID = "UA-00000000-0";

	private static final String TAG = "BubblesApplication";

	/**
	 * Enum used to identify the tracker that needs to be used for tracking.
	 * 
	 * A single tracker is usually enough for most purposes. In case you do need
	 * multiple trackers, storing them all in Application object helps ensure
	 * that they are created only once per application instance.
	 */
	public enum TrackerName {
		APP_TRACKER, // Tracker used only in this app.
		GLOBAL_TRACKER,
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	public static int GENERAL_TRACKER = 0;

	/**
	 * Synchronized so concurrent callers share one tracker per name; trackers are created lazily
	 * and cached for the life of the application.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {

		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker tracker;

			if (trackerId == TrackerName.APP_TRACKER) {
				// The app tracker is configured from the XML resource, while any other name uses
				// PROPERTY_ID.
				tracker = analytics.newTracker(R.xml.app_tracker);
			} else {
				tracker = analytics.newTracker(PROPERTY_ID);
			}

			mTrackers.put(trackerId, tracker);

		}
		return mTrackers.get(trackerId);
	}

}

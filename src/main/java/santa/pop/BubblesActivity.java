/*
 * Hosts the native game library and gives it static entry points, each of which forwards to the
 * single running instance kept in _activity; most of the work is posted to the UI thread. The
 * Google API client connects in onStart and disconnects in onStop. A leaderboard or achievements
 * request made while disconnected sets a pending flag and connects, and onConnected replays it.
 * The banner sits in a popup built at most once; cross-promotion callbacks hide and show it. D-pad
 * keys become direction codes passed to the native keyPressed.
 */
package santa.pop;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.NativeActivity;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.ilyon.crosspromotion.CrossPromotion;
import com.ilyon.crosspromotion.CrossPromotionTracker;
import com.ilyon.crosspromotion.PromotionalAd;

import io.fabric.sdk.android.Fabric;

public class BubblesActivity extends NativeActivity implements
		CrossPromotionTracker, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Set in onCreate; every static wrapper dereferences it, so calling one before onCreate throws
	 * a NullPointerException.
	 */
	public static BubblesActivity _activity;
	boolean adsinited = false;
	private AdView adView;
	private InterstitialAd interstitial;

	/**
	 * Recreated on each onCreate; holds the Games calls for scores and achievements and is saved
	 * on every successful connect.
	 */
	private static GameProgress progress;
	/**
	 * When true, _showAdPopup builds no banner; CheckPremium reports it.
	 */
	private static boolean mIsPremium = false;

	public GoogleApiClient mGoogleApiClient;
	/**
	 * True while an error dialog or a resolution activity is pending, so onConnectionFailed starts
	 * no second one; cleared when the dialog is dismissed or when result 12321 comes back.
	 */
	private boolean mResolvingError = false;
	/**
	 * Pending requests replayed by onConnected; onStart clears them before each connect.
	 */
	private boolean mShowLeaderBoard = false;
	private boolean mShowAchievements = false;

	private static final int RC_REQUEST = 10001;
	private static final String SKU_NAME = "santa.pop.premium";

	public static CallbackManager callbackManager;
	public Facebook facebook;
	public static Uri target;

	private PopupWindow popUp;
	private LinearLayout layout;

	private LinearLayout mainLayout;

	static {
		// Loaded in the static initializer so the native methods such as keyPressed are bound
		// before any instance code runs.
		System.loadLibrary("cocos2dcpp");
	}

	public static native void keyPressed(int direction, int repeatCount);

	/**
	 * Direction codes passed to the native keyPressed; -1 in directionPressed means the last key
	 * was not a D-pad key.
	 */
	static final int CENTER = 0x00;
	static final int RIGHT = 0x01;
	static final int LEFT = 0x02;
	static final int UP = 0x03;
	static final int DOWN = 0x04;
	int directionPressed = -1;

	private static final String M_RATE_LINK = "market://details?id=santa.pop";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Must be set before the setup below, which reaches the activity through _activity.
		_activity = this;
		target = getIntent().getData();
		progress = new GameProgress();

		BubblesApplication application = (BubblesApplication) getApplication();
		// Creates the app tracker up front
		application.getTracker(BubblesApplication.TrackerName.APP_TRACKER);

		// onCreate runs on the UI thread, so runOnUiThread executes this at once; adView and
		// interstitial therefore exist when onCreate returns, which onPause and onResume rely on.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adView = new AdView(_activity);
				adView.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				adView.setAdSize(AdSize.SMART_BANNER);
				adView.setAdUnitId(getResources().getString(
						R.string.banner_ad_unit_id));
				interstitial = new InterstitialAd(_activity);
				interstitial.setAdUnitId(getResources().getString(
						R.string.interstitial_ad_unit_id));
			}
		});

		FacebookSdk.sdkInitialize(_activity.getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		_activity.facebook = new Facebook();
		
		// Only built here; the connection is made in onStart.
		mGoogleApiClient = new GoogleApiClient.Builder(_activity)
				.addConnectionCallbacks(_activity)
				.addOnConnectionFailedListener(_activity).addApi(Games.API)
				.addScope(Games.SCOPE_GAMES).build();

		// Only a TV launched in landscape gets user-landscape; a landscape phone or any portrait
		// launch is locked to user-portrait.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
			if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
			} else {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
			}
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
		}

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			_activity.setSystemUiVisilityMode();
		}
		// Registers this activity as the delegate, so adShown and adDissmissed hide and restore
		// the banner.
		CrossPromotion.initCrossPromotion(_activity);
		CrossPromotion.getInstance().setDelegate(this);
		CrossPromotion.nativeOpened();

	}

	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		_activity.mShowLeaderBoard = false;
		_activity.mShowAchievements = false;
		_activity.mGoogleApiClient.connect();

	}

	protected void onStop() {
		super.onStop();

		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		// Pairs with the connect in onStart, so the client is only connected while the activity is
		// visible.
		_activity.mGoogleApiClient.disconnect();

	}

	@Override
	protected void onPause() {
		super.onPause();
		adView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			_activity.setupMainWindowDisplayMode();
		}
	}

	public static void removeAds() {
		_activity._removeAds();
	}

	/**
	 * Dropping the interstitial reference makes later full-screen load and show calls do nothing;
	 * the banner is hidden and its popup dismissed.
	 */
	public void _removeAds() {
		if (_activity.interstitial != null) {
			_activity.interstitial = null;
		}
		if (_activity.adView != null) {
			_activity.adView.setEnabled(false);
			_activity.adView.setVisibility(View.INVISIBLE);
		}
		if (_activity.popUp != null) {
			_activity.popUp.dismiss();
		}
	}

	public static void showAdPopup() {
		_activity._showAdPopup();
	}

	public static void submitScore(int score) {
		_activity._submitScore(score);
	}

	/**
	 * Submits only while connected; unlike the leaderboard request, a score sent while
	 * disconnected is dropped without a reconnect.
	 */
	public void _submitScore(final int score) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_activity.mGoogleApiClient != null
						&& _activity.mGoogleApiClient.isConnected()) {
					progress.SubmitScore(mGoogleApiClient, score);
				}
			}
		});

	}

	public static void submitScoreForAchieve(int score) {
		_activity._submitScoreForAchieve(score);
	}

	public void _submitScoreForAchieve(final int score) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_activity.mGoogleApiClient != null
						&& _activity.mGoogleApiClient.isConnected()) {
					// Thresholds are checked highest first, so each call publishes at most one
					// achievement: 150000 unlocks only the 100000 one, 600000 only the 500000 one.
					// The negative values -1 and -10 mark one win and ten wins; any other value
					// below 10000 publishes nothing.
					if (score >= 500000) {
						progress.PublishAchievement(
								mGoogleApiClient,
								getResources().getString(
										R.string.achievement_score_500000));
					} else if (score >= 100000) {
						progress.PublishAchievement(
								mGoogleApiClient,
								getResources().getString(
										R.string.achievement_score_100000));
					} else if (score >= 10000) {
						progress.PublishAchievement(
								mGoogleApiClient,
								getResources().getString(
										R.string.achievement_score_10000));
					} else if (score == -1) {
						progress.PublishAchievement(
								mGoogleApiClient,
								getResources().getString(
										R.string.achievement_win_the_game));
					} else if (score == -10) {
						progress.PublishAchievement(
								mGoogleApiClient,
								getResources().getString(
										R.string.achievement_win_10_times));
					}

				}
			}
		});
	}

	public static void showLeaderBoard() {
		_activity._showLeaderBoard();
	}

	public void _showLeaderBoard() {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_activity.mGoogleApiClient != null
						&& _activity.mGoogleApiClient.isConnected()) {
					CrossPromotion.nativeOpened();
					startActivityForResult(
							Games.Leaderboards.getLeaderboardIntent(
									mGoogleApiClient,
									getResources().getString(
											R.string.leaderboard_best_scores)),
							1);
				} else {
					// onConnected calls this method again once connected; if the connect fails,
					// onConnectionFailed may show a resolution because this flag is set.
					_activity.mShowLeaderBoard = true;
					_activity.mGoogleApiClient.connect();
				}

			}
		});

	}

	public static void showAchievements() {
		_activity._showAchievements();
	}

	public void _showAchievements() {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_activity.mGoogleApiClient != null
						&& _activity.mGoogleApiClient.isConnected()) {
					CrossPromotion.nativeOpened();
					startActivityForResult(Games.Achievements
							.getAchievementsIntent(mGoogleApiClient), 100);

				} else {
					_activity.mShowAchievements = true;
					_activity.mGoogleApiClient.connect();
				}

			}
		});

	}

	public static void showFullScreenAdPopup() {
		_activity._showFullScreenAdPopup();
	}

	public void _showFullScreenAdPopup() {
		_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Shows only an interstitial that has already loaded, so loadFullScreenAdPopup
				// must be called first; otherwise the call does nothing.
				if (_activity.interstitial != null
						&& _activity.interstitial.isLoaded()) {
					CrossPromotion.nativeOpened();
					_activity.interstitial.show();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {

	}

	public void _showAdPopup() {
		// adsinited makes the banner popup be built at most once; it is set before the runnable is
		// posted, so a second call queued before it runs does not build another.
		if (!adsinited && !mIsPremium && !isFinishing()) {
			if (adView != null) {
				adsinited = true;
				_activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						popUp = new PopupWindow(_activity);
						popUp.setWidth(320);
						popUp.setHeight(50);
						// A MATCH_PARENT width and WRAP_CONTENT height override the 320x50 sizes set
						// above.
						popUp.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						popUp.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

						popUp.setClippingEnabled(false);

						layout = new LinearLayout(_activity);
						mainLayout = new LinearLayout(_activity);
						Rect r = new Rect();
						popUp.getBackground().getPadding(r);
						// Negative padding cancels the background's own padding so the banner
						// reaches the popup's edges.
						layout.setPadding(-r.left, -r.top, -r.right, -r.bottom);
						ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						params.setMargins(0, 0, 0, 0);
						layout.setOrientation(LinearLayout.VERTICAL);

						layout.addView(adView, params);
						popUp.setContentView(layout);
						// mainLayout becomes the content view so showAtLocation has a view in the
						// window to anchor the popup at the bottom.
						_activity.setContentView(mainLayout, params);

						AdRequest adRequest = new AdRequest.Builder().build();

						// The ad is requested after the view is placed in the popup layout, then
						// the popup is shown.
						_activity.adView.loadAd(adRequest);
						popUp.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
						popUp.update();
					}
				});

			}

		}

	}

	public static void loadFullScreenAdPopup() {
		_activity._loadFullScreenAdPopup();
	}

	public void _loadFullScreenAdPopup() {

		_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AdRequest adRequest = new AdRequest.Builder().build();
				if (interstitial != null) {
					interstitial.loadAd(adRequest);
				}
			}
		});

	}

	public static void moreGamesClicked() {
		_activity._moreGamesClicked();
	}

	public void _moreGamesClicked() {
		_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A fresh interstitial per click; it is shown from onAdLoaded, so if loading fails
				// nothing appears.
				final InterstitialAd moreGames = new InterstitialAd(_activity);
				moreGames.setAdUnitId(getResources().getString(
						R.string.more_games_ad_unit_id));
				moreGames.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						_activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (moreGames != null && moreGames.isLoaded()) {

									CrossPromotion.nativeOpened();
									moreGames.show();
								}
							}
						});
					}
				});

				AdRequest adRequest = new AdRequest.Builder().build();
				moreGames.loadAd(adRequest);
				_activity.SendTracker("More games clicked");

			}
		});

	}

	public static void rateUsClicked() {
		_activity._rateUsClicked();
	}

	public static int getBannerHeight() {
		return _activity._getBannerHeight();
	}

	public int _getBannerHeight() {
		// Pixel height of a smart banner for the current device and configuration.
		return AdSize.SMART_BANNER.getHeightInPixels(_activity);
	}

	public void _rateUsClicked() {
		_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(M_RATE_LINK));
				try {
					// Uses request code 100, the same as the achievements screen; onActivityResult
					// only forwards it.
					BubblesActivity._activity.startActivityForResult(i, 100);
				} catch (ActivityNotFoundException e) {
					// No app store on the device: there is no page to open.
				}
				_activity.SendTracker("Rate us clicked");
			}
		});

	}

	@Override
	public void onDestroy() {
		// Ad and popup are released before super.onDestroy tears down the window.
		if (adView != null) {
			adView.destroy();
		}
		if (popUp != null) {
			popUp.dismiss();
		}

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {

		// 12321 is the request code used to resolve connection failures
		if (requestCode == 12321) {
			// 12321 matches the code passed to startResolutionForResult in onConnectionFailed;
			// after a successful resolution, connect is called only if the client is neither
			// connecting nor connected, avoiding a duplicate connect.
			_activity.mResolvingError = false;
			if (resultCode == RESULT_OK) {
				if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
	                mGoogleApiClient.connect();
	            }
			}
		}
		// Every result, including the Games and store ones, goes to the Facebook callback manager
		// so its flows can finish.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	public static void showDialog(String link, String message) {
		// UpdateDialogRunnable takes the message first and the link second, the reverse of this
		// method's parameters.
		_activity.runOnUiThread(new UpdateDialogRunnable(message, link));
	}

	final void SendTracker(String text) {

		 // The application caches trackers per name, so each call reuses the same app tracker.
		 Tracker t = ((BubblesApplication) getApplication()).getTracker(
		 BubblesApplication.TrackerName.APP_TRACKER);
		 // Each event has category "CustomEvent", the given text as action, a fixed label and
		 // value 1.
		 t.send(new HitBuilders.EventBuilder().setCategory("CustomEvent")
		 .setAction(text).setLabel("BubblesApplication")
		 .setValue(1).build());
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Acts only when a leaderboard or achievements request is pending and no resolution is
		// already in progress; failures of the automatic connect in onStart stay silent.
		if (!_activity.mResolvingError) {
			if (_activity.mShowLeaderBoard || _activity.mShowAchievements) {
				if (!result.hasResolution()) {
					_activity.mResolvingError = true;
					// Show dialog using
					// GooglePlayServicesUtil.getErrorDialog()
					Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
							result.getErrorCode(), this, 0);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface d) {
							_activity.mResolvingError = false;
						}
					});
					dialog.show();
				} else {
					try {
						_activity.mResolvingError = true;
						// The outcome returns through onActivityResult with code 12321, which
						// clears mResolvingError and reconnects on success.
						result.startResolutionForResult(this, 12321);
					} catch (IntentSender.SendIntentException e) {
						// The resolution could not be started; nothing else is attempted
					}
				}
			}

		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Runs on every connect; the replayed calls now take their connected branch, and the flags
		// are cleared so a later connect does not reopen the screens.
		progress.Save(_activity.mGoogleApiClient);
		if (_activity.mShowLeaderBoard) {
			_showLeaderBoard();
			_activity.mShowLeaderBoard = false;
		}
		if (_activity.mShowAchievements) {
			_showAchievements();
			_activity.mShowAchievements = false;
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	/**
	 * Maps only the five D-pad key codes to direction codes; the result is also kept in
	 * directionPressed.
	 */
	@SuppressLint("NewApi")
	public int getDirectionPressed(KeyEvent event) {

		// Any key not among the five D-pad keys gives -1, so it is not sent to the game.
		directionPressed = -1;
		if (event instanceof KeyEvent) {

			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
				directionPressed = LEFT;

			} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
				directionPressed = RIGHT;

			} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
				directionPressed = UP;

			} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
				directionPressed = DOWN;

			} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
				directionPressed = CENTER;

			}

		}
		return directionPressed;
	}

	public static boolean isDpadDevice(InputEvent event) {
		// Returns true when the source has the D-pad bit.
		if ((event.getSource() & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The native side gets the repeat count plus one, so a first press sends 1 and
		// auto-repeats send 2, 3 and so on; returning true consumes the event.
		final int press = getDirectionPressed(event);
		boolean isSuccesfulSending = true;
		// Only the five D-pad keys give a direction; every other key gets the default handling.
		if (press != -1 && event.getKeyCode() != KeyEvent.KEYCODE_BACK
				&& event.getKeyCode() != KeyEvent.KEYCODE_MENU
				&& event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_UP
				&& event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_DOWN
				&& event.getKeyCode() != KeyEvent.KEYCODE_HOME
				&& event.getKeyCode() != KeyEvent.KEYCODE_SETTINGS) {
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BubblesActivity.keyPressed(press, event.getRepeatCount() + 1);

				}
			});
		} else {
			// Non-direction keys get the default NativeActivity handling, whose result is
			// returned.
			isSuccesfulSending = super.onKeyDown(keyCode, event);
		}
		return isSuccesfulSending;
	}

	public static boolean HasInternetConnection() {
		ConnectivityManager connectivityManager = (ConnectivityManager) _activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null and so false; otherwise the network must be both connected
		// and available.
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected()
				&& activeNetworkInfo.isAvailable();
	}

	public static boolean CheckPremium() {
		return mIsPremium;
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplies the immersive flags whenever focus returns, such as after a dialog or another
		// activity closes.
		if (hasFocus && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			_activity.setSystemUiVisilityMode();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupMainWindowDisplayMode() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return;
		View decorView = setSystemUiVisilityMode();
		// set replaces any earlier listener, so calling this on each onResume keeps a single
		// listener that reapplies the flags whenever the system bars reappear.
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				setSystemUiVisilityMode();
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private View setSystemUiVisilityMode() {
		View decorView = _activity.getWindow().getDecorView();
		// Layout flags keep the content full-size while the bars are hidden; IMMERSIVE_STICKY lets
		// a swipe show them briefly without clearing the flags.
		int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
		decorView.setSystemUiVisibility(option);
		return decorView;
	}

	public void _hideAd() {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adView != null) {
					adView.setEnabled(false);
					adView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	public void _showAd() {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adView != null) {
					adView.setEnabled(true);
					adView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void adShown(PromotionalAd ad) {
		// The banner is hidden while a promotional ad is on screen and shown again when it is
		// dismissed.
		_activity._hideAd();
	}

	@Override
	public void adClicked(PromotionalAd ad) {

	}

	@Override
	public void adDissmissed(PromotionalAd ad) {
		_activity._showAd();
	}

	@Override
	public void buttonClicked(PromotionalAd ad) {

	}

	@Override
	public void buttonViewed(PromotionalAd ad) {

	}
}

/*
 * Builds one interstitial ad from a server response: text fields, image descriptors and tracking
 * IDs, with icon and badge sizes chosen from the screen before their URLs are read.
 * downloadImages() fills the cover, icon and badge bitmaps, and the badge is cached in a file.
 * InterstitialView then calls startTracking with itself. onImpression fires the impression
 * callback and only then attaches the click handler. A click opens the click URL, dismisses the
 * overlay and reports the touch position along with the close button's bounds. stopTracking clears
 * those listeners.
 */
package com.dalrito.adboost.interstitial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.dalrito.adboost.ImageDetails;
import com.dalrito.adboost.internal.Endpoints;
import com.dalrito.adboost.mediation.AdEventReporter;
import com.dalrito.adboost.mediation.NativeAdContentImpl;
import com.dalrito.http.SslUtil;
import com.dalrito.sdk.storage.DiagnosticLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interstitial ad content built from one server response; the cover, icon and badge bitmaps stay
 * null until downloadImages() has run.
 */
class NativeAd2 extends NativeAdContentImpl {
    final private String demandSource;
    final private Integer campaignId;
    /**
     * Defaults; computeSizes() replaces them from the display metrics before any URL is chosen.
     */
    private int iconSize=72;private int badgeSize;
    private String impressionCallbackUrl;
    private ImageDetails icon;
    private ImageDetails image;
    private String googlePlayBadgeUrl;
    private String title;
    private Float rating;
    private String description;
    /**
     * Milliseconds, used both as the refresh interval and as the required visible duration.
     */
    int impressionDelay=1000;
    /**
     * Set by startTracking and cleared by stopTracking. attachClickListeners and stopTracking both
     * rely on it being set.
     */
    private View clickableView;
    private String clickUrl;
    private Bitmap backgroundImage;
    private Bitmap iconImage;
    private Bitmap badgeImage;

    NativeAd2(AdEventReporter tracker, JSONObject response) throws JSONException {
        super(tracker, 0);
        // Must run first, because iconSize picks the icon key and badgeSize picks the badge URL.
        computeSizes();
        // Seconds are converted to milliseconds and truncated. Example: 2.5 gives 2500; a missing
        // value gives 1000.
        impressionDelay=(int) (response.optDouble("time_for_impression",1.0)*1000.0);
        JSONObject campaign=response.getJSONObject("campaign");
        // Prefers a size-specific key such as "icon_128" and falls back to "icon".
        String iconSizeUrl = campaign.optString("icon_" + iconSize, null);
        if (iconSizeUrl == null)
            iconSizeUrl=campaign.getString("icon");
        icon=new ImageDetails(iconSizeUrl,iconSize,iconSize);
        image=new ImageDetails(campaign.getString("image"),1200,627);
        this.title=campaign.getString("name");
        // These required keys throw JSONException when they are missing, and AdResponseHandler
        // reports that as INTERNAL.
        this.rating=(float)campaign.getDouble("store_rating");
        this.description=campaign.getString("short_description");
        this.impressionCallbackUrl =campaign.getString("impression_callback");
        this.clickUrl=campaign.getString("click_url");
        // Null when the key is absent, so the tracker can tell a missing ID from a present one.
        this.campaignId=campaign.has("campaign_id") ? campaign.optInt("campaign_id") : null;
        this.demandSource = campaign.optString("demand_source");
        this.tracker.setTrackingId(campaignId);
        this.tracker.setDemandSource(demandSource);

        JSONArray badgeArray=response.getJSONArray("google_play_badge_urls");
        for (int badgeIndex=0;badgeIndex<badgeArray.length();badgeIndex++) {
            String url=badgeArray.getString(badgeIndex);
            // Matches URLs ending in "/161" or "/80". If several match, the last one wins; if none
            // does, the URL stays null.
            if (url.endsWith("/"+badgeSize))
                this.googlePlayBadgeUrl =url;
        }
        // Runs last, once every field the tracker might read has been set.
        this.tracker.registerAd(this);
    }

    private void computeSizes() {
        DisplayMetrics dm = tracker.getContext().getResources().getDisplayMetrics();
        // Picks the largest size that fits a quarter of the screen width. Example: 1080 px gives
        // 270, so 256; 720 px gives 180, so 128; anything below 72 keeps the default 72.
        int targetWidth=dm.widthPixels/4;
        for (int possibleSize:new int[]{256,128,96,72}) {
            if (targetWidth>=possibleSize) {
                iconSize = possibleSize;
                break;
            }
        }
        if (dm.densityDpi>=480)
            badgeSize=161;
        else
            badgeSize=80;
    }

    public void downloadImages() throws IOException {
        // Cover and icon failures propagate as IOException, while a failed badge download is only
        // logged.
        backgroundImage=downloadBitmap(getCoverDetails().getUrl());
        iconImage=downloadBitmap(getIconDetails().getUrl());
        // One cache file shared by all ads; the badge is downloaded only when the file does not
        // exist yet.
        File badgeCache = new File(tracker.getContext().getCacheDir() + File.separator + "DalritoAds");
        if (!badgeCache.exists()) {
            BufferedOutputStream wr = new BufferedOutputStream(new FileOutputStream(badgeCache));
            try {
                URLConnection urlConnection = new URL(googlePlayBadgeUrl).openConnection();
                // HTTPS connections to the forwarding host suffix get the socket factory built for
                // Endpoints.forwardEndpoint.
                if ((urlConnection.getURL().getProtocol().equals("https")) && (urlConnection.getURL().getHost().endsWith(".frwrd.me"))) {
                    ((HttpsURLConnection) urlConnection).setSSLSocketFactory(SslUtil.createSocketFactory(Endpoints.forwardEndpoint));
                }
                try (BufferedInputStream rd = new BufferedInputStream(urlConnection.getInputStream())) {
                    int b;
                    while ((b = rd.read()) != -1) {
                        wr.write(b);
                    }
                }
            } catch (IOException e) {
                DiagnosticLog.logErrorWithDetails(482, e, 483, googlePlayBadgeUrl);
            } finally {
                // Closing in finally flushes the buffered bytes to the file before decodeFile
                // reads it.
                wr.close();
            }
        }
        badgeImage=BitmapFactory.decodeFile(badgeCache.getAbsolutePath());
        // If the file does not decode, for example after a failed download, it is deleted so a
        // later call downloads it again.
        if (badgeImage==null)
            badgeCache.delete();
    }

    private Bitmap downloadBitmap(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            // decodeStream returns null when the data is not an image, so a bitmap can be null
            // without an exception.
            return BitmapFactory.decodeStream(in);
        } finally {
            connection.disconnect();
        }
    }

    public Bitmap getIconImage() {
        return iconImage;
    }

    public Bitmap getBackgroundImage() {
        return backgroundImage;
    }

    public Bitmap getBadgeImage() {
        return badgeImage;
    }

    @Override
    public String getClickUrl() {
        return clickUrl;
    }

    public Integer getCampaignId() {
        return campaignId;
    }

    public String getDemandSource() {
        return demandSource;
    }

    @Override
    protected String readTitle() {
        return title;
    }

    @Override
    protected String readDescription() {
        return description;
    }

    @Override
    protected String readCallToAction() {
        return null;
    }

    @Override
    protected ImageDetails readIconImage() {
        return icon;
    }

    @Override
    protected ImageDetails readCoverImage() {
        return image;
    }

    @Override
    protected Float readStarRating() {
        return rating;
    }

    @Override
    public void startTracking(View containerView, View visibleViews) {
        super.startTracking(containerView, visibleViews);
        clickableView=visibleViews;
    }

    /**
     * Removes the listeners that attachClickListeners set, then drops the view reference.
     */
    @Override
    public void stopTracking() {
        super.stopTracking();
        clickableView.setOnClickListener(null);
        clickableView.setOnTouchListener(null);
        clickableView=null;
    }

    protected String getImpressionCallbackUrl() {
        return impressionCallbackUrl;
    }

    @Override
    protected void onImpression(View impressionTarget) {
        super.onImpression(impressionTarget);
        // The impression callback runs through a DalritoLoadTask, and ImpressionErrorHandler logs
        // its failures.
        DalritoLoadTask task=new DalritoLoadTask();
        task.setListener(new ImpressionErrorHandler(this));
        task.execute(getImpressionCallbackUrl());
        // Clicks are handled only after an impression has been counted.
        attachClickListeners();
    }

    @Override
    protected int getRefreshIntervalMs() {
        return impressionDelay;
    }

    @Override
    protected int getVisibleDurationMs() {
        return impressionDelay;
    }

    private void attachClickListeners() {
        ClickHandler clickHandler=new ClickHandler();
        clickableView.setOnClickListener(clickHandler);
        clickableView.setOnTouchListener(clickHandler);
    }

    private class ClickHandler implements View.OnClickListener, View.OnTouchListener {
        /**
         * -1 until the first touch, so a click with no recorded touch reports -1.
         */
        private float touchXRatio=-1;
        private float touchYRatio=-1;
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            // Records the touch as a fraction of the view size (x 540 in a 1080 px view gives 0.5)
            // and returns false so the click still happens.
            touchXRatio = event.getX() / view.getWidth();
            touchYRatio = event.getY()/view.getHeight();
            return false;
        }

        @Override
        public void onClick(View view) {
            // The view is the InterstitialView passed to startTracking.
            InterstitialView imageLayout=(InterstitialView)view;
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getClickUrl()));
            Context context=clickableView.getContext();
            // Opens the URL only if an activity can handle it; otherwise the event is logged and
            // the overlay stays open.
            if (i.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(i);
                imageLayout.dismiss();
                // Reported after dismiss(). The close button rect is read from the overlay's last
                // layout.
                tracker.reportClick(touchXRatio, touchYRatio, imageLayout.getCloseButtonRelativeRect());
            } else {
                DiagnosticLog.logEvent(482, 483, getClickUrl());

            }
        }
    }
}

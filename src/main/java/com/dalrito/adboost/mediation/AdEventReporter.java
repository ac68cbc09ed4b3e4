/*
 * Turns one ad request's lifecycle into analytics events and passes each callback on to an
 * optional downstream listener. Callers stamp the request with startRequest or
 * reportMediationRequest. A FILL event can be built up early through addTargetUrl and
 * reportFillResult, and adReceived sends it, while adFailed sends one FAIL per error. Every event
 * from buildEvent carries the same startTime, index and requestTime, so events from one request
 * can be matched up. requestTime is fixed once per request by the requesting flag and released
 * after a fill or a failure. Banner impressions are logged at fill, and other formats log theirs
 * at adShown.
 */
package com.dalrito.adboost.mediation;

import android.content.Context;
import android.graphics.RectF;

import com.dalrito.adboost.AdError;
import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.IAdListener;
import com.dalrito.adboost.internal.AdEventType;
import com.dalrito.adboost.internal.AdFormat;
import com.dalrito.adboost.internal.TargetingProfile;
import com.dalrito.adboost.interstitial.DalritoAdapter;
import com.dalrito.adboost.mediation2.SessionManager;
import com.dalrito.sdk.AdEventBuilder;
import com.dalrito.sdk.Reporter;

public class AdEventReporter implements IAdListener {
    private Context context;
    private int index;
    /**
     * Set by the first of startRequest, adReceived or adFailed, and cleared when the request ends,
     * so requestTime keeps the time of the first of these calls.
     */
    private boolean requesting;
    private long requestTime;
    /**
     * Sent as the mediation request id on every event. reportMediationRequest sets it to the
     * current time, and setStartTime can also set it.
     */
    private long startTime;
    private TargetingProfile requestFields;
    private AdNet network;
    private AdFormat adType;
    private Integer trackingId;
    private String demandSource;
    private IAdListener adListener;
    /**
     * FILL event that collects target URLs and the requested count until adReceived sends it.
     * adFailed discards it.
     */
    private AdEventBuilder pendingEvent;

    public AdEventReporter(AdNet network, AdFormat adType, Context ctx) {
        this.network = network;
        this.adType = adType;
        this.context = ctx;
        this.adListener = null;
        this.requestFields = null;
        this.requesting = false;
    }

    /**
     * Copies the ids and targeting so that events from the copy match the source's request.
     * requesting starts false and pendingEvent starts null, so neither the lock on the request
     * time nor a partly built FILL is carried over.
     */
    public AdEventReporter(AdEventReporter c) {
        this(c.network, c.adType, c.context);
        this.adListener = c.adListener;
        this.requestFields = c.requestFields;
        this.index = c.index;
        this.requestTime = c.requestTime;
        this.startTime = c.startTime;
        this.trackingId = c.trackingId;
        this.demandSource = c.demandSource;
    }

    public void setListener(IAdListener listener) {
        this.adListener = listener;
    }

    public void startRequest(TargetingProfile targetingProfile) {
        // The time is stamped before the event is built, so the REQUEST event carries it.
        // requestFields is set next so the event also gets age and gender.
        markRequestStart();
        this.requestFields = targetingProfile;
        Reporter.report(buildEvent(AdEventType.REQUEST));
    }

    public void reportMediationRequest() {
        // Starts a new mediation round. Events built after this share the new startTime, but
        // requestTime is left as it is.
        markStart();
        Reporter.report(buildMediationEvent());
    }

    public void setTrackingId(Integer trackingId) {
        this.trackingId = trackingId;
    }

    public void addTargetUrl(String url) {
        if (this.pendingEvent == null) {
            this.pendingEvent = buildEvent(AdEventType.FILL);
        }
        this.pendingEvent.addTargetUrl(url);
    }

    public void setAdType(AdFormat adType) {
        this.adType = adType;
    }

    public void reportClick(float x, float y, RectF bounds) {
        // Reports a CLICK with coordinates directly rather than through trackClick, so subclass
        // overrides of trackClick don't apply here.
        trackClickAt(x, y, bounds);
        if (this.adListener != null) {
            this.adListener.adClicked();
        }
    }

    public void reportFillResult(int adsRequested) {
        if (this.pendingEvent == null) {
            this.pendingEvent = buildEvent(AdEventType.FILL);
        }
        // Called repeatedly, each call overwrites the count on the same pending FILL event.
        this.pendingEvent.setAdsRequested(adsRequested);
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setDemandSource(String demandSource) {
        this.demandSource = demandSource;
    }

    protected void trackClickAt(float x, float y, RectF bounds) {
        AdEventBuilder click = buildEvent(AdEventType.CLICK);
        click.setRelativeCoords(x, y);
        click.setCloseCoords(bounds);
        Reporter.report(click);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Context getContext() {
        return this.context;
    }

    public long getRequestTime() {
        return this.requestTime;
    }

    @Override
    public void adReceived() {
        // With a request already open, this keeps its time. For example, startRequest at 1000 and
        // adReceived at 1500 give a FILL with request id 1000. Without a prior request, the fill
        // is stamped now.
        markRequestStart();
        if (this.pendingEvent == null) {
            this.pendingEvent = buildEvent(AdEventType.FILL);
        }
        Reporter.report(this.pendingEvent);
        this.pendingEvent = null;
        // Banners count as shown as soon as they fill. Other formats wait for adShown.
        if (this.adType == AdFormat.BANNER) {
            trackImpression();
        }
        // Releasing the lock after reporting lets the next request get a fresh requestTime.
        clearRequestState();
        if (this.adListener != null) {
            this.adListener.adReceived();
        }
    }

    @Override
    public void adShown() {
        if (this.adType != AdFormat.BANNER) {
            trackImpression();
        }
        if (this.adListener != null) {
            this.adListener.adShown();
        }
    }

    @Override
    public void adClicked() {
        trackClick();
        if (this.adListener != null) {
            this.adListener.adClicked();
        }
    }

    @Override
    public void adFailed(AdError... errors) {
        markRequestStart();
        // Each error gets its own FAIL event, and all of them share one requestTime. Passing no
        // errors reports nothing but still notifies the listener.
        for (AdError error : errors) {
            AdEventBuilder fail = buildEvent(AdEventType.FAIL);
            fail.setError(error);
            Reporter.report(fail);
        }
        clearRequestState();
        this.pendingEvent = null;
        if (this.adListener != null) {
            this.adListener.adFailed(errors);
        }
    }

    @Override
    public void adDismissed() {
        if (this.adListener != null) {
            this.adListener.adDismissed();
        }
    }

    protected void trackImpression() {
        Reporter.report(buildEvent(AdEventType.IMPRESSION));
    }

    protected void trackClick() {
        Reporter.report(buildEvent(AdEventType.CLICK));
    }

    protected AdEventBuilder buildEvent(AdEventType action) {
        // The network, format, action, the two ids and rank are set on every event. The baseline
        // flag is read from the session singleton each time an event is built.
        AdEventBuilder ev = new AdEventBuilder().setAdNet(this.network).setAdFormat(this.adType).setAdAction(action).setMediationRequestId(this.startTime).setMediationRank(this.index).setBaseline(SessionManager.getInstance().isBaseline()).setAdRequestId(this.requestTime);
        if (this.requestFields != null) {
            ev.setAge(this.requestFields.ageFor(this.network));
            ev.setGender(this.requestFields.genderFor(this.network));
        }
        if (this.network == AdNet.Dalrito) {
            // Only Dalrito events carry the shared config as algo tags.
            ev.setAlgoTags(DalritoAdapter.getSharedConfig());
        }
        ev.setCampaignId(this.trackingId);
        ev.setDemandSource(this.demandSource);
        return ev;
    }

    protected AdEventBuilder buildMediationEvent() {
        // Unlike buildEvent, this sets no network, rank, request id, targeting or campaign,
        // because it describes the mediation round as a whole.
        return new AdEventBuilder().setAdFormat(this.adType).setAdAction(AdEventType.MEDIATION_REQUEST).setMediationRequestId(this.startTime).setBaseline(SessionManager.getInstance().isBaseline());
    }

    /**
     * synchronized makes the check and the stamp one step, so two callbacks arriving at once can't
     * both set requestTime.
     */
    private synchronized void markRequestStart() {
        if (!this.requesting) {
            this.requestTime = System.currentTimeMillis();
            this.requesting = true;
        }
    }

    private synchronized void clearRequestState() {
        this.requesting = false;
    }

    private void markStart() {
        this.startTime = System.currentTimeMillis();
    }
}

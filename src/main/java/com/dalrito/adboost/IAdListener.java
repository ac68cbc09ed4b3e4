package com.dalrito.adboost;

/**
 * Listener for ad events.
 * <p>
 * Ad events consist of a lifecycle of an ad:
 * receiving, failing, showing, clicking and dismissing.
 * </p>
 *
 * <h1>Default implementation</h1>
 * If only selected methods from events are required they can be
 * obtained by using {@link DefaultAdListener}.
 * 
 * @see DefaultAdListener
 */
public interface IAdListener {
    /**
     * An ad was received.
     */
    void adReceived();

    /**
     * Loading the ad failed.
     *
     * @param errors Errors that caused the failure.
     */
    void adFailed(AdError... errors);

    /**
     * The ad was presented to user.
     */
    void adShown();

    /**
     * Ad was clicked.
     */
    void adClicked();

    /**
     * The ad was dismissed.
     */
    void adDismissed();
}

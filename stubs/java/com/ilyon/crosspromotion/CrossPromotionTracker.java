/* Stand-in for the maker's cross-promotion ads library: the delegate told of the ad's life. */
package com.ilyon.crosspromotion;

public interface CrossPromotionTracker {
    void adShown(PromotionalAd ad);

    void adClicked(PromotionalAd ad);

    void adDissmissed(PromotionalAd ad);

    void buttonClicked(PromotionalAd ad);

    void buttonViewed(PromotionalAd ad);
}

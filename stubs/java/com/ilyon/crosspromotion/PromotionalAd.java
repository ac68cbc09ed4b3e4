/* Stand-in for the maker's cross-promotion ads library: the ad handed to the delegate. */
package com.ilyon.crosspromotion;

public class PromotionalAd {
    private final String name;

    public PromotionalAd(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

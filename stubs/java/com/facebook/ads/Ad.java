/* Stand-in for the Audience Network SDK's Ad. */
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}

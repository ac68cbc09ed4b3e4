/*
 * Plays the part of a real network in AdNetRegistry. Each banner, interstitial or native ad it
 * creates answers a load by starting a thread that reports NO_FILL after 200 ms. Banner and native
 * ads start that thread from checkNotDestroyed. The interstitial starts it from loadSubType, which
 * its base checkNotDestroyed calls. The inner classes take their network from the enclosing
 * instance, so the errors name the network being replaced.
 */
package com.dalrito.adboost.mediation;

import android.content.Context;
import android.view.View;

import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.IAdListener;
import com.dalrito.adboost.Interstitial;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

// Stands in for a network listed in the mock_fail resource; every load reports no fill.
class MockNetworkAdapter extends AdNetRegistry {
    public MockNetworkAdapter(AdNet network) {
        super(network);
    }

    @Override
    public BannerAdImpl createBannerAd() {
        return new MockBannerAd();
    }

    @Override
    public InterstitialAdImpl createInterstitialAd() {
        return new MockInterstitialAd();
    }

    /**
     * Overridden to do nothing, so the base class's warning isn't logged for a mock.
     */
    @Override
    public void setTestMode(String device) {
    }

    @Override
    public NativeAdImpl createNativeAd() {
        return new MockNativeAd();
    }

    /**
     * Always reports ready and supports every subtype. show does nothing, so only the no-fill
     * failure is ever seen.
     */
    class MockInterstitialAd extends InterstitialAdImpl {
        /**
         * Private, so instances come only from createInterstitialAd.
         */
        private MockInterstitialAd() {
        }

        @Override
        public AdNet getNetwork() {
            return MockNetworkAdapter.this.network;
        }

        @Override
        public Object wrapListener(IAdListener listener) {
            // Returns the listener itself, so listenerObject stays an IAdListener for the no-fill
            // thread to cast.
            return listener;
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void show() {
        }

        @Override
        public void loadSubType(Interstitial.SubType type) {
            // The base check throws after destroy, so a destroyed ad never starts a no-fill
            // thread.
            super.loadSubType(type);
            (new MockInterstitialNoFillThread(this)).start();
        }

        @Override
        public Set<Interstitial.SubType> getSupportedSubTypes() {
            // Builds a new set holding every SubType on each call.
            return new HashSet<>(Arrays.asList(Interstitial.SubType.values()));
        }
    }

    class MockBannerAd extends BannerAdImpl {
        /**
         * Read by MockBannerNoFillThread when it fires, so the listener set last before the 200 ms
         * delay ends gets the failure.
         */
        IAdListener adListener;
        private Context context;

        private MockBannerAd() {
        }

        @Override
        public AdNet getNetwork() {
            return MockNetworkAdapter.this.network;
        }

        @Override
        public void setListener(IAdListener listener) {
            this.adListener = listener;
        }

        @Override
        public void checkNotDestroyed() {
            // The destroyed check comes first, so a destroyed banner throws instead of reporting.
            super.checkNotDestroyed();
            (new MockBannerNoFillThread(this)).start();
        }

        @Override
        public void load(Context context, String adUnitId) {
            // Only stores the context for getView. The no-fill report comes from
            // checkNotDestroyed, not from here.
            this.context = context;
        }

        @Override
        public View getView() {
            // Returns a new empty View each call, built from the context given to load.
            return new View(this.context);
        }
    }
    
    class MockNativeAd extends NativeAdImpl {
        IAdListener adListener;

        private MockNativeAd() {
        }

        @Override
        public AdNet getNetwork() {
            return MockNetworkAdapter.this.network;
        }

        @Override
        public void setListener(IAdListener listener) {
            this.adListener = listener;
        }

        @Override
        public void checkNotDestroyed() {
            // The base first clears the components and checks destroyed, and only then is the
            // no-fill thread started.
            super.checkNotDestroyed();
            (new MockNativeNoFillThread(this)).start();
        }
    }
}

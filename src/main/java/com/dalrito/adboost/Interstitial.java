package com.dalrito.adboost;

import android.app.Activity;
import android.view.Window;

import com.dalrito.adboost.mediation.AdNetRegistry;
import com.dalrito.adboost.mediation.InterstitialAdImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Set;

/**
 * Ad Interstitial object.
 * <p>
 * An interstitial is a full-screen ad shown on top of the app.
 * </p>
 *
 * <h1>Supported ad networks</h1>
 * Supported Interstitial types depend on the ad network.
 * @see SubType
 *
 * @see IAdListener
 * @see Interstitial#setListener(IAdListener)
 */
public class Interstitial {


    /**
     * Interstitial's subtypes.
     * <p>
     * Subtypes are specific for ad networks. In other words one ad network may support different
     * Interstitials than the other.
     */
    public enum SubType {
        AUTOMATIC,
        FULL_PAGE,
        APPS,
        OVERLAY,
        LANDING_PAGE,
        VIDEO,
    }

    /**
     * Create Interstitial ad core object bound to the given Activity.
     *
     * @param activity Activity for which the ad is built.
     * @param adNet Ad Network to be used.
     * @param adId Ad network's id, may be null.
     */
    public Interstitial(Activity activity, AdNet adNet, String adId) {
        // The returned interstitial implementation is used without a null check.
        impl_ = AdNetRegistry.forNetwork(adNet).createInterstitialAd();
        impl_.setActivity(activity);
        impl_.setPlacement(adId);

        // Must follow impl_ assignment: the window hook forwards focus changes to impl_.
        attachWindowCallback(activity);
    }

    /**
     * Create Interstitial core. The contract is the same as {@link #Interstitial(Activity, AdNet, String)}.
     * @param activity
     * @param adNet
     */
    public Interstitial(Activity activity, AdNet adNet) {
        this(activity, adNet, null);
    }

    /**
     * Create Interstitial core. The contract is the same as {@link #Interstitial(Activity, AdNet, String)}.
     * Used with DYNAMIC.
     *
     * @param activity
     */
    public Interstitial(Activity activity) {
        this(activity, AdNet.DYNAMIC);
    }

    /**
     * Creates Interstitial core using DYNAMIC AdNet. Contract is the same as {@link #Interstitial(Activity)}.
     * @param activity
     * @param adId
     */
    public Interstitial(Activity activity, String adId) {
        this(activity, AdNet.DYNAMIC, adId);
    }

    /**
     * Getter for the associated AdNet.
     *
     * @return The associated AdNet.
     */
    public AdNet getAdNet() {
        return impl_.getNetwork();
    }

    /**
     * Returns set of Interstitial subtypes supported by the adnet.
     *
     * @return Set of subtypes of Interstitial.
     */
    public Set<SubType> getSupportedTypes() {
        return impl_.getSupportedSubTypes();
    }

    /**
     * A setter for ad events listener object.
     *
     * @param listener A listener to set.
     * @see IAdListener
     */
    public void setListener(IAdListener listener) {
        impl_.setListener(listener);
    }

    /**
     * Loads Interstitial for the associated AdNet.
     *
     * @see IAdListener
     */
    public void loadAd() {
        impl_.checkNotDestroyed();
    }

    /**
     * Loads Interstitial of the given subtype.
     *
     * @param subType
     */
    public void loadAd(SubType subType) {
        impl_.loadSubType(subType);
    }
    
    /**
     * Returns true if there is an interstitial prepared and ready to be shown.
     * @return true if interstitial is prepared and ready to be shown.
     */
    public boolean isReady() {
        return impl_.isReady();
    }

    /**
     * Shows the loaded interstitial.
     */
    public void show() {
        impl_.show();
    }

    /**
     * Dismisses currently displayed ad.
     *
     * @return true if interstitial was successfully dismissed.
     */
    public boolean dismiss() {
        return impl_.dismiss();
    }

    /**
     * Destroys this interstitial instance. Should not be used after this call. 
     */
    public void destroy() {
        impl_.destroy();
        // Restores the window callback after the implementation is torn down, so later focus
        // events no longer reach it.
        detachWindowCallback();
    }

    
    // Private methods
    
    private void attachWindowCallback(Activity activity) {

        activity_ = activity;

        // The existing callback is kept so every window event still reaches the activity.
        Window.Callback orig = activity_.getWindow().getCallback();

        WindowCallback callback_to_be_invoked = new WindowCallback(orig);
        windowCallback_ = callback_to_be_invoked;

        // proxy all interface to Activity's window to listen to interesting calls (e.g. onWindowFocusChanged() )
        Window.Callback wrapper = (Window.Callback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Window.Callback.class}, callback_to_be_invoked);

        // Replaces the activity's window callback; detachWindowCallback must run to restore it.
        activity_.getWindow().setCallback(wrapper);
    }

    /**
     * Restores the activity's original window callback.
     */
    private void detachWindowCallback() {
        // Only restores when the installed callback is still this interstitial's proxy; if
        // something replaced it since, such as another interstitial's, it is left alone.
        if(activity_ != null && activity_.getWindow() != null) {
            Window.Callback wrapper = activity_.getWindow().getCallback();
            // the installed callback is a proxy whose handler is this interstitial's WindowCallback
            if(wrapper != null && Proxy.isProxyClass(wrapper.getClass())
                    && Proxy.getInvocationHandler(wrapper) == windowCallback_) {
                Window.Callback orig = windowCallback_.original;

                activity_.getWindow().setCallback(orig);
            }
            // Cleared so repeated destroy calls do nothing and the activity is not held.
            activity_ = null;
        }
    }

    // Constants and fields
    
    private InterstitialAdImpl impl_;
    private WindowCallback windowCallback_;

    /*
     * Forwards all window callbacks to the original callback, intercepting window focus changes.
     */
    private class WindowCallback implements InvocationHandler {
        public final Window.Callback original;
        
        public WindowCallback(Window.Callback orig) {
            original = orig;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Focus changes are reported to the ad before the original callback handles them, until
            // the interstitial is destroyed.
            if (activity_ != null && method.getName().equals("onWindowFocusChanged")) {
                // void	onWindowFocusChanged(boolean hasFocus)
                boolean val = (Boolean) args[0];
                impl_.onWindowFocusChanged(val);
            }

            // forward to the original callback
            return method.invoke(original, args);
        }
    }
    
    private Activity activity_;
}

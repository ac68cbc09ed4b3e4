package com.dalrito.adboost;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrito.adboost.mediation.AdNetRegistry;
import com.dalrito.adboost.mediation.BannerAdImpl;

/**
 * Ad View Layout - instance of a banner ad.
 * <p>
 * Representation of the banner view for the entire Android system.
 * In order to display banner ad, this view must be explicitly used in the Application's activity.
 * Banner may be configured in a few ways:
 * <ol>
 * <li>The AdView object may be initialized manually if there is no
 * AdView defined in the XML layout (see constructor AdView(Context, AdNet)).</li>
 * <li>AdView in XML layout can be configured using the adNetwork and adId attributes.</li>
 * <li>If no ad network is configured for AdView, the DYNAMIC pseudo ad network is used.</li>
 * </ol>
 * </p>
 *
 * <h1>Supported ad networks</h1>
 * Not every ad network is supported for banner, because not every
 * ad network offers banner ad format.
 * @see #supports(AdNet)
 *
 * @see IAdListener
 * @see com.dalrito.adboost.AdView#setListener(IAdListener)
 */
public class AdView extends FrameLayout {

  /**
   * Initializes AdView, configured from the given XML attributes.
   *
   * @param c AdView's parent context (activity).
   * @param attrs Attribute set describing container layout options.
   * @param defStyleRes The resource identifier of the style to apply
   *                    to this view. If 0, only the style specified in attrs will be applied.
   *
   * @throws XmlFormatException When AdBoost is misused via XML layout declaration (adId without adNetwork, or unknown adNetwork).
   */
  public AdView(Context c, AttributeSet attrs, int defStyleRes) {
    super(c, attrs, defStyleRes);

    // In the layout editor only a placeholder is shown and no adapter is created, so adapter stays
    // null there.
    if (isInEditMode()) {
      addPlaceholderView();
    } else if (attrs != null) {
      applyAttributes(attrs);
    }
  }

  private void addPlaceholderView() {
    TextView text = new TextView(getContext());
    text.setText("AdBoost AdView");
    text.setLayoutParams(
      new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        Gravity.CENTER));
    addView(text);
  }

  private void applyAttributes(AttributeSet attrs) {
    // Attributes are read from the SDK's own namespace, not the android namespace.
    String xml_adNetwork = readAttribute(attrs, AD_NETWORK_ATTRIBUTE);
    String xml_adId = readAttribute(attrs, AD_ID_ATTRIBUTE);
    // adId alone is rejected because it has no network to belong to; neither attribute means
    // DYNAMIC.
    if (xml_adNetwork == null) {
      if (xml_adId != null) {
        throw new XmlFormatException("Banner XML: Both adNetwork and adId attributes need to be defined to take effect!");
      } else {
        setAdNetwork(AdNet.DYNAMIC, null); // default
      }
    } else {
      try {
        // valueOf is case-sensitive and must match the enum constant name exactly, such as
        // "AdMob".
        AdNet adnet = AdNet.valueOf(xml_adNetwork);
        setAdNetwork(adnet, xml_adId);
      } catch (IllegalArgumentException e) {
        throw new XmlFormatException(
          "Banner XML: unsupported adNetwork attribute value: " + xml_adNetwork, e);
      }
    }
  }

  private String readAttribute(AttributeSet attrs, String name) {
    // A value of 0 means the attribute is not a resource reference, since 0 is never a valid
    // resource id.
    int resource = attrs.getAttributeResourceValue(ATTRIBUTE_NAMESPACE, name, 0);
    if (resource == 0) {
      // not a resource reference - plain string value
      return attrs.getAttributeValue(ATTRIBUTE_NAMESPACE, name);
    }
    return getContext().getResources().getString(resource);
  }

  /**
   * @see AdView#AdView(Context, AttributeSet, int)
   * @param context
   * @param attrs
   */
  public AdView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Instantiate AdView programmatically.
   *
   * @param context Parent actvitiy.
   * @param adnet Ad network to be used for AdView.
   * @param adId Ad network's id (if supported by the ad network)
   */
  public AdView(Context context, AdNet adnet, String adId) {
    this(context, (AttributeSet) null);
    setAdNetwork(adnet, adId);
  }

  /**
   * Instantiate AdView programmatically without an ad network id.
   *
   * @param context
   * @param adnet
   */
  public AdView(Context context, AdNet adnet) {
    this(context, adnet, null);
  }


  /**
   * Instantiate AdView programmatically using Dynamic adnet.
   *
   * @param context
   */
  public AdView(Context context) {
    this(context, AdNet.DYNAMIC);
  }

  /**
   * Returns the ad network used in this ad view.
   * @see AdNet
   * @return The ad network in use.
   */
  public AdNet getAdNet() {
    return adapter.getNetwork();
  }

  /**
   * Returns true if the specified ad network is supported for banners.
   * @param adnet Ad Network.
   * @return true if supported.
   */
  public static boolean supports(AdNet adnet) {
    // Creates a throwaway banner adapter just to test support; null means banners are unsupported.
    return AdNetRegistry.forNetwork(adnet).createBannerAd() != null;
  }

  /**
   * Set up an ad network to be used. Only one ad network can be used at one time.
   *
   * @see AdNet
   * @param adnet Ad Network that is supported by the AdView.
   * @param adId AdId (optional)
   * @throws IllegalArgumentException Ad network is not supported.
   */
  private void setAdNetwork(AdNet adnet, String adId)
  {
    BannerAdImpl banner_adapter = AdNetRegistry.forNetwork(adnet).createBannerAd();
    if (banner_adapter == null)
    {
      // Thrown before touching the current adapter, so a failed switch leaves the previous one in
      // place.
      throw new IllegalArgumentException(String.format("%s ad network is not supported by AdView. Use other ad type.", adnet.name()));
    }
    else
    {
      // The previous adapter is destroyed before replacement, so only one network is active at a
      // time.
      if (adapter != null) {
        adapter.destroy();
      }
      adapter = banner_adapter;
      adapter.load(getContext(), adId);
    }
  }

  /**
   * Sets desired banner size of the ad. Currently has no effect.
   *
   * @param size Ad size enum (@see AdSize)
   */
  public void setAdSize(AdSize size) {
  }

  /**
   * Loads new ad.
   * <p>Method is called automatically when the view is attached to a window.</p>
   */
  public void loadAd() {
    // The container is set on every load, so the adapter always renders into this view.
    adapter.showIn(this);
    adapter.checkNotDestroyed();
  }

  /**
   * Not implemented. Pauses AdView.
   */
  public void pause() {
  }

  /**
   * Not implemented. Resumes AdView.
   */
  public void resume() {
  }

  /**
   * Destroys this AdView. An AdView instance should not be used after this call.
   */
  public void destroy() {
    // Destroy skips the null adapter left by edit mode or attribute-less construction.
    if (adapter != null) {
      // adapter not necessarily set - see constructor
      adapter.destroy();
    }
  }

  /**
   * Set AdView's callback listener and report a source of ad events.
   *
   * @see IAdListener
   * @param listener Client's listener for AdView.
   */
  public void setListener(IAdListener listener) {
    // Calls the adapter directly, so using this before an adapter is set throws
    // NullPointerException.
    adapter.setListener(listener);
  }

  private BannerAdImpl adapter;

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // Touch interception is decided entirely by the adapter instead of the FrameLayout default.
    return adapter.onTouch(event);
  }
  
  /**
   * Inner callback to signal Window focus change to AdBoost.
   * 
   * @param hasFocus Flag indicating Window focus gain/loss.
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // The superclass is informed first, then the adapter.
    adapter.onWindowFocusChanged(hasFocus);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // Do not load ads in the layout editor.
    if (!this.isInEditMode()) {
      loadAd();
    }
  }

  // XML Constants
  public static final String ATTRIBUTE_NAMESPACE = "http://www.dalrito.com/adboost/schema";
  
  public static final String AD_NETWORK_ATTRIBUTE = "adNetwork";
  
  public static final String AD_ID_ATTRIBUTE = "adId";

}

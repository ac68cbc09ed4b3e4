/* Stand-in for the PubNative client's native ad: a droidparts model of one ad of the response. */
package net.pubnative.library.model.response;

import org.droidparts.annotation.serialize.JSON;
import org.droidparts.model.Model;
import org.json.JSONArray;
import org.json.JSONObject;

public class NativeAd extends Model {
    @JSON(key = "title")
    public String title;
    @JSON(key = "description", optional = true)
    public String description;
    @JSON(key = "cta_text", optional = true)
    public String ctaText;
    @JSON(key = "store_rating", optional = true)
    public Float storeRating;
    @JSON(key = "icon_url", optional = true)
    public String iconUrl;
    @JSON(key = "banner_url", optional = true)
    public String bannerUrl;
    @JSON(key = "click_url")
    public String clickUrl;
    @JSON(key = "beacons", optional = true)
    public JSONArray beacons;

    /**
     * @return the URL of the impression beacon, or null when the ad has none.
     */
    public String getConfirmationUrl() {
        if (beacons == null) {
            return null;
        }
        for (int i = 0; i < beacons.length(); i++) {
            JSONObject beacon = beacons.optJSONObject(i);
            if (beacon != null && "impression".equals(beacon.optString("type"))) {
                return beacon.optString("url", null);
            }
        }
        return null;
    }
}

/*
 * Builds the JSON payload for an ad event by adding ad-specific keys to the JSON object inherited
 * from the base event builder. Each setter writes into that shared object and returns this, so
 * calls chain. A JSONException is swallowed, so a failed put only leaves its key unset. Some
 * setters skip null or false input. addTargetUrl and addField build nested containers up across
 * calls, and the inherited build() stamps the timestamp and returns the string.
 */
package com.dalrito.sdk;

import android.graphics.RectF;
import android.text.TextUtils;

import com.dalrito.adboost.AdError;
import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.internal.AdEventType;
import com.dalrito.adboost.internal.AdFormat;
import com.dalrito.adboost.internal.ProfileDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdEventBuilder extends EventTracker.EventBuilder {
    public AdEventBuilder() {
        setClass("ad");
        // The class is set first; a later setClass call on this builder would overwrite "ad".
        try {
            json.put("adboost_ver", "1.6.9");
        } catch (JSONException e) {}
    }

    public AdEventBuilder setAdNet(AdNet network) {
        try {
            json.put("adnet", network.name());
        } catch (JSONException e) {
        }
        return this;
    }

    public AdEventBuilder setAdFormat(AdFormat format) {
        try {
            json.put("adfmt", format.code);
        } catch (JSONException e) {
        }
        return this;
    }

    public AdEventBuilder setAdAction(AdEventType type) {
        try {
            json.put("adaction", type.code);
        } catch (JSONException e) {
        }
        return this;
    }

    public AdEventBuilder setMediationRank(int rank) {
        try {
            json.put("medrank", rank);
        } catch (JSONException e) {
        }
        return this;
    }

    /**
     * Only true is written. False leaves the key absent, and a later false does not clear an
     * earlier true.
     */
    public AdEventBuilder setBaseline(boolean isBaseline) {
        if (isBaseline) {
            try {
                json.put("baseline", isBaseline);
            } catch (JSONException e) {
            }
        }
        return this;
    }

    /**
     * A null age leaves the key absent instead of writing a JSON null.
     */
    public AdEventBuilder setAge(Integer age) {
        if (age != null) {
            try {
                json.put("a", age);
            } catch (JSONException e) {
            }
        }
        return this;
    }

    public AdEventBuilder setGender(ProfileDatabase.Gender g) {
        if (g != null) {
            try {
                // The gender code is stored as a one-character string rather than as a Character
                // object.
                json.put("g", Character.toString(g.code));
            } catch (JSONException e) {
            }
        }
        return this;
    }

    public AdEventBuilder setAdRequestId(long adRequestId) {
        try {
            json.put("ad_req_id", adRequestId);
        } catch (JSONException e) {

        }
        return this;
    }

    public AdEventBuilder setMediationRequestId(long mediationRequestId) {
        try {
            json.put("med_req_id", mediationRequestId);
        } catch (JSONException e) {

        }
        return this;
    }

    /**
     * The error must be non-null, since its fields are read directly. If a later put throws, the
     * keys already written stay.
     */
    public AdEventBuilder setError(AdError error) {
        try {
            json.put("reason", error.reason.value);
            json.put("code", error.adnetCode);
            json.put("msg", error.message);
        } catch (JSONException e) {

        }
        return this;
    }

    public AdEventBuilder setAdsRequested(int numAdsRequested) {
        try {
            json.put("n_ads_req", numAdsRequested);
        } catch (JSONException e) {

        }
        return this;
    }

    /**
     * Under Android's org.json, putting a null id removes any earlier campaign_id instead of
     * storing null.
     */
    public AdEventBuilder setCampaignId(Integer adId) {
        try {
            json.put("campaign_id", adId);
        } catch (JSONException e) {

        }
        return this;
    }

    public AdEventBuilder setDemandSource(String demandSource) {
        try {
            json.put("demand_source", demandSource);
        } catch (JSONException e) {

        }
        return this;
    }

    /**
     * The array is created on the first call even for an empty url. The response count rises on
     * every call, so it counts calls, not stored URLs. For example, "a", "", "b" give tgt_urls
     * ["a","b"] and n_ads_res 3.
     */
    public AdEventBuilder addTargetUrl(String url) {
        try {
            JSONArray targetUrls = json.optJSONArray("tgt_urls");
            if (targetUrls == null) {
                targetUrls = new JSONArray();
                json.put("tgt_urls", targetUrls);
            }
            if (!TextUtils.isEmpty(url)) {
                targetUrls.put(url);
            }
            // optInt yields 0 when the key is absent, so the first call stores 1.
            int numValid = json.optInt("n_ads_res");
            numValid++;
            json.put("n_ads_res", numValid);
        } catch (JSONException e) {

        }
        return this;
    }

    public AdEventBuilder setAdIndex(int adIndex) {
        try {
            json.put("ad_ind", adIndex);
        } catch (JSONException e) {

        }
        return this;
    }

    public AdEventBuilder setAlgoTags(JSONObject tags) {
        try {
            json.put("algo_tags", tags);
        } catch (JSONException e) {

        }
        return this;
    }

    /**
     * The floats widen to doubles. A NaN or infinite value makes put throw, and if only y is bad,
     * relative_x stays written alone.
     */
    public AdEventBuilder setRelativeCoords(float x, float y) {
        try {
            json.put("relative_x", x);
            json.put("relative_y", y);
        } catch (JSONException e) {

        }
        return this;
    }

    /**
     * The order is left, top, right, bottom. If coords holds NaN, the array is never attached.
     */
    public AdEventBuilder setCloseCoords(RectF coords) {
        try {
            JSONArray coordArray = new JSONArray();
            coordArray.put(coords.left);
            coordArray.put(coords.top);
            coordArray.put(coords.right);
            coordArray.put(coords.bottom);
            json.put("close_rel_coords", coordArray);
        } catch (JSONException e) {

        }
        return this;
    }

    /**
     * Null values are skipped entirely. Adding the same name again replaces its entry and resets
     * accessed to false.
     */
    public AdEventBuilder addField(String name, Object value) {
        if (value != null) {
            try {
                JSONObject fields = json.optJSONObject("fields");
                if (fields == null) {
                    fields = new JSONObject();
                    json.put("fields", fields);
                }
                JSONObject field = new JSONObject();
                fields.put(name, field);
                field.put("value", value);
                field.put("accessed", false);
            } catch (JSONException e) {

            }
        }
        return this;
    }

    /**
     * If no fields object or no such field exists, getJSONObject throws, and the call becomes a
     * no-op.
     */
    public AdEventBuilder markFieldAccessed(String fieldName) {
        try {
            json.getJSONObject("fields").getJSONObject(fieldName).put("accessed", true);
        } catch (JSONException e) {

        }
        return this;
    }
}

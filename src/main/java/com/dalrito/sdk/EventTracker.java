package com.dalrito.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.dalrito.adboost.internal.AdEventType;
import com.dalrito.adboost.internal.AdFormat;
import com.dalrito.sdk.storage.Logger;
import com.dalrito.sdk.tracking.PocketMathTracker;
import com.dalrito.sdk.tracking.SmadexTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class allows you to save your events in a database for further
 * analysis.
 */
@SuppressWarnings({"unused","UnusedDeclaration"})
public class EventTracker {

	private Context context;

    EventTracker(Context context) {
        this.context = context;
    }

    /**
     * Saves an event about successful revenue generation.
     *
     * @param currency     ISO currency code (for example: USD, EUR)
     * @param price        revenue
     * @param productName  Product name
     */
    public void sendRevenueEvent(String currency, float price, String productName) {
        // Currency must be exactly 3 characters and name at most 128, otherwise
        // IllegalArgumentException is thrown before anything is dispatched; a null for either
        // throws NullPointerException.
        dispatch(EventStore.EDB.EVENTS, new EventBuilder()
                .setClass("trans")
                .setCurrency(currency)
                .setValueFloat(price)
                .setName(productName)
                .build());
    }

    /**
     * Saves an event with an accumulating value
     *
     * @param name         Name of the accumulating sequence
     * @param value        the value to be accumulated
     */
    public void sendEvent(String name, long value) {
        dispatch(EventStore.EDB.EVENTS, new EventBuilder()
                .setClass("accum")
                .setName(name)
                .setValueLong(value)
                .build());
    }

    /**
     * Saves a binary event to the database.
     *
     * @param name  Name of the binary event
     */
    public void sendEvent(String name) {
        dispatch(EventStore.EDB.EVENTS, new EventBuilder()
                .setClass("binary")
                .setName(name)
                .build());
    }

    /**
     * Saves a social event to the database.
     *
     * @param name  Name of the social event
     */
    public void sendSocialEvent(String name) {
        dispatch(EventStore.EDB.EVENTS, new EventBuilder()
                .setClass("social")
                .setName(name)
                .build());
    }

    /**
     * Saves an event about an action with an ad to the database.
     *
     * @param adNetwork  the ad network name
     * @param adFormat   the ad format
     * @param action     action that took place with the ad
     */
    public void sendAdEvent(String adNetwork, AdFormat adFormat, AdEventType action) {
        // Legacy ad event; adNetwork longer than 32 characters throws IllegalArgumentException.
        dispatch(EventStore.EDB.EVENTS, new EventBuilder()
                .setClass("ad_legacy")
                .setAdNetwork(adNetwork)
                .setAdFormat(adFormat)
                .setAdAction(action)
                .build());
    }

    // The JSON is forwarded as given, without any of EventBuilder's length checks.
    void sendRawEvent(String json) {
        dispatch(EventStore.EDB.EVENTS, json);
    }

    // Unlike user events this goes to the INSTALLS database, and it is then forwarded to both
    // trackers.
    void recordReferrer(String referrer) {
        // send event to db
        String event = new EventBuilder()
                .setClass("ref")
                .setReferrer(referrer)
                .build();
        Logger.debug(316, 0x137, event);
        dispatch(EventStore.EDB.INSTALLS, event);

        SmadexTracker.handleReferrer(referrer);

        PocketMathTracker.handleReferrer(referrer);
    }

    // The flag is written only after dispatch, so if commit fails the exception propagates and the
    // next call sends the first-install event again.
    void recordFirstInstall() throws PrefsCommitException {
        SharedPreferences fip = context.getSharedPreferences("fip", Context.MODE_PRIVATE);
        if (!fip.getBoolean("fic", false)) {
            String event = new EventBuilder()
                .setClass("first")
                .setInstallTime(context)
                .setUpdateTime(context)
                .build();
            Logger.debug(316, 0x137, event);
            dispatch(EventStore.EDB.INSTALLS, event);
            if (!fip.edit().putBoolean("fic", true).commit()) {
                throw new PrefsCommitException();
            }
        }
    }

    // EDB carries the enum ordinal, so reordering EventStore.EDB changes where already queued
    // events land; the ED key is what SdkService checks to route the bundle to postBundle.
    private void dispatch(EventStore.EDB edb, String event) {
        Bundle extras = new Bundle();
        extras.putInt("EDB", edb.ordinal());
        extras.putString("ED", event);
        SdkBootReceiver.trackWithBundle(context, extras);
    }

    // Accumulates fields into one JSONObject; calling a setter twice overwrites the earlier value
    // of that key.
    static class EventBuilder {

        EventBuilder setClass(String clazz) {
            try {
                json.put("class", clazz);
            } catch (JSONException e) {
                // this should be dead code
            }
            return this;
        }

        EventBuilder setCurrency(String currency) {
            if (currency.length() != 3)
                throw new IllegalArgumentException("Currency code should consist of 3 characters");
            try {
                json.put("ccy", currency);
            } catch (JSONException e) {
                // this should be dead code
            }
            return this;
        }

        /**
         * org.json rejects NaN and infinite doubles with JSONException, so such a value leaves
         * valf out.
         */
        EventBuilder setValueFloat(float valueFloat) {
            try {
                json.put("valf", valueFloat);
            } catch (JSONException e) {
                // this should be dead code
            }
            return this;
        }

        EventBuilder setValueLong(long valueLong) {
            try {
                json.put("vall", valueLong);
            } catch (JSONException e) {
                // this should be dead code
            }
            return this;
        }

        /**
         * The limit counts UTF-16 chars; a null name throws NullPointerException.
         */
        EventBuilder setName(String name) {
            if (name.length() > 128)
                throw new IllegalArgumentException("Name is limited to 128 characters");
            try {
                json.put("name", name);
            } catch (JSONException e) {
                // this should be dead code
            }
            return this;
        }

        @Deprecated
        EventBuilder setAdNetwork(String adnet) {
            if (adnet.length() > 32)
                throw new IllegalArgumentException("Ad network name is limited to 32 characters");
            try {
                json.put("adnet", adnet);
            } catch (JSONException e) {
                // this should be dead code
            }
            return this;
        }

        @Deprecated
        EventBuilder setAdFormat(AdFormat format) {
            try {
                json.put("adfmt", format.code);
            } catch (JSONException e) {
                // this should be dead code
            }
            return this;
        }

        @Deprecated
        EventBuilder setAdAction(AdEventType action) {
            try {
                json.put("adaction", action.code);
            } catch (JSONException e) {
                // this should be dead code
            }
            return this;
        }

        EventBuilder setReferrer(String referrerString) {
            try {
                json.put("refstr", referrerString);
            } catch (JSONException e) {
                // this should be dead code
            }
            return this;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        EventBuilder setInstallTime(Context context) {
            // Below API 9 PackageInfo has no install or update time, so the field is omitted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    json.put("instld", packageInfo.firstInstallTime);
                } catch (PackageManager.NameNotFoundException | JSONException e) {
                    // this should be dead code
                }
            }
            return this;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        EventBuilder setUpdateTime(Context context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    json.put("upgrad", packageInfo.lastUpdateTime);
                } catch (PackageManager.NameNotFoundException | JSONException e) {
                    // this should be dead code
                }
            }
            return this;
        }

        /**
         * The timestamp is added at build time; building again overwrites ts and returns all
         * fields set so far.
         */
        String build() {
            try {
                json.put("ts", System.currentTimeMillis());
            } catch (JSONException e) {
                // this should be dead code
            }
            return json.toString();
        }

        protected JSONObject json = new JSONObject();
    }
}

/* Stand-in for the PubNative client's entry point: showing an ad in the store opens its click URL. */
package net.pubnative.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import net.pubnative.library.model.response.NativeAd;

public final class PubNative {
    private PubNative() {
    }

    public static void showInPlayStoreViaDialog(Activity activity, NativeAd ad) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.clickUrl)));
    }
}

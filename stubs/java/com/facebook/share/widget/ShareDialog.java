/* Stand-in for the Facebook SDK's share dialog: show() keeps the content shown. */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
    private static final List<ShareContent> shown = new ArrayList<ShareContent>();

    /**
     * Only records the content; the Facebook SDK's show opens a share dialog.
     */
    public static synchronized void show(Activity activity, ShareContent content) {
        shown.add(content);
    }

    public static synchronized List<ShareContent> getShown() {
        return new ArrayList<ShareContent>(shown);
    }
}

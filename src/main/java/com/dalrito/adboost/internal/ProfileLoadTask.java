/*
 * Loads the stored targeting profile on an AsyncTask background thread and writes it straight into
 * SdkInitializer.profile.
 */
package com.dalrito.adboost.internal;

import android.content.Context;
import android.os.AsyncTask;

class ProfileLoadTask extends AsyncTask {

    private final Context context;

    ProfileLoadTask(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected Void doInBackground(Object... objs) {
        SdkInitializer.profile = ProfileDatabase.getInstance(context).loadProfile();
        return null;
    }

}

/*
 * Application that installs multidex support when its base context attaches, before onCreate runs,
 * and then initializes Joda-Time in onCreate.
 */
package com.ralvoto.autofileorganise;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		android.support.multidex.MultiDex.install(this);
	}

    @Override
    public void onCreate() {
        super.onCreate();
        net.danlew.android.joda.JodaTimeAndroid.init(this);
    }	

}

/*
 * Application class that installs MultiDex on the base context before the superclass attaches it,
 * so classes outside the primary dex can load.
 */
package com.quavolio.ebook.fourth;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

public class Yes24Application extends MultiDexApplication {

    public static final String TAG = "yes24ebook4th";

    @Override
    protected void attachBaseContext(Context base) {
        MultiDex.install(base);
        super.attachBaseContext(base);
    }
}

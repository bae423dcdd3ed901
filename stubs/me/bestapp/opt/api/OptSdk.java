// Stand-in for the ad/offer SDK's entry point (the SDK is not served): init does nothing.
package me.bestapp.opt.api;

import android.content.Context;

public class OptSdk {

    private static final OptSdk instance = new OptSdk();

    public static OptSdk getInstance() {
        return instance;
    }

    public void init(Context context) {
    }
}

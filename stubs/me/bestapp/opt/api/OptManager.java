// Stand-in for the ad/offer SDK's manager (the SDK is not served): it shows no ads and has no gift.
package me.bestapp.opt.api;

import android.app.Activity;

public class OptManager {

    private static final OptManager instance = new OptManager();

    public static OptManager getInstance() {
        return instance;
    }

    public void attach(Activity activity) {
    }

    public void detach(Activity activity) {
    }

    public void register(Activity activity) {
    }

    public void unregister(Activity activity) {
    }

    public void load(Activity activity, OptCallback callback) {
    }

    public void start(Activity activity, OptCallback callback) {
    }

    public void setup(Activity activity, OptCallback callback) {
    }

    /**
     * There is never a gift here, and a callback is told so.
     */
    public void showGift(Activity activity, OptCallback callback) {
        if (callback != null) {
            callback.onNoGift();
        }
    }
}

// Stand-in for the ad/offer SDK's callback (the SDK is not served).
package me.bestapp.opt.api;

public class OptCallback {

    /**
     * Called when the offer wall has no gift to show.
     */
    public void onNoGift() {
    }
}

// Stand-in for the ad/offer SDK's screen helper (the SDK is not served): the real screen width.
package me.bestapp.opt.util;

import android.content.Context;

public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}

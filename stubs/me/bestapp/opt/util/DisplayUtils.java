// Stand-in for the ad/offer SDK's display helper (the SDK is not served): the real screen width.
package me.bestapp.opt.util;

import android.content.Context;

public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return ScreenUtil.getScreenWidth(context);
    }
}

// Replacement for the over-scroll effect library (not served): hands on to the platform's own edge effect.
package me.everything.a.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class c {

    public static void a(RecyclerView recyclerView, int orientation) {
        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }
}

/*
 * Stand-in for the swipe-back helper the app carries under an obfuscated name (not served by any
 * registry), with only the members BaseActivity calls. It has no swipe gesture: the page never slides,
 * the settings have nothing to act on, and going back or completing a swipe finishes the activity.
 */
package cn.bingoogolapple.swipebacklayout;

import android.app.Activity;

public class b_2 {

    /** The activity's side of the helper. */
    public interface b_3 {

        void f();

        void h();

        void o(float slideOffset);

        boolean p();
    }

    private final Activity activity;

    public b_2(Activity activity, b_3 delegate) {
        this.activity = activity;
    }

    public b_2 p(boolean swipeBackEnable) {
        return this;
    }

    public b_2 l(boolean onlyTrackingLeftEdge) {
        return this;
    }

    public b_2 n(boolean weChatStyle) {
        return this;
    }

    public b_2 o(int shadowResId) {
        return this;
    }

    public b_2 k(boolean needShowShadow) {
        return this;
    }

    public b_2 m(boolean shadowAlphaGradient) {
        return this;
    }

    public b_2 q(float threshold) {
        return this;
    }

    public b_2 j(boolean navigationBarOverlap) {
        return this;
    }

    /** Whether the page is being slid: never, without a gesture. */
    public boolean i() {
        return false;
    }

    /** Goes back: finishes the activity. */
    public void c() {
        activity.finish();
    }

    /** A swipe back completed: finishes the activity. */
    public void r() {
        activity.finish();
    }
}

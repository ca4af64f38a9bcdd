/*
 * Stand-in for the BGASwipeBackLayout library's swipe-back helper (not served by any registry), with
 * only the members BaseActivity calls. It has no swipe gesture: the page never slides,
 * the settings have nothing to act on, and going back or completing a swipe finishes the activity.
 */
package cn.bingoogolapple.swipebacklayout;

import android.app.Activity;

public class BGASwipeBackHelper {

    /** The activity's side of the helper. */
    public interface Delegate {

        void onSwipeBackLayoutExecuted();

        void onSwipeBackLayoutCancel();

        void onSwipeBackLayoutSlide(float slideOffset);

        boolean isSupportSwipeBack();
    }

    private final Activity activity;

    /**
     * The delegate is not stored, so none of its callbacks are ever called; the library's helper
     * calls them while a page is swiped back.
     */
    public BGASwipeBackHelper(Activity activity, Delegate delegate) {
        this.activity = activity;
    }

    public BGASwipeBackHelper setSwipeBackEnable(boolean swipeBackEnable) {
        return this;
    }

    public BGASwipeBackHelper setIsOnlyTrackingLeftEdge(boolean onlyTrackingLeftEdge) {
        return this;
    }

    public BGASwipeBackHelper setIsWeChatStyle(boolean weChatStyle) {
        return this;
    }

    public BGASwipeBackHelper setShadowResId(int shadowResId) {
        return this;
    }

    public BGASwipeBackHelper setIsNeedShowShadow(boolean needShowShadow) {
        return this;
    }

    public BGASwipeBackHelper setIsShadowAlphaGradient(boolean shadowAlphaGradient) {
        return this;
    }

    public BGASwipeBackHelper setSwipeBackThreshold(float threshold) {
        return this;
    }

    public BGASwipeBackHelper setIsNavigationBarOverlap(boolean navigationBarOverlap) {
        return this;
    }

    /** Whether the page is being slid: never, without a gesture. */
    public boolean isSliding() {
        return false;
    }

    /** Goes back: finishes the activity. */
    public void backward() {
        activity.finish();
    }

    /** A swipe back completed: finishes the activity. */
    public void swipeBackward() {
        activity.finish();
    }
}

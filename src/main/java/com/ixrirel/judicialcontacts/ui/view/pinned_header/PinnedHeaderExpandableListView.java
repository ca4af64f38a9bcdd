/*
 * The header view is never added as a child. onMeasure sizes it to the list's width at its natural
 * height, onLayout places it at the top, and dispatchDraw paints it over the rows, shifted by
 * headerOffset. refreshHeader runs after each layout and each scroll; it asks the listener to fill
 * the header and works out that offset.
 */
package com.ixrirel.judicialcontacts.ui.view.pinned_header;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that draws the header of the first visible group pinned at its top. The
 * listener creates the header view once and fills it for each first visible group (-1 when there
 * is none); the next group's row pushes it up as it arrives.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface OnHeaderUpdateListener {
        View createHeaderView();

        void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
    }

    private OnHeaderUpdateListener headerUpdateListener;
    private View header;
    private int headerOffset;

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list listens to its own scrolling; another setOnScrollListener call would replace
        // this listener, and the header would stop following the scroll.
        setOnScrollListener(this);
    }

    public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
        headerUpdateListener = listener;
        header = listener == null ? null : listener.createHeaderView();
        requestLayout();
    }

    /**
     * A tap on the pinned header goes to the list as usual, whatever isHeaderGroupClickable says.
     */
    public void setOnGroupClickListener(OnGroupClickListener listener, boolean isHeaderGroupClickable) {
        setOnGroupClickListener(listener);
    }

    public <T extends OnHeaderUpdateListener & OnGroupClickListener> void initPinnedHeader(T listener, boolean isHeaderGroupClickable) {
        // Only the first call installs the header listener; later calls keep the existing header
        // and only set the group click listener again.
        if (header == null) {
            setOnHeaderUpdateListener(listener);
        }
        setOnGroupClickListener(listener, isHeaderGroupClickable);
    }

    public void hideHeader() {
        if (header != null) {
            // Nothing in this class sets the header back to VISIBLE; dispatchDraw skips it until
            // the listener does.
            header.setVisibility(GONE);
        }
        invalidate();
    }

    /**
     * With no groups left: the header goes and the list lays out again, showing its empty view.
     */
    public void refreshEmptyView() {
        hideHeader();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (header != null) {
            // The width is exactly the list's width, and the height is unspecified, so the header
            // takes whatever height its content needs.
            header.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (header != null) {
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            refreshHeader();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (header != null && header.getVisibility() == VISIBLE) {
            canvas.save();
            // save and restore keep this translation from leaking into later drawing.
            canvas.translate(0, headerOffset);
            header.draw(canvas);
            canvas.restore();
        }
    }

    private void refreshHeader() {
        int first = getFirstVisiblePosition();
        int pinnedGroup = getPackedPositionGroup(getExpandableListPosition(first));
        headerUpdateListener.updatePinnedHeader(header, pinnedGroup);
        headerOffset = 0;
        if (pinnedGroup >= 0) {
            // When the next group's row is not on screen, getChildAt gives null and the header
            // stays at the top.
            int next = getFlatListPosition(getPackedPositionForGroup(pinnedGroup + 1));
            View nextRow = getChildAt(next - first);
            if (nextRow != null && nextRow.getTop() < header.getHeight()) {
                // For example, a 40 px header with the next group's row at top 25 gives an offset
                // of -15, which draws the header 15 px above the list top so the row appears to
                // push it out.
                headerOffset = nextRow.getTop() - header.getHeight();
            }
        }
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (header != null) {
            refreshHeader();
        }
    }
}

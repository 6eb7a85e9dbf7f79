/*
 * Draws one header view over the list's rows after they are drawn, asking the SectionedAdapter
 * which section owns the top row. setOnHeaderUpdateListener supplies that view once. dispatchDraw
 * rebinds and remeasures it only when the top section or the usable width changes. It then moves
 * the header up when the next section's header row reaches it. The header view is never added as a
 * child, so measureHeader lays it out by hand and it is painted straight onto the canvas.
 */
package com.pritalia.shareapps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView over a SectionedAdapter that keeps the header of the section at the top pinned
 * above the rows. The next header pushes it up as it scrolls in.
 */
public class PinnedHeaderRecyclerView extends RecyclerView {
    /**
     * Set together with headerView, which is non-null only when a listener was given, so
     * dispatchDraw never calls a missing listener.
     */
    private PinnedHeaderListener headerListener;
    private View headerView;
    /**
     * Section last passed to bindHeader, compared by identity so binding happens once per section
     * change rather than every frame; cleared when the listener changes so the new view is bound
     * on the next draw.
     */
    private SectionedAdapter.Section boundSection;

    public interface PinnedHeaderListener {
        View createHeaderView();

        /**
         * section is null when no section holds the top row.
         */
        void bindHeader(View headerView, SectionedAdapter.Section section);
    }

    public PinnedHeaderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnHeaderUpdateListener(PinnedHeaderListener listener) {
        headerListener = listener;
        // createHeaderView is called once here; the same view is reused and rebound for every
        // section.
        headerView = listener != null ? listener.createHeaderView() : null;
        boundSection = null;
        // Redraws so the new header shows without waiting for a scroll.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Rows are drawn first so the header paints over them.
        super.dispatchDraw(canvas);
        if (headerView == null || getChildCount() == 0 || !(getAdapter() instanceof SectionedAdapter)) {
            return;
        }
        SectionedAdapter adapter = (SectionedAdapter) getAdapter();
        // Child 0 is the top-most laid-out row; a child being removed reports NO_POSITION.
        int first = getChildAdapterPosition(getChildAt(0));
        SectionedAdapter.Section section = first == NO_POSITION ? null : adapter.getSectionForPosition(first);
        // Rows before the first header, or no sections at all, pin nothing, so this path never
        // calls bindHeader with null.
        if (section == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // A width change, such as new padding, also forces a remeasure, since the header is sized
        // to the padded width.
        if (section != boundSection || headerView.getWidth() != width) {
            headerListener.bindHeader(headerView, section);
            boundSection = section;
            measureHeader(width);
        }

        // A header row below the top that overlaps the pinned header pushes it up.
        int offset = 0;
        // Starts at 1 because child 0 belongs to the pinned section.
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getChildAdapterPosition(child);
            SectionedAdapter.Section next = position == NO_POSITION ? null : adapter.getSectionForPosition(position);
            // A row is the next header when its section differs and its position is that section's
            // header position. With a 40 px header and the next header's top at 30, offset becomes
            // -10 and the pinned header is drawn 10 px higher.
            if (next != null && next != section && next.getSectionedPosition() == position) {
                int top = child.getTop() - getPaddingTop();
                if (top < headerView.getHeight()) {
                    offset = top - headerView.getHeight();
                }
                // Only the first header below matters; any later one is further down.
                break;
            }
        }

        // Save and restore keep the translation from affecting later drawing.
        int save = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        headerView.draw(canvas);
        canvas.restoreToCount(save);
    }

    private void measureHeader(int width) {
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        // A fixed positive layout height is used exactly; match_parent, wrap_content or missing
        // params let the view pick its own height.
        int heightSpec = params != null && params.height > 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        // Laid out at the origin; its place on screen comes from the canvas translation in
        // dispatchDraw.
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
    }
}

package com.renbevan.safetykeeper.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose section rows stay pinned at the top while their items scroll under them. A row is
 * a section when the adapter reports its view type as pinned; the next section pushes the pinned
 * one up as it arrives. The pinned row is a copy drawn over the list, so it takes no touches.
 */
public class PinnedSectionListView extends ListView {

    /**
     * Adapters of this list tell which view types are sections.
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    public OnScrollListener delegateListener;
    public View pinnedView;
    public int pinnedPosition = -1;
    public int translateY = 0;

    public GradientDrawable shadowDrawable;
    public int shadowHeight;

    public final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (delegateListener != null) {
                delegateListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (delegateListener != null) {
                delegateListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updatePinnedSection(firstVisibleItem, visibleItemCount);
        }
    };

    public final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshPinnedSection();
        }

        @Override
        public void onInvalidated() {
            refreshPinnedSection();
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnScrollListener(scrollListener);
        setShadowVisible(true);
    }

    /**
     * The shadow is a short fade drawn under the pinned section.
     */
    public void setShadowVisible(boolean visible) {
        if (visible) {
            shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{Color.parseColor("#ffa0a0a0"), Color.parseColor("#50a0a0a0"), Color.parseColor("#00a0a0a0")});
            shadowHeight = (int) (8 * getResources().getDisplayMetrics().density);
        } else {
            shadowDrawable = null;
            shadowHeight = 0;
        }
        invalidate();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        delegateListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter old = getAdapter();
        if (old != null) {
            old.unregisterDataSetObserver(dataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            getAdapter().registerDataSetObserver(dataObserver);
        }
        destroyPinnedView();
    }

    public final void refreshPinnedSection() {
        destroyPinnedView();
        post(new Runnable() {
            @Override
            public void run() {
                updatePinnedSection(getFirstVisiblePosition(), getChildCount());
            }
        });
    }

    public final boolean isPinnedPosition(int position) {
        ListAdapter adapter = getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return false;
        }
        ListAdapter wrapped = adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
        if (!(wrapped instanceof PinnedSectionListAdapter)) {
            return false;
        }
        int viewType = adapter.getItemViewType(position);
        return viewType >= 0 && ((PinnedSectionListAdapter) wrapped).isItemViewTypePinned(viewType);
    }

    /**
     * Pins the nearest section at or above the first visible row, unless that section is itself
     * fully in place at the top.
     */
    public final void updatePinnedSection(int firstVisibleItem, int visibleItemCount) {
        if (visibleItemCount == 0 || getChildCount() == 0) {
            destroyPinnedView();
            return;
        }

        int sectionPosition = -1;
        for (int position = firstVisibleItem; position >= 0; position--) {
            if (isPinnedPosition(position)) {
                sectionPosition = position;
                break;
            }
        }
        if (sectionPosition == -1
                || (sectionPosition == firstVisibleItem && getChildAt(0).getTop() >= getListPaddingTop())) {
            destroyPinnedView();
            return;
        }

        if (pinnedView == null || pinnedPosition != sectionPosition) {
            createPinnedView(sectionPosition);
        }

        // The next visible section pushes the pinned one up once it reaches its bottom edge.
        translateY = 0;
        for (int i = 1; i < visibleItemCount && i < getChildCount(); i++) {
            if (isPinnedPosition(firstVisibleItem + i)) {
                int nextTop = getChildAt(i).getTop();
                int pinnedBottom = getListPaddingTop() + pinnedView.getHeight();
                if (nextTop < pinnedBottom) {
                    translateY = nextTop - pinnedBottom;
                }
                break;
            }
        }
        invalidate();
    }

    public final void createPinnedView(int position) {
        View view = getAdapter().getView(position, null, this);

        ViewGroup.LayoutParams params = view.getLayoutParams();
        int heightSpec;
        if (params != null && params.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        int width = getWidth() - getListPaddingLeft() - getListPaddingRight();
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        pinnedView = view;
        pinnedPosition = position;
    }

    public final void destroyPinnedView() {
        if (pinnedView != null) {
            pinnedView = null;
            pinnedPosition = -1;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (pinnedView != null) {
            int left = getListPaddingLeft();
            int top = getListPaddingTop() + translateY;
            int height = pinnedView.getHeight();

            canvas.save();
            canvas.clipRect(left, getListPaddingTop(), left + pinnedView.getWidth(), top + height + shadowHeight);
            canvas.translate(left, top);
            drawChild(canvas, pinnedView, getDrawingTime());
            if (shadowDrawable != null) {
                shadowDrawable.setBounds(0, height, pinnedView.getWidth(), height + shadowHeight);
                shadowDrawable.draw(canvas);
            }
            canvas.restore();
        }
    }
}

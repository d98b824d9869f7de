// Stand-in for the in-house pull-to-refresh widget, whose source is missing: a container around
// one list. Dragging the list down past its top calls onRefresh(true); reaching its end, by
// scrolling or by dragging up past it, calls onLoadMore(false) while load-more is enabled and
// shows the footer until stopLoadMore.
package view.recycleview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public class XRefreshView extends FrameLayout {

    public static class SimpleXRefreshListener {

        public void onRefresh(boolean isPullDown) {
        }

        public void onLoadMore(boolean isSilence) {
        }
    }

    private final int touchSlop;

    /** How far (in px) the list must follow the finger before a release refreshes or loads. */
    private final float pullDistance;

    private View child;

    private XRefreshViewFooter footer;

    private SimpleXRefreshListener listener;

    private boolean pullLoadEnable;

    private boolean refreshing;

    private boolean loading;

    private float downX, downY;

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = 60 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        child = getChildAt(0);
        footer = new XRefreshViewFooter(getContext());
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        loadMore();
                    }
                }
            });
        }
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    /** Horizontal moves always go to the list: this view only takes vertical drags. */
    public void setMoveForHorizontal(boolean isForHorizontalMove) {
    }

    /** Load-more always starts on reaching the end, without waiting for a release. */
    public void enableReleaseToLoadMore(boolean enable) {
    }

    /** Dragging up at the end of the list always loads more. */
    public void enableRecyclerViewPullUp(boolean enable) {
    }

    /** Loading more is always possible again after stopLoadMore. */
    public void enablePullUpWhenLoadCompleted(boolean enable) {
    }

    /** Loading starts at the last row only, as the callers' count of 0 asks. */
    public void setPreLoadCount(int count) {
    }

    public void stopRefresh() {
        refreshing = false;
    }

    public void stopLoadMore() {
        loading = false;
        footer.clearFooter();
    }

    public View getFooterView() {
        return footer;
    }

    private void loadMore() {
        if (pullLoadEnable && !loading && listener != null) {
            loading = true;
            footer.setVisibility(VISIBLE);
            listener.onLoadMore(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && child != null) {
            float dy = ev.getY() - downY;
            if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
                return dy > 0 ? !child.canScrollVertically(-1)
                        : pullLoadEnable && !child.canScrollVertically(1);
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (child == null) {
            return false;
        }
        float moved = (ev.getY() - downY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                child.setTranslationY(moved);
                break;
            case MotionEvent.ACTION_UP:
                child.setTranslationY(0);
                if (moved >= pullDistance && !refreshing && listener != null) {
                    refreshing = true;
                    listener.onRefresh(true);
                } else if (moved <= -pullDistance) {
                    loadMore();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                child.setTranslationY(0);
                break;
        }
        return true;
    }
}

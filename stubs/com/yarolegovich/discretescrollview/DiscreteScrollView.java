// Stand-in for discretescrollview (com.yarolegovich:discrete-scrollview, not served by Maven
// Central): a small working picker over androidx RecyclerView. Items run horizontally; the list
// is padded so the first and last items can reach the centre; a snap helper settles a card in the
// centre; the centred card is the current item. Listeners get onCurrentItemChanged (also once for
// the first item after the first layout), onScrollStart/onScrollEnd when a scroll leaves/returns
// to rest, and onScroll while it moves. No test hooks.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the picker from a horizontal LinearLayoutManager, padding that lets the end items reach
 * the centre, and a LinearSnapHelper whose centred child is the current item. onLayout resets that
 * padding when the first child's width calls for it, scrolls back to the pending or current item,
 * then applies the transformer and, outside a scroll, updates the current item.
 * onScrollStateChanged reports a start on leaving rest, and an end only once the snap leaves no
 * distance, refreshing the current item first. onScrolled gives listeners the current card's
 * offset from the centre in item widths, clamped to -1..1, and the neighbour it moves towards.
 */
public class DiscreteScrollView extends RecyclerView {

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }

    public interface ScrollStateChangeListener<T extends ViewHolder> {
        void onScrollStart(T currentItemHolder, int adapterPosition);

        void onScrollEnd(T currentItemHolder, int adapterPosition);

        void onScroll(float scrollPosition, int currentPosition, int newPosition, T currentHolder, T newCurrent);
    }

    private final List<OnItemChangedListener> onItemChangedListeners = new ArrayList<>();
    private final List<ScrollStateChangeListener> scrollStateChangeListeners = new ArrayList<>();
    private final LinearLayoutManager layoutManager;
    private final SnapHelper snapHelper = new SnapHelper();
    private DiscreteScrollItemTransformer itemTransformer;
    private int transitionTimeMillis = 150;
    private boolean slideOnFling = false;
    private int currentItem = NO_POSITION;
    private int pendingPosition = NO_POSITION;
    private boolean scrolling;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Always horizontal in this stub; the real DiscreteScrollView can also lay items out
        // vertically through its orientation setting.
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        setClipToPadding(false);
        setHasFixedSize(true);
        snapHelper.attachToRecyclerView(this);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.itemTransformer = transformer;
        applyItemTransformation();
    }

    public void setItemTransitionTimeMillis(int millis) {
        this.transitionTimeMillis = millis;
    }

    public void setSlideOnFling(boolean result) {
        this.slideOnFling = result;
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> onItemChangedListener) {
        onItemChangedListeners.add(onItemChangedListener);
    }

    public void addScrollStateChangeListener(ScrollStateChangeListener<?> scrollStateChangeListener) {
        scrollStateChangeListeners.add(scrollStateChangeListener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        super.scrollToPosition(position);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (!slideOnFling && velocityX != 0 && currentItem != NO_POSITION && getAdapter() != null) {
            int target = Math.max(0, Math.min(getAdapter().getItemCount() - 1, currentItem + (velocityX > 0 ? 1 : -1)));
            smoothScrollToPosition(target);
            return true;
        }
        return super.fling(velocityX, velocityY);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        LinearSmoothScroller scroller = snapHelper.newScroller();
        scroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(scroller);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View child = getChildAt(0);
        if (child != null) {
            // Pad both ends by half the free width so the first and last item can be centred.
            int pad = Math.max(0, (getWidth() - child.getWidth()) / 2);
            if (pad != getPaddingLeft() || pad != getPaddingRight()) {
                int position = pendingPosition != NO_POSITION ? pendingPosition
                        : currentItem != NO_POSITION ? currentItem : getChildAdapterPosition(child);
                setPadding(pad, getPaddingTop(), pad, getPaddingBottom());
                scrollToPosition(position);
                super.onLayout(changed, l, t, r, b);
            }
        }
        pendingPosition = NO_POSITION;
        applyItemTransformation();
        if (!scrolling)
            updateCurrentItem();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE && !scrolling) {
            scrolling = true;
            ViewHolder holder = findViewHolderForAdapterPosition(currentItem);
            for (ScrollStateChangeListener listener : new ArrayList<>(scrollStateChangeListeners))
                listener.onScrollStart(holder, currentItem);
        } else if (state == SCROLL_STATE_IDLE && scrolling) {
            // A card left off-centre is settled by the snap helper first; the scroll ends after that.
            View centred = snapHelper.findSnapView(layoutManager);
            if (centred != null && snapHelper.calculateDistanceToFinalSnap(layoutManager, centred)[0] != 0)
                return;
            scrolling = false;
            updateCurrentItem();
            ViewHolder holder = findViewHolderForAdapterPosition(currentItem);
            for (ScrollStateChangeListener listener : new ArrayList<>(scrollStateChangeListeners))
                listener.onScrollEnd(holder, currentItem);
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyItemTransformation();
        if (dx == 0 || currentItem == NO_POSITION)
            return;
        ViewHolder currentHolder = findViewHolderForAdapterPosition(currentItem);
        float offset = 0;
        if (currentHolder != null && currentHolder.itemView.getWidth() > 0)
            offset = distanceFromCentre(currentHolder.itemView);
        // Moving towards the next item gives a negative scroll position, as in the library.
        int newPosition = offset < 0 ? currentItem + 1 : currentItem - 1;
        int count = getAdapter() != null ? getAdapter().getItemCount() : 0;
        if (newPosition < 0 || newPosition >= count)
            newPosition = NO_POSITION;
        float scrollPosition = Math.max(-1f, Math.min(1f, offset));
        ViewHolder newHolder = newPosition != NO_POSITION ? findViewHolderForAdapterPosition(newPosition) : null;
        for (ScrollStateChangeListener listener : new ArrayList<>(scrollStateChangeListeners))
            listener.onScroll(scrollPosition, currentItem, newPosition, currentHolder, newHolder);
    }

    /** The item's centre minus the list's centre, in item widths. */
    private float distanceFromCentre(View item) {
        float centre = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float itemCentre = (item.getLeft() + item.getRight()) / 2f;
        return (itemCentre - centre) / Math.max(1, item.getWidth());
    }

    private void applyItemTransformation() {
        if (itemTransformer == null)
            return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            itemTransformer.transformItem(child, Math.max(-1f, Math.min(1f, distanceFromCentre(child))));
        }
    }

    private void updateCurrentItem() {
        View centred = snapHelper.findSnapView(layoutManager);
        int position = centred != null ? getChildAdapterPosition(centred) : NO_POSITION;
        if (position == NO_POSITION || position == currentItem)
            return;
        currentItem = position;
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        for (OnItemChangedListener listener : new ArrayList<>(onItemChangedListeners))
            listener.onCurrentItemChanged(holder, position);
    }

    /** Snaps the closest card to the centre; a one-item move takes the item transition time. */
    private class SnapHelper extends LinearSnapHelper {
        LinearSmoothScroller newScroller() {
            return new LinearSmoothScroller(getContext()) {
                @Override
                protected void onTargetFound(View targetView, State state, Action action) {
                    int[] distance = calculateDistanceToFinalSnap(layoutManager, targetView);
                    int dx = distance[0];
                    int width = Math.max(1, targetView.getWidth());
                    int time = (int) Math.max(1, Math.ceil(transitionTimeMillis * Math.abs(dx) / (float) width));
                    if (dx != 0)
                        action.update(dx, distance[1], time, mDecelerateInterpolator);
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    return 100f / displayMetrics.densityDpi;
                }
            };
        }

        @Override
        protected RecyclerView.SmoothScroller createScroller(RecyclerView.LayoutManager manager) {
            return newScroller();
        }
    }
}

package com.allevia.puzzle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The ad slider: a ViewPager as high as the content of its current page, which ClassAds hands over
 * through setCurrentView when the shown page changes.
 */
public class CustomPager extends ViewPager {
    public View currentView;

    public CustomPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentView(View currentView) {
        // requestLayout runs onMeasure again, so the pager takes the new page's height.
        this.currentView = currentView;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass lets the pager lay out its pages, which hands it the current view.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Until a page is handed over, the pager keeps the height from the parent's spec.
        if (currentView != null) {
            // The page is measured with an unbounded height to get its natural height. The second
            // pass then fixes the pager to exactly that height.
            currentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(currentView.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }
}

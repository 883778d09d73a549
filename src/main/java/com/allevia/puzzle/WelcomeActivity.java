/*
 * Runs a four-slide intro on first launch, then hands over to SplashActivity. onCreate reads the
 * FirstLaunchPrefs flag and goes straight to the splash screen once the flag is cleared. Otherwise
 * it builds the slides in a ViewPager through SlidePagerAdapter. The page listener redraws the
 * dots, switches the Next/Start label and shows or hides Skip. Skip, or Next on the last slide,
 * clears the flag and opens the splash screen.
 */
package com.allevia.puzzle;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class WelcomeActivity extends AppCompatActivity {


    public ViewPager viewPager;
    public LinearLayout dotsLayout;
    public Button skipButton;
    public Button nextButton;
    public FirstLaunchPrefs prefs;


    /**
     * Its length sets the page count, the number of dots, and the bound onNextClicked checks
     * before leaving.
     */
    public int[] slideLayouts;

    public final void onSkipClicked(View v) {
        launchSplash();

    }

    private void onNextClicked(View v) {

        // Example: on the last of four slides, current item 3 plus 1 gives 4, which is not below
        // 4, so the splash screen opens.
        int page = getRelativePage(1);

        if (page < slideLayouts.length) {
            viewPager.setCurrentItem(page);

        } else {
            launchSplash();

        }

    }

    public final int getRelativePage(int offset) {
        return viewPager.getCurrentItem() + offset;
    }

    public final void launchSplash() {
        // The flag is cleared before leaving, so later launches skip the intro.
        prefs.setFirstTimeLaunch(false);
        Intent intent = new Intent(WelcomeActivity.this, SplashActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * All dots take the current page's inactive colour, then that page's dot gets its active
     * colour. Both colour arrays are indexed by page, so each needs an entry per slide.
     */
    public final void drawDots(int page) {
        TextView[] dots = new TextView[slideLayouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);

        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);
        // Old dots are removed first so that a redraw shows one dot per slide.
        dotsLayout.removeAllViews();

        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsInactive[page]);
            // The one-argument fromHtml is deprecated from API 24, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dots[i].setText(Html.fromHtml("&#8226;", Html.FROM_HTML_MODE_LEGACY));
            } else {
                dots[i].setText(Html.fromHtml("&#8226;"));
            }
            dotsLayout.addView(dots[i]);
        }
        if (dots.length > 0)
            dots[page].setTextColor(colorsActive[page]);

    }

    public final void setupWindow() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // The screen is locked to portrait on every API level except 26 (O), where orientation
            // stays unspecified. Any failure here is ignored.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {}
        super.onCreate(savedInstanceState);

        prefs = new FirstLaunchPrefs(this);
        // launchSplash saves the flag and finishes the activity, and onCreate then continues with
        // the setup below.
        if (!prefs.isFirstTimeLaunch()) {
            launchSplash();
            finish();
        }

        // Content is laid out behind the status bar, which setupWindow makes transparent.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );

        setContentView(R.layout.activity_welcome);

        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        skipButton = findViewById(R.id.btn_skip);
        nextButton = findViewById(R.id.btn_next);


        // layouts of all slides
        slideLayouts = new int[]{
                R.layout.slide_screen1,
                R.layout.slide_screen2,
                R.layout.slide_screen3,
                R.layout.slide_screen4};

        // Dots for page 0 are drawn directly, because ViewPager does not call onPageSelected for
        // the first page it shows.
        drawDots(0);
        setupWindow();

        SlidePagerAdapter pagerAdapter = new SlidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageListener);

        skipButton.setOnClickListener(this::onSkipClicked);
        nextButton.setOnClickListener(this::onNextClicked);
    }

    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
        }

        // Called when a page becomes the selected one
        @Override
        public void onPageSelected(int position) {
            drawDots(position);

            // changing the next button text 'NEXT' / 'Start'
            if (position == slideLayouts.length - 1) {
                // last page. make button text to 'Start'
                nextButton.setText(getString(R.string.start));
                // Skip is hidden on the last slide, where Next reads Start and already leaves the
                // intro.
                skipButton.setVisibility(View.GONE);
            } else {
                // still pages are left
                nextButton.setText(getString(R.string.next));
                skipButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public class SlidePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(slideLayouts[position], container, false);
            // The page must be added to the container here. The returned view is the key that
            // isViewFromObject later compares against.
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return slideLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }


        // Removes the page view from the container
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

}

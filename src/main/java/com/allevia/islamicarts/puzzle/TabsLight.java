/*
 * Hosts three tab pages (album, camera and Others fragments) in a ViewPager linked to a TabLayout,
 * and remembers the chosen tab. initTabs builds the pager before linking the tab bar, then selects
 * the index stored under selectedTabIndex in JigsawPrefs and saves each later selection back
 * there. Back leaves for Select_category, and the status bar is hidden one second after each
 * resume.
 */
package com.allevia.islamicarts.puzzle;

import androidx.fragment.app.FragmentPagerAdapter;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import jigsaw.prefs.JigsawPrefs;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class TabsLight extends AppCompatActivity {

    public ViewPager viewPager;
    public TabLayout tabLayout;
    public int selectedTab;
    public JigsawPrefs prefs;
    /**
     * Hide the status bar at the top
     */
    private void hideStatusBar() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The pager gets its adapter before setupWithViewPager so the tabs are built from the
     * adapter's page titles.
     */
    public final void initTabs() {
        prefs = new JigsawPrefs(getApplicationContext());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        viewPager = findViewById(R.id.view_pager);
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        // restore the tab selected last time from shared prefs
        selectedTab = prefs.getInt("selectedTabIndex");
        // getTabAt gives null for an index outside 0 to 2, for example 5, and then the default
        // first tab stays selected.
        TabLayout.Tab tab = tabLayout.getTabAt(selectedTab);
        if (tab != null)
            tab.select();
        // The listener is added after the restore, so restoring the saved tab does not write the
        // preference again.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();
                prefs.putInt("selectedTabIndex", selectedTab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * The order of addFragment calls sets the tab order, 0 album, 1 camera, 2 Others, which is
     * what the stored index refers to.
     */
    public final void setupViewPager(ViewPager viewPager) {
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(FragmentAlbum.newInstance(), getString(R.string.Album));
        adapter.addFragment(FragmentTabsMyphoto.newInstance(), getString(R.string.camera));
        adapter.addFragment(FragmentOthers.newInstance(), "Others");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Opens the category screen and finishes this one before the default back handling runs.
        Intent intent = new Intent(this, Select_category.class);
        finish();
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Only API 26 leaves orientation unspecified; every other version is locked to
            // portrait, and any exception from the call is ignored.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs_light);
        initTabs();
    }

    @Override
    public void onDestroy() {
        viewPager = null;
        tabLayout = null;
        prefs = null;
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onResume() {
        // The Handler is made on the main thread during onResume, so hideStatusBar runs there
        // about 1000 ms later.
        new Handler().postDelayed(() -> hideStatusBar(), 1000);
        super.onResume();
    }

    /**
     * fragments and titles are parallel lists kept aligned by addFragment, so index i gives both
     * page i and its title.
     */
    public static class TabsPagerAdapter extends FragmentPagerAdapter {

        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabsPagerAdapter(@androidx.annotation.NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
        @androidx.annotation.NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}

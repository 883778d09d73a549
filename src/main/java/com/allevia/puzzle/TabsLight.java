/*
 * Hosts three tabs (album, camera, others) in a ViewPager linked to a TabLayout. On start, it
 * reopens the tab last chosen, whose index is kept in JigsawStore under "selectedTabIndex". The
 * screen is locked to portrait except on API 26 exactly, and switches to fullscreen one second
 * after each resume. Back opens the category screen.
 */
package com.allevia.puzzle;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import storage.JigsawStore;

public class TabsLight extends AppCompatActivity
{
    public int selectedTabIndex;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public JigsawStore prefs;
    /**
     * The pager gets its adapter before setupWithViewPager, so the tabs are built from the
     * adapter's titles. The stored tab is selected before the listener is added, so restoring it
     * does not write the index again. A stored index with no tab makes getTabAt return null, and
     * the first tab stays selected.
     */
    public final void setupTabs()
    {
        prefs = new JigsawStore(getApplicationContext());
        // Below API 26, portrait is requested again here, matching onCreate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        viewPager = findViewById(R.id.view_pager);
        setupPager(viewPager);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        selectedTabIndex = prefs.getInt("selectedTabIndex");
        TabLayout.Tab tab = tabLayout.getTabAt(selectedTabIndex);
        if (tab != null)
        {
            tab.select();
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
            }
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // Every selection writes the index, so the tab survives a restart.
                selectedTabIndex = tab.getPosition();
                prefs.putInt("selectedTabIndex", selectedTabIndex);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
            } });
    }
    public final void enterFullscreen()
    {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    /**
     * The order of the addFragment calls fixes the tab positions 0, 1 and 2, which are the indices
     * saved in preferences.
     */
    public final void setupPager(ViewPager viewPager)
    {
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(FragmentAlbum.newInstance(), getString(R.string.Album));
        adapter.addFragment(FragmentTabsMyphoto.newInstance(), getString(R.string.camera));
        adapter.addFragment(FragmentOthers.newInstance(), "Others");
        viewPager.setAdapter(adapter);
    }
    @Override
    public void onBackPressed()
    {
        // The category screen is started and this one finished; the call to super then handles
        // back as usual.
        Intent i = new Intent(TabsLight.this, Select_category.class);
        finish();
        startActivity(i);
        super.onBackPressed();
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Orientation is set before super.onCreate. Any exception from the request is ignored so
        // that creation still goes on.
        try
        {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            else
             {
                 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
             }
        }
        catch (Exception e)
         {
         }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs_light);
        setupTabs();
    }
    @Override
    public void onDestroy()
    {
        viewPager = null;
        tabLayout = null;
        prefs = null;
        super.onDestroy();
        // Fields are cleared before the runtime is asked to collect garbage.
        Runtime.getRuntime().gc();
    }
    @Override
    public void onResume()
    {
        // The Handler posts on the main looper, so fullscreen is applied one second after each
        // resume.
        new Handler().postDelayed(this::enterFullscreen, 1000);
        super.onResume();
    }
    /**
     * fragments and titles are parallel lists kept in step by addFragment, so position i gives
     * both the fragment and its title.
     */
    public static class TabsPagerAdapter extends FragmentPagerAdapter
    {
        public final List fragments = new ArrayList<>();
        public final List titles = new ArrayList<>();
        public TabsPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }
        @Override
        public Fragment getItem(int position)
        {
            return (Fragment) fragments.get(position);
        }
        @Override
        public int getCount()
        {
            return fragments.size();
        }
        public void addFragment(Fragment fragment, String title)
        {
            fragments.add(fragment);
            titles.add(title);
        }
        @Override
        public CharSequence getPageTitle(int position)
        {
            return (CharSequence) titles.get(position);
        }
    }
}

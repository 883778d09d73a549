/*
 * Drives the jigsaw-choosing screens under Robolectric. The album and tabs are seeded through
 * JigsawStore lists before TabsLight is built. PSelect is opened with intents taken from an album
 * tap or built by gallery(), and the ad units are made to fill through static test switches. Each
 * test builds an activity with setup(), lets posted work settle with idle(), then checks views,
 * started intents and stored values.
 */
package com.allevia.puzzle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import storage.JigsawStore;

/**
 * Issue 6, choosing a jigsaw: TabsLight, the album (FragmentAlbum + ImageGridAdapter), PSelect with
 * its level picker (DiscreteScrollView + CityCardAdapter) and ClassAds. TabsLight is never destroyed
 * here: FragmentOthers posts work that needs a live activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JigsawSelectionTest {
    /**
     * The same Application whose JigsawStore and SharedPreferences the activities under test read,
     * so values written here before setup() are what they start from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The fill switches are static, so a test that turns them on would otherwise hand filled ads
     * to the tests after it.
     */
    @After
    public void resetAdHooks() {
        AdView.setTestFill(false);
        AdLoader.setTestFill(false);
    }

    /**
     * Advances the paused main looper's clock by 1.5 s and runs everything due by then, so delayed
     * posts such as picker snaps and ad callbacks have happened before a test asserts.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** Album: picture 1 solved, picture 2 played, pictures 1..3 open, the rest locked. */
    private GridView album() {
        JigsawStore st = new JigsawStore(app);
        // Six entries give the grid six cells. "2" marks the first picture solved and "1" marks
        // the second played, as theAlbumMarks... checks.
        st.putList("jigsaw", new ArrayList<>(Arrays.asList("2", "1", "", "", "", "")));
        // Only the length is used here: three entries unlock cells 0 to 2, and cell 3 onward shows
        // the lock.
        st.putList("jigsaw_status", new ArrayList<>(Arrays.asList("", "", "")));
        // Built after seeding so that the album's adapter reads these lists when it is created.
        TabsLight t = Robolectric.buildActivity(TabsLight.class).setup().get();
        idle();
        return t.findViewById(R.id.gridview);
    }

    private PSelect pselect(Intent i) {
        PSelect p = Robolectric.buildActivity(PSelect.class, i).setup().get();
        idle();
        return p;
    }

    private Intent gallery(String comingFrom) {
        // category_id "7" is the value backReturns... expects PSelect to forward to SubImage. A
        // null comingFrom stores a null extra, which is the case where back goes to TabsLight.
        return new Intent(app, PSelect.class).putExtra("type", "Gallery").putExtra("path", "/none")
                .putExtra("coming_from", comingFrom).putExtra("category_id", "7");
    }

    private static String started(Activity a) {
        // Throws NullPointerException when nothing was started, so it is used only where a start
        // is expected.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tabsRememberTheSelectedTabAndBackOpensTheCategories() {
        TabsLight t = Robolectric.buildActivity(TabsLight.class).setup().get();
        idle();
        assertEquals(3, t.tabLayout.getTabCount());
        assertEquals(0, t.viewPager.getCurrentItem());
        t.tabLayout.getTabAt(1).view.performClick();
        // The click alone persists the index; the second TabsLight below must restore it from the
        // store.
        assertEquals(1, new JigsawStore(app).getInt("selectedTabIndex"));

        TabsLight next = Robolectric.buildActivity(TabsLight.class).setup().get();
        idle();
        assertEquals(1, next.viewPager.getCurrentItem());
        // Back starts the category list and finishes the tabs instead of just closing them.
        next.onBackPressed();
        assertEquals(Select_category.class.getName(), started(next));
        assertTrue(next.isFinishing());
    }

    @Test
    public void aStoredTabOutOfRangeOpensTheAlbum() {
        // Index 7 is past the last of the three tabs, so TabsLight must fall back to the first tab
        // (0) rather than fail.
        new JigsawStore(app).putInt("selectedTabIndex", 7);
        TabsLight t = Robolectric.buildActivity(TabsLight.class).setup().get();
        idle();
        assertEquals(0, t.viewPager.getCurrentItem());
    }

    @Test
    public void tappingAnOpenPictureOpensItInPSelect() {
        GridView g = album();
        assertEquals(6, g.getAdapter().getCount());
        // Cell 2 is open because it is within the three status entries. performItemClick needs the
        // cell's view, which is taken straight from the adapter.
        g.performItemClick(g.getAdapter().getView(2, null, g), 2, 0);
        Intent i = shadowOf((Activity) g.getContext()).getNextStartedActivity();
        assertEquals(PSelect.class.getName(), i.getComponent().getClassName());
        assertEquals("Assets", i.getStringExtra("type"));
        // The position extra is one-based: grid cell 2 is sent as position 3.
        assertEquals(3, i.getIntExtra("position", 0));
        // The path must name a file that already holds the picture's bytes, so PSelect can load it
        // without the network.
        assertTrue(new File(i.getStringExtra("path")).length() > 0);
        assertTrue(((Activity) g.getContext()).isFinishing());
    }

    @Test
    public void theAlbumMarksSolvedAndPlayedPicturesAndLocksThoseBeyondTheStatusList() {
        GridView g = album();
        // Cells 0, 1 and 3 are the solved, the played and the first locked picture of the seeded
        // store.
        View solved = g.getAdapter().getView(0, null, g);
        View played = g.getAdapter().getView(1, null, g);
        View locked = g.getAdapter().getView(3, null, g);
        assertEquals(View.VISIBLE, solved.findViewById(R.id.overlayImage).getVisibility());
        assertEquals(0xffa4c639, ((ColorDrawable) solved.findViewById(R.id.Rel_Grid).getBackground()).getColor());
        assertEquals(View.GONE, played.findViewById(R.id.overlayImage).getVisibility());
        assertEquals(0xffe50c0c, ((ColorDrawable) played.findViewById(R.id.Rel_Grid).getBackground()).getColor());
        assertEquals(View.GONE, played.findViewById(R.id.lock_game).getVisibility());
        assertEquals(View.VISIBLE, locked.findViewById(R.id.lock_game).getVisibility());
        // A locked cell still shows its picture under the lock.
        assertNotNull(((ImageView) locked.findViewById(R.id.ivPics)).getDrawable());
        g.performItemClick(locked, 3, 0);
        // A tap on a locked cell starts nothing.
        assertNull(shadowOf((Activity) g.getContext()).getNextStartedActivity());
        // The solved cell's view, reused for a picture with no stored status, looks unplayed.
        new JigsawStore(app).putList("jigsaw", new ArrayList<>(Arrays.asList("2")));
        // A fresh adapter reads the one-entry list, so position 1 lies past its end. Passing the
        // solved view as convertView checks that binding resets the overlay and the background
        // colour rather than keeping them.
        View reused = new ImageGridAdapter(app).getView(1, solved, g);
        assertEquals(View.GONE, reused.findViewById(R.id.overlayImage).getVisibility());
        assertEquals(0xffffffff, ((ColorDrawable) reused.findViewById(R.id.Rel_Grid).getBackground()).getColor());
    }

    @Test
    public void theCentredCardIsTheLevelThatPlaySends() {
        GridView g = album();
        g.performItemClick(g.getAdapter().getView(2, null, g), 2, 0);
        Intent i = shadowOf((Activity) g.getContext()).getNextStartedActivity();
        // The stored value is a card index, not pieces per side. It is written before PSelect
        // starts, so card 2 (five per side) is centred.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("level_dimen", 2).commit();
        PSelect p = pselect(i);
        DiscreteScrollView picker = p.findViewById(R.id.forecast_city_picker);
        // Eight cards, for 3, 4, 5, 7, 9, 10, 15 and 20 pieces per side.
        assertEquals(8, picker.getAdapter().getItemCount());
        assertEquals(2, picker.getCurrentItem());
        // levelDimen is static, so it is shared by every PSelect and survives between tests.
        assertEquals(5, PSelect.levelDimen);
        assertNotNull(((ImageView) p.findViewById(R.id.select_image_view)).getDrawable());

        View card = picker.findViewHolderForAdapterPosition(3).itemView;
        // Card 3 is seven per side, and 7 × 7 gives 49 pieces.
        assertEquals("49 Pieces", ((TextView) card.findViewById(R.id.city_name)).getText().toString());
        assertNotNull(((ImageView) card.findViewById(R.id.city_image)).getDrawable());
        // Clicking a card scrolls the picker to it. idle() lets the snap end so the selection
        // updates both levelDimen (7) and the stored card index (3).
        card.findViewById(R.id.container).performClick();
        idle();
        assertEquals(3, picker.getCurrentItem());
        assertEquals(7, PSelect.levelDimen);
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("level_dimen", -1));

        // Play forwards pieces per side, path and position, and marks the picture played.
        p.findViewById(R.id.play_jigsaw).performClick();
        Intent play = shadowOf(p).getNextStartedActivity();
        assertEquals(PlayingActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(7, play.getIntExtra("level_dimen", 0));
        assertEquals(i.getStringExtra("path"), play.getStringExtra("path"));
        assertEquals(3, play.getIntExtra("position", 0));
        // The "1" lands at index 2, that is position 3 minus 1. Only the first six entries are
        // compared.
        assertEquals(Arrays.asList("2", "1", "1", "", "", ""), new JigsawStore(app).getList("jigsaw").subList(0, 6));
        assertTrue(p.isFinishing());
    }

    @Test
    public void withNoStoredLevelPlaySendsFourPiecesASide() {
        PSelect p = pselect(gallery(null));
        // With nothing stored, card 1 (four per side) is centred.
        assertEquals(1, ((DiscreteScrollView) p.findViewById(R.id.forecast_city_picker)).getCurrentItem());
        p.findViewById(R.id.play_jigsaw).performClick();
        assertEquals(4, shadowOf(p).getNextStartedActivity().getIntExtra("level_dimen", 0));
    }

    @Test
    public void eachCardIsItsLevelWithItsGridMask() {
        PSelect p = pselect(gallery(null));
        DiscreteScrollView picker = p.findViewById(R.id.forecast_city_picker);
        int[] levels = {3, 4, 5, 7, 9, 10, 15, 20};
        int[] masks = {R.drawable.mask33, R.drawable.mask44, R.drawable.mask55, R.drawable.mask77,
                R.drawable.mask99, R.drawable.mask1010, R.drawable.mask1515, R.drawable.mask2020};
        // From card 7 down to 0, every scroll moves off the centred card. After idle() both the
        // static levelDimen and the mask background must match the new card, and the mask is
        // identified by the resource it was created from.
        for (int card = 7; card >= 0; card--) {
            picker.scrollToPosition(card);
            idle();
            assertEquals(levels[card], PSelect.levelDimen);
            assertEquals(masks[card], shadowOf(p.maskImageView.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void backReturnsWhereTheUserCameFrom() {
        // Coming from "subImage", back returns to SubImage with the same category_id and finishes
        // PSelect.
        PSelect fromSubImage = pselect(gallery("subImage"));
        fromSubImage.findViewById(R.id.selector_back).performClick();
        Intent sub = shadowOf(fromSubImage).getNextStartedActivity();
        assertEquals(SubImage.class.getName(), sub.getComponent().getClassName());
        assertEquals("7", sub.getStringExtra("category_id"));
        assertTrue(fromSubImage.isFinishing());

        // "photo" and a null origin both lead to TabsLight, through the back button and through
        // the back key.
        PSelect fromAlbum = pselect(gallery("photo"));
        fromAlbum.findViewById(R.id.selector_back).performClick();
        assertEquals(TabsLight.class.getName(), started(fromAlbum));
        PSelect byKey = pselect(gallery(null));
        byKey.onBackPressed();
        assertEquals(TabsLight.class.getName(), started(byKey));
    }

    @Test
    public void nativeAdsArrivingAfterFinishLeaveTheShownOnes() {
        AdLoader.setTestFill(true);
        PSelect p = pselect(gallery(null));
        // Units 2 and 3 are requested here so that all three fields hold an ad before the snapshot
        // below.
        p.ads.loadNativeAd2();
        p.ads.loadNativeAd3();
        idle();
        // Keeps references to the shown ads; the late answers after finish() must leave these
        // objects with their headlines.
        NativeAd[] shown = {p.ads.firstNativeAd, p.ads.secondNativeAd, p.ads.thirdNativeAd};
        p.finish();                                   // each unit answers once more, too late
        p.ads.loadNativeAd1();
        p.ads.loadNativeAd2();
        p.ads.loadNativeAd3();
        idle();
        for (NativeAd ad : shown) assertNotNull(ad.getHeadline());
    }

    @Test
    public void adsFillTheSliderUnlessTurnedOff() {
        AdView.setTestFill(true);
        AdLoader.setTestFill(true);
        ActivityController<PSelect> c = Robolectric.buildActivity(PSelect.class, gallery(null)).setup();
        idle();
        CustomPager pager = c.get().findViewById(R.id.ads_view_pager);
        // With both banner and native ads filling, the slider gets two pages and a dot row.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.parentdotsLayout).getVisibility());
        // Ten seconds of looper time is long enough for the slider to advance from page 0 to page
        // 1 on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(pager.getHeight() > 0);
        assertEquals(2, ((android.view.ViewGroup) c.get().findViewById(R.id.layoutDots)).getChildCount());
        // Runs the rest of the lifecycle so the slider's pause, resume and destroy handling is
        // exercised before the next activity is built.
        c.pause().resume().pause().stop().destroy();

        // Ads off (bought "no ads" or premium): no slider even when ads would fill.
        app.getSharedPreferences("billing", 0).edit().putBoolean(Config.NO_ADS_KEY, true).commit();
        // With NO_ADS_KEY set in the "billing" preferences, PSelect creates no ad holder and the
        // pager gets no adapter.
        PSelect noAds = pselect(gallery(null));
        assertNull(noAds.ads);
        assertNull(((CustomPager) noAds.findViewById(R.id.ads_view_pager)).getAdapter());
        // Turns NO_ADS_KEY back off and sets only PREMIUM_KEY, so the premium flag alone must also
        // keep the slider empty.
        app.getSharedPreferences("billing", 0).edit().putBoolean(Config.NO_ADS_KEY, false)
                .putBoolean(Config.PREMIUM_KEY, true).commit();
        ActivityController<PSelect> premium = Robolectric.buildActivity(PSelect.class, gallery(null)).setup();
        idle();
        assertNull(((CustomPager) premium.get().findViewById(R.id.ads_view_pager)).getAdapter());
        premium.pause().resume().pause().stop().destroy();
    }
}

package com.allevia.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.allevia.puzzle.server.ContentServer;
import com.allevia.puzzle.util.Constants;
import com.allevia.puzzle.view.CustomTextView;
import com.dravorio.view.Pv;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.puzzle.PuzzlePiece;
import model.SavedPuzzle;

/**
 * Issue 8: the Others tab and SubImage against the content server's stand-in, which each test starts
 * on a free port of this machine with the sample folder stubs/content-server and stops afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OthersTabTest {
    private ContentServer server;
    private Context context;

    @Before
    public void startServer() throws Exception {
        server = ContentServer.start(0, new File("stubs/content-server"));
        Constants.setServer(server.url());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
        InterstitialAd.setTestFill(false);
    }

    /** Runs the main looper (its clock too) until the condition holds, while AsyncTask and Glide work on their threads. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    @Test
    public void pSelectDownloadsThePictureShowsItAndPlayCutsThatFile() throws Exception {
        PuzzlePiece.resetIdCounter();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("level_dimen", 0).commit();
        Intent open = new Intent(context, PSelect.class).putExtra("ImageName", Constants.downloadImageUrl + "circles.jpg")
                .putExtra("category_id", "1").putExtra("category_name", "Shapes").putExtra("coming_from", "subImage")
                .putExtra("type", "Others").putExtra("path", Constants.getStorageDirectory(context) + "/Pzzle/circles.jpg");
        PSelect p = Robolectric.buildActivity(PSelect.class, open).setup().get();
        File saved = new File(p.getCacheRoot() + "/photo/fx.jpg");
        waitFor("the download", () -> saved.getPath().equals(p.path) && saved.length() > 0);
        Bitmap file = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(480, file.getWidth());
        assertNotNull(((BitmapDrawable) p.selectImageView.getDrawable()).getBitmap());

        p.findViewById(R.id.play_jigsaw).performClick();
        Intent play = shadowOf(p).getNextStartedActivity();
        assertEquals(PlayingActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(saved.getPath(), play.getStringExtra("path"));
        assertEquals("Others", play.getStringExtra("type"));
        assertEquals(3, play.getIntExtra("level_dimen", 0));
        PlayingActivity game = PlayingActivityTest.start(play).get();
        assertEquals(9, Pv.puzzle.getPieces().size());
        assertEquals(file.getWidth(), PlayingActivity.puzzleBitmap.getWidth());
        assertTrue(new File(game.getFilesDir(), "99999/EASY/puzzle_data.txt").exists());
    }

    private FragmentOthers showOthersTab(FragmentActivity activity) {
        FragmentOthers fragment = FragmentOthers.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void categoriesFillTheGridAreStoredAndATapOpensSubImage() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentOthers fragment = showOthersTab(activity);
        waitFor("the categories", () -> fragment.PuzzleAdapter != null && Constants.getCategorySize(context) == 2);
        RecyclerView grid = fragment.itemsRecyclerView;
        assertEquals(2, grid.getAdapter().getItemCount());
        waitFor("the grid's cells", () -> grid.findViewHolderForAdapterPosition(1) != null);
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Shapes", ((TextView) first.findViewById(R.id.textView)).getText().toString());
        assertEquals(View.GONE, fragment.emptyListText.getVisibility());

        String json = context.getSharedPreferences("MyPref", 0).getString(context.getString(R.string.main_category) + "1", null);
        SavedPuzzle saved = new Gson().fromJson(json, SavedPuzzle.class);
        assertEquals("2", saved.categoryId);
        assertEquals("Coming soon", saved.name);

        first.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubImage.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("category_id"));
        assertEquals("Shapes", next.getStringExtra("category_name"));
    }

    @Test
    public void withoutAConnectionTheTabSaysSoAndFetchesNothing() throws Exception {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentOthers fragment = showOthersTab(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(fragment.puzzlePackLoader);
        assertNull(fragment.PuzzleAdapter);
        assertEquals(View.VISIBLE, fragment.emptyListText.getVisibility());
        assertEquals(context.getString(R.string.no_internet), fragment.emptyListText.getText().toString());
    }

    @Test
    public void withTheServerDownTheTabShowsItsNoDataState() throws Exception {
        server.stop();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentOthers fragment = showOthersTab(activity);
        waitFor("the empty list", () -> fragment.PuzzleAdapter != null);
        assertEquals(0, fragment.PuzzleAdapter.getItemCount());
        assertEquals(View.VISIBLE, fragment.emptyListText.getVisibility());
    }

    private ActivityController<SubImage> subImage(String categoryId, String categoryName) {
        Intent intent = new Intent(context, SubImage.class)
                .putExtra("category_id", categoryId).putExtra("category_name", categoryName).putExtra("type", "easy");
        return Robolectric.buildActivity(SubImage.class, intent);
    }

    private SubImage showPictures(String categoryId, String categoryName, int count) throws Exception {
        SubImage activity = subImage(categoryId, categoryName).setup().get();
        waitFor("the pictures", () -> activity.adapter != null);
        assertEquals(count, activity.adapter.getItemCount());
        if (count > 0) waitFor("the grid's cells", () -> activity.recyclerView.findViewHolderForAdapterPosition(count - 1) != null);
        return activity;
    }

    private void tap(SubImage activity, int position) {
        activity.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void assertOpensPSelect(SubImage activity, String file) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("PSelect was not opened", next);
        assertEquals(PSelect.class.getName(), next.getComponent().getClassName());
        assertEquals(Constants.downloadImageUrl + file, next.getStringExtra("ImageName"));
        assertEquals("Others", next.getStringExtra("type"));
        assertEquals("subImage", next.getStringExtra("coming_from"));
        assertEquals("1", next.getStringExtra("category_id"));
    }

    @Test
    public void picturesFillTheGridUnderTheHeaderAndAFreeOneOpensPSelect() throws Exception {
        SubImage activity = showPictures("1", "Shapes", 3);
        CustomTextView header = activity.findViewById(R.id.text_header);
        assertEquals("Shapes", header.getText().toString());
        assertEquals(View.GONE, activity.noDataText.getVisibility());
        SubImageAdapter.ImageViewHolder locked = (SubImageAdapter.ImageViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(2);
        waitFor("the lock of the third picture", () -> locked.lockIcon.getVisibility() == View.VISIBLE);

        tap(activity, 0);
        assertOpensPSelect(activity, "circles.jpg");
    }

    @Test
    public void anInterstitialRunsBeforePSelect() throws Exception {
        InterstitialAd.setTestFill(true);
        SubImage activity = showPictures("1", "Shapes", 3);
        waitFor("the interstitial", () -> activity.mInterstitialAd != null);
        tap(activity, 1);
        assertNull(shadowOf(activity).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.mInterstitialAd);
        assertOpensPSelect(activity, "squares.jpg");
    }

    @Test
    public void anAdFreePurchaseLoadsNoInterstitial() throws Exception {
        InterstitialAd.setTestFill(true);
        context.getSharedPreferences("billing", Context.MODE_PRIVATE).edit().putBoolean(Config.adFreePurchaseKey, true).commit();
        SubImage activity = showPictures("1", "Shapes", 3);
        assertNull(activity.mInterstitialAd);
    }

    @Test
    public void aLockedPictureCosts30CreditsWhenThereAreEnough() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("Credits", 100).commit();
        SubImage activity = showPictures("1", "Shapes", 3);
        tap(activity, 2);
        assertEquals(70, PreferenceManager.getDefaultSharedPreferences(context).getInt("Credits", 0));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertOpensPSelect(activity, "stripes.jpg");
    }

    @Test
    public void aLockedPictureOpensThePremiumDialogWithoutEnoughCredits() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("Credits", 20).commit();
        SubImage activity = showPictures("1", "Shapes", 3);
        tap(activity, 2);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.text_premium_dialog)).getText().toString();
        assertTrue(text, text.contains("30"));
        assertEquals(20, PreferenceManager.getDefaultSharedPreferences(context).getInt("Credits", 0));
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void anEmptyCategoryShowsNoData() throws Exception {
        SubImage activity = showPictures("2", "Coming soon", 0);
        assertEquals(View.VISIBLE, activity.noDataText.getVisibility());
    }

    @Test
    public void withTheServerDownSubImageShowsNoData() throws Exception {
        server.stop();
        SubImage activity = showPictures("1", "Shapes", 0);
        assertEquals(View.VISIBLE, activity.noDataText.getVisibility());
    }

    @Test
    public void withoutAConnectionATapSaysNoInternet() throws Exception {
        SubImage activity = showPictures("1", "Shapes", 3);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(activity, 0);
        assertEquals(context.getString(R.string.no_internet), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}

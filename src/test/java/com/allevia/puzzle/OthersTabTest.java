/*
 * Runs the Others tab (FragmentOthers), SubImage and PSelect against a ContentServer started from
 * stubs/content-server. Constants is pointed at that server's URL, so every category, list and
 * picture fetch goes to it. Fetches and image loads run on background threads, so tests poll with
 * waitFor, which alternates advancing the paused main looper and sleeping, instead of a single
 * idle. Static state the tests change (interstitial fill, SubImage.savedPaths) is reset in
 * stopServer. Two tests swap in a second HTTP server that holds one picture back, to check that a
 * late response cannot replace the picture of a rebound row.
 */
package com.allevia.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.allevia.puzzle.server.ContentServer;
import com.allevia.puzzle.util.Constants;
import com.allevia.puzzle.view.CustomTextView;
import com.dravorio.view.Pv;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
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
        // Port 0 lets the system pick a free port, and server.url() carries the chosen one.
        server = ContentServer.start(0, new File("stubs/content-server"));
        // Must run before any activity or fragment is built, since they build their fetch URLs
        // from Constants.
        Constants.setServer(server.url());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
        InterstitialAd.setTestFill(false);
        // savedPaths is static on SubImage, so a list set by one test would otherwise be seen by
        // the next.
        SubImage.savedPaths = new ArrayList();
    }

    /** Runs the main looper (its clock too) until the condition holds, while AsyncTask and Glide work on their threads. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms looper time plus 50 ms real sleep, about ten seconds in real
        // time, before failing. Advancing the clock runs posted delays, and the sleep gives worker
        // threads time to finish.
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
        // Card index 0 means three pieces per side, which the Play intent and the 9-piece puzzle
        // below check.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("level_dimen", 0).commit();
        // ImageName is the server URL of circles.jpg. The path extra is a storage location, but
        // PSelect must replace it with its own cache file, which the wait below checks.
        Intent open = new Intent(context, PSelect.class).putExtra("ImageName", Constants.downloadImageUrl + "circles.jpg")
                .putExtra("category_id", "1").putExtra("category_name", "Shapes").putExtra("coming_from", "subImage")
                .putExtra("type", "Others").putExtra("path", Constants.getStorageDirectory(context) + "/Pzzle/circles.jpg");
        PSelect p = Robolectric.buildActivity(PSelect.class, open).setup().get();
        File saved = new File(p.getCacheRoot() + "/photo/fx.jpg");
        // Done only when p.path has switched to the cache file and that file has bytes.
        waitFor("the download", () -> saved.getPath().equals(p.path) && saved.length() > 0);
        Bitmap file = BitmapFactory.decodeFile(saved.getPath());
        // The saved file must decode at the width of the sample image, 480 pixels.
        assertEquals(480, file.getWidth());
        assertNotNull(((BitmapDrawable) p.selectImageView.getDrawable()).getBitmap());

        p.findViewById(R.id.play_jigsaw).performClick();
        Intent play = shadowOf(p).getNextStartedActivity();
        assertEquals(PlayingActivity.class.getName(), play.getComponent().getClassName());
        // Play forwards the cached file, not the URL or the original path, together with the type
        // and three pieces per side.
        assertEquals(saved.getPath(), play.getStringExtra("path"));
        assertEquals("Others", play.getStringExtra("type"));
        assertEquals(3, play.getIntExtra("level_dimen", 0));
        PlayingActivity game = PlayingActivityTest.start(play).get();
        // PlayingActivity cuts 3 × 3 = 9 pieces from a bitmap as wide as the downloaded file and
        // writes its save file.
        assertEquals(9, Pv.puzzle.getPieces().size());
        assertEquals(file.getWidth(), PlayingActivity.puzzleBitmap.getWidth());
        assertTrue(new File(game.getFilesDir(), "99999/EASY/puzzle_data.txt").exists());
    }

    private FragmentOthers showOthersTab(FragmentActivity activity) {
        FragmentOthers fragment = FragmentOthers.newInstance();
        // commitNow attaches the fragment at once, so its views exist on return; its fetch then
        // runs in the background.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void categoriesFillTheGridAreStoredAndATapOpensSubImage() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentOthers fragment = showOthersTab(activity);
        // The sample server holds two categories. Both the adapter and the stored category count
        // must be in place.
        waitFor("the categories", () -> fragment.PuzzleAdapter != null && Constants.getCategorySize(context) == 2);
        RecyclerView grid = fragment.itemsRecyclerView;
        assertEquals(2, grid.getAdapter().getItemCount());
        waitFor("the grid's cells", () -> grid.findViewHolderForAdapterPosition(1) != null);
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Shapes", ((TextView) first.findViewById(R.id.textView)).getText().toString());
        assertEquals(View.GONE, fragment.emptyListText.getVisibility());

        // Each category is stored as Gson JSON under the main_category string followed by its
        // index. Index 1 is the second one, id "2", "Coming soon".
        String json = context.getSharedPreferences("MyPref", 0).getString(context.getString(R.string.main_category) + "1", null);
        SavedPuzzle saved = new Gson().fromJson(json, SavedPuzzle.class);
        assertEquals("2", saved.categoryId);
        assertEquals("Coming soon", saved.name);

        // Tapping a category opens SubImage with its id and name.
        first.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubImage.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("category_id"));
        assertEquals("Shapes", next.getStringExtra("category_name"));
    }

    @Test
    public void leavingTheTabWhileItSavesTheCategoriesNeitherCrashesNorLeavesTheDialog() throws Exception {
        ArrayDeque<Runnable> background = new ArrayDeque<>();
        // AsyncTask bodies are queued here instead of run, so the test decides when each one runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentOthers fragment = showOthersTab(activity);
        // 50 ms of looper time lets the fragment queue its first task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        background.poll().run();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is removed between the first and the second queued task. The second task
        // then finishes against a detached fragment, which must neither throw nor leave
        // progressDialog showing.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        background.poll().run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.progressDialog.isShowing());
    }

    /**
     * Binds a row to two pictures at once, the first held back by a server of the sample pictures
     * until the second is shown: the row still shows the second after the first has come.
     */
    private static void assertRowKeepsItsLastPicture(ImageView image, String held, Runnable bindHeldThenOther) throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Serves the sample pictures by file name, and blocks the request for `held` until the
        // latch is released.
        http.createContext("/files/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/files/".length());
            try {
                if (name.equals(held)) release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Files come from the sample folder, and a missing name throws inside the handler.
            byte[] bytes = Files.readAllBytes(new File("stubs/content-server/files", name).toPath());
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        // The default executor serves requests one at a time on the dispatcher thread, so the held
        // request would also block the other picture. The pool serves them in parallel.
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        // Both binds made by the caller fetch from this server through the loopback address.
        Constants.downloadImageUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/files/";
        Drawable before = image.getDrawable();
        bindHeldThenOther.run();
        // Compared by identity: the wait ends when the row shows a drawable other than the one it
        // had before the binds, that is the second picture.
        waitFor("the second picture", () -> image.getDrawable() != before);
        Drawable shown = image.getDrawable();
        // Releases the held picture and gives it about a second, in real and in looper time, to
        // arrive. The row must still hold the very same drawable.
        release.countDown();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // stop(0) closes the server without waiting for open exchanges.
        http.stop(0);
        assertSame(shown, image.getDrawable());
    }

    @Test
    public void aCategoryCellReboundBeforeItsPictureCameKeepsItsNewPicture() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentOthers fragment = showOthersTab(activity);
        waitFor("the grid's cells", () -> fragment.PuzzleAdapter != null && fragment.itemsRecyclerView.findViewHolderForAdapterPosition(0) != null);
        ImageSelectAdapter.ImageViewHolder cell = (ImageSelectAdapter.ImageViewHolder) fragment.itemsRecyclerView.findViewHolderForAdapterPosition(0);
        // The initial load must finish first, so its late arrival is not taken for the second
        // picture.
        waitFor("the first picture", () -> cell.image.getDrawable() != null);
        assertRowKeepsItsLastPicture(cell.image, "soon.jpg", () -> {
            // Position 1 fetches soon.jpg, which is held, and position 0 is bound last, so the
            // cell must end with position 0's picture.
            fragment.PuzzleAdapter.bindItem(cell, 1);
            fragment.PuzzleAdapter.bindItem(cell, 0);
        });
    }

    @Test
    public void withoutAConnectionTheTabSaysSoAndFetchesNothing() throws Exception {
        // No active network: the tab must create no loader and no adapter, and show the
        // no_internet text.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentOthers fragment = showOthersTab(activity);
        // Three seconds of looper time give any delayed start time to run before the fields are
        // checked.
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
        // With the server stopped, the fetch still ends in an adapter, with no items, and the
        // empty text is shown.
        waitFor("the empty list", () -> fragment.PuzzleAdapter != null);
        assertEquals(0, fragment.PuzzleAdapter.getItemCount());
        assertEquals(View.VISIBLE, fragment.emptyListText.getVisibility());
    }

    private ActivityController<SubImage> subImage(String categoryId, String categoryName) {
        Intent intent = new Intent(context, SubImage.class)
                .putExtra("category_id", categoryId).putExtra("category_name", categoryName).putExtra("type", "easy");
        return Robolectric.buildActivity(SubImage.class, intent);
    }

    /**
     * Waits for the adapter, checks its item count, and, when there are rows, waits for the last
     * one to be laid out so taps can find its holder.
     */
    private SubImage showPictures(String categoryId, String categoryName, int count) throws Exception {
        SubImage activity = subImage(categoryId, categoryName).setup().get();
        waitFor("the pictures", () -> activity.adapter != null);
        assertEquals(count, activity.adapter.getItemCount());
        if (count > 0) waitFor("the grid's cells", () -> activity.recyclerView.findViewHolderForAdapterPosition(count - 1) != null);
        return activity;
    }

    private void tap(SubImage activity, int position) {
        // Throws NullPointerException if the row is not laid out, which showPictures guards
        // against.
        activity.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void assertOpensPSelect(SubImage activity, String file) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("PSelect was not opened", next);
        assertEquals(PSelect.class.getName(), next.getComponent().getClassName());
        // ImageName must be downloadImageUrl plus the file name, so this holds only while
        // Constants points at the content server.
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
        // The third picture is locked, and its lock appears only once binding settles, so the test
        // polls for it.
        SubImageAdapter.ImageViewHolder locked = (SubImageAdapter.ImageViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(2);
        waitFor("the lock of the third picture", () -> locked.lockIcon.getVisibility() == View.VISIBLE);

        tap(activity, 0);
        assertOpensPSelect(activity, "circles.jpg");
    }

    @Test
    public void anInterstitialRunsBeforePSelect() throws Exception {
        // With an interstitial loaded, a tap shows it first. PSelect starts only after the looper
        // runs the dismissal, and the ad field is then cleared.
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
    public void anInterstitialThatFailsToShowStillOpensPSelect() throws Exception {
        InterstitialAd.setTestFill(true);
        SubImage activity = showPictures("1", "Shapes", 3);
        waitFor("the interstitial", () -> activity.mInterstitialAd != null);
        // Showing the interstitial before the tap uses it up, so the tap's show takes the failure
        // path, which must still start PSelect.
        activity.mInterstitialAd.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertOpensPSelect(activity, "squares.jpg");
    }

    @Test
    public void aRowHandsOnItsDownloadedPictureAndALocalRowItsFile() throws Exception {
        // A stored copy of circles.jpg, named by category name plus file name under Easy. Listing
        // it in savedPaths makes row 0 report downloaded as true with that path.
        String saved = Constants.getStorageDirectory(context) + "/Easy/Shapescircles.jpg";
        SubImage.savedPaths = new ArrayList(List.of(saved));
        SubImage activity = showPictures("1", "Shapes", 3);
        String[] got = new String[2];
        activity.adapter.listener = new SubImageAdapter.OnItemSelectListener() {
            public void onItemSelected(View view, String path) { got[0] = path; }
            public void onItemAction(View view, int position, boolean downloaded, String path) { got[1] = downloaded + " " + path; }
        };
        tap(activity, 0);
        assertEquals("true " + saved, got[1]);

        // Writes a real 40 × 30 PNG so the local row has an existing file to hand on.
        File file = new File(context.getFilesDir(), "mine.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.adapter.filePaths = List.of(file.getPath());
        activity.adapter.local = true;
        activity.adapter.notifyDataSetChanged();
        // Runs the rebind so row 0 shows the local file and its action button reports the file
        // path through onItemSelected.
        shadowOf(Looper.getMainLooper()).idle();
        SubImageAdapter.ImageViewHolder row = (SubImageAdapter.ImageViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(0);
        row.actionButton.performClick();
        assertEquals(file.getPath(), got[0]);
    }

    @Test
    public void aRowReboundBeforeItsPictureCameKeepsItsNewPictureAndDropsTheLock() throws Exception {
        SubImage activity = showPictures("1", "Shapes", 3);
        SubImageAdapter.ImageViewHolder row = (SubImageAdapter.ImageViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(2);
        waitFor("the lock of the third picture", () -> row.lockIcon.getVisibility() == View.VISIBLE);
        // Row 0 fetches circles.jpg, which is held, and row 1 is bound last. Rows 0 and 1 are both
        // free, so the lock from row 2 must be gone.
        assertRowKeepsItsLastPicture(row.imageView, "circles.jpg", () -> {
            activity.adapter.bindItem(row, 0);
            activity.adapter.bindItem(row, 1);
        });
        assertEquals(View.GONE, row.lockIcon.getVisibility());
    }

    @Test
    public void aDownloadThatFailsClosesItsDialogAndSaysSo() throws Exception {
        SubImage activity = showPictures("1", "Shapes", 3);
        // missing.jpg is not on the server. Granting request code 2 with the write permission
        // starts its download, whose failure must close the dialog and show please_try.
        activity.imageFileName = "missing.jpg";
        activity.onRequestPermissionsResult(2, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        waitFor("the dialog to close", () -> !activity.progressDialog.isShowing());
        assertEquals(context.getString(R.string.please_try), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAdFreePurchaseLoadsNoInterstitial() throws Exception {
        InterstitialAd.setTestFill(true);
        // An ad-free purchase stops the interstitial from loading even though fill is on.
        context.getSharedPreferences("billing", Context.MODE_PRIVATE).edit().putBoolean(Config.adFreePurchaseKey, true).commit();
        SubImage activity = showPictures("1", "Shapes", 3);
        assertNull(activity.mInterstitialAd);
    }

    @Test
    public void aLockedPictureCosts30CreditsWhenThereAreEnough() throws Exception {
        // A locked picture costs 30 credits, so 100 becomes 70. PSelect starts after a delay that
        // one second of looper time covers, not at once.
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
        // 20 credits are fewer than 30, so the premium dialog names the price and the credits stay
        // unchanged.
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
        // Category 2 has no pictures, so the grid is empty and the no-data text is shown.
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
        // The connection is dropped only after the grid has loaded, so it is the tap that must
        // toast no_internet and start nothing.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(activity, 0);
        assertEquals(context.getString(R.string.no_internet), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}

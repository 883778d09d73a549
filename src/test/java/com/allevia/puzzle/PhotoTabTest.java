/*
 * Robolectric tests for the photo tab of TabsLight. Each test opens the activity with the stored
 * tab index set to 1, taps the camera or gallery button, and plays the system's part by answering
 * the permission request and the for-result intents through the shadow activity. All helpers after
 * tab() work on the `tabs` field that tab() sets, so tab() must run first in every test. A usable
 * picture makes the activity finish and start PSelect with a type and a file path. A cancelled
 * result or a file that is not a picture leaves the activity open with nothing started.
 */
package com.allevia.puzzle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import storage.JigsawStore;

/**
 * Issue 7, the photo tab (FragmentTabsMyphoto): camera and gallery. The test answers the permission
 * request, the camera and the gallery through the activity, as the system would, with pictures it
 * makes itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTabTest {
    /**
     * The one application context used for permission grants, JigsawStore, file paths and the
     * content resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by tab() and null until then, so tap, requested, answer and answerPermissions depend on
     * tab() having run.
     */
    private TabsLight tabs;

    /** FileProvider keeps its roots in a static map, which would hold the folders of an earlier test. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The private static field is looked up by name. If FileProvider had no field called
        // sCache, getDeclaredField would throw and every test would fail in setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Moves the main looper forward 1.5 seconds, running posted and delayed tasks due in that
     * span. Tests call it after each click or result so that dialogs, fragment work and started
     * activities are in place before the asserts.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** TabsLight on the photo tab; a tap on its camera or gallery button. */
    private View tab(int buttonId, boolean granted) {
        // Without the grant, the camera tap takes the dialog-and-request path that the first and
        // fifth tests answer by hand.
        if (granted)
            shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        // The stored index is written before the activity is built, because the activity reads it
        // to open on the photo tab, which the fragment search below depends on.
        new JigsawStore(app).putInt("selectedTabIndex", 1);
        tabs = Robolectric.buildActivity(TabsLight.class).setup().get();
        idle();
        // The button is taken from the FragmentTabsMyphoto instance's own view; if no such
        // fragment is attached, the loop ends and the AssertionError below fails the test.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments())
            if (f instanceof FragmentTabsMyphoto) return f.getView().findViewById(buttonId);
        throw new AssertionError("no photo tab");
    }

    private Intent tap(View button) {
        button.performClick();
        idle();
        return requested();
    }

    /** The intent the fragment sent for a result (taken off both of the shadow's lists). */
    private Intent requested() {
        // The shadow records a for-result start in both of its lists. The plain one is drained
        // first so that a later getNextStartedActivity returns only what came after, such as the
        // PSelect intent.
        shadowOf(tabs).getNextStartedActivity();
        // If nothing was started for a result, this reads a field of null and the test fails with
        // an exception.
        return shadowOf(tabs).getNextStartedActivityForResult().intent;
    }

    private void answer(Intent request, int result, Intent data) {
        // The shadow matches the result to the request by its intent and delivers it to the
        // activity, which passes it on to the fragment that asked.
        shadowOf(tabs).receiveResult(request, result, data);
        idle();
    }

    /** The system's answer to the last permission request, through the activity to the fragment. */
    private void answerPermissions(int result) {
        // Idling first lets the request reach the shadow before it is read.
        idle();
        ShadowActivity.PermissionsRequest r = shadowOf(tabs).getLastRequestedPermission();
        assertTrue(Arrays.asList(r.requestedPermissions).contains(android.Manifest.permission.CAMERA));
        // The permission request is also recorded as a started activity. Taking it off both lists
        // here keeps the next requested() call pointing at the capture intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, requested().getAction());
        // A result of 0 is PERMISSION_GRANTED, and the shadow app is granted too so that later
        // permission checks agree. Any other value, such as -1 (PERMISSION_DENIED), leaves the
        // permissions ungranted.
        if (result == 0) shadowOf(app).grantPermissions(r.requestedPermissions);
        int[] results = new int[r.requestedPermissions.length];
        Arrays.fill(results, result);
        // The callback goes to the activity with the recorded request code, so the activity can
        // route it to the fragment the same way the system would.
        tabs.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
        idle();
    }

    private static AlertDialog dialog() {
        // The cast fails if the latest dialog is not an androidx AlertDialog.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static Bitmap picture(int color) {
        // A 200 by 150 picture, so the later width and height checks show that the saved file is
        // this picture at full size.
        Bitmap bm = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        return bm;
    }

    /**
     * Depth-first search in child order for the first TextView whose text equals the given text,
     * or null. It finds the Snackbar message and its action button, which have no ids here.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    @Test
    public void cameraAsksForPermissionThenItsPhotoOpensPSelectAndPlay() throws Exception {
        // No permission is granted, so the tap shows the explanation dialog first.
        View camera = tab(R.id.camera, false);
        camera.performClick();
        idle();
        // The dialog's positive button leads to the permission request.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answerPermissions(0);

        // Once the permission is granted, the next for-result intent is the capture request.
        Intent capture = requested();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI points to photo/f0.jpg under the external files folder; the path checked
        // below is that same file.
        assertEquals("content://com.allevia.puzzle.provider/external_files/photo/f0.jpg", out.toString());
        // Writes through the content resolver as a camera app would, so FileProvider has to map
        // the URI back to the file.
        try (OutputStream o = app.getContentResolver().openOutputStream(out)) {
            picture(0xff0000ff).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // Data is null because a capture result carries its picture only in the EXTRA_OUTPUT file.
        answer(capture, Activity.RESULT_OK, null);

        assertTrue(tabs.isFinishing());
        Intent select = shadowOf(tabs).getNextStartedActivity();
        assertEquals(PSelect.class.getName(), select.getComponent().getClassName());
        assertEquals("Photo", select.getStringExtra("type"));
        String path = select.getStringExtra("path");
        assertEquals(new File(app.getExternalFilesDir(null), "photo/f0.jpg").getAbsolutePath(), path);
        assertEquals(200, BitmapFactory.decodeFile(path).getWidth());

        // PSelect is built from the very intent the tab sent, to follow the path through to play.
        PSelect p = Robolectric.buildActivity(PSelect.class, select).setup().get();
        idle();
        assertNotNull(((ImageView) p.findViewById(R.id.select_image_view)).getDrawable());
        p.findViewById(R.id.play_jigsaw).performClick();
        Intent play = shadowOf(p).getNextStartedActivity();
        assertEquals(PlayingActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("Photo", play.getStringExtra("type"));
        assertEquals(path, play.getStringExtra("path"));
        // No level is chosen on PSelect in this test, and the play intent carries level_dimen 4.
        assertEquals(4, play.getIntExtra("level_dimen", 0));
    }

    @Test
    public void galleryPictureIsSavedAndOpensPSelect() throws Exception {
        // With the permissions granted, the tap starts the pick intent at once, and tap() returns
        // it.
        Intent pick = tap(tab(R.id.gallery, true));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        File img = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream o = new FileOutputStream(img)) {
            picture(0xff00ff00).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        answer(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));

        assertTrue(tabs.isFinishing());
        Intent select = shadowOf(tabs).getNextStartedActivity();
        assertEquals(PSelect.class.getName(), select.getComponent().getClassName());
        assertEquals("Gallery", select.getStringExtra("type"));
        Bitmap saved = BitmapFactory.decodeFile(select.getStringExtra("path"));
        assertEquals(200, saved.getWidth());
        assertEquals(150, saved.getHeight());
        // The centre pixel (100, 75) is checked with a margin, green above 240 and red below 16,
        // so slight changes from re-encoding pass while a picture other than the green 0xff00ff00
        // one would not.
        int px = saved.getPixel(100, 75);
        assertTrue(Color.green(px) > 240 && Color.red(px) < 16);
    }

    @Test
    public void aPickFromAProviderWithoutAFilePathIsReadFromItsStream() throws Exception {
        Intent pick = tap(tab(R.id.gallery, true));
        // The file lies under photo/ so that the provider root used for capture can give it a
        // content URI. A content URI has no file path, so the tab has to read the picture from the
        // stream.
        File img = new File(app.getExternalFilesDir(null), "photo/picked.png");
        img.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(img)) {
            picture(0xff00ff00).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        answer(pick, Activity.RESULT_OK, new Intent().setData(FileProvider.getUriForFile(app, "com.allevia.puzzle.provider", img)));
        Intent select = shadowOf(tabs).getNextStartedActivity();
        assertEquals(PSelect.class.getName(), select.getComponent().getClassName());
        assertEquals(200, BitmapFactory.decodeFile(select.getStringExtra("path")).getWidth());
    }

    @Test
    public void aPickedFileThatIsNoPictureStaysOnTheTab() throws Exception {
        Intent pick = tap(tab(R.id.gallery, true));
        File notes = new File(app.getCacheDir(), "notes.txt");
        // Text bytes that do not decode as an image.
        java.nio.file.Files.write(notes.toPath(), "no picture".getBytes());
        answer(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        assertFalse(tabs.isFinishing());
        assertNull(shadowOf(tabs).getNextStartedActivity());
    }

    @Test
    public void aRefusedPermissionShowsTheMessageThenTheSettingsSnackbar() {
        tab(R.id.camera, false).performClick();
        idle();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // -1 is PERMISSION_DENIED, so nothing is granted and no capture may be requested.
        answerPermissions(-1);
        assertNull(shadowOf(tabs).getNextStartedActivityForResult());

        AlertDialog refused = dialog();
        assertEquals(app.getString(R.string.rejected_permissions),
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        // Confirming the refusal message replaces the dialog with a Snackbar whose "Setting"
        // action opens this app's details page.
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        View content = tabs.findViewById(android.R.id.content);
        assertNotNull(find(content, app.getString(R.string.permission_important)));
        find(content, "Setting").performClick();
        Intent settings = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.allevia.puzzle", settings.getDataString());
    }

    @Test
    public void aCancelledCaptureOrPickStaysOnTheTab() {
        // Granted, so each tap starts its intent directly without a dialog.
        View camera = tab(R.id.camera, true);
        answer(tap(camera), Activity.RESULT_CANCELED, null);
        // The gallery button is found through the activity, because it sits in the same fragment
        // view as the camera button.
        View gallery = tabs.findViewById(R.id.gallery);
        answer(tap(gallery), Activity.RESULT_CANCELED, null);
        assertFalse(tabs.isFinishing());
        assertNull(shadowOf(tabs).getNextStartedActivity());
    }
}

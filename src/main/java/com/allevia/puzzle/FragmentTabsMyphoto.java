/*
 * Lets the player supply a puzzle picture, either by taking a photo or by picking one from the
 * gallery, and then hands its file path to PSelect. A button press stores pendingAction and calls
 * checkpermmision, which asks for storage and camera permissions and, once they are held, runs
 * Take_Camera or Select_Gallery. onRequestPermissionsResult resumes the same choice after the
 * system prompt. Both actions save Counter and target the file f<Counter>.jpg under a photo
 * directory. onActivityResult rebuilds that path from Counter, so Counter must not change between
 * launching the camera or picker and getting its result.
 */
package com.allevia.puzzle;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.dravorio.app.App;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FragmentTabsMyphoto extends Fragment {
    /**
     * Number in the target file name f<Counter>.jpg; it is loaded from the Photocount preference
     * with default 0 and written back before each camera or gallery launch.
     */
    public Integer Counter;
    /**
     * Request code for the capture intent, matched in onActivityResult.
     */
    public final Integer takePickRESULT = 10;
    /**
     * Request code for the image picker, matched in onActivityResult.
     */
    public final Integer selectGaleryRESULT = 20;
    /**
     * Action to run once permissions are held: 0 takes a photo, and any other value opens the
     * gallery.
     */
    public Integer pendingAction = 0;
    /**
     * Whether sound 1 plays before PSelect starts; read from sound_state with default true.
     */
    public boolean sound = false;
    /**
     * Request code that onRequestPermissionsResult handles itself; any other code goes to the
     * superclass.
     */
    public final int MY_PERMISSIONS_REQUEST = 124;
    /**
     * Count of granted permissions added up by addPermission; checkpermmision treats exactly 3 as
     * all held and otherwise resets it to 0.
     */
    public int numgranted = 0;
    /**
     * Permissions found missing by the latest checkpermmision call; rebuilt on each call and set
     * to null in onDestroyView.
     */
    public List<String> permissionsToRequest;
    /**
     * Read and then reset by checkpermmision, which shows the settings snackbar instead of asking
     * again while it is true. A refused request sets it to true.
     */
    public Boolean denied = false;

    /**
     * Kept so showToast can replace the text of the toast already shown instead of stacking a new
     * one.
     */
    public Toast toast;
    public SharedPreferences prefs;

    public static FragmentTabsMyphoto newInstance() {
        return new FragmentTabsMyphoto();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_tabs_photo, container, false);
        // prefs must be set before loadSavedPreferences runs and before any button can reach
        // Save_Photocount.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        loadSavedPreferences();

        Button cameraButton = v.findViewById(R.id.camera);
        Button galleryButton = v.findViewById(R.id.gallery);

        // Each button records its action before the permission check, so a prompt answered later
        // can resume the right one.
        cameraButton.setOnClickListener(view -> {
            pendingAction = 0;
            checkpermmision();
        });
        galleryButton.setOnClickListener(view -> {
            pendingAction = 1;
            checkpermmision();
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        // prefs is set again in onCreateView, and permissionsToRequest in checkpermmision, when
        // the view is recreated.
        permissionsToRequest = null;
        prefs = null;
        super.onDestroyView();
    }

    private void loadSavedPreferences() {
        Counter = prefs.getInt("Photocount", 0);
        sound = prefs.getBoolean("sound_state", true);
    }

    /**
     * Resumes the action chosen by pendingAction when all three permissions are held. Otherwise it asks for
     * all three, first through an explanation dialog if any permission lacks a rationale, else
     * directly.
     */
    public final void checkpermmision() {
        // Labels of permissions that are missing and have no rationale to show; only these lead to
        // the explanation dialog.
        List<String> permissionsNeeded = new ArrayList<>();

        permissionsToRequest = new ArrayList<>();

        // Each check appends a missing permission to permissionsToRequest. addPermission returns
        // false only when the permission is missing and the system offers no rationale for it.
        if (!addPermission(permissionsToRequest, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionsNeeded.add("Write_storage");
        }
        if (!addPermission(permissionsToRequest, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionsNeeded.add("Read_storage");
        }

        if (!addPermission(permissionsToRequest, android.Manifest.permission.CAMERA)) {
            permissionsNeeded.add("CAMERA");
        }

        // After a refusal, the user gets here through the OK button of showmessageOKCancel.
        // Instead of asking again, the snackbar offers the app settings page, and the flag is
        // cleared so the next press asks normally.
        if (denied) {
            numgranted = 0;
            denied = false;
            showalert();
        } else {
            // Exactly 3 means all three checks above found their permission granted, so the action
            // runs directly. Example: camera denied with both storage permissions granted gives
            // numgranted 2, and the request path is taken.
            if (numgranted != 3) {
                numgranted = 0;
                // If nothing is missing even though the count is not 3, control falls through to
                // the action below.
                if (permissionsToRequest.size() > 0) {
                    if (permissionsNeeded.size() > 0) {

                        // The message names the first missing permission by its label; with two or
                        // more missing, the loop replaces it with the generic permission_important
                        // text.
                        String message = getString(R.string.Allow_Camera) + " " + permissionsNeeded.get(0);

                        for (int i = 1; i < permissionsNeeded.size(); i++) {
                            message = getString(R.string.permission_important);
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                getActivity());
                        builder.setCancelable(true);
                        builder.setTitle(getString(R.string.permission_important));
                        builder.setMessage(message);
                        // OK requests all three permissions at once, whether granted or not; the
                        // answer arrives in onRequestPermissionsResult with
                        // MY_PERMISSIONS_REQUEST.
                        builder.setPositiveButton("OK", (dialogInterface, i) -> requestPermissions(new String[]{
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                android.Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST));

                        AlertDialog alert = builder.create();
                        alert.show();

                        // The button exists only after show(), so it can be centered only after
                        // that call; the cast expects the dialog to lay out its buttons in a
                        // LinearLayout.
                        Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) b.getLayoutParams();
                        layoutParams.gravity = Gravity.CENTER;
                        b.setLayoutParams(layoutParams);
                        return;
                    }
                    // Missing permissions that all have a rationale are requested directly,
                    // without the dialog.
                    requestPermissions(new String[]{
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST);
                    return;
                }
            }

            if (pendingAction == 0) {
                Take_Camera();
            } else {
                Select_Gallery();
            }
        }
    }


    /**
     * Returns true when the permission is granted, counting it in numgranted, or when it is
     * missing but a rationale should be shown. In both missing cases the permission is appended to
     * permissionsList.
     */
    public final boolean addPermission(List<String> permissionsList, String permission) {

        if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission))
                return false;
        } else {
            numgranted++;
        }
        return true;
    }

    /**
     * Prepares an empty file for the camera app to write into and starts the capture intent; the
     * file location chosen here must match the one onActivityResult rebuilds.
     */
    public final void Take_Camera() {
        // Launch camera
        Save_Photocount(Counter);
        File path;

        try {
            // From API 30 the file goes under the app-specific external files directory; older
            // versions use getPhotoDirectory, which is either the external or the internal cache.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                String currentPhotoPath = getContext().getExternalFilesDir(null).toString() + "/photo/";
                File myDir = new File(currentPhotoPath);

                if (!myDir.exists() || !myDir.isDirectory()) {
                    myDir.mkdirs();
                }
                path = new File(getContext().getExternalFilesDir(null).toString() + "/photo/", "f"
                        + Counter + ".jpg");
            } else {
                String currentPhotoPath = getPhotoDirectory() + "/photo/";
                File myDir = new File(currentPhotoPath);

                if (!myDir.exists() || !myDir.isDirectory()) {
                    myDir.mkdirs();
                }
                path = new File(getPhotoDirectory() + "/photo/", "f"
                        + Counter + ".jpg");            }

            // An earlier picture with the same number is removed so the camera app writes into a
            // fresh empty file.
            if (path.exists()) {
                path.delete();
            }
            path.createNewFile();

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                Context context = getActivity().getBaseContext();
                // The file is shared through a FileProvider whose authority is the package name
                // plus .provider, and this must match the provider declared for the app.
                Uri photoURI = FileProvider.getUriForFile(context, context.getApplicationContext()
                                .getPackageName() + ".provider",
                        path);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent
                        .FLAG_GRANT_WRITE_URI_PERMISSION);
                List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities
                        (takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                // Every app that can answer the capture intent gets read and write access to the
                // URI, so whichever camera app handles it can write the file.
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(packageName, photoURI, Intent
                            .FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                startActivityForResult(takePictureIntent, takePickRESULT);

            } catch (Exception e) {
                // If building the URI or granting access throws, the intent is rebuilt with only
                // the read flag and launched once more.
                takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile
                        (getActivity(), getActivity().getPackageName() + ".provider", path));
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(takePictureIntent, takePickRESULT);
            }

        } catch (IOException e) {

            // A file that cannot be created is only logged, and the camera is not started.
            FirebaseCrashlytics.getInstance().log( "fragment photo can't create file "
                    + "take_photo");
        }

        return;
    }

    /**
     * Decodes the file at path, scaled down by a power of two so that both sides stay at least
     * reqHeight, and returns null if decoding fails. Example: a 4000x3000 image with reqHeight 400
     * stops at scale 4, because at that scale half of 3000/4 is 375, below 400; the result is
     * about 1000x750.
     */
    public final Bitmap decodeSampledBitmap(String path, int reqHeight) {

        int REQUIRED_SIZE = reqHeight;
        Bitmap sampledBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions into outWidth and outHeight, without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            int scale = 1;
            // Scale doubles as long as halving once more would keep both sides at or above
            // REQUIRED_SIZE.
            while (options.outWidth / scale / 2 >= REQUIRED_SIZE
                    && options.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }

            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;
            sampledBitmap = BitmapFactory.decodeFile(path, options2);

        } catch (final OutOfMemoryError e) {
            try{
                // After running out of memory, the target is halved and the whole computation
                // repeats. For the 4000x3000 example, a target of 200 gives scale 8.
                REQUIRED_SIZE = REQUIRED_SIZE/2;
                FirebaseCrashlytics.getInstance().log( "fragment photo type is gallery: Bitmap decodeFile, out of memory");
                FirebaseCrashlytics.getInstance().log( "fragment photo type is gallery: REQUIRED_SIZE is: "+REQUIRED_SIZE);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);

                int scale = 1;
                while (options.outWidth / scale / 2 >= REQUIRED_SIZE
                        && options.outHeight / scale / 2 >= REQUIRED_SIZE) {
                    scale *= 2;
                }

                BitmapFactory.Options options2 = new BitmapFactory.Options();
                options2.inSampleSize = scale;
                sampledBitmap = BitmapFactory.decodeFile(path, options2);

            }catch (Exception | OutOfMemoryError ee){
                // If the retry also fails, sampledBitmap stays null, and the caller tries other
                // routes.
                e.printStackTrace();
            }

        }
        return sampledBitmap;
    }

    /**
     * Resolves a picked content URI to a filesystem path through the media store DATA column, so
     * the image can be decoded by path.
     */
    public final String getPathFromUri(Uri uri) {

        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to the activity lifecycle. The result is null if the
        // provider has no DATA column, no row or no value.
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index >= 0 && cursor.moveToFirst())
                path = cursor.getString(column_index);

        }

        return path;
    }

    /**
     * Acts only on the two request codes with RESULT_OK; a cancel or any other code does nothing.
     * The camera branch relies on the file the camera wrote through EXTRA_OUTPUT, while the
     * gallery branch decodes the picked image and saves it into the target file itself before
     * PSelect opens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == takePickRESULT && resultCode == Activity.RESULT_OK) {

            String root;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Same path expression and Counter as in Take_Camera for this SDK level, so it
                // names the file the camera wrote.
                root = getContext().getExternalFilesDir(null).toString() + "/photo/f" + Counter + ".jpg";
            } else {
                root = getPhotoDirectory() + "/photo/f" + Counter + ".jpg";

            }

            Intent intent = new Intent(getActivity(), PSelect.class);

            intent.putExtra("type", "Photo");
            intent.putExtra("path", root);
            intent.putExtra("coming_from", "photo");
            // The hosting activity is finished before PSelect starts, so it is not kept below
            // PSelect.
            getActivity().finish();
            if (sound) {
                SoundManager.playSound(1);
            }
            FirebaseCrashlytics.getInstance().log( "fragment photo type is photo");
            FirebaseCrashlytics.getInstance().log( "fragment photo path is:" + root);
            startActivity(intent);

        } else if (requestCode == selectGaleryRESULT && resultCode == Activity.RESULT_OK) {

            // The gallery target always comes from getPhotoDirectory on every SDK level, the same
            // folder in which Select_Gallery created the file.
            String root = getPhotoDirectory() + "/photo/f" + Counter + ".jpg";
            Uri selectedImage = data.getData();
            String selectedImagePath = getPathFromUri(selectedImage);

            // A picked video is rejected by its extension before any decoding is tried.
            if (selectedImagePath != null && selectedImagePath.endsWith(".mp4")) {
                showToast(getString(R.string.video_file));
                return;
            }
            // Log the path of the selected image
            FirebaseCrashlytics.getInstance().log( "fragment photo selectedImagePath is "
                    + selectedImagePath);
            try {
                FirebaseCrashlytics.getInstance().log( "fragment photo data is " + data);
            } catch (Exception e) {

            }

            Bitmap yourSelectedImage = null;

            // Decoding by path is tried first with 400, then with 100 if that returns null.
            if (selectedImagePath != null) {
                yourSelectedImage = decodeSampledBitmap(selectedImagePath, 400);

                if (yourSelectedImage == null)
                    yourSelectedImage = decodeSampledBitmap(selectedImagePath, 100);

            }

            // Without a usable path or bitmap, the image is read through the content resolver from
            // the picked URI.
            if (yourSelectedImage == null) {
                Uri uri = data.getData();
                try {

                    FirebaseCrashlytics.getInstance().log( "fragment photo uri " + uri);
                } catch (Exception e) {

                }
                InputStream imageStream = null;
                try {
                    Context context = getActivity();
                    Objects.requireNonNull(context);
                    imageStream = context.getContentResolver().openInputStream(
                            uri);
                } catch (FileNotFoundException e) {

                    FirebaseCrashlytics.getInstance().log( "fragment photo imageStream exception");
                    FirebaseCrashlytics.getInstance().log( "FileNotFoundException e "
                            + e.getMessage());
                    try {
                        // On FileNotFoundException, the open is tried once more after requesting
                        // garbage collection; if that also fails, imageStream stays null.
                        System.gc();
                        imageStream = getActivity().getContentResolver().openInputStream(
                                uri);
                        FirebaseCrashlytics.getInstance().log( "fragment photo imageStream exception, try another time");
                    } catch (Exception eoe) {
                        FirebaseCrashlytics.getInstance().log( "FileNotFoundException eoe "
                                + eoe.getMessage());
                        eoe.printStackTrace();
                    }
                }

                try {
                    // Full-size decode; BitmapFactory returns null when the data cannot be
                    // decoded.
                    yourSelectedImage = BitmapFactory.decodeStream(imageStream);

                } catch (OutOfMemoryError e) {

                    FirebaseCrashlytics.getInstance().log( "fragment photo out of memory error");
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A fixed sample size of 3, used after the full decode ran out of memory. The
                    // failed attempt has partly read the stream, so it is opened again.
                    options.inSampleSize = 3;
                    try (InputStream retryStream = getActivity().getContentResolver().openInputStream(uri)) {
                        yourSelectedImage = BitmapFactory.decodeStream(retryStream, null, options);
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }

                } finally {
                    // The first stream is closed whether the decode worked or ran out of memory;
                    // the retry stream closes itself through try-with-resources.
                    try {
                        if (imageStream != null) imageStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                FirebaseCrashlytics.getInstance().log( "fragment photo yourSelectedImage " + yourSelectedImage);
            } catch (Exception e) {

            }
            if (yourSelectedImage != null) {

                try {
                    // App.saveBitmap writes the bitmap to root, the file that PSelect will read; a
                    // write failure shows the sdcard error and stays on this screen.
                    App.saveBitmap(yourSelectedImage, root);
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast(getString(R.string.sdcard_error));
                    return;
                }

            } else {
                // Last attempt: the picked URI is reopened and decoded at full size.
                InputStream imageStream = null;
                try {
                    imageStream = getActivity().getContentResolver().openInputStream(selectedImage);
                    if (imageStream != null) {
                        yourSelectedImage = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    FirebaseCrashlytics.getInstance().log( "fragment photo yourSelectedImage " + yourSelectedImage);
                } catch (Exception e) {

                }

                // Nothing could read the picked file, so there is no picture to save or play.
                if (yourSelectedImage == null) {
                    showToast(getString(R.string.please_try));
                    return;
                }

                try {
                    App.saveBitmap(yourSelectedImage, root);
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast(getString(R.string.sdcard_error));
                    return;
                }

            }
            Intent intent = new Intent(getActivity(), PSelect.class);
            intent.putExtra("type", "Gallery");
            intent.putExtra("path", root);
            intent.putExtra("coming_from", "photo");

            // The bitmap was only needed to write the file, so its pixels are released here;
            // PSelect works from the saved path.
            if (yourSelectedImage != null && !yourSelectedImage.isRecycled()) {
                yourSelectedImage.recycle();
            }

            FirebaseCrashlytics.getInstance().log( "fragment photo type is gallery");
            FirebaseCrashlytics.getInstance().log("fragment photo path is:" + root);
            getActivity().finish();
            if (sound) {
                SoundManager.playSound(1);
            }
            startActivity(intent);

        }

    }

    /**
     * commit writes synchronously, so the value is stored before the camera or picker is launched.
     */
    public final void Save_Photocount(Integer counter) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Photocount", counter);
        editor.commit();
    }

    /**
     * Creates the empty target file in the getPhotoDirectory folder and opens the system image
     * picker; onActivityResult copies the picked image into that file.
     */
    public final void Select_Gallery() {
        Save_Photocount(Counter);

        File path = new File(getPhotoDirectory() + "/photo/", "f"
                + Counter + ".jpg");
        try {
            // A creation failure is only logged, and the picker still opens.
            path.createNewFile();
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().log( "fragment photo can't create file "
                    + "select_gallery");
        }

        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, selectGaleryRESULT);

        return;

    }

    /**
     * Returns the external cache directory when external storage is mounted, not removable and
     * available; otherwise it returns the internal cache directory. In both cases the photo
     * subfolder is created if absent. The returned path does not include /photo, so callers append
     * it.
     */
    private String getPhotoDirectory() {
        String File_Path;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) &&
                !Environment.isExternalStorageRemovable() &&
                getActivity().getExternalCacheDir() != null) {


            File_Path = getActivity().getExternalCacheDir().getAbsolutePath();

            File externalDir = getActivity().getExternalCacheDir();
            File myDir = new File(externalDir, "/photo/");

            if (!myDir.exists()) {

                if (myDir.mkdir()) { //directory is created;
                    myDir.mkdirs();
                }

            }

        } else {

            File cacheDir = getActivity().getCacheDir();
            File myDir = new File(cacheDir, "/photo/");
            if (!myDir.exists()) {
                if (myDir.mkdir()) { //directory is created;


                    myDir.mkdirs();
                }

            }
            File_Path = getActivity().getCacheDir().getAbsolutePath();
        }
        return File_Path;
    }

    /**
     * The outcome is decided by hasAllPermissions, which asks the system for the current state of
     * all three permissions, not by grantResults.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST) {
            Map<String, Integer> perms = new HashMap<>();
            // Initial
            perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);

            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }

            if (!hasAllPermissions()) {
                // denied makes the next checkpermmision call, reached through the OK button of the
                // dialog shown next, open the settings snackbar instead of asking again.
                denied = true;
                showmessageOKCancel();

            } else {

                // Same dispatch as at the end of checkpermmision, resuming the button the user
                // pressed.
                if (pendingAction == 0) {
                    Take_Camera();
                } else {
                    Select_Gallery();
                }


            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Tells the user that permissions were rejected; OK goes back through checkpermmision, and No
     * only closes the dialog.
     */
    public final void showmessageOKCancel() {
        AlertDialog.Builder alert = new AlertDialog.Builder(
                getActivity());
        alert.setTitle(R.string.permission_important);
        alert.setMessage(getString(R.string.rejected_permissions))
                .setPositiveButton(R.string.Ok, (dialog, id) -> OKAlert(dialog, id))
                .setNegativeButton(R.string.txtNo, (dialog, id) -> CancelAlert(dialog, id));

        alert.show();
    }

    public final void OKAlert(DialogInterface dialog, int id) {
        checkpermmision();
    }

    public static void CancelAlert(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Checks the current system state of all three permissions, independent of numgranted.
     */
    public final boolean hasAllPermissions() {
        boolean writeGranted = ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean readGranted = ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean cameraGranted = ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        return writeGranted && readGranted && cameraGranted;
    }

    /**
     * Snackbar whose Setting action opens this app's details page in system settings, where
     * permissions can be granted by hand.
     */
    public final void showalert() {
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.permission_important), Snackbar.LENGTH_LONG)
                .setAction("Setting", view -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + getActivity().getPackageName());
                    intent.setData(uri);
                    startActivity(intent);
                });
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.yellow_900));
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Does nothing on API 25. Otherwise it reuses the stored toast by changing its text; if that
     * throws, for example because no toast exists yet, it makes a new one. Nothing is shown once
     * the activity is finishing.
     */
    private void showToast(String message){
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
            try {
                if (!getActivity().isFinishing()) {
                    toast.getView().isShown();
                    toast.setText(message);
                }
            } catch (Exception e) {
                if (!getActivity().isFinishing()) {
                    toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                }
            }

            if (!getActivity().isFinishing()) {
                try {
                    toast.show();
                } catch (Exception e) {
                }
            }
        }
    }
}

/*
 * Lets the user supply a puzzle image by taking a photo or picking one from the gallery, then
 * hands a saved JPEG path to PSelect. Each button click records the source in type and, when
 * permissions are missing, asks for write storage, read storage and camera;
 * onRequestPermissionsResult later resumes the same choice. The target file is f<photoCount>.jpg
 * inside a photo folder, and openCamera and onActivityResult build that path separately, so
 * photoCount must not change between them. Gallery results are decoded with several fallbacks and
 * saved with App.saveBitmap, and the host activity is finished before PSelect starts.
 */
package com.allevia.islamicarts.puzzle;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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

import com.c.b.App;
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
	
	// Constants
	public final int PERMISSION = 124;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells camera (10) from
	 * gallery (20) results by comparing against them.
	 */
	public final Integer photoRequestCode = 10;
	public final Integer selectRequestCode = 20;

	// Variables
	public boolean soundEnabled;
	/**
	 * Number embedded in the image file name, read from the "Photocount" preference and written
	 * back as is by savePhotoCount; a value of 3 gives .../photo/f3.jpg.
	 */
	public Integer photoCount;
	/**
	 * 0 selects the camera and 1 the gallery; it is set on each click so the permission callbacks
	 * can resume the right action.
	 */
	public Integer type = 0;
	public List<String> permissionRequests;
	/**
	 * Incremented by checkPermission for each permission already held, so 3 means all three
	 * requested permissions are granted.
	 */
	public int grantedPermissions = 0;
	/**
	 * Set in onCreateView and cleared in onDestroyView, so loadPreferences and savePhotoCount only
	 * work while the view exists.
	 */
	public SharedPreferences prefs ;
	/**
	 * Reused by showToast so a new message replaces the text of the current toast instead of
	 * stacking another one.
	 */
	public Toast toast;

	public FragmentTabsMyphoto() {
		// Required empty public constructor
	}

	public static FragmentTabsMyphoto newInstance() {
		FragmentTabsMyphoto fragment = new FragmentTabsMyphoto();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstance) {

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		final View fragmentView = inflater.inflate(R.layout.fragment_tabs_photo, rootView, false);

		// Preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Must run after prefs is assigned on the line above, since loadPreferences reads from it.
		loadPreferences();

		// Views
		Button camera = fragmentView.findViewById(R.id.camera);
		Button gallery = fragmentView.findViewById(R.id.gallery);

		// Listen clicks of views
		camera.setOnClickListener(view -> onCameraClick(view));

		gallery.setOnClickListener(view -> onGalleryClick(view));

		return fragmentView;
	}

	private void onCameraClick(View view) {
		// Recorded before the permission check so that, if a prompt is shown, the result callback
		// still knows to open the camera.
		type = 0;

		// Runtime permissions exist only from Marshmallow on; older versions grant them at
		// install, so the camera opens directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!hasAllPermissions())
				checkPermissions();
			else {
				openCamera();
			}
		} else {
			openCamera();
		}
	}

	private void onGalleryClick(View view) {
		// Recorded before the permission check so the permission callbacks resume the gallery
		// instead of the camera.
		type = 1;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!hasAllPermissions())
				checkPermissions();
			else {
				openGallery();
			}
		} else {
			openGallery();
		}
	}
	@Override
	public void onDestroyView() {

		// Dropping prefs here means any later savePhotoCount call before the next onCreateView
		// would fail on a null reference.
		permissionRequests = null;
		prefs = null;

		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Camera result: the photo was already written by the camera app into the file chosen in
		// openCamera, so only its path is rebuilt here.
		if ((requestCode == photoRequestCode) && (resultCode == Activity.RESULT_OK)) {
			//------------------------- From Camera --------------------------------------
			String selectedImagePath;

			// Get taken picture path
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R )
			{
				// Must match the Android R and later branch of openCamera exactly, otherwise
				// PSelect would receive a path to a different file.
				selectedImagePath = getContext().getExternalFilesDir(null).toString() +  "/photo/f" + photoCount + ".jpg";

			}else {

				selectedImagePath = getPhotoDirectory() + "/photo/f" + photoCount + ".jpg";
			}

			Intent intent = new Intent(getActivity(), PSelect.class);
			intent.putExtra("type", "Photo");
			intent.putExtra("path", selectedImagePath);
			intent.putExtra("coming_from", "photo");

			// The host activity is finished first so that it is removed from the back stack before
			// PSelect starts.
			getActivity().finish();

			if (soundEnabled)
				SoundManager.playSound(1);
			FirebaseCrashlytics.getInstance().log("fragment photo type is photo");
			FirebaseCrashlytics.getInstance().log("fragment photo path is:" + selectedImagePath);
			startActivity(intent);

		} else if ((requestCode == selectRequestCode) && (resultCode == Activity.RESULT_OK)) {

			// Destination for the decoded gallery image; it uses the same name pattern as the
			// empty file openGallery created.
			String pathForSave = getPhotoDirectory() + "/photo/f" + photoCount + ".jpg";

			// Resolves the picked Uri to a file path through MediaStore; the result may be null,
			// which sends the code to the stream fallbacks below.
			String selectedImagePath = getRealPathFromUri(data.getData());

			// No Videos allowed

			if(selectedImagePath != null && selectedImagePath.endsWith(".mp4")) {

				showToast(getString(R.string.video_file));
				return;
			}

            FirebaseCrashlytics.getInstance().log("fragment photo selectedImagePath is " + selectedImagePath);
            try{
                FirebaseCrashlytics.getInstance().log("fragment photo data is " + data);
            }
            catch (Exception e){
            }

			Bitmap yourSelectedImage = null;
			if(selectedImagePath != null){
				// First tries a subsampled decode aiming near 400 pixels per side, and if that
				// returns null tries again aiming near 100.
				yourSelectedImage = decodeSampledBitmap(selectedImagePath, 400);

				if(yourSelectedImage == null){
					yourSelectedImage = decodeSampledBitmap(selectedImagePath, 100);
				}
			}

			// When the path was missing or both path decodes failed, the image is read straight
			// from the content Uri instead.
			if(yourSelectedImage == null) {
				InputStream imageStream = null;
				Uri selectedImage = data.getData();
				try {
                    FirebaseCrashlytics.getInstance().log("fragment photo uri " + selectedImage );
                }
                catch (Exception e){
                }
				try {
					imageStream = Objects.requireNonNull(getActivity()).getContentResolver().openInputStream(selectedImage);
				} catch (FileNotFoundException fe) {
                      FirebaseCrashlytics.getInstance().log("fragment photo imageStream exception");
                      FirebaseCrashlytics.getInstance().log("FileNotFoundException e " + fe.getMessage());
                    try {
                        // Asks the VM to collect garbage and retries the open once; if that also
                        // fails imageStream stays null.
                        Runtime.getRuntime().gc();
                        imageStream = getActivity().getContentResolver().openInputStream(selectedImage);
                        FirebaseCrashlytics.getInstance().log("fragment photo imageStream exception, try another time");
                    } catch (Exception fef) {
                        FirebaseCrashlytics.getInstance().log("FileNotFoundException eoe " + fef.getMessage());
                        fef.printStackTrace();
                    }
				}
				try{
				yourSelectedImage = BitmapFactory.decodeStream(imageStream);
				} catch (OutOfMemoryError e) {
                    FirebaseCrashlytics.getInstance().log("fragment photo out of memory error");
                    // After an OutOfMemoryError the stream has already been partly read, so it is
                    // opened again for this second decode.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes a subsampled copy to use less memory than the full-size decode that
                    // just ran out.
                    options.inSampleSize = 3;
                    try (InputStream retryStream = getActivity().getContentResolver().openInputStream(selectedImage)) {
                        yourSelectedImage = BitmapFactory.decodeStream(retryStream, null, options);
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
				// Closes the first stream whether or not decoding succeeded; the retry stream
				// closes itself through try-with-resources.
				if (imageStream != null) {
					try {
						imageStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
            try{
                FirebaseCrashlytics.getInstance().log("fragment photo yourSelectedImage " + yourSelectedImage);
            }
            catch (Exception e){
            }

			// A decoded bitmap is written to pathForSave; a save failure shows the storage error
			// toast and stops before PSelect starts.
			if (yourSelectedImage != null) {
				try {
					App.saveBitmap(yourSelectedImage, pathForSave);

				} catch (IOException e) {
					e.printStackTrace();
					showToast(getString(R.string.sdcard_error));
					return;
				}
			} else {
                // Last attempt: opens the Uri again and decodes it at full size before saving.
                Uri selectedImage = data.getData();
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
                try{
                    FirebaseCrashlytics.getInstance().log("fragment photo yourSelectedImage " + yourSelectedImage);
                }
                catch (Exception e){
                }

				try {
					App.saveBitmap(yourSelectedImage, pathForSave);
				} catch (IOException e) {
					e.printStackTrace();
					showToast(getString(R.string.sdcard_error));
					return;
				}
			}
			Intent intent = new Intent(getActivity(), PSelect.class);
			intent.putExtra("type", "Gallery");
			intent.putExtra("path", pathForSave);
			intent.putExtra("coming_from", "photo");

			// PSelect gets only the file path, so the in-memory bitmap is recycled once it has
			// been saved.
			if(yourSelectedImage != null && !yourSelectedImage.isRecycled()){
				yourSelectedImage.recycle();
			}
			FirebaseCrashlytics.getInstance().log("fragment photo type is gallery");
			FirebaseCrashlytics.getInstance().log("fragment photo path is:" + pathForSave);
			// As in the camera branch, the host activity finishes before PSelect starts, and sound
			// 1 plays when sound is enabled.
			getActivity().finish();
			if (soundEnabled)
				SoundManager.playSound(1);
			startActivity(intent);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only handles the request made by requestAllPermissions; other codes go to the
		// superclass.
		if(requestCode == PERMISSION){
			
			Map<String, Integer> perms = new HashMap<String, Integer>();

			// Initial
			perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
			perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, 0);
			perms.put(Manifest.permission.CAMERA, 0);

			for(int i = 0; i < permissions.length; i++)
				perms.put(permissions[i], grantResults[i]);

			// The decision re-reads the live permission state rather than the grantResults array,
			// then resumes camera or gallery according to type.
			if(hasAllPermissions()){
				if (type == 0)
					openCamera();
				else
					openGallery();
			}else{
                // Shows a dialog whose OK button re-enters checkPermissions and whose other button
                // just closes it.
                showPermissionRationale();
            }

		}else
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Checks the three permissions, then shows the settings snackbar, an explanation dialog, a
	 * direct request, or opens camera or gallery, depending on what is missing.
	 */
	@SuppressLint("InlinedApi")
	public final void checkPermissions() {

		List<String> permissionNotifications = new ArrayList<String>();

		permissionRequests = new ArrayList<String>();

		// Each call appends an ungranted permission to permissionRequests and bumps
		// grantedPermissions for a granted one; a false result adds a label for the dialog.
		if(!checkPermission(permissionRequests, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			permissionNotifications.add("Write_storage");

		if(!checkPermission(permissionRequests, Manifest.permission.READ_EXTERNAL_STORAGE))
			permissionNotifications.add("Read_storage");

		if(!checkPermission(permissionRequests, Manifest.permission.CAMERA))
			permissionNotifications.add("CAMERA");

		// Takes priority over everything else and consumes the flag, so the settings snackbar is
		// shown once per time the flag is set.
		if(settingsPending){
			grantedPermissions = 0;
			settingsPending = false;
			showSettingsSnackbar();
		}
		// Not all permissions are granted
		else if(grantedPermissions != 3){

			// Resets the counter so the next checkPermissions pass counts from zero.
			grantedPermissions = 0;

			// Some permissions are not granted yet
			if(permissionRequests.size() > 0) {

				// Check if must explain some permissions
				if(permissionNotifications.size() > 0){

					// With one label the message is the Allow_Camera text plus that label; with
					// two or more, the loop replaces it with the permission_important text.
					String message = getString(R.string.Allow_Camera) + " " + permissionNotifications.get(0);

					for(int i = 1; i < permissionNotifications.size(); i++)
						message = getString(R.string.permission_important);

					final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());

					alertBuilder.setCancelable(true);

					alertBuilder.setTitle(getString(R.string.permission_important));

					alertBuilder.setMessage(message);

					// The dialog only explains; the actual system request happens when OK is
					// pressed.
					alertBuilder.setPositiveButton("OK", (dialog, which) -> requestAllPermissions(dialog, which));

					AlertDialog dialog = alertBuilder.create();

					dialog.show();

					// Centers the OK button after show(), because the button exists only once the
					// dialog is displayed; the cast assumes LinearLayout parameters.
					Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();

					params.gravity = Gravity.CENTER;

					positiveButton.setLayoutParams(params);

				}else requestAllPermissions(null, -1);
			}else{

				// Nothing is missing, so the chosen action opens without prompting.
				if(type == 0){
					openCamera();
				}else{
					openGallery();
				}
			}
		}else{

			if(type == 0){
				openCamera();
			}else{
                openGallery();
			}
		}
	}
	
	/**
	 * Returns true when the permission is held or when the system says a rationale should be
	 * shown; it returns false only for an ungranted permission with no rationale.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public final boolean checkPermission(List<String> permissionRequests, String permission) {

		// Check if permission is not granted
		if(ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {

			permissionRequests.add(permission);

			// If permission was denied
			return ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission);
		}else{
			// Counting here is what lets checkPermissions compare grantedPermissions with 3.
			grantedPermissions++;
			return true;
		}
	}

	/**
	 * Requests all three permissions even if some are already granted; the answer arrives in
	 * onRequestPermissionsResult under the PERMISSION code.
	 */
	private void requestAllPermissions(DialogInterface dialog, int which) {

		requestPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE,
				                         Manifest.permission.READ_EXTERNAL_STORAGE,
				                         Manifest.permission.CAMERA }, PERMISSION);

	}

	/**
	 * Runs the whole check again, which may show the explanation dialog or the system request.
	 */
	private void onPermissionDialogOk(DialogInterface dialog, int which) {
		checkPermissions();
	}
	
	/**
	 * Returns true only when write storage, read storage and camera are all granted; the local
	 * names do not match the permissions they hold.
	 */
	public final boolean hasAllPermissions() {
       
    	int locationPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    	int phoneStatePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
    	int storagePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
    	return locationPermission == PackageManager.PERMISSION_GRANTED &&
    			phoneStatePermission == PackageManager.PERMISSION_GRANTED &&
    			storagePermission == PackageManager.PERMISSION_GRANTED;
    }

	/**
	 * Picks the largest power-of-two sample size that keeps both sides at or above REQUIRED_SIZE;
	 * for a 1600x1200 image and 400, scale 2 gives 400 and 300, so the loop stops and the image
	 * decodes at 800x600.
	 */
	public final Bitmap decodeSampledBitmap(String filePath, int REQUIRED_SIZE) {

		try {

			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Reads only the image dimensions into o, without allocating pixels.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, o);
			int scale = 1;
			while (true) {
				// REQUIRED_SIZE must be above zero, because with zero or less this loop would keep
				// doubling scale.
				if (o.outWidth / scale / 2 < REQUIRED_SIZE
						|| o.outHeight / scale / 2 < REQUIRED_SIZE) {
					break;
				}
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			return BitmapFactory.decodeFile(filePath, o2);
		} catch (OutOfMemoryError ex) {
			try {
				// After running out of memory the target is halved (400 becomes 200), so scale
				// ends one doubling higher and the bitmap is about a quarter the size.
				int REQUIRED_SIZE_OOM = REQUIRED_SIZE / 2;
                FirebaseCrashlytics.getInstance().log("fragment photo type is gallery: Bitmap decodeFile, out of memory");
                FirebaseCrashlytics.getInstance().log("fragment photo type is gallery: REQUIRED_SIZE is: " + REQUIRED_SIZE_OOM);

				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filePath, o);
				int scale = 1;
				while (true) {
					if (o.outWidth / scale / 2 < REQUIRED_SIZE_OOM
							|| o.outHeight / scale / 2 < REQUIRED_SIZE_OOM) {
						break;
					}
					scale *= 2;
				}

				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				return BitmapFactory.decodeFile(filePath, o2);
			} catch (Exception | OutOfMemoryError e) {
				// Any failure on the second attempt yields null, which the caller treats as "try
				// the next fallback".
				ex.printStackTrace();
				return null;
			}
		}

	}

	public final String getRealPathFromUri(Uri contentUri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		// Queries the deprecated DATA column; without that column or a row the result stays null,
		// and the caller falls back to the stream.
		Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
		if (cursor != null) {
            // getColumnIndex gives a negative index when the column is absent, so the value is
            // read only for a real column on a first row.
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index >= 0 && cursor.moveToFirst())
				res = cursor.getString(column_index);
		}
		return res;
	}


	/**
	 * Returns a cache directory path, not the photo subfolder, and makes sure a photo folder
	 * exists under it; callers append "/photo/" themselves.
	 */
	public final String getPhotoDirectory() {

		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();
		// External cache is used only when primary storage is mounted and not removable; every
		// other state falls back to internal cache.
		if (state.equals(Environment.MEDIA_MOUNTED) && !Environment.isExternalStorageRemovable()) {
			// We can read and write the media
			mExternalStorageWriteable = true;
		} else {
			// Something else is wrong. It may be one of many other states, but all we need
			//  to know is we can neither read nor write
			mExternalStorageWriteable = false;
		}

		String cacheDirPath = null;
		// getExternalCacheDir can return null even when storage is mounted, so that also sends the
		// code to internal cache.
		if(mExternalStorageWriteable && getActivity().getExternalCacheDir() != null){
			cacheDirPath = getActivity().getExternalCacheDir().getAbsolutePath();
			File cacheDir = getActivity().getExternalCacheDir();
			File oggettoGrafica = new File(cacheDir, "/photo/");
			if(!oggettoGrafica.exists()) {
				if(oggettoGrafica.mkdir())
					oggettoGrafica.mkdirs();
			}
		}
		else{
			File cacheDir = getActivity().getCacheDir();
			File oggettoGrafica = new File(cacheDir, "/photo/");
			if(!oggettoGrafica.exists()) {
				if(oggettoGrafica.mkdir())
					oggettoGrafica.mkdirs();
			}
			cacheDirPath = getActivity().getCacheDir().getAbsolutePath();
		}

		return cacheDirPath;
	}

	// Load all shared preferences
	public final void loadPreferences() {

		// Defaults: photo number 0 and sound on when the keys were never saved.
		photoCount = prefs.getInt("Photocount", 0);
		soundEnabled = prefs.getBoolean("sound_state", true);
	}

	/**
	 * When true, the next checkPermissions call shows the settings snackbar instead of prompting.
	 */
	public Boolean settingsPending = false;

	/**
	 * The OK button leads back into checkPermissions, and the negative button only dismisses the
	 * dialog.
	 */
	public final void showPermissionRationale(){

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.permission_important);
		builder.setMessage(getString(R.string.rejected_permissions))

				.setPositiveButton(R.string.Ok, (dialog, which) ->
						onPermissionDialogOk(dialog, which))

				.setNegativeButton(R.string.txtNo, (dialog, which) ->
						dialog.dismiss());

		builder.show();
	}

	private void openAppSettings(View view){

		Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

		// A "package:" Uri makes the settings screen open this app's own details page.
		Uri uri = Uri.parse("package:" + getActivity().getPackageName());

		settingsIntent.setData(uri);

		startActivity(settingsIntent);
	}

	public final void savePhotoCount(Integer count){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("Photocount", count);
		// commit writes synchronously, so the number is stored before the camera or picker is
		// launched.
		editor.commit();  
	}
 
	@SuppressWarnings("deprecation")
	public final void openGallery() {

		// Stores the current number before picking, so onActivityResult builds the same
		// pathForSave.
		savePhotoCount(photoCount);
		// Creates an empty placeholder file; a creation failure is only logged, and the picker
		// still opens.
		File file = new File(getPhotoDirectory() + "/photo/", "f"+photoCount+".jpg");

		try {
			file.createNewFile();
		}
		catch (IOException e) {
			FirebaseCrashlytics.getInstance().log("fragment photo can't create file select_gallery");
		}
		// KitKat and older use ACTION_GET_CONTENT with openable content; newer versions pick from
		// the MediaStore images collection.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(intent, selectRequestCode);
		}else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent,selectRequestCode);
		}

	}

	public final void showToast(String message){

		// Nothing is shown on API 25 at all.
		if(Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1){

			try{
				if(!getActivity().isFinishing()){
					// On first use toast is null, so this throws and the catch below creates a new
					// Toast instead of reusing one.
					toast.getView().isShown();
					toast.setText(message);
				}
			}catch (Exception e) {
				if(!getActivity().isFinishing())
					toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
			}

			// Shows the toast only while the activity is alive, and ignores any error from show().
			if(!getActivity().isFinishing()){
				try{
					toast.show();
				}catch(Exception e){}
			}
		}
	}

	public final void showSettingsSnackbar(){
		// The snackbar's "Setting" action opens this app's system settings page so permissions can
		// be granted there.
		Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.permission_important),
				Snackbar.LENGTH_LONG).setAction("Setting", view -> openAppSettings(view));
		// Changing the color of background
		snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.yellow_900));
		snackbar.setActionTextColor(Color.WHITE);
		snackbar.show();
	}

	// Take photo
	public final void openCamera() {

		// Builds the output file, deletes any old copy, creates it empty, and hands the camera app
		// a FileProvider Uri to write into.
		File file = null;
		savePhotoCount(photoCount);
		try {
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R )
            {
                // From Android R on, the photo lives in the app's external files directory;
                // onActivityResult relies on the same choice.
                String filePath1 = getContext().getExternalFilesDir(null).toString() + "/photo/";
                File imagePath = new File(filePath1);

                if(!imagePath.exists()|| !imagePath.isDirectory())
                {
                    imagePath.mkdirs();
                }
                file = new File(getContext().getExternalFilesDir(null).toString() + "/photo/", "f" + photoCount + ".jpg");

            } else {

                String filePath1 = getPhotoDirectory() + "/photo/";
                File imagePath = new File(filePath1);

                if(!imagePath.exists()|| !imagePath.isDirectory())
                {
                    imagePath.mkdirs();
                }
                file = new File(getPhotoDirectory() + "/photo/", "f" + photoCount + ".jpg");

            }

			// An earlier photo with the same number is removed so the camera writes into a fresh
			// empty file.
			if(file.exists())
				file.delete();
			file.createNewFile();
		}
		catch (IOException e) {
            FirebaseCrashlytics.getInstance().log("fragment photo can't create file take_photo");
            // If the file cannot be created, the camera is not launched and nothing is reported to
            // the user.
            return;

        }

		try{
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            Context context = getActivity().getBaseContext();
            // The authority is the package name plus ".provider" and must match the FileProvider
            // declared for the app, or this call throws.
            Uri outputFileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            // Grants read and write access on the Uri to each app that can handle the capture
            // intent, so any of them can write the photo.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, outputFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            startActivityForResult(intent, photoRequestCode);
		}
		catch (Exception e) {
            // Fallback if the first launch throws: the same capture action with the activity's own
            // provider Uri and only a read grant.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, photoRequestCode);
		}
	}
}

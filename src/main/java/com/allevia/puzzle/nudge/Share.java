package com.allevia.puzzle.nudge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.allevia.puzzle.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Share {

    /**
     * The external cache is used only when storage is mounted and not removable. Otherwise, or if
     * it returns null, the internal cache is used.
     */
    public static File getCacheDirectory(Activity context){
        File cacheDir = null;

        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)
                && !Environment.isExternalStorageRemovable()) {

            cacheDir = context.getExternalCacheDir();
        }

        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }

        return cacheDir;
    }

    /**
     * Writes a JPEG at quality 100 into an "images" folder, replacing any file of the same name.
     * Returns a content URI through FileProvider, whose authority must match the one declared for
     * the provider. Returns null if writing fails.
     */
    public static Uri saveBitmapToUri(Bitmap bitmap, String name, Activity context){
        try
        {
            File file = new File(getCacheDirectory(context),"images");
            //create the folder if needed
            file.mkdirs();
            //create the file for the image
            File imageFile = new File(file, name);
            //Save the image
            FileOutputStream fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
            fos.close();

            System.out.println("saved");
            //Return uri of the image
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider",imageFile);
        }
        //Catch exception when directory accessing goes wrong
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            Toast.makeText(context, "You need to have an SDCard to share screenshot", Toast.LENGTH_LONG).show();
        }
        //File trying catch
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The fixed name means each share replaces the previous screenshot file.
     */
    public void shareScreenshot(Screen owner, Bitmap bitmap){
        String fileName;
        //Name of the image file to share
        fileName = "screenshot.jpg";

        //Get the uri of the image we just save above to share
        Uri uri = saveBitmapToUri(bitmap, fileName, owner);
        //Prepare sharing intent
        Intent share= new Intent(Intent.ACTION_SEND);
        // The uri is null if saving failed, and the intent is still sent.
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // These flags let the receiving app open the content URI, which it could not otherwise
        // access.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        //set sharing image mime type
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_SUBJECT, owner.getString(R.string.txtShareAppTitle));
        share.putExtra(Intent.EXTRA_TEXT, owner.getString(R.string.txtShareApp) + "\nhttps://play.google.com/store/apps/details?id=" + owner.getPackageName());
        //Share the image :)
        owner.startActivity(share);
    }
}

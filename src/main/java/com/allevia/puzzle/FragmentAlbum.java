package com.allevia.puzzle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Album tab: the grid of the app's own pictures, assets/imgs/style1.webp onward. A tap on a picture
 * that is not locked opens PSelect with type "Assets", its 1-based position and the picture copied
 * to a file. ImageGridAdapter fills the cell fields below for each cell.
 */
public class FragmentAlbum extends Fragment {
    public RelativeLayout relGrid;
    public ImageView ivPics;
    public ImageView overlayImage;
    public TextView lockGame;
    public GridView gridView;
    public ImageGridAdapter adapter;

    public static FragmentAlbum newInstance() {
        return new FragmentAlbum();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.grid, container, false);
        gridView = v.findViewById(R.id.gridview);
        // The fragment is attached during onCreateView, so getActivity() is available here and in
        // the click handler.
        adapter = new ImageGridAdapter(getActivity());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this::onPictureClicked);
        return v;
    }

    public final void onPictureClicked(AdapterView<?> parent, View view, int index, long id) {
        // Pictures past the end of the "jigsaw_status" list are locked, as the adapter shows them.
        if (adapter.jigsawStatusList.size() <= index) {
            return;
        }
        // Grid positions start at 0 and asset names at 1, so position 0 opens imgs/style1.webp.
        int position = index + 1;
        Intent intent = new Intent(getActivity(), PSelect.class);
        intent.putExtra("type", "Assets");
        intent.putExtra("position", position);
        intent.putExtra("path", copyAsset("imgs/style" + position + ".webp"));
        startActivity(intent);
        // The host activity closes, so back from PSelect does not return to this grid.
        getActivity().finish();
    }

    /**
     * PSelect and PlayingActivity read the picture from a file path, so the asset is copied into
     * the cache folder; on failure the path of a missing file is returned and PlayingActivity
     * reads the asset itself.
     */
    public final String copyAsset(String assetName) {
        // The asset's relative path is kept under the cache folder, for example
        // cacheDir/imgs/style3.webp. mkdirs creates the imgs folder first.
        File file = new File(getActivity().getCacheDir(), assetName);
        file.getParentFile().mkdirs();
        // Try-with-resources closes both streams, also when reading or writing fails.
        try (InputStream in = getActivity().getAssets().open(assetName);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the asset, which ends the copy.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written file is removed, so readers find no file rather than half a
            // picture.
            file.delete();
        }
        return file.getAbsolutePath();
    }
}

/*
 * Backs a grid of puzzle pictures. The cell count is the number of files listed under the assets
 * folder imgs, and each cell is a square 24/50 of the screen width. Two lists loaded from
 * storage.JigsawStore drive each cell's look. The jigsaw entry for a position picks the background
 * colour and overlay. A position beyond the end of the status list shows a lock.
 */
package com.allevia.puzzle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.dravorio.app.App;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {
    public final Context context;
    public String[] assetNames;
    public ArrayList jigsawList;
    public ArrayList jigsawStatusList;

    public ImageGridAdapter(Context context) {
        this.context = context;
        try {
            // This list of names, not the set of style files, sets the grid's item count.
            assetNames = context.getAssets().list("imgs");
        } catch (IOException e) {
            e.printStackTrace();
        }
        jigsawList = new ArrayList();
        jigsawStatusList = new ArrayList();
        storage.JigsawStore jigsawDB = new storage.JigsawStore(context);
        // Entries are read per grid position in order and compared with the strings "1" and "2" in
        // getView.
        jigsawList = jigsawDB.getList("jigsaw");
        jigsawStatusList = jigsawDB.getList("jigsaw_status");
    }

    @Override


    public int getCount() {
        return assetNames.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // A new FragmentAlbum holds this cell's view references. It is not stored with the view,
        // so the lookups below run on every call.
        FragmentAlbum cell = new FragmentAlbum();
        if (view == null) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = li.inflate(R.layout.demo_images, null);
        }
        cell.relGrid = view
                .findViewById(R.id.Rel_Grid);
        cell.ivPics = view.findViewById(R.id.ivPics);
        // For example, a 1080 px screen gives 1080 * 24 / 50 = 518 px, since integer division
        // drops the fraction.
        cell.relGrid.setLayoutParams(new AbsListView.LayoutParams(App.screenWidth * 24 / 50, App.screenWidth * 24 / 50));
        cell.overlayImage = view.findViewById(R.id.overlayImage);
        cell.lockGame = view.findViewById(R.id.lock_game);

        try {
            // Position 0 loads imgs/style1.webp, position 1 loads style2.webp, and so on.
            InputStream stream = context.getAssets().open("imgs/style" + (position + 1) + ".webp");

            // If decoding runs out of memory, the reused view keeps whatever drawable it already
            // held. The stream is still closed afterwards.
            try {
                cell.ivPics.setImageDrawable(Drawable.createFromStream(stream, null));
            } catch (OutOfMemoryError ex) {
            }
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();

        }

        // Status "2" shows the overlay on green, "1" red, any other value white; with no entry the
        // cell is white too, so a reused cell never keeps the look of its earlier position.
        if (jigsawList.size() > position && jigsawList.get(position) != null) {
            if (jigsawList.get(position).equals("2")) {
                cell.overlayImage.setVisibility(View.VISIBLE);
                cell.relGrid.setBackgroundColor(Color.parseColor("#a4c639"));
            } else if (jigsawList.get(position).equals("1")) {
                cell.overlayImage.setVisibility(View.GONE);
                cell.relGrid.setBackgroundColor(Color.parseColor("#e50c0c"));
            } else {
                cell.overlayImage.setVisibility(View.GONE);
                cell.relGrid.setBackgroundColor(Color.parseColor("#FFFFFFFF"));

            }
        } else {
            cell.overlayImage.setVisibility(View.GONE);
            cell.relGrid.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        }

        // A status list shorter than position + 1 locks the cell. For example, with three entries,
        // positions 3 and up show the lock.
        if (jigsawStatusList.size() <= position) {
            cell.lockGame.setVisibility(View.VISIBLE);
        } else {
            cell.lockGame.setVisibility(View.GONE);
        }

        return view;
    }
}

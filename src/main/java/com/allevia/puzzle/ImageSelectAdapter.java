/*
 * Shows puzzle images in a RecyclerView in one of two modes chosen by showSaved. In saved mode,
 * titles and image file paths come from savedItems. Otherwise rows come from items, and each
 * picture is fetched with Glide from Constants.downloadImageUrl plus the entry's image name, then
 * redrawn into a 300 by 300 bitmap. A click on a row passes the holder's adapter position to the
 * ItemClickListener.
 */
package com.allevia.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.allevia.puzzle.util.Constants;

import java.util.List;

public class ImageSelectAdapter extends RecyclerView.Adapter {

    public Context context;
    public ItemClickListener listener;
    public List items;
    /**
     * Used in place of items while showSaved is true, both for the count and for binding. The
     * constructor does not set it.
     */
    public List savedItems;
    /**
     * Flipping this changes which list getItemCount and bindItem read. The RecyclerView has to be
     * notified before rows redraw from the other list.
     */
    public boolean showSaved;


    public ImageSelectAdapter(Context context, List items, ItemClickListener itemClickListener) {
        this.context = context;
        this.items = items;
        this.listener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        if (showSaved) {
            return savedItems.size();
        }
        return items.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ImageViewHolder) holder, position);
    }

    public void bindItem(ImageViewHolder holder, int position) {
        holder.title.setVisibility(View.VISIBLE);

        if (showSaved) {
            holder.card.setVisibility(View.VISIBLE);
            holder.title.setText(((model.SavedPuzzle) savedItems.get(position)).name);
            // decodeFile returns null for a file it cannot decode, and setting a null bitmap
            // clears the image.
            holder.image.setImageBitmap(BitmapFactory.decodeFile(((model.SavedPuzzle) savedItems.get(position)).imagePath));
        } else {
            holder.title.setText(((model.PuzzleEntry) this.items.get(position)).name);

            // The holder's earlier load is cleared first, so a late picture of the entry it showed
            // before never lands in it.
            Glide.with(context).clear(holder.target);
            // With raw types, skipMemoryCache returns the options base type, hence the cast back
            // to RequestBuilder before into.
            holder.target = ((RequestBuilder) Glide.with(context)
                    .asBitmap()
                    .load(Constants.downloadImageUrl + ((model.PuzzleEntry) items.get(position)).image)
                    .skipMemoryCache(true))
                    .into(new CustomTarget() {
                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            // Glide delivers the loaded bitmap here on the main thread, and it is
                            // squared before display.
                            setImage((Bitmap) resource, transition);
                        }

                        // The view holds the scaled copy made in setImage, not Glide's bitmap, so
                        // nothing needs dropping when Glide clears the load.
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                        public void setImage(Bitmap resource, Transition transition) {
                            holder.image.setImageBitmap(scaleToSquare(resource));

                        }
                    });
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_select_image, parent, false);
        return new ImageViewHolder(v);
    }

    public final Bitmap scaleToSquare(Bitmap bitmap) {
        // The source is stretched to 300 by 300 with separate X and Y scales, so its aspect ratio
        // is not kept. For example, 600 by 400 gives scales 0.5 and 0.75.
        Bitmap resizedBitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);

        float originalWidth = bitmap.getWidth();
        float originalHeight = bitmap.getHeight();


        float scaleX = 300 / originalWidth;
        float scaleY = 300 / originalHeight;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scaleX, scaleY, 0, 0);


        Canvas canvas = new Canvas(resizedBitmap);
        canvas.setMatrix(scaleMatrix);
        // FILTER_BITMAP_FLAG smooths the pixels as they are scaled.
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return resizedBitmap;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public CardView card;
        public TextView title;
        /** The picture load this holder started last; cleared when it is bound again. */
        public Target target;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_main);
            card = itemView.findViewById(R.id.cell);
            title = itemView.findViewById(R.id.textView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row was
                // removed before layout, and the listener receives that value unchanged.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

}

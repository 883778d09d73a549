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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import model.ImageItem;
import com.allevia.puzzle.util.Constants;

import java.io.File;
import java.util.List;

/**
 * Rows come from one of two lists, chosen by local: filePaths (image paths on disk) when true,
 * items (ImageItem entries loaded over the network) when false. Only the list matching the flag is
 * read, so that list must be set before the adapter is shown.
 */
public class SubImageAdapter extends RecyclerView.Adapter {
    public Context context;
    public List items;
    public List filePaths;
    public OnItemSelectListener listener;
    public boolean local;

    public SubImageAdapter(Context context, List items, SubImageAdapter.OnItemSelectListener listener){
        this.context=context;
        this.items= items;
        this.listener=listener;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_select_sub_image,parent,false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ImageViewHolder) holder,position);
    }

    @Override
    public int getItemCount() {
        // The count follows the same flag as bindItem, so every position bound indexes the list
        // that is actually in use.
        if(local){
            return this.filePaths.size();
        }else{
            return this.items.size();
        }
    }

    public interface OnItemSelectListener{
        void onItemSelected(View view, String path);
        void onItemAction(View view, int  position, boolean downloaded, String absolutePath);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView actionButton;
        public ImageView imageView;
        public ImageView downloadButton;
        public TextView lockIcon;
        /** The picture load this row started last; cleared when the row is bound again. */
        public CustomTarget target;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            actionButton=itemView.findViewById(R.id.btn_delete);
            downloadButton=itemView.findViewById(R.id.btn_download);
            imageView=itemView.findViewById(R.id.img_main);
            lockIcon = itemView.findViewById(R.id.lock_game);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(listener!=null){
                // For remote rows, exist is true only when savedPaths holds the absolute path the
                // picture is saved under ("/Easy", category name as prefix, as in bindItem). An
                // empty savedPaths leaves it false. For local rows, the path handed on is the
                // "/Pzzle" directory itself, not a file inside it.
                File directory = new File(Constants.getStorageDirectory(context) + "/Pzzle");
                File file;
                boolean exist = false;

                if(!local){
                    file = new File(Constants.getStorageDirectory(context) + "/Easy", SubImage.categoryName + ((ImageItem)items.get(getAdapterPosition())).imagePath);
                    if(SubImage.savedPaths.size()>0){
                        exist = SubImage.savedPaths.contains(file.getAbsolutePath());
                    }
                }else {
                    file=new File(directory.getAbsolutePath());
                }

                listener.onItemAction(v,getAdapterPosition(),exist,file.getAbsolutePath());
            }
        }
    }

    /**
     * Local rows decode the file straight from disk. Remote rows set the download button from
     * savedPaths, then load the picture asynchronously.
     */
    public void bindItem(final ImageViewHolder holder, final int position) {
        if(local){
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.GONE);
            Bitmap bitmap=BitmapFactory.decodeFile(((String) filePaths.get(position)));
            holder.imageView.setImageBitmap(bitmap);

            holder.actionButton.setOnClickListener(v -> {
                onItemClick(position,v);
            });
        }else{

            // The button is hidden only when the path under "/Easy", with the category name as
            // prefix, is in savedPaths. When savedPaths is null the visibility is left as the
            // recycled view had it.
            if(SubImage.savedPaths!=null){
                    if (SubImage.savedPaths.size() > 0) {
                        File directory = new File(Constants.getStorageDirectory(context) + "/Easy");
                        File file = new File(directory, SubImage.categoryName + ((ImageItem)items.get(position)).imagePath);
                        if (SubImage.savedPaths.contains(file.getAbsolutePath())) {
                            holder.downloadButton.setVisibility(View.GONE);
                        } else {
                            holder.downloadButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.downloadButton.setVisibility(View.VISIBLE);
                    }
                }

                // The URL is downloadImageUrl with the file name appended. The bitmap is squeezed
                // to 300x300 before it is shown. The row's earlier load is cleared first, so a late
                // picture of the entry it showed before never lands in it.
                Glide.with(context).clear(holder.target);
                holder.target = Glide
                        .with(context)
                        .asBitmap()
                        .load(Constants.downloadImageUrl +((ImageItem)items.get(position)).imagePath)
                        .skipMemoryCache(true)
                        .into(new CustomTarget() {


                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                // this is called when imageView is cleared on lifecycle call or for
                                // some other reason.
                            }


                            @Override
                            public void onResourceReady(Object resource, Transition transition) {
                                Bitmap bitmap = scaleBitmap((Bitmap) resource);
                                holder.imageView.setImageBitmap(bitmap);
                                // level is parsed as an int, so a non-numeric value throws
                                // NumberFormatException. The lock is shown only for 1, and hidden
                                // for any other level.
                                if(Integer.parseInt(((ImageItem)items.get(position)).level) == 1){
                                    holder.lockIcon.setVisibility(View.VISIBLE);
                                }else{
                                    holder.lockIcon.setVisibility(View.GONE);
                                }
                            }
                        });
            }

    }

    /**
     * Stretches to exactly 300x300 without keeping the aspect ratio. For example, 600x400 gives sx
     * 0.5 and sy 0.75.
     */
    private Bitmap scaleBitmap(Bitmap bitmap){
        int w = 300;
        int h = 300;
        Bitmap newbmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newbmp);
        float sx = 300f/bitmap.getWidth();
        float sy =300f/bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.setScale(sx, sy, 0, 0);
        canvas.setMatrix(matrix);
        // Bitmap filtering smooths the result when shrinking, instead of picking nearest pixels.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return newbmp;
    }

    /**
     * Reports the file path at the given position of filePaths, so it is meaningful only in local mode.
     */
    public final void onItemClick(int position,View view){

        if (listener != null) {
            listener.onItemSelected(view, (String) filePaths.get(position));
        }

    }
}

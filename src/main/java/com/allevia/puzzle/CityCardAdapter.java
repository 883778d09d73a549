/*
 * Binds a list of LevelItem entries to RecyclerView cards, putting an image loaded through
 * GlideApp and a title on each card. The adapter remembers the RecyclerView it is attached to, so
 * its view holders can scroll that list: a click on a card's container smoothly scrolls to that
 * card's position. The holders also carry two image animations. One scales the image back to
 * normal size and tints it grey. The other scales it up to fill the card above the title, then
 * shows the title and tints the image green.
 */
package com.allevia.puzzle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CityCardAdapter extends RecyclerView.Adapter  {


    /**
     * Items are cast to LevelItem when bound, so the list must hold LevelItem objects.
     */
    final public List items;
    /**
     * Filled in onAttachedToRecyclerView and read by the holders' click handler to scroll the
     * list.
     */
    public RecyclerView recyclerView;

    public CityCardAdapter(List items) {
        this.items = items;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    // Keeps the RecyclerView this adapter is attached to
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_card, parent, false);
        return new CityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCity((CityViewHolder) holder, position);
    }

    public void bindCity(CityViewHolder holder, int position) {
        LevelItem model = (LevelItem) items.get(position);
        GlideApp.getGlideRequests(holder.itemView.getContext())
                .loadResource(model.getImageRes())
                .autoCloneOptions()
                .into(holder.cityImage);
        holder.cityName.setText(model.getTitle());
    }


    public class CityViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public final ImageView cityImage;
        public final TextView cityName;

        public CityViewHolder(View itemView) {
            super(itemView);
            cityImage = itemView.findViewById(R.id.city_image);
            cityName = itemView.findViewById(R.id.city_name);

            itemView.findViewById(R.id.container).setOnClickListener(this);
        }

        public void resetImage() {
            cityImage.setColorFilter(ContextCompat.getColor(cityImage.getContext(), R.color.grey_40));
            cityImage.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(200)
                    .start();
        }

        public void expandImage() {
            // This ratio makes the image fill its parent's height minus the title's height. For
            // example, parent 400, title 50 and image 200 give (400 - 50) / 200 = 1.75.
            float ratio = (float) (((View) cityImage.getParent()).getHeight() - cityName.getHeight())
                    / cityImage.getHeight();

            cityImage.setPivotX(cityImage.getWidth() * 0.5f);
            // A pivot at the top centre makes the image grow downward and evenly to both sides.
            cityImage.setPivotY(0f);
            cityImage.animate()
                    .scaleX(ratio)
                    .withEndAction(this::showLabel)
                    .scaleY(ratio)
                    .setDuration(200)
                    .start();
        }

        public final void showLabel() {
            cityName.setVisibility(View.VISIBLE);
            cityImage.setColorFilter(ContextCompat.getColor(cityImage.getContext(), R.color.green_900));
        }

        @Override
        public void onClick(View v) {
            recyclerView.smoothScrollToPosition(getAdapterPosition());
        }
    }

}

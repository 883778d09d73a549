/*
 * Collects icon items and dividers in a Builder, then build() wraps them in a ListPopupWindow
 * whose adapter draws dividers as thin, unclickable rows. Dividers are stored as null entries in
 * one list, so the adapter, the click handler and the item numbering all read the same list. A
 * click on a real item closes the window and reports the item's index among items only. build()
 * also makes a click on the anchor open the menu, so callers normally never call show()
 * themselves.
 */
package popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down menu of icon items and dividers under an anchor view. The item click listener gets the
 * item's position counting items only, not dividers.
 */
public class ListPopup {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Public so callers can change the window after build(), for example its width or position.
     */
    public final ListPopupWindow window;

    ListPopup(ListPopupWindow window) {
        this.window = window;
    }

    public void show() {
        window.show();
    }

    public static class Builder {
        private final Context context;
        private final View anchor;
        // A null entry is a divider.
        private final List<PopupItem> entries = new ArrayList<>();
        private OnItemClickListener listener;

        public Builder(Context context, View anchor) {
            this.context = context;
            this.anchor = anchor;
        }

        public Builder addItem(PopupItem item) {
            entries.add(item);
            return this;
        }

        public Builder addDivider() {
            entries.add(null);
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds the menu and makes a click on the anchor open it.
         */
        public ListPopup build() {
            // Sizes below are in dp and converted to pixels with this density; at density 2 the
            // 200 dp width becomes 400 px.
            final float density = context.getResources().getDisplayMetrics().density;
            final ListPopupWindow window = new ListPopupWindow(context);
            window.setAnchorView(anchor);
            window.setModal(true);
            window.setContentWidth((int) (200 * density));
            window.setAdapter(new BaseAdapter() {
                @Override public int getCount() { return entries.size(); }
                @Override public Object getItem(int position) { return entries.get(position); }
                @Override public long getItemId(int position) { return position; }
                // Dividers and items use separate view types, so a recycled view passed back as
                // convertView always has the same kind as its row; the TextView cast in getView
                // depends on this.
                @Override public int getViewTypeCount() { return 2; }
                @Override public int getItemViewType(int position) { return entries.get(position) == null ? 1 : 0; }
                // Reporting that not every row is enabled makes the list ask isEnabled for each
                // row, so divider rows cannot be clicked or selected.
                @Override public boolean areAllItemsEnabled() { return false; }
                @Override public boolean isEnabled(int position) { return entries.get(position) != null; }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    PopupItem item = entries.get(position);
                    if (item == null) {
                        View divider = convertView != null ? convertView : new ImageView(context);
                        divider.setBackgroundColor(0x33000000);
                        // The divider is one dp tall but never less than 1 px; at density 0.75 the
                        // cast gives 0, so the Math.max raises it to 1.
                        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));
                        return divider;
                    }
                    TextView row = convertView != null ? (TextView) convertView : new TextView(context);
                    int pad = (int) (12 * density);
                    row.setPadding(pad, pad, pad, pad);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    row.setCompoundDrawablePadding(pad);
                    row.setText(item.title);
                    // The icon goes on the text's left, drawn at its own size; 0 for the other
                    // sides means no drawable there.
                    row.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
                    return row;
                }
            });
            final ListPopup popup = new ListPopup(window);
            window.setOnItemClickListener((parent, view, position, id) -> {
                // Clicks that land on a divider are ignored here as well.
                if (entries.get(position) == null) {
                    return;
                }
                // Counts the non-divider entries before the clicked row; with entries [A, divider,
                // B], a click on position 2 gives itemPosition 1.
                int itemPosition = 0;
                for (int i = 0; i < position; i++) {
                    if (entries.get(i) != null) {
                        itemPosition++;
                    }
                }
                // The menu closes before the listener runs; with no listener set, the click only
                // closes it.
                window.dismiss();
                if (listener != null) {
                    listener.onItemClick(view, itemPosition);
                }
            });
            // This replaces any click listener already set on the anchor; each click shows the
            // same window again.
            anchor.setOnClickListener(v -> popup.show());
            return popup;
        }
    }
}

/*
 * Builds a normal platform Toast and replaces its view with a white-text label on a dark, slightly
 * see-through rounded background with a white border. The result sits near the bottom centre, 64
 * dp above the edge.
 */
package toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A Toast whose view is a rounded, dark label built in code, used for the screens' messages.
 */
public class StyledToast {

	public static Toast makeText(Context context, String text, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		// Sizes are given in dp and multiplied by density; at density 3 the corner radius is 60 px
		// and the border 6 px.
		float density = context.getResources().getDisplayMetrics().density;

		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.argb(220, 40, 40, 40));
		background.setCornerRadius(20 * density);
		background.setStroke((int) (2 * density), Color.WHITE);

		TextView label = new TextView(context);
		label.setText(text);
		label.setTextColor(Color.WHITE);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		label.setGravity(Gravity.CENTER);
		int padding = (int) (14 * density);
		label.setPadding(padding, padding / 2, padding, padding / 2);
		label.setBackground(background);

		// The label replaces the toast's default view, which is why the text is set on the label
		// as well.
		toast.setView(label);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (64 * density));
		return toast;
	}
}

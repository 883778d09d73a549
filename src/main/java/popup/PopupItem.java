package popup;

/**
 * One entry of a {@link ListPopup}: a title with an icon drawable.
 */
public class PopupItem {
    public final String title;
    /**
     * A drawable resource id drawn left of the title; 0 shows no icon.
     */
    public final int iconRes;

    public PopupItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }
}

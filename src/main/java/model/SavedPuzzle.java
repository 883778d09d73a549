package model;

/** A category kept for offline use; FragmentOthers stores each one in preferences as Gson JSON. */
public class SavedPuzzle {
    /**
     * Gson uses these field names as the JSON keys, so renaming one leaves stored entries unread.
     */
    public String categoryId;
    public String name;
    public String imagePath;
    public String containLevel;

    public SavedPuzzle(String categoryId, String name, String imagePath, String containLevel) {
        this.categoryId = categoryId;
        this.name = name;
        this.imagePath = imagePath;
        this.containLevel = containLevel;
    }
}

package model;

/** One category of the content server's list, as FragmentOthers parses it. */
public class PuzzleEntry {
    public String categoryId;
    public String name;
    /** Thumbnail file name on the server, appended to Constants.downloadImageUrl. */
    public String image;
    public String containLevel;

    /**
     * Stores the arguments as given; nothing is checked, so a null field stays null.
     */
    public PuzzleEntry(String categoryId, String name, String image, String containLevel) {
        this.categoryId = categoryId;
        this.name = name;
        this.image = image;
        this.containLevel = containLevel;
    }
}

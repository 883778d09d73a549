package model;

/** One picture of a category, as SubImage parses it from the content server's image list. */
public class ImageItem {
    /**
     * The constructor stores its arguments as given; none is checked or copied, so any may be
     * null.
     */
    public String categoryId;
    public String imageId;
    public String name;
    /** File name on the server, appended to Constants.downloadImageUrl. */
    public String imagePath;
    /** "0" is free; any other value costs credits (SubImageAdapter shows the lock for "1"). */
    public String level;

    public ImageItem(String categoryId, String imageId, String name, String imagePath, String level) {
        this.categoryId = categoryId;
        this.imageId = imageId;
        this.name = name;
        this.imagePath = imagePath;
        this.level = level;
    }
}

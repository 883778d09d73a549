package com.allevia.puzzle;

/**
 * One card of the level picker: its title ("9 Pieces" …) and the drawable it shows.
 */
public class LevelItem {
    /**
     * Both fields are set once in the constructor and never change.
     */
    private final String title;
    private final int imageRes;

    public LevelItem(String title, int imageRes) {
        this.title = title;
        this.imageRes = imageRes;
    }

    public String getTitle() {
        return title;
    }

    public int getImageRes() {
        return imageRes;
    }
}

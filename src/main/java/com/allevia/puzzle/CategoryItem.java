package com.allevia.puzzle;

import java.util.ArrayList;
import java.util.List;

/** A category's download state in SubImage: its puzzle picture and the pictures saved from it. */
public class CategoryItem {
    public String categoryId;
    /** True once the category's puzzle picture is stored. */
    public boolean downloaded;
    /** The puzzle picture's file name on the server. */
    public String url;
    /** Absolute paths of the pictures saved from this category. */
    public List<String> savedPaths = new ArrayList<>();

    /**
     * The list is stored as given, not copied, so later changes by the caller show here. Passing
     * null leaves savedPaths null.
     */
    public void setSavedPaths(List<String> savedPaths) {
        this.savedPaths = savedPaths;
    }
}

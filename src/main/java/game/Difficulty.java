package game;

/** The style of the jigsaw's pieces; its name is the folder a saved board is kept in. */
public enum Difficulty {
    EASY;

    /**
     * An unknown or null name gives EASY; equalsIgnoreCase(null) is false.
     */
    public static Difficulty fromName(String name) {
        for (Difficulty difficulty : values()) {
            if (difficulty.name().equalsIgnoreCase(name)) return difficulty;
        }
        return EASY;
    }
}

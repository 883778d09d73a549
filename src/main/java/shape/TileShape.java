package shape;

/**
 * The outline kind of a jigsaw piece's mask: FULL has knobs or holes on all four sides, EDGE has
 * its left side flat, CORNER its bottom and left sides flat (MaskTile rotates them into place).
 */
public enum TileShape {
    FULL,
    EDGE,
    /**
     * Only one corner outline is needed: rotation turns it to each corner of the grid.
     */
    CORNER
}

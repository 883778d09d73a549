/*
 * Represents a movable puzzle piece: its padded bitmap, screen position, links to the four grid
 * neighbours and the group it moves with. size is the padding width. The zone tests and alignment
 * both use it, so a correctly placed neighbour sits one tile away, that is, the bitmap side minus
 * 2 * size. alignWithNeighbor shifts this piece's whole group into place and then merges the
 * neighbour's group in.
 */
package app.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

public class PuzzlePiece implements Comparable {
    public final int id;
    public int posX;
    public int posY;
    public PuzzlePiece topNeighbor;
    public PuzzlePiece rightNeighbor;
    public PuzzlePiece bottomNeighbor;
    public PuzzlePiece leftNeighbor;
    public boolean placed;
    public static int idCounter = 0;
    public int size;
    public final Bitmap tileBitmap;
    public PieceGroup group;


    public PuzzlePiece(Context context, Bitmap bitmap, int size) {
        // Ids rise in creation order, and save sorts by them to restore row-major order.
        id = ++idCounter;
        posX = 0;
        posY = 0;
        topNeighbor = null;
        rightNeighbor = null;
        bottomNeighbor = null;
        leftNeighbor = null;
        placed = false;
        tileBitmap = bitmap;
        this.size = size;

        // Each piece starts in its own group. addPiece sets the back-reference again, and the set
        // ignores the duplicate entry.
        group = new PieceGroup(this);
        group.addPiece(this);

        ImageView image = new ImageView(context);
        image.setImageBitmap(bitmap);
    }

    public static void resetIdCounter() {
        idCounter = 0;
    }

    public boolean isNearRightNeighbor() {
        if (rightNeighbor == null) return false;
        // Example with size 20 and bitmap side 168: a right neighbour placed 128 to the right
        // receives the point posX + 168. That point is 40 past its own posX, inside its left zone
        // of 30 to 50, and within 10 pixels vertically.
        return rightNeighbor.isInLeftZone(posX + tileBitmap.getWidth(), posY);
    }

    public boolean isNearTopNeighbor() {
        if (topNeighbor == null) return false;
        return topNeighbor.isInBottomZone(posX, posY);
    }

    public void setBottomNeighbor(PuzzlePiece bottomNeighbor) {
        this.bottomNeighbor = bottomNeighbor;
    }

    public void setGroup(PieceGroup group) {
        this.group = group;
    }

    public void setLeftNeighbor(PuzzlePiece leftNeighbor) {
        this.leftNeighbor = leftNeighbor;
    }

    public void setRightNeighbor(PuzzlePiece rightNeighbor) {
        this.rightNeighbor = rightNeighbor;
    }

    public void setTopNeighbor(PuzzlePiece topNeighbor) {
        this.topNeighbor = topNeighbor;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }
    public void alignWithNeighbor(PuzzlePiece neighbor) {
        if (neighbor != null &&
                !group.sameGroup(this, neighbor)) {
            int diffX;
            int diffY;

            if (neighbor == topNeighbor) {
                diffX = this.posX - neighbor.getPosX();
                diffY = this.posY - (neighbor.getPosY() + neighbor.getHeight());
                // After shiftPieces subtracts, posY becomes the neighbour's posY + height - 2 *
                // size, one tile below it. For example, neighbour y 100, height 168 and size 20
                // give 228.
                diffY += 2 * size;

                group.shiftPieces(diffX, diffY);
            }
            if (neighbor == rightNeighbor) {
                diffX = this.posX - (neighbor.getPosX() - this.getWidth());
                diffY = this.posY - neighbor.getPosY();
                // The other three cases mirror the top case, so the pieces overlap by 2 * size
                // along the shared side.
                diffX -= 2 * size;

                group.shiftPieces(diffX, diffY);
            }
            if (neighbor == bottomNeighbor) {
                diffX = this.posX - neighbor.getPosX();
                diffY = this.posY - (neighbor.getPosY() - this.getHeight());
                diffY -= 2 * size;
                group.shiftPieces(diffX, diffY);
            }
            if (neighbor == leftNeighbor) {
                diffX = this.posX - (neighbor.getPosX() + neighbor.getWidth());
                diffY = this.posY - neighbor.getPosY();
                diffX += 2 * size;

                group.shiftPieces(diffX, diffY);
            }

            // The merge runs after the shift, so the neighbour's pieces stay where they are and
            // afterwards point at this group.
            group.absorb(neighbor.getGroup());
            placed = true;
        }
    }

    public int compareById(PuzzlePiece other) {
        // Compares by plain id difference, which is the order Collections.sort uses in save.
        return this.id - other.id;
    }

    @Override
    public int compareTo(Object o) {
        return compareById((PuzzlePiece) o);
    }

    public void draw(Canvas g) {
        g.drawBitmap(tileBitmap, posX, posY, null);
    }

    public PuzzlePiece getBottomNeighbor() {
        return bottomNeighbor;
    }

    public PieceGroup getGroup() {
        return group;
    }

    public final int getHeight() {
        return tileBitmap.getHeight();
    }

    public PuzzlePiece getLeftNeighbor() {
        return leftNeighbor;
    }

    public int getSize() {
        return size;
    }

    public int getPadding() {
        return 0;
    }

    public Bitmap getBitmap() {
        return tileBitmap;
    }

    public PuzzlePiece getRightNeighbor() {
        return rightNeighbor;
    }

    public int getId() {
        return id;
    }

    public PuzzlePiece getTopNeighbor() {
        return topNeighbor;
    }

    public final int getWidth() {
        return tileBitmap.getWidth();
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    public boolean isNearBottomNeighbor() {
        if (bottomNeighbor == null) return false;
        return bottomNeighbor.isInTopZone(posX, posY + tileBitmap.getHeight());
    }
    public String toString() {
        return "(" + getPosX() + ", " + getPosY() + ")";
    }

    public boolean isNearLeftNeighbor() {
        if (leftNeighbor == null) return false;
        return leftNeighbor.isInRightZone(posX, posY);
    }

    public boolean contains(float x, float y) {
        // Bounds include the margin and are inclusive at both ends.
        return (x >= this.posX && x <= this.posX + tileBitmap.getWidth()) &&
                (y >= this.posY && y <= this.posY + tileBitmap.getHeight());
    }

    public final boolean isInTopZone(float x, float y) {
        // A point counts when it lies 1.5 to 2.5 size below posY and within size / 2 of posX.
        // Integer division applies, so size 15 gives 22 and 37. isNearBottomNeighbor tests the
        // upper piece's bottom-left corner against this zone.
        return (x >= this.posX - size / 2 && x <= this.posX + size / 2) &&
                (y >= this.posY + 3 * size / 2 && y <= this.posY + 5 * size / 2);
    }

    public final boolean isInRightZone(float x, float y) {
        // Covers a horizontal band 1.5 to 2.5 size in from the right edge; isNearLeftNeighbor
        // tests the right piece's top-left corner against it.
        return (x >= this.posX + tileBitmap.getWidth() - 5 * size / 2
                && x <= this.posX + tileBitmap.getWidth() - 3 * size / 2) &&
                (y >= this.posY - size / 2 && y <= this.posY + size / 2);
    }

    public final boolean isInLeftZone(float x, float y) {
        return (x >= this.posX + 3 * size / 2 &&
                x <= this.posX + 5 * size / 2) &&
                (y >= this.posY - size / 2 && y <= this.posY + size / 2);
    }
    public final boolean isInBottomZone(float x, float y) {
        // Covers a vertical band 1.5 to 2.5 size up from the bottom edge; isNearTopNeighbor tests
        // the lower piece's top-left corner against it.
        return (x >= this.posX - size / 2 && x <= this.posX + size / 2) &&
                (y >= this.posY + tileBitmap.getHeight() - 5 * size / 2
                        && y <= this.posY + tileBitmap.getHeight() - 3 * size / 2);
    }
}

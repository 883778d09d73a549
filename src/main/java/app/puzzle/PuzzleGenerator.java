/*
 * Turns one image into a square grid of jigsaw pieces. createBoard fixes the static tileSize and
 * builds one MaskTile per cell in row-major order, giving the two tiles on each shared side
 * opposite flags. It then cuts the scaled image into padded squares and keeps only the pixels each
 * mask covers, and hands the resulting bitmaps to a new PuzzleBoard. Flags that no neighbour fixes
 * come from randomFlag.
 */
package app.puzzle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.dravorio.app.App;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import game.Difficulty;

import java.util.Random;

public class PuzzleGenerator
{
    public final Random rand = new Random();
    public final Context context;
    public Difficulty style;
    public static int tileSize;

    public PuzzleGenerator(Context context)
    {
        this.context = context;
    }

    public final boolean randomFlag()
    {
        return rand.nextBoolean();
    }

    public PuzzleBoard createBoard(final Context context, final Bitmap img, Difficulty design, String dir, final int columns,  final Activity activity) {
        style = design;
        final int rows = columns;
        // Example: screen width 1080 gives boardSide 900. With 7 columns, 900 % 7 = 4 and 904 is
        // not a multiple of 7, so correction becomes -4 and the side is 896. With 8 columns, 904
        // is a multiple of 8 and the side grows to 904.
        int boardSide = ((App.screenWidth * 5) / 6);

        // adjust the board size so that it divides evenly into columns
        int correction = (boardSide % columns);
        if (((boardSide + correction) % columns) != 0) {
            correction *= -1;
        }
        try{
            if(img==null){
                FirebaseCrashlytics.getInstance().log( " G img is null");
            }
            else {
                FirebaseCrashlytics.getInstance().log( " G img is not null");
            }
        }catch (Exception ignored){
        }
        Bitmap initial = Bitmap.createScaledBitmap(img,
                boardSide + correction, ((boardSide + correction)),
                false);

        // Every tile is square; the board side is boardSide + correction pixels and each tile gets an
        // equal integer share, so both loops below step by exactly this value.
        tileSize = (boardSide + correction) / columns;

        MaskTile[] masks = new MaskTile[rows * columns];
        masks[0] = createCornerTile();

        int cornersFound = 0;
        boolean onLeftColumn = true;

        // In a row-major scan the later corners come in the order top-right, bottom-left,
        // bottom-right. cornersFound therefore gives the band that i is in: 0 for the top row, 1
        // for middle rows, 2 for the bottom row.
        for (int i = 1; i < rows * columns; i++) {
            if (isCorner(i, columns, rows)) {
                cornersFound++;

                if (cornersFound == 1) {
                    // Top-right: after two quarter turns top and right are false, left is the
                    // opposite of the left tile's right flag, and bottom is random.
                    masks[i] = new MaskTile(context, randomFlag(),
                            !masks[i - 1].isRightOpen(), style);
                    masks[i].rotate(2);
                } else if (cornersFound == 2) {
                    masks[i] = new MaskTile(context,
                            !masks[i - columns].isBottomOpen(),
                            randomFlag(), style);
                } else if (cornersFound == 3) {
                    // Bottom-right: three quarter turns move the first flag to left and the second
                    // to top, so both neighbours match, and bottom and right end up false.
                    masks[i] = new MaskTile(context,
                            !masks[i - 1].isRightOpen(),
                            !masks[i - columns].isBottomOpen(), style);
                    masks[i].rotate(3);
                }
            } else {
                if (cornersFound < 1) {
                    masks[i] = new MaskTile(context, randomFlag(),
                            randomFlag(), !masks[i - 1].isRightOpen(), style);
                    // Top-row edge: one turn makes top false, leaves right and bottom random, and
                    // sets left to the opposite of the previous tile's right flag.
                    masks[i].rotate(1);
                } else if (cornersFound == 2) {
                    // Bottom-row edge: after three turns top and left match the upper and left
                    // tiles, bottom is false and right is random.
                    masks[i] = new MaskTile(context,
                            !masks[i - 1].isRightOpen(),
                            !masks[i - columns].isBottomOpen(),
                            randomFlag(), style);
                    masks[i].rotate(3);
                } else if (isEdge(i, columns, rows)) {
                    // In middle rows only the first and last columns count as edges and they come
                    // alternately, so the toggle, starting at true, tracks which side this tile is
                    // on.
                    if (onLeftColumn) {
                        masks[i] = new MaskTile(context,
                                !masks[i - columns].isBottomOpen(),
                                randomFlag(), randomFlag(), style);
                    } else {
                        // Right column: two turns make right false, match top and left to their
                        // neighbours, and leave bottom random.
                        masks[i] = new MaskTile(context, randomFlag(),
                                !masks[i - 1].isRightOpen(),
                                !masks[i - columns].isBottomOpen(), style);
                        masks[i].rotate(2);
                    }

                    onLeftColumn = !onLeftColumn;
                } else {
                    // Interior tiles need no rotation. Top and left take the opposites of the
                    // upper and left tiles, while right and bottom are random.
                    masks[i] = new MaskTile(context,
                            !masks[i - columns].isBottomOpen(),
                            randomFlag(), randomFlag(),
                            !masks[i - 1].isRightOpen());
                }
            }
        }

        Bitmap[] bitmaps = new Bitmap[rows * columns];
        int bitmapCount = 0;
        for (int y = 0; y < initial.getHeight(); y += tileSize) {
            for (int x = 0; x < initial.getWidth(); x += tileSize) {
                Bitmap b = Bitmap.createBitmap(tileSize + 2 * MaskTile.margin,
                        tileSize + 2 * MaskTile.margin,
                        Bitmap.Config.ARGB_8888);

                Canvas c = new Canvas(b);
                // Offsetting by -x + margin centres the cell in the padded square, with
                // neighbouring image pixels in the margin. DST_IN then keeps those pixels only
                // where the mask has alpha.
                c.drawBitmap(initial,
                        -x + MaskTile.margin, -y + MaskTile.margin,
                        null);

                Paint p = new Paint();
                p.setColor(Color.BLACK);
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                c.drawBitmap(masks[bitmapCount++].getBitmap(),
                        0, 0, p);

                bitmaps[bitmapCount - 1] = b;
            }
        }
        if(!initial.isRecycled()){
            initial.recycle();
        }
        return new PuzzleBoard(context, bitmaps, columns,activity);
    }
    public final MaskTile createCornerTile()
    {
        MaskTile tile;
        switch (rand.nextInt(4)) {
            case 0 -> tile = new MaskTile(context, false, false, style);
            case 1 -> tile = new MaskTile(context, false, true, style);
            case 2 -> tile = new MaskTile(context, true, false, style);
            default -> tile = new MaskTile(context, true, true, style);
        }
        // One turn makes top and left false and leaves right and bottom random, as the top-left
        // corner needs.
        tile.rotate(1);
        return tile;
    }

    public final boolean isCorner(int i, int cols, int rows) {
        // Returns the indices of the four grid corners; cols 4 and rows 4 give 0, 3, 12 and 15.
        return i == 0 || i == cols - 1 || i == rows * cols - 1 || i == rows * cols - cols;
    }

    public final boolean isEdge(int i, int cols, int rows) {
        return (i > 0 && i < cols) ||
                (i > (cols - 1) * rows && i < rows * cols) ||
                (i % cols == 0) || ((i + 1) % cols == 0);
    }
}

/*
 * Builds the alpha mask for one jigsaw piece. Each instance records four side flags, looks up a
 * prepared raw image by a key built from its shape and those flags, and decodes it to a square of
 * tileSize plus a margin on each side. rotate turns the image and the flags together. The shared
 * resource map is filled on first construction, and the static margin is recomputed from
 * PuzzleGenerator.tileSize every time, so that size must be set before any tile is built.
 */
package app.puzzle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.app.util.UScale;
import com.allevia.puzzle.R;

import game.Difficulty;
import shape.TileShape;

import java.util.HashMap;

public class MaskTile {
    /**
     * Maps each key such as "mask_64_edge_1_0_1" to its raw resource id; it is static, so every
     * tile shares it and it is filled only once.
     */
    public static HashMap maskResources = new HashMap();
    public Bitmap bitmap;
    public boolean topOpen;
    public boolean rightOpen;
    public boolean bottomOpen;
    public boolean leftOpen;
    public static int margin;
    public TileShape kind;
    public Context context;

    /**
     * Corner shape: bottom and left are passed as false. The delegated constructor has already
     * rendered with kind FULL, so setting kind and rendering again replaces that bitmap with the
     * two-flag corner image.
     */
    public MaskTile(Context context, boolean topOpen, boolean rightOpen, Difficulty style) {
        this(context, topOpen, rightOpen, false, false);
        this.kind = TileShape.CORNER;
        this.bitmap = renderMask();
    }

    /**
     * Edge shape: left is passed as false, and the bitmap is rendered again with the three-flag
     * edge key once kind changes from FULL.
     */
    public MaskTile(Context context, boolean topOpen, boolean rightOpen, boolean bottomOpen, Difficulty style) {
        this(context, topOpen, rightOpen, bottomOpen, false);
        this.kind = TileShape.EDGE;
        this.bitmap = renderMask();
    }

    public MaskTile(Context context, boolean topOpen, boolean rightOpen, boolean bottomOpen, boolean leftOpen) {
        this.context = context;
        this.topOpen = topOpen;
        this.rightOpen = rightOpen;
        this.bottomOpen = bottomOpen;
        this.leftOpen = leftOpen;
        this.kind = TileShape.FULL;

        loadMaskResources();
        // Integer arithmetic: tileSize 128 gives margin 20 and tileSize 100 gives 15, so a mask is
        // 168 or 130 pixels square.
        MaskTile.margin = PuzzleGenerator.tileSize * 10 / 64;

        this.bitmap = renderMask();
    }

    public final void appendFlag(boolean flag, StringBuffer builder)
    {
        if (flag) {
            builder.append("_1");
        } else {
            builder.append("_0");
        }
    }

    public final void loadMaskResources()
    {
        if (!maskResources.isEmpty()) {
            return;
        }

        // The 4 corner, 8 edge and 16 full entries cover every flag combination renderMask can
        // build, so its lookup always finds an id.
        maskResources.put("mask_64_corner_0_0", R.raw.mask_64_corner_0_0);
        maskResources.put("mask_64_corner_0_1", R.raw.mask_64_corner_0_1);
        maskResources.put("mask_64_corner_1_0", R.raw.mask_64_corner_1_0);
        maskResources.put("mask_64_corner_1_1", R.raw.mask_64_corner_1_1);

        maskResources.put("mask_64_edge_0_0_0", R.raw.mask_64_edge_0_0_0);
        maskResources.put("mask_64_edge_0_0_1", R.raw.mask_64_edge_0_0_1);
        maskResources.put("mask_64_edge_0_1_0", R.raw.mask_64_edge_0_1_0);
        maskResources.put("mask_64_edge_0_1_1", R.raw.mask_64_edge_0_1_1);
        maskResources.put("mask_64_edge_1_0_0", R.raw.mask_64_edge_1_0_0);
        maskResources.put("mask_64_edge_1_0_1", R.raw.mask_64_edge_1_0_1);
        maskResources.put("mask_64_edge_1_1_0", R.raw.mask_64_edge_1_1_0);
        maskResources.put("mask_64_edge_1_1_1", R.raw.mask_64_edge_1_1_1);

        maskResources.put("mask_64_full_0_0_0_0", R.raw.mask_64_full_0_0_0_0);
        maskResources.put("mask_64_full_0_0_0_1", R.raw.mask_64_full_0_0_0_1);
        maskResources.put("mask_64_full_0_0_1_0", R.raw.mask_64_full_0_0_1_0);
        maskResources.put("mask_64_full_0_0_1_1", R.raw.mask_64_full_0_0_1_1);
        maskResources.put("mask_64_full_0_1_0_0", R.raw.mask_64_full_0_1_0_0);
        maskResources.put("mask_64_full_0_1_0_1", R.raw.mask_64_full_0_1_0_1);
        maskResources.put("mask_64_full_0_1_1_0", R.raw.mask_64_full_0_1_1_0);
        maskResources.put("mask_64_full_0_1_1_1", R.raw.mask_64_full_0_1_1_1);
        maskResources.put("mask_64_full_1_0_0_0", R.raw.mask_64_full_1_0_0_0);
        maskResources.put("mask_64_full_1_0_0_1", R.raw.mask_64_full_1_0_0_1);
        maskResources.put("mask_64_full_1_0_1_0", R.raw.mask_64_full_1_0_1_0);
        maskResources.put("mask_64_full_1_0_1_1", R.raw.mask_64_full_1_0_1_1);
        maskResources.put("mask_64_full_1_1_0_0", R.raw.mask_64_full_1_1_0_0);
        maskResources.put("mask_64_full_1_1_0_1", R.raw.mask_64_full_1_1_0_1);
        maskResources.put("mask_64_full_1_1_1_0", R.raw.mask_64_full_1_1_1_0);
        maskResources.put("mask_64_full_1_1_1_1", R.raw.mask_64_full_1_1_1_1);
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public int getMargin()
    {
        return margin;
    }

    public boolean isBottomOpen()
    {
        return bottomOpen;
    }

    public boolean isRightOpen()
    {
        return rightOpen;
    }

    /**
     * The key takes the flags in top, right, bottom, left order, an edge omitting left and a
     * corner also omitting bottom. For example, an edge with top and bottom true gives
     * "mask_64_edge_1_0_1".
     */
    public final Bitmap renderMask() {
        StringBuffer keyBuilder = new StringBuffer("mask_");
        keyBuilder.append("64_");

        if (this.kind == TileShape.FULL) {
            keyBuilder.append("full");
            appendFlag(this.topOpen, keyBuilder);
            appendFlag(this.rightOpen, keyBuilder);
            appendFlag(this.bottomOpen, keyBuilder);
            appendFlag(this.leftOpen, keyBuilder);
        } else if (this.kind == TileShape.EDGE) {
            keyBuilder.append("edge");
            appendFlag(this.topOpen, keyBuilder);
            appendFlag(this.rightOpen, keyBuilder);
            appendFlag(this.bottomOpen, keyBuilder);
        } else {
            keyBuilder.append("corner");
            appendFlag(this.topOpen, keyBuilder);
            appendFlag(this.rightOpen, keyBuilder);
        }

        Resources res = context.getResources();

        // Both the decode and the rescale target a square of tileSize + 2 * margin, which is the
        // size of the padded cells the generator cuts.
        Bitmap bmp = UScale.decodeResource(res, (Integer)maskResources.get(keyBuilder.toString()),PuzzleGenerator.tileSize + 2 * margin, PuzzleGenerator.tileSize + 2 * margin, UScale.ScalingLogic.FIT);
        return UScale.createScaledBitmap(bmp,PuzzleGenerator.tileSize + 2 * margin,PuzzleGenerator.tileSize + 2 * margin,  UScale.ScalingLogic.FIT);
    }

    /**
     * Rotates the mask clockwise by quarterTurns * 90 degrees and moves the flags to match. One
     * turn of a tile whose only true flag is top leaves only right true.
     */
    public void rotate(int quarterTurns) {
        Matrix rotation = new Matrix();
        rotation.setRotate((quarterTurns * 90) % 360, bitmap.getWidth(), bitmap.getHeight());
        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), rotation, true);

        // Each pass shifts the flags one side clockwise: left to top, bottom to left, right to
        // bottom and top to right.
        for (int i = 0; i < quarterTurns; i++) {
            boolean tempFlag = topOpen;
            topOpen = leftOpen;
            leftOpen = bottomOpen;
            bottomOpen = rightOpen;
            rightOpen = tempFlag;
        }
    }
}

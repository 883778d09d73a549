/*
 * Keeps the pieces of one puzzle in row-major order and links each to its grid neighbours by
 * index. A board is built either from freshly cut bitmaps or from a folder holding a JSON data
 * file and one PNG per piece, and save writes that same format back. In between, the board
 * scatters pieces, snaps them to neighbours on a delayed handler, moves and draws them, and
 * reports progress from the number of remaining groups.
 */
package app.puzzle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.widget.Button;
import android.widget.Toast;

import com.allevia.puzzle.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PuzzleBoard {
    public final ArrayList pieces = new ArrayList();
    public final int columns;
    public final Random rand = new Random();
    public Button backgroundButton;

    public PuzzleBoard(Context context, Bitmap[] bitmaps, int columns,  final Activity activity) {
        backgroundButton = activity.findViewById(R.id.background_change);
        for (int i = 0; i < bitmaps.length; i++) {
            // MaskTile.margin becomes each piece's size, the unit its snap zones and alignment
            // offsets use. The bitmaps must arrive in row-major order for linkNeighbors.
            pieces.add(new PuzzlePiece(context, bitmaps[i],MaskTile.margin));
        }

        this.columns = columns;
        linkNeighbors(columns);
    }
    public PuzzleBoard(Context context, String dir, final Activity activity) {
        backgroundButton = activity.findViewById(R.id.background_change);
        columns = loadFromFile(context, dir);
        linkNeighbors(columns);
    }

    public static void alignToNeighbors(PuzzlePiece p)
    {
        // The left neighbour is handled before the top one. If the left merge already brought the
        // top neighbour into this group, the second call does nothing.
        p.alignWithNeighbor(p.getLeftNeighbor());
        p.alignWithNeighbor(p.getTopNeighbor());
    }

    public final int countGroups() {
        HashSet ids = new HashSet();

        for (Iterator iter = pieces.iterator(); iter.hasNext(); ) {
            PuzzlePiece p = (PuzzlePiece) iter.next();
            ids.add(p.getGroup().getId());
        }

        return ids.size();
    }

    public void drawPieces(Canvas g) {
        for (Iterator iter = pieces.iterator(); iter.hasNext(); ) {
            PuzzlePiece p = (PuzzlePiece) iter.next();
            p.draw(g);
        }
    }

    /**
     * Index i sits at row i / cols, column i % cols. With cols 4, piece 3 gets no right neighbour
     * because 4 % 4 is 0, and piece 4 gets no left neighbour for the same reason.
     */
    public final void linkNeighbors(int cols) {
        for (int i = 0; i < pieces.size(); i++) {
            if (i - cols >= 0) {
                ((PuzzlePiece) pieces.get(i)).setTopNeighbor(
                        (PuzzlePiece) pieces.get(i - cols));
            }
            if (i + 1 < pieces.size() && (i + 1) % cols != 0) {
                ((PuzzlePiece) pieces.get(i)).setRightNeighbor(
                        (PuzzlePiece) pieces.get(i + 1));
            }
            if (i + cols < pieces.size()) {
                ((PuzzlePiece) pieces.get(i)).setBottomNeighbor(
                        (PuzzlePiece) pieces.get(i + cols));
            }
            if (i - 1 >= 0 && i % cols != 0) {
                ((PuzzlePiece) pieces.get(i)).setLeftNeighbor(
                        (PuzzlePiece) pieces.get(i - 1));
            }
        }
    }

    public ArrayList getPieces() {
        return pieces;
    }

    public final int loadFromFile(Context context, String folder) {
        pieces.clear();

        File jsonFile = new File(folder + "puzzle_data.txt");
        StringBuilder sb = new StringBuilder();
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(jsonFile));
            String line;

            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        JSONTokener tokener = new JSONTokener(sb.toString());
        JSONArray json = null;
        try {
            json = (JSONArray) tokener.nextValue();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        int size;
        // Element 0 holds the piece size and element 1 the column count. Each later element is an
        // object with position x, y, group id g and image number s, and any missing number reads
        // as 0.
        size = json.optInt(0);
        int cols = json.optInt(1);

        HashMap groups = new HashMap();

        for (int i = 2; i < json.length(); i++) {
            JSONObject entry = json.optJSONObject(i);
            int x = entry.optInt("x");
            int y = entry.optInt("y");
            int group = entry.optInt("g");
            int slice = entry.optInt("s");

            Bitmap bmp = BitmapFactory.decodeFile(folder + slice + ".png");
            PuzzlePiece p = new PuzzlePiece(context, bmp, size);
            p.setPosX(x);
            p.setPosY(y);

            // Pieces saved with the same g share one new group, which the first of them creates;
            // the group each piece built in its own constructor is replaced.
            PieceGroup g = (PieceGroup) groups.get(group);

            if (g == null) {
                g = new PieceGroup(p);
                groups.put(group, g);
            }

            p.setGroup(g);
            pieces.add(p);
            g.addPiece(p);
        }
        return cols;
    }

    public double getProgress()
    {
        // Equals (pieces - groups) / (pieces - 1). For example, 16 pieces in 4 groups give 12 / 15
        // = 0.8, one group gives 1 and all separate gives 0. With a single piece both parts are 0
        // and the result is NaN.
        return ((double) (pieces.size() - 1 - (countGroups() - 1))) /
                (pieces.size() - 1);
    }

    public void save(Context context, String dir, boolean saveImages)
    {
        if (dir == null) return;

        // Sorting by id restores creation order, which is row-major, so a reload links neighbours
        // correctly; the sort also reorders this board's own list.
        Collections.sort(pieces);

        JSONArray json = new JSONArray();
        json.put(((PuzzlePiece) pieces.get(0)).getSize());
        json.put(columns);

        JSONObject entry = null;

        for (Iterator iter = pieces.iterator(); iter.hasNext(); ) {
            PuzzlePiece p = (PuzzlePiece) iter.next();
            entry = new JSONObject();
            try {
                entry.put("x", p.getPosX());
                entry.put("y", p.getPosY());
                entry.put("g", p.getGroup().getId());
                // s stores the piece id, which also names the piece's PNG, so loadFromFile can
                // find each image.
                entry.put("s", p.getId());
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            json.put(entry);

            if (saveImages) {
                savePieceImage(dir, p);
            }
        }

        String data = json.toString();
        new File(dir + "puzzle_data.txt").delete();
        try {
            PrintWriter out = new PrintWriter(new File(dir + "puzzle_data.txt"));
            out.write(data);
            out.close();

        } catch (FileNotFoundException e) {
            // When the data file can't be opened, a toast reports it instead of an exception being
            // thrown.
            Toast.makeText(context, context.getText(R.string.sdcard_error),
                    Toast.LENGTH_LONG).show();
        }
    }

    public void scatterPieces(int maxX, int maxY) {
        int[] barLocation = new int[2];
        int barHeight;
        if (backgroundButton != null) {
            backgroundButton.getLocationOnScreen(barLocation);
            // With the button present, its screen position and its height plus half a tile define
            // the bar. Without it, a bar one tile high is assumed at the bottom centre.
            barHeight = backgroundButton.getHeight() + PuzzleGenerator.tileSize / 2;
        } else {
            barLocation[0] = maxX / 2;
            barHeight = PuzzleGenerator.tileSize;
            barLocation[1] = maxY - barHeight / 2;
        }
        maxX -= PuzzleGenerator.tileSize / 2;
        // pieces are placed above the button bar
        int y = barLocation[1] - barHeight;
        // Example without the button, maxY 1000 and tileSize 100: barHeight is 100 and the bar y
        // is 950, so y is 850 and pieces land in rows 0 to 849. A bar within 10 pixels of the top
        // falls back to maxY - barHeight.
        if (y < 10 ) y = maxY - barHeight;
        for (Iterator iter = pieces.iterator(); iter.hasNext(); ) {
            PuzzlePiece p = (PuzzlePiece) iter.next();
            p.setPosX(rand.nextInt(maxX));
            p.setPosY(rand.nextInt(y));
            // Every piece gets a fresh one-piece group, which undoes earlier merges.
            p.setGroup(new PieceGroup(p));
        }
    }

    public void alignAllDelayed() {
        // The Handler binds to the calling thread's Looper. All runnables share the same
        // one-second delay, so they run in list order.
        Handler delay = new Handler();

        for (Iterator iter = pieces.iterator(); iter.hasNext(); ) {
            final PuzzlePiece p = (PuzzlePiece) iter.next();

            delay.postDelayed(
                    () -> alignToNeighbors(p), 1000L);
        }
    }

    public void movePieces(float xOffset, float yOffset)
    {
        for (Iterator iter = pieces.iterator(); iter.hasNext(); ) {
            PuzzlePiece p = (PuzzlePiece) iter.next();
            // Float offsets are cast to int, truncating toward zero, and subtracted just as in
            // shiftPieces.
            p.setPosX(p.getPosX() - (int) xOffset);
            p.setPosY(p.getPosY() - (int) yOffset);
        }
    }

    public final void savePieceImage(String dir, PuzzlePiece p) {
        try {
            File imageFile = new File(dir + p.getId() + ".png");
            // An existing PNG is kept as is, so each piece image is written only once per folder.
            if (!imageFile.exists()) {
                new File(dir).mkdirs();
                imageFile.createNewFile();

                FileOutputStream out =
                        new FileOutputStream(dir + p.getId() + ".png");

                p.getBitmap().compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}

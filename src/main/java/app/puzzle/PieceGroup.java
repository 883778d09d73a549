/*
 * Holds a set of puzzle pieces that move and merge as one unit. addPiece keeps each piece's
 * back-reference to its group, absorb merges another group's members in, and shiftPieces moves
 * every member by the same offset.
 */
package app.puzzle;

import java.util.HashSet;
import java.util.Iterator;

public class PieceGroup
{
    public final int id;
    public HashSet pieces;
    public static int idCounter = 0;

    public PieceGroup(PuzzlePiece initial)
    {
        // The static counter only grows, so ids differ between groups and can serve as the
        // comparison key in sameGroup and in saved files.
        id = ++idCounter;

        pieces = new HashSet();
        pieces.add(initial);
        idCounter++;
    }

    public void addPiece(PuzzlePiece p)
    {
        pieces.add(p);
        p.setGroup(this);
    }

    public void absorb(PieceGroup g)
    {
        for (Iterator iter = g.getPieces().iterator();
                iter.hasNext(); ) {
            addPiece((PuzzlePiece) iter.next());
        }
    }

    public boolean sameGroup(PuzzlePiece a, PuzzlePiece b)
    {
        return a.getGroup().getId() == b.getGroup().getId();
    }

    public void shiftPieces(int diffX, int diffY)
    {
        int newX;
        int newY;

        for (Iterator iter = pieces.iterator(); iter.hasNext(); ) {
            PuzzlePiece p = (PuzzlePiece) iter.next();

            // Offsets are subtracted, so a diffX of 5 moves each piece 5 pixels left.
            newX = p.getPosX() - diffX;
            newY = p.getPosY() - diffY;
            p.setPosX(newX);
            p.setPosY(newY);
        }
    }

    public final HashSet getPieces()
    {
        return pieces;
    }

    public int getId()
    {
        return id;
    }
}

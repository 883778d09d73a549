package game;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.allevia.puzzle.R;
import com.allevia.puzzle.nudge.Screen;

import java.util.Random;

/**
 * The 2048 board: cells[row][column] holds a tile's value, 0 for an empty cell; row 0 is the top.
 * A move slides every tile as far as it goes in the direction (0 up, 1 right, 2 down, 3 left);
 * two equal tiles that meet merge into one of twice the value, and a tile merges at most once per
 * move.
 */
public class GameBoard
{

    public static final int WINNING_TILE = 2048;

    // Tile colours for 2, 4, 8 ... 2048; larger tiles use the last one
    public static final int[] TILE_COLORS = { 0xFFEEE4DA, 0xFFEDE0C8, 0xFFF2B179, 0xFFF59563, 0xFFF67C5F, 0xFFF65E3B, 0xFFEDCF72, 0xFFEDCC61, 0xFFEDC850,
            0xFFEDC53F, 0xFFEDC22E };

    public int columns;
    public int rows;
    public int[][] cells;
    public int score = 0;
    public Random random = new Random( );

    public Screen screen;
    public float width;
    public float height;

    public Paint boardPaint = new Paint( );
    public Paint tilePaint = new Paint( );
    public Paint textPaint = new Paint( );


    public GameBoard( int columns, int rows, Screen screen, float width, float height )
    {
        this.columns = columns;
        this.rows = rows;
        this.screen = screen;
        this.width = width;
        this.height = height;
        // All cells start empty; reset() puts the first tiles.
        cells = new int[ rows ][ columns ];
    }


    /**
     * Empties the board, clears the score and puts the two starting tiles.
     */
    public void reset( )
    {
        cells = new int[ rows ][ columns ];
        score = 0;
        addRandomTile( );
        addRandomTile( );
    }


    public int getScore( )
    {
        return score;
    }


    /**
     * Puts a 2 (or, one time in ten, a 4) on a random empty cell.
     */
    public void addRandomTile( )
    {
        // Empty cells are counted first so that each one is equally likely to get the tile.
        int empty = 0;
        for ( int[] row : cells )
        {
            for ( int value : row )
            {
                if ( value == 0 )
                {
                    empty++;
                }
            }
        }
        if ( empty == 0 )
        {
            return;
        }
        // The target-th empty cell in row-major order gets the tile. The post-decrement keeps
        // running on later empty cells, so target goes negative and no second cell is filled.
        int target = random.nextInt( empty );
        for ( int r = 0; r < rows; r++ )
        {
            for ( int c = 0; c < columns; c++ )
            {
                if ( cells[ r ][ c ] == 0 && target-- == 0 )
                {
                    cells[ r ][ c ] = random.nextInt( 10 ) == 0 ? 4 : 2;
                }
            }
        }
    }


    /**
     * Moves the tiles in a direction (0 up, 1 right, 2 down, 3 left). Adds merged values to the
     * score and a new tile when anything moved. Returns true when a merge made the winning tile.
     */
    public boolean move( int direction )
    {
        // A direction outside 0 to 3 is neither vertical nor fromEnd, so it moves like 3 (left).
        boolean vertical = direction == 0 || direction == 2;
        // Lines are read starting from the edge the tiles move toward
        boolean fromEnd = direction == 1 || direction == 2;
        int lines = vertical ? columns : rows;
        int length = vertical ? rows : columns;
        boolean changed = false;
        boolean won = false;

        for ( int line = 0; line < lines; line++ )
        {
            // merged starts all zeros, so the cells past the last packed tile become empty.
            int[] merged = new int[ length ];
            int count = 0;
            // canJoin is true only when the last packed tile did not come from a merge. Example:
            // [2,2,4,4] moving left gives [4,8,0,0] and adds 12 to the score; [2,2,2] gives
            // [4,2,0].
            boolean canJoin = false;
            for ( int i = 0; i < length; i++ )
            {
                int value = get( vertical, fromEnd, line, i, length );
                if ( value == 0 )
                {
                    continue;
                }
                // canJoin is only true after a write, so count - 1 is never negative here.
                if ( canJoin && merged[ count - 1 ] == value )
                {
                    merged[ count - 1 ] = value * 2;
                    score += value * 2;
                    // Only a merge that makes exactly 2048 reports a win; merges past it do not,
                    // and each new 2048 reports again.
                    if ( value * 2 == WINNING_TILE )
                    {
                        won = true;
                    }
                    canJoin = false;
                }
                else
                {
                    merged[ count++ ] = value;
                    canJoin = true;
                }
            }
            // A cell is written only when it differs, and changed drives addRandomTile, so a move
            // that shifts nothing adds no tile.
            for ( int i = 0; i < length; i++ )
            {
                if ( get( vertical, fromEnd, line, i, length ) != merged[ i ] )
                {
                    changed = true;
                    set( vertical, fromEnd, line, i, length, merged[ i ] );
                }
            }
        }

        if ( changed )
        {
            addRandomTile( );
        }
        return won;
    }


    // The i-th cell of a line, counted from the edge the tiles move toward
    private int get( boolean vertical, boolean fromEnd, int line, int i, int length )
    {
        // Example: length 4 with fromEnd, i 0 reads position 3, the edge the tiles move toward.
        int pos = fromEnd ? length - 1 - i : i;
        return vertical ? cells[ pos ][ line ] : cells[ line ][ pos ];
    }


    private void set( boolean vertical, boolean fromEnd, int line, int i, int length, int value )
    {
        int pos = fromEnd ? length - 1 - i : i;
        if ( vertical )
        {
            cells[ pos ][ line ] = value;
        }
        else
        {
            cells[ line ][ pos ] = value;
        }
    }


    /**
     * Together with canMerge, this tells whether any move can change the board.
     */
    public boolean hasEmptyCells( )
    {
        for ( int[] row : cells )
        {
            for ( int value : row )
            {
                if ( value == 0 )
                {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * True when two neighbouring tiles, side by side or one above the other, have the same value.
     */
    public boolean canMerge( )
    {
        // Checking only the right and lower neighbours covers every adjacent pair once.
        for ( int r = 0; r < rows; r++ )
        {
            for ( int c = 0; c < columns; c++ )
            {
                if ( cells[ r ][ c ] == 0 )
                {
                    continue;
                }
                if ( c + 1 < columns && cells[ r ][ c ] == cells[ r ][ c + 1 ] )
                {
                    return true;
                }
                if ( r + 1 < rows && cells[ r ][ c ] == cells[ r + 1 ][ c ] )
                {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Draws the board with its top-left corner at (x, y).
     */
    public void draw( Canvas canvas, float x, float y )
    {
        float gap = screen.dpToPx( 6 );
        float radius = screen.dpToPx( 5 );
        // Example: width 400 px, gap 6 px, 4 columns gives (400 - 30) / 4 = 92.5 px per cell.
        float cellWidth = (width - gap * (columns + 1)) / columns;
        float cellHeight = (height - gap * (rows + 1)) / rows;

        boardPaint.setAntiAlias( true );
        boardPaint.setColor( screen.getResources( ).getColor( R.color.brown ) );
        canvas.drawRoundRect( new RectF( x, y, x + width, y + height ), radius, radius, boardPaint );

        tilePaint.setAntiAlias( true );
        textPaint.setAntiAlias( true );
        textPaint.setTypeface( android.graphics.Typeface.DEFAULT_BOLD );
        Rect bounds = new Rect( );

        for ( int r = 0; r < rows; r++ )
        {
            for ( int c = 0; c < columns; c++ )
            {
                int value = cells[ r ][ c ];
                float left = x + gap + c * (cellWidth + gap);
                float top = y + gap + r * (cellHeight + gap);
                if ( value == 0 )
                {
                    tilePaint.setColor( screen.getResources( ).getColor( R.color.trans_white ) );
                }
                else
                {
                    // Tile values are powers of two: 2 has 1 trailing zero and maps to index 0,
                    // 2048 to 10, and 4096 is clamped to 10.
                    int index = Math.min( Integer.numberOfTrailingZeros( value ) - 1, TILE_COLORS.length - 1 );
                    tilePaint.setColor( TILE_COLORS[ index ] );
                }
                canvas.drawRoundRect( new RectF( left, top, left + cellWidth, top + cellHeight ), radius, radius, tilePaint );

                if ( value != 0 )
                {
                    String text = "" + value;
                    // Long numbers are shrunk to fit the tile
                    textPaint.setTextSize( cellHeight * 0.4f );
                    // The size is first set to 0.4 of the cell height so measureText measures at
                    // that size, then shrunk so the text fills at most 85% of the cell width.
                    // Example: cell 100x100 and text 120 wide give 40 * 100 * 0.85 / 120 = 28.3.
                    textPaint.setTextSize( Math.min( cellHeight * 0.4f, cellHeight * 0.4f * cellWidth * 0.85f / textPaint.measureText( text ) ) );
                    textPaint.setColor( value <= 4 ? screen.getResources( ).getColor( R.color.black ) : Color.WHITE );
                    // drawText's y is the baseline, so half the text's bounds height is added to
                    // centre it vertically.
                    textPaint.getTextBounds( text, 0, text.length( ), bounds );
                    canvas.drawText( text, left + cellWidth / 2 - textPaint.measureText( text ) / 2, top + cellHeight / 2 + bounds.height( ) / 2, textPaint );
                }
            }
        }
    }
}

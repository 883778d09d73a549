package ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.allevia.puzzle.nudge.Physics;
import com.allevia.puzzle.nudge.Screen;

/**
 * A text drawn on the canvas that acts as a button. (x, y) is its top-left corner; its size is
 * that of the text. setColor changes the text colour (a press highlight) and reset brings back the
 * colour it was made with.
 */
public class Button2
{

    public String text;
    public float x;
    public float y;
    /**
     * The colour given at construction; setColor never changes it, so reset can restore it.
     */
    public int color;
    public boolean showHitBox;

    public Paint paint = new Paint( );
    public Physics physics = new Physics( );


    /**
     * @param size       text size in dp
     * @param showHitBox outlines the area the last touch was tested against
     */
    public Button2( String text, float size, Typeface typeface, int color, float x, float y, Screen screen, boolean showHitBox )
    {
        this.text = text;
        this.color = color;
        this.x = x;
        this.y = y;
        this.showHitBox = showHitBox;

        paint.setTextSize( screen.dpToPx( size ) );
        paint.setTypeface( typeface );
        paint.setAntiAlias( true );
        paint.setColor( color );
    }


    public float getWidth( )
    {
        // Follows the current text, so changing text changes the area the next hit test uses.
        return paint.measureText( text );
    }


    public float getHeight( )
    {
        Paint.FontMetrics metrics = paint.getFontMetrics( );
        // Ascent to descent only, without the line gap, so stacked buttons sit tight.
        return metrics.descent - metrics.ascent;
    }


    public void draw( Canvas canvas )
    {
        // drawText takes a baseline; ascent is negative, so subtracting it puts the text's top at
        // y. E.g. y 100 and ascent -30 give baseline 130.
        canvas.drawText( text, x, y - paint.getFontMetrics( ).ascent, paint );
        if ( showHitBox )
        {
            physics.draw( canvas );
        }
    }


    public boolean contains( MotionEvent e )
    {
        // Position, size and touch point are all truncated to ints before the test.
        return physics.hitTest( (int) x, (int) y, (int) getWidth( ), (int) getHeight( ), (int) e.getX( ), (int) e.getY( ) );
    }


    public void setColor( int color )
    {
        // Only the paint changes; the color field keeps the original for reset().
        paint.setColor( color );
    }


    public void reset( )
    {
        paint.setColor( color );
    }
}

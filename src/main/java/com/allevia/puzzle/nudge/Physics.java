/*
 * Tests whether a touch falls inside a rectangle, and draws the tested rectangles as red 5-pixel
 * outlines; each hitTest stores its rectangle in firstRect, which the next draw shows.
 */
package com.allevia.puzzle.nudge;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class Physics {

    public RectF firstRect = null;

    public RectF secondRect = null;

    public void draw(Canvas canvas )
    {
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);		
         
    	if( firstRect != null )
                canvas.drawRect(firstRect, paint);
    	if( secondRect != null )
            canvas.drawRect(secondRect, paint);
    }

    public boolean hitTest(int rectX, int rectY, int rectWidth, int rectHeight,  int touchX, int touchY) 
    {		
         firstRect = new RectF(rectX, rectY, rectX + rectWidth, rectY +  rectHeight );         
         // Bounds are strict, so a touch on an edge misses: with rectX 10 and width 20, touchX 10
         // and 30 fail while 11 to 29 pass.
         return touchX > rectX && touchY > rectY &&  touchX < rectX + rectWidth && touchY < rectY + rectHeight ;
    }		
}

package com.allevia.puzzle.nudge;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * An activity that draws itself on a full-window view. A frame loop on the main looper runs while
 * the activity is resumed: once the view's size is known setup() is called once, then each frame
 * calls update() and redraws the view, whose onDraw calls draw(Canvas). Touches go to onTouchPoint
 * (on press) and onTouch (every event); a press and release further apart than the touch slop is a
 * swipe. Back calls onBackKey().
 */
public class Screen extends Activity
{

    // Offset, in pixels, at which each frame is drawn (x, then y)
    public float offsetX = 0.0F;
    public float offsetY = 0.0F;

    // Banner ad: the unit to load, and the view showing it at the bottom of the screen
    public String bannerAdUnitId;
    public AdView bannerAdView;

    public FrameLayout layout;
    public View view;

    // 1: update and redraw every frame; 0: only after a touch or the back key
    public int mode = 0;
    /**
     * ready turns true once, on the first frame where the view has a nonzero size, and is never
     * cleared. Until then onDraw draws nothing and touches are swallowed, so setup() runs at most
     * once per activity instance.
     */
    public boolean ready = false;
    /**
     * True only between onResume and onPause. doFrame checks it, so a frame still queued after a
     * pause ends the loop instead of reposting itself.
     */
    public boolean running = false;
    /**
     * Starts true so that in mode 0 the first frame after setup() still runs update() and draws
     * once. Touches and the back key set it again.
     */
    public boolean dirty = true;

    /**
     * Where the last ACTION_DOWN landed; a swipe is measured from here to the release.
     */
    public PointF touchStart = new PointF( );

    // About 60 frames a second
    public static final long FRAME_MILLIS = 16;
    /**
     * Frames run on the main looper, the same thread that delivers touches and lifecycle calls, so
     * these fields are only ever touched from one thread.
     */
    public Handler handler = new Handler( Looper.getMainLooper( ) );
    public Runnable frame = new Runnable( )
    {
        @Override
        public void run( )
        {
            doFrame( );
        }
    };


    /**
     * Sets the frame mode: 1 updates and redraws every frame, 0 only after input.
     */
    public void setFrameMode( int mode )
    {
        this.mode = mode;
    }


    // Called once, on the first frame after the view has its size
    public void setup( )
    {
    }


    // Called each frame, before the view is redrawn
    public void update( )
    {
    }


    // Draws the frame; subclasses draw their screen and then call this last
    public void draw( Canvas canvas )
    {
    }


    /**
     * Called only on ACTION_DOWN, before onTouch, with a new PointF each time.
     */
    public void onTouchPoint( PointF input )
    {
    }


    /**
     * Called for every touch event once ready, with view coordinates; offsetX and offsetY are not
     * subtracted.
     */
    public void onTouch( float x, float y, MotionEvent e )
    {
    }


    /**
     * The four swipe callbacks run on ACTION_UP, after onTouch for the same event.
     */
    public void onSwipeLeft( )
    {
    }


    public void onSwipeUp( )
    {
    }


    public void onSwipeRight( )
    {
    }


    public void onSwipeDown( )
    {
    }


    // Back leaves the screen unless a subclass handles it
    public void onBackKey( )
    {
        exitGame( );
    }


    /**
     * Both sizes are 0 before the first layout pass; they are meaningful from setup() onward.
     */
    public int getScreenWidth( )
    {
        return view.getWidth( );
    }


    public int getScreenHeight( )
    {
        return view.getHeight( );
    }


    public float dpToPx( float dp )
    {
        return dp * getResources( ).getDisplayMetrics( ).density;
    }


    public void exitGame( )
    {
        finish( );
    }


    /**
     * Shows a banner of bannerAdUnitId at the bottom of the screen.
     */
    public void loadBannerAd( )
    {
        // Needs layout, so it can only run after onCreate. Each call adds another AdView;
        // reloadBannerAd removes the old one first. The banner stays GONE until an ad loads, so a
        // failed load takes up no space.
        final AdView adView = new AdView( this );
        adView.setAdUnitId( bannerAdUnitId );
        adView.setAdSize( AdSize.BANNER );
        adView.setVisibility( View.GONE );
        adView.setAdListener( new AdListener( )
        {
            @Override
            public void onAdLoaded( )
            {
                adView.setVisibility( View.VISIBLE );
            }
        } );
        bannerAdView = adView;
        layout.addView( adView, new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL ) );
        adView.loadAd( new AdRequest.Builder( ).build( ) );
    }


    /**
     * Replaces the banner with a new one of the current bannerAdUnitId (an AdView keeps its unit).
     */
    public void reloadBannerAd( )
    {
        if ( bannerAdView != null )
        {
            layout.removeView( bannerAdView );
            // Removed from the layout before it is destroyed, so the view tree never holds a
            // destroyed AdView.
            bannerAdView.destroy( );
        }
        loadBannerAd( );
    }


    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        view = new GameView( this );
        layout = new FrameLayout( this );
        layout.addView( view, new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT ) );
        setContentView( layout );
    }


    @Override
    public void onResume( )
    {
        super.onResume( );
        running = true;
        // Starts the frame chain. onPause removes the queued frame, so only one chain runs at a
        // time.
        handler.post( frame );
    }


    @Override
    public void onPause( )
    {
        super.onPause( );
        running = false;
        handler.removeCallbacks( frame );
    }


    public void doFrame( )
    {
        if ( ! running )
        {
            return;
        }
        // A view's width and height stay 0 until it has been laid out, so setup() waits for them.
        if ( ! ready && view.getWidth( ) > 0 && view.getHeight( ) > 0 )
        {
            ready = true;
            setup( );
        }
        if ( ready && (mode == 1 || dirty) )
        {
            // Cleared before update(), so update() can set dirty itself to ask for another frame
            // in mode 0.
            dirty = false;
            update( );
            // invalidate() only schedules onDraw; the drawing happens later on the same thread.
            view.invalidate( );
        }
        // Reposted even when nothing changed, so mode 0 keeps polling dirty. The delay counts from
        // the end of this frame's work, so the real rate is a little under 60 a second.
        handler.postDelayed( frame, FRAME_MILLIS );
    }


    @Override
    public void onBackPressed( )
    {
        // Set before onBackKey(), so whatever the handler changes gets updated and drawn on the
        // next frame.
        dirty = true;
        onBackKey( );
    }


    public class GameView extends View
    {

        public GameView( Context context )
        {
            super( context );
        }


        @Override
        protected void onDraw( Canvas canvas )
        {
            if ( ready )
            {
                // save/restore keeps the offset from building up on the canvas between draws.
                canvas.save( );
                canvas.translate( offsetX, offsetY );
                Screen.this.draw( canvas );
                canvas.restore( );
            }
        }


        @Override
        public boolean onTouchEvent( MotionEvent e )
        {
            if ( ! ready )
            {
                // Returning true even before ready keeps the gesture with this view; a view that
                // refuses ACTION_DOWN gets none of the later events.
                return true;
            }
            dirty = true;
            float x = e.getX( );
            float y = e.getY( );
            // getAction() carries a pointer index for a second finger, so only the first finger's
            // press and the last finger's release match here.
            if ( e.getAction( ) == MotionEvent.ACTION_DOWN )
            {
                touchStart.set( x, y );
                onTouchPoint( new PointF( x, y ) );
            }

            onTouch( x, y, e );

            if ( e.getAction( ) == MotionEvent.ACTION_UP )
            {
                // The longer axis of the press-to-release move gives the direction
                float dx = x - touchStart.x;
                float dy = y - touchStart.y;
                int slop = ViewConfiguration.get( getContext( ) ).getScaledTouchSlop( );
                // Example: dx 40, dy -25, slop 16 gives a right swipe. When |dx| equals |dy|, only
                // the vertical test runs; a move within the slop is no swipe.
                if ( Math.abs( dx ) > Math.abs( dy ) && Math.abs( dx ) > slop )
                {
                    if ( dx > 0 )
                    {
                        onSwipeRight( );
                    }
                    else
                    {
                        onSwipeLeft( );
                    }
                }
                else if ( Math.abs( dy ) > slop )
                {
                    if ( dy > 0 )
                    {
                        onSwipeDown( );
                    }
                    else
                    {
                        onSwipeUp( );
                    }
                }
            }
            return true;
        }
    }
}

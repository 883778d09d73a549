/*
 * Reads its styleable attributes once, in the three-argument constructor. Each onDraw then runs
 * TextView's drawing up to twice on the same paint, switching colour, style and shadow layer
 * between passes and restoring them afterwards. The frozen flag spans onDraw so that the
 * setTextColor calls inside it do not call invalidate again, which would schedule draw after draw.
 */
package com.allevia.puzzle.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.allevia.puzzle.R;

/**
 * A TextView with the attributes of R.styleable.CustomTextView: an outline (the text painted twice,
 * first stroked in strokeColor, then filled), an outer and an inner shadow (each a shadow layer on
 * the paint, the outer one under the outline, the inner one, if set, under the fill) and a typeface, taken
 * from a font resource or from an asset path.
 */
public class CustomTextView extends TextView {
    private float strokeWidth;
    private int strokeColor;
    private Paint.Join strokeJoin = Paint.Join.MITER;
    private float strokeMiter;
    private boolean hasOuterShadow, hasInnerShadow;
    private float outerRadius, outerDx, outerDy, innerRadius, innerDx, innerDy;
    private int outerColor, innerColor;
    private boolean frozen;

    public CustomTextView(Context context) {
        this(context, null);
    }

    /**
     * Both shorter constructors delegate to the three-argument one, so attributes are read in one
     * place; textViewStyle keeps the theme's default TextView styling.
     */
    public CustomTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView, defStyleAttr, 0);
        try {
            strokeWidth = a.getDimension(R.styleable.CustomTextView_strokeWidth, 0);
            strokeColor = a.getColor(R.styleable.CustomTextView_strokeColor, Color.BLACK);
            strokeMiter = a.getDimension(R.styleable.CustomTextView_strokeMiter, 10);
            // strokeJoinStyle is an enum in Paint.Join's order: miter 0, round 1, bevel 2
            int join = a.getInt(R.styleable.CustomTextView_strokeJoinStyle, 0);
            // A join value outside Paint.Join's range leaves MITER in place instead of throwing.
            if (join >= 0 && join < Paint.Join.values().length) {
                strokeJoin = Paint.Join.values()[join];
            }
            // A shadow is on only when its colour attribute is given; if it is, an unset radius
            // defaults to 1 and unset offsets to 0.
            hasOuterShadow = a.hasValue(R.styleable.CustomTextView_outerShadowColor);
            outerColor = a.getColor(R.styleable.CustomTextView_outerShadowColor, Color.BLACK);
            outerRadius = a.getDimension(R.styleable.CustomTextView_outerShadowRadius, 1);
            outerDx = a.getDimension(R.styleable.CustomTextView_outerShadowDx, 0);
            outerDy = a.getDimension(R.styleable.CustomTextView_outerShadowDy, 0);
            hasInnerShadow = a.hasValue(R.styleable.CustomTextView_innerShadowColor);
            innerColor = a.getColor(R.styleable.CustomTextView_innerShadowColor, Color.BLACK);
            innerRadius = a.getDimension(R.styleable.CustomTextView_innerShadowRadius, 1);
            innerDx = a.getDimension(R.styleable.CustomTextView_innerShadowDx, 0);
            innerDy = a.getDimension(R.styleable.CustomTextView_innerShadowDy, 0);
            if (a.hasValue(R.styleable.CustomTextView_typeface) && !isInEditMode()) {
                int fontId = a.getResourceId(R.styleable.CustomTextView_typeface, 0);
                String font = a.getString(R.styleable.CustomTextView_typeface);
                // A reference to a font resource loads through ResourcesCompat; any other value is
                // read as a string and opened as an asset path.
                Typeface typeface = fontId != 0 && "font".equals(getResources().getResourceTypeName(fontId))
                        ? ResourcesCompat.getFont(context, fontId)
                        : Typeface.createFromAsset(context.getAssets(), font);
                setTypeface(typeface);
            }
        } finally {
            a.recycle();
        }
        // The outer shadow is set as the view's own shadow layer, so it stays on the paint between
        // draws and the first pass paints it.
        if (hasOuterShadow) {
            setShadowLayer(outerRadius, outerDx, outerDy, outerColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        frozen = true;
        Paint paint = getPaint();
        if (strokeWidth > 0) {
            ColorStateList colors = getTextColors();
            // setTextColor switches the paint colour for the stroke pass, and the saved
            // ColorStateList is put back before the fill pass.
            setTextColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeJoin(strokeJoin);
            paint.setStrokeMiter(strokeMiter);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            setTextColor(colors);
        }
        // Before the fill pass, the inner shadow replaces the outer one. With no inner shadow but
        // a stroke, the shadow is cleared so the fill does not cast the outer shadow a second
        // time.
        if (hasInnerShadow) {
            paint.setShadowLayer(innerRadius, innerDx, innerDy, innerColor);
        } else if (strokeWidth > 0) {
            paint.clearShadowLayer();
        }
        super.onDraw(canvas);
        // Puts the outer shadow back for the next draw, or clears the shadow this method set, so
        // the paint ends as the constructor left it.
        if (hasOuterShadow) {
            paint.setShadowLayer(outerRadius, outerDx, outerDy, outerColor);
        } else if (hasInnerShadow || strokeWidth > 0) {
            paint.clearShadowLayer();
        }
        frozen = false;
    }

    /** Colour changes made while drawing must not schedule another draw. */
    @Override
    public void invalidate() {
        if (!frozen) {
            super.invalidate();
        }
    }
}

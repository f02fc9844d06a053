/*
 * A TextureView that sizes itself in onMeasure, either to the full spec size or to the largest box
 * of a set width:height ratio that fits, and that records in onSizeChanged the first size it is
 * given. getTextureViewSize returns that first size.
 */
package com.priberio.decode.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.priberio.decode.camera.model.TextureViewSize;

public class AutoFitTextureView extends TextureView
{
    /**
     * Ratio parts read by onMeasure; a zero in either one turns ratio fitting off and the view
     * takes the whole spec size.
     */
    private int ratioWidth = 0;
    private int ratioHeight = 0;

    private TextureViewSize textureViewSize;

    /**
     * Creates a new {@link AutoFitTextureView}.
     */
    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        // Only the first size change is stored, and later resizes leave it as it was.
        // getTextureViewSize returns null until this has run once.
        if (textureViewSize == null) {
            textureViewSize = new TextureViewSize(w, h);
        }


    }

    public TextureViewSize getTextureViewSize () {
        return textureViewSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);



        if (0 == ratioWidth || 0 == ratioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // Keeps the width when the ratio-derived width would overflow it. For example, with a
            // ratio of 4:3 and a 1000x1000 spec, 1000 < 1000*4/3 = 1333, so the view becomes
            // 1000x750. Integer division truncates.
            if (width < height * ratioWidth / ratioHeight) {
                setMeasuredDimension(width, width * ratioHeight / ratioWidth);
            } else {
                setMeasuredDimension(height * ratioWidth / ratioHeight, height);
            }
        }

    }
}

/*
 * A CardView subclass that adds no behaviour of its own; both constructors pass the context,
 * attributes and style attribute straight to CardView.
 */
package com.priberio.lzwc.widget.card;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

public class CircularRevealCardView extends CardView {

    public CircularRevealCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularRevealCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

/*
 * Shows a three-step overlay guide for the scan screen, driven by one next-step button and an
 * optional skip button. A stored preference decides whether this is the first showing: on that
 * first showing skip is hidden, and the flag is then cleared for later instances. The step field
 * goes from 1 to 2 to 3 on each next tap, and each step swaps which guide images and notes are
 * visible. A tap at step 3, or on skip, reports completion through the listener set by
 * setupListener.
 */
package com.priberio.lzwc.widget.customs;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.priberio.R;
import com.priberio.lib.utils.sharedpreferences.SpUtil;

public class ScanGuideView extends ConstraintLayout
{
    /**
     * Callback for when the guide is done, from skip or from the last next-step tap; it can fire
     * more than once because neither path disables its button.
     */
    public interface Listener
    {
        void onFinish();
    }

    /**
     * Replaced in the constructor by the stored flag, which setupViews then reads to decide
     * whether skip works.
     */
    private boolean firstTime = true;
    /**
     * Current page of the guide, from 1 to 3; only the next-step handler changes it, and it never
     * goes back.
     */
    private int step = 1;
    /**
     * Stays null until setupListener is called; finish taps before then do nothing.
     */
    private Listener listener;

    public ScanGuideView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // Read before inflating because setupViews depends on it; a missing key counts as a first
        // showing.
        firstTime = SpUtil.getBoolean(context, "scan_guide_first", true);

        LayoutInflater.from(context).inflate(R.layout.layout_scan_helper_guide, this, true);
        setupViews();

        // The flag is written only after the views are wired, so this instance still acts as
        // first-time while later ones offer skip.
        if (firstTime) {
            SpUtil.putBoolean(context, "scan_guide_first", false);
        }
    }

    /**
     * Delegates with null attributes and then a default style of 0, so all setup happens in the
     * three-argument constructor.
     */
    public ScanGuideView(Context context)
    {
        this(context, null);
    }

    public ScanGuideView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    private void setupViews()
    {
        // On a first showing skip is hidden and gets no click handler, which forces the user
        // through all three steps.
        View btnSkip = findViewById(R.id.iv_btn_skip);
        if (firstTime) {
            btnSkip.setVisibility(INVISIBLE);
        } else {
            btnSkip.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null) listener.onFinish();
                }
            });
        }

        findViewById(R.id.iv_btn_next_step).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Step 1 to 2: hide the first page and show the second, with its note and two star
                // markers.
                if (step == 1) {
                    findViewById(R.id.iv_guide_01).setVisibility(INVISIBLE);
                    findViewById(R.id.tv_guide_01).setVisibility(INVISIBLE);

                    findViewById(R.id.iv_guide_02).setVisibility(VISIBLE);
                    findViewById(R.id.iv_guide_02_progress).setVisibility(VISIBLE);
                    findViewById(R.id.iv_guide_02_star1).setVisibility(VISIBLE);
                    TextView tvNote = findViewById(R.id.tv_guide_02);
                    tvNote.setVisibility(VISIBLE);
                    SpannableString ss = new SpannableString("上下移动手机，调整焦距，保持稳定，使码图清晰，焦距范围在10厘米上下为宜(鉴伪模式下右侧刻度表示鉴伪进度)");
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ffbb40"));
                    // Colors the characters at indices 7 to 10 in the accent color, since end
                    // index 11 is exclusive.
                    ss.setSpan(span, 7, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvNote.setText(ss);

                    // Width of one CJK glyph, the unit for counting characters per line
                    float glyphWidth = tvNote.getPaint().measureText("测");
                    // Using one glyph as the unit, floor counts how many glyphs fit across the
                    // measured width, e.g. 300 px / 20 px = 15.
                    int charsPerLine = (int) Math.floor(tvNote.getMeasuredWidth() / glyphWidth);
                    // Treats every line except the last as full, e.g. 20 px × 15 glyphs × 2 lines
                    // = 600 px for a three-line note.
                    float fullLinesWidth = glyphWidth * charsPerLine * (tvNote.getLineCount() - 1);
                    float textWidthTotal = tvNote.getPaint().measureText(tvNote.getText().toString());
                    // What remains is about the width of the last line: a 750 px string minus 600
                    // px gives 150 px, where the text ends.
                    float offset = textWidthTotal - fullLinesWidth;

                    ImageView ivGuide02Star2 = findViewById(R.id.iv_guide_02_star2);
                    ivGuide02Star2.setVisibility(VISIBLE);
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)ivGuide02Star2.getLayoutParams();
                    // The star is pushed right by that last-line width, rounded up, so it sits
                    // just after the note's final character.
                    lp.leftMargin = (int)Math.ceil(offset);
                    ivGuide02Star2.setLayoutParams(lp);
                    // Nudged down by 40% of a line height, e.g. 16 px for a 40 px line.
                    ivGuide02Star2.setTranslationY(tvNote.getLineHeight() * 0.4f);

                    step = 2;
                } else if (step == 2) {
                    findViewById(R.id.iv_guide_02).setVisibility(INVISIBLE);
                    findViewById(R.id.iv_guide_02_progress).setVisibility(INVISIBLE);
                    findViewById(R.id.tv_guide_02).setVisibility(INVISIBLE);
                    findViewById(R.id.iv_guide_02_star1).setVisibility(INVISIBLE);
                    findViewById(R.id.iv_guide_02_star2).setVisibility(INVISIBLE);
                    // Skip is hidden on the last page even for repeat users, so from here only the
                    // start button ends the guide.
                    findViewById(R.id.iv_btn_skip).setVisibility(INVISIBLE);

                    findViewById(R.id.iv_guide_03).setVisibility(VISIBLE);
                    TextView tvNote = findViewById(R.id.tv_guide_03);
                    tvNote.setVisibility(VISIBLE);
                    View ivGuide03Star1 = findViewById(R.id.iv_guide_03_star1);
                    ivGuide03Star1.setVisibility(VISIBLE);
                    ivGuide03Star1.setTranslationX(~tvNote.getLineHeight() / 2.0f);
                    ivGuide03Star1.setTranslationY(tvNote.getLineHeight() / 2.0f);
                    View ivGuide03Star2 = findViewById(R.id.iv_guide_03_star2);
                    ivGuide03Star2.setTranslationY(~tvNote.getLineHeight() / 2.0f);
                    ivGuide03Star2.setVisibility(VISIBLE);

                    // Width of one CJK glyph, the unit for counting characters per line
                    float glyphWidth = tvNote.getPaint().measureText("测");
                    // Same last-line measure as in step 1, so the third star lands after the end
                    // of the third note.
                    int charsPerLine = (int) Math.floor(tvNote.getMeasuredWidth() / glyphWidth);
                    float fullLinesWidth = glyphWidth * charsPerLine * (tvNote.getLineCount() - 1);
                    float textWidthTotal = tvNote.getPaint().measureText(tvNote.getText().toString());
                    float offset = textWidthTotal - fullLinesWidth;

                    ImageView ivGuide03Star3 = findViewById(R.id.iv_guide_03_star3);
                    ivGuide03Star3.setVisibility(VISIBLE);
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)ivGuide03Star3.getLayoutParams();
                    lp.leftMargin = (int)Math.ceil(offset);
                    ivGuide03Star3.setLayoutParams(lp);
                    ivGuide03Star3.setTranslationX(tvNote.getLineHeight() * 0.3f);
                    ivGuide03Star3.setTranslationY(~tvNote.getLineHeight() * 0.3f);

                    ((ImageView)v).setImageResource(R.drawable.png_scan_guide_start_scan);
                    step = 3;
                } else if (step == 3) {
                    // Every tap on the last page calls onFinish again; the view neither hides nor
                    // removes itself.
                    if (listener != null) listener.onFinish();
                }
            }
        });
    }

    /**
     * Handlers read the field at click time, so this can be called any time after construction.
     */
    public void setupListener(Listener listener)
    {
        this.listener = listener;
    }
}

/*
 * EditText that redraws the hint it has at construction at a fixed 16 dp, no matter what the typed
 * text size is, by wrapping the hint in a size span.
 */
package com.sytara.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

public  class HintSizeEditText extends EditText {
    public HintSizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public HintSizeEditText(Context context) {
        super(context);
        init(context,null);
    }

    @SuppressLint("NewApi")
    private void init(Context context,AttributeSet attrs) {

        CharSequence hint = getHint();
        // getHint() is null when no hint is set; such views keep no hint.
        if (hint == null) {
            return;
        }
        Log.d("123",hint.toString());
        SpannableString ss = new SpannableString(hint.toString());
        // The true flag makes 16 a density-independent size, so on a screen with density 2 the
        // hint is drawn at 32 px.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(16,true);
        // The span covers every character from 0 to the length, so the whole hint is resized.
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This runs only from the constructors, so a hint set later through setHint keeps the
        // normal text size.
        setHint(new SpannedString(ss));
    }
}

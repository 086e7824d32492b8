/*
 * Applies Android text-style spans to the first occurrence, or to every occurrence, of a literal
 * substring. Each method searches the plain `text` argument rather than the Spannable, so `text`
 * must hold the same characters as `sp` for the indices to line up. Every method runs the same
 * loop: find the tag, set a fresh span over the match, then search again from the end of that
 * match. The `multiple` flag decides whether the loop continues past the first match.
 * SPAN_EXCLUSIVE_EXCLUSIVE means text inserted at either edge of a match is not styled.
 */
package com.oblafen.montecarlo.util;

import android.app.Activity;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Toast;

public class SpannableTxt {

    /**
     * Example: with text "a-b-b" and tag "b", multiple true colors ranges 2..3 and 4..5, while
     * multiple false colors only 2..3.
     */
    public static void foregroundColorSpan(Spannable sp, String text, String tag, int color, boolean multiple) {
        int start = text.indexOf(tag);
        while (start != -1) {
            sp.setSpan(new ForegroundColorSpan(color), start, start + tag.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Resuming after the end of the match skips overlapping occurrences, so in "aaa" with
            // tag "aa" only range 0..2 is styled.
            start = text.indexOf(tag, start + tag.length());
            // The break comes after the span is set, so the first match is always styled when one
            // exists.
            if (!multiple) break;
        }
    }

    public static void backgroundColorSpan(Spannable sp, String text, String tag, int color, boolean multiple) {
        int start = text.indexOf(tag);
        while (start != -1) {
            sp.setSpan(new BackgroundColorSpan(color), start, start + tag.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.indexOf(tag, start + tag.length());
            if (!multiple) break;
        }
    }

    /**
     * style is a Typeface style constant such as Typeface.BOLD or Typeface.ITALIC.
     */
    public static void styleSpan(Spannable sp, String text, String tag, int style, boolean multiple) {
        int start = text.indexOf(tag);
        while (start != -1) {
            sp.setSpan(new StyleSpan(style), start, start + tag.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.indexOf(tag, start + tag.length());
            if (!multiple) break;
        }
    }

    /**
     * proportion scales the size relative to the surrounding text, so 1.5f makes each match half
     * again as large and 0.5f halves it.
     */
    public static void relativeSizeSpan(Spannable sp, String text, String tag, float proportion, boolean multiple) {
        int start = text.indexOf(tag);
        while (start != -1) {
            sp.setSpan(new RelativeSizeSpan(proportion), start, start + tag.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.indexOf(tag, start + tag.length());
            if (!multiple) break;
        }
    }

    public static void underlineSpan(Spannable sp, String text, String tag, boolean multiple) {
        int start = text.indexOf(tag);
        while (start != -1) {
            sp.setSpan(new UnderlineSpan(), start, start + tag.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.indexOf(tag, start + tag.length());
            if (!multiple) break;
        }
    }

    public static void strikethroughSpan(Spannable sp, String text, String tag, boolean multiple) {
        int start = text.indexOf(tag);
        while (start != -1) {
            sp.setSpan(new StrikethroughSpan(), start, start + tag.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.indexOf(tag, start + tag.length());
            if (!multiple) break;
        }
    }

    public static void superscriptSpan(Spannable sp, String text, String tag, boolean multiple) {
        int start = text.indexOf(tag);
        while (start != -1) {
            sp.setSpan(new SuperscriptSpan(), start, start + tag.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.indexOf(tag, start + tag.length());
            if (!multiple) break;
        }
    }
    public static void subscriptSpan(Spannable sp, String text, String tag, boolean multiple) {
        int start = text.indexOf(tag);
        while (start != -1) {
            sp.setSpan(new SubscriptSpan(), start, start + tag.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.indexOf(tag, start + tag.length());
            if (!multiple) break;
        }
    }

    /**
     * The matched text itself becomes the link target of URLSpan, so the tag has to be a complete
     * URL.
     */
    public static void uRLSpan(Spannable sp, String text, String tag, boolean multiple) {
        int start = text.indexOf(tag);
        while (start != -1) {
            sp.setSpan(new URLSpan(tag), start, start + tag.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.indexOf(tag, start + tag.length());
            if (!multiple) break;
        }
    }
    /**
     * Each occurrence gets its own span, since setting the same object again would move it.
     */
    public static void clickableSpan(Spannable sp, String text, String tag, View textView, boolean multiple, Activity activity) {
        int start = text.indexOf(tag);
        while (start != -1) {
            // A new anonymous span is created on every pass of the loop, and each one captures the
            // same activity.
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // Clicking any matched occurrence shows the same short toast, using activity
                    // as the toast's context.
                    Toast.makeText(activity,"sgthsfg", Toast.LENGTH_SHORT).show();
                }
            };
            sp.setSpan(span, start, start + tag.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.indexOf(tag, start + tag.length());
            if (!multiple) break;
        }
    }
}

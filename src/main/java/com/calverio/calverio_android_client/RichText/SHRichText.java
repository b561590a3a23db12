/*
 * Builds spanned text for display. getSpanString cuts the source into chunks at each end marker
 * through splitString and puts a red, non-underlined clickable span between the markers of every
 * chunk except the last, which is appended unchanged. getWYName puts a large, non-underlined
 * clickable span over the first character. Both span types forward clicks to noOpClickListener, so
 * clicking does nothing.
 */
package com.calverio.calverio_android_client.RichText;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.calverio.calverio_android_client.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SHRichText {

    View.OnClickListener noOpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Splits source into chunks ending at each en marker; the text after the last marker, or from a
     * sta that no en follows, is added as the final chunk.
     */
    private List<String> splitString(String source, String sta, String en) {
        // Each chunk ends with the character at the en index and the remainder continues; en is
        // searched from the start of the remainder, not after sta.
        List<String> list = new ArrayList<>();
        while (source.indexOf(sta) != -1) {
            int end = source.indexOf(en);
            if (end == -1) {
                list.add(source);
                break;
            }

            String s = source.substring(0, end + 1);
            source = source.substring(end + 1);
            list.add(s);
            if (source.indexOf(sta) == -1) {
                list.add(source);
            }
        }
        return list;
    }

    /**
     * Example with sta "[" and en "]": "a[b]c[d]e" splits into "a[b]", "c[d]", "e", and the spans
     * cover "b" and "d"; the markers stay in the text.
     */
    public SpannableStringBuilder getSpanString(String source, String sta, String en) {
        List<String> list = splitString(source, sta, en);
        SpannableStringBuilder total = new SpannableStringBuilder();
        for (int i = 0; i < list.size() - 1; i++) {
            String str = list.get(i);
            SpannableStringBuilder spanableInfo = new SpannableStringBuilder(str);
            // The +1 skips one character, so the span begins just after sta only when sta is a
            // single character.
            int start = str.indexOf(sta) + 1;
            int end = str.indexOf(en);
            spanableInfo.setSpan(new Clickable(noOpClickListener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            total.append(spanableInfo);
        }
        // With no sta in the source the list is empty and the source is returned without spans;
        // with sta but no en the single chunk is appended without spans.
        return list.size() == 0 ? new SpannableStringBuilder(source) : total.append(list.get(list.size() - 1));
    }

    public SpannableStringBuilder getWYName(String source, Context context) {
        SpannableStringBuilder total = new SpannableStringBuilder(source);
        // Covers index 0 to 1, the first character only; an empty source makes this range invalid.
        total.setSpan(new WYClickable(noOpClickListener, context), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return total;
    }


    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        /**
         * This single method serves both ClickableSpan and View.OnClickListener, since both
         * declare onClick(View).
         */
        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.RED);
            ds.setUnderlineText(false);
        }
    }

    class WYClickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;
        private Context context;
        public WYClickable(View.OnClickListener l, Context context) {
            mListener = l;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            // Text inside the span is drawn at 100 sp, converted to pixels for the given context.
            ds.setTextSize(Utils.sp2px(context, 100.0F));
        }
    }
}

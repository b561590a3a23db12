package com.calverio.calverio_android_client.PickerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel of text items: the selected item sits in the middle; a drag moves the wheel and, when the
 * finger lifts, it settles on the nearest item and reports it to the onSelectListener.
 */
public class PickerView extends View {
    private static final float ITEM_HEIGHT_DP = 40;
    private static final float TEXT_SIZE_SP = 18;

    private List<String> data = new ArrayList<>();
    private int selected;
    /**
     * Pixels dragged since the last settle. A positive value means the finger moved down.
     */
    private float offset;
    private float lastY;
    private final float itemHeight;
    private final Paint paint;
    private onSelectListener listener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
        paint.setTextSize(TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity);
    }

    /** A null list shows nothing. */
    public void setData(List<String> data) {
        // Keeps the caller's list itself and goes back to the first item without reporting it.
        this.data = data == null ? new ArrayList<String>() : data;
        selected = 0;
        offset = 0;
        invalidate();
    }

    /** Moves the wheel to position without reporting it. */
    public void setSelected(int position) {
        // Positions out of range are ignored, which is every position when data is empty.
        if (position >= 0 && position < data.size()) {
            selected = position;
            offset = 0;
            invalidate();
        }
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // The wheel keeps the drag, so a scrolling parent does not take it over.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                break;
        }
        // Claiming every event, the down included, is what brings the moves and the up here.
        return true;
    }

    // Dragging up (negative offset) brings the following items to the middle.
    private void settle() {
        if (data.isEmpty())
            return;
        // Whole rows moved, rounded to nearest. With 40 px rows an offset of -50 gives 1 and -60
        // gives 2.
        int moved = Math.round(-offset / itemHeight);
        // A drag past either end stops on the first or last item.
        selected = Math.max(0, Math.min(data.size() - 1, selected + moved));
        offset = 0;
        invalidate();
        // Reports even when the item is unchanged, so a plain tap reports the middle item again.
        if (listener != null)
            listener.onSelect(data.get(selected), selected);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < data.size(); i++) {
            float y = centerY + (i - selected) * itemHeight + offset;
            float distance = Math.abs(y - centerY) / itemHeight;
            // Rows more than three item heights from the middle are not drawn.
            if (distance > 3)
                continue;
            // Alpha is 255 in the middle and about 127 at 1.5 rows. It is floored at 51 from 2.4
            // rows on.
            paint.setAlpha((int) (255 * Math.max(0.2f, 1 - distance / 3)));
            // Subtracting half of ascent plus descent centres the glyphs on y instead of setting
            // their baseline there.
            canvas.drawText(data.get(i), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    public interface onSelectListener {
        void onSelect(String text, int position);
    }
}

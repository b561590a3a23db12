/*
 * Checks two custom views without any activity. MyListView refreshes only on a long enough
 * downward pull, and not again until onRefreshComplete is called. PickerView reports a choice only
 * when dragged, not on setSelected. Views are built on the application context and driven by the
 * touch events that drag sends; a ShopServer is started and stopped around each test.
 */
package com.calverio.calverio_android_client;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.calverio.calverio_android_client.MyListView.MyListView;
import com.calverio.calverio_android_client.PickerView.PickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Rules of the pull-to-refresh list and the wheel picker. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
    private ShopServer server;
    private Context ctx;
    /**
     * Screen density, used so that drag distances given in dp become pixels: 40 dp is a short pull
     * and 140 dp a long one.
     */
    private float density;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        ctx = RuntimeEnvironment.getApplication();
        density = ctx.getResources().getDisplayMetrics().density;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sends one gesture straight to the view: DOWN at fromY, a single MOVE to toY 50 ms later, and
     * UP there at 100 ms, all at x = 10.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void pullFromClickableRowPastThresholdRefreshesShortPullDoesNot() {
        MyListView list = new MyListView(ctx);
        list.setAdapter(new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // The click listener makes each row clickable, so the pull starts on a view that
                // takes touches itself.
                row.setOnClickListener(v -> { });
                return row;
            }
        });
        // Measuring and laying out at 480×800 px makes the list create its child views, which the
        // next checks read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // the header takes no height at rest
        assertEquals(0, list.getChildAt(0).getHeight());
        // Child 1 is the first data row, after the header at child 0.
        assertTrue(list.getChildAt(1).isClickable());
        final int[] refreshes = {0};
        list.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes[0]++;
            }
        });
        // A 40 dp pull stays below the refresh threshold; the 140 dp pull that follows passes it
        // and refreshes once.
        drag(list, 10, 10 + 40 * density);
        assertEquals(0, refreshes[0]);
        drag(list, 10, 10 + 140 * density);
        assertEquals(1, refreshes[0]);
        // While a refresh is under way, a further pull starts no new one until onRefreshComplete
        // ends it.
        drag(list, 10, 10 + 140 * density);
        assertEquals(1, refreshes[0]);
        list.onRefreshComplete();
        drag(list, 10, 10 + 140 * density);
        assertEquals(2, refreshes[0]);
    }

    @Test
    public void dragSelectsNextItemAndSetSelectedDoesNotFire() {
        PickerView picker = new PickerView(ctx);
        final List<String> picked = new ArrayList<>();
        picker.setData(Arrays.asList("男", "女", "保密"));
        picker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text, int position) {
                picked.add(position + text);
            }
        });
        // setSelected changes the selection without calling the listener, so nothing is recorded.
        picker.setSelected(1);
        assertEquals(0, picked.size());
        picker.setSelected(0);
        // Dragging up 40 dp from item 0 moves the wheel to the next item. The listener records the
        // position and text, giving "1女".
        drag(picker, 200, 200 - 40 * density);
        assertEquals(Arrays.asList("1女"), picked);
    }
}

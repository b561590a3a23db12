package com.calverio.calverio_android_client.MyListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh: dragging down while the first row shows opens a header; let go
 * with the header at least REFRESH_HEIGHT_DP high, it calls onRefresh and stays open until
 * onRefreshComplete.
 */
public class MyListView extends ListView {
    /**
     * Converted to pixels in init: at density 3 it is 180 px, which takes 360 px of finger travel
     * because of RATIO.
     */
    private static final int REFRESH_HEIGHT_DP = 60;
    // The header opens at half the finger's travel.
    private static final int RATIO = 2;

    private TextView headerView;
    private int refreshHeight;
    private float startY;
    private boolean pulling;
    private boolean refreshing;
    private OnRefreshListener refreshListener;

    public MyListView(Context context) {
        super(context);
        init(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        refreshHeight = (int) (REFRESH_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setText("下拉刷新");
        // Added in the constructor, before any adapter can be set, so an adapter given to this
        // list comes back wrapped in a HeaderViewListAdapter. The false keeps the header from
        // being selected.
        addHeaderView(headerView, null, false);
        setHeaderHeight(0);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Must follow each onRefresh. While refreshing is set, a down never starts a new pull.
     */
    public void onRefreshComplete() {
        refreshing = false;
        headerView.setText("下拉刷新");
        setHeaderHeight(0);
    }

    // Every touch passes here, also one that starts on a clickable row, which takes the down.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Decided once per gesture. Position 0 is the header, so a pull starts only while
                // the header row is on screen, even at height 0.
                pulling = !refreshing && getFirstVisiblePosition() == 0;
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulling) {
                    // A finger back above its start gives 0, never a negative height. 400 px down
                    // gives 200.
                    int height = (int) Math.max(0, (ev.getY() - startY) / RATIO);
                    headerView.setText(height >= refreshHeight ? "松开刷新" : "下拉刷新");
                    setHeaderHeight(height);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // This is the height the last move set. A down and up with no move leaves it
                    // at 0.
                    if (headerView.getLayoutParams().height >= refreshHeight) {
                        refreshing = true;
                        headerView.setText("正在刷新...");
                        setHeaderHeight(refreshHeight);
                        if (refreshListener != null)
                            refreshListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // Always handed on, so the rows still scroll and take clicks during a pull.
        return super.dispatchTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        // ListView measures a height of 0 as wrap content; the text view's own height caps it.
        headerView.setHeight(height);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}

/*
 * Tracks which rows of this list are on screen and, when scrolling comes to rest, makes a second
 * list follow it. onScroll records the visible window on every scroll. onScrollStateChanged reads
 * that window once the list is idle, picks a ChildInfoBean, and hands its tid to the second list's
 * adapter as the selected item and as the scroll position. Both setData and
 * setNotificationListView must be called first, or going idle does nothing.
 */
package com.calverio.calverio_android_client.MyListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.calverio.calverio_android_client.Adapter.MiddleSortInfoAdapter;
import com.calverio.calverio_android_client.Model.ChildInfoBean;

import java.util.List;

public class EListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Visible window as list positions, written by onScroll and read when scrolling stops.
     */
    private int firstVisibleItem;  
    private int lastVisibleItem;  
    private int totalItemCount;  

    private ListView parentListView;
    private List<ChildInfoBean> listData;
    public EListView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOnScrollListener(this);
    }

    public EListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState)  
        {  
            case SCROLL_STATE_IDLE :  
                // 当屏幕停止滚动时为滚动状态 SCROLL_STATE_IDLE   
                if (listData != null && parentListView != null) {
                    ChildInfoBean childInfoBean;
                    // When the list's last row is on screen, that row is picked; otherwise the top
                    // visible row is. E.g. 20 rows, with row 15 first and 5 rows visible, give
                    // last 19, and 19 + 1 == 20 picks row 19.
                    if(lastVisibleItem + 1 == totalItemCount){
                        childInfoBean = listData.get(lastVisibleItem);
                    }else {
                        childInfoBean = listData.get(firstVisibleItem);
                    }

                    // The parent adapter is cast to MiddleSortInfoAdapter, so the second list must
                    // use that adapter; tid serves both as its selected item and as the row it
                    // scrolls to.
                    MiddleSortInfoAdapter middleSortInfoAdapter = (MiddleSortInfoAdapter) parentListView.getAdapter();
                    middleSortInfoAdapter.setSelectitem(childInfoBean.tid);
                    middleSortInfoAdapter.notifyDataSetInvalidated();
                    parentListView.setSelection(childInfoBean.tid);
                }
                break;  
            case SCROLL_STATE_FLING :  
                break;  
            case SCROLL_STATE_TOUCH_SCROLL :
                break;  
        }  
    }

    @Override  
    public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {  
        this.firstVisibleItem = firstVisibleItem;  
        // Inclusive index of the bottom visible row; with no rows visible this is firstVisibleItem
        // - 1.
        this.lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
        this.totalItemCount = totalItemCount;  
        
    }

    public void setData(List<ChildInfoBean> listData) {
        this.listData = listData;
    }

    public void setNotificationListView(ListView listView) {
        parentListView = listView;
    }
}

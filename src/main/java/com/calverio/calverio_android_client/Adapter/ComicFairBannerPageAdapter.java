/*
 * Drives an image banner on a ViewPager together with its indicator dots, loading each
 * ViewPageBean photo from the server. With more than one entry the pager is given
 * Integer.MAX_VALUE pages and every position is folded back onto the list with position % size, so
 * swiping seems endless; with zero or one entry the real count is used. The adapter registers
 * itself as the pager's page listener, and each page change updates the dots and restarts a
 * delayed message on the caller's Handler.
 */
package com.calverio.calverio_android_client.Adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.Model.ViewPageBean;
import com.calverio.calverio_android_client.R;

import java.util.ArrayList;
import java.util.List;

public class ComicFairBannerPageAdapter extends PagerAdapter implements
        ViewPager.OnPageChangeListener{

	private Context mContext;
	private ViewPager mViewPager;
	/**
	 * The adapter's own list; setmList replaces its contents rather than the reference.
	 */
	private List<ViewPageBean> mList = new ArrayList<ViewPageBean>();
	private LayoutInflater mInflater;
	private Handler handler;
	private LinearLayout adIntLinear;
	private BitmapUtils bitmapUtils;
    private PagerImageClickListener listener;

	public ComicFairBannerPageAdapter(Context context, ViewPager viewPage, LinearLayout adIntLinear, Handler handler) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mViewPager = viewPage;
		this.adIntLinear = adIntLinear;
		this.handler = handler;
		mViewPager.setOnPageChangeListener(this);
        bitmapUtils = new BitmapUtils(context);
	}

	public List<ViewPageBean> getmList() {
		return mList;
	}

	public void setmList(List<ViewPageBean> lists) {
		mList.clear();
		if (lists != null)
			mList.addAll(lists);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Zero items gives a count of 0, so instantiateItem, whose modulo would then divide by
		// zero, is not reached.
		return (mList.size()<=1) ? mList.size():Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// With 3 banners, position 7 shows item 1, and that index, not the pager position, goes to
		// the click callback.
		final int itemInt = position % mList.size();
        ImageView convertView = new ImageView(mContext);
        bitmapUtils.display(convertView, XNRNetworkManager.SERVER_IP + mList.get(itemInt).photo);

        convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        convertView.setScaleType(ImageView.ScaleType.FIT_XY);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onImageClick(view, itemInt);
                }
            }
        });

		container.addView(convertView);
		return convertView;
	}

	@Override
	public void onPageSelected(int position) {
		// Removing any pending message 1 before posting a new one 8000 ms later leaves only one
		// pending, so each page change restarts the delay.
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 8000);
		try {
			if (mList != null && mList.size() > 1) {
				for (int i = 0; i < adIntLinear.getChildCount(); i++) {
					// Only the dot whose index equals position % size turns red; every other dot
					// is set black.
					if (position % mList.size() == i)
						((ImageView) adIntLinear.getChildAt(i))
								.setImageResource(R.drawable.icon_samll_circle_red); 
					else
						((ImageView) adIntLinear.getChildAt(i))
								.setImageResource(R.drawable.icon_samll_circle_black);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

    public void setPagerImageClickListener(PagerImageClickListener listener) {
        this.listener = listener;
    }

    public interface PagerImageClickListener {
        void onImageClick(View v, int position);
    }
}

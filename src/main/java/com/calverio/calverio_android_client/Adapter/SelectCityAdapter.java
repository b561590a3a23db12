/*
 * Lists cities by name using the item_section row layout and caches the name and background views
 * in a ViewHolder on each recycled row. A tap on a row's background goes to the BGClickListener
 * with the row position. The host maps that position back to a CityBean in the list it supplied.
 */
package com.calverio.calverio_android_client.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calverio.calverio_android_client.Model.CityBean;
import com.calverio.calverio_android_client.R;

import java.util.List;

public class SelectCityAdapter extends BaseAdapter {

	private List<CityBean> mListData;

	private Context mContext;

	public SelectCityAdapter(Context context,
			List<CityBean> data) {
		super();
		mContext = context;
		mListData = data;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_section, null);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.item_section_name);
			viewHolder.bg = convertView.findViewById(R.id.item_section_bg);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		CityBean info = mListData.get(position);
		viewHolder.name.setText(info.name);

		// Set again on each bind so the captured position follows the city now shown in a recycled
		// row.
		viewHolder.bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(mListener!=null){
					mListener.onBGClick(v,position);
				}
			}
		});

		return convertView;
	}

	private class ViewHolder {
		public TextView name;
		public View bg;
	}

	/**
	 * Null until setBGClickListener is called; taps before that are ignored.
	 */
	private BGClickListener mListener;

	public interface BGClickListener {

		void onBGClick(View view, int position);
	}

	public void setBGClickListener(
			BGClickListener listener) {
		this.mListener = listener;
	}
}

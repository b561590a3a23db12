/*
 * Shows cart entries as rows of item_quick_order, each with a name, price, count and an editable
 * master number, and reuses recycled rows through a ViewHolder tag. The add and sub controls do
 * not change the count themselves. Both report to one CartChangedListener, which tells them apart
 * by the view it receives. Edits to the number field go straight into the matching CartInfo and
 * into PLPLocalStorage under the same position, so the list and storage follow the user's typing.
 */
package com.calverio.calverio_android_client.Adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.calverio.calverio_android_client.BaseStorage.PLPLocalStorage;
import com.calverio.calverio_android_client.Model.CartInfo;
import com.calverio.calverio_android_client.R;

import java.util.List;

public class QuickOrderAdapter extends BaseAdapter {

	private List<CartInfo> listData;
	Context context;

	public QuickOrderAdapter(Context context, List<CartInfo> list) {
		super();
		this.listData = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_quick_order, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.item_quick_order_name);
			viewHolder.add = (TextView) convertView.findViewById(R.id.add);
			viewHolder.sub = (TextView) convertView.findViewById(R.id.sub);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.price = (TextView) convertView.findViewById(R.id.quick_order_price);
			viewHolder.no = (EditText) convertView.findViewById(R.id.quick_order_master_no);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		CartInfo info = listData.get(position);
		viewHolder.name.setText(info.name);
		// paytype 1 shows the money with a currency sign; any other value shows a fixed text in
		// place of a price.
		viewHolder.price.setText(info.paytype == 1 ? "￥" + info.money : "待定");

		// The count is only displayed here; the listener must change the data and refresh the
		// adapter for a new count to appear.
		viewHolder.content.setText(String.valueOf(info.count));

		viewHolder.add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCartChanged(v, position);
				}
			}
		});
		viewHolder.sub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCartChanged(v, position);
				}
			}
		});

		// The watcher of the row's earlier bind is removed first, so a recycled field writes only
		// to its current position, and the field shows this item's master number.
		viewHolder.no.removeTextChangedListener(viewHolder.watcher);
		viewHolder.no.setText(info.worker_no);
		// A new watcher is made on each bind because it captures this bind's position; it is kept
		// in the holder so the next bind can remove it.
		viewHolder.watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// Runs on every keystroke, so the item and local storage both hold the text as
				// typed, including an empty string once the field is cleared.
				listData.get(position).worker_no = charSequence.toString();
				PLPLocalStorage.getSington().changeWorkerno(context,charSequence.toString(),position);
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		};
		// Added after setText, so loading the stored value does not itself cause a write back.
		viewHolder.no.addTextChangedListener(viewHolder.watcher);

		return convertView;
	}

	/**
	 * Package-private and possibly null; add and sub taps are dropped until it is set.
	 */
	CartChangedListener listener;

	public interface CartChangedListener {

		void onCartChanged(View view, int position);
	}

	public void setCartChangedListener(CartChangedListener listener) {
		this.listener = listener;
	}

	private class ViewHolder {
		public EditText no;
		public TextWatcher watcher;
		public TextView name;
		public TextView price;
		public TextView add;
		public TextView sub;
		public TextView content;
	}
}

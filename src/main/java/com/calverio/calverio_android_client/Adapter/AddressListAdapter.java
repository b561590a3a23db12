/*
 * Binds a list of AddressInfoBean records to rows of the item_address_info layout and forwards
 * taps back to the host through three optional callback interfaces. getView reuses rows through a
 * ViewHolder kept in the row's tag, fills the text, the default-address state and the
 * vip-dependent controls, then reattaches every click listener with the row's position. The host
 * registers callbacks with the three setters at any time; until one is set, taps on its controls
 * do nothing. The list given to the constructor is held by reference, so changes the host makes to
 * it appear once the adapter is notified.
 */
package com.calverio.calverio_android_client.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calverio.calverio_android_client.Model.AddressInfoBean;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.Constant;

import java.util.List;

/**
 * 地址列表Adapter
 */
public class AddressListAdapter extends BaseAdapter{

    private Context context;
    private List<AddressInfoBean> listData;
    /**
     * Receives taps on a row's default-address radio button; while null, those taps are ignored.
     */
    private RadioButtonChangeListener listener;
    /**
     * Shared by the edit and delete buttons, so the implementer tells them apart by the View it is
     * passed.
     */
    private AdapterButtonClickListener adapterButtonClickListener;
    private SelectAddressListener selectAddressListener;

    public AddressListAdapter(Context context, List<AddressInfoBean> listData){
        this.context = context;
        this.listData = listData;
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
        // A null convertView means no recycled row is offered, so the layout is inflated and its
        // views are looked up once and cached in the tag; recycled rows skip the lookups.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_address_info, null);

            viewHolder.name = (TextView) convertView.findViewById(R.id.item_address_info_name);
            viewHolder.tel = (TextView) convertView.findViewById(R.id.item_address_info_tel);
            viewHolder.address = (TextView) convertView.findViewById(R.id.item_address_info_address);
            viewHolder.defult_rb = (RadioButton) convertView.findViewById(R.id.default_address_rb);
            viewHolder.defult_tv = (TextView) convertView.findViewById(R.id.default_address_tv);
            viewHolder.edit_btn = (Button) convertView.findViewById(R.id.item_address_info_edit_btn);
            viewHolder.delete_btn = (Button) convertView.findViewById(R.id.item_address_delete_btn);
            viewHolder.bg = convertView.findViewById(R.id.address_info_bg);
            viewHolder.free_card = (TextView) convertView.findViewById(R.id.item_address_info_free_card);
            viewHolder.edite_bg = convertView.findViewById(R.id.item_address_info_edit_ll);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AddressInfoBean addressInfoBean = listData.get(position);
        // sex is used directly as an index into Constant.SEXES, so it must be a valid index of
        // that array.
        viewHolder.name.setText(addressInfoBean.name + " " + Constant.SEXES[addressInfoBean.sex]);
        viewHolder.tel.setText(addressInfoBean.tel);
        // The four address parts are joined with no separator between them.
        viewHolder.address.setText(addressInfoBean.proname + addressInfoBean.cityname + addressInfoBean.areaname + addressInfoBean.address);
        // status 1 marks the default address: it checks the radio button and shows 默认地址; any other
        // status leaves it unchecked and shows the 设为默认地址 prompt.
        viewHolder.defult_rb.setChecked(addressInfoBean.status == 1);
        viewHolder.defult_tv.setText((addressInfoBean.status == 1) ? "默认地址" : "设为默认地址");

        // vip 0 shows the edit/delete area and hides free_card; any other value does the reverse.
        if(addressInfoBean.vip == 0){
            viewHolder.edite_bg.setVisibility(View.VISIBLE);
            viewHolder.free_card.setVisibility(View.GONE);
        } else {
            viewHolder.edite_bg.setVisibility(View.GONE);
            viewHolder.free_card.setVisibility(View.VISIBLE);
        }

        // Listeners are reattached on every bind, because a recycled row would otherwise keep the
        // position of the row it last showed.
        viewHolder.defult_rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onDefultChanged(position);
                }
            }
        });

        viewHolder.edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapterButtonClickListener != null){
                    adapterButtonClickListener.onHandleClick(v,position);
                }
            }
        });

        // Same callback as the edit button; here v is the delete button.
        viewHolder.delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapterButtonClickListener != null){
                    adapterButtonClickListener.onHandleClick(v,position);
                }
            }
        });
        // Tapping the row background reports this position as the chosen address.
        viewHolder.bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectAddressListener != null) {
                    selectAddressListener.onSelectAddress(position);
                }
            }
        });
        return convertView;
    }

    public void setRadioButtonChangeListener(RadioButtonChangeListener listener) {
        this.listener = listener;
    }

    public void setAdapterButtonClickListener(AdapterButtonClickListener listener) {
        this.adapterButtonClickListener = listener;
    }

    public void setSelectAddressListener(SelectAddressListener listener) {
        this.selectAddressListener = listener;
    }

    private class ViewHolder{
        public TextView name;
        public TextView tel;
        public TextView address;
        public RadioButton defult_rb;
        public TextView defult_tv;
        public Button edit_btn;
        public Button delete_btn;
        public View bg;
        public TextView free_card;
        public View edite_bg;
    }

    public interface RadioButtonChangeListener {
        void onDefultChanged(int position);
    }

    public interface AdapterButtonClickListener {
        void onHandleClick(View v, int position);
    }

    public interface SelectAddressListener {
        void onSelectAddress(int position);
    }
}

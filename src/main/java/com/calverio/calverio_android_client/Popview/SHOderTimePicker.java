/*
 * Builds a dialog with a date picker covering 14 days and a picker of delivery time slots, and
 * reports each choice to an optional listener as a combined label, a stamp string and the slot
 * text. The constructor fills both pickers through setData, which fills the date list and the map
 * from label to stamp and calls setTimeData for today. Picking a date looks up its stamp, rebuilds
 * the slots for that day and, when no slot is chosen, falls back to the first slot. The finish
 * button only closes the dialog, so results reach the listener only through the two selection
 * callbacks.
 */
package com.calverio.calverio_android_client.Popview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.calverio.calverio_android_client.PickerView.PickerView;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SHOderTimePicker implements View.OnClickListener {

    private SHOderTimePickerListener shOderTimePickerListener;

    /**
     * Number of date entries offered, counting today as entry 0.
     */
    private int DATECOUNT = 14;
    /**
     * 86400, one day in seconds; setData adds i times this to the current stamp to get entry i.
     */
    private int DAYLENGTH = 24 * 60 * 60;

    private Context context;
    private PickerView order_time_pick_date;
    private PickerView order_time_pick_time;
    private Button order_time_finish;
    private LayoutInflater inflater;
    private AlertDialog ad;
    private List<String> date_data;
    private List<String> time_data;
    /**
     * Maps each date label in date_data to its stamp as a decimal string; both selection callbacks
     * read the stamp back through this map.
     */
    private Map<String, String> map;

    /**
     * Last picked date label and slot text; date stays null until a date is picked, and picking a
     * date clears time.
     */
    private String date;
    private String time;

    public SHOderTimePicker(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        final View textEntryView = inflater.inflate(R.layout.sh_order_time_picker, null);
        order_time_pick_date = (PickerView) textEntryView.findViewById(R.id.order_time_pick_date);
        order_time_pick_time = (PickerView) textEntryView.findViewById(R.id.order_time_pick_time);
        setData();

        order_time_pick_date.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text, int position) {
                date = text;
                time = null;
                // The stamp string is parsed with Integer.parseInt, so it must fit in an int
                // before setTimeData widens it to long.
                String stamp = map.get(date);
                setTimeData(Integer.parseInt(stamp));

                if (shOderTimePickerListener != null) {
                    // The fallback matches the first slot that setTimeData put in the list: for
                    // today at hour 15 the list is 12:00~18:00, 18:00~21:00, 任意时间, so the size is
                    // 3 and time becomes 12:00~18:00.
                    if (time == null) {
                        if (time_data.size() == 1) {
                            time = "任意时间";
                        }
                        if (time_data.size() == 2) {
                            time = "18:00~21:00";
                        } else if (time_data.size() == 3) {
                            time = "12:00~18:00";
                        } else if (time_data.size() == 4) {
                            time = "08:00~12:00";
                        }
                    }
                    String total = date + " " + time;
                    shOderTimePickerListener.onSelectedTime(total, stamp, time);
                }


            }
        });
        order_time_pick_time.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text, int position) {
                time = text;
                if (shOderTimePickerListener != null) {
                    if (date == null) {
                        // With no date picked yet, takes the selected first entry (today).
                        date = date_data.get(0);
                    }
                    String total = date + " " + time;
                    String stamp = map.get(date);
                    shOderTimePickerListener.onSelectedTime(total, stamp, time);
                }


            }
        });
        order_time_finish = (Button) textEntryView.findViewById(R.id.order_time_finish);
        order_time_finish.setOnClickListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(textEntryView);
        ad = builder.create();
    }

    /**
     * Labels the first three days with fixed words and the rest with Utils.stamp2monthday, storing
     * each label's stamp in map, then loads today's slots and selects entry 0 of the date picker.
     */
    private void setData() {
        date_data = new ArrayList<>();
        map = new HashMap<>();
        long stamp = Utils.getCurrentStamp();
        for (int i = 0; i < DATECOUNT; i++) {
            // DAYLENGTH * i is int arithmetic; its largest value, 86400 * 13 = 1123200, fits
            // easily.
            long time = stamp + DAYLENGTH * i;
            if (i == 0) {
                date_data.add("今天");
                map.put("今天", String.valueOf(time));
            } else if (i == 1) {
                date_data.add("明天");
                map.put("明天", String.valueOf(time));
            } else if (i == 2) {
                date_data.add("后天");
                map.put("后天", String.valueOf(time));
            } else {
                date_data.add(Utils.stamp2monthday(time));
                map.put(Utils.stamp2monthday(time), String.valueOf(time));
            }
        }

        setTimeData(stamp);

        order_time_pick_date.setData(date_data);
        order_time_pick_date.setSelected(0);


    }

    /**
     * For today, a slot is kept only while the current hour is below its cutoff (11, 17, 20);
     * other days get all four slots; the time picker is then reset to entry 0.
     */
    private void setTimeData(long stamp) {
        time_data = new ArrayList<>();
        if (Utils.isToday(stamp)) {
            int hours = Utils.getCurrentHours(stamp);
            if (hours < 11) {
                time_data.add("08:00~12:00");
            }

            if (hours < 17) {
                time_data.add("12:00~18:00");
            }

            if (hours < 20) {
                time_data.add("18:00~21:00");
            }

            // 任意时间 is always present, so the list never empties and size 1 means every timed slot
            // has passed.
            time_data.add("任意时间");
        } else {
            time_data.add("08:00~12:00");
            time_data.add("12:00~18:00");
            time_data.add("18:00~21:00");
            time_data.add("任意时间");
        }
        order_time_pick_time.setData(time_data);
        order_time_pick_time.setSelected(0);
    }

    public void show() {
        ad.show();
    }

    public void setListener(SHOderTimePickerListener listener) {
        shOderTimePickerListener = listener;
    }

    /**
     * Only the finish button registers this listener; it closes the dialog without calling the
     * picker listener.
     */
    @Override
    public void onClick(View v) {
        ad.dismiss();
    }

    /**
     * The second argument receives the stamp string from map, not the date label.
     */
    public interface SHOderTimePickerListener {
        void onSelectedTime(String total, String date, String time);
    }
}

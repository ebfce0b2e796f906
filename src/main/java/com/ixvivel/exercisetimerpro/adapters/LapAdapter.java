/*
 * Binds a list of Lap objects to list_laps_item rows for a ListView. getCount and getItem read the
 * list passed to the constructor. getView fills three text views per row: the lap's 1-based
 * number, taken from its position, then the lap's own time and its running total, both as the Lap
 * formats them.
 */
package com.ixvivel.exercisetimerpro.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivel.exercisetimerpro.R;
import com.ixvivel.exercisetimerpro.entities.Lap;

import java.util.List;

/**
 * Rows show a lap's number, its own time and the running total, under the columns of
 * list_laps_header.
 */
public class LapAdapter extends BaseAdapter {

    private Activity context;
    private List<Lap> laps;
    /**
     * Created on the first getView call from the activity's system service, then kept for later
     * rows.
     */
    private LayoutInflater inflater;

    public LapAdapter(Activity context, List<Lap> laps) {
        this.context = context;
        this.laps = laps;
    }

    @Override
    public int getCount() {
        return laps.size();
    }

    @Override
    public Object getItem(int position) {
        return laps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as it is and only a missing one is inflated; the three setText
        // calls below overwrite whatever the row showed before.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_laps_item, null);

        Lap lap = laps.get(position);
        ((TextView) convertView.findViewById(R.id.lap_number_textview)).setText(String.valueOf(position + 1));
        ((TextView) convertView.findViewById(R.id.lap_time_textview)).setText(lap.getTimeString());
        ((TextView) convertView.findViewById(R.id.total_time_textview)).setText(lap.getTotalLapTime());

        return convertView;
    }
}

/*
 * Binds a list of AlarmAll records to RecyclerView rows, one row per element. onCreateViewHolder
 * inflates the row layout and the holder looks up its five text views once; onBindViewHolder takes
 * the item at the given position and copies its fields into those views. The adapter keeps the
 * list reference it is given, so later changes to that list appear once the caller notifies the
 * adapter.
 */
package com.belteto.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belteto.R;
import com.belteto.container.AlarmAll;

import java.util.ArrayList;

public class AdapterAlarmAll extends RecyclerView.Adapter<AdapterAlarmAll.AlarmAllViewHolder>{
    /**
     * getItemCount reads datos.size(), so a null list given to the constructor fails on the first
     * count.
     */
    private ArrayList<AlarmAll> datos;

    public AdapterAlarmAll(ArrayList<AlarmAll> datos){
        this.datos = datos;
    }

    @Override
    public AlarmAllViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout parameters.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listtem_alarm_all, viewGroup, false);
        return new AlarmAllViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AlarmAllViewHolder viewHolder, int pos) {
        AlarmAll item = datos.get(pos);
        viewHolder.bindAlarmAll(item);
    }

    @Override
    public int getItemCount() {
        return datos.size();
    }

    public static class AlarmAllViewHolder extends RecyclerView.ViewHolder{

        private TextView txtAlarmtext;
        private TextView txtDate;
        private TextView txtDate_sf;
        private TextView txtImeino;
        private TextView txtPlate;

        public AlarmAllViewHolder(View itemView) {
            super(itemView);

            // Views are looked up once per holder and reused each time the row is rebound.
            txtAlarmtext = itemView.findViewById(R.id.item_alarm_alarmtext);
            txtDate = itemView.findViewById(R.id.item_alarm_date);
            txtDate_sf = itemView.findViewById(R.id.item_alarm_date_sf);
            txtImeino = itemView.findViewById(R.id.item_alarm_imeino);
            txtPlate = itemView.findViewById(R.id.item_alarm_plate);
        }

        /**
         * Every text field is overwritten on each bind, so a recycled row shows none of its
         * previous item's text.
         */
        public void bindAlarmAll(AlarmAll alarmAll) {
            txtAlarmtext.setText(alarmAll.getAlarmtext());
            txtDate.setText(alarmAll.getDate());
            txtDate_sf.setText(alarmAll.getDate_sf());
            txtImeino.setText(alarmAll.getImeino());
            txtPlate.setText(alarmAll.getPlate());
        }
    }
}

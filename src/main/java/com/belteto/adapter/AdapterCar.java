/*
 * Binds Car records to clickable RecyclerView rows and shows an engine-state icon on each row.
 * Each inflated row gets the adapter as its click listener, and onClick passes the clicked row
 * view to the listener registered through setOnClickListener, doing nothing if none is set.
 * CarViewHolder caches its views once, and bindCar copies the car's fields and then picks the icon
 * from the engine text.
 */
package com.belteto.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belteto.R;
import com.belteto.container.Car;

import java.util.ArrayList;

public class AdapterCar extends RecyclerView.Adapter<AdapterCar.CarViewHolder> implements View.OnClickListener {
    private ArrayList<Car> datos;
    private View.OnClickListener listener;

    public AdapterCar(ArrayList<Car> datos){
        this.datos = datos;
    }

    @Override
    public CarViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listtem_car, viewGroup, false);

        // The listener is attached when the row is created, not when it is bound, so it stays in
        // place across recycling; the receiver gets the row View and must work out the position
        // from it.
        itemView.setOnClickListener(this);
        return new CarViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CarViewHolder viewHolder, int pos) {
        Car item = datos.get(pos);
        viewHolder.bindCar(item);
    }

    @Override
    public int getItemCount() {
        return datos.size();
    }

    /**
     * Can be called before or after rows exist, because onClick reads this field at the moment of
     * each click.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if(listener != null){
            listener.onClick(v);
        }
    }

    public static class CarViewHolder extends RecyclerView.ViewHolder{

        private TextView txtDate;
        private TextView txtEngine;
        private ImageView imgEngine;
        private TextView txtImeino;
        private TextView txtPlate;
        private TextView txtSimno;
        private TextView txtTeam;
        private TextView txtId;


        public CarViewHolder(View itemView) {
            super(itemView);

            txtDate = itemView.findViewById(R.id.item_car_date);
            txtEngine = itemView.findViewById(R.id.item_car_engine);
            imgEngine = itemView.findViewById(R.id.item_car_image);
            txtImeino = itemView.findViewById(R.id.item_car_imeino);
            txtPlate = itemView.findViewById(R.id.item_car_plate);
            txtSimno = itemView.findViewById(R.id.item_car_simno);
            txtTeam = itemView.findViewById(R.id.item_car_team);
            txtId = itemView.findViewById(R.id.item_car_id);
        }

        /**
         * Row text is replaced on every bind, so recycled rows never keep an earlier car's values.
         */
        public void bindCar(Car car) {
            txtDate.setText(car.getDate());
            txtEngine.setText(car.getEngine());
            txtImeino.setText(car.getImeino());
            txtPlate.setText(car.getPlate());
            txtSimno.setText(car.getSimno());
            txtTeam.setText(car.getTeam());
            txtId.setText(car.getCarid());
            // Compares the text just set from the car, so engine "0", "1" and "2" select the off,
            // on and run icons; any other value leaves the icon as it was in the layout or from
            // this row's previous bind.
            if(txtEngine.getText().equals("0")){imgEngine.setImageResource(R.drawable.ic_car_sts_off);}
            else if(txtEngine.getText().equals("1")){imgEngine.setImageResource(R.drawable.ic_car_sts_on);}
            else if(txtEngine.getText().equals("2")){imgEngine.setImageResource(R.drawable.ic_car_sts_run);}
        }
    }
}

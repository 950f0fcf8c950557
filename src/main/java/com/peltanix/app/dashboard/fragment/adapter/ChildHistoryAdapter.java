/*
 * Lists a child's pick-up and drop-off history, one row per HistoryParams entry. Each row shows
 * the entry's date, two times and the address given to the constructor. A row shows the drop-off
 * leg's times when that entry's pickup route is marked completed, and the pickup leg's times
 * otherwise.
 */
package com.peltanix.app.dashboard.fragment.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltanix.app.R;
import com.peltanix.app.param.HistoryParams;
import com.peltanix.app.utils.Util;

import java.util.List;

public class ChildHistoryAdapter extends RecyclerView.Adapter<ChildHistoryAdapter.MyViewHolder> {
    private List<HistoryParams> pickDropData;
    private String address;
    public ChildHistoryAdapter(@NonNull Context context, List<HistoryParams> pickDropData, String address) {
        this.pickDropData = pickDropData;
        this.address=address;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_child_history, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int pos) {
        // Dates arrive as year-month-day and are shown as month-day-year.
        holder.txt_date.setText(Util.ChangeDateFormat(pickDropData.get(pos).getDate(),"yyyy-MM-dd","MM-dd-yyyy"));

        // Any exception in the completed-route check falls back to the pickup-leg times, just as a
        // value other than 1 does.
        try{
            if(pickDropData.get(pos).getIsPickupRootCompleted()==1){
                holder.txt_pickupDropOff_time.setText(pickDropData.get(pos).getDropoff_pickup_time()+"\n"+pickDropData.get(pos).getDropoff_time());
            }else{
                holder.txt_pickupDropOff_time.setText(pickDropData.get(pos).getPickup_time()+"\n"+pickDropData.get(pos).getPickup_dropoff_time());

            }
        }catch (Exception e){
            holder.txt_pickupDropOff_time.setText(pickDropData.get(pos).getPickup_time()+"\n"+pickDropData.get(pos).getPickup_dropoff_time());

        }

        // Concatenating a null time gives the text "null". Removing it means a pickup of "07:30"
        // with no second time shows "07:30" followed by an empty line.
        String pickDropTime=holder.txt_pickupDropOff_time.getText().toString().replace("null","");
        holder.txt_pickupDropOff_time.setText(pickDropTime);
        // Every row gets the one address passed to the constructor.
        holder.txt_address.setText(address);
    }

    @Override
    public int getItemCount() {
        return pickDropData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_date,txt_pickupDropOff_time,txt_address;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_date = (TextView) itemView.findViewById(R.id.txt_date);
            txt_pickupDropOff_time = (TextView) itemView.findViewById(R.id.txt_pickupDropOff_time);
            txt_address = (TextView) itemView.findViewById(R.id.txt_address);
        }
    }
}

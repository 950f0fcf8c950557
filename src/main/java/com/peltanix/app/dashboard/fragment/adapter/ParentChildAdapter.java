/*
 * Lists a parent's children, one row each, with name, school address, and the times and date from
 * the child's pick/drop entries, plus a live tracking button. Pressing the button passes the row
 * position and the list of positions that showed the button to the mCallBack given to the
 * constructor. Times and date come from the last entry in getPickDropData, while the button rule
 * reads the first entry. Which leg is shown depends on getIsPickupRootCompleted.
 */
package com.peltanix.app.dashboard.fragment.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.peltanix.app.R;
import com.peltanix.app.param.response.ParentChildResponse.ParentChildData;
import com.peltanix.app.param.response.ParentChildResponse.PickDropData;
import com.peltanix.app.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ParentChildAdapter extends RecyclerView.Adapter<ParentChildAdapter.MyViewHolder> {
    private List<ParentChildData> parentChildData;
    /**
     * Receives button presses; set once in the constructor.
     */
    private mCallBack callBack;
    // Positions of items whose live tracking button was shown
    private List<Integer> integerList=new ArrayList<>();

    /**
     * Implemented by the owner of the list to react to a live tracking press.
     */
    public static interface mCallBack {
        void getInfo(int pos, List<Integer> integers);
    }

    public ParentChildAdapter(@NonNull Context context, mCallBack callBack, List<ParentChildData> parentChildData) {
        this.callBack=callBack;
        this.parentChildData = parentChildData;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_parent_child, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int pos) {

        // The listener reads the position when pressed, not when bound, so a row that has moved
        // still reports where it is now.
        holder.btn_liveTracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the shared list itself, so the callback also sees positions added by
                // later binds.
                ParentChildAdapter.this.callBack.getInfo(holder.getAdapterPosition(),integerList);
            }
        });

        holder.txt_childName.setText(parentChildData.get(holder.getAdapterPosition()).getFirstName()+" "+parentChildData.get(holder.getAdapterPosition()).getLastName());



        try{
            parentChildData.get(holder.getAdapterPosition()).getIsRouteBegin();
        }catch (Exception e){}

        try{
            parentChildData.get(holder.getAdapterPosition()).getIsRouteComplete();
        }catch (Exception e){}


        holder.txt_schoolAddress.setText(parentChildData.get(holder.getAdapterPosition()).getSchoolAddress());

        // With no pick/drop entries, the button hides and the time and date fields are emptied,
        // so that a recycled row shows nothing of another child.
        if (parentChildData.get(holder.getAdapterPosition()).getPickDropData().size()>0) {

            try {
                // With the pickup route marked completed, the row shows the drop-off leg. The
                // button appears only when the first entry's drop-off is marked picked up (value
                // 1) and its drop-off time is empty or null.
                if (parentChildData.get(holder.getAdapterPosition()).getIsPickupRootCompleted() == 1) {
                    try {
                        if (parentChildData.get(holder.getAdapterPosition()).getPickDropData().get(0).getIsDropOffPickedUp() == 1 && ("".equals(parentChildData.get(holder.getAdapterPosition()).getPickDropData().get(0).getDropoffTime()) || parentChildData.get(holder.getAdapterPosition()).getPickDropData().get(0).getDropoffTime() == null)) {

                            holder.btn_liveTracking.setVisibility(View.VISIBLE);
                            // Appended on each bind that shows the button; nothing in this adapter
                            // removes entries, so a row bound twice is listed twice.
                            integerList.add(holder.getAdapterPosition());
                        } else {
                            holder.btn_liveTracking.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        holder.btn_liveTracking.setVisibility(View.GONE);
                    }

                    // Both times come from the last entry, so a child with several entries shows
                    // the latest one.
                    holder.txt_timePickup.setText(parentChildData.get(holder.getAdapterPosition()).getPickDropData().get(parentChildData.get(holder.getAdapterPosition()).getPickDropData().size() - 1).getDropoff_pickup_time());
                    holder.txt_timeDropOff.setText(parentChildData.get(holder.getAdapterPosition()).getPickDropData().get(parentChildData.get(holder.getAdapterPosition()).getPickDropData().size() - 1).getDropoffTime());


                } else {
                    holder.txt_timePickup.setText(parentChildData.get(holder.getAdapterPosition()).getPickDropData().get(parentChildData.get(holder.getAdapterPosition()).getPickDropData().size() - 1).getPickupTime());
                    holder.txt_timeDropOff.setText(parentChildData.get(holder.getAdapterPosition()).getPickDropData().get(parentChildData.get(holder.getAdapterPosition()).getPickDropData().size() - 1).getPickup_dropoff_time());
                    try {
                        // && binds tighter than ||, so the button hides when the first entry
                        // already has a pickup drop-off time, or when its pickup time is empty.
                        // For example, a pickup of "07:30" with a null drop-off time shows the
                        // button.
                        if(parentChildData.get(holder.getAdapterPosition()).getPickDropData().get(0).getPickup_dropoff_time()!=null && !"".equals(parentChildData.get(holder.getAdapterPosition()).getPickDropData().get(0).getPickup_dropoff_time()) || "".equals(parentChildData.get(holder.getAdapterPosition()).getPickDropData().get(0).getPickupTime())){
                            holder.btn_liveTracking.setVisibility(View.GONE);
                        }else{
                            holder.btn_liveTracking.setVisibility(View.VISIBLE);
                            integerList.add(holder.getAdapterPosition());
                        }
                    } catch (Exception e) {
                        holder.btn_liveTracking.setVisibility(View.GONE);
                    }
                }

            } catch (Exception e) {
                // Reached when anything in the branch above throws; the pickup-leg times and
                // button rule are applied again from the start here.
                try {
                    holder.txt_timePickup.setText(parentChildData.get(holder.getAdapterPosition()).getPickDropData().get(parentChildData.get(holder.getAdapterPosition()).getPickDropData().size() - 1).getPickupTime());
                    holder.txt_timeDropOff.setText(parentChildData.get(holder.getAdapterPosition()).getPickDropData().get(parentChildData.get(holder.getAdapterPosition()).getPickDropData().size() - 1).getPickup_dropoff_time());

                    try {
                        if(parentChildData.get(holder.getAdapterPosition()).getPickDropData().get(0).getPickup_dropoff_time()!=null && !"".equals(parentChildData.get(holder.getAdapterPosition()).getPickDropData().get(0).getPickup_dropoff_time()) || "".equals(parentChildData.get(holder.getAdapterPosition()).getPickDropData().get(0).getPickupTime())){
                            holder.btn_liveTracking.setVisibility(View.GONE);
                        }else{
                            holder.btn_liveTracking.setVisibility(View.VISIBLE);
                            integerList.add(holder.getAdapterPosition());
                        }
                    } catch (Exception e1) {
                        holder.btn_liveTracking.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    try {
                        ex.getMessage();
                    } catch (Exception e1) {
                    }
                }
            }

            // Shows the date of the last entry, reordered from year-month-day to month-day-year.
            holder.txt_lastDate.setText(Util.ChangeDateFormat(parentChildData.get(holder.getAdapterPosition()).getPickDropData().get(parentChildData.get(holder.getAdapterPosition()).getPickDropData().size() - 1).getDate(), "yyyy-MM-dd","MM-dd-yyyy"));
        }else{
            holder.btn_liveTracking.setVisibility(View.GONE);
            holder.txt_timePickup.setText("");
            holder.txt_timeDropOff.setText("");
            holder.txt_lastDate.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return parentChildData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private Button  btn_liveTracking;
        private TextView txt_childName, txt_lastDate,txt_timePickup, txt_timeDropOff,txt_schoolAddress;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            // Views are looked up once per holder and reused each time the row is rebound.
            btn_liveTracking=(Button)itemView.findViewById(R.id.btn_liveTracking);
            txt_childName = (TextView) itemView.findViewById(R.id.txt_childName);
            txt_lastDate = (TextView) itemView.findViewById(R.id.txt_lastDate);
            txt_timePickup = (TextView) itemView.findViewById(R.id.txt_timePickup);
            txt_timeDropOff = (TextView) itemView.findViewById(R.id.txt_timeDropOff);
            txt_schoolAddress=(TextView)itemView.findViewById(R.id.txt_schoolAddress);
        }
    }
}

/*
 * Shows a list of addresses, each row holding the address text and a nested vertical list of the
 * children at that address, drawn by a ChildrenAdapter. The callback and the two route flags are
 * handed to every nested adapter, so they reach each child row. updateObject and updateList change
 * the shared flag or the list and then rebind all rows, and every rebind builds new nested
 * adapters that carry the current values.
 */
package com.peltanix.app.dashboard.activity.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltanix.app.R;
import com.peltanix.app.param.response.getChild.Address;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.MyViewHolder> {
    private Activity context;
    private List<Address> addressList;
    /**
     * Passed on to each ChildrenAdapter.
     */
    private ChildrenAdapter.mCallBack callBack;
    /**
     * Both route flags are passed to every nested ChildrenAdapter; updateObject changes the first.
     */
    private String isBeginRoute="";
    /**
     * Handed unchanged to the nested adapters; nothing here changes it after construction.
     */
    private String PickupRootCompleted;

    /**
     * The list is kept by reference, so changes made to it elsewhere show only after a notify
     * call.
     */
    public AddressAdapter(@NonNull Activity context, List<Address> addressList, ChildrenAdapter.mCallBack callBack,String isBeginRoute,String PickupRootCompleted) {
        this.context = context;
        this.addressList = addressList;
        this.callBack  = callBack;
        this.isBeginRoute=isBeginRoute;
        this.PickupRootCompleted=PickupRootCompleted;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.items_address, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int pos) {
        // pos indexes addressList directly, so the list size must match what getItemCount last
        // reported.
        myViewHolder.txt_address.setText(addressList.get(pos).getAddress());
        myViewHolder.rcv_children.setItemAnimator(new DefaultItemAnimator());
        // Fixed to vertical scrolling, with horizontal scrolling turned off, for the nested
        // children list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        myViewHolder.rcv_children.setLayoutManager(linearLayoutManager);
        // A new ChildrenAdapter is built on every bind.
        ChildrenAdapter childrenAdapter = new ChildrenAdapter(context, addressList.get(pos).getChildren(), callBack,isBeginRoute,PickupRootCompleted);
        myViewHolder.rcv_children.setAdapter(childrenAdapter);
    }

    @Override
    public int getItemCount() {
        // Counts address rows only; children are counted by each nested adapter.
        return addressList.size();
    }

    /**
     * Keeps the address text and nested list views found once, so binding does not look them up
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_address;
        private RecyclerView rcv_children;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            rcv_children = (RecyclerView) itemView.findViewById(R.id.rcv_children);
            txt_address = (TextView) itemView.findViewById(R.id.txt_address);
        }
    }
    /**
     * Keeps the new route flag for every row, and rebinds the rows so that each nested
     * ChildrenAdapter gets it.
     */
    public void updateObject(boolean isRouteBegins) {
        // For example, updateObject(true) stores "1", and every ChildrenAdapter built on the next
        // bind receives "1".
        isBeginRoute = isRouteBegins ? "1" : "0";
        notifyDataSetChanged();
    }
    /**
     * Replaces the list reference as a whole and redraws every row; no per-item change is
     * signalled, so no item animations run.
     */
    public void updateList(List<Address> addressList) {
        this.addressList = addressList;
        notifyDataSetChanged();
    }
}

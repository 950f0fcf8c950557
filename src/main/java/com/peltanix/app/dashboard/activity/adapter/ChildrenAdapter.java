/*
 * Shows a list of children, each row with the child's name, a pick-up button and a drop-off
 * button, and records confirmed pick-ups and drop-offs. The constructor turns two "1"/other
 * strings into the route-begun flag and the pick-up-leg-completed flag. onBindViewHolder colours
 * each button blue (still to do) or grey (done) from the child's data, and adds the ids of
 * finished actions to pickedChild and droppedChild. The click handlers check the route flag and
 * those lists, then call showActionAlert. On confirmation it reports to mCallBack.updateInfo,
 * greys the button, records the id and stamps the time on the Child.
 */
package com.peltanix.app.dashboard.activity.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltanix.app.R;
import com.peltanix.app.param.response.getChild.Child;
import com.peltanix.app.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ChildrenAdapter extends RecyclerView.Adapter<ChildrenAdapter.MyViewHolder> {

    /**
     * Rows being shown; replaced by updateList, and showActionAlert writes pick-up and drop-off
     * times back into these objects.
     */
    private List<Child> childsList;
    /**
     * One builder serves every confirmation dialog; showActionAlert resets the title, message and
     * both buttons before each create, so earlier listeners are replaced.
     */
    private AlertDialog.Builder builder;
    private Activity activity;
    private mCallBack callBack;
    /**
     * Ids of children whose pick-up is done, added while binding and after a confirmed pick-up;
     * the pick-up tap opens no dialog for an id found here.
     */
    private List<String> pickedChild = new ArrayList<>();
    /**
     * Ids of children whose drop-off is done, filled the same way; the drop-off tap opens no
     * dialog for an id found here.
     */
    private List<String> droppedChild = new ArrayList<>();
    private String isBeginRoute;
    /**
     * "1" means the pick-up leg is finished, so the drop-off button is shown and judged by
     * getIsDropOffPickedUp; it must not be null, since equalsIgnoreCase is called on it.
     */
    private String PickupRootCompleted;
    int isPickedUpDropOff = 0;
    /**
     * Static, so it is shared by every adapter instance; the click handlers read it at tap time,
     * so a change through updateObject applies on the next tap without rebinding.
     */
    public static boolean isRouteBegins;

    public ChildrenAdapter(Activity mContext, List<Child> childsList, mCallBack callBack, String isBeginRoute, String PickupRootCompleted) {
        this.childsList = childsList;
        this.callBack = callBack;
        this.isBeginRoute = isBeginRoute;
        this.PickupRootCompleted = PickupRootCompleted;
        this.activity = mContext;
        builder = new AlertDialog.Builder(mContext);

        // Only "1" begins the route; for example "0" or "" leaves the taps showing the "begin the
        // route" alert. A null value would throw here.
        if (isBeginRoute.equalsIgnoreCase("1")) {
            isRouteBegins = true;
        } else
            isRouteBegins = false;
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_children, parent, false);

        return new MyViewHolder(itemView);

    }

    /**
     * Caches the name text, the two button layouts and their labels from item_children, so binding
     * does no lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_childrenName;
        private TextView txt_pickedUp;
        private LinearLayout ll_pickedUp, ll_parent;
        private LinearLayout ll_droppedOff;
        private TextView txt_droppedOff;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            txt_childrenName = (TextView) itemView.findViewById(R.id.txt_childrenName);
            txt_pickedUp = (TextView) itemView.findViewById(R.id.txt_pickedUp);
            ll_pickedUp = (LinearLayout) itemView.findViewById(R.id.ll_pickedUp);
            ll_parent = (LinearLayout) itemView.findViewById(R.id.ll_parent);
            ll_droppedOff = (LinearLayout) itemView.findViewById(R.id.ll_droppedOff);
            txt_droppedOff = (TextView) itemView.findViewById(R.id.txt_droppedOff);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int pos) {

        holder.txt_childrenName.setText(childsList.get(pos).getFirstName() + " " + childsList.get(pos).getLastName());
        // Pick-up tap: until the route begins, only an alert is shown; afterwards the confirmation
        // opens unless the child is already in pickedChild.
        holder.ll_pickedUp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (isRouteBegins == false) {
                    final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.setTitle("Alert");
                    alert.setCancelable(false);
                    alert.setMessage("Please begin the route first.");
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {

                        }
                    });
                    alert.show();
                    // Returning here keeps the confirmation dialog from stacking on top of the
                    // alert.
                    return;
                }
                if (!pickedChild.contains(childsList.get(pos).getChildId())) {
                    showActionAlert(holder, pos, true);
                }
            }
        });
        // A drop-off is allowed only after a pick-up. On the finished pick-up leg that means
        // getIsDropOffPickedUp() == 1; otherwise the child needs a non-empty pickup time, e.g.
        // "08:15 AM" allows it, and null or "" ignores the tap.
        holder.ll_droppedOff.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Any exception thrown while checking is caught below, so the tap then does
                // nothing.
                try {
                    if (PickupRootCompleted.equalsIgnoreCase("1")) {
                        if (childsList.get(pos).getIsDropOffPickedUp() == 1) {
                            if (isRouteBegins == false) {
                                final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                                alert.setTitle("Alert");
                                alert.setCancelable(false);
                                alert.setMessage("Please begin the route first.");
                                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int which) {

                                    }
                                });
                                alert.show();
                                return;
                            }
                            if (!droppedChild.contains(childsList.get(pos).getChildId())) {
                                showActionAlert(holder, pos, false);
                            }
                        }
                    } else {
                        if (childsList.get(pos).getPickupTime() != null && !childsList.get(pos).getPickupTime().isEmpty()) {
                            if (isRouteBegins == false) {
                                final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                                alert.setTitle("Alert");
                                alert.setCancelable(false);
                                alert.setMessage("Please begin the route first.");
                                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int which) {

                                    }
                                });
                                alert.show();
                                return;
                            }
                            if (!droppedChild.contains(childsList.get(pos).getChildId())) {
                                showActionAlert(holder, pos, false);
                            }
                        }
                    }
                } catch (Exception ex) {

                }
            }
        });
        // A name tap sends isNameClick = true with the row's Child; isPickUp is always true on
        // this path.
        holder.txt_childrenName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                callBack.updateInfo(pos, true, childsList.get(pos), true);
            }
        });

        // Styling rule for the finished pick-up leg: the drop-off button is shown, pick-up stays
        // blue while getIsDropOffPickedUp() is 0, and drop-off turns grey once a dropoff time is
        // present.
        if (PickupRootCompleted.equalsIgnoreCase("1")) {
            holder.ll_droppedOff.setVisibility(View.VISIBLE);

            if (childsList.get(pos).getIsDropOffPickedUp() == 0) {
                holder.ll_pickedUp.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_outer_blue));
                holder.txt_pickedUp.setTextColor(ContextCompat.getColor(activity, R.color.colorBlue));
            } else {

                // Binding also records the id, so a later tap on this greyed button skips the
                // confirmation.
                pickedChild.add(childsList.get(pos).getChildId().toString());
                holder.ll_pickedUp.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_gery3));
                holder.txt_pickedUp.setTextColor(ContextCompat.getColor(activity, R.color.colorDarkGrey));

                if (childsList.get(pos).getDropoffTime() == null || childsList.get(pos).getDropoffTime().isEmpty()) {
                    holder.ll_droppedOff.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_outer_blue));
                    holder.txt_droppedOff.setTextColor(ContextCompat.getColor(activity, R.color.colorBlue));

                } else {
                    droppedChild.add(childsList.get(pos).getChildId().toString());
                    holder.ll_droppedOff.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_gery3));
                    holder.txt_droppedOff.setTextColor(ContextCompat.getColor(activity, R.color.colorDarkGrey));

                }
            }
        } else {
            // Other leg: no pickup time means pick-up blue and drop-off grey. With a pickup time
            // and getIsPickedUpDropOff() == 1, both are grey and both ids are recorded. Otherwise
            // pick-up is grey and drop-off blue.
            if (childsList.get(pos).getPickupTime() == null || childsList.get(pos).getPickupTime().isEmpty()) {
                holder.ll_pickedUp.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_outer_blue));
                holder.txt_pickedUp.setTextColor(ContextCompat.getColor(activity, R.color.colorBlue));

                holder.ll_droppedOff.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_gery3));
                holder.txt_droppedOff.setTextColor(ContextCompat.getColor(activity, R.color.colorDarkGrey));
            } else {

                if (childsList.get(pos).getIsPickedUpDropOff() == 1) {


            holder.ll_pickedUp.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_gery3));
            holder.txt_pickedUp.setTextColor(ContextCompat.getColor(activity, R.color.colorDarkGrey));

            holder.ll_droppedOff.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_gery3));
            holder.txt_droppedOff.setTextColor(ContextCompat.getColor(activity, R.color.colorDarkGrey));

                    pickedChild.add(childsList.get(pos).getChildId().toString());
                    droppedChild.add(childsList.get(pos).getChildId().toString());
        } else {
            // Picked up but not yet dropped off: only the drop-off button stays actionable.
            holder.ll_pickedUp.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_gery3));
            holder.txt_pickedUp.setTextColor(ContextCompat.getColor(activity, R.color.colorDarkGrey));

            pickedChild.add(childsList.get(pos).getChildId().toString());

            holder.ll_droppedOff.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_outer_blue));
            holder.txt_droppedOff.setTextColor(ContextCompat.getColor(activity, R.color.colorBlue));

                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return childsList.size();
    }

    /**
     * isPicked chooses the message and, on YES, which button turns grey, which id list grows and
     * which time field is set.
     */
    private void showActionAlert(final MyViewHolder holder, final int pos, final boolean isPicked) {
        builder.setTitle("Confirm");
        if (isPicked) {
            builder.setMessage("Do you want to confirm you’ve picked this child up?");
        } else {
            builder.setMessage("Do you want to confirm you’ve dropped this child off?");
        }
        builder.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        // The callback gets isNameClick = false. The confirmed action's button
                        // turns grey and the id goes into its list.
                        callBack.updateInfo(pos, false, childsList.get(pos), isPicked);
                        if (isPicked) {
                            holder.ll_pickedUp.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_gery3));
                            holder.txt_pickedUp.setTextColor(ContextCompat.getColor(activity, R.color.colorDarkGrey));
                            pickedChild.add(childsList.get(pos).getChildId().toString());
                            // The current time is cut from "MM-dd-yyyy hh:mm a" down to "hh:mm a",
                            // keeping hour, minute and AM/PM. Setting pickupTime here also lets
                            // the drop-off tap pass its pickup-time check before any rebind.
                            childsList.get(pos).setPickupTime(Util.ChangeDateFormat(Util.FetchCurrentDate(), "MM-dd-yyyy hh:mm a", "hh:mm a"));
                        } else {
                            holder.ll_droppedOff.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_gery3));
                            holder.txt_droppedOff.setTextColor(ContextCompat.getColor(activity, R.color.colorDarkGrey));
                            droppedChild.add(childsList.get(pos).getChildId().toString());
                            // The drop-off time is stored in the same "hh:mm a" form.
                            childsList.get(pos).setDropoffTime(Util.ChangeDateFormat(Util.FetchCurrentDate(), "MM-dd-yyyy hh:mm a", "hh:mm a"));
                        }
                    }
                });

        // NO only closes the dialog; nothing is reported or recorded, and the button stays blue.
        builder.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Swaps in the new list and rebinds every row; pickedChild and droppedChild are not cleared,
     * so ids recorded earlier still block their dialogs.
     */
    public void updateList(List<Child> childsList) {
        this.childsList = childsList;
        notifyDataSetChanged();
    }
    /**
     * Updates only the static flag; visible rows are not redrawn.
     */
    public  void updateObject(boolean _isRouteBegin )
    {
        isRouteBegins = _isRouteBegin;
    }
    /**
     * Receives the row position, whether the name (true) or a confirmed action (false) caused the
     * call, the Child, and whether that action was a pick-up.
     */
    public interface mCallBack {
        public void updateInfo(int position, boolean isNameClick, Child obj, boolean isPickUp);
    }
}

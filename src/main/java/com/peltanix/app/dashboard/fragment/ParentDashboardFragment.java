/*
 * Shows a parent's children for today. getParentChild posts the parent id and the date from
 * Util.FetchCurrentDate3 with the bearer token, blocking touches until dispatchString answers. A
 * positive reply is stored in parentChildDataArrayList and shown through a ParentChildAdapter that
 * gets this fragment as its callback. A tap in the list comes back through getInfo, which reads
 * the same list by position, so the adapter and the list must come from the same reply.
 */
package com.peltanix.app.dashboard.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.peltanix.app.R;
import com.peltanix.app.backend.API;
import com.peltanix.app.backend.OnResultReceived;
import com.peltanix.app.backend.RequestSource;
import com.peltanix.app.dashboard.activity.LiveTrackingActivity;
import com.peltanix.app.dashboard.fragment.adapter.ParentChildAdapter;
import com.peltanix.app.param.request.ParentChildrenRequest;
import com.peltanix.app.param.response.ParentChildResponse.ParentChild;
import com.peltanix.app.param.response.ParentChildResponse.ParentChildData;
import com.peltanix.app.processor.PostApiClient;
import com.peltanix.app.utils.Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The parent's home: today's state of each child, with live tracking for a leg under way.
 */
public class ParentDashboardFragment extends Fragment implements OnResultReceived, ParentChildAdapter.mCallBack {
    private View views;
    private ProgressBar progressbar;
    private RecyclerView rcv_children;
    private OnResultReceived onResultReceived;
    private Context mContext;
    private Gson gson;
    /**
     * Set only by a reply with a positive ReturnCode and null before that; getInfo indexes it by
     * adapter position.
     */
    private List<ParentChildData> parentChildDataArrayList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        views = inflater.inflate(R.layout.fragment_parent_dashboard, container, false);
        return views;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onResultReceived = this;
        mContext = getActivity();
        gson = new Gson();
        progressbar = (ProgressBar) views.findViewById(R.id.progressbar);
        rcv_children = (RecyclerView) views.findViewById(R.id.rcv_children);
        rcv_children.setLayoutManager(new LinearLayoutManager(getActivity()));
        getParentChild();
    }

    private void getParentChild() {
        ParentChildrenRequest parentChildrenRequest = new ParentChildrenRequest();
        parentChildrenRequest.setDate(Util.FetchCurrentDate3());
        // Util.getId is parsed as an int before the progress bar and touch block are set. A
        // non-numeric id therefore throws NumberFormatException while the screen is still usable.
        parentChildrenRequest.setParentId(Integer.parseInt(Util.getId(getActivity())));
        progressbar.setVisibility(View.VISIBLE);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        String jsonString = gson.toJson(parentChildrenRequest, ParentChildrenRequest.class);
        PostApiClient oInsertUpdateApi = new PostApiClient(onResultReceived);
        oInsertUpdateApi.setRequestSource(RequestSource.ParentChildren);
        oInsertUpdateApi.executePostRequestWithToken(API.fParentChildren(), jsonString, "Bearer " + Util.getToken(getActivity()));
    }

    @Override
    public void dispatchString(RequestSource from, final String what) {
        // A reply that comes after the screen was closed has nothing left to show.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressbar.setVisibility(View.GONE);
                switch (what) {
                    case "-2":
                    case "-3":
                        // The only message this screen shows; every other failure below is silent.
                        Toast.makeText(mContext, "Network error!.Please make sure your internet working properly.", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        try {
                            // A reply that is not JSON fails in the JSONObject constructor. Valid
                            // JSON is turned back into a string and mapped by Gson.
                            ParentChild obj = gson.fromJson(new JSONObject(what).toString(), ParentChild.class);
                            // A missing ReturnCode throws on unboxing and is caught. A code of
                            // zero or less shows nothing and keeps the last list and adapter.
                            if (obj.getReturnCode() > 0) {
                                parentChildDataArrayList = obj.getData();
                                // A new adapter is set each time, so the list shows exactly the
                                // latest reply.
                                rcv_children.setAdapter(new ParentChildAdapter(mContext, ParentDashboardFragment.this, parentChildDataArrayList));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Opens live tracking for the tapped child, handing on the whole list so another child can be
     * chosen there.
     */
    @Override
    public void getInfo(int pos, List<Integer> integers) {
        // pos is an index into the same list the adapter was built from.
        ParentChildData child = parentChildDataArrayList.get(pos);
        Bundle bundle = new Bundle();
        // Copied into an ArrayList, a Serializable type, as putSerializable requires.
        bundle.putSerializable("childArrayList", new ArrayList<>(parentChildDataArrayList));
        Intent intent = new Intent(getActivity(), LiveTrackingActivity.class);
        intent.putExtra("bundle", bundle);
        intent.putExtra("childName", child.getFirstName() + " " + child.getLastName());
        intent.putExtra("childId", child.getChildId());
        // id is unboxed from Integer to an int extra, so a null id throws here.
        intent.putExtra("id", (int) child.getId());
        startActivity(intent);
    }
}

/*
 * Prepares a vertical RecyclerView for car details. onCreate stores the host activity, and
 * onCreateView inflates the layout, configures the list in initRecyclerView and then calls
 * initData. No adapter is attached in this fragment.
 */
package com.smart.mdcardealer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;

public class CarDetail2Fragment extends BaseFragment {
    private Activity activity;
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Nested scrolling is off, so the list scrolls together with its enclosing scrolling parent.
     * setHasFixedSize tells RecyclerView that adapter content changes do not change its own size.
     */
    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.recycler_car_detail);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(manager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // getArguments() must be non-null here, so this fragment has to be created with an
        // arguments Bundle.
        getArguments().getString("result");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_car_detail_2, container, false);
        initRecyclerView();
        initData();
        return rootView;
    }

    private void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

/*
 * Shows a vertical list of thirty generated strings in a RecyclerView, rebuilt each time the view
 * is created. newInstance stores the page index in the arguments bundle and onCreate reads it
 * back, so the fragment must be created through newInstance, or getArguments() returns null and
 * onCreate throws. onAttach keeps the host activity and onDetach clears it; the cast in onAttach
 * needs the context to be an Activity.
 */
package cn.com.brirerel.mooc.deprected_package;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.brirerel.mooc.R;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class MerchantPageFragment extends Fragment {

    private Activity hostActivity;
    private RecyclerView recyclerView;
    private StringListAdapter adapter;
    private int pageIndex;
    List<String> items;

    public static MerchantPageFragment newInstance(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("MERCHANT_DETAILS_PAGE", index);
        MerchantPageFragment fragment = new MerchantPageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initRecyclerView(){
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one written in newInstance; if the key is missing, getInt returns
        // its default of 0.
        pageIndex = getArguments().getInt("MERCHANT_DETAILS_PAGE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_view, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);
        // The list is rebuilt on every onCreateView, so a view recreated from the back stack shows
        // the same 30 entries, numbered 0 to 29.
        items = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            items.add("标题" + i);
        }
        adapter = new StringListAdapter(getActivity(), items);
        initRecyclerView();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostActivity = null;
    }
}

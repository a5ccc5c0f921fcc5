/*
 * Shows a study plan's introduction text and an arrow back to the first pager page. The text
 * travels through newInstance under the "introduction" argument key, is read in onCreate and is
 * put into the text view in onViewCreated, after onCreateView has bound that view.
 */
package cn.com.brirerel.mooc.studyplan.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.studyplan.StudyPlanActivity;

public class StudyPlanRightFragment extends Fragment {

    private ImageView rightArrow;
    private TextView introductionView;

    private String introduction;
    Activity activity;

    public StudyPlanRightFragment() {
    }

    /**
     * A null introduction is stored as given; onViewCreated then leaves the text view unchanged.
     */
    public static StudyPlanRightFragment newInstance(String introduction) {
        StudyPlanRightFragment fragment = new StudyPlanRightFragment();
        Bundle args = new Bundle();
        args.putString("introduction", introduction);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host context is an Activity; any other context throws ClassCastException.
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            introduction = getArguments().getString("introduction");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_studyplan_right, null);
        introductionView = (TextView) view.findViewById(R.id.tv_studyplan_introduction);
        rightArrow = (ImageView) view.findViewById(R.id.iv_right_arrow);

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A detached fragment has a null activity, which fails instanceof, so the click
                // does nothing then or under any other host.
                if (getActivity() instanceof StudyPlanActivity) {
                    ((StudyPlanActivity) getActivity()).selectPage(0);
                }
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An empty or missing introduction keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(introduction)) {
            introductionView.setText(introduction);
        }
    }

}

/*
 * Runs a vehicle-problem questionnaire with one question per page, in a horizontal list the user
 * cannot swipe, and then submits the chosen answers. On each resume the fragment registers with
 * EventBus and posts the problem-list request. The ResultEvent handler parses the response, resets
 * the page and progress bar, and hands the questions to the adapter. Each answer tap arrives as a
 * MsgEvent tagged carProblemChoose. That handler records the answer for the visible page and moves
 * on one page. After the final page it serializes all answers to JSON and shows the submit button,
 * which posts that JSON.
 */
package com.smart.mdcardealer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.CarProblemAdapter;
import com.smart.mdcardealer.data.CarProblemData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.DensityUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PublishCar3Fragment extends BaseFragment implements View.OnClickListener {
    private Activity activity;
    private View rootView;

    private RecyclerView problemList;
    private LinearLayout indicatorLayout;
    private Button submitButton;

    private LinearLayoutManager layoutManager;
    private CarProblemAdapter problemAdapter;

    private Gson gson;

    /**
     * Questions from the latest response, indexed by page position; empty until onProblemsLoaded
     * replaces it.
     */
    private List<CarProblemData.DataBean> problems;
    /**
     * One chosen answer per page, indexed by page position; recreated on every resume through
     * loadProblems.
     */
    private List<CarProblemData.DataBean.AnswersBean> selectedAnswers;
    /**
     * Null until the last page is answered, and set only then, so it holds the full answer list by
     * the time the submit button appears.
     */
    private String selectedAnswersJson;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_publish_car_3,container,false);
        initViews();
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        gson = new Gson();
    }

    private void loadProblems() {
        // Clearing the answers before each fetch means that returning to this screen starts the
        // questionnaire from scratch.
        selectedAnswers = new ArrayList<>();
        HttpRequest.post(activity,"https://api.autotrade.example/muc/customer_android/v1/vehicle_problems_list/", "token", SharedPrefsUtil.getValue(activity,"login_token",""));
    }


    private void initViews() {
        indicatorLayout = rootView.findViewById(R.id.ll_indicator);
        problemList = rootView.findViewById(R.id.rl_car_problem);
        submitButton = rootView.findViewById(R.id.btn_save_problem);
        submitButton.setOnClickListener(this);
        problems = new ArrayList<>();
        // Returning false blocks user swipes, so pages change only through the scrollToPosition
        // calls made in code.
        layoutManager = new LinearLayoutManager(activity){
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        problemList.setLayoutManager(layoutManager);
        problemAdapter = new CarProblemAdapter(activity);
        problemList.setAdapter(problemAdapter);
    }

    private void updateAdapter(){
        problemAdapter.setNewData(problems);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Sends the serialized answers with the saved login token; the button is visible only
            // after the final page is answered.
            case R.id.btn_save_problem:
                HttpRequest.post(activity,"https://api.autotrade.example/muc/b2b/my_garage_list/",
                        "token",SharedPrefsUtil.getValue(activity,"login_token",""),
                        "problems",selectedAnswersJson,"used_car_id","");
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, because onPause unregisters; results that arrive while
        // paused are not delivered here.
        EventBus.getDefault().register(this);
        loadProblems();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        if(tag.equals("https://api.autotrade.example/muc/customer_android/v1/vehicle_problems_list/")){
            // A result of exactly postError marks a failed request and is ignored, which leaves
            // the previous question list in place.
            if(!result.equals("postError")){
                onProblemsLoaded(result);
            }
        }else if(tag.equals("https://api.autotrade.example/muc/b2b/my_garage_list/")){
            if(!result.equals("postError")){
                UIUtils.showToast(activity,"发布成功");
                // A successful submit shows a toast and closes the hosting activity.
                activity.finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) throws InterruptedException {
        String tag = event.getTag();
        // The payload is the index of the tapped answer within the current question's answer list.
        int position = (int) event.getMsg();
        if(tag.equals("carProblemChoose")){
            // The page being answered is taken to be the last completely visible item.
            int currentPosition = layoutManager.findLastCompletelyVisibleItemPosition();
            CarProblemData.DataBean.AnswersBean bean = problems.get(currentPosition).getAnswers().get(position);
            // An answered page is overwritten and a new page is appended. Index and page stay
            // equal because pages advance in order: answering page 0 with an empty list appends at
            // index 0.
            if(selectedAnswers.size() > currentPosition){
                selectedAnswers.set(currentPosition, bean);
            }else {
                selectedAnswers.add(bean);
            }
            Thread.sleep(100);
            problemList.scrollToPosition(currentPosition + 1);
            // With 3 problems, answering page 0 passes 0 < 2 and fills 2 bars. Answering page 2
            // fails the test, so the answers are serialized and the submit button is shown.
            if(currentPosition < (problems.size() - 1)){
                currentPosition = currentPosition + 1;
                updateIndicator(currentPosition + 1);
                submitButton.setVisibility(View.GONE);
            }else {
                selectedAnswersJson = gson.toJson(selectedAnswers);
                submitButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onProblemsLoaded(String result) {
        // Replaces the question list wholesale with the data array of the parsed response.
        problems = gson.fromJson(result, CarProblemData.class).getData();
        problemList.scrollToPosition(0);
        // The first question counts as reached, so one bar starts out filled.
        updateIndicator(0 + 1);
        updateAdapter();
    }

    /**
     * Rebuilds the progress bar from nothing. It adds `current` filled bars, then problems.size()
     * minus current empty bars, each 35dp by 3dp; with current 2 of 5 that is two filled bars and
     * then three empty ones.
     */
    private void updateIndicator(int current) {
        indicatorLayout.removeAllViews();
        for(int i = 0;i < current;i++){
            View view = new View(activity);
            view.setBackgroundResource(R.drawable.bg_problem_ind_selected);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DensityUtils.dpTopx(activity,35),DensityUtils.dpTopx(activity,3)
            );
            view.setLayoutParams(params);
            // Only the very first bar has no left margin, and every later bar is spaced 6dp.
            // Setting the margin after setLayoutParams still takes effect because params is the
            // same object the view holds.
            if(i > 0){
                params.leftMargin = DensityUtils.dpTopx(activity,6);
            }
            indicatorLayout.addView(view);
        }

        for(int i = 0;i < (problems.size() - current);i++){
            View view = new View(activity);
            view.setBackgroundResource(R.drawable.bg_problem_ind_unselected);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DensityUtils.dpTopx(activity,35),DensityUtils.dpTopx(activity,3)
            );
            view.setLayoutParams(params);
            params.leftMargin = DensityUtils.dpTopx(activity,6);
            indicatorLayout.addView(view);
        }
    }
}

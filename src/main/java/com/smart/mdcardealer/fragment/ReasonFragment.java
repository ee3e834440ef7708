/*
 * Shows a dialog in which the user picks one of five fixed reasons from a two-column grid, or
 * types a free-text reason when the last entry "其他" is picked. The chosen reason is then posted
 * with the car id from the arguments and the stored login token. The reply does not come back
 * through the post call. It arrives as an EventBus `ResultEvent` tagged with the same URL. That is
 * why the fragment registers in `onCreate` and unregisters in `onDestroy`. A non-error reply
 * closes the dialog and also finishes the host activity, except when the submitted reason is the
 * first list entry.
 */
package com.smart.mdcardealer.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.ReasonAdapter;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReasonFragment extends DialogFragment {

    private int carId;
    private String token;
    private Activity activity;
    /**
     * Stays null until a grid item is tapped. On submit it may be overwritten with the typed text,
     * and the result handler compares that final value.
     */
    private String selectedReason;

    private ImageView closeButton;
    private RecyclerView reasonList;
    private EditText otherReasonInput;
    private Button submitButton;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        Gson gson = new Gson();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_choose_reason, container, false);

        Bundle arguments = getArguments();
        // The arguments bundle must be set by the caller. `getInt` yields 0 when "car_id" is
        // absent.
        carId = arguments.getInt("car_id");
        int hours = arguments.getInt("hours");
        activity = getActivity();
        token = SharedPrefsUtil.getValue(activity, "login_token", "");

        // `findViews` must run before `initContent`, because the listeners set up there use the
        // view fields it assigns.
        findViews(v);
        initContent();
        return v;
    }

    private void initContent() {
        GridLayoutManager manager = new GridLayoutManager(activity, 2);
        reasonList.setLayoutManager(manager);
        ReasonAdapter reasonAdapter = new ReasonAdapter(activity);
        reasonList.setAdapter(reasonAdapter);

        ArrayList<String> datas = new ArrayList<>();
        datas.add("价格低");
        datas.add("估价");
        datas.add("等新车再卖");
        datas.add("不确定卖出时间");
        datas.add("其他");
        reasonAdapter.setNewData(datas);

        // The adapter only highlights the tapped item. Visibility of the text box and the stored
        // reason are decided here. With five entries, only position 4 shows the input.
        reasonAdapter.setOnRecItemClickListener(position -> {
            reasonAdapter.setSelectPosition(position);
            reasonAdapter.notifyDataSetChanged();
            // 最后一项为“其他”，需显示输入框
            if (position == (datas.size() - 1)) {
                otherReasonInput.setVisibility(View.VISIBLE);
            } else {
                otherReasonInput.setVisibility(View.GONE);
            }

            selectedReason = datas.get(position);
        });

        // Closing restores the window alpha to 1 and also finishes the host activity, so
        // cancelling leaves the whole screen.
        closeButton.setOnClickListener(v -> {
            ValidateUtil.backgroundAlpha(activity, 1f);
            dismiss();
            activity.finish();
        });

        submitButton.setOnClickListener(v -> {
            // Blocks submission when no item has been tapped yet.
            if (ValidateUtil.isEmpty(selectedReason)) {
                UIUtils.showToast(activity, "请选择原因");
                return;
            }

            if (selectedReason.equals("其他")) {
                // From here on `selectedReason` holds the typed text, which is what the server
                // receives.
                selectedReason = otherReasonInput.getText().toString();
            }

            HttpRequest.post(activity, "https://api.carmarket.example/muc/v6/customer/android/v1/unselected_owner/", "token", token,
                    "used_car_id", carId, "reason", selectedReason);
        });
    }

    private void findViews(View view) {
        closeButton = view.findViewById(R.id.close_img);
        reasonList = view.findViewById(R.id.recycler_reason);
        otherReasonInput = view.findViewById(R.id.et_other_reason);
        submitButton = view.findViewById(R.id.btn_submit);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();

        // Reacts only to replies for this endpoint, and only when the HTTP layer did not report
        // "postError".
        if (tag.equals("https://api.carmarket.example/muc/v6/customer/android/v1/unselected_owner/") && !result.equals("postError")) {
            UIUtils.showToast(activity, "提交成功");
            ValidateUtil.backgroundAlpha(activity, 1f);

            dismiss();
            // For example, submitting the first entry "价格低" keeps the activity open. Any other
            // reason finishes it.
            if (!selectedReason.equals("价格低")) {
                activity.finish();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // A transparent background lets the layout's own shape show. On a 1080-pixel-wide display
        // the dialog becomes 972 pixels wide.
        window.setBackgroundDrawable(new ColorDrawable(0));
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (defaultDisplay.getWidth() * 0.9);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // A dim amount of zero leaves the screen behind the dialog undimmed.
        params.dimAmount = 0f;
        window.setAttributes(params);
    }
}

/*
 * Shows the details of one detection anomaly, which arrives as a serializable
 * DetectionMsgData.DataBean under the data extra. onCreate injects the views and reads that bean,
 * then initView fills the text fields and initData fills the picture list. Both steps read the
 * bean, so the Intent must carry it.
 */
package com.smart.mdcardealer.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.DetectionDetailPicAdapter;
import com.smart.mdcardealer.data.DetectionMsgData;
import com.smart.mdcardealer.utils.ValidateUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("NonConstantResourceId")
public class DetectionDescActivity extends BaseActivity  implements View.OnClickListener {
    @ViewInject(R.id.backButton)
    private TextView backButton;
    @ViewInject(R.id.titleView)
    private TextView titleView;
    @ViewInject(R.id.detectionDetailView)
    private TextView detectionDetailView;
    @ViewInject(R.id.detectionStateView)
    private TextView detectionStateView;
    @ViewInject(R.id.remarkView)
    private TextView remarkView;
    @ViewInject(R.id.detectionPicRecyclerView)
    private RecyclerView picRecyclerView;


    /**
     * Read from the Intent in onCreate, and used by both initView and initData.
     */
    private DetectionMsgData.DataBean detectionData;

    private void initData(){
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        picRecyclerView.setLayoutManager(layoutManager);
        DetectionDetailPicAdapter detectionDetailPicAdapter=new DetectionDetailPicAdapter(this);
        picRecyclerView.setAdapter(detectionDetailPicAdapter);
        // Pictures are optional; when the list is null, the adapter is simply left empty.
        if (detectionData.getPics() != null) {
            detectionDetailPicAdapter.setNewData(detectionData.getPics(),true);
        }
    }

    private void initView(){
        titleView.setText("异常详情");
        backButton.setOnClickListener(this);
        detectionDetailView.setText(detectionData.getDetectionDetail());
        // Shows the state detail without its last character; for example, a five-character string
        // shows its first four.
        detectionStateView.setText(detectionData.getDetectionDetailStateDetail().substring(0,detectionData.getDetectionDetailStateDetail().length()-1));
        // The remark row is shown only when a remark exists and is hidden otherwise.
        if(!ValidateUtil.isEmpty(detectionData.getDetectionRemark())){
            remarkView.setVisibility(View.VISIBLE);
            remarkView.setText(detectionData.getDetectionRemark());
        }else {
            remarkView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backButton:
                DetectionDescActivity.this.finish();
                break;
        }
    }

    /**
     * RequiresApi M covers the light status bar flag set below.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detection_desc_activity);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        x.view().inject(DetectionDescActivity.this);
        detectionData=(DetectionMsgData.DataBean)getIntent().getSerializableExtra("data");
        initView();
        initData();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}

/*
 * Receives Xiaomi push callbacks and keeps the latest registration id, alias, topic, accept-time
 * window, user account and message content in instance fields. When a registration result reports
 * success, the id is also saved to shared preferences under miId. When a notification is clicked,
 * its content is parsed as JSON and its action string picks which screen to start. The fr and eid
 * values are passed as extras, plus the car id for the car actions. All other callbacks only
 * update the fields, and arrival also logs the content.
 */
package com.smart.mdcardealer.broadcast;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.smart.mdcardealer.activity.CarDetailDealerActivity;
import com.smart.mdcardealer.activity.CarDetailPersonalActivity;
import com.smart.mdcardealer.activity.DealDetailActivity;
import com.smart.mdcardealer.activity.DeliveryManagerActivity;
import com.smart.mdcardealer.activity.MainActivity;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：接受小米透传消息的接受者
 */
public class MiReceiver extends PushMessageReceiver {
    private String mRegId;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mUserAccount;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Reads the arguments defensively. A null list, or one too short, gives null instead of an
        // IndexOutOfBoundsException.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Each branch stores its argument only when the result code is 0, so a failed command
            // leaves the earlier value in place.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                // accept-time is the only command that uses two arguments, the start and the end
                // of the window.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                // Only this callback saves the id. onCommandResult keeps it in memory only.
                SharedPrefsUtil.putValue(context, "miId", mRegId);

            }
        }

    }

    /**
     * 透传消息
     *
     * @param context
     * @param miPushMessage
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        mMessage = miPushMessage.getContent();
        // Stores only the first non-empty value of topic, alias and user account, checked in that
        // order. A message with both a topic and an alias updates mTopic only.
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            mTopic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            mAlias = miPushMessage.getAlias();
        } else if (!TextUtils.isEmpty(miPushMessage.getUserAccount())) {
            mUserAccount = miPushMessage.getUserAccount();
        }
    }

    /**
     * 通知消息点击
     *
     * @param context
     * @param miPushMessage
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {

        mMessage = miPushMessage.getContent();
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            mTopic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            mAlias = miPushMessage.getAlias();
        } else if (!TextUtils.isEmpty(miPushMessage.getUserAccount())) {
            mUserAccount = miPushMessage.getUserAccount();
        }
        try {
            String action;
            // The content must be a JSON object with action, fr and eid. If any of them is
            // missing, a JSONException is thrown, the catch below handles it, and no screen opens.
            JSONObject jsonObject = new JSONObject(mMessage);
            action = jsonObject.getString("action");
            String fr = jsonObject.getString("fr");
            String eid = jsonObject.getString("eid");
            // An action that matches none of the branches starts nothing.
            if (action.equals("cust_auth")) {
                Intent dirIntent = new Intent(context, MainActivity.class);
                dirIntent.putExtra("fr", fr);
                dirIntent.putExtra("eid", eid);
                // FLAG_ACTIVITY_NEW_TASK is needed because the receiver's Context is not an
                // Activity.
                dirIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(dirIntent);
            } else if (action.equals("auction_bid")) {
                // car_id is read only inside the car actions, so if it is missing only those
                // actions fail.
                final int carId = jsonObject.getInt("car_id");
                Intent dealerCar = new Intent(context, DealDetailActivity.class);
                dealerCar.putExtra("fr", fr);
                dealerCar.putExtra("eid", eid);
                dealerCar.putExtra("car_id", carId);
                // The detail screens get different type extras: "2" here, "dealing" for car_on,
                // and none for car_on_b2b.
                dealerCar.putExtra("type", "2");
                dealerCar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(dealerCar);
            } else if (action.equals("car_on")) {
                final int car_id = jsonObject.getInt("car_id");
                LogUtils.e("car_id", car_id + "");
                Intent dealerCar = new Intent(context, CarDetailPersonalActivity.class);
                dealerCar.putExtra("fr", fr);
                dealerCar.putExtra("eid", eid);
                dealerCar.putExtra("car_id", car_id);
                dealerCar.putExtra("type", "dealing");
                dealerCar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(dealerCar);
            } else if (action.equals("car_on_b2b")) {
                final int car_id = jsonObject.getInt("car_id");
                LogUtils.e("car_id", car_id + "");
                Intent dealerCar = new Intent(context, CarDetailDealerActivity.class);
                dealerCar.putExtra("fr", fr);
                dealerCar.putExtra("eid", eid);
                dealerCar.putExtra("car_id", car_id);
                dealerCar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(dealerCar);
            } else if (action.equals("verify_transfer_owner")) {
                Intent mine = new Intent(context, DeliveryManagerActivity.class);
                mine.putExtra("position", 1);
                mine.putExtra("fr", fr);
                mine.putExtra("eid", eid);
                mine.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mine);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知消息到达
     *
     * @param context
     * @param miPushMessage
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        mMessage = miPushMessage.getContent();
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            mTopic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            mAlias = miPushMessage.getAlias();
        } else if (!TextUtils.isEmpty(miPushMessage.getUserAccount())) {
            mUserAccount = miPushMessage.getUserAccount();
        }
        // Logs the raw content each time a notification arrives.
        LogUtils.e("mMessage2", miPushMessage.getContent());
    }
}

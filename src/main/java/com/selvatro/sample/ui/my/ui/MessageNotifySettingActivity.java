/*
 * One switch row backed by the SHOW_MSG_VOICE preference. It starts from the stored value, or true
 * if none is stored, and each toggle saves the new state at once.
 */
package com.selvatro.sample.ui.my.ui;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseActivity;
import com.selvatro.sample.utils.SPUtils;
import com.tencent.imsdk.TIMOfflinePushSettings;
import com.tencent.qcloud.ui.LineControllerView;

public class MessageNotifySettingActivity extends BaseActivity {

    TIMOfflinePushSettings settings;
    private String TAG = "MessageNotifySettingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_notify_setting);
        LineControllerView groupMusic = findViewById(R.id.show_msg);
        // The cast assumes the stored value is a Boolean, which only the listener below writes.
        Boolean isShow = (Boolean) SPUtils.get(mActivity, "SHOW_MSG_VOICE", true);
        groupMusic.setSwitch(isShow);
        groupMusic.setCheckListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.put(mActivity, "SHOW_MSG_VOICE", isChecked);
            }
        });
    }
}

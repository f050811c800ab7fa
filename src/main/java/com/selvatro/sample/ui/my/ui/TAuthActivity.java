/*
 * Teacher verification form that collects a school, a teaching subject, two image references and a
 * free-text field, then submits them with saveUser. Its values start from SharedPreferences.
 * Broadcasts carrying the two ACTION_CMD_SELECT actions change the school and image values, and
 * the subject dialog changes the subject. The values are written back to preferences only after
 * the server accepts a submission. processLogics loads the current verification status into
 * tvItem3 and fetches the subject list, which fills the subject label. The receiver is registered
 * in initViewsAndPresenter and unregistered in onDestroy, so it only hears these broadcasts while
 * the activity exists.
 */
package com.selvatro.sample.ui.my.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPActivity;
import com.selvatro.sample.base.BasePresenterImpl;
import com.selvatro.sample.base.BaseResultNullModel;
import com.selvatro.sample.net.ApiCallback;
import com.selvatro.sample.ui.home.model.SubjectsBean;
import com.selvatro.sample.ui.my.adapter.SubAdapter;
import com.selvatro.sample.ui.my.model.TauthStateBean;
import com.selvatro.sample.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TAuthActivity extends BaseMVPActivity {
    /**
     * Actions handled by cmdReceiver: the _0 action carries an int "id" and a "name" for the
     * school; the _1 action carries the "idcardImg" and "teacherImg" strings.
     */
    public static final String ACTION_CMD_SELECT_0 = "ACTION_CMD_SELECT_0";
    public static final String ACTION_CMD_SELECT_1 = "ACTION_CMD_SELECT_1";
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_item_1)
    TextView tvItem1;
    @BindView(R.id.tv_item_2)
    TextView tvItem2;
    @BindView(R.id.tv_item_3)
    TextView tvItem3;
    @BindView(R.id.et_content)
    EditText etContent;
    /**
     * Created anew each time the subject dialog opens; it stays null until then, which
     * requestBySubject checks before feeding it.
     */
    private SubAdapter mSubAdapter;
    /**
     * Latest subject list from the server. onItemClick indexes it by adapter position, so it must
     * come from the same response that filled the adapter.
     */
    private List<SubjectsBean.DataBean.SubjectBean> mSubData;

    /**
     * Form state; ids are kept as strings, empty when unknown, and the save button refuses to
     * submit while the required ones are empty.
     */
    private String schoolId;
    private String schoolName;
    private String teacherSubjectId;
    private String teacherSubjectName;
    private String idcardImg;
    private String authenticationImg;

    private final BroadcastReceiver cmdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case ACTION_CMD_SELECT_0:
                    // The id arrives as an int extra and is stored as its decimal string, so 12
                    // becomes "12".
                    schoolId = "" + intent.getExtras().getInt("id");
                    schoolName = intent.getExtras().getString("name");
                    tvItem1.setText(schoolName);
                    break;
                case ACTION_CMD_SELECT_1:
                    idcardImg = intent.getExtras().getString("idcardImg");
                    authenticationImg = intent.getExtras().getString("teacherImg");
                    // Receiving both images marks the row as verified on screen before anything is
                    // submitted.
                    tvItem3.setText("已认证");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cmdReceiver != null) {
            unregisterReceiver(cmdReceiver);
        }
    }

    private IntentFilter cmdIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CMD_SELECT_0);
        intentFilter.addAction(ACTION_CMD_SELECT_1);
        return intentFilter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_t;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        initToolbar();

        // Prefills the form from the values stored by the last accepted submission; missing keys
        // give empty strings.
        schoolId = SPUtils.get(mActivity, "USER_SCHOOL_ID", "").toString();
        schoolName = SPUtils.get(mActivity, "USER_SCHOOL_NAME", "").toString();
        tvItem1.setText(schoolName);
        teacherSubjectId = SPUtils.get(mActivity, "USER_T_SUB_ID", "").toString();
        authenticationImg = SPUtils.get(mActivity, "USER_T_AUTH_IMG", "").toString();
        idcardImg = SPUtils.get(mActivity, "USER_T_CRAD_IMG", "").toString();
        String iongevity = SPUtils.get(mActivity,"USER_T_IONGEVITY","").toString();
        etContent.setText(iongevity);
        // Places the cursor after the restored text.
        etContent.setSelection(iongevity.length());

        // This registration is paired with the unregisterReceiver call in onDestroy.
        registerReceiver(cmdReceiver, cmdIntentFilter());
        return null;
    }

    @Override
    protected void processLogics(Bundle savedInstanceState) {
        // Both requests start here. At this point mSubAdapter is still null, so the subject reply
        // only restores the tvItem2 label.
        requestByTeacher();
        requestBySubject();
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setTitle("认证中心");
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, R.color.fontBlack));
        setSupportActionBar(toolbar);
    }

    @Override
    @OnClick({R.id.btn_save, R.id.riv_item_1, R.id.riv_item_2, R.id.riv_item_3})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.riv_item_1:
                openActivity(AuthSelectSchoolActivity.class);
                break;
            case R.id.riv_item_2:
                inputSub();
                break;
            case R.id.riv_item_3:
                openActivity(TAuthSelectPhotoActivity.class);
                break;
            case R.id.btn_save:
                // The checks run in order: school, subject, then both images. The first gap shows
                // a toast and returns, so later gaps are not reported. The free-text field is
                // never checked.
                if (TextUtils.isEmpty(schoolId)) {
                    showToastError("请完善学校信息");
                    return;
                }
                if (TextUtils.isEmpty(teacherSubjectId)) {
                    showToastError("请完善学科信息");
                    return;
                }
                if (TextUtils.isEmpty(idcardImg) || TextUtils.isEmpty(authenticationImg)) {
                    showToastError("请完善认证信息");
                    return;
                }
                requestByInfo();
                break;
            default:
                break;
        }
    }

    private void inputSub() {
        // The dialog is shown first so that its custom view exists before rv_list is looked up.
        final MaterialDialog md = new MaterialDialog.Builder(this)
                .title("教学学科")
                .customView(R.layout.dialog_sub, false)
                .show();
        // Fetches the subjects again; when the reply arrives, it fills the adapter created below.
        requestBySubject();
        RecyclerView rvList = (RecyclerView) md.findViewById(R.id.rv_list);
        mSubAdapter = new SubAdapter();
        rvList.setAdapter(mSubAdapter);
        // Lays out three subjects per row.
        GridLayoutManager layoutManage = new GridLayoutManager(mActivity, 3);
        rvList.setLayoutManager(layoutManage);
        // Shown while the adapter has no items, for example before the refetch returns.
        mSubAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.adapter_default_data, rvList, false));
        mSubAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Marks the tapped position in the adapter and copies that subject's id and name
                // into the form and its label.
                mSubAdapter.setIndex(position);
                teacherSubjectId = "" + mSubData.get(position).getId();
                teacherSubjectName = mSubData.get(position).getDicName();
                tvItem2.setText(teacherSubjectName);

                // Keeps the dialog open for 500 ms after a pick, then dismisses it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        md.dismiss();
                    }
                }, 500);
            }
        });
    }

    private void requestBySubject() {
        addSubscription(apiService().getSubject(), new ApiCallback<SubjectsBean>() {
            @Override
            public void onSuccess(SubjectsBean info) {
                // Names are collected in server order, so adapter positions match the mSubData
                // indexes used by onItemClick.
                List<String> list = new ArrayList<>();
                // Requires errorCode 1 and a non-empty data list, and uses only the subjects of
                // the first data entry. In every other case the adapter receives an empty list.
                if (1 == info.getErrorCode() && info.getData() != null && info.getData().size() > 0) {
                    mSubData = info.getData().get(0).getSubject();
                    if (mSubData != null && mSubData.size() > 0) {
                        for (int i = 0; i < mSubData.size(); i++) {
                            list.add(mSubData.get(i).getDicName());
                            // Matches the saved subject id against each entry to restore the
                            // subject label; a saved "3" picks the entry whose id is 3.
                            // teacherSubjectId is non-null here because it was read via toString.
                            if (teacherSubjectId.equals("" + mSubData.get(i).getId())) {
                                teacherSubjectName = mSubData.get(i).getDicName();
                                tvItem2.setText(teacherSubjectName);
                            }
                        }
                    }
                }
                // Stays null until the subject dialog has been opened once.
                if (mSubAdapter != null) {
                    mSubAdapter.setNewData(list);
                }
            }

            @Override
            public void onFailure(String msg) {
                showToastError(msg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    private void requestByInfo() {
        // The progress dialog is closed again in onFinish.
        showProgressDialog();
        Map<String, Object> mData = new HashMap<>();
        // USER_ID defaults to 0, so "0" is sent when no user id is stored.
        mData.put("userId", SPUtils.get(mActivity, "USER_ID", 0).toString());
        mData.put("schoolId", schoolId);
        mData.put("teacherSubjectId", teacherSubjectId);
        mData.put("idcardImg", idcardImg);
        mData.put("teacherImg", authenticationImg);
        // The free text is trimmed both here and when saving locally, so the sent and stored
        // copies match.
        mData.put("iongevity",etContent.getText().toString().trim());
        addSubscription(apiService().saveUser(mData), new ApiCallback<BaseResultNullModel>() {
            @Override
            public void onSuccess(BaseResultNullModel info) {
                // Only errorCode 1 counts as accepted, and only then are the submitted values
                // stored locally for the next visit to prefill.
                if (1 == info.getErrorCode()) {
                    SPUtils.put(mActivity, "USER_SCHOOL_ID", schoolId);
                    SPUtils.put(mActivity, "USER_SCHOOL_NAME", schoolName);
                    SPUtils.put(mActivity, "USER_T_SUB_ID", teacherSubjectId);
                    SPUtils.put(mActivity, "USER_T_AUTH_IMG", authenticationImg);
                    SPUtils.put(mActivity, "USER_T_CRAD_IMG", idcardImg);
                    SPUtils.put(mActivity, "USER_T_IONGEVITY",etContent.getText().toString().trim());

                    showDialogOne("提示", "认证信息已经提交，审核结果会发送到消息中心，请注意查收！", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The listener ignores which button was pressed and always closes the
                            // screen.
                            finishActivity();
                        }
                    });
                } else {
                    showToastError(info.getMsg());
                }
            }

            @Override
            public void onFailure(String msg) {
                showToastError(msg);
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }

    private void requestByTeacher() {
        showProgressDialog();
        Map<String, Object> mData = new HashMap<>();
        mData.put("userId", SPUtils.get(mActivity, "USER_ID", 0).toString());
        addSubscription(apiService().getUserTeacher(mData), new ApiCallback<TauthStateBean>() {
            @Override
            public void onSuccess(TauthStateBean info) {
                if (1 == info.getErrorCode()) {

                    // Stores the raw status code before mapping it to a label.
                    SPUtils.put(mActivity, "USER_T_AUTH_STATE", info.getData().getTeacherStatus());
                    // Codes 0 to 3 map to labels for "go verify", verified, rejected and under
                    // review. Any other code leaves the label as it was.
                    switch (info.getData().getTeacherStatus()) {
                        case 0:
                            tvItem3.setText("去认证");
                            break;
                        case 1:
                            tvItem3.setText("认证成功");
                            break;
                        case 2:
                            tvItem3.setText("认证失败");
                            break;
                        case 3:
                            tvItem3.setText("认证中");
                            break;
                        default:
                            break;
                    }
                } else {
                    showToastError(info.getMsg());
                }
            }

            @Override
            public void onFailure(String msg) {
                showToastError(msg);
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }
}

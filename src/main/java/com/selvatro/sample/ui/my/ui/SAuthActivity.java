/*
 * Collects a student's certification profile (grade, class, school, enrollment date, strong and
 * weak subjects, and whether they attend tutoring) and submits it to the server. The form is
 * prefilled from values stored through SPUtils. Grade and school come back from separate picker
 * screens as broadcasts caught by cmdReceiver. Class, date, subjects and tutoring are entered in
 * MaterialDialog pop-ups that write straight into the string fields. The subject list is fetched
 * by requestBySubject into listSubMoreBean, which the subject dialog's adapter shows and marks.
 * Saving requires each of the seven submitted values to be non-empty; a successful reply stores
 * them back through SPUtils and closes the screen.
 */
package com.selvatro.sample.ui.my.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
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
import com.selvatro.sample.ui.my.adapter.SubMoreAdapter;
import com.selvatro.sample.ui.my.model.SubMoreBean;
import com.selvatro.sample.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：
 * 学生认证界面
 */

public class SAuthActivity extends BaseMVPActivity {


    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_item_1)
    TextView tvItem1;
    @BindView(R.id.tv_item_2)
    TextView tvItem2;
    @BindView(R.id.tv_item_3)
    TextView tvItem3;
    @BindView(R.id.tv_item_4)
    TextView tvItem4;
    @BindView(R.id.tv_item_5)
    TextView tvItem5;
    @BindView(R.id.tv_item_6)
    TextView tvItem6;
    @BindView(R.id.tv_item_7)
    TextView tvItem7;

    /**
     * Form state kept as strings, where an empty string means not chosen yet, since the prefill
     * reads use "" as the default. The subject "ID" fields actually receive the comma-joined
     * subject names, the same text as the matching "Name" fields.
     */
    private String schoolId, schoolName, gradeId, gradeName, className, enrollmentYear,
            studentSubjectIdMinID, studentSubjectIdMinName, studentSubjectIdMaxID, studentSubjectIdMaxName, status;

    private SubMoreAdapter mSubAdapter;

    /**
     * Subjects of the first data element in the latest successful getSubject reply.
     */
    private List<SubjectsBean.DataBean.SubjectBean> mSubData;

    /**
     * One selectable entry per subject name. It is replaced by a new, fully unselected list on
     * every getSubject success and is shared by the adapter, the item click handler and the
     * dialog's buttons.
     */
    List<SubMoreBean> listSubMoreBean;


    /**
     * Action this screen listens for to receive a school choice, read from the extras "id" (an
     * int) and "name".
     */
    public static final String ACTION_CMD_SELECT_0 = "ACTION_CMD_SELECT_0";
    private final BroadcastReceiver cmdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions carry "id" as an int, which is turned into a string by appending "", so
            // id 7 becomes "7". SelectGradeActivity finishes itself on the same grade action, so
            // one broadcast both fills this form and closes the grade picker.
            switch (intent.getAction()) {
                case SelectGradeActivity.ACTION_CMD_SELECT:
                    gradeId = intent.getExtras().getInt("id") + "";
                    gradeName = intent.getExtras().getString("name");
                    tvItem1.setText(gradeName);
                    break;
                case ACTION_CMD_SELECT_0:
                    schoolId = intent.getExtras().getInt("id") + "";
                    schoolName = intent.getExtras().getString("name");
                    tvItem3.setText(schoolName);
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
            // Pairs with the registerReceiver call in initViewsAndPresenter, so the receiver lives
            // exactly as long as this screen.
            unregisterReceiver(cmdReceiver);
        }
    }

    private IntentFilter cmdIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SelectGradeActivity.ACTION_CMD_SELECT);
        intentFilter.addAction(ACTION_CMD_SELECT_0);
        return intentFilter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_s;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        initToolbar();
        // Prefill from stored values; an empty stored value keeps the field empty and shows the
        // prompt text instead.
        gradeId = SPUtils.get(mActivity, "USER_S_GRADE_ID", "").toString();
        gradeName = SPUtils.get(mActivity, "USER_S_GRADE_NAME", "").toString();
        if (TextUtils.isEmpty(gradeName)) {
            tvItem1.setText("选择年级");
        } else {
            tvItem1.setText(gradeName);
        }
        className = SPUtils.get(mActivity, "USER_S_CLASS_NAME", "").toString();
        if (TextUtils.isEmpty(className)) {
            tvItem2.setText("输入班级");
        } else {
            tvItem2.setText(className);
        }
        schoolId = SPUtils.get(mActivity, "USER_SCHOOL_ID", "").toString();
        schoolName = SPUtils.get(mActivity, "USER_SCHOOL_NAME", "").toString();
        if (TextUtils.isEmpty(schoolName)) {
            tvItem3.setText("选择学校");
        } else {
            tvItem3.setText(schoolName);
        }

        enrollmentYear = SPUtils.get(mActivity, "USER_S_SCHOOL_GRADE", "").toString();
        if (TextUtils.isEmpty(enrollmentYear)) {
            tvItem4.setText("选择入学年份");
        } else {
            tvItem4.setText(enrollmentYear);
        }

        status = SPUtils.get(mActivity, "USER_S_STATUS", "").toString();
        if (TextUtils.isEmpty(status)) {
            tvItem7.setText("选择是否上补习班");
        } else {
            // A stored "0" shows as no and any other non-empty value as yes, matching
            // showSelectBuke, which writes "0" for the first item and "1" for the others.
            tvItem7.setText("0".equals(status) ? "否" : "是");
        }

        studentSubjectIdMaxID = SPUtils.get(mActivity, "USER_S_MAX_ID", "").toString();
        // The subject fields are shown as stored, with no prompt text when they are empty.
        tvItem5.setText(studentSubjectIdMaxID);
        studentSubjectIdMinID = SPUtils.get(mActivity, "USER_S_MIN_ID", "").toString();
        tvItem6.setText(studentSubjectIdMinID);

        // Registered before the pickers can be opened, so a grade or school chosen there updates
        // the fields while this screen stays underneath.
        registerReceiver(cmdReceiver, cmdIntentFilter());
        // No presenter is created for this screen.
        return null;
    }

    @Override
    protected void processLogics(Bundle savedInstanceState) {
        // mSubAdapter is still null here, so this early fetch only fills listSubMoreBean and
        // mSubData.
        requestBySubject();
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setTitle("认证中心");
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, R.color.fontBlack));
        setSupportActionBar(toolbar);
    }

    @Override
    @OnClick({R.id.riv_item_1, R.id.riv_item_2, R.id.riv_item_3, R.id.riv_item_4, R.id.riv_item_5, R.id.riv_item_6, R.id.riv_item_7, R.id.btn_save})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_save:
                // The checks run in form order and stop at the first empty value. Each break
                // leaves the switch without submitting. For example, with both class and school
                // empty, only the class message appears.
                if (TextUtils.isEmpty(gradeId)) {
                    showToastError("请完善年级信息");
                    break;
                } else if (TextUtils.isEmpty(className)) {
                    showToastError("请完善班级信息");
                    break;
                } else if (TextUtils.isEmpty(schoolId)) {
                    showToastError("请完善学校信息");
                    break;
                } else if (TextUtils.isEmpty(enrollmentYear)) {
                    showToastError("请完善入学年份信息");
                    break;
                } else if (TextUtils.isEmpty(studentSubjectIdMinID)) {
                    showToastError("请完善弱势科目信息");
                    break;
                } else if (TextUtils.isEmpty(studentSubjectIdMaxID)) {
                    showToastError("请完善强势科目信息");
                    break;
                } else if (TextUtils.isEmpty(status)) {
                    showToastError("请完善是否上补习班信息");
                    break;
                }
                requestBySubmit();
                break;
            case R.id.riv_item_1:  //年级
                openActivity(SelectGradeActivity.class);
                break;
            case R.id.riv_item_2:  //班级
                inputBanji();
                break;
            case R.id.riv_item_3:  //学校
                openActivity(AuthSelectSchoolActivity.class);
                break;
            case R.id.riv_item_4:  //入学年份
                showSelectDate();
                break;
            case R.id.riv_item_5:  //强势科目
                // 1 selects strong subjects, shown in tvItem5; 0 selects weak subjects, shown in
                // tvItem6.
                inputSub(1);
                break;
            case R.id.riv_item_6:  //弱势科目
                inputSub(0);
                break;
            case R.id.riv_item_7:  //是否上补习班
                showSelectBuke();
                break;
        }
    }

    private void inputBanji() {
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("输入1-3个数字班级")
                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                        | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                .inputRange(1, 3)
                .positiveText("提交")
                .input(R.string.input_hint_null, R.string.input_hint_null, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        if (!TextUtils.isEmpty(input)) {
                            // Repeats the dialog's 1–3 character range. "12" is stored, while a
                            // longer input such as "1234" only shows the error. Empty input is
                            // ignored, leaving className as it was.
                            if (input.length() < 1 || input.length() >= 4) {
                                showToastError("请输入1-3个数字班级");
                            } else {
                                tvItem2.setText(input);
                                className = input.toString();
                            }
                        }
                    }
                }).show();
    }

    private void showSelectBuke() {
        new MaterialDialog.Builder(mActivity)
                .title("选择是否上补习班")
                .items(R.array.select_item_buke)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The first list item maps to status "0" and any other position to "1",
                        // and the chosen item's text is shown as is.
                        if (position == 0) {
                            tvItem7.setText(text);
                            status = "0";
                        } else {
                            tvItem7.setText(text);
                            status = "1";
                        }
                    }
                })
                .show();
    }

    private void showSelectDate() {
        MaterialDialog md = new MaterialDialog.Builder(this)
                .title("选择入学年份")
                .customView(R.layout.dialog_datepicker, false)
                .show();
        DatePicker dp = md.getCustomView().findViewById(R.id.datePicker);
        // Blocking descendant focus keeps the picker's fields from taking focus, so the date can't
        // be typed in.
        dp.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        // Starts at 2000 with month index 5 (zero-based, so June), day 1. enrollmentYear changes
        // only when the date changes, so closing the dialog without touching it keeps the previous
        // value.
        dp.init(2000, 5, 1, new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                StringBuffer date = new StringBuffer();
                date.append(year);
                date.append("-");
                // DatePicker months are zero-based, hence the +1. Picking 2001, month index 8, day
                // 1 gives "2001-9-1", with no zero padding.
                date.append(month + 1);
                date.append("-");
                date.append(day);
                tvItem4.setText(date.toString());
                enrollmentYear = date.toString();
            }
        });
    }

    private void inputSub(final int type) {
        final MaterialDialog md = new MaterialDialog.Builder(this)
                .title(type == 0 ? "弱势科目" : "强势科目")
                .customView(R.layout.dialog_sub_more, false)
                .show();
        // Re-fetches subjects each time the dialog opens. A successful reply builds a fresh list
        // with nothing selected, so earlier marks are not restored in the dialog. When mSubAdapter
        // exists at that point, the reply's list replaces the adapter's data.
        requestBySubject();
        RecyclerView rvList = (RecyclerView) md.findViewById(R.id.rv_list);
        md.findViewById(R.id.tv_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks every fetched subject selected. This does nothing until a reply has set
                // listSubMoreBean.
                if (listSubMoreBean != null) {
                    for (int i = 0; i < listSubMoreBean.size(); i++) {
                        listSubMoreBean.get(i).setSelect(true);
                    }
                    mSubAdapter.notifyDataSetChanged();
                }
            }
        });

        md.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listSubMoreBean != null) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < listSubMoreBean.size(); i++) {
                        if (listSubMoreBean.get(i).isSelect()) {
                            // Each selected name is followed by a comma, and the substring below
                            // drops the last one. For example, selecting math and physics builds
                            // "math,physics," and stores "math,physics".
                            sb.append(listSubMoreBean.get(i).getName() + ",");
                        }
                    }
                    String str = sb.toString();
                    // nothing selected: keep the previous choice
                    if (!str.isEmpty()) {
                        if (type == 0) {
                            studentSubjectIdMinID = str.substring(0, str.length() - 1);
                            studentSubjectIdMinName = str.substring(0, str.length() - 1);
                            tvItem6.setText(studentSubjectIdMinName);
                        } else {
                            studentSubjectIdMaxID = str.substring(0, str.length() - 1);
                            studentSubjectIdMaxName = str.substring(0, str.length() - 1);
                            tvItem5.setText(studentSubjectIdMaxName);
                        }
                    }
                }
                // The dialog closes 500 ms after OK, whether or not anything changed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        md.dismiss();
                    }
                }, 500);

            }
        });
        mSubAdapter = new SubMoreAdapter();
        rvList.setAdapter(mSubAdapter);
        // Subjects are laid out three per row.
        RecyclerView.LayoutManager layoutManage = new GridLayoutManager(mActivity, 3);
        rvList.setLayoutManager(layoutManage);
        // Shown while the adapter has no data, for example before the reply arrives or when it
        // holds no subjects.
        mSubAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.adapter_default_data, rvList, false));
        mSubAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Toggles by adapter position. This relies on listSubMoreBean being the same list
                // that was last set on the adapter.
                listSubMoreBean.get(position).setSelect(!listSubMoreBean.get(position).isSelect());
                mSubAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取科目
     */
    private void requestBySubject() {
        addSubscription(apiService().getSubject(),
                new ApiCallback<SubjectsBean>() {
                    @Override
                    public void onSuccess(SubjectsBean info) {
                        listSubMoreBean = new ArrayList<>();
                        // Error code 1 counts as success. Only the first data element's subjects
                        // are used. In any other case the new list stays empty, which clears the
                        // adapter and shows its empty view.
                        if (1 == info.getErrorCode() && info.getData() != null && info.getData().size() > 0) {
                            mSubData = info.getData().get(0).getSubject();
                            if (mSubData != null && mSubData.size() > 0) {
                                for (int i = 0; i < mSubData.size(); i++) {
                                    listSubMoreBean.add(new SubMoreBean(mSubData.get(i).getDicName(), false));
                                }
                            }
                        }
                        if (mSubAdapter != null) {
                            mSubAdapter.setNewData(listSubMoreBean);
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

    /**
     * 保存信息
     */
    private void requestBySubmit() {
        showProgressDialog();
        Map<String, Object> mData = new HashMap<>();
        // The user id is read with 0 as the default and sent as a string, for example "0".
        mData.put("userId", SPUtils.get(mActivity, "USER_ID", 0).toString());
        mData.put("gradeId", gradeId);
        mData.put("classesName", className);
        mData.put("schoolId", schoolId);
        mData.put("enrollmentYear", enrollmentYear);
        mData.put("studentSubjectIdMin", studentSubjectIdMinID);
        mData.put("studentSubjectIdMax", studentSubjectIdMaxID);
        mData.put("status", status);
        addSubscription(apiService().saveUser(mData),
                new ApiCallback<BaseResultNullModel>() {
                    @Override
                    public void onSuccess(BaseResultNullModel info) {
                        // The values are saved under the same keys that initViewsAndPresenter
                        // reads, so reopening the screen shows what was submitted. The subject
                        // Name fields are not stored separately because the ID fields already hold
                        // the names.
                        if (1 == info.getErrorCode()) {
                            showToastSuccess(info.getMsg());
                            SPUtils.put(mActivity, "USER_SCHOOL_ID", schoolId);
                            SPUtils.put(mActivity, "USER_SCHOOL_NAME", schoolName);
                            SPUtils.put(mActivity, "USER_S_GRADE_ID", gradeId);
                            SPUtils.put(mActivity, "USER_S_GRADE_NAME", gradeName);
                            SPUtils.put(mActivity, "USER_S_CLASS_NAME", className);
                            SPUtils.put(mActivity, "USER_S_SCHOOL_GRADE", enrollmentYear);
                            SPUtils.put(mActivity, "USER_S_MIN_ID", studentSubjectIdMinID);
                            SPUtils.put(mActivity, "USER_S_MAX_ID", studentSubjectIdMaxID);
                            SPUtils.put(mActivity, "USER_S_STATUS", status);
                            finishActivity();
                        } else {
                            // The server message is shown and the screen stays open, keeping the
                            // entered values.
                            showToastError(info.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        showToastError(msg);
                    }

                    @Override
                    public void onFinish() {
                        // Closes the progress dialog opened at the start of requestBySubmit.
                        dismissProgressDialog();
                    }
                });
    }

}

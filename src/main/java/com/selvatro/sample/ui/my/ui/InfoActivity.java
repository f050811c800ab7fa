/*
 * Shows and edits the signed-in user's profile. It loads the avatar URL, name, sex, birthday and
 * address from SPUtils preferences into an avatar and four labels, and lets each value be changed
 * through a dialog. A new avatar goes picker, then onActivityResult, then resetImage
 * (compression), then requestByUploadImg, which stores the returned URL in headimg; text edits
 * only change the fields and labels. Save calls requestByInfo, and only a success code of 1 writes
 * all five values back to preferences, pushes name and avatar to TIMFriendshipManager and then
 * calls finishActivity. Until then the fields are the pending edits shared by the dialogs and the
 * save call.
 */
package com.selvatro.sample.ui.my.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPActivity;
import com.selvatro.sample.base.BasePresenterImpl;
import com.selvatro.sample.base.BaseResultNullModel;
import com.selvatro.sample.net.ApiCallback;
import com.selvatro.sample.ui.my.model.UploadImageBean;
import com.selvatro.sample.utils.DateUtils;
import com.selvatro.sample.utils.ImageUtils;
import com.selvatro.sample.utils.LogUtils;
import com.selvatro.sample.utils.MPermissionUtils;
import com.selvatro.sample.utils.SPUtils;
import com.selvatro.sample.views.CircleImageView;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.compress.CompressImageUtil;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Works without a presenter, since initViewsAndPresenter returns null, and issues its requests
 * directly through the base class's apiService and addSubscription.
 */
public class InfoActivity extends BaseMVPActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.iv_avatar)
    CircleImageView ivAvatar;
    @BindView(R.id.tv_item_1)
    TextView tvItem1;
    @BindView(R.id.tv_item_2)
    TextView tvItem2;
    @BindView(R.id.tv_item_3)
    TextView tvItem3;
    @BindView(R.id.tv_item_4)
    TextView tvItem4;

    /**
     * Request code that both picker launches use; onActivityResult only accepts results carrying
     * it.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;
    public static final int IMAGE_ITEM_ADD = -1;

    /**
     * Pending profile values, seeded from preferences, replaced by the dialogs and the upload, and
     * sent as they are by requestByInfo; sex holds "1" or "2" once chosen, and brthday holds
     * either the stored value or a yyyy-M-d string built by showSelectDate.
     */
    private String headimg;
    private String name;
    private String sex;
    private String brthday;
    private String address;

    /**
     * Result of the last image pick; resetImage compresses every entry and compares its callback
     * count with images.size().
     */
    ArrayList<ImageItem> images = null;
    /**
     * Files queued for the next upload; cleared at the start of each resetImage and filled by the
     * compress callbacks.
     */
    List<File> mListUpload = new ArrayList<>();

    /**
     * Number of compress callbacks received in the current batch; the upload starts when it equals
     * images.size().
     */
    int index = 0;

    /**
     * Main-thread handler used only for the delayed avatar load in initViewsAndPresenter.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message on mHandler, so the one-second
        // avatar load does not run after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_info;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        initToolbar();
        // headimg starts as the stored avatar URL, so saving without a new upload resends that URL
        // unchanged.
        headimg = SPUtils.get(mActivity, "USER_HEAD_IMG", "").toString();

        name = SPUtils.get(mActivity, "USER_NAME", "").toString();
        // Each of the four labels shows "无" when its preference is empty, while the field keeps
        // the empty string that requestByInfo will send.
        if (TextUtils.isEmpty(name)) {
            tvItem1.setText("无");
        } else {
            tvItem1.setText(name);
        }

        sex = SPUtils.get(mActivity, "USER_SEX", "").toString();
        if (TextUtils.isEmpty(sex)) {
            tvItem2.setText("无");
        } else {
            // Stored sex "1" is shown as 女 and any other non-empty value as 男, the same mapping
            // showSelectSex writes back.
            tvItem2.setText("1".equals(sex) ? "女" : "男");
        }

        brthday = SPUtils.get(mActivity, "USER_BRTHDAY", "").toString();
        if (TextUtils.isEmpty(brthday)) {
            tvItem3.setText("无");
        } else {
            // The stored birthday is formatted with yyyy-MM-dd for display only; brthday keeps the
            // raw stored value.
            tvItem3.setText(DateUtils.formatDate(brthday, "yyyy-MM-dd"));
        }

        address = SPUtils.get(mActivity, "USER_ADDRESS", "").toString();
        if (TextUtils.isEmpty(address)) {
            tvItem4.setText("无");
        } else {
            tvItem4.setText(address);
        }

        // The avatar is read from preferences again, not from headimg, one second later, with
        // ic_logo_20 as both placeholder and error image.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Glide.with(mActivity).load(SPUtils.get(mActivity, "USER_HEAD_IMG", "").toString())
                        .placeholder(R.mipmap.ic_logo_20)
                        .error(R.mipmap.ic_logo_20)
                        .into(ivAvatar);
            }
        }, 1000);
        return null;
    }

    @Override
    protected void processLogics(Bundle savedInstanceState) {

    }

    /**
     * Uses the toolbar as the action bar with a back icon and the title 基本信息.
     */
    private void initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setTitle("基本信息");
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, R.color.fontBlack));
        setSupportActionBar(toolbar);
    }

    @Override
    @OnClick({R.id.riv_item_0, R.id.riv_item_1, R.id.riv_item_2, R.id.riv_item_3, R.id.riv_item_4, R.id.btn_save})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // The avatar row opens the photo dialog only after the CAMERA permission is granted
            // (request code 1); a denial shows the permission tips dialog instead.
            case R.id.riv_item_0:
                //开启动态权限 设置回调函数内容
                MPermissionUtils.requestPermissionsResult(this, 1, new String[]{Manifest.permission.CAMERA},
                        new MPermissionUtils.OnPermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                showSelectPhoto();
                            }

                            @Override
                            public void onPermissionDenied() {
                                MPermissionUtils.showTipsDialog(mActivity);
                            }
                        });
                break;
            case R.id.riv_item_1:
                inputName();
                break;
            case R.id.riv_item_2:
                showSelectSex();
                break;
            case R.id.riv_item_3:
                showSelectDate();
                break;
            case R.id.riv_item_4:
                inputArea();
                break;
            case R.id.btn_save:
                // Sends headimg, which is the uploaded URL if an upload succeeded and otherwise
                // the value loaded at start.
                requestByInfo(headimg);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_CODE_ITEMS result for REQUEST_CODE_SELECT with a non-empty image list goes
        // on; a cancelled or empty pick leaves the avatar and headimg unchanged.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null && images.size() > 0) {
                    // The local file is shown right away; headimg changes only if the upload that
                    // resetImage starts returns code 1.
                    Glide.with(mActivity).load(images.get(0).path).into(ivAvatar);
                    resetImage();
                }
            }
        }
    }

    private void showSelectPhoto() {
        new MaterialDialog.Builder(mActivity).title("选择头像").items(R.array.select_item)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Both options set the shared ImagePicker instance the same way (one
                        // image, single mode, circular crop); position 0 also passes the TAKE
                        // extra to ImageGridActivity, and the other branch opens the grid without
                        // it.
                        if (position == 0) {
                            //打开选择,本次允许选择的数量
                            ImagePicker.getInstance().setSelectLimit(1);
                            //多选或单选
                            ImagePicker.getInstance().setMultiMode(false);
                            //是否剪裁
                            ImagePicker.getInstance().setCrop(true);
                            ImagePicker.getInstance().setStyle(CropImageView.Style.CIRCLE);
                            Intent intent = new Intent(mActivity, ImageGridActivity.class);
                            intent.putExtra("TAKE", true);
                            startActivityForResult(intent, REQUEST_CODE_SELECT);
                        } else {
                            //打开选择,本次允许选择的数量
                            ImagePicker.getInstance().setSelectLimit(1);
                            //多选或单选
                            ImagePicker.getInstance().setMultiMode(false);
                            //是否剪裁
                            ImagePicker.getInstance().setCrop(true);
                            ImagePicker.getInstance().setStyle(CropImageView.Style.CIRCLE);
                            Intent intent1 = new Intent(mActivity, ImageGridActivity.class);
                            startActivityForResult(intent1, REQUEST_CODE_SELECT);
                        }
                    }
                }).show();
    }

    /**
     * Compresses each picked image and uploads once every image has reported back. Index and the
     * list are reset first so a previous batch is neither counted nor resent.
     */
    private void resetImage() {
        index = 0;
        mListUpload.clear();
        // Limits are 524,288 (512 * 1024) for size and 512 for pixels.
        CompressConfig config = new CompressConfig.Builder()
                .setMaxSize(512 * 1024)
                .setMaxPixel(512)
                .create();
        CompressImageUtil ciu = new CompressImageUtil(mActivity, config);
        if (images != null && images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                ciu.compress(images.get(i).path, new CompressImageUtil.CompressListener() {


                    // Success and failure both queue the file and advance index, so a failed
                    // compression still counts toward the batch; with one image the upload starts
                    // on the first callback (index 1 == size 1).
                    @Override
                    public void onCompressSuccess(String oldImage) {
                        mListUpload.add(new File(oldImage));
                        LogUtils.ee(ImageUtils.GetImageStr(oldImage));
                        index++;
                        if (index == images.size()) {
                            requestByUploadImg();
                        }
                    }

                    @Override
                    public void onCompressFailed(String oldImage, String msg) {
                        mListUpload.add(new File(oldImage));
                        LogUtils.ee(ImageUtils.GetImageStr(oldImage));
                        index++;
                        if (index == images.size()) {
                            requestByUploadImg();
                        }
                    }
                });
            }
        } else {
            // With no picked images the upload is sent with no file parts.
            requestByUploadImg();
        }
    }

    private void showSelectSex() {
        new MaterialDialog.Builder(mActivity).title("选择性别").items(R.array.select_item_sex)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The label takes the chosen item's text; position 0 stores "2" and any
                        // other position "1".
                        if (position == 0) {
                            tvItem2.setText(text);
                            sex = "2";
                        } else {
                            tvItem2.setText(text);
                            sex = "1";
                        }
                    }
                }).show();
    }

    /**
     * The picker opens on 2000-6-1 (DatePicker months are 0-based). Opening the dialog leaves
     * brthday and the label as they are; only a change in the picker sets both.
     */
    private void showSelectDate() {
        int year = 2000;
        int month = 5;
        int day = 1;
        MaterialDialog md = new MaterialDialog.Builder(this)
                .title("选择生日")
                .customView(R.layout.dialog_datepicker, false)
                .show();
        DatePicker dp = md.getCustomView().findViewById(R.id.datePicker);
        // 禁止DatePicker自动获取焦点
        dp.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        // 为DatePicker指定监听器
        dp.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                // The month arrives 0-based, so 1 is added, and no part is zero-padded: year 1999,
                // month 0, day 5 gives "1999-1-5".
                StringBuffer date = new StringBuffer();
                date.append(year);
                date.append("-");
                date.append(month + 1);
                date.append("-");
                date.append(day);
                tvItem3.setText(date.toString());
                brthday = date.toString();
            }
        });
    }

    /**
     * The dialog's inputRange(2, 4) and the callback apply the same 2 to 4 character rule. Empty
     * input is ignored, an out-of-range length shows a toast, and only a valid name updates the
     * label and the name field.
     */
    private void inputName() {
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("输入真实姓名")
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME |
                        InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                .inputRange(2, 4)
                .positiveText("提交")
                .input(R.string.input_hint_null, R.string.input_hint_null, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        if (!TextUtils.isEmpty(input)) {
                            if (input.length() < 2 || input.length() > 4) {
                                showToastError("请输入2-4位的真实姓名");
                            } else {
                                tvItem1.setText(input);
                                name = input.toString();
                            }
                        }
                    }
                }).show();
    }

    /**
     * Same flow as inputName but with a 4 to 18 character range; only valid input updates tvItem4
     * and address.
     */
    private void inputArea() {
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("输入家庭地址")
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME |
                        InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                .inputRange(4, 18)
                .positiveText("提交")
                .input(R.string.input_hint_null, R.string.input_hint_null, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        if (!TextUtils.isEmpty(input)) {
                            if (input.length() < 4 || input.length() > 18) {
                                showToastError("请输入4-18位的家庭地址");
                            } else {
                                tvItem4.setText(input);
                                address = input.toString();
                            }
                        }
                    }
                }).show();
    }

    /**
     * 上传头像
     */
    private void requestByUploadImg() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        // The user id comes from preferences with 0 as default and is sent in string form.
        params.put("userId", SPUtils.get(mActivity, "USER_ID", 0).toString());

        List<MultipartBody.Part> partList = filesToMultipartBodyParts(mListUpload);
        addSubscription(apiService().saveFile(params, partList),
                new ApiCallback<UploadImageBean>() {
                    @Override
                    public void onSuccess(UploadImageBean info) {
                        // The progress dialog is closed in onSuccess and onFailure here, since
                        // onFinish is empty.
                        dismissProgressDialog();
                        if (1 == info.getErrorCode()) {
                            // On code 1 headimg takes the last non-empty headimg in the returned
                            // list; if every entry is empty, the previous URL stays.
                            for (int i = 0; i < info.getData().size(); i++) {
                                if (!TextUtils.isEmpty(info.getData().get(i).getHeadimg())) {
                                    headimg = info.getData().get(i).getHeadimg();
                                }
                            }
                        } else {
                            showToastNormal(info.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        dismissProgressDialog();
                        showToastNormal(msg);
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    /**
     * Each file becomes a form part named headimg with its own file name and media type image/jpg;
     * the result keeps the order and size of files and is empty for an empty list.
     */
    private List<MultipartBody.Part> filesToMultipartBodyParts(List<File> files) {
        List<MultipartBody.Part> parts = new ArrayList<>(files.size());
        for (File file : files) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), file);
            MultipartBody.Part part = MultipartBody.Part.createFormData("headimg", file.getName(), requestBody);
            parts.add(part);
        }
        return parts;
    }

    /**
     * 更换基本信息
     */
    private void requestByInfo(String headimg) {
        showProgressDialog();
        Map<String, Object> mData = new HashMap<>();
        mData.put("userId", SPUtils.get(mActivity, "USER_ID", 0).toString());
        mData.put("name", name);
        mData.put("sex", sex);
        mData.put("brthday", brthday);
        mData.put("address", address);
        mData.put("headimg", headimg);
        addSubscription(apiService().saveUser(mData),
                new ApiCallback<BaseResultNullModel>() {
                    @Override
                    public void onSuccess(BaseResultNullModel info) {
                        // Preferences are written only on code 1, from the same fields that were
                        // sent, so the next opening of this screen shows the saved values.
                        if (1 == info.getErrorCode()) {
                            showToastSuccess(info.getMsg());
                            SPUtils.put(mActivity,"USER_HEAD_IMG",headimg);
                            SPUtils.put(mActivity,"USER_ADDRESS",address);
                            SPUtils.put(mActivity,"USER_BRTHDAY",brthday);
                            SPUtils.put(mActivity,"USER_SEX",sex);
                            SPUtils.put(mActivity,"USER_NAME",name);
                            TIMFriendshipManager.ModifyUserProfileParam param = new TIMFriendshipManager.ModifyUserProfileParam();
                            param.setNickname(name);
                            param.setFaceUrl(headimg);
                            // Both outcomes call finishActivity; an IM profile failure is only
                            // logged and does not undo the server save or the preference writes.
                            TIMFriendshipManager.getInstance().modifyProfile(param, new TIMCallBack() {
                                @Override
                                public void onError(int i, String s) {
                                    LogUtils.e("--个人信息修改失败");
                                    finishActivity();
                                }

                                @Override
                                public void onSuccess() {
                                    LogUtils.e("--个人信息修改成功");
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
                        // Unlike the upload, this request closes its progress dialog in onFinish.
                        dismissProgressDialog();
                    }
                });
    }
}

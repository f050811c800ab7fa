/*
 * Lets the user pick one ID-card photo and one teacher-certificate photo, each by camera or
 * gallery, then compresses both and uploads them in one multipart request. Tapping an image asks
 * for camera permission, shows a two-item chooser and opens the picker with that slot's request
 * code. onActivityResult stores the returned list in upImages or downImages and previews the first
 * item. Saving checks both lists; resetImage then compresses the ID-card images, starts on the
 * certificate images from their callbacks, and calls requestByUploadImg once the certificate count
 * is reached. A successful upload broadcasts the returned image URLs and closes the screen.
 */
package com.selvatro.sample.ui.my.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPActivity;
import com.selvatro.sample.base.BasePresenterImpl;
import com.selvatro.sample.net.ApiCallback;
import com.selvatro.sample.ui.my.model.UploadImageBean;
import com.selvatro.sample.utils.MPermissionUtils;
import com.selvatro.sample.utils.SPUtils;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.compress.CompressImageUtil;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Description:老师认证图片
 */

public class TAuthSelectPhotoActivity extends BaseMVPActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.iv_up)
    ImageView ivUp;
    @BindView(R.id.iv_down)
    ImageView ivDown;
    @BindView(R.id.btn_save)
    Button btnSave;
    public static final int REQUEST_CODE_PREVIEW = 101;
    public static final int IMAGE_ITEM_ADD = -1;
    public static final int REQUEST_CODE_SELECT_UP = 100;
    public static final int REQUEST_CODE_SELECT_DOWN = 109;
    /**
     * Picker results for the ID-card and certificate slots; null until a result arrives, and
     * replaced as a whole by each new result for that slot.
     */
    ArrayList<ImageItem> upImages = null;
    ArrayList<ImageItem> downImages = null;
    /**
     * Compressed files waiting to be uploaded, or the original file when compression failed;
     * filled only by resetImage's callbacks.
     */
    List<File> mListUploadUp = new ArrayList<>();
    List<File> mListUploadDown = new ArrayList<>();
    /**
     * Count of finished compressions per slot, successful or not; compared with the image list
     * sizes to tell when each batch is done.
     */
    int size_up = 0;
    int size_down = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_t_select_photo;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle state) {
        initToolbar();
        return null;
    }

    @Override
    protected void processLogics(Bundle state) {
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setTitle("教师认证");
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, R.color.fontBlack));
        setSupportActionBar(toolbar);
    }

    @Override
    @OnClick({R.id.iv_up, R.id.iv_down, R.id.btn_save})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Both image slots follow the same path: request CAMERA with permission request code
            // 1, then open the chooser with the slot's own request code, which later tells
            // onActivityResult which field and view to fill.
            case R.id.iv_up:
                //身份证照片
                MPermissionUtils.requestPermissionsResult(this, 1, new String[]{Manifest.permission.CAMERA}
                        , new MPermissionUtils.OnPermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                showSelectPhoto(REQUEST_CODE_SELECT_UP);
                            }

                            @Override
                            public void onPermissionDenied() {
                                MPermissionUtils.showTipsDialog(mActivity);
                            }
                        });
                break;
            case R.id.iv_down:
                //教师证照片
                MPermissionUtils.requestPermissionsResult(this, 1, new String[]{Manifest.permission.CAMERA}
                    , new MPermissionUtils.OnPermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            showSelectPhoto(REQUEST_CODE_SELECT_DOWN);
                        }

                        @Override
                        public void onPermissionDenied() {
                            MPermissionUtils.showTipsDialog(mActivity);
                        }
                    });
                break;
            case R.id.btn_save:
                // 两张照片都要上传：上传结果会替换认证信息里的两张照片
                if (upImages == null || upImages.isEmpty() || downImages == null || downImages.isEmpty()) {
                    showToastError("请选择身份证照片和教师资格证照片");
                    return;
                }
                // Both lists must be non-empty here, because resetImage starts compressing the
                // certificate photos only from inside the ID-card callbacks and uploads only after
                // the certificate count is reached; with no ID-card image nothing would ever be
                // sent.
                resetImage();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picker item result is handled; any other result code leaves the stored lists and
        // previews as they were.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == REQUEST_CODE_SELECT_UP) {
                // The new result replaces the old list even when it is null or empty; the preview
                // then stays unchanged, but the save check will reject the slot.
                upImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (upImages != null && upImages.size() >0) {
                    Glide.with(mActivity).load(upImages.get(0).path).into(ivUp);
                }
            }
            if (data != null && requestCode == REQUEST_CODE_SELECT_DOWN) {
                downImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (downImages != null && downImages.size() >0) {
                    Glide.with(mActivity).load(downImages.get(0).path).into(ivDown);
                }
            }
        }
    }

    /**
     * 打开选择图片的界面
     * @param code 请求码
     */
    private void showSelectPhoto(final int code) {
        new MaterialDialog.Builder(mActivity)
                .title("选择证件照")
                .items(R.array.select_item)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Item 0 of R.array.select_item opens the picker straight into the camera
                        // through the TAKE extra; any other item opens the gallery grid. Both cap
                        // the selection at one image, so each slot normally holds a single photo.
                        if (position == 0) {
                            //第一个选项，拍照
                            ImagePicker.getInstance().setSelectLimit(1);
                            Intent intent = new Intent(mActivity, ImageGridActivity.class);
                            intent.putExtra("TAKE", true);  //标识直接拍照
                            // Any code other than REQUEST_CODE_SELECT_UP is mapped to
                            // REQUEST_CODE_SELECT_DOWN: 100 stays 100, while 109 or any other
                            // value becomes 109.
                            startActivityForResult(intent, code == REQUEST_CODE_SELECT_UP ? REQUEST_CODE_SELECT_UP : REQUEST_CODE_SELECT_DOWN);
                        } else {
                            //第二个选项，打开相册
                            ImagePicker.getInstance().setSelectLimit(1);
                            Intent intent = new Intent(mActivity, ImageGridActivity.class);
                            startActivityForResult(intent, code == REQUEST_CODE_SELECT_UP ? REQUEST_CODE_SELECT_UP : REQUEST_CODE_SELECT_DOWN);
                        }
                    }
                })
                .show();
    }

    /**
     * 压缩图片后发送网络请求上传图片
     */
    private void resetImage() {
        // Counters and file lists are cleared first, so a second save after a failed upload starts
        // from zero instead of appending to the previous batch.
        size_up = 0;
        mListUploadUp.clear();
        size_down = 0;
        mListUploadDown.clear();
        // Compression limits: a max size of 2 * 1024 * 1024 = 2,097,152 and a max pixel value of
        // 1024, as interpreted by the compression library.
        CompressConfig config = new CompressConfig.Builder().setMaxSize(2 * 1024 * 1024).setMaxPixel(1024).create();
        final CompressImageUtil imageCompressor = new CompressImageUtil(mActivity, config);
        if (upImages != null && upImages.size() >0) {
            for (int i = 0; i < upImages.size(); i++) {
                imageCompressor.compress(upImages.get(i).path, new CompressImageUtil.CompressListener() {
                    @Override
                    public void onCompressSuccess(String img) {
                        mListUploadUp.add(new File(img));
                        size_up ++;
                        // The certificate images are compressed only after every ID-card image has
                        // reported back; with one image per slot, size_up becomes 1, which equals
                        // upImages.size(), after the first callback, and the chain continues.
                        if (size_up == upImages.size()) {
                            if (downImages != null && downImages.size() > 0) {
                                for (int j = 0; j < downImages.size(); j++) {
                                    imageCompressor.compress(downImages.get(j).path, new CompressImageUtil.CompressListener() {
                                        @Override
                                        public void onCompressSuccess(String img) {
                                            mListUploadDown.add(new File(img));
                                            size_down = size_down +1;
                                            // The upload fires when the last certificate callback
                                            // arrives: with one certificate image, size_down goes
                                            // from 0 to 1, and 1 == downImages.size() triggers
                                            // requestByUploadImg.
                                            if (size_down == downImages.size()) {
                                                //发送网络请求
                                                requestByUploadImg();
                                            }
                                        }

                                        @Override
                                        public void onCompressFailed(String imgPath, String msg) {
                                            // A failed compression falls back to the original file
                                            // path, so the upload still goes ahead with the
                                            // uncompressed image.
                                            mListUploadDown.add(new File(imgPath));
                                            size_down = size_down +1;
                                            if (size_down == downImages.size()) {
                                                //发送网络请求
                                                requestByUploadImg();
                                            }
                                        }
                                    });
                                }
                            }
                        }

                    }

                    @Override
                    public void onCompressFailed(String imgPath, String msg) {
                        mListUploadUp.add(new File(imgPath));
                        size_up ++;
                        // This branch starts the certificate compression without comparing size_up
                        // to upImages.size(); with the one-image picker limit it still runs once,
                        // after the only ID-card image.
                        if (downImages != null && downImages.size() > 0) {
                            for (int j = 0; j < downImages.size(); j++) {
                                imageCompressor.compress(downImages.get(j).path, new CompressImageUtil.CompressListener() {
                                    @Override
                                    public void onCompressSuccess(String img) {
                                        mListUploadDown.add(new File(img));
                                        size_down = size_down +1;
                                        if (size_down == downImages.size()) {
                                            //发送网络请求
                                            requestByUploadImg();
                                        }
                                    }

                                    @Override
                                    public void onCompressFailed(String imgPath, String msg) {
                                        mListUploadDown.add(new File(imgPath));
                                        size_down = size_down +1;
                                        if (size_down == downImages.size()) {
                                            //发送网络请求
                                            requestByUploadImg();
                                        }
                                    }
                                });
                            }
                        }

                    }
                });
            }
        }

    }

    //网络请求
    private void requestByUploadImg() {
        // The progress dialog opened here is closed in both onSuccess and onFailure, since
        // onFinish does nothing.
        showProgressDialog();
        Map<String, Object> mData = new HashMap<>();
        // The user id is read from shared preferences under USER_ID, falls back to 0, and is sent
        // as a string.
        mData.put("userId", SPUtils.get(mActivity, "USER_ID", 0).toString());
        // ID-card parts come first, then certificate parts, each group in the order its
        // compressions finished.
        List<MultipartBody.Part> parts = filesToMultipartBodyParts(mListUploadUp, mListUploadDown);
        addSubscription(apiService().saveFile(mData, parts), new ApiCallback<UploadImageBean>() {
            @Override
            public void onSuccess(UploadImageBean model) {
                dismissProgressDialog();
                // An error code of 1 is treated as success; any other code shows the server
                // message and keeps the screen open so the user can save again.
                if (1 == model.getErrorCode()) {
                    showToastSuccess(model.getMsg());
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    String mIdImage = "";
                    String teacherImage = "";
                    // Each returned entry may carry either URL; the last non-empty idcardImg and
                    // teacherImg win, and a missing one is sent as an empty string.
                    for (int i = 0; i < model.getData().size(); i++) {
                        if (!TextUtils.isEmpty(model.getData().get(i).getIdcardImg())) {
                            mIdImage = model.getData().get(i).getIdcardImg();
                        }
                        if (!TextUtils.isEmpty(model.getData().get(i).getTeacherImg())) {
                            teacherImage = model.getData().get(i).getTeacherImg();
                        }
                    }
                    bundle.putString("idcardImg", mIdImage);
                    bundle.putString("teacherImg", teacherImage);
                    // The URLs are delivered by a broadcast with this action, not as an activity
                    // result, so any screen that needs them has to register a receiver for it.
                    intent.setAction("ACTION_CMD_SELECT_1");
                    intent.putExtras(bundle);
                    sendBroadcast(intent);
                    finishActivity();
                } else {
                    showToastNormal(model.getMsg());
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

    //文件转换
    private List<MultipartBody.Part> filesToMultipartBodyParts(List<File> filesUp, List<File> filesDown) {
        // The initial capacity covers only the ID-card files; the list grows as the certificate
        // parts are added.
        List<MultipartBody.Part> parts = new ArrayList<>(filesUp.size());
        for (File file : filesUp) {
            // 未判断file的类型，统一按image/jpg上传
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), file);
            // Each ID-card file becomes a form part named idcardImg and keeps the file's own name
            // as the upload filename.
            MultipartBody.Part part = MultipartBody.Part.createFormData("idcardImg", file.getName(), requestBody);
            parts.add(part);
        }
        for (File file : filesDown) {
            // 未判断file的类型，统一按image/jpg上传
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), file);
            // Certificate files use the part name teacherImg, which is what separates them from
            // the ID-card parts in the request.
            MultipartBody.Part part = MultipartBody.Part.createFormData("teacherImg", file.getName(), requestBody);
            parts.add(part);
        }
        return parts;
    }
}

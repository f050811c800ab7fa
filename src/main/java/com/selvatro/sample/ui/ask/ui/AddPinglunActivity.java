/*
 * Lets the user answer a problem with up to 200 characters of text and at most one picked image,
 * then submits it to the server. The text watcher mirrors the input into strContent and keeps the
 * counter and submit button in step with it. On submit, a text-only answer goes out through the
 * API service, while an answer with an image is first compressed and then sent as a multipart
 * upload through the shared HttpUploadFile instance. Upload progress comes back through listener
 * callbacks that are turned into messages on mHandler, which shows the dialog, parses the JSON
 * reply and closes the screen on success.
 */
package com.selvatro.sample.ui.ask.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPActivity;
import com.selvatro.sample.base.BasePresenterImpl;
import com.selvatro.sample.base.BaseResultNullModel;
import com.selvatro.sample.net.ApiCallback;
import com.selvatro.sample.net.HttpUploadFile;
import com.selvatro.sample.ui.ask.adapter.ImagePickerAdapter;
import com.selvatro.sample.utils.DensityUtils;
import com.selvatro.sample.utils.GsonUtils;
import com.selvatro.sample.utils.ImageUtils;
import com.selvatro.sample.utils.LogUtils;
import com.selvatro.sample.utils.SPUtils;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.compress.CompressImageUtil;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddPinglunActivity extends BaseMVPActivity
        implements ImagePickerAdapter.OnRecyclerViewItemClickListener, HttpUploadFile.OnUploadProcessListener{

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.btn_submit)
    Button btnSave;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.rv_list)
    RecyclerView rvListImg;
    @BindView(R.id.tv_hint)
    TextView tvHint;

    /**
     * Grid adapter over selImageList; it reports the add tile as IMAGE_ITEM_ADD and a picture tile
     * by its position.
     */
    private ImagePickerAdapter adapter;
    /**
     * Images currently shown in the grid. Preview results replace it and picker results append to
     * it.
     */
    private ArrayList<ImageItem> selImageList;
    /**
     * Cap on selected images; the picker's select limit is this minus what is already selected, so
     * with 1 and nothing chosen the limit is 1.
     */
    private int maxImgCount = 1;
    /**
     * Position the adapter passes to onItemClick for the add tile, kept apart from real indexes
     * which start at 0.
     */
    public static final int IMAGE_ITEM_ADD = -1;
    /**
     * Request codes that let onActivityResult tell a picker result from a preview result.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;
    //记录已选择图片
    ArrayList<ImageItem> images = null;

    /**
     * Files handed to the uploader, filled by the compression callbacks; requestByUploadImg sends
     * only the first entry.
     */
    List<File> mListUpload = new ArrayList<>();

    /**
     * 10 dp in pixels, computed once in initViewsAndPresenter and reused whenever the input
     * background changes.
     */
    int padding = 0;
	/**
	 * Latest input text, written by the text watcher and read by the submit checks and both
	 * requests.
	 */
	private String strContent = "";
	/**
	 * Problem id from the launching intent, sent with every request; empty string if the extra is
	 * missing.
	 */
	private String problemId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ask_add_pinglun;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {

        initToolbar();

        // Read before any request can be made, since both submit paths put it in their parameters.
        problemId = getIntent().getExtras().getString("problemId", "");

        padding = DensityUtils.dp2px(mActivity,10);

        etContent.addTextChangedListener(etTextWatcher);

        initWidget();

        // No presenter is created; this screen issues its own requests.
        return null;
    }

    @Override
    protected void processLogics(Bundle savedInstanceState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the shared uploader's reference to this activity, so later upload callbacks don't
        // reach a destroyed screen.
        HttpUploadFile.getInstance().setOnUploadProcessListener(null);
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setTitle("回答问题");
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity,R.color.fontBlack));
        setSupportActionBar(toolbar);
    }

    @OnClick(R.id.btn_submit)
    @Override
    public void onClick(View v) {

        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_submit:
                // The button only becomes clickable after typing, so this check covers a tap
                // before any text has been entered. Then the 200 limit matching the counter is
                // enforced; for example, 201 characters is rejected.
                if(TextUtils.isEmpty(strContent)) {
                    showToastError("比如输入文字");
                } else {
                    if(strContent.length() > 200 ) {
                        showToastError("超过最大文字数量");
                    } else {
                        // With a selected image the upload waits for compression to finish;
                        // without one the answer goes out as plain parameters.
                        if(selImageList.size() > 0) {
                            //执行图片压缩
                            resetImage(); //压缩完成后在提交服务器
                        } else {
                            requestByUploadText();
                        }
                    }
                }
                break;
        }
    }

    //*******************************************************图片上传*********************************************************************//

    private void initWidget() {
        selImageList = new ArrayList<>();
        adapter = new ImagePickerAdapter(this, selImageList, maxImgCount);
        rvListImg.setLayoutManager(new GridLayoutManager(this, 3));
        rvListImg.setHasFixedSize(true);
        rvListImg.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    /***显示选择图片来源对话框*/
    private void showSelectPhoto() {

        new MaterialDialog.Builder(this).title("选择图片")
                .items(R.array.select_item)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        if( position == 0 ){
                            // Both choices cap the picker at the remaining slots. The first item
                            // also sets "TAKE" so the picker opens the camera directly.
                            ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                            Intent intent = new Intent(AddPinglunActivity.this, ImageGridActivity.class);
                            intent.putExtra("TAKE", true); // 是否是直接打开相机
                            startActivityForResult(intent, REQUEST_CODE_SELECT);
                        }else{
                            ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                            Intent intent = new Intent(AddPinglunActivity.this, ImageGridActivity.class);
                            startActivityForResult(intent, REQUEST_CODE_SELECT);
                        }
                    }
                })
                .show();
    }

    @Override
    public void onItemClick(View view, int position) {
        switch (position) {
            case IMAGE_ITEM_ADD:
                showSelectPhoto();
                break;
            default:
                //打开预览
                Intent intentPreview = new Intent(this, ImagePreviewDelActivity.class);
                // The preview gets the adapter's full list and the tapped index, so deletions
                // there come back as a replacement list.
                intentPreview.putExtra("extra_image_items", (ArrayList<ImageItem>) adapter.getImages());
                intentPreview.putExtra("selected_image_position", position);
                intentPreview.putExtra("extra_from_items", true);
                startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);


                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A picker result appends to the selection, while the preview result code 1005 replaces it
        // wholesale, since the user may have removed images. Either way images keeps the returned
        // batch, which resetImage later compresses.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null) {
                    selImageList.addAll(images);
                    adapter.setImages(selImageList);
                }
            }
        } else if (resultCode == 1005) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                if (images != null) {
                    selImageList.clear();
                    selImageList.addAll(images);
                    adapter.setImages(selImageList);
                }
            }
        }
    }

    //输入框输入内容监听
    TextWatcher etTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            // Reads the field again instead of using the callback arguments, so strContent always
            // holds the whole text; 37 characters shows "37/200".
            strContent = etContent.getText().toString();
            tvHint.setText(strContent.length() + "/200");

            if(TextUtils.isEmpty(strContent)){
                etContent.setBackgroundResource(R.drawable.shape_radius_gray_5);
                // Setting a background resource can swap the view's padding for the drawable's, so
                // the 10 dp padding is applied again after each change.
                etContent.setPadding(padding,padding,padding,padding);
                btnSave.setBackgroundColor(getResources().getColor(R.color.bgColorGary));
                btnSave.setClickable(false);
            } else {
                etContent.setBackgroundResource(R.drawable.shape_radius_blue_5);
                etContent.setPadding(padding,padding,padding,padding);
                btnSave.setBackgroundColor(getResources().getColor(R.color.bgColorBlue));
                btnSave.setClickable(true);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Counts finished compressions; when it reaches the batch size, the upload starts.
     */
    int index = 0;
    private void resetImage() {
        // Reset on each submit so a second attempt counts from zero and doesn't send files left
        // from an earlier run.
        index = 0;
        mListUpload.clear();
        //Compress压缩配置，最大2MB
        CompressConfig config = new CompressConfig.Builder()
                .setMaxSize(2 * 1024 * 1024)
                .setMaxPixel(1024)
                .create();
        CompressImageUtil ciu = new CompressImageUtil(mActivity, config);
        // Works on images, the batch from the most recent picker or preview result, not on
        // selImageList.
        if(images != null && images.size()>0) {
            for (int i=0; i< images.size(); i++) {
                ciu.compress(images.get(i).path, new CompressImageUtil.CompressListener() {
                    @Override
                    public void onCompressSuccess(String imagePath) {
                        mListUpload.add(new File(imagePath));
                        LogUtils.ee(ImageUtils.GetImageStr(imagePath));
                        index++;
                        if(index==images.size()) {
                            //上传
                            requestByUploadImg();
                        }
                    }

                    @Override
                    public void onCompressFailed(String imagePath, String error) {
                        // A failed compression still adds a file for the path and advances the
                        // counter, so one bad image can't stall the upload.
                        mListUpload.add(new File(imagePath));
                        LogUtils.ee(ImageUtils.GetImageStr(imagePath));
                        index++;
                        if(index==images.size()) {
                            requestByUploadImg();
                        }
                    }
                });
            }
        }else{
            requestByUploadImg();
        }
    }

    private void requestByUploadText() {

        showProgressDialog();

        Map<String,Object> params = new HashMap<>();
        params.put("userId", SPUtils.get(mActivity,"USER_ID",0).toString());
        params.put("problemId",problemId);
        params.put("content",strContent);

        // Sends an empty files list, since images only go through the multipart path.
        params.put("files",new ArrayList<>());

        addSubscription(apiService().saveEduAnswer(params), new ApiCallback<BaseResultNullModel>() {
            @Override
            public void onSuccess(BaseResultNullModel info) {
                dismissProgressDialog();
                // An error code of 1 means the save succeeded; finishing is put off by 500 ms, and
                // any other code shows the server's message.
                if (1==info.getErrorCode()) {
                    showToastSuccess(info.getMsg());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishActivity();
                        }
                    }, 500);
                } else {
                    //保存失败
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

    private void requestByUploadImg() {

        // Same fields as the text request, but as strings, because they travel as multipart form
        // fields.
        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.get(mActivity,"USER_ID",0).toString());
        params.put("problemId",problemId);
        params.put("content",strContent);

        HttpUploadFile uploadUtil = HttpUploadFile.getInstance();
        // Registers this activity before uploading so initUpload and onUploadDone report back
        // here; onDestroy clears it.
        uploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态

        // Sends mListUpload's first file under the form field "files" to the saveEduAnswer
        // endpoint together with the text fields.
        uploadUtil.uploadFile(mListUpload.get(0), "files", "https://app.example/school/api/eduAnswer/saveEduAnswer", params);
    }

    @Override
    public void initUpload(int fileSize) {
        //1: 开始上传
        mHandler.sendEmptyMessage(1);
    }

    @Override
    public void onUploadProcess(int uploadSize) {
    }

    @Override
    public void onUploadDone(int responseCode, String message) {
        // Packs the uploader's response code and body into one message for the main-thread
        // handler.
        Message msg = new Message();
        //2: 上传完成
        msg.what = 2;
        msg.arg1 = responseCode;
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    /**
     * Created as an activity field, so it is bound to the main thread's looper and may touch
     * dialogs and toasts. A message with what 1 shows the progress dialog, and a message with what
     * 2 handles the finished upload.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showProgressDialog();
                    break;
                case 2:
                    dismissProgressDialog();
                    int responseCode = msg.arg1;
                    String message = msg.obj.toString();

                    // The body is parsed before the response code is checked, so both branches can
                    // read it.
                    BaseResultNullModel info = GsonUtils.json2T(message, BaseResultNullModel.class);

                    // Code 1 checks the server's error code and closes the screen after 500 ms on
                    // success. Code 3 shows the server's message, and other codes only dismiss the
                    // dialog.
                    switch (responseCode) {
                        case 1:

                            if (1==info.getErrorCode()) {
                                showToastSuccess("保存成功");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finishActivity();
                                    }
                                }, 500);
                            } else {
                                showToastNormal("保存失败");
                            }

                            break;
                        case 3:
                            //提示错误信息
                            showToastNormal(info.getMsg());
                            break;
                    }
                    break;
            }
        }
    };


}

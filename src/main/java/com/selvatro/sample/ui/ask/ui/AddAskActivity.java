/*
 * Lets the user compose a question with text, a grade, a subject and up to maxImgCount pictures,
 * then posts it. The grade arrives through an ACTION_CMD_SELECT broadcast, the subject through a
 * dialog filled from getSubject, and the text through etTextWatcher, all into fields that the
 * submit click validates. With no picture, the text goes to saveAsk. With pictures, resetImage
 * compresses the files returned by the picker, then requestByUploadImg hands them to the
 * HttpUploadFile singleton, whose callbacks become messages for mHandler. onDestroy detaches that
 * listener and unregisters the receiver.
 */
package com.selvatro.sample.ui.ask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPActivity;
import com.selvatro.sample.base.BasePresenterImpl;
import com.selvatro.sample.base.BaseResultNullModel;
import com.selvatro.sample.net.ApiCallback;
import com.selvatro.sample.net.HttpUploadFile;
import com.selvatro.sample.ui.ask.adapter.ImagePickerAdapter;
import com.selvatro.sample.ui.home.model.SubjectsBean;
import com.selvatro.sample.ui.my.adapter.SubAdapter;
import com.selvatro.sample.ui.my.ui.SelectGradeActivity;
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

public class AddAskActivity extends BaseMVPActivity implements
		ImagePickerAdapter.OnRecyclerViewItemClickListener,
		HttpUploadFile.OnUploadProcessListener {

	/**
	 * Position value for the picker adapter's add tile. onItemClick opens the photo chooser for it
	 * and a preview for any other position.
	 */
	public static final int IMAGE_ITEM_ADD = -1;
	/**
	 * Request codes that let onActivityResult tell picker results apart from preview results.
	 */
	public static final int REQUEST_CODE_SELECT = 100;
	public static final int REQUEST_CODE_PREVIEW = 101;
	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.tv_item_1)
	TextView tvItem1;// 年级
	@BindView(R.id.tv_item_2)
	TextView tvItem2;// 科目
	@BindView(R.id.tv_hint)
	TextView tvHint;
	@BindView(R.id.et_content)
	EditText etContent;// 集成Editext，背景，手动控制padding 10dp padding
	@BindView(R.id.rv_list)
	RecyclerView rvListImg;
	@BindView(R.id.btn_submit)
	Button btnSave;

	private ImagePickerAdapter adapter;
	private ArrayList<ImageItem> selImageList; // 当前选择的所有图片
	/**
	 * With 1, the chooser's limit is 1 - selImageList.size(): 1 while empty, 0 once a picture is
	 * held.
	 */
	private int maxImgCount = 1; // 允许选择图片最大数

	/**
	 * Last list returned by the picker or preview; resetImage compresses these paths, not
	 * selImageList.
	 */
	ArrayList<ImageItem> images = null;
	/**
	 * Compressed files waiting to upload; cleared at the start of each resetImage run.
	 */
	List<File> mListUpload = new ArrayList<>();

	/**
	 * 10 dp in pixels, computed at setup and reapplied after each background change in the text
	 * watcher.
	 */
	int padding = 0;

	private String gradeId, gradeName; // 年级编号，年级名称
	private String studentSubjectIdMaxID, studentSubjectIdMaxName; // 科目编号，科目名称
	private List<SubjectsBean.DataBean.SubjectBean> mSubData; // 科目数据
	private SubAdapter mSubAdapter;

	private String strContent = "";

	/**
	 * Stores the grade id as a string, e.g. id 3 becomes "3", so the submit check sees a non-empty
	 * gradeId once any grade arrives. The grade name is shown in tvItem1.
	 */
	private final BroadcastReceiver cmdReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
				case "ACTION_CMD_SELECT":
					gradeId = "" + intent.getExtras().getInt(
							"id");
					gradeName = intent.getExtras().getString(
							"name");
					tvItem1.setText(gradeName);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Clearing the singleton's listener keeps a later upload callback from reaching this activity
	 * after destruction. The receiver registered in initViewsAndPresenter is removed here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		HttpUploadFile.getInstance().setOnUploadProcessListener(null);
		if (cmdReceiver != null) {
			unregisterReceiver(cmdReceiver);
		}
	}

	private IntentFilter cmdIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_CMD_SELECT");
		return intentFilter;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_ask_add;
	}

	/**
	 * Returns no presenter; requests go through addSubscription directly. The watcher and receiver
	 * are attached here, so text and grade updates only take effect after this runs.
	 */
	@Override
	protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
		initToolbar();
		padding = DensityUtils.dp2px(mActivity, 10);
		etContent.addTextChangedListener(etTextWatcher);
		registerReceiver(cmdReceiver, cmdIntentFilter());
		initWidget();
		return null;
	}

	@Override
	protected void processLogics(Bundle savedInstanceState) {

	}

	private void initToolbar() {
		toolbar.setNavigationIcon(R.mipmap.ic_back);
		toolbar.setTitle("提问");
		toolbar.setTitleTextColor(ContextCompat.getColor(mActivity,
				R.color.fontBlack));
		setSupportActionBar(toolbar);
	}

	@OnClick({R.id.riv_item_1, R.id.riv_item_2, R.id.btn_submit})
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.riv_item_1:
				openActivity(SelectGradeActivity.class);
				break;
			case R.id.riv_item_2:
				inputSub();
				break;
			// Checks run in order and stop at the first failure: empty text, more than 200
			// characters, no grade, then no subject. A selected picture routes to compression and
			// file upload; otherwise the text-only request runs.
			case R.id.btn_submit:
				if (TextUtils.isEmpty(strContent)) {
					showToastError("比如输入文字");
				} else if (strContent.length() > 200) {
					showToastError("超过最大文字数量");
				} else if (TextUtils.isEmpty(gradeId)) {
					showToastError("请选择年级");
				} else if (TextUtils.isEmpty(studentSubjectIdMaxID)) {
					showToastError("请选择科目");
				} else {
					if (selImageList.size() > 0) {
						resetImage();
					} else {
						requestByUploadText();
					}
				}
				break;
		}
	}

	/**
	 * selImageList is handed to the adapter here and later passed again through setImages; the
	 * grid has 3 columns.
	 */
	private void initWidget() {
		selImageList = new ArrayList<>();
		adapter = new ImagePickerAdapter(this, selImageList, maxImgCount);
		rvListImg.setLayoutManager(new GridLayoutManager(this, 3));
		rvListImg.setHasFixedSize(true);
		rvListImg.setAdapter(adapter);
		adapter.setOnItemClickListener(this);
	}

	/**
	 * 显示选择对话框
	 */
	private void showSelectPhoto() {
		new MaterialDialog.Builder(this).title("选择图片").items(R.array.select_item)
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
						// Both branches cap the picker at the remaining slots. Position 0 also
						// passes TAKE so the picker opens the camera directly.
						if (position == 0) { // 直接调起相机
							//打开选择,本次允许选择的数量
							ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
							Intent intent = new Intent(AddAskActivity.this, ImageGridActivity.class);
							intent.putExtra("TAKE", true); // 是否是直接打开相机
							startActivityForResult(intent, REQUEST_CODE_SELECT);
						} else {
							//打开选择,本次允许选择的数量
							ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
							Intent intent = new Intent(AddAskActivity.this, ImageGridActivity.class);
							startActivityForResult(intent, REQUEST_CODE_SELECT);
						}
					}
				}).show();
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
				intentPreview.putExtra("extra_image_items", (ArrayList<ImageItem>) adapter.getImages());
				intentPreview.putExtra("selected_image_position", position);
				intentPreview.putExtra("extra_from_items", true);
				startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);
				break;
		}
	}

	/**
	 * Picker results (RESULT_CODE_ITEMS for REQUEST_CODE_SELECT) are appended to selImageList.
	 * Preview results (code 1005 for REQUEST_CODE_PREVIEW) replace it with the returned list. Both
	 * keep that list in images for resetImage.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {//添加图片返回
			if (data != null && requestCode == REQUEST_CODE_SELECT) {
				images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
				if (null != images) {
					selImageList.addAll(images);
					adapter.setImages(selImageList);
				}
			}
		} else if (resultCode == 1005) {//预览图片返回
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

	TextWatcher etTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {

		}

		// Runs on every edit. For example, typing 12 characters shows 12/200, a blue border and a
		// clickable submit button; clearing the text reverts to gray and unclickable. Padding is
		// set again after setBackgroundResource because changing the background drawable replaces
		// the view's padding.
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
								  int arg3) {
			strContent = etContent.getText().toString();
			tvHint.setText(strContent.length() + "/200");
			if (TextUtils.isEmpty(strContent)) {// 设置其他样式
				etContent.setBackgroundResource(R.drawable.shape_radius_gray_5);
				etContent.setPadding(padding, padding, padding, padding);
				btnSave.setBackgroundColor(getResources().getColor(
						R.color.bgColorGary));
				btnSave.setClickable(false);
			} else {
				etContent.setBackgroundResource(R.drawable.shape_radius_blue_5);

				etContent.setPadding(padding, padding, padding, padding);
				btnSave.setBackgroundColor(getResources().getColor(
						R.color.bgColorBlue));
				btnSave.setClickable(true);
			}
		}

		@Override
		public void afterTextChanged(Editable arg0) {

		}

	};

	/*
	 * 选择科目
	 */
	private void inputSub() {
		// A fresh SubAdapter is built each time the dialog opens. It shows its empty view until
		// requestBySubject fills it with names.
		final MaterialDialog md = new MaterialDialog.Builder(this)
				.title("所属科目").customView(R.layout.dialog_sub, false).show();
		mSubAdapter = new SubAdapter();

		RecyclerView rvList = (RecyclerView) md.findViewById(R.id.rv_list);
		rvList.setAdapter(mSubAdapter);
		GridLayoutManager layoutManage = new GridLayoutManager(mActivity, 3);
		rvList.setLayoutManager(layoutManage);
		mSubAdapter
				.setEmptyView(getLayoutInflater().inflate(
						R.layout.adapter_default_data, rvList, false));
		mSubAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

			// Positions match mSubData because the names list is built from it in the same order.
			// The chosen id is kept as a string, and the dialog is dismissed 500 ms after the tap.
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view,
			                        int position) {
				mSubAdapter.setIndex(position);
				studentSubjectIdMaxID = ""
						+ mSubData.get(position).getId();
				studentSubjectIdMaxName = mSubData.get(position).getDicName();
				tvItem2.setText(studentSubjectIdMaxName);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						md.dismiss();
					}
				}, 500);

			}
		});
		requestBySubject();
	}

	/*
	 * 科目请求
	 */
	private void requestBySubject() {
		addSubscription(apiService().getSubject(), new ApiCallback<SubjectsBean>() {

			@Override
			public void onSuccess(SubjectsBean info) {
				List<String> list = new ArrayList<String>();
				if (1 == info.getErrorCode() && info.getData() != null
						&& info.getData().size() > 0) {
					mSubData = info.getData().get(0).getSubject();
					if (mSubData != null && mSubData.size() > 0) {
						for (int i = 0; i < mSubData.size(); i++) {
							list.add(mSubData.get(i).getDicName());
							if (!TextUtils.isEmpty(studentSubjectIdMaxID)
									&& studentSubjectIdMaxID.equals(""
									+ mSubData.get(i).getId())) {
								studentSubjectIdMaxName = mSubData.get(i)
										.getDicName();
								tvItem2.setText(studentSubjectIdMaxName);
							}
						}
					}
				}
				if (mSubAdapter != null)
					mSubAdapter.setNewData(list);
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
	 * Compressions finish through callbacks, so index counts them and the upload starts once the
	 * count equals images.size(). With one picture, the first callback sets index to 1 and calls
	 * requestByUploadImg. A failed compression still adds the path it reports, so the count still
	 * completes.
	 */
	private void resetImage() {
		index = 0;
		mListUpload.clear();
		// Output is limited to a max size of 2 * 1024 * 1024 = 2,097,152 and a max pixel value of
		// 1024.
		CompressConfig config = new CompressConfig.Builder()
				.setMaxSize(2 * 1024 * 1024).setMaxPixel(1024).create();
		CompressImageUtil ciu = new CompressImageUtil(mActivity, config);
		if (images != null && images.size() > 0) {
			for (int i = 0; i < images.size(); i++) {
				ciu.compress(images.get(i).path,
						new CompressImageUtil.CompressListener() {
							@Override
							public void onCompressSuccess(String imgPath) {
								mListUpload.add(new File(imgPath));
								//打印bse64
								LogUtils.ee(ImageUtils.GetImageStr(imgPath));
								index++;
								if (index == images.size()) {
									requestByUploadImg();
								}
							}

							@Override
							public void onCompressFailed(String imgPath,
							                             String msg) {
								mListUpload.add(new File(imgPath));
								//打印bse64
								LogUtils.ee(ImageUtils.GetImageStr(imgPath));
								index++;
								if (index == images.size()) {
									requestByUploadImg();
								}
							}
						});
			}
		} else {
			requestByUploadImg();
		}

	}

	/*
	 * 发布问答，仅文字接口
	 */
	private void requestByUploadText() {
		// userId comes from SPUtils with a default of 0; files is an empty list because this call
		// carries no pictures.
		showProgressDialog();
		Map<String, Object> params = new HashMap<>();
		params.put("userId", SPUtils.get(mActivity, "USER_ID", 0).toString());
		params.put("gradeId", gradeId);
		params.put("subjectId", studentSubjectIdMaxID);
		params.put("content", strContent);
		params.put("files", new ArrayList<>());

		addSubscription(apiService().saveAsk(params),
				new ApiCallback<BaseResultNullModel>() {

					@Override
					public void onSuccess(BaseResultNullModel info) {
						dismissProgressDialog();
						if (1 == info.getErrorCode()) {
							showToastSuccess(info.getMsg());
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									finishActivity();
								}
							}, 500);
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
	 * Counter of finished compressions, reset to 0 by resetImage before each run.
	 */
	int index = 0;

	/*
	 * 发布问答，含图片接口
	 */
	private void requestByUploadImg() {
		// Same fields as the text-only request, but as strings for the file upload. Only
		// mListUpload.get(0) is sent, under the field name files, so the list needs at least one
		// entry.
		Map<String, String> params = new HashMap<>();
		params.put("userId", SPUtils.get(mActivity, "USER_ID", 0).toString());
		params.put("gradeId", gradeId);
		params.put("subjectId", studentSubjectIdMaxID);
		params.put("content", strContent);

		HttpUploadFile uploadUtil = HttpUploadFile.getInstance();
		uploadUtil.setOnUploadProcessListener(this);
		uploadUtil.uploadFile(mListUpload.get(0), "files",
				"https://app.sample.example/school/api/eduProblem/saveProblem", params);
	}

	// 上传完成
	@Override
	public void onUploadDone(int responseCode, String message) {
		// Upload callbacks become messages. what 2 carries the response code in arg1 and the body
		// in obj; initUpload sends what 1 to show the progress dialog.
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = responseCode;
		msg.obj = message;
		mHandler.sendMessage(msg);
	}

	// 上传进度
	@Override
	public void onUploadProcess(int uploadSize) {
	}

	// 上传开始
	@Override
	public void initUpload(int fileSize) {
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * Created as a field, so it binds to the looper of the thread that constructs the activity.
	 * The dialog and toast calls below run there, whatever thread the upload callbacks arrive on.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					showProgressDialog();
					break;
				case 2:
					// The body is parsed as BaseResultNullModel. Response code 1 with errorCode 1
					// shows success and calls finishActivity after 500 ms, while code 1 with
					// another errorCode shows a failure toast. Code 3 shows the server message,
					// and any other code only dismisses the progress dialog.
					dismissProgressDialog();
					int responseCode = msg.arg1;
					String message = msg.obj.toString();

					BaseResultNullModel info = GsonUtils.json2T(message,
							BaseResultNullModel.class);

					switch (responseCode) {
						case 1:

							if (1 == info.getErrorCode()) {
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
							showToastNormal(info.getMsg());
							break;
					}
					break;
			}
		}

	};

}

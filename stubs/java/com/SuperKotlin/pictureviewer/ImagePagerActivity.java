// Stand-in for ImagePagerActivity of the SuperKotlin pictureviewer library (not served here): the
// PictureConfig's image URLs paged from its position (Glide), "n/total" when asked, and when download
// is asked a save button that copies the shown image (Glide's downloaded file) under
// <external storage>/<download path>. A tap on the image closes the viewer.
package com.SuperKotlin.pictureviewer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImagePagerActivity extends Activity {

    private static final String EXTRA_URLS = "urls";
    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_DOWNLOAD_PATH = "download_path";
    private static final String EXTRA_SHOW_NUMBER = "show_number";
    private static final String EXTRA_NEED_DOWNLOAD = "need_download";
    private static final int REQUEST_PERMISSION = 1001;

    private ArrayList<String> mUrls;
    private ViewPager mPager;
    private TextView mNumber;

    public static void startActivity(Context context, PictureConfig config) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putStringArrayListExtra(EXTRA_URLS, config.listData);
        intent.putExtra(EXTRA_POSITION, config.position);
        intent.putExtra(EXTRA_DOWNLOAD_PATH, config.downloadPath);
        intent.putExtra(EXTRA_SHOW_NUMBER, config.isShowNumber);
        intent.putExtra(EXTRA_NEED_DOWNLOAD, config.needDownload);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUrls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        if (mUrls == null) mUrls = new ArrayList<>();
        int margin = (int) (16 * getResources().getDisplayMetrics().density);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mPager = new ViewPager(this);
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImagePagerActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                Glide.with(ImagePagerActivity.this).load(mUrls.get(position)).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        root.addView(mPager);

        mNumber = new TextView(this);
        mNumber.setTextColor(Color.WHITE);
        mNumber.setTextSize(16);
        FrameLayout.LayoutParams numberLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        numberLp.topMargin = margin;
        root.addView(mNumber, numberLp);
        mNumber.setVisibility(getIntent().getBooleanExtra(EXTRA_SHOW_NUMBER, false) ? View.VISIBLE : View.GONE);

        if (getIntent().getBooleanExtra(EXTRA_NEED_DOWNLOAD, false)) {
            Button save = new Button(this);
            save.setText("保存");
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ContextCompat.checkSelfPermission(ImagePagerActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        saveShown();
                    } else {
                        ActivityCompat.requestPermissions(ImagePagerActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
                    }
                }
            });
            FrameLayout.LayoutParams saveLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
            saveLp.setMargins(margin, margin, margin, margin);
            root.addView(save, saveLp);
        }
        setContentView(root);

        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showNumber();
            }
        });
        mPager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0), false);
        showNumber();
    }

    private void showNumber() {
        mNumber.setText(mUrls.isEmpty() ? "" : (mPager.getCurrentItem() + 1) + "/" + mUrls.size());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSION) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveShown();
        } else {
            Toast.makeText(this, "没有存储权限", Toast.LENGTH_SHORT).show();
        }
    }

    private void saveShown() {
        if (mUrls.isEmpty()) return;
        final String url = mUrls.get(mPager.getCurrentItem());
        Glide.with(this).load(url).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                String name = Uri.parse(url).getLastPathSegment();
                if (TextUtils.isEmpty(name)) name = System.currentTimeMillis() + ".jpg";
                File dir = new File(Environment.getExternalStorageDirectory(),
                        getIntent().getStringExtra(EXTRA_DOWNLOAD_PATH));
                File target = new File(dir, name);
                try {
                    if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("无法创建 " + dir);
                    copy(resource, target);
                    Toast.makeText(ImagePagerActivity.this, "已保存到 " + target.getPath(), Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(ImagePagerActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                Toast.makeText(ImagePagerActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        }
    }
}

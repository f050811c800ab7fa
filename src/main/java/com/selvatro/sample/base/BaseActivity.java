/*
 * Base for every activity: it keeps itself in mActivity for subclasses, hands permission results
 * to MPermissionUtils after the framework has seen them, and closes on the home item.
 */
package com.selvatro.sample.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.selvatro.sample.utils.MPermissionUtils;

/**
 * Every screen's base: mActivity, the toolbar's back arrow closing the screen, and permission
 * results handed to MPermissionUtils.
 */
public class BaseActivity extends AppCompatActivity {

    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set right after super.onCreate, so subclasses can use it once their own onCreate has
        // called super.
        mActivity = this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MPermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With a toolbar set as action bar, its navigation icon arrives as this id; returning true
        // marks it handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Lists the users on the logged-in user's IM blacklist and removes a user from it when the row is
 * tapped. Loading takes two SDK calls: getBlackList returns identifiers, then getUsersProfile
 * turns them into profiles for the adapter. Each successful removal repeats the whole load, so the
 * list always matches the server rather than being edited locally.
 */
package com.selvatro.sample.tim.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPActivity;
import com.selvatro.sample.base.BasePresenterImpl;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单: 点击移出黑名单
 */
public class BlackListActivity extends BaseMVPActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    private BlackListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tim_black_list;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        initToolbar();
        adapter = new BlackListAdapter();
        rvList.setAdapter(adapter);
        rvList.setLayoutManager(new LinearLayoutManager(mActivity));
        // The placeholder layout is shown whenever the adapter has no rows, including after the
        // last user is removed.
        adapter.setEmptyView(getLayoutInflater().inflate(R.layout.adapter_default_data, rvList, false));
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Items are the TIMUserProfile objects set by loadBlackList, so the cast holds for
                // every row.
                TIMUserProfile info = (TIMUserProfile) adapter.getItem(position);
                TIMFriendshipManager.getInstance().delBlackList(info.getIdentifier(), new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        showToastError("操作失败：" + desc);
                    }

                    @Override
                    public void onSuccess() {
                        showToastSuccess("已移出黑名单");
                        // Reloads from the server instead of removing the row locally.
                        loadBlackList();
                    }
                });
            }
        });
        return null;
    }

    @Override
    protected void processLogics(Bundle savedInstanceState) {
        // The first load runs here, after initViewsAndPresenter has created the adapter that the
        // callbacks fill.
        loadBlackList();
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setTitle("黑名单");
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, R.color.fontBlack));
        setSupportActionBar(toolbar);
    }

    private void loadBlackList() {
        TIMFriendshipManager.getInstance().getBlackList(new TIMValueCallBack<List<String>>() {
            @Override
            public void onError(int code, String desc) {
                showToastError(desc);
            }

            @Override
            public void onSuccess(List<String> ids) {
                // An empty blacklist skips the profile request and clears the list, so a list
                // whose last entry was just removed shows as empty.
                if (ids.isEmpty()) {
                    adapter.setNewData(new ArrayList<TIMUserProfile>());
                    return;
                }
                // Second request: resolves the identifiers to profiles so the rows can show
                // nicknames.
                TIMFriendshipManager.getInstance().getUsersProfile(ids, new TIMValueCallBack<List<TIMUserProfile>>() {
                    @Override
                    public void onError(int code, String desc) {
                        showToastError(desc);
                    }

                    @Override
                    public void onSuccess(List<TIMUserProfile> profiles) {
                        adapter.setNewData(profiles);
                    }
                });
            }
        });
    }

    /**
     * Binds one blacklisted profile per row; it is static because it uses no state of the
     * activity.
     */
    static class BlackListAdapter extends BaseQuickAdapter<TIMUserProfile, BaseViewHolder> {

        BlackListAdapter() {
            // Starts with no data; rows arrive through setNewData.
            super(R.layout.item_tim_black_list, null);
        }

        @Override
        protected void convert(BaseViewHolder items, TIMUserProfile info) {
            // Falls back to the identifier when the nickname is empty, so a user with no nickname
            // shows the identifier on both lines.
            items.setText(R.id.tv_name, TextUtils.isEmpty(info.getNickName()) ? info.getIdentifier() : info.getNickName());
            items.setText(R.id.tv_phone, info.getIdentifier());
        }
    }
}

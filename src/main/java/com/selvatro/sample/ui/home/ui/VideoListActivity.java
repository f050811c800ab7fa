/*
 * Shows course videos grouped by subject, with one tab and one pager page per subject and an "all"
 * entry first. processLogics fetches the subject list; its callback builds mSubData and the tab
 * titles, then initMenu adds radio-button tabs, creates one VideoListFragment per subject with its
 * id and name in a Bundle, and selects the first page. Tabs and pages stay in step both ways. A
 * checked radio button's id is its page index, and a page change checks the matching button,
 * centres it in the scroll strip and hands that page's Bundle to its fragment.
 */
package com.selvatro.sample.ui.home.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPActivity;
import com.selvatro.sample.base.BasePresenterImpl;
import com.selvatro.sample.net.ApiCallback;
import com.selvatro.sample.ui.home.OnFragmentChangeLis;
import com.selvatro.sample.ui.home.model.SubjectsBean;
import com.selvatro.sample.ui.my.ui.SelectGradeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoListActivity extends BaseMVPActivity implements ViewPager.OnPageChangeListener {


    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.hsv_tab)
    HorizontalScrollView hsvTab;
    @BindView(R.id.rg_tab)
    RadioGroup rg_tab;
    @BindView(R.id.vp_fragment)
    ViewPager vp_fragment;

    /**
     * Per page index: true until currPage has been delivered to that page's fragment once, then
     * false; passed to currPage as its first-load flag.
     */
    private Map<Integer, Boolean> isFirstLoad = new HashMap<>();
    /**
     * Per page index, the same Bundle given to that page's fragment as its arguments, reused each
     * time the page is selected.
     */
    private Map<Integer, Bundle> mMapBundle = new HashMap<>();
    private List<Fragment> fragmentList = new ArrayList<>();
    private HomeVideoListAdapter adapter;


    /**
     * Every page's fragment registers once its view exists; currPage goes to the selected page's
     * own fragment, and only once it has registered.
     */
    private List<OnFragmentChangeLis.OnFragmentChangeLisGoods> mOnFragmentChangeLis = new ArrayList<>();

    public void setOnFragmentChangeLis(OnFragmentChangeLis.OnFragmentChangeLisGoods mMyOnFragmentChangeLis) {
        this.mOnFragmentChangeLis.add(mMyOnFragmentChangeLis);
    }

    /**
     * Returns null for a page whose fragment hasn't registered yet, and callers then skip
     * currPage; such a fragment loads on its own from its arguments in processLogics.
     */
    private OnFragmentChangeLis.OnFragmentChangeLisGoods listenerAt(int index) {
        Fragment fragment = fragmentList.get(index);
        return mOnFragmentChangeLis.contains(fragment) ? (OnFragmentChangeLis.OnFragmentChangeLisGoods) fragment : null;
    }


    /**
     * Subjects backing the pages, in page order; index 0 is the "all" entry with id -1 that
     * requestBySubject puts first.
     */
    private List<SubjectsBean.DataBean.SubjectBean> mSubData;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_video_list;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        initToolbar();
        vp_fragment.setOnPageChangeListener(this);
        // Radio button ids are their page indexes (set in initTab), so the checked id is used
        // directly as the pager position.
        rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                vp_fragment.setCurrentItem(checkedId);
            }
        });
        return null;
    }

    @Override
    protected void processLogics(Bundle savedInstanceState) {
        requestBySubject();
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setTitle("精品课程视频");
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, R.color.fontBlack));
        setSupportActionBar(toolbar);
    }


    private void initMenu(List<String> channelList) {
        int tabIndex = initTab(channelList);
        initViewPager();
        // initTab returns -1 here, so the first tab and page are selected; the flag is cleared
        // only if page 0's fragment actually received currPage.
        if (-1 == tabIndex) {
            rg_tab.check(0);
            vp_fragment.setCurrentItem(0);
            if (listenerAt(0) != null) {
                listenerAt(0).currPage(0, true, mMapBundle.get(0));
                isFirstLoad.put(0, false);
            }
        } else {
            rg_tab.check(tabIndex);
            vp_fragment.setCurrentItem(tabIndex);
            if (listenerAt(tabIndex) != null) {
                listenerAt(tabIndex).currPage(tabIndex, true, mMapBundle.get(tabIndex));
                isFirstLoad.put(tabIndex, false);
            }
        }
    }

    private int initTab(List<String> channelList) {
        // Stays -1, meaning no tab is preferred, which makes initMenu start on the first tab.
        int typeId = -1;
        RadioButton rb;
        for (int i = 0; i < channelList.size(); i++) {
            rb = (RadioButton) LayoutInflater.from(this).inflate(
                    R.layout.item_home_video_list_tab, null);
            // The id equals the loop index so onCheckedChanged can map the checked button straight
            // to a page, starting at 0 for the first tab.
            rb.setId(i);
            rb.setText(channelList.get(i));
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            rg_tab.addView(rb, params);
        }
        return typeId;
    }

    private void initViewPager() {
        // The page count follows mSubData, which requestBySubject keeps the same length as the
        // list of tab titles.
        for (int i = 0; i < mSubData.size(); i++) {
            isFirstLoad.put(i, true);
            VideoListFragment fragment = new VideoListFragment();
            Bundle bundle = new Bundle();
            // The id is stored as text, so the "all" entry becomes "-1", which VideoListFragment
            // sends as an empty subject filter.
            bundle.putString("subjectId", mSubData.get(i).getId() + "");
            bundle.putString("subjectName", mSubData.get(i).getDicName());
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
            mMapBundle.put(i, bundle);
        }
        adapter = new HomeVideoListAdapter(super.getSupportFragmentManager(), fragmentList);
        vp_fragment.setAdapter(adapter);
        // Keeps every other page alive so no fragment is destroyed while paging; with 5 subjects
        // the limit is 4.
        vp_fragment.setOffscreenPageLimit(mSubData.size() - 1);
    }

    /**
     * Index into the subject response's data list; requestBySubject resets it to 0 before reading
     * it, and onPageSelected overwrites it with the current page.
     */
    private int indexSub = 0;

    private void setTab(int index) {
        RadioButton radioButton = (RadioButton) rg_tab.getChildAt(index);
        radioButton.setChecked(true);
        int left = radioButton.getLeft();
        int width = radioButton.getMeasuredWidth();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;// 横
        // Scroll offset that puts the tab's centre at the screen's centre. Left 600, width 200 and
        // screen 1080 give 600 + 100 - 540 = 160.
        int len = left + width / 2 - widthPixels / 2;
        hsvTab.smoothScrollTo(len, 0);
        if (listenerAt(index) != null) {
            // Passes the stored flag so the fragment learns whether this is the page's first
            // visit, then marks the page as visited.
            listenerAt(index).currPage(index, isFirstLoad.get(index), mMapBundle.get(index));
            isFirstLoad.put(index, false);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Checking the button fires onCheckedChanged, which sets the pager to the position it
        // already has.
        setTab(position);
        vp_fragment.setCurrentItem(position);
        indexSub = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public class HomeVideoListAdapter extends FragmentPagerAdapter {
        private FragmentManager manager;
        private List<Fragment> fragmentList;

        public HomeVideoListAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            manager = fm;
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // position is always below getCount, so the modulo returns fragmentList.get(position);
            // the list is never empty because the "all" entry is always added.
            return fragmentList.get(position % fragmentList.size());
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed after a data-set change
            // and rebuild it.
            return POSITION_NONE;
        }
    }

    /**
     * view点击
     */
    @OnClick({R.id.iv_select_grade})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_select_grade:
                openActivity(SelectGradeActivity.class);
                break;
        }
    }


    /**
     * 科目
     */
    private void requestBySubject() {
        showProgressDialog();
        // Reset so that the first entry of the response data supplies the subjects.
        indexSub = 0;
        addSubscription(apiService().getSubject(), new ApiCallback<SubjectsBean>() {
            @Override
            public void onSuccess(SubjectsBean info) {
                List<String> list = new ArrayList<>();
                mSubData = new ArrayList<>();
                // The "all" entry always comes first, so mSubData and the tab titles each have at
                // least one item and the pager is never empty.
                mSubData.add(new SubjectsBean.DataBean.SubjectBean("全部", -1));
                if (1 == info.getErrorCode()) {
                    if (null != info.getData() && info.getData().size() > 0) {
                        mSubData.addAll(info.getData().get(indexSub).getSubject());
                        if (mSubData != null && mSubData.size() > 0) {
                            for (int i = 0; i < mSubData.size(); i++) {
                                list.add(mSubData.get(i).getDicName());
                            }
                        }
                    } else {
                        // Without subject data, mSubData holds just the "all" entry, which matches
                        // this single title.
                        list.add("全部");
                    }
                } else {
                    list.add("全部");
                }
                // Tabs and pages are built only here; a failed request shows a toast and leaves
                // the tab strip and the pager empty.
                initMenu(list);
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

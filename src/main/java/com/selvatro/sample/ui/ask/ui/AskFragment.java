/*
 * Shows three paged question lists side by side in a ViewPager, with a row of tab labels and a
 * sliding underline, and loads each list page by page from getAskList. initViewsAndPresenter wires
 * the labels and the pager. initPager inflates three copies of one list layout and hands each copy
 * to initRecyle. Every load ends in requestByList for one tab index, whether it comes from resume,
 * swipe, load-more, a tab switch or a filter result. menuPager is the shared state that tells
 * onRefresh which tab to reload, and tabs 1 and 2 fetch their first page only when first selected.
 */
package com.selvatro.sample.ui.ask.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selvatro.sample.R;
import com.selvatro.sample.base.BaseMVPFragment;
import com.selvatro.sample.base.BasePresenterImpl;
import com.selvatro.sample.net.ApiCallback;
import com.selvatro.sample.tim.model.FriendshipInfo;
import com.selvatro.sample.tim.ui.AddFriendActivity;
import com.selvatro.sample.tim.ui.ProfileActivity;
import com.selvatro.sample.ui.ask.adapter.AskListAdapter;
import com.selvatro.sample.ui.ask.model.AskListBean;
import com.selvatro.sample.ui.my.ui.InfoActivity;
import com.selvatro.sample.ui.my.ui.LoginActivity;
import com.selvatro.sample.utils.AppUtils;
import com.selvatro.sample.utils.DensityUtils;
import com.selvatro.sample.utils.SPUtils;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Question list screen with three tabs. Each tab has its own list, refresh widget, adapter and
 * paging state, all indexed by tab position 0..2. A request and its callback touch the entries of
 * the tab it was sent for, even if another tab is shown by the time it answers.
 */
public class AskFragment extends BaseMVPFragment implements SwipeRefreshLayout.OnRefreshListener {
    private AskListAdapter[] adapter=new AskListAdapter[3];
    private SwipeRefreshLayout[] swipeRefreshWidget=new SwipeRefreshLayout[3];
    private RecyclerView[] rvList=new RecyclerView[3];
    private TextView[] tvMenu=new TextView[3];

    /**
     * The 1-based page each tab last requested. onRefresh and a filter result reset it to 1,
     * load-more raises it, and a failed answer rolls it back.
     */
    private int[] currPage=new int[3];
    /**
     * Page count per tab, computed as ceil(count / pageSize) from the latest successful answer. It
     * stays 0 until then, which makes load-more end at once.
     */
    private int[] pageTotle=new int[3];
    /**
     * Sent as the pageSize field and also used as the divisor for pageTotle, so the two stay in
     * step.
     */
    private int pageSize=10;
    /**
     * True for a tab until onPageSelected first requests its page.
     */
    private boolean[] isFirst=new boolean[3];
    /**
     * Tab index read by onRefresh. onPageSelected and the label clicks keep it matched to the
     * shown page.
     */
    private int menuPager=0;//选择当前菜单
    /**
     * Pager positions matched in onPageSelected.
     */
    private final static int CHANGE_MENU_ONE=0;
    private final static int CHANGE_MENU_TWO=1;
    private final static int CHANGE_MENU_THREE=2;
    private List<View> views;// Tab页面列表
    private View line;// 动画图片
    private ViewPager mTabPager;// 页卡内容
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    /**
     * Set once in initPager and reused as the step per page in onPageScrolled.
     */
    private int lineWidth;//动画图片宽度
    /**
     * Filter ids sent with every list request. They are empty until SelectFilterActivity returns,
     * and they are passed back to it each time it opens.
     */
    private String mSubID="";
    private String mGradeID="";

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 of the tab in menuPager every time the fragment resumes, so coming back
        // from the detail or add screens refetches that list.
        onRefresh();
        //身份判断
        if(AppUtils.isLogin(mActivity)){
            // The add button shows only for a logged-in user whose login state is 2. The same test
            // picks userType 0 in onClick.
            if(2==AppUtils.getLoginState(mActivity)){
                ivAdd.setVisibility(View.VISIBLE);
            }else{
                ivAdd.setVisibility(View.GONE);
            }
        }else{
            ivAdd.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ask;
    }

    @Override
    protected BasePresenterImpl initViewsAndPresenter(Bundle savedInstanceState) {
        // The labels get their listeners here by hand, and onClick handles their ids next to the
        // ButterKnife-bound ones.
        tvMenu[0]=mView.findViewById(R.id.tv_menu_0);
        tvMenu[1]=mView.findViewById(R.id.tv_menu_1);
        tvMenu[2]=mView.findViewById(R.id.tv_menu_2);

        tvMenu[0].setOnClickListener(this);
        tvMenu[1].setOnClickListener(this);
        tvMenu[2].setOnClickListener(this);
        //菜单页
        mTabPager = (ViewPager)mView.findViewById( R.id.pager );

        line = mView.findViewById( R.id.line );
        // line must already be found here because initPager sizes it, and the page listener is
        // attached only after the pager has its adapter.
        initPager();

        mTabPager.setOnPageChangeListener( new MyOnPageChangeListener() );
        // No presenter is returned; requests go through addSubscription directly.
        return null;
    }

    @Override
    protected void processLogics(Bundle savedInstanceState) {
        // First load of the tab in menuPager, which is still 0 at this point.
        onRefresh();
    }






    /**
     * 初始化ViewPager
     */
    private void initPager() {
        LayoutInflater mLi = LayoutInflater.from( mActivity);

        View view1 = mLi.inflate( R.layout.include_ask_list, null );
        View view2 = mLi.inflate( R.layout.include_ask_list, null );
        View view3 = mLi.inflate( R.layout.include_ask_list, null );
        views = new ArrayList<View>();
        views.add( view1 );
        views.add( view2 );
        views.add( view3 );

        // The underline width is the screen width minus 40dp, split over the three tabs. For
        // example, a 1080 px screen where 40dp is 120 px gives (1080 - 120) / 3 = 320 px.
        lineWidth= (((getActivity()).getWindowManager().getDefaultDisplay().getWidth()-DensityUtils.dip2px(mActivity,40))/views.size());
        line.getLayoutParams().width=lineWidth;
        line.requestLayout();


        // 填充ViewPager的数据适配器
        PagerAdapter mPagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // instantiateItem returns the view itself as the page key, so comparing identity
                // is enough.
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public void destroyItem(View container, int position,
                                    Object object) {
                ((ViewPager) container).removeView(views.get( position ));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView( views.get( position ) );
                return views.get( position );
            }

        };
        mTabPager.setAdapter( mPagerAdapter );
        // Each list gets a fixed tab index, and its listeners capture that index for all later
        // requests.
        initRecyle(0,view1);
        initRecyle(1,view2);
        initRecyle(2,view3);
    }








    /*
     *滑动监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Keeps menuPager and the label colour in step with swipes. Label clicks also reach this
         * method through setCurrentItem when the page changes.
         */
        @Override
        public void onPageSelected(int selectPage) {
            // Tab 0 has no isFirst check because it is already loaded when the fragment starts.
            switch (selectPage) {
                case CHANGE_MENU_ONE:
                    menuPager=0;
                    selectPage(0);
                    break;
                case CHANGE_MENU_TWO:
                    menuPager=1;
                    selectPage(1);
                    // isFirst is cleared before onRefresh, so a later return to this tab does not
                    // reload it. onRefresh then uses the menuPager value just set.
                    if(isFirst[menuPager]){
                        isFirst[menuPager]=false;
                        onRefresh();
                    }
                    break;
                case CHANGE_MENU_THREE:
                    menuPager=2;
                    selectPage(2);
                    if(isFirst[menuPager]){
                        isFirst[menuPager]=false;
                        onRefresh();
                    }
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Moves the underline one lineWidth per whole page, plus the pixel offset divided by
            // three in int division. For example, position 1 with a 300 px offset and lineWidth
            // 320 gives 320 + 100 = 420.
            float targetX=(lineWidth * position+ positionOffsetPixels/views.size());
            // A duration of 0 applies the move immediately, so the line follows the drag frame by
            // frame.
            ViewPropertyAnimator.animate( line).translationX( targetX ).setDuration( 0 );

        }
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    }





    /**
     * 初始化RecyclerView
     */
    private void initRecyle(final int index,View view) {
        // Starting state for the tab: page 1, no known total, and first page not yet requested.
        currPage[index]=1;
        pageTotle[index]=0;
        isFirst[index]=true;
        rvList[index] = (RecyclerView)view.findViewById(R.id.rv_list);
        swipeRefreshWidget[index] = (SwipeRefreshLayout)view.findViewById( R.id.swipe_refresh_widget);
        // All three widgets share this fragment as their listener, so a pull on any of them runs
        // onRefresh for menuPager.
        swipeRefreshWidget[index].setOnRefreshListener(this);
        // Constructed with -1, where MyAskActivity passes its userType instead.
        adapter[index]=new AskListAdapter(-1);
        rvList[index].setAdapter(adapter[index]);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvList[index].setLayoutManager(layoutManager);
        adapter[index].setEmptyView(getActivity().getLayoutInflater().inflate(R.layout.adapter_default_data, rvList[index], false));
        adapter[index].setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks for the next page only while one remains. For example, with 25 items
                // pageTotle is 3, so pages 2 and 3 load and the request after page 3 ends paging.
                if(currPage[index]+1<=pageTotle[index]){
                    currPage[index]=currPage[index]+1;
                    requestByList(index);
                }else{
                    // loadMoreEnd is posted to run after the adapter's callback returns, rather
                    // than being called inside it.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            adapter[index].loadMoreEnd();
                        }
                    });
                }
            }
        }, rvList[index]);
        //item点击
        adapter[index].setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked row's bean is passed whole to AskDetailActivity under "data".
                AskListBean.DataBean.ListBean info=(AskListBean.DataBean.ListBean)adapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data",info);
                openActivity(AskDetailActivity.class,bundle);
            }
        });
        adapter[index].setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // A tap on a row's child view routes by who posted the row: to login when signed
                // out, to the profile for a friend, to the user's own info when the poster's phone
                // equals the stored USER_PHONE, and otherwise to a friend request. The poster's
                // phone serves as the identity for the friend check.
                if(!AppUtils.isLogin(mActivity)){
                    //未登陆
                    openActivity(LoginActivity.class);
                }else {
                    AskListBean.DataBean.ListBean info=(AskListBean.DataBean.ListBean)adapter.getItem(position);
                    String identify= info.getPhone();
                    if(FriendshipInfo.getInstance().isFriend(identify)){
                        Intent intent = new Intent(mActivity, ProfileActivity.class);
                        intent.putExtra("identify", identify);
                        intent.putExtra("avatvr", info.getHeadimg());
                        startActivity(intent);
                    }else{
                        String myPhone=SPUtils.get(mActivity,"USER_PHONE","").toString();
                        //判断是否是自己
                        if(identify.equals(myPhone)){
                            //打开自己资料
                            openActivity(InfoActivity.class);
                        }else{
                            //打开好友请求
                            Intent person = new Intent(mActivity,AddFriendActivity.class);
                            person.putExtra("id", identify);
                            person.putExtra("name",info.getName());
                            person.putExtra("avatvr", info.getHeadimg());
                            startActivity(person);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resets only the current tab to page 1. The other tabs keep their rows and paging, and
        // the page-1 answer replaces this tab's rows.
        currPage[menuPager]=1;
        requestByList(menuPager);
    }

    @Override
    @OnClick({R.id.iv_select_filter, R.id.iv_add, R.id.iv_my})
    public void onClick(View view) {
        // super.onClick runs first for every view, then the ids handled here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_select_filter:
                Intent filter = new Intent(mActivity,SelectFilterActivity.class);
                filter.putExtra("mSubID",mSubID);
                filter.putExtra("mGradeID",mGradeID);
                // 11 is the request code that onActivityResult matches to read the filters back.
                startActivityForResult(filter,11);
                break;
            case R.id.iv_my:
                if (AppUtils.isLogin(mActivity)) {
                    Bundle bundle = new Bundle();
                    // userType 0 makes MyAskActivity load through requestByTiwenList, and any
                    // other value makes it load through requestByHuidaList.
                    if (2 == AppUtils.getLoginState(mActivity)) {
                        bundle.putInt("userType",0);
                    } else {
                        bundle.putInt("userType",1);
                    }
                    openActivity(MyAskActivity.class, bundle);
                } else {
                    openActivity(LoginActivity.class);
                }

                break;
            case R.id.tv_menu_0:
                menuPager=0;
                selectPage(0);
                // setCurrentItem fires onPageSelected when the page changes, which loads tabs 1
                // and 2 on their first visit. Tapping the label of the page already shown changes
                // nothing but the colour.
                mTabPager.setCurrentItem( 0 );
                break;
            case R.id.tv_menu_1:
                menuPager=1;
                selectPage(1);
                mTabPager.setCurrentItem( 1 );
                break;
            case R.id.tv_menu_2:
                menuPager=2;
                selectPage(2);
                mTabPager.setCurrentItem( 2 );

                break;
            case R.id.iv_add:
                openActivity(AddAskActivity.class);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no result intent, the current filters and lists stay as they are.
        if(data!=null){
            switch (requestCode) {
                case 11:
                    mSubID=data.getStringExtra("mSubID");
                    mGradeID=data.getStringExtra("mGradeID");
                    // New filters restart every tab at page 1, the hidden ones too.
                    for (int i = 0; i < 3; i++) {
                        currPage[i] = 1;
                        requestByList(i);
                    }
                    break;
            }
        }

    }

    private void selectPage(int selectPage){
        // Every label is greyed first, then only the chosen one is set black. An index outside
        // 0..2 leaves all three grey.
        tvMenu[0].setTextColor(getResources().getColor(R.color.font999999));
        tvMenu[1].setTextColor(getResources().getColor(R.color.font999999));
        tvMenu[2].setTextColor(getResources().getColor(R.color.font999999));
        switch (selectPage){
            case 0:
                tvMenu[0].setTextColor(getResources().getColor(R.color.fontBlack));
                break;
            case 1:
                tvMenu[1].setTextColor(getResources().getColor(R.color.fontBlack));
                break;
            case 2:
                tvMenu[2].setTextColor(getResources().getColor(R.color.fontBlack));
                break;
        }
    }







    /**
     * 请求提问列表
     */
    private void requestByList(final int tab) {
        // The page asked for, kept for the answer: currPage may have moved on by then.
        final int page = currPage[tab];
        // Shows the spinner of the tab being loaded; onFinish clears it.
        swipeRefreshWidget[tab].setRefreshing(true);
        Map<String, Object> mData = new HashMap<>();
        mData.put("pageNo", page);
        mData.put("pageSize", pageSize);
        // userId is empty here, while MyAskActivity sends the stored USER_ID instead.
        mData.put("userId","");
        mData.put("gradeId",mGradeID);
        mData.put("subjectId",mSubID);
        // Each tab sends its own num value, which is the only field that differs between the three
        // tabs' requests.
        switch (tab){
            case 0:
                mData.put("num","");
                break;
            case 1:
                mData.put("num","0");
                break;
            case 2:
                mData.put("num","1");
                break;
        }
        addSubscription(apiService().getAskList(mData), new ApiCallback<AskListBean>() {
            @Override
            public void onSuccess(AskListBean info) {
                if (1==info.getErrorCode()) {
                    // Ceiling division: a count of 25 gives 25 / 10 = 2, plus 1 for the remainder,
                    // so 3 pages. A count of 20 gives 2, and a count of 0 gives 0.
                    pageTotle[tab] = info.getData().getCount()/pageSize;
                    if (info.getData().getCount() % pageSize != 0) {
                        pageTotle[tab] = pageTotle[tab] + 1;
                    }

                    // Page 1 replaces the rows, so a refresh or filter change drops the old ones;
                    // later pages append.
                    if (page == 1) {
                        adapter[tab].setNewData( info.getData().getList() );
                    } else {
                        adapter[tab].addData( info.getData().getList() );
                    }
                    adapter[tab].loadMoreComplete();
                } else {
                    showToastError(info.getMsg());
                    // Rolls the page back by one, never below 1, so the next load-more asks for
                    // the same page again.
                    if (currPage[tab] > 1) currPage[tab]--;
                    adapter[tab].loadMoreFail();
                }
            }

            @Override
            public void onFailure(String msg) {
                showToastError(msg);
                if (currPage[tab] > 1) currPage[tab]--;
                adapter[tab].loadMoreFail();
            }

            @Override
            public void onFinish() {
                swipeRefreshWidget[tab].setRefreshing(false);
            }
        });

    }


}

/*
 * Declares the app's POST endpoints for Retrofit, and ApiClient.getApiService builds the
 * implementation against the current base address. Each method returns an RxJava Observable that
 * sends its request only when subscribed, as BaseView.addSubscription does on the io scheduler.
 * Gson maps the body onto the given bean. A non-2xx status arrives as an HttpException, which
 * BaseView turns into a server-error text.
 */
package com.selvatro.sample.net;

import com.selvatro.sample.base.BaseResultNullModel;
import com.selvatro.sample.ui.ask.model.AskListBean;
import com.selvatro.sample.ui.ask.model.AskPinglunBean;
import com.selvatro.sample.ui.home.model.BannerBean;
import com.selvatro.sample.ui.home.model.HomeVideoBean;
import com.selvatro.sample.ui.home.model.MFGKKBean;
import com.selvatro.sample.ui.home.model.PinglunBean;
import com.selvatro.sample.ui.home.model.SubjectsBean;
import com.selvatro.sample.ui.home.model.TuijianBean;
import com.selvatro.sample.ui.home.model.VideoListBean;
import com.selvatro.sample.ui.my.model.AppVersion;
import com.selvatro.sample.ui.my.model.CodeBean;
import com.selvatro.sample.ui.my.model.IntegralBean;
import com.selvatro.sample.ui.my.model.IntegralSwapBean;
import com.selvatro.sample.ui.my.model.MsgBean;
import com.selvatro.sample.ui.my.model.PhoneBean;
import com.selvatro.sample.ui.my.model.SchoolBean;
import com.selvatro.sample.ui.my.model.SelectGradeBean;
import com.selvatro.sample.ui.my.model.TauthStateBean;
import com.selvatro.sample.ui.my.model.UploadImageBean;
import com.selvatro.sample.ui.my.model.UserBean;
import com.selvatro.sample.ui.my.model.UserPointMsgBean;
import com.selvatro.sample.ui.my.model.VipBean;
import com.selvatro.sample.ui.my.model.VipMsgBean;
import com.selvatro.sample.ui.my.model.VipOrderBean;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * The app's API (paths relative to ApiClient.getBaseUrl()); every answer is {errorCode, msg, data}.
 */
public interface ApiService {

    /**
     * This call and the next five take no arguments and post an empty body; callers only choose
     * when to subscribe.
     */
    @POST("eduBanner/showBanner")
    Observable<BannerBean> showBanner();

    @POST("eduVideo/getHomeVideo")
    Observable<HomeVideoBean> getHomeVideo();

    @POST("eduNotice/getMFGKK")
    Observable<MFGKKBean> getMFGKK();

    @POST("eduRecommend/getRecommend")
    Observable<TuijianBean> getRecommend();

    @POST("eduDictionary/getSubject")
    Observable<SubjectsBean> getSubject();

    @POST("eduDictionary/getGrade")
    Observable<SelectGradeBean> getGrade();

    /**
     * Form-encoded calls send each map entry as a form field, with the value turned into text by
     * toString; Retrofit rejects a null key or value in the map.
     */
    @FormUrlEncoded
    @POST("eduVideo/getVideoList")
    Observable<VideoListBean> getFragmentVideoList(@FieldMap Map<String, Object> params);

    /**
     * Paging and filter keys for the list calls come from the callers' maps; this interface fixes
     * none of them.
     */
    @FormUrlEncoded
    @POST("eduVideo/getVideoPinglunList")
    Observable<PinglunBean> getVideoPinglunList(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("eduSchool/getDataGridList")
    Observable<SchoolBean> getDataGridList(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("eduProblem/getAskList")
    Observable<AskListBean> getAskList(@FieldMap Map<String, Object> params);

    /**
     * Parsed with the same AskListBean as getAskList, so both answers must share one shape.
     */
    @FormUrlEncoded
    @POST("eduProblem/getAskMyHuidaList")
    Observable<AskListBean> getAskMyHuidaList(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("eduAnswer/getAnswerList")
    Observable<AskPinglunBean> getAskPinglunList(@FieldMap Map<String, Object> params);

    /**
     * BaseResultNullModel keeps only errorCode and msg, and Gson skips any other field in the
     * answer.
     */
    @FormUrlEncoded
    @POST("eduProblem/saveProblem")
    Observable<BaseResultNullModel> saveAsk(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("eduAnswer/saveEduAnswer")
    Observable<BaseResultNullModel> saveEduAnswer(@FieldMap Map<String, Object> params);

    /**
     * The credentials travel as form fields in the POST body, not in the URL.
     */
    @FormUrlEncoded
    @POST("eduUser/login")
    Observable<UserBean> login(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("eduUser/getCode")
    Observable<CodeBean> getCode(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("eduUser/register")
    Observable<BaseResultNullModel> register(@FieldMap Map<String, Object> params);

    /**
     * Password reset, phone binding and password change all read back only errorCode and msg.
     */
    @FormUrlEncoded
    @POST("eduUser/forgetPassword")
    Observable<BaseResultNullModel> forgetPassword(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("eduUser/bindingPhone")
    Observable<BaseResultNullModel> bindingPhone(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("eduUser/updatePassword")
    Observable<BaseResultNullModel> updatePassword(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("eduUser/saveUser")
    Observable<BaseResultNullModel> saveUser(@FieldMap Map<String, Object> params);

    // userId goes in the query string; the files are parts named by the callers.
    @Multipart
    @POST("eduUser/saveFile")
    Observable<UploadImageBean> saveFile(@QueryMap Map<String, Object> params, @Part List<MultipartBody.Part> parts);

    @FormUrlEncoded
    @POST("eduUser/getUserPoint")
    Observable<UserPointMsgBean> getUserPoint(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("eduUser/getUserTeacher")
    Observable<TauthStateBean> getUserTeacher(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("eduIntegral/getIntegralList")
    Observable<IntegralBean> getIntegralList(@FieldMap Map<String, Object> params);

    /**
     * Unlike getIntegralList, the swap list takes no parameters.
     */
    @POST("eduIntegralSwap/getIntegralSwapList")
    Observable<IntegralSwapBean> getIntegralSwapList();

    @FormUrlEncoded
    @POST("eduIntegralSwap/saveIntegralSwap")
    Observable<BaseResultNullModel> saveIntegralSwap(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("eduMsg/getMsgList")
    Observable<MsgBean> getMsgList(@FieldMap Map<String, Object> params);

    @POST("eduVip/getVipList")
    Observable<VipBean> getVipList();

    /**
     * Parsed into VipOrderBean rather than BaseResultNullModel, unlike saveIntegralSwap and
     * saveFeedback.
     */
    @FormUrlEncoded
    @POST("eduVip/saveVipOrder")
    Observable<VipOrderBean> saveVipOrder(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("eduVip/getVipMsgList")
    Observable<VipMsgBean> getVipMsgList(@FieldMap Map<String, Object> params);

    /**
     * A no-argument lookup, like the calls at the top.
     */
    @POST("eduSystem/getPhone")
    Observable<PhoneBean> getPhone();

    @POST("eduSystem/getVerison")
    Observable<AppVersion> getVersion();

    /**
     * Feedback is posted as form fields, and only errorCode and msg are read back.
     */
    @FormUrlEncoded
    @POST("eduFeedback/saveFeedback")
    Observable<BaseResultNullModel> saveFeedback(@FieldMap Map<String, Object> params);
}

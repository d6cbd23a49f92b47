/*
 * Fragment base that owns the API requests its subclasses start, releases views on teardown and
 * offers sharing. addRequestToQueue() sends a request to the application's RequestQueue, records
 * it in mRequests and wraps its listener in RequestListenerProxy. On completion the proxy removes
 * the request and, once no refresh-flagged request is left, calls onRequestEnd(); onRequestStart()
 * fires only for the first such request. onDestroyView() finishes and forgets every tracked
 * request, drops mFragmentView and nulls subclass fields marked with FieldMarker.
 * showShareDialog() and shareToPlatform() open the share dialog and act on a chosen platform flag.
 */
package com.valsaro.weshop.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.valsaro.weshop.ImageSuffix;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.annotation.FieldMarker;
import com.valsaro.weshop.module.home.HomeActivity;
import com.valsaro.weshop.net.WeShopApi;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.Consts;
import com.valsaro.weshop.utils.ShareUtils;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends SherlockFragment implements ShareDialogAdapter.OnShareDialogListener {
	protected int mFragmentType;

  protected ActionBar mActionBar;
  public WeShopApplication mApp;
  protected WeShopApi beibeiApi;
  protected View mFragmentView;

  public BaseFragment() {}

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mApp = WeShopApplication.getApp();
    beibeiApi = mApp.getApi();
    mActionBar = getSherlockActivity().getSupportActionBar();

		Bundle args = getArguments();

    // -1 marks a fragment created without arguments; with arguments but no "fragment_key" entry,
    // getInt yields 0.
    mFragmentType = args != null ? args.getInt("fragment_key") : -1;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Returns the view a subclass stored in mFragmentView, or null, which leaves the fragment
    // without a view.
    return mFragmentView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch(item.getItemId()) {
      // The home button finishes the whole hosting activity, and the item is still passed on to
      // the superclass.
      case android.R.id.home:
        getActivity().finish();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }


  //************** request ************
  List<BaseApiRequest> mRequests = new ArrayList<BaseApiRequest>();//所有的请求集合

  /** 取消请求 */
  private void clearRequest(){
    // Each request is finished, which tells its queue, before the list is emptied; onRequestEnd()
    // is not called from here.
    for (BaseApiRequest request : mRequests){
      request.finish();
    }
    mRequests.clear();
  }

  /** 是否正在请求 */
  protected boolean isRequesting(boolean needRefresh){
    // With needRefresh true any tracked request counts; with false only requests whose proxy has
    // needRefresh set count. The cast relies on listeners in the list being proxies, which
    // addRequestToQueue() arranges for every non-null listener.
    if(needRefresh){
      return !mRequests.isEmpty();
    }
    for (BaseApiRequest request : mRequests){
      if(request.getRequestListener() != null && ((RequestListenerProxy)request.getRequestListener()).needRefresh) {
        return true;
      }
    }
    return false;
  }

  protected boolean isRequesting(){
    return isRequesting(false);
  }

  /**
   * 添加请求
   * @param request
   */
  protected void addRequestToQueue(BaseApiRequest request){
    addRequestToQueue(request, false);
  }

  /**
   * 添加请求
   * @param request
   * @param needRefresh true:会让页面进入刷新状态
   */
  protected void addRequestToQueue(BaseApiRequest request, boolean needRefresh){
    // Only a request that already has a listener gets the proxy, so a listener-less request is
    // never removed on completion and never counts as refreshing.
    if(request.getRequestListener() != null){
      request.setRequestListener(new RequestListenerProxy(this, request).setNeedRefresh(needRefresh));
    }

    WeShopApplication.getApp().getRequestQueue().add(request);

    // Scanned before the new request is added, so the request does not count itself; two refresh
    // requests queued in a row trigger onRequestStart() only for the first.
    boolean refreshing = false;
    for (BaseApiRequest request1 : mRequests){
      if(request1.getRequestListener() != null && ((RequestListenerProxy)request1.getRequestListener()).needRefresh) {
        refreshing = true;
        break;
      }
    }

    mRequests.add(request);
    // 如果没有同其余请求，发送开始刷新的消息
    if(needRefresh && !refreshing){
      onRequestStart(request);
    }
  }

  protected void finishRequest(BaseApiRequest request){
    // Removes the request without the proxy, so onRequestEnd() is not triggered from here.
    request.finish();
    mRequests.remove(request);
  }

  /**
   * 请求开始 用作弹出等待对话框
   * @param request
   */
  protected void onRequestStart(BaseApiRequest request){
  }

  /** 请求完成 用作隐藏等待对话框 */
  protected void onRequestEnd(){
  }

  //*************************方法***************************************
  public View findViewById(int id) {
    // Searches only the fragment's own view, and returns null once onDestroyView() has cleared it.
    return mFragmentView == null ? null : mFragmentView.findViewById(id);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Tracked requests are finished and forgotten before the view reference and the marked fields
    // are released.
    clearRequest();
    // unbind view
    mFragmentView = null;
    try {
      releaseViews();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
  }

  /** 将子类中带标记注解的字段置空 */
  private void releaseViews() throws IllegalAccessException {
    Class clazz = getClass();
    // Walks from the runtime class up to, but not including, BaseFragment, so only subclass fields
    // are nulled; a plain BaseFragment instance skips the loop.
    while (BaseFragment.class != clazz) {
      Field[] declaredFields = clazz.getDeclaredFields();
      for (Field field : declaredFields) {
        if (field.isAnnotationPresent(FieldMarker.class)) {
          if (field.isAccessible()) {
            field.set(this, null);
          } else {
            // Access is opened only for the write and closed again, leaving the field's
            // accessibility as it was.
            field.setAccessible(true);
            field.set(this, null);
            field.setAccessible(false);
          }
        }
      }
      clazz = clazz.getSuperclass();
    }
  }

  //************************ share ************************
  private Dialog shareDialog;

  protected int showShareDialog(Context context,String shareJson) {
    // Returns 0 when the dialog is shown or one is already showing. A nonzero flag from
    // platformTypeOf means no dialog is created, and the flag goes back to the caller.
    if (shareDialog == null || !shareDialog.isShowing()) {
      // A new dialog is built only when none exists or the previous one is no longer showing.
      ShareDialog dialogUtil = new ShareDialog();
      int platformFLag = dialogUtil.platformTypeOf(shareJson);
      if (platformFLag == 0) {
        shareDialog = dialogUtil.createDialog(context,this);
        shareDialog.show();
        return 0;
      } else {
        return platformFLag;
      }
    }
    return 0;
  }

  protected void shareToPlatform(int platformFlag,String content,String detailImageUrl,String shareImageUrl,String title,String shareUrl,int inviteCode) {
    Activity context = getActivity();
    Tencent tencent = Tencent.createInstance(Consts.QQ_APP_ID,context);
    String iconUrl = shareImageUrl ;
    // Falls back to a default image when no share image URL is given.
    if(TextUtils.isEmpty(shareImageUrl)){
      iconUrl = "http://s0.img.example/image/app_share_pic.png";
    }
    // Flags 3, 4, 5, 6 and 7 choose QZone, WeChat, WeChat timeline, Weibo and QQ through
    // ShareUtils; 9 copies a link to the clipboard, 10 opens HomeActivity on its MINE_SHOP tab,
    // and any other value does nothing.
    switch (platformFlag ){
      case 3:
        ShareUtils.getShareUtilsInstance(context).share(ShareUtils.SHARE_QZONE,content, detailImageUrl, iconUrl, title,tencent);
        break;
      case 4:
        ShareUtils.getShareUtilsInstance(context).share(ShareUtils.SHARE_WEIXIN,content, detailImageUrl, iconUrl, title);
        break;
      case 5:
        ShareUtils.getShareUtilsInstance(context).share(ShareUtils.SHARE_TIMELINE, content, detailImageUrl, iconUrl, title);
        break;
      case 6:
        // Weibo gets no title; a nonzero invite code adds the Micro image suffix to the icon URL.
        if(inviteCode != 0){
          ShareUtils.getShareUtilsInstance(context).share(ShareUtils.SHARE_WEIBO,content, detailImageUrl, iconUrl+ImageSuffix.Micro.getSuffix());
        }else{
          ShareUtils.getShareUtilsInstance(context).share(ShareUtils.SHARE_WEIBO,content, detailImageUrl, iconUrl);
        }
        break;
      case 7:
        ShareUtils.getShareUtilsInstance(context).share(ShareUtils.SHARE_QQ,content, detailImageUrl, iconUrl, title,tencent);
        break;
      case 9:
        // Copies shareUrl with share_gzh when inviteCode is nonzero, otherwise shareUrl with
        // detailImageUrl, and without a shareUrl, content with detailImageUrl.
        if(!TextUtils.isEmpty(shareUrl) && inviteCode != 0){
          AppUtils.copyToClipboard(context, shareUrl + " " + getString(R.string.share_gzh,inviteCode), shareUrl);
        }else if(!TextUtils.isEmpty(shareUrl)){
          AppUtils.copyToClipboard(context, shareUrl + " " + detailImageUrl, shareUrl);
        }else{
          AppUtils.copyToClipboard(context, content + " " + detailImageUrl, title);
        }
        AppUtils.showToast(getString(R.string.copy_to_clipboard));
        break;
      case 10: {
        // 跳转首页
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("tabIndex", HomeActivity.MINE_SHOP);
        startActivity(intent);
        context.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
        break;
      }
      default:
        break;
    }
  }

  @Override
  public void onShareDialogClick(int platformFlag) {
    // This base version only closes the dialog.
    if (shareDialog != null && shareDialog.isShowing()) {
      shareDialog.dismiss();
    }
  }

  /**
   * 代理{@link ApiRequestListener} 在结束请求时，会通知到{@link BaseFragment}
   */
  public static class RequestListenerProxy implements ApiRequestListener{
    /**
     * The caller's original listener; every callback is forwarded to it.
     */
    private ApiRequestListener listener;
    private BaseApiRequest request;
    final BaseFragment fragment;
    /**
     * Set by addRequestToQueue(), and read by isRequesting() and by onComplete() of every proxy.
     */
    boolean needRefresh;// 是否需要刷新

    public RequestListenerProxy(BaseFragment fragment, BaseApiRequest request){
      this.fragment = fragment;
      this.request = request;
      listener = request.getRequestListener();
    }

    final RequestListenerProxy setNeedRefresh(boolean b){
      this.needRefresh = b;
      return this;
    }

    @Override
    public void onComplete() {
      // Removing first keeps this request out of the scan below; onRequestEnd() fires only when no
      // other tracked refresh request remains, so of two refresh requests only the second to
      // complete ends the refresh.
      fragment.mRequests.remove(request);
      listener.onComplete();
      if(needRefresh){
        boolean noneRefreshing = true;
        for (Object request1 :fragment.mRequests){
          BaseApiRequest request = (BaseApiRequest) request1;
          if(request.getRequestListener() != null && ((RequestListenerProxy)request.getRequestListener()).needRefresh) {
            noneRefreshing = false;
          }
        }
        if(noneRefreshing){
          fragment.onRequestEnd();
        }
      }

    }

    @Override
    public void onSuccess(Object object) {
      // Only onComplete() touches the fragment's bookkeeping; success and error pass straight
      // through.
      listener.onSuccess(object);
    }

    @Override
    public void onError(Exception e) {
      listener.onError(e);
    }

  }
}

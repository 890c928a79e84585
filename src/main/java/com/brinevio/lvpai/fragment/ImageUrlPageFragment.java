/*
 * Shows a shared photo page in a WebView and lets the user share its link through several ShareSDK
 * platforms, the clipboard, SMS or email. subOnCreate reads the fragment arguments, then initUI
 * sets up the title bar and WebView. Online, it fetches the page HTML through OperationDispatcher;
 * offline, it loads a cached copy. onResult either renders the fetched HTML and writes it to that
 * cache, or loads the URL directly. The share button toggles a popup whose items reach onClick,
 * and ShareSDK callbacks are posted through UIHandler to handleMessage, which shows toasts.
 */
package com.brinevio.lvpai.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alverel.httpoperation.GetOperation;
import com.alverel.httpoperation.HandledResult;
import com.alverel.httpoperation.OperationDispatcher;
import com.alverel.httpoperation.OperationListener;
import com.brinevio.lvpai.activity.ExtraActivity;
import com.brinevio.lvpai.activity.R;
import com.brinevio.lvpai.activity.SubPageActivity;
import com.brinevio.lvpai.activity.ThirdActivity;
import com.brinevio.lvpai.manager.PhotoManager;
import com.brinevio.lvpai.parser.UserStatusParser;
import com.brinevio.lvpai.util.DensityUtil;
import com.brinevio.lvpai.util.FileUtils;
import com.brinevio.lvpai.util.GMTHandler;
import com.brinevio.lvpai.util.HttpUtils;
import com.brinevio.lvpai.util.SharePrefUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ImageUrlPageFragment extends BaseFragment implements View.OnClickListener, PlatformActionListener, Handler.Callback, OperationListener {

    /**
     * Built on the first call to popup_operate_share and reused after that, so its click wiring is
     * done only once.
     */
    PopupWindow sharepop;

    private static final String appkey = "YOUR_SHARESDK_APP_KEY";
    String url;
    String title;
    String pagecount;
    String imageurl;
    WebView webview;
    /**
     * Set by onResult: true when the fetched body was not a DOCTYPE document and the URL was
     * loaded directly. onPageFinished then pushes the page source to window.local_obj.showSource.
     */
    private boolean falg = false;
    /**
     * Read with getInt, so it is 0 when the argument is absent; zero leaves the voice-clip phrase
     * out of every share text.
     */
    int audioCount;
    /**
     * The four share texts are built once in initShareData from title, pagecount, audioCount and
     * url, so they keep the values those fields held at the end of initUI.
     */
    String text_tecent_sina;
    String text_wechat_qq;
    String text_email;
    String text_msg;

    public void subOnCreate() {
        setContentView(R.layout.fragment_imageurl);
        url = getArguments().getString("URL");
        System.out.println(url);
        pagecount = getArguments().getString("PAGECOUNT");
        // Without IMAGEURL, imageurl stays null and is passed that way to every setImageUrl call.
        if (getArguments().containsKey("IMAGEURL"))
            imageurl = getArguments().getString("IMAGEURL");
        audioCount = getArguments().getInt("audioCount");
    }

    private void getHtmlData() {
        // The operation uses id 0 and this fragment as its listener, so the outcome arrives in
        // onResult or one of the empty onError, onNotOkay and onStateChanged callbacks.
        GetOperation operation = new GetOperation(0, url, UserStatusParser.class, this);
        operation.setOperationListener(this);
        OperationDispatcher.getInstance().request(operation);
    }

    protected void initUI() {
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                cancelProcessDialog();// 十五秒后取消“正在加载...”
            }
        };
        // Fallback dismissal: if no callback hides the loading dialog, for example when the
        // request fails into an empty onError, it is still closed after 15000 ms.
        handler.postDelayed(runnable, 15000);
        // title is set here and not in subOnCreate; initShareData, called at the end of this
        // method, depends on it already being set.
        title = getArguments().getString("TITLE");
        header_title_text.setText(getArguments().getString("TITLE"));
        findViewById(R.id.title_right_btnA).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.title_right_btnA)).setImageResource(R.drawable.lp_nav_share);
        ((ImageView) findViewById(R.id.title_right_btnA)).setOnClickListener(this);

        webview = (WebView) findViewById(R.id.imageWebview);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);// 设置webview布局
        // The scale is compared for exact equality, so only densities of exactly 1.5, 2 or 1 get
        // an adjusted top margin; any other density uses the plain 48dp top margin.
        if (DensityUtil.getScale() == 1.5) {
            lp.setMargins(0, DensityUtil.dip2px(48) - 100, 0, 0);
        } else if (DensityUtil.getScale() == 2) {
            lp.setMargins(0, DensityUtil.dip2px(48) - 150, 0, 0);
        } else if (DensityUtil.getScale() == 1) {
            // Only this branch also sets a right margin of -50 pixels, which makes the WebView
            // extend past the right edge.
            lp.setMargins(0, DensityUtil.dip2px(48), -50, 0);
        } else {
            lp.setMargins(0, DensityUtil.dip2px(48), 0, 0);

        }

        webview.setLayoutParams(lp);
        // The tag is cleared before any load starts.
        webview.setTag(null);

        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setHorizontalScrollbarOverlay(true);
        settings.setUseWideViewPort(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView, and returning true tells the WebView
                // the navigation was handled here.
                view.loadUrl(url);
                return true;
            }

            @SuppressLint("NewApi")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs after every finished page, including pages followed by links. Any page
                // load can therefore close the dialog opened in the online branch below.
                cancelProcessDialog();
                if (falg) {
                    // This javascript: URL wraps the document's innerHTML in head tags and passes
                    // it to showSource on window.local_obj. It runs only while falg is true, so it
                    // covers the direct-URL path chosen in onResult.
                    view.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

        });

        // Online, the dialog opens before the request is sent, and the page is shown later from
        // onResult. Offline, the cached file is shown synchronously and no dialog is opened.
        if (HttpUtils.isConnectingToInternet(getActivity())) {
            showProcessDialog();// 开始从网上加载webview
            getHtmlData();
        } else {
            // The cache name is the text after the last slash plus ".html". For a URL ending in
            // /p/abc the file is abc.html in PhotoManager's HTML directory. A URL ending in a
            // slash gives the name ".html".
            int index = url.lastIndexOf("/");
            String path = PhotoManager.getHtmlDir() + url.substring(index + 1, url.length()) + ".html";
            File file = new File(path);
            if (file.exists()) {
                byte[] data = FileUtils.readFileData(path);
                try {
                    // The cached bytes are decoded as UTF-8, matching the data.getBytes() write in
                    // onResult only when the platform default charset is UTF-8.
                    webview.loadDataWithBaseURL(com.brinevio.lvpai.config.Constants.dns, new String(data, "utf-8"), "text/html", "utf-8", null);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                showShortToast("网络不给力呀，请再试一次！");
            }
        }
        // The share texts are built even when offline and nothing was loaded, so the share popup
        // still works.
        initShareData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title bar share button and the popup's cancel item both call
            // popup_operate_share, which toggles the popup.
            case R.id.title_right_btnA:
                popup_operate_share();
                break;
            case R.id.share_sina_tv:
                share_SinaWeibo();
                break;
            case R.id.share_tecent_tv:
                share_TecentWeibo();
                break;
            case R.id.share_wechat_tv:
                share_WxFriend();
                break;
            case R.id.share_friend_tv:
                share_WechatFriend();
                break;
            case R.id.share_qq_tv:
                share_QQFriend();
                break;
            case R.id.share_qzone_tv:
                share_Qzone();
                break;
            case R.id.share_email_tv:
                share_email();
                break;
            case R.id.share_msg_tv:
                share_ShortMessage();
                break;
            case R.id.share_copy_tv:
                share_copy();
                break;
            case R.id.share_cancel:
                popup_operate_share();
                break;
            case R.id.sub_back_button:
                // The cache and history are cleared before the fragment is popped. The pop is sent
                // to whichever of the three host activity types contains this fragment; any other
                // host does nothing.
                webview.clearCache(true);
                webview.clearHistory();
                if (getActivity() instanceof SubPageActivity)
                    ((SubPageActivity) getActivity()).popFragment();
                else if (getActivity() instanceof ThirdActivity)
                    ((ThirdActivity) getActivity()).popFragment();
                else if (getActivity() instanceof ExtraActivity)
                    ((ExtraActivity) getActivity()).popFragment();
                break;
        }
    }

    private void initShareData() {
        // The user name is read twice, once for each text that can include it. An empty name drops
        // the "someone's" prefix. The Weibo text ends with the URL because those share calls set
        // no separate link.
        if (!TextUtils.isEmpty(SharePrefUtil.getUserName()))
            text_tecent_sina = title + "\n（来自：" + SharePrefUtil.getUserName() + "的旅拍-最方便的拍照记录分享工具，内含" + pagecount + "幅照片，"
                    + (audioCount > 0 ? audioCount + "段语音，" : "") + "请猛戳链接）" + url;
        else
            text_tecent_sina = title + "（来自：旅拍-最方便的拍照记录分享工具，内含" + pagecount + "幅照片，" + (audioCount > 0 ? audioCount + "段语音，" : "")
                    + "请猛戳链接）" + url;
        // The time is taken once here, when the texts are built, so later shares reuse that time
        // and not the moment of sharing.
        if (!TextUtils.isEmpty(SharePrefUtil.getUserName()))
            text_wechat_qq = SharePrefUtil.getUserName() + "的旅拍(" + pagecount + "幅照片)\n时间:" + GMTHandler.timeToString(System.currentTimeMillis(), 10)
                    + "\n来自旅拍";
        else
            text_wechat_qq = "旅拍(" + pagecount + "幅照片)\n时间:" + GMTHandler.timeToString(System.currentTimeMillis(), 10) + "\n来自旅拍";
        // Inside this branch the ternary is always true. The two email variants differ only in the
        // voice-clip phrase, and the same holds for text_msg below.
        if (audioCount > 0)
            text_email = "我制作了一个名为" + title + "的旅拍，内含" + pagecount + "幅照片，" + (audioCount > 0 ? audioCount + "段语音，" : "") + "赶快来欣赏吧!\n\n"
                    + "请猛戳链接:\n" + url + "\n\n旅拍-最方便的拍照记录分享工具";
        else
            text_email = "我制作了一个名为" + title + "的旅拍，内含" + pagecount + "幅照片，赶快来欣赏吧!\n\n请猛戳链接:\n" + url + "\n\n旅拍-最方便的拍照记录分享工具";
        // text_msg matches text_email except that it lacks the closing tagline after the link.
        if (audioCount > 0)
            text_msg = "我制作了一个名为" + title + "的旅拍，内含" + pagecount + "幅照片，" + (audioCount > 0 ? audioCount + "段语音，" : "") + "赶快来欣赏吧!\n\n"
                    + "请猛戳链接:\n" + url;
        else
            text_msg = "我制作了一个名为" + title + "的旅拍，内含" + pagecount + "幅照片，赶快来欣赏吧!\n\n请猛戳链接:\n" + url;

    }

    private void share_copy() {

        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the bare URL is copied, not any of the prepared share texts.
        cmb.setText(url); // 将内容放入粘贴管理器,在别的地方长按选择"粘贴"即可
        toastShort("复制链接成功！");
    }

    private void share_SinaWeibo() {

        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        // No isValid check is made for Sina Weibo or Tencent Weibo, so the share is attempted
        // directly. The success or failure result comes back through onComplete or onError.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setText(text_tecent_sina);
        sp.setImageUrl(imageurl);

        sp.setImagePath("");
        Platform weibo = ShareSDK.getPlatform(getActivity(), SinaWeibo.NAME);
        weibo.setPlatformActionListener(this);
        weibo.share(sp);

    }

    private void share_TecentWeibo() {

        TencentWeibo.ShareParams sp = new TencentWeibo.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setText(text_tecent_sina);
        sp.setImageUrl(imageurl);

        sp.setImagePath("");
        Platform weibo = ShareSDK.getPlatform(getActivity(), TencentWeibo.NAME);
        weibo.setPlatformActionListener(this);
        weibo.share(sp);

    }

    private void share_WxFriend() {

        Platform circle;
        circle = ShareSDK.getPlatform(getActivity(), Wechat.NAME);
        // isValid decides between a toast and the share. Here the toast uses toastShort, while the
        // Moments and QQ methods use showShortToast.
        if (!circle.isValid()) {
            toastShort("分享失败，请先安装微信");
        } else {

            Wechat.ShareParams sp = new Wechat.ShareParams();
            // For WeChat the link goes in setUrl, while the title and text_wechat_qq form the card
            // shown to the recipient.
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setTitle(title);
            sp.setText(text_wechat_qq);
            sp.setImageUrl(imageurl);

            sp.setUrl(url);
            circle.setPlatformActionListener(this);
            circle.share(sp);
        }

    }

    private void share_WechatFriend() {

        Platform circle;
        circle = ShareSDK.getPlatform(getActivity(), WechatMoments.NAME);
        if (!circle.isValid()) {
            showShortToast("分享失败，请先安装微信");
        } else {

            WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setTitle(title);
            sp.setText(text_wechat_qq);
            // Image data is cleared and the path emptied, so imageurl is the only image source
            // given for Moments.
            sp.setImageData(null);
            sp.setImageUrl(imageurl);
            sp.setImagePath("");
            sp.setUrl(url);
            circle.setPlatformActionListener(this);
            circle.share(sp);
        }

    }

    private void share_QQFriend() {

        Platform circle;
        circle = ShareSDK.getPlatform(getActivity(), QQ.NAME);
        if (!circle.isValid()) {
            showShortToast("分享失败，请先安装QQ");
        } else {

            QQ.ShareParams sp = new QQ.ShareParams();

            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setTitle(title);
            // QQ and QZone take the link through setTitleUrl, so the title opens the page.
            sp.setTitleUrl(url);
            sp.setText(text_wechat_qq);
            sp.setImageUrl(imageurl);
            sp.setImagePath("");

            circle.setPlatformActionListener(this);
            circle.share(sp);
        }

    }

    private void share_Qzone() {

        QZone.ShareParams sp = new QZone.ShareParams();

        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(title);
        sp.setText(text_wechat_qq);
        sp.setTitleUrl(url);
        sp.setImageUrl(imageurl);

        sp.setImagePath("");
        // The site name and site URL give QZone a source label that points back to the same page
        // URL.
        sp.setSiteUrl(url);
        sp.setSite("旅拍");
        Platform qzone = ShareSDK.getPlatform(getActivity(), QZone.NAME);
        qzone.setPlatformActionListener(this);
        qzone.share(sp);

    }

    private void share_ShortMessage() {

        ShortMessage.ShareParams sp = new ShortMessage.ShareParams();

        sp.setAddress("");
        // The SMS body is text_msg, which already ends with the link. No title is set for this
        // platform.
        sp.setText(text_msg);

        Platform circle = ShareSDK.getPlatform(getActivity(), ShortMessage.NAME);
        circle.setPlatformActionListener(this); // 设置分享事件回调
        circle.share(sp);

    }

    private void share_email() {

        Email.ShareParams sp = new Email.ShareParams();

        sp.setAddress("");
        // The subject is the page title with a "[旅拍]" prefix, and text_email forms the body.
        sp.setTitle("[旅拍]" + title);
        sp.setText(text_email);

        Platform circle = ShareSDK.getPlatform(getActivity(), Email.NAME);
        circle.setPlatformActionListener(this); // 设置分享事件回调
        circle.share(sp);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WebView takes focus on every resume, so keyboard and D-pad input reach the page.
        webview.requestFocus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onResult relies on this null to drop answers that arrive after the view is gone.
        // onResume would fail on a null webview if it ran again without a new initUI.
        webview = null;
    }

    public void popup_operate_share() {
        // The first call inflates pop_share and shows it, while a call during display dismisses
        // it. Any later call reuses the same window.
        if (sharepop != null && sharepop.isShowing()) {
            sharepop.dismiss();
        } else {
            if (sharepop == null) {
                LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService("layout_inflater");
                View view = inflator.inflate(R.layout.pop_share, null);
                sharepop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // All ten items, including cancel, route to this fragment's onClick.
                view.findViewById(R.id.share_wechat_tv).setOnClickListener(this);
                view.findViewById(R.id.share_tecent_tv).setOnClickListener(this);
                view.findViewById(R.id.share_sina_tv).setOnClickListener(this);
                view.findViewById(R.id.share_qzone_tv).setOnClickListener(this);
                view.findViewById(R.id.share_msg_tv).setOnClickListener(this);
                view.findViewById(R.id.share_qq_tv).setOnClickListener(this);
                view.findViewById(R.id.share_friend_tv).setOnClickListener(this);
                view.findViewById(R.id.share_email_tv).setOnClickListener(this);
                view.findViewById(R.id.share_copy_tv).setOnClickListener(this);
                view.findViewById(R.id.share_cancel).setOnClickListener(this);

                sharepop.setFocusable(true);
                sharepop.setOutsideTouchable(true);
                sharepop.update();
                // An empty BitmapDrawable background is set because PopupWindow needs a background
                // to dismiss on outside touches on older platform versions.
                sharepop.setBackgroundDrawable(new BitmapDrawable());
                sharepop.setAnimationStyle(R.style.popWindowAnim);
                // The popup is anchored to the weburlpage view in the host activity's layout and
                // appears at its bottom-left with no offset.
                sharepop.showAtLocation((View) getActivity().findViewById(R.id.weburlpage), Gravity.BOTTOM | Gravity.LEFT, 0, 0);

            } else {
                sharepop.showAtLocation((View) getActivity().findViewById(R.id.weburlpage), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
            }
        }
    }

    @Override
    public void onCancel(Platform palt, int action) {
        // arg1 encodes the outcome for handleMessage: 1 is success, 2 is failure and 3 is cancel.
        // arg2 carries the ShareSDK action, and obj carries the platform.
        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = palt;
        // UIHandler delivers the message to handleMessage, so the toasts are shown on the UI
        // thread.
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform palt, int action, Throwable t) {
        // Only the failure path logs the throwable; the message posted afterwards carries just the
        // platform and action.
        t.printStackTrace();
        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = palt;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only Sina Weibo and Tencent Weibo get success or failure toasts. Every other platform,
        // and every cancel (code 3), passes silently. Returning false reports the message as not
        // consumed.
        Platform plat = (Platform) msg.obj;
        switch (msg.arg1) {
            case 1: {// success
                if (plat.getName().equals(SinaWeibo.NAME))
                    toastShort("新浪微博分享成功");
                else if (plat.getName().equals(TencentWeibo.NAME))
                    toastShort("腾讯微博分享成功");

            }
                break;
            case 2: {// fail
                if (plat.getName().equals(SinaWeibo.NAME))
                    toastShort("新浪微博分享失败");
                else if (plat.getName().equals(TencentWeibo.NAME))
                    toastShort("腾讯微博分享失败");
            }
                break;
        }

        return false;
    }

    @Override
    public void onError(long id, Bundle extras, Exception exception) {
    }

    @Override
    public void onError(long id, Bundle extras, IOException exception) {

    }

    /**
     * Assumes result.obj is a non-null String. Content starting with "<!DOCTYPE" is shown from the
     * string and cached for offline use under the name used in initUI. Anything else makes the
     * WebView load the URL directly and sets falg so the loaded source is reported back. An answer
     * that comes after the page was left (onDestroyView) is dropped.
     */
    @Override
    public void onResult(long id, Bundle extras, HandledResult result) {
        if (webview == null) {
            return;
        }
        // The cast assumes the parser's result object is the raw body string. A null body would
        // fail at startsWith.
        String data = (String) result.obj;
        if (!data.startsWith("<!DOCTYPE")) {
            webview.loadUrl(url);
            falg = true;
        } else {
            falg = false;
            webview.loadDataWithBaseURL(com.brinevio.lvpai.config.Constants.dns, data, "text/html", "utf-8", null);
            // The write path is derived exactly as in initUI's offline branch, so a page cached
            // here is the one that branch finds later.
            int index = url.lastIndexOf("/");
            String path = PhotoManager.getHtmlDir() + url.substring(index + 1, url.length()) + ".html";
            FileUtils.writeFileData(path, data.getBytes());

        }
    }

    @Override
    public void onNotOkay(long id, Bundle extras, int responseCode, String responseMessage) {
    }

    @Override
    public void onStateChanged(long id, Bundle extras, int state, Object message) {
    }

    /**
     * listFiles is sorted newest first and handed to deleteLast, which prunes the HTML cache
     * directory down to ten files.
     */
    private void SortFile() {
        File parentFile = new File(PhotoManager.getHtmlDir());
        File files[] = parentFile.listFiles();
        List<File> list = Arrays.asList(files);
        Collections.sort(list, new FileComparator());
        deleteLast(list);

    }

    private void deleteLast(List<File> list) {
        // Indices 10 and up are deleted. With 13 files, for example, the three oldest at indices
        // 10, 11 and 12 are removed, and a list of ten or fewer is left unchanged.
        if (list.size() > 10) {
            for (int i = 10; i < list.size(); i++) {
                PhotoManager.deleteFiles(list.get(i).getAbsolutePath());
            }
        }

    }

    public class FileComparator implements Comparator<File> {

        public int compare(File file1, File file2) {
            // Newer files sort first. Equal timestamps return 1 rather than 0, so the comparator
            // never reports two files as equal.
            return file1.lastModified() > file2.lastModified() ? -1 : 1;
        }

    }

    // 供js通过window.local_obj.showSource('<head>'+.....)调用，参数是被显示页面的html代码
    final class InJavaScriptLocalObj {
        public void showSource(String html) {
        }
    }
}

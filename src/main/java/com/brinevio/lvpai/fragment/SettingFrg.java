/*
 * Drives a settings screen: a spinner for how many photos to use and at what quality, two sliding
 * switches, help and feedback entries, a camera/album popup, and binding or unbinding a Sina or
 * Tencent Weibo account through ShareSDK. Binding runs as a chain: a button calls toggleBading,
 * which asks ShareSDK for the user; onComplete hands the returned id to doWeb; doWeb posts it to
 * the server; listener.onResult forwards the same Message to handleMessage, which updates the
 * buttons. The fields iid, SinaID and TecentID carry state between these steps. Unbinding wipes
 * the stored preferences, three local databases and the photo directory.
 */
package com.brinevio.lvpai.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.alverel.httpoperation.HandledResult;
import com.alverel.httpoperation.OperationDispatcher;
import com.alverel.httpoperation.OperationListenerAdapter;
import com.alverel.httpoperation.PostOperation;
import com.umeng.fb.UMFeedbackService;
import com.brinevio.lvpai.activity.MainSlidingActivity;
import com.brinevio.lvpai.activity.R;
import com.brinevio.lvpai.activity.ThirdActivity;
import com.brinevio.lvpai.app.MyApplication;
import com.brinevio.lvpai.config.Constants;
import com.brinevio.lvpai.db.LvpaiYoujiDB;
import com.brinevio.lvpai.db.MyTripDB;
import com.brinevio.lvpai.db.PicturePathDB;
import com.brinevio.lvpai.manager.PhotoManager;
import com.brinevio.lvpai.parser.UserStatusParser;
import com.brinevio.lvpai.util.CommonUtil;
import com.brinevio.lvpai.util.DensityUtil;
import com.brinevio.lvpai.util.HttpUtils;
import com.brinevio.lvpai.util.SharePrefUtil;
import com.brinevio.lvpai.util.ToggleListener;
import com.brinevio.lvpai.util.Utility;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description ：设置Fragment
 */
public class SettingFrg extends BaseFragment implements View.OnClickListener,
        PlatformActionListener, Handler.Callback {
    private static final int JifenQuest = 0;
    /**
     * 修改
     */
    private static final int ModifyQuest = 1;
    /**
     * Passed by onComplete as the PostOperation id for the Weibo binding request.
     */
    private static final int BandingQuest = 2;
    boolean flag = false;
    /**
     * Set true after the album is chosen in the popup and false after the camera is chosen.
     */
    boolean imageflag = false;
    private String path = null;
    /**
     * Both sizes are 70dp converted to pixels in subOnCreate.
     */
    int height;
    int width;
    /**
     * Hidden when a Tencent account is bound, and disabled rather than hidden when the Sina
     * account is the bound one.
     */
    ImageButton bdxlwbBtn = null;
    ImageButton bdtxwbBtn = null;
    // 用户新浪微薄id
    String SinaID = null;
    // 用户腾讯微博id
    String TecentID = null;
    /**
     * Positions 0, 1 and 2 stand for 6, 9 and 12 photos, in both initUI and selectListener.
     */
    private Spinner numberSpiner = null;
    /**
     * The order here must match the position cases in selectListener and the selection switch in
     * initUI.
     */
    private String[] numberstrs = new String[]{"6张(高清)", "9张(普清)",
            "12张(一般)"};
    // 展示照片potowall开关
    private ToggleButton opentoggle;
    private ToggleButton openCaogao;
    /**
     * Round knob of the draft switch; tapping it flips openCaogao.
     */
    private ImageButton opencgroud;
    // 开关
    private ImageButton toggleRound;
    /**
     * Shown only while a Weibo account is bound; hidden again by the logout dialog.
     */
    private TextView logoutTV;
    /**
     * Which platform is bound: 1 for Tencent, 2 for Sina. It stays 0 until initUI or handleMessage
     * finds a bound account, and the exit button treats any value other than 1 as Sina.
     */
    private int iid;
    /**
     * Handles the server's reply to the binding POST made in doWeb. Every outcome first closes the
     * progress dialog that onComplete opened.
     */
    OperationListenerAdapter listener = new OperationListenerAdapter() {

        @Override
        public void onResult(long id, Bundle extras, HandledResult result) {
            cancelProcessDialog();
            if (result != null && result.obj != null) {
                String content = (String) result.obj;
                try {
                    JSONObject obj = new JSONObject(content);
                    int status = obj.getInt("state");
                    // Only state 1 counts as success. Any other state closes the dialog and shows
                    // nothing.
                    if (status == 1) {
                        SharePrefUtil.setUserID(obj.getInt("userid"));
                        // This is the Message that doWeb stored in the extras. Its arg1 is still 1
                        // from onComplete, so handleMessage runs the success branch on the UI
                        // handler.
                        Message msg = extras.getParcelable("MSG");
                        UIHandler.sendMessage(msg, SettingFrg.this);
                        SharePrefUtil.setWeibobangding(true);
                        // Resets the stored time gap to the same value that logout writes.
                        SharePrefUtil.setLastTimeGap("000000");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null result or an empty obj is reported as a failed bind.
                toastShort("绑定失败");
            }
        }

        @Override
        public void onError(long id, Bundle extras, Exception e) {
            cancelProcessDialog();
            toastShort("绑定失败");
        }

        @Override
        public void onNotOkay(long id, Bundle extras, int code, String content) {
            cancelProcessDialog();
            toastShort("绑定失败");
        }
    };

    @Override
    public void subOnCreate() {
        setContentView(R.layout.fragment_setting);
        height = DensityUtil.dip2px(70);
        width = DensityUtil.dip2px(70);
    }

    @Override
    protected void initUI() {
        header_title_text.setText(R.string.menu_grsz_text);
        numberSpiner = (Spinner) findViewById(R.id.numberSpiner);
        logoutTV = (TextView) findViewById(R.id.exit_layout);
        logoutTV.setOnClickListener(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, numberstrs);
        numberSpiner.setAdapter(adapter);
        // 反馈
        findViewById(R.id.fankui_layout).setOnClickListener(this);
        numberSpiner.setOnItemSelectedListener(selectListener);
        // Maps the stored photo count back to a spinner position. For example, 6 gives 0 and 9
        // gives 1, while 12 or any other value gives 2.
        switch (SharePrefUtil.getImageNumber()) {
            case 6:
                numberSpiner.setSelection(0);
                break;
            case 9:
                numberSpiner.setSelection(1);
                break;
            default:
                numberSpiner.setSelection(2);
                break;
        }
        // 绑定腾讯微博按钮
        bdtxwbBtn = (ImageButton) findViewById(R.id.bdtxwb_button);
        // 绑定新浪微博按钮
        bdxlwbBtn = (ImageButton) findViewById(R.id.bdxlwb_button);
        // 是否开启以图为主
        opentoggle = (ToggleButton) findViewById(R.id.toggle_openttms);
        toggleRound = (ImageButton) findViewById(R.id.toggleButton_round);
        // 是否展示草稿
        openCaogao = (ToggleButton) findViewById(R.id.toggle_opencaogao);
        opencgroud = (ImageButton) findViewById(R.id.toggleButton_round_cg);
        // The knob position and the label gravity are set from the stored preference so the switch
        // opens in the right state. After that, ToggleListener moves them on each change.
        boolean openable = SharePrefUtil.getTtms();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toggleRound
                .getLayoutParams();
        opentoggle.setChecked(openable);
        // Off puts the label text on the right, and on puts it on the left.
        if (!openable) {
            params.addRule(RelativeLayout.ALIGN_RIGHT, -1);
            params.addRule(RelativeLayout.ALIGN_LEFT, R.id.toggleButton_round);
            toggleRound.setLayoutParams(params);
            opentoggle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            params.addRule(RelativeLayout.ALIGN_RIGHT,
                    R.id.toggle_openttms);
            params.addRule(RelativeLayout.ALIGN_LEFT, -1);
            toggleRound.setLayoutParams(params);
            opentoggle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        // Tapping the knob only flips the ToggleButton. The move then goes through the same
        // ToggleListener as a direct tap on the switch.
        toggleRound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opentoggle.toggle();
            }
        });
        opentoggle
                .setOnCheckedChangeListener(new ToggleListener(opentoggle,
                        toggleRound, R.id.toggle_openttms));
        // 是否保存草稿箱的点击事件
        boolean savecgable = SharePrefUtil.getOpenCaogao();
        // Same setup as the photo switch above, here for the draft preference and its knob.
        RelativeLayout.LayoutParams params_cground = (RelativeLayout.LayoutParams) opencgroud
                .getLayoutParams();
        openCaogao.setChecked(savecgable);
        if (!savecgable) {
            params_cground.addRule(RelativeLayout.ALIGN_RIGHT, -1);
            params_cground.addRule(RelativeLayout.ALIGN_LEFT,
                    R.id.toggleButton_round_cg);
            opencgroud.setLayoutParams(params_cground);
            openCaogao.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            params_cground.addRule(RelativeLayout.ALIGN_RIGHT,
                    R.id.toggle_opencaogao);
            params_cground.addRule(RelativeLayout.ALIGN_LEFT, -1);
            opencgroud.setLayoutParams(params_cground);
            openCaogao.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        opencgroud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCaogao.toggle();
            }
        });
        openCaogao
                .setOnCheckedChangeListener(new ToggleListener(openCaogao,
                        opencgroud, R.id.toggle_opencaogao));
        // Sina is checked after Tencent. If both platforms are valid, iid ends as 2 and both bind
        // buttons end up hidden.
        Platform plat = ShareSDK.getPlatform(getActivity(),
                "TencentWeibo");
        if (plat.isValid()) {
            bdxlwbBtn.setVisibility(View.GONE);
            bdtxwbBtn.setEnabled(false);
            logoutTV.setVisibility(View.VISIBLE);
            iid = 1;
        }
        plat = ShareSDK.getPlatform(getActivity(), "SinaWeibo");
        if (plat.isValid()) {
            bdtxwbBtn.setVisibility(View.GONE);
            bdxlwbBtn.setEnabled(false);
            logoutTV.setVisibility(View.VISIBLE);
            iid = 2;
        }
        bdtxwbBtn.setOnClickListener(this);
        bdxlwbBtn.setOnClickListener(this);
        // 旅拍助手
        findViewById(R.id.zhushou_layout).setOnClickListener(this);
    }

    /**
     * 把用户登录新浪或者腾讯微薄的数据传给服务器
     * onComplete calls it off the UI thread, after asking for the progress dialog; when nothing is
     * sent, handleMessage closes the dialog and says why.
     */
    public void doWeb(Message msg, int id, String url) {
        // The Message built in onComplete is reused. Changing arg1 from 1 to 4 (no network) or 2
        // (no user id) picks the failure branch in handleMessage.
        if (!HttpUtils.isConnectingToInternet(getActivity())) {
            msg.arg1 = 4;
            UIHandler.sendMessage(msg, this);
        } else {
            // A user id of 0 is what logout stores, and the server is only called with a nonzero
            // id.
            if (SharePrefUtil.getUserID() != 0) {
                PostOperation operation = new PostOperation(id, url,
                        UserStatusParser.class, listener);
                Bundle bunde = new Bundle();
                // Carries the Message through the async request so that the listener can forward
                // it to handleMessage once the server replies.
                bunde.putParcelable("MSG", msg);
                operation.setExtras(bunde);
                HttpEntity entity;
                // The payload depends on SinaID. If it is null, TecentID is sent with from=2;
                // otherwise SinaID is sent with from=1. Both carry the current user id as
                // startuserid.
                if (SinaID == null) {
                    entity = Utility.getParames(new String[]{"userId",
                            TecentID, "from", "2",
                            "startuserid", SharePrefUtil.getUserID() + ""});// 腾讯用户信息
                } else {
                    entity = Utility
                            .getParames(new String[]{"userId", SinaID + "",
                                    "from", "1", "startuserid",
                                    "" + SharePrefUtil.getUserID() + ""});
                }
                operation.setEntity(entity);
                OperationDispatcher.getInstance().request(operation);
            } else {
                msg.arg1 = 2;
                UIHandler.sendMessage(msg, this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Drops taps that come too quickly after the previous one, so a double tap cannot open two
        // dialogs or two authorizations.
        if (CommonUtil.isFastDoubleClick()) {
            return;
        } else {
            Platform plat;
            switch (v.getId()) {
                case R.id.bdxlwb_button:// 新浪微博
                    plat = ShareSDK.getPlatform(getActivity(), "SinaWeibo");
                    toggleBading(plat);
                    break;
                case R.id.bdtxwb_button:// 腾讯微博
                    plat = ShareSDK.getPlatform(getActivity(),
                            "TencentWeibo");
                    toggleBading(plat);
                    break;
                case R.id.zhushou_layout:
                    if (getActivity() instanceof MainSlidingActivity) {
                        ((MainSlidingActivity) getActivity()).addFragment(new HelpFragment(), null);
                    } else {
                        ((ThirdActivity) getActivity()).pushFragment(
                                new HelpFragment(), null, true, 0);
                    }
                    break;
                case R.id.fankui_layout:
                    UMFeedbackService.openUmengFeedbackSDK(getActivity());
                    break;
                // The exit entry reuses toggleBading. Because the platform chosen by iid is
                // already valid, it opens the logout confirmation.
                case R.id.exit_layout:
                    if (iid == 1) {
                        plat = ShareSDK.getPlatform(getActivity(),
                                "TencentWeibo");
                        toggleBading(plat);
                    } else {
                        plat = ShareSDK
                                .getPlatform(getActivity(), "SinaWeibo");
                        toggleBading(plat);
                    }
                    break;
                case R.id.header_image:
                    popup_operate();
                    break;
                // Each menu entry first calls popup_operate, which dismisses the popup because it
                // is showing, and then acts on the choice.
                case R.id.menu_phonealbum_tv:
                    popup_operate();
                    toAlbum();
                    imageflag = true;
                    break;
                case R.id.menu_camera_tv:
                    popup_operate();
                    takePhoto(0);
                    imageflag = false;
                    break;
                case R.id.menu_cancel_tv:
                    popup_operate();
                    break;
            }
        }
    }

    /**
     * A platform that is already valid gets a logout confirmation. Otherwise ShareSDK is asked for
     * the user's profile, with this fragment as the listener, so the result arrives in onComplete,
     * onError or onCancel.
     */
    private void toggleBading(final Platform plat) {
        if (plat.isValid()) {
            // The positive button is labelled cancel with no action, so only the negative button
            // carries out the logout.
            new AlertDialog.Builder(getActivity())
                    .setTitle("您确定要退出当前登录吗？")
                    .setMessage("退出登录后将还原软件初始设置，您可以通过登录微博找回\"我的旅拍\"。")
                    .setPositiveButton("取消", null)
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Logout runs in this order: remove the ShareSDK account, clear the
                            // binding flag and restore the buttons by iid, reset the time gap and
                            // user id, reinitialise the app status, clear and close each of the
                            // three databases, delete the photo directory's files, then zero the
                            // photo count and blank the user name.
                            plat.removeAccount();
                            SharePrefUtil.setWeibobangding(false);
                            // iid is read here but not reset, so a later exit tap still picks the
                            // platform from the last bind.
                            if (iid == 1) {
                                bdxlwbBtn.setVisibility(View.VISIBLE);
                                bdtxwbBtn.setEnabled(true);
                                logoutTV.setVisibility(View.GONE);
                            } else {
                                bdtxwbBtn.setVisibility(View.VISIBLE);
                                bdxlwbBtn.setEnabled(true);
                                logoutTV.setVisibility(View.GONE);
                            }
                            SharePrefUtil.setLastTimeGap("000000");
                            SharePrefUtil.setUserID(0);
                            MyApplication.getInstance().initStatus();
                            MyTripDB db = new MyTripDB(getActivity());
                            db.clear();
                            db.dbClose();
                            LvpaiYoujiDB ldb = new LvpaiYoujiDB(getActivity());
                            ldb.clear();
                            ldb.dbClose();
                            PicturePathDB pdb = new PicturePathDB(getActivity());
                            pdb.clear();
                            pdb.dbClose();
                            PhotoManager.deleteFiles(PhotoManager.getDir());
                            SharePrefUtil.setLvpaiNum(0);
                            SharePrefUtil.setUserName("");
                        }
                    }).create().show();
        } else {
            plat.setPlatformActionListener(this);
            plat.showUser(null);
        }
    }

    /**
     * Saves both the photo count and the matching quality constant for each spinner position. For
     * example, position 1 stores 9 photos with IMAGE_NOT_COPRESS_MEDIMU.
     */
    AdapterView.OnItemSelectedListener selectListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            switch (position) {
                case 0:
                    SharePrefUtil.setImageNumber(6);
                    SharePrefUtil
                            .setImageQuality(Constants.IMAGE_NOT_COPRESS_DEFAULT);
                    break;
                case 1:
                    SharePrefUtil.setImageNumber(9);
                    SharePrefUtil
                            .setImageQuality(Constants.IMAGE_NOT_COPRESS_MEDIMU);
                    break;
                case 2:
                    SharePrefUtil.setImageNumber(12);
                    SharePrefUtil
                            .setImageQuality(Constants.IMAGE_NOT_COPRESS_MAX);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Created on the first call to popup_operate and reused afterwards.
     */
    PopupWindow popwindow = null;

    /**
     * Works in three states. If the popup is showing, it is dismissed. If it does not exist yet,
     * it is built, its three entries are wired to onClick, and it is shown. If it exists but is
     * hidden, it is shown again at the same spot.
     */
    public void popup_operate() {
        if (popwindow != null && popwindow.isShowing()) {
            popwindow.dismiss();
        } else if (popwindow == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.lvyj_menu_layout, null);
            popwindow = new PopupWindow(layout,
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layout.findViewById(R.id.menu_camera_tv)
                    .setOnClickListener(this);
            layout.findViewById(R.id.menu_phonealbum_tv)
                    .setOnClickListener(this);
            layout.findViewById(R.id.menu_cancel_tv).setOnClickListener(this);

            // Focusable, outside-touchable and a non-null background together let a touch outside
            // the popup or the back key dismiss it.
            popwindow.setFocusable(true);
            popwindow.setOutsideTouchable(true);
            popwindow.update();
            popwindow.setBackgroundDrawable(new BitmapDrawable());
            popwindow.setAnimationStyle(R.style.popWindowAnim);
            // Anchored to the activity's fragment_menu view at the bottom-left, spanning the full
            // width.
            popwindow.showAtLocation(
                    (View) getActivity().findViewById(R.id.fragment_menu),
                    Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        } else {
            popwindow.showAtLocation(
                    (View) getActivity().findViewById(R.id.fragment_menu),
                    Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        }
    }

    // 获取用户属性
    @Override
    public void onCancel(Platform palt, int action) {
        // arg1 3 reaches handleMessage, where cancellation is a no-op.
        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = palt;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onComplete(Platform plat, int action,
                           HashMap<String, Object> res) {
        // arg1 1 marks success. doWeb may change it to a failure code before the message is sent.
        final Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = plat;
        // The progress dialog has to be posted to the UI thread because this callback runs off it.
        // listener or handleMessage closes the dialog later.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProcessDialog();
            }
        });
        // An "id" key means the Sina profile and an "openid" key means the Tencent one. If neither
        // is present, no request is made.
        if (res.containsKey("id")) {
            SinaID = res.get("id") + ""; // 新浪微博
            doWeb(msg, BandingQuest,
                    Constants.bangdingWeiboUrl);
        } else if (res.containsKey("openid")) {
            TecentID = res.get("openid") + "";// 腾讯微博
            doWeb(msg, BandingQuest,
                    Constants.bangdingWeiboUrl);
        }
    }

    @Override
    public void onError(Platform palt, int action, Throwable t) {
        t.printStackTrace();
        Message msg = new Message();
        // arg1 2 sends this to the failure branch of handleMessage, which closes the dialog and
        // shows a toast.
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = palt;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message here carries a Platform in obj, including the failure codes that doWeb
        // rewrites, because they reuse the Message from onComplete.
        Platform plat = (Platform) msg.obj;
        switch (msg.arg1) {
            // The dialog is not closed here because listener.onResult has already closed it before
            // forwarding this message. iid becomes 2 for Sina and 1 for anything else.
            case 1: {
                // 成功
                SharePrefUtil.setWeibobangding(true);
                iid = plat.getName().equals(SinaWeibo.NAME) ? 2 : 1;
                if (plat.getName().equals(SinaWeibo.NAME)) {
                    bdxlwbBtn.setEnabled(false);
                    bdtxwbBtn.setVisibility(View.GONE);
                    logoutTV.setVisibility(View.VISIBLE);
                } else {
                    bdtxwbBtn.setEnabled(false);
                    bdxlwbBtn.setVisibility(View.GONE);
                    logoutTV.setVisibility(View.VISIBLE);
                }
                toastShort("绑定成功");
            }
            break;
            case 2: {
                // 失败
                cancelProcessDialog();
                toastShort("绑定失败");
            }
            break;
            case 3:
                // 取消
                break;
            case 4:
                // 没有网络
                cancelProcessDialog();
                showShortToast("没有检查到网络！");
                break;
        }
        // Returning false reports the message as not consumed, so ShareSDK's UIHandler may process
        // it further.
        return false;
    }

}

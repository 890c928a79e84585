/*
 * Builds a picture travel note: an ordered list of photos, each with optional text, location and a
 * voice clip of up to 30 seconds, plus a title of at most 30 characters, which the user can save
 * as a local draft or upload to the server. Photos come from the camera or an album picker and
 * land in the static list, which the adapter shows. Clips are recorded to a temp file while a
 * button is held and then copied beside the images. When UpdateFlag is true the fragment edits an
 * existing draft keyed by time, so each change is also written to LvpaiYoujiDB and PicturePathDB.
 * onAttach must pick the working directory before photos or clips are written, and subOnCreate
 * loads a draft's title and list so initUI can show them.
 */
package com.brinevio.lvpai.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.brinevio.lvpai.activity.ExtraActivity;
import com.brinevio.lvpai.activity.FirstActivity;
import com.brinevio.lvpai.activity.MainSlidingActivity;
import com.brinevio.lvpai.activity.R;
import com.brinevio.lvpai.activity.SubPageActivity;
import com.brinevio.lvpai.activity.ThirdActivity;
import com.brinevio.lvpai.adapter.PictureListAdapter;
import com.brinevio.lvpai.app.MyApplication;
import com.brinevio.lvpai.bean.PictureTextBean;
import com.brinevio.lvpai.config.Constants;
import com.brinevio.lvpai.config.Constants.PhotoType;
import com.brinevio.lvpai.config.Constants.SubFragments;
import com.brinevio.lvpai.db.LvpaiYoujiDB;
import com.brinevio.lvpai.db.PicturePathDB;
import com.brinevio.lvpai.http.HttpHelper;
import com.brinevio.lvpai.http.HttpResult;
import com.brinevio.lvpai.interfaces.RefreshCaogao;
import com.brinevio.lvpai.interfaces.RefreshImage;
import com.brinevio.lvpai.manager.PhotoManager;
import com.brinevio.lvpai.util.CommonUtil;
import com.brinevio.lvpai.util.DensityUtil;
import com.brinevio.lvpai.util.FileUtils;
import com.brinevio.lvpai.util.HttpUtils;
import com.brinevio.lvpai.util.IntentUtil;
import com.brinevio.lvpai.util.LocationUtil;
import com.brinevio.lvpai.util.RecordUtil;
import com.brinevio.lvpai.util.SharePrefUtil;
import com.brinevio.lvpai.util.SoftInputUtil;
import com.brinevio.lvpai.widget.BadgeView;
import com.brinevio.lvpai.widget.RoundProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides click handling, implements RefreshCaogao only so other screens can ask it to recount
 * drafts for the draft badge.
 */
public class TripTookFrg extends BaseFragment implements OnClickListener,RefreshCaogao{
	
	/**
	 * Empty-state layout, made visible whenever the list has no pictures and hidden once a photo
	 * arrives.
	 */
	RelativeLayout main_layout=null;
	/**
	 * Title editor inside the inputtitlelinear overlay; its text is mirrored into input_titleET by
	 * the TextWatcher.
	 */
	EditText inputET;
	TextView input_titleET=null;
	ListView listview=null;
	
	ImageView lpyj_camara_Btn=null,lpyj_file_Btn=null;
	int position=1;
	
	
	/**
	 * Static, so the pictures survive the fragment being recreated and are shared by every
	 * instance; the adapter is handed this same list, so in-place edits need notifyDataSetChanged
	 * while replaced contents go through setData.
	 */
	public static List<PictureTextBean> list=new ArrayList<PictureTextBean>();
	
	private RelativeLayout mRecordLayout;
	private ImageView	mRecordVolume,mRecordLight_1,mRecordLight_2,mRecordLight_3;
	/**
	 * Final location of the last accepted clip, in the record subdirectory, named audio plus the
	 * 1-based picture index.
	 */
	private String		mRecordPath;
	private RecordUtil	mRecordUtil;
	
	private static final int PLAY = 0;	// 播放状态
	private static final int PAUSE = 1;	// 暂停状态
	private static final int STOP = 2;	// 停止状态
	private static final int RECORD_NO = 0;					// 不在录音
	private static final int RECORD_ING = 1;				// 正在录音
	private static final int RECORD_ED = 2;					// 完成录音
	/**
	 * Both limits are in seconds, because the ticker thread adds 0.1 to mRecord_Time every 100 ms.
	 */
	private static final int MAX_TIME = 30;	// 最长录制时间
	private static final int MIN_TIME = 2;		// 最短录制时间
	
	/**
	 * Pixel heights for the volume bar, converted from 4.5 dp and 80 dp in initUI; each louder
	 * step adds one mMINVolume.
	 */
	private int mMINVolume;		// 话筒最小音量
	private int mMAXVolume;		// 话筒最大音量
	
	private Animation mRecordLight_1_Animation;		// 录音灯光动画
	private Animation mRecordLight_2_Animation;		// 录音灯光动画
	private Animation mRecordLight_3_Animation;		// 录音灯光动画
	
	/**
	 * Moves NO to ING in onstartEvent, then ING to ED on release or timeout, or back to NO when
	 * the clip is too short or cannot start.
	 */
	private int			mRecord_State	= RECORD_NO;	// 录音的状态 0->未录音 1->正在录音 2->完成录音
	/**
	 * Advanced by the ticker thread and read on the UI thread for the countdown and for the length
	 * saved with the clip.
	 */
	private float		mRecord_Time;			// 录音的时间
	private double		mRecord_Volume;			// 麦克风获取的音量值
	private TextView recordlimittv = null;
	
	/**
	 * True when editing a saved draft: every add, replace, delete and clip is then written
	 * straight to the databases under time.
	 */
	boolean UpdateFlag=false;
	/**
	 * Set to 0 by the camera button and 1 by the album button; onResume returns early when it is 0
	 * and the list is still empty.
	 */
	private int clickindex=-1;
	
	Thread thread=null;
	TextView dialog_count_TV=null;
	
	View footerview=null;
	@SuppressLint("HandlerLeak")
	Handler mRecordLightHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 0:
					if (mRecord_State == RECORD_ING)
					{
						mRecordLight_1.setVisibility(View.VISIBLE);
						mRecordLight_1_Animation = AnimationUtils.loadAnimation(getActivity(), R.anim.voice_anim);
						mRecordLight_1.setAnimation(mRecordLight_1_Animation);
						mRecordLight_1_Animation.startNow();
					}
					break;
				case 1:
					if (mRecord_State == RECORD_ING)
					{
						mRecordLight_2.setVisibility(View.VISIBLE);
						mRecordLight_2_Animation = AnimationUtils.loadAnimation(getActivity(), R.anim.voice_anim);
						mRecordLight_2.setAnimation(mRecordLight_2_Animation);
						mRecordLight_2_Animation.startNow();
					}
					break;
				case 2:
					if (mRecord_State == RECORD_ING)
					{
						mRecordLight_3.setVisibility(View.VISIBLE);
						mRecordLight_3_Animation = AnimationUtils.loadAnimation(getActivity(), R.anim.voice_anim);
						mRecordLight_3.setAnimation(mRecordLight_3_Animation);
						mRecordLight_3_Animation.startNow();
					}
					break;
				case 3:
					// A light whose start message never ran has no Animation object, so only
					// started lights are cleared.
					if (mRecordLight_1_Animation != null)
					{
						mRecordLight_1.clearAnimation();
						mRecordLight_1_Animation.cancel();
						mRecordLight_1.setVisibility(View.GONE);
					}
					if (mRecordLight_2_Animation != null)
					{
						mRecordLight_2.clearAnimation();
						mRecordLight_2_Animation.cancel();
						mRecordLight_2.setVisibility(View.GONE);
					}
					if (mRecordLight_3_Animation != null)
					{
						mRecordLight_3.clearAnimation();
						mRecordLight_3_Animation.cancel();
						mRecordLight_3.setVisibility(View.GONE);
					}
					break;
				default:
					break;
			}
		}
	};
	float limity = 0.0f;
	float limitx = 0.0f;
	long touchtime=0l;
	/**
	 * Hold-to-talk listener for each picture's record button, whose tag holds that picture's
	 * 1-based index. A press opens the overlay and starts recording; a release stops it 100 ms
	 * later. A press within 2000 ms of the previous release is refused: released at 10.0 s and
	 * pressed again at 11.5 s gives 1500 ms, so only a toast appears.
	 */
	public OnTouchListener touchListener=new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Bounds come from the touched view, since event coordinates are relative to it.
			limitx = v.getWidth();
			limity = v.getHeight();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				System.out.println("down x:" + event.getX() + "y:" + event.getY());
				if(System.currentTimeMillis()-touchtime<2000){
						toastShort("不要点击太频繁噢");
						return false;
				}
				record((Integer) v.getTag());
				// A press reported left of, right of or above the button ends any running clip
				// instead of starting a new one.
				if (event.getX() > limitx || event.getY() < 0 || event.getX() < 0) {
					onStopEvent();
					return false;
				}
				onstartEvent();
				break;
			case MotionEvent.ACTION_MOVE:
				
				System.out.println("move x:" + event.getX() + "y:" + event.getY());
				break;
			case MotionEvent.ACTION_UP:
				// Timestamp for the 2-second repeat guard is taken on release, not on press.
				touchtime=System.currentTimeMillis();
				System.out.println("up x:" + event.getX() + "y:" + event.getY());
				// The stop is posted 100 ms later on a new main-thread Handler, so the clip keeps
				// recording for that extra tenth of a second.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						onStopEvent();
					}
				}, 100);
				break;
			default:
				break;
			}
			return true;
		}
	};
	
	/**
	 * On the keyboard's Done action, closes the title overlay and hides the keyboard 5 ms later;
	 * returning false leaves the editor's own Done handling in place.
	 */
	OnEditorActionListener elistener=new OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if(actionId==EditorInfo.IME_ACTION_DONE){
				findViewById(R.id.inputtitlelinear).setVisibility(View.GONE);
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						SoftInputUtil.hideSoftInputPanal(getActivity(), inputET);
					}
				}, 5);
			}
			return false;
		}
	};
	
	PopupWindow popwindow=null;
	/**
	 * Title limit in characters, shared by the upload check, the remaining-count display and the
	 * check made when the overlay is dismissed.
	 */
	private int maxlenth=30;
	/**
	 * One of these three lines is picked at random as the upload dialog's caption.
	 */
	private String[]	uploaddestext	={"正在努力上传中...","吃奶的劲都用上了\n请耐心等待...","告诉你个秘密\n据说在有网的情况下会上传成功"};
	Dialog pdialog=null;
	List<HttpHelper> helpserList=new ArrayList<HttpHelper>();
	
	/**
	 * Handed to HttpHelper.post so it can show upload progress inside the dialog.
	 */
	RoundProgressBar progressBar;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(rootView==null){
			
			if(getActivity() instanceof FirstActivity){
				dirpath=PhotoManager.getLvpaiDir();	
				UpdateFlag=false;
			}else{
				if(getArguments().containsKey("time")){
					time=getArguments().getString("time");
					dirpath=PhotoManager.getCaogaoDir(time);
					UpdateFlag=true;
					Constants.caogaohuadong=true;
				}else{
					dirpath=PhotoManager.getLvpaiDir();	
					UpdateFlag=false;
				}
			}
			initDirPath();
		}
		
	}
	
	/**
	 * Derives the img and record subdirectories from dirpath; it must run again whenever dirpath
	 * changes, as it does in onDestroyView.
	 */
	private void initDirPath(){
		dirphotopath=PhotoManager.getDirPath(dirpath, "img");
		dirrecordpath=PhotoManager.getDirPath(dirpath,"record");
	}
	
	@Override
	protected boolean getUpdateFlag() {
		return UpdateFlag;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		onStopEvent();
	}
	
	@Override
	public void subOnCreate() {
		System.out.print("scale " + DensityUtil.getScale());
		
		setContentView(R.layout.fragment_lpyj);
		MyApplication.getInstance().set.add(this);
		if(UpdateFlag){
			LvpaiYoujiDB ldb=new LvpaiYoujiDB(getActivity());
			title =ldb.getTitle(time);
			PicturePathDB pdb=new PicturePathDB(getActivity());
			list=pdb.getList(time);
			caogao_cslist=true;
			pdb.dbClose();
		}else{
			caogao_cslist=false;
		}
		
	
	}
	
	/**
	 * Stops any clip that is playing, shows the recording overlay and remembers which 1-based
	 * picture the next clip belongs to.
	 */
	public void record(int p) {
		if (playState != STOP) {
			stopSoundPlay();
		}
		mRecordLayout.setVisibility(View.VISIBLE);
		recordindex = p;
	}
	
	/**
	 * 1-based picture index that picks both the temp file name and the list entry, at
	 * recordindex-1, that receives the clip.
	 */
	private int recordindex=1;
	public static boolean caogao_cslist=false;
	/**
	 * While uploadFlag is set, between opening the result screen and afterUpLoad, the list is left
	 * untouched; otherwise it is emptied and the adapter refreshed.
	 */
	public void clearData() {
		if(uploadFlag){
			
		}else{
			list.clear();
			if(adapter!=null){
				adapter.setData(list);
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		adapter.getImageLoader().clearCache();
		MyApplication.getInstance().set.remove(this);
		dissmissPop();
		stopSoundPlay();
		Constants.caogaohuadong=false;
		dirpath=PhotoManager.getLvpaiDir();
		initDirPath();
		UpdateFlag=true;
	}

	
	/**
	 * Temp clip path for the current picture, e.g. recordindex 3 gives the temp dir plus
	 * "tempory3" plus the m4a extension; returns null if the temp directory cannot be obtained.
	 */
	private String getTemportyPath(){
		String s=null;
		try {
			s=PhotoManager.getTemportyDir()+"tempory"+recordindex+Constants.soundFormatM4a;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	/**
	 * Starts a clip only from a non-recording state. A null temp path or a failed RecordUtil.start
	 * puts the overlay away and resets the state; otherwise a ticker thread runs until the state
	 * leaves RECORD_ING.
	 */
	private void onstartEvent()
	{
		
		if (mRecord_State != RECORD_ING)
		{
			startRecordLightAnimation();
			mRecord_State = RECORD_ING;
			if(getTemportyPath()==null){
				mRecordLayout.setVisibility(View.GONE);
				mRecord_State = RECORD_NO;
				mRecord_Time = 0.0f;
			}else{
				mRecordUtil = new RecordUtil(getTemportyPath());
				
				boolean b = mRecordUtil.start();
				// A false start is reported to the user as missing record permission.
				if (!b)
				{
					toastShort("请先获取录音权限");
					mRecordLayout.setVisibility(View.GONE);
					mRecord_State = RECORD_NO;
					mRecord_Time = 0.0f;
					return;
				}
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// Each tick sleeps 100 ms, adds 0.1 s and, if still recording, samples the
						// amplitude and posts message 1 to redraw the volume bar and countdown.
						mRecord_Time = 0.0f;
						while (mRecord_State == RECORD_ING)
						{
							// After about 300 ticks (30 s) it posts message 0, whose handler ends
							// the recording; that state change is what ends this loop.
							if (mRecord_Time >= MAX_TIME)
							{
								mRecordHandler.sendEmptyMessage(0);
							}
							else
							{
								try
								{
									Thread.sleep(100);
									mRecord_Time += 0.1;
									if (mRecord_State == RECORD_ING)
									{
										mRecord_Volume = mRecordUtil.getAmplitude();
										mRecordHandler.sendEmptyMessage(1);
									}
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}
							}
						}
					}
				}).start();
			}
		}
	}
	
	/**
	 * Ends a running clip: stops the lights and recorder and hides the overlay. Clips of MIN_TIME
	 * or less are dropped with a toast, e.g. 2.0 s is rejected and 2.1 s is kept, while longer
	 * ones go to finishRecord.
	 */
	private void onStopEvent()
	{
		if (mRecord_State == RECORD_ING)
		{
			stopRecordLightAnimation();
			mRecord_State = RECORD_ED;
			mRecordUtil.stop();
			mRecord_Volume = 0.0f;
			mRecordLayout.setVisibility(View.GONE);
			if (mRecord_Time <= MIN_TIME)
			{
				toastShort("录音时间过短");
				mRecord_State = RECORD_NO;
				mRecord_Time = 0.0f;
			}
			else
			{
				finishRecord();
			}
		}
	}

	public void setRecordViewGone(){
		mRecordLayout.setVisibility(View.GONE);
	}
	
	public boolean getRecordViewVisible(){
		// isShown is true only if the overlay and all of its ancestors are visible.
		return mRecordLayout.isShown();
	}
	
	/**
	 * Moves the temp clip to the record directory as audio plus recordindex, deletes the temp file
	 * and collapses the volume bar. It stores the length truncated to whole seconds (12.7 s
	 * becomes 12) and the path on the picture, and in update mode updates that picture's row,
	 * found by its image path.
	 */
	private void finishRecord()
	{
		byte[] data=FileUtils.readFileData(getTemportyPath());
		mRecordPath =dirrecordpath+"audio"+recordindex+Constants.soundFormatM4a;
		FileUtils.writeFileData(mRecordPath, data);
		PhotoManager.deleteFiles(getTemportyPath());
        
		ViewGroup.LayoutParams params = mRecordVolume.getLayoutParams();
		params.height = 0;
		mRecordVolume.setLayoutParams(params);
		
		list.get(recordindex-1).setRecordtimelenth((int)mRecord_Time);
		list.get(recordindex-1).setRecordfilepath(mRecordPath);
		
		// Normal transcript mode keeps the list from jumping to the bottom while the row updates.
		listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		adapter.notifyDataSetChanged();
		
		if(UpdateFlag){
			PicturePathDB pdb=new PicturePathDB(getActivity());
			pdb.updateSQL(mRecordPath,(int)mRecord_Time,list.get(recordindex-1).getFilepath());
		}
		
	}
	
	private void removeRadio(){
		ViewGroup.LayoutParams params = mRecordVolume.getLayoutParams();
		params.height = 0;
		mRecordVolume.setLayoutParams(params);
		
		list.get(recordindex-1).setRecordtimelenth(0);
		list.get(recordindex-1).setRecordfilepath("");
		
		listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		adapter.notifyDataSetChanged();
		
		if(UpdateFlag){
			PicturePathDB pdb=new PicturePathDB(getActivity());
			pdb.updateSQL(mRecordPath,0, "");
		}
	}
	
	PictureListAdapter adapter=null;
	
	
	/**
	 * Icon of the clip now playing or paused; playRecord compares it by identity to tell whether
	 * the same clip was tapped again.
	 */
	ImageView lastImageview;
	ImageView deleteAllBtn,saveCaogaoBtn;
	
	/**
	 * Draft key used in both databases and in the draft directory name; savefiletoCangao sets it
	 * to the current time in milliseconds for a new draft.
	 */
	private String time=null;
	private String title="";
	@Override
	protected void initUI() {
		
		if (getActivity() instanceof ThirdActivity) {
			header_title_text.setText(getArguments().getString("title"));
		}
		
		main_layout=(RelativeLayout)findViewById(R.id.frg_main);
		inputET=(EditText)findViewById(R.id.dialog_input_ET);
		mRecordLayout = (RelativeLayout) findViewById(R.id.voice_parent);
		// Tapping the overlay collapses the volume bar, hides the overlay and ends any running
		// clip.
		mRecordLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ViewGroup.LayoutParams params = mRecordVolume.getLayoutParams();
				params.height = 0;
				mRecordVolume.setLayoutParams(params);
				mRecordLayout.setVisibility(View.GONE);
				onStopEvent();
			}
		});
		mRecordVolume 	= (ImageView) findViewById(R.id.voice_recording_volume);
		mRecordLight_1 	= (ImageView) findViewById(R.id.voice_recordinglight_1);
		mRecordLight_2 	= (ImageView) findViewById(R.id.voice_recordinglight_2);
		mRecordLight_3 	= (ImageView) findViewById(R.id.voice_recordinglight_3);
		// At a density of 2.0 this gives 9 px per volume step and a 160 px maximum.
		mMINVolume 		= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.5f, getResources().getDisplayMetrics());
		mMAXVolume 		= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80f, getResources().getDisplayMetrics());
		recordlimittv = (TextView)findViewById(R.id.limit_tv_record);
		dialog_count_TV = (TextView)findViewById(R.id.dialog_count_TV);
		inputET.addTextChangedListener(warther);
		inputET.setOnEditorActionListener(elistener);
		// Touches on this view close the title editor; see Recordtouchlistener.
		findViewById(R.id.canvelview).setOnTouchListener(new Recordtouchlistener());
		
		rightBtnText = (ImageView) findViewById(R.id.upload_imageview);
		rightBtnText.setVisibility(View.VISIBLE);
		
		input_titleET=(TextView)findViewById(R.id.input_title);
		if(!TextUtils.isEmpty(title)){
			input_titleET.setGravity(Gravity.LEFT);
			input_titleET.setText(title);
		}
		input_titleET.setOnClickListener(this);
		listview=(ListView)findViewById(R.id.picturelist_lpyj);
		footerview=LayoutInflater.from(getActivity()).inflate(R.layout.footer_layout, null);	
		
		adapter=new PictureListAdapter(getActivity(),this,list,UpdateFlag);
		// The footer is added before setAdapter, which older Android versions require; passing
		// false keeps it from being selectable.
		listview.addFooterView(footerview,null,false);
		listview.setAdapter(adapter);
		listview.requestFocus();
		//把lpyj_bottom_layout放到footer里
		lpyj_camara_Btn=(ImageView)footerview.findViewById(R.id.lpyj_camara_btn);
		lpyj_file_Btn=(ImageView)footerview.findViewById(R.id.lpyj_file_btn);
		
		deleteAllBtn=(ImageView)footerview.findViewById(R.id.lpyj_delete_btn);
		saveCaogaoBtn=(ImageView)footerview.findViewById(R.id.lpyj_save_btn);
		
		lpyj_camara_Btn.setOnClickListener(this);
		lpyj_file_Btn.setOnClickListener(this);
		rightBtnText.setOnClickListener(this);
		saveCaogaoBtn.setOnClickListener(this);
		deleteAllBtn.setOnClickListener(this);
		
		initAnimationDrawable();
		
		// Any release over the list ends a running clip, and while recording the listener consumes
		// the touch so the list does not scroll.
		listview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					onStopEvent();
					break;
				default:
					break;
				}
				return mRecord_State==RECORD_ING?true:false;
			}
		});
	}
	/**
	 * With pictures, the empty layout stays hidden. With none, the popup closes and only
	 * FirstActivity shows the empty layout again.
	 */
	public void setBottomLinearShowOrGone(){
		if(list.size()>0){
			main_layout.setVisibility(View.GONE);
		}else{
			dissmissPop();
			if(getActivity() instanceof FirstActivity){
				main_layout.setVisibility(View.VISIBLE);
			}else if(getActivity() instanceof ThirdActivity){
				
			}
			
		}
	}
	
	/**
	 * 返回最小的没有使用的照片的顺序
	 * @return
	 */
	public int getNumFromFile(){
		// Finds the smallest image number not yet used by any path. With limit 9 and paths ending
		// image1, image2 and image4, j=1 and j=2 are found, and j=3 is returned. With an empty
		// list it returns 1, and if all of 1 to limit are used it returns limit+1.
		int len=list.size();
		//list为空，相机拍摄的照片为1
		if(len==0){
			return 1;
		}
		int maxnum=SharePrefUtil.getImageNumber()+1;
		boolean flag=false;
		int j=1;
		for(;j<maxnum;j++){
			flag=false;
			for(int i=0;i<len;i++){
				
				if(list.get(i).getFilepath().contains("image"+j)){
					flag=true;
					break;
				}
			}
			if(flag==false){
				return j;
			}
		}
		return j;
	}
	
	@Override
	public void onClick(View v) {
		// Ignores rapid repeat taps. Every handled click clears the draft-save flag and stops
		// playback before acting.
		if (!CommonUtil.isFastDoubleClick()) {
			savecaogao=false;
			stopSoundPlay();
			switch(v.getId()){
			case R.id.camera_btn:
			case R.id.lpyj_camara_btn:
				//用户拍照
				clickindex=0;
				int num=list.size();
				// The camera and album routes both refuse once the list reaches the configured
				// image count.
				if(num==SharePrefUtil.getImageNumber()){
					showShortToast("您最多只能选择"+SharePrefUtil.getImageNumber()+"张照片");
					return;
				}
				//添加定位  设置类型 拍照
				LocationUtil.getInstance(getActivity()).registerLoc();
				MyApplication.getInstance().phonetype = Constants.PhotoType.click_photo;
				takePhoto(getNumFromFile());
				break;
			case R.id.albumn_btn:
			case R.id.lpyj_file_btn:
				//从相册选择
				clickindex=1;
				if(list.size()==SharePrefUtil.getImageNumber()){
					showShortToast("您最多只能选择"+SharePrefUtil.getImageNumber()+"张照片");
					return;
				}
				MyApplication.getInstance().phonetype = Constants.PhotoType.click_photo;
				Bundle bundle=new Bundle();
				bundle.putSerializable("Fragment", SubFragments.albumnlist);
				// Opens the album list in SubPageActivity with request code 1; the chosen paths
				// come back through selectList, which onResume turns into pictures.
				toActivity(SubPageActivity.class,bundle,1);
				break;
			case R.id.lpyj_save_btn://保存到本地草稿
				if(list==null||list.size()==0){
					toastLong("您还没有设置照片");
					return;
				}
				// Marks an explicit draft save, which writes flag 0 for a new draft and skips
				// updateArrow for an existing one.
				savecaogao=true;
				
				savefiletoCangao();
				break;
			case R.id.lpyj_delete_btn:
				if(list==null||list.size()==0){
					toastShort("没有设置照片");
					return;
				}
				showDeleteDialog();
				break;
			// Opens the title overlay with the current title copied in and the cursor at its end;
			// the keyboard is shown 10 ms later.
			case R.id.input_title:
				
				findViewById(R.id.inputtitlelinear).setVisibility(View.VISIBLE);
				String text=input_titleET.getText().toString().trim();
				inputET.setText(text);
				inputET.requestFocus();//请求获取焦点
				inputET.setSelection(text.length());//设置光标显示的位置
				
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						SoftInputUtil.showSoftInput(getActivity(), inputET);
					}
				}, 10);
				
				
				break;
			case R.id.upload_imageview:
				uploadFileData();
				break;
			case R.id.menu_phonealbum_tv:
				popup_operate();
				// menu_photo means the popup is adding a picture; otherwise it replaces the
				// picture at imageindex with one from the album.
				if(MyApplication.getInstance().phonetype==PhotoType.menu_photo){
					if(list.size()==SharePrefUtil.getImageNumber()){
						showShortToast("您最多只能选择"+SharePrefUtil.getImageNumber()+"张照片");
						return;
					}
					Bundle bundlel=new Bundle();
					bundlel.putSerializable("Fragment", SubFragments.albumnlist);
					toActivity(SubPageActivity.class,bundlel,1);
				}else{
					MyApplication.getInstance().phonetype = PhotoType.change_albumn;
					toAlbum();
				}
				
				break;
			case R.id.menu_camera_tv:
				popup_operate();
				if(MyApplication.getInstance().phonetype==PhotoType.menu_photo){
					//添加照片
					if(list.size()==SharePrefUtil.getImageNumber()){
						showShortToast("您最多只能选择"+SharePrefUtil.getImageNumber()+"张照片");
						return;
					}
					LocationUtil.getInstance(getActivity()).registerLoc();
					// New camera pictures in this route are numbered list.size()+1, whereas
					// replacing reuses imageindex.
					takePhoto(list.size()+1);
				}else{
					LocationUtil.getInstance(getActivity()).registerLoc();
					MyApplication.getInstance().phonetype = PhotoType.change_camera;
					takePhoto(MyApplication.getInstance().imageindex);
				}
	
				break;
			// Deletes the picture at the 1-based imageindex and evicts its thumbnail. In update
			// mode, removing the last picture deletes the whole draft: both rows and its
			// directory; otherwise only that picture's row and files go. When the list ends up
			// empty, the host's fragment is popped where it supports that, or the empty layout is
			// shown.
			case R.id.delete_camera_tv:
			{
				popup_operate();
				PictureTextBean ptb=list.get(MyApplication.getInstance().imageindex-1);
				list.remove(MyApplication.getInstance().imageindex-1);
				adapter.getImageLoader().remove(ptb.getFilepath());
				adapter.setData(list);
				if(UpdateFlag){
					if(list.size()==0){
						LvpaiYoujiDB db=new LvpaiYoujiDB(getActivity());
						db.deleteSQL(time);
						db.dbClose();
						PicturePathDB pdb=new PicturePathDB(getActivity());
						pdb.deleteSQL(time);
						pdb.dbClose();
						PhotoManager.deleteFiles(dirpath);
					}else{
						PicturePathDB pdb=new PicturePathDB(getActivity());
						pdb.deleteSQL(ptb.getFilepath(),time);
						pdb.dbClose();
						PhotoManager.deleteFiles(ptb.getFilepath());
						PhotoManager.deleteFiles(ptb.getRecordfilepath());
					}
				}else{
					PhotoManager.deleteFiles(ptb.getFilepath());
					PhotoManager.deleteFiles(ptb.getRecordfilepath());
				}
				if(list.size()==0){
					if(getActivity() instanceof ThirdActivity){
						((ThirdActivity) getActivity()).popFragment();
					}else if(getActivity() instanceof SubPageActivity){
						((SubPageActivity) getActivity()).popFragment();
					}else if(getActivity() instanceof MainSlidingActivity&&UpdateFlag){
						((MainSlidingActivity) getActivity()).popFragment();
					}else{
						main_layout.setVisibility(View.VISIBLE);
					}
				}
				toastShort("删除成功");
			}
				
				break;
			case R.id.menu_cancel_tv:
				popup_operate();
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Confirming clears the list, the thumbnail cache and the title, deletes the draft's rows and
	 * directory in update mode, then leaves the screen like the single delete does. The confirming
	 * action sits in the dialog's negative button.
	 */
	private void showDeleteDialog(){
		new AlertDialog.Builder(getActivity()).setMessage("您确定要删除以上图片吗").setNegativeButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				list.clear();
				adapter.getImageLoader().clearCache();
				adapter.notifyDataSetChanged();
				input_titleET.setText("");
				if(UpdateFlag){
					PicturePathDB db=new PicturePathDB(getActivity());
					LvpaiYoujiDB ldb=new LvpaiYoujiDB(getActivity());
					db.deleteSQL(time);
					db.dbClose();
					ldb.deleteSQL(time);
					ldb.dbClose();
					PhotoManager.deleteFiles(PhotoManager.getCaogaoDir(time));
				}
				if(list.size()==0){
					if(getActivity() instanceof ThirdActivity){
						((ThirdActivity) getActivity()).popFragment();
					}else if(getActivity() instanceof SubPageActivity){
						((SubPageActivity) getActivity()).popFragment();
					}else if(getActivity() instanceof MainSlidingActivity&&UpdateFlag){
						((MainSlidingActivity) getActivity()).popFragment();
					}else{
						main_layout.setVisibility(View.VISIBLE);
					}
				}
				
			}
		}).setPositiveButton("取消", null).create().show();
	}
	
	/**
	 * True for an explicit or offline draft save, false when saving after an upload; it picks the
	 * flag written to the draft row.
	 */
	private boolean savecaogao=false;
	
	
	/**
	 * Saves on a background thread. A new draft gets time set to now and one title row, written
	 * with flag 0 if savecaogao is set and 1 otherwise. Each picture's image and clip are copied
	 * into the draft's img and record folders under the same file names, e.g. image1.jpg, missing
	 * files are stored as empty paths, and the trip directory is deleted. An existing draft
	 * already lives in its own directory, so only its flag may change. The UI is then reset on the
	 * main thread.
	 */
	private void savefiletoCangao(){
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(!UpdateFlag){
					time=""+System.currentTimeMillis();
					LvpaiYoujiDB db=new LvpaiYoujiDB(getActivity());
					if(savecaogao){
						db.insertSQL(input_titleET.getText().toString().trim(), ""+time, 0,list.size());
					}else{
						db.insertSQL(input_titleET.getText().toString().trim(), ""+time, 1,list.size());
					}
					
					db.dbClose();
					
					PicturePathDB pdb=new PicturePathDB(getActivity());
					for(int i=0;i<list.size();i++){
						PictureTextBean pb=list.get(i);
						File pfile=new File(pb.getFilepath());
						String filename="";
						String rfilename="";
						if(pfile.exists()){
							byte[] data=FileUtils.readFileData(pfile);
							filename=PhotoManager.getDirPath(PhotoManager.getCaogaoDir(time),"img")+pfile.getName();
							FileUtils.writeFileData(filename, data);
						}
						File rfile=new File(pb.getRecordfilepath());
						if(rfile.exists()){
							byte[] data=FileUtils.readFileData(rfile);
							rfilename=PhotoManager.getDirPath(PhotoManager.getCaogaoDir(time),"record")+rfile.getName();
							FileUtils.writeFileData(rfilename, data);
						}
						pdb.insertSQL(filename, pb.getDestext(),time,rfilename,pb.getRecordtimelenth(),pb.getLatitude(),pb.getLongitude());
					}
					pdb.dbClose();
					PhotoManager.deleteFiles(PhotoManager.getLvpaiDir());
				}else{
					LvpaiYoujiDB db=new LvpaiYoujiDB(getActivity());
					if(!savecaogao){
						db.updateArrow(""+time, 1);
					}
					db.dbClose();
				}
				// Runs on the UI thread: leaves the fragment or clears the list. For a new draft
				// it also resets both title views and recounts the drafts.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(getActivity() instanceof ThirdActivity){
							((ThirdActivity) getActivity()).popFragment();
						}else if(getActivity() instanceof SubPageActivity){
							((SubPageActivity) getActivity()).popFragment();
						}else if(getActivity() instanceof MainSlidingActivity&&UpdateFlag){
							((MainSlidingActivity) getActivity()).popFragment();
						}else{
							list.clear();
							adapter.setData(list);
							adapter.getImageLoader().clearCache();
						}
						if(savecaogao){
							toastShort("已经保存至本地草稿");
						}
						
						if(!UpdateFlag){
							input_titleET.setText("");
							input_titleET.setGravity(Gravity.LEFT);
							inputET.setText("");
							updateCaogaoNum();
						}
					}
				});
			}
		}).start();
	}
	
	
	@Override
	protected void refreshTitle(String t) {
		super.refreshTitle(t);
		if(!TextUtils.isEmpty(t)){
			input_titleET.setText(t);
			input_titleET.setGravity(Gravity.LEFT);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		updateWdLpNum();
		updateCaogaoNum();
		if(SharePrefUtil.getUserID()==0){
			MyApplication.getInstance().initStatus();
		}
		
		if(caogao_cslist&&getActivity() instanceof FirstActivity){
			list.clear();
		}
		if(clickindex==0&&list.size()==0){
			return;
		}
		if(selectList.size()!=0){
			for(int i=0;i<selectList.size();i++){
				PictureTextBean bean=new PictureTextBean();
				bean.setFilepath(selectList.get(i));
				list.add(bean);
				if(UpdateFlag){
					PicturePathDB pdb=new PicturePathDB(getActivity());
					pdb.insertSQL(bean.getFilepath(),"",time,"",0,bean.getLatitude(),bean.getLongitude());
					pdb.dbClose();
				}
			}
			
			selectList.clear();
			adapter.setData(list);
		}else{
			if(list.size()==0){
				main_layout.setVisibility(View.VISIBLE);
			}else{
				adapter.setData(list);
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		popup_operate();
	}
	
	@Override
	protected void onNewPhotoTaken(int num) {
		super.onNewPhotoTaken(num);
		main_layout.setVisibility(View.GONE);
		switch(MyApplication.getInstance().phonetype){
		case click_photo:
			tophotopath=takPhotoFilePath;
			refreshThumbnial(takPhotoFilePath, tophotopath, getRefrshImage());
			break;
		case change_camera:
			tophotopath=takPhotoFilePath;
			// The replaced picture's path is cleared before its thumbnail is rebuilt.
			list.get(MyApplication.getInstance().imageindex-1).setFilepath("");
			refreshThumbnial(takPhotoFilePath, tophotopath, getRefrshImage());
			break;
		case change_albumn:
			tophotopath=dirphotopath+"image"+MyApplication.getInstance().imageindex+".jpg";
			refreshThumbnial(MyApplication.getInstance().mImagePath,tophotopath,getRefrshImage());
			break;
		default:
			break;
		}
	}
	
	@Override
	protected RefreshImage getRefrshImage() {
		return new RefreshImage() {

			@Override
			public void refresh() {
				listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				cancelProcessDialog();
				if(MyApplication.getInstance().phonetype==PhotoType.click_photo){
					//拍照上传照片
					PictureTextBean ptb=new PictureTextBean();
					ptb.setFilepath(tophotopath);
					Location loc=LocationUtil.getInstance(getActivity()).getLastLocation();
					if(loc!=null){
						ptb.setLatitude(loc.getLatitude());
						ptb.setLongitude(loc.getLongitude());
					}
					list.add(ptb);
					adapter.setData(list);
					if(UpdateFlag){
						//编辑照片时，照片信息保存草稿夹
						PicturePathDB pdb=new PicturePathDB(getActivity());
						pdb.insertSQL(ptb.getFilepath(), "", time, "",0,ptb.getLatitude(),ptb.getLongitude());
						pdb.dbClose();
					}
					
				}else if(MyApplication.getInstance().phonetype==PhotoType.change_albumn){
					//更换照片,从相册中选择
					PictureTextBean ptb=list.get(MyApplication.getInstance().imageindex-1);
					ptb.setFilepath(tophotopath);
					listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
					adapter.getImageLoader().remove(tophotopath);
					adapter.setData(list);
				}else if(MyApplication.getInstance().phonetype==PhotoType.change_camera){
					PictureTextBean ptb=list.get(MyApplication.getInstance().imageindex-1);
					ptb.setFilepath(tophotopath);
					//重新拍照后，更新了地址信息
					Location loc=LocationUtil.getInstance(getActivity()).getLastLocation();
					if(loc!=null){
						ptb.setLatitude(loc.getLatitude());
						ptb.setLongitude(loc.getLongitude());
					}
					listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
					adapter.getImageLoader().remove(tophotopath);
					adapter.setData(list);
					if(UpdateFlag){
						PicturePathDB pdb=new PicturePathDB(getActivity());
						pdb.updateSQL(ptb.getLatitude(),ptb.getLongitude(), ptb.getFilepath());
						pdb.dbClose();
					}
					
				}
				
			}

			@Override
			public void showProgressBar() {
			
			}

			@Override
			public String getLocInfo() {
				return null;
			}
		};
	}
	
	/**
	 * Closes the popup only if it exists and is showing.
	 */
	private void dissmissPop(){
		if(popwindow!=null&&popwindow.isShowing()){
			popwindow.dismiss();
		}
	}
	
	@SuppressWarnings("deprecation")
	public void popup_operate() {
		stopSoundPlay();
		if(list.size()==0){
			return;
		}
		if(popwindow!=null&&popwindow.isShowing()){
			popwindow.dismiss();
		}else{
			if(popwindow==null){
				LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				View layout = inflater.inflate(R.layout.lvyj_menu_layout, null);
				popwindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
				
				layout.findViewById(R.id.menu_camera_tv).setOnClickListener(this);
				layout.findViewById(R.id.menu_phonealbum_tv).setOnClickListener(this);
				layout.findViewById(R.id.menu_cancel_tv).setOnClickListener(this);
				layout.findViewById(R.id.delete_camera_tv).setOnClickListener(this);
				
				popwindow.setFocusable(true);
				popwindow.setOutsideTouchable(true);
				popwindow.update();
				popwindow.setBackgroundDrawable(new BitmapDrawable());
				popwindow.setAnimationStyle(R.style.popWindowAnim);
				popwindow.showAtLocation((View) getActivity().findViewById(R.id.fragment_lpyj), Gravity.BOTTOM|Gravity.LEFT, 0, 0);
			}else{
				popwindow.showAtLocation((View) getActivity().findViewById(R.id.fragment_lpyj), Gravity.BOTTOM|Gravity.LEFT, 0, 0);
			}
		}	
	}
	
	/**
	 * Checks in order: at least one picture, a non-empty title, at most maxlenth characters, then
	 * a network connection. Offline, it offers to save the note as a draft instead; otherwise it
	 * shows progress and starts the upload.
	 */
	private void uploadFileData(){
		if(list.size()==0){
			toastShort("您还没有添加标题和照片");
			return;
		}
		title=input_titleET.getText().toString().trim();
		if(TextUtils.isEmpty(title)){
			toastShort("您还没有添加标题");
			return;
		}
		if(title.length()>maxlenth){
			toastShort("标题字数超过了限制");
			return;
		}
		boolean isConnected=HttpUtils.isConnectingToInternet(getActivity());
		if(!isConnected){
			new AlertDialog.Builder(getActivity()).setMessage("当前网络不可用，您可以保存到本地草稿，在有网环境上传。").setPositiveButton("取消", null)
			.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					savecaogao=true;
					savefiletoCangao();
				}
			}).create().show();
			return;
		}
		showUploadProgress();
		uploadWork();
	}
	/**
	 * Set only while the result screen is opened from a host other than FirstActivity, and cleared
	 * 300 ms later just before afterUpLoad.
	 */
	private boolean uploadFlag=false;
	public void afterUpLoad(){
		//如果开启了草稿上传功能 data list存放于草稿夹
		if(SharePrefUtil.getOpenCaogao())
		{
				savefiletoCangao();
			return;
		}
		if (getActivity() instanceof ThirdActivity) {
			((ThirdActivity) getActivity()).popFragment();
		} else if (getActivity() instanceof SubPageActivity) {
			((SubPageActivity) getActivity()).popFragment();
		} else if (getActivity() instanceof MainSlidingActivity && UpdateFlag) {
			((MainSlidingActivity) getActivity()).popFragment();
		}
		PhotoManager.deleteFiles(dirpath);
		
		if (UpdateFlag) {
			LvpaiYoujiDB ldb = new LvpaiYoujiDB(getActivity());
			ldb.deleteSQL(time);
			ldb.dbClose();
			PicturePathDB pdb = new PicturePathDB(getActivity());
			pdb.deleteSQL(time);
			pdb.dbClose();
			updateCaogaoNum();
		}
		list.clear();
		adapter.getImageLoader().clearCache();
		adapter.setData(list);

		if (!UpdateFlag) {
			input_titleET.setText("");
			input_titleET.setGravity(Gravity.LEFT);
			inputET.setText("");
			
			updateCaogaoNum();
		}
		
		
	}
	
	private void showUploadProgress(){
		// Shows a non-cancelable full-screen dialog only if none is open, with one of the three
		// captions at index 0 to 2.
		if(dialog==null){
			View v=LayoutInflater.from(getActivity()).inflate(R.layout.progress_view, null);
			int num=(int) (Math.random()*3);
			if(num==3){
				num=2;
			}
			((TextView)v.findViewById(R.id.progress_text)).setText(uploaddestext[num]);
			progressBar=(RoundProgressBar)v.findViewById(R.id.roundProgressBar);
			dialog=new Dialog(getActivity(),R.style.TransparentStyleBottom);
			dialog.setCancelable(false);
			dialog.setContentView(v,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			dialog.show();
		}
	}
	
	private void cancelProgerssDialog(){
		if(dialog!=null&&dialog.isShowing()){
			dialog.cancel();
		}
		dialog=null;
	}
	
	private void cancelDialog() {
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
	}
	
	/**
	 * 执行上传工作
	 */
	private void uploadWork(){
		
		new Thread(){
			// Blocking upload off the UI thread. The form has title, userId, pageCount, time in
			// seconds and fixed platform and agencyid fields, plus text, longitude and latitude
			// per picture numbered from 1. audiolength is added only for pictures with a clip
			// file. Existing files go in list order, image then clip: two pictures with a clip
			// only on the second send image1, image2, clip2 and audiolength2.
			public void run() {
				Map<String,String> map=new HashMap<String,String>();
				map.put("title",title);
				map.put("userId", ""+SharePrefUtil.getUserID());
				
				map.put("pageCount", list.size()+"");
				map.put("uploadTime", (System.currentTimeMillis()/1000)+"");
				map.put("platform", "android");
				map.put("agencyid", "0");
				List<File> filelist=new ArrayList<File>();
				for(int i=0;i<list.size();i++){
					int j=i+1;
					PictureTextBean pb=list.get(i);
					map.put("text"+j, pb.getDestext());
					map.put("longitude"+j , pb.getLongitude()+"");
					map.put("latitude"+j, pb.getLatitude()+"");
					File file=new File(pb.getFilepath());
					if(file.exists()){
						filelist.add(file);
					}
					File rfile=new File(pb.getRecordfilepath());
					if(rfile.exists()){
						filelist.add(rfile);
						map.put("audiolength"+j, pb.getRecordtimelenth()+"");
					}
				}
				HttpHelper helper=new HttpHelper();
				helper.setCancelable(false);
				final HttpResult result=helper.post(Constants.uploadUrl, null, map, filelist,progressBar);
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cancelDialog();
						//数据上传成功
						if(result.getErrorCode().equals("SUCCESS")){
							updateWdLpNum();
							JSONObject obj=result.getJson();
							if(obj.toString().contains("status")){
								toastLong("上传图片失败！");
							}else{
								try {
									String url=obj.getString("url");
									String title=obj.getString("title");
									int audioCount=obj.getInt("audioCount");
									int lpnum=Integer.parseInt( obj.getString("lpCount"));
									SharePrefUtil.setLvpaiNum(lpnum);
									
									Bundle bundle=new Bundle();
									bundle.putString("URL", url);
									bundle.putString("TITLE", title);
									bundle.putInt("audioCount", audioCount);
									bundle.putString("IMAGEURL",obj.getString("imgUrl"));
									bundle.putString("PAGECOUNT", (String) obj.get("pageCount"));
									bundle.putSerializable("Fragment",SubFragments.imageurl);
									// FirstActivity opens ThirdActivity; other hosts open
									// ExtraActivity and set uploadFlag so clearData leaves the
									// list alone until afterUpLoad runs 300 ms later.
									if(getActivity() instanceof FirstActivity){
										IntentUtil.start_activity(getActivity(), ThirdActivity.class, bundle, false, 1);
									}else{
										uploadFlag=true;
										IntentUtil.start_activity(getActivity(), ExtraActivity.class, bundle, false, 1);
									}			
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											uploadFlag=false;
											afterUpLoad();
										}
									},300);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
						}else{
							toastLong("上传图片失败！");
						}
	
					}
				});
		
			};
		}.start();
		
		
	}
	
	
	
	/**
	 * 开始话筒灯动画
	 */
	private void startRecordLightAnimation()
	{
		// Lights come on one by one at 0, 1 and 2 seconds, and each only if still recording by
		// then.
		mRecordLightHandler.sendEmptyMessageDelayed(0, 0);
		mRecordLightHandler.sendEmptyMessageDelayed(1, 1000);
		mRecordLightHandler.sendEmptyMessageDelayed(2, 2000);
	}
	
	
	/** 停止话筒灯动画 */
	private void stopRecordLightAnimation()
	{
		mRecordLightHandler.sendEmptyMessage(3);
	}
	
	
	@SuppressLint("HandlerLeak")
	Handler mRecordHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 0:
					if (mRecord_State == RECORD_ING)
					{
						stopRecordLightAnimation();
						mRecord_State = RECORD_ED;
						mRecordUtil.stop();
						mRecord_Volume = 0.0f;
						mRecordLayout.setVisibility(View.GONE);
						finishRecord();
					}
					break;
				
				case 1:
					ViewGroup.LayoutParams params = mRecordVolume.getLayoutParams();
					if (mRecord_Volume < 200.0)			params.height = mMINVolume;
					else if (mRecord_Volume > 200.0 && mRecord_Volume < 400)	params.height = 2 * mMINVolume;
					else if (mRecord_Volume > 400.0 && mRecord_Volume < 800)	params.height = 3 * mMINVolume;
					else if (mRecord_Volume > 800.0 && mRecord_Volume < 1600)	params.height = 4 * mMINVolume;
					else if (mRecord_Volume > 1600.0 && mRecord_Volume < 3200)	params.height = 5 * mMINVolume;
					else if (mRecord_Volume > 3200.0 && mRecord_Volume < 5000)	params.height = 6 * mMINVolume;
					else if (mRecord_Volume > 5000.0 && mRecord_Volume < 7000)	params.height = 7 * mMINVolume;
					else if(mRecord_Volume > 7000.0 && mRecord_Volume < 10000)	params.height = 8 * mMINVolume;
					
					else if(mRecord_Volume > 10000.0 && mRecord_Volume < 14000)	params.height = 9 * mMINVolume;
					else if(mRecord_Volume > 14000.0 && mRecord_Volume < 17000)	params.height = 10 * mMINVolume;
					else if(mRecord_Volume > 17000.0 && mRecord_Volume < 20000)	params.height = 11 * mMINVolume;
					else if(mRecord_Volume > 20000.0 && mRecord_Volume < 24000)	params.height = 12 * mMINVolume;
					else if(mRecord_Volume > 24000.0 && mRecord_Volume < 28000)	params.height = 13 * mMINVolume;
					else if (mRecord_Volume > 28000)			params.height = mMAXVolume;
					mRecordVolume.setLayoutParams(params);
					int t= MAX_TIME-(int)mRecord_Time;
					recordlimittv.setText(""+t);
					if(t>10){
						recordlimittv.setTextColor(getResources().getColor(R.color.green));
					}else{
						recordlimittv.setTextColor(getResources().getColor(R.color.red));
					}
					break;
				default:
					break;
			}
		}
	};
	
	boolean mPlayState=false;
	/**
	 * Playback state of the single MediaPlayer; only one clip plays or pauses at a time.
	 */
	private int			playState	= STOP;			// 默认播放状态为停止
	MediaPlayer mMediaPlayer=null;
	
	/**
	 * One three-frame loop, 200 ms per frame, moved onto whichever clip icon is playing.
	 */
	AnimationDrawable sceneDrawable=null;
	
	/**
	 * On any press it closes the title editor. An over-long title instead raises an alert and
	 * refocuses the editor. Otherwise the overlay is hidden, the title is saved to the draft row
	 * in update mode, and the keyboard is hidden 10 ms later. Every touch is consumed.
	 */
	class Recordtouchlistener implements OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				String title=input_titleET.getText().toString().trim();
				if(title.length()>maxlenth){
					AlertDialog dialog=new AlertDialog.Builder(getActivity()).setTitle(null).setMessage("标题不能超过"+maxlenth+"个字>_<|||\n请删除多余的文字").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							inputET.requestFocus();
						}
					}).create();
					dialog.show();
				}else{
					findViewById(R.id.inputtitlelinear).setVisibility(View.GONE);
					if(UpdateFlag){
						LvpaiYoujiDB db=new LvpaiYoujiDB(getActivity());
						
						db.updateSQL(input_titleET.getText().toString().trim(), ""+time);
						db.dbClose();
					}
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							SoftInputUtil.hideSoftInputPanal(getActivity(), inputET);
						}
					}, 10);
				}
			}
			
			return true;
		}
		
	}
	
	TextWatcher warther=new TextWatcher() {

		// Latest editor text, saved in onTextChanged and used in afterTextChanged.
		private CharSequence temp;
		
        @Override  
        public void onTextChanged(CharSequence s, int start, int before, int count)  
        {  
            temp = s;  
        }
        
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count, int after)  
        {
        	
        }

        @Override  
        public void afterTextChanged(Editable s)  
        {
            /** 剩余可输入字数 */  
            int count = maxlenth - temp.length();  
              
            dialog_count_TV.setText(String.valueOf(count));
            if(count < 0)  
            	dialog_count_TV.setTextColor(getResources().getColor(R.color.red));
            else  
            	dialog_count_TV.setTextColor(getResources().getColor(R.color.green));  
            
            input_titleET.setText(temp);
            if(count==maxlenth){
            	input_titleET.setGravity(Gravity.CENTER);
            }else{
            	input_titleET.setGravity(Gravity.LEFT);
            }
        }
    }; 
	
	
	
	private void updateWdLpNum()
	{
		BadgeView badge = null;
		View v = findViewById(R.id.wdlp_button_main);
		if (v.getTag() == null)
		{
			badge = new BadgeView(getActivity(), v);
			badge.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_circle_bg));
			badge.setGravity(Gravity.CENTER);
			v.setTag(badge);
		}
		else
		{
			badge = (BadgeView) v.getTag();
		}
		
		int num = SharePrefUtil.getLvpaiNum();
		if (num == 0)
		{
			badge.hide();
		}
		else
		{
			if (num > 99)
			{
				badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
				badge.setText("99+");
			}
			else
			{
				badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				badge.setText(num + "");
			}
			badge.show();
		}
	}
	
	private void updateCaogaoNum()
	{
		LvpaiYoujiDB ldb=new LvpaiYoujiDB(getActivity());
		int num=ldb.getNumAll();
		ldb.dbClose();
		
		BadgeView badge = null;
		View v = findViewById(R.id.draft_button_main);
		if (v.getTag() == null)
		{
			badge = new BadgeView(getActivity(), findViewById(R.id.draft_button_main));
			badge.setGravity(Gravity.CENTER);
			badge.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_circle_bg));
			v.setTag(badge);
		}
		else
		{
			badge = (BadgeView) v.getTag();
		}
		if (num == 0)
		{
			badge.hide();
		}
		else
		{
			if (num > 99)
			{
				badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
				badge.setText("99+");
			}
			else
			{
				badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				badge.setText(num + "");
			}
			badge.show();
		}
	
	}
	
	private void initAnimationDrawable(){
		sceneDrawable = new AnimationDrawable();
		sceneDrawable.addFrame(getResources().getDrawable(R.drawable.sound_right_time_c), 200);
		sceneDrawable.addFrame(getResources().getDrawable(R.drawable.sound_right_time_a), 200);
		sceneDrawable.addFrame(getResources().getDrawable(R.drawable.sound_right_time_b), 200);
		sceneDrawable.setOneShot(false);
	}
	
	
	
	/**
	 * Tapping the clip that is playing pauses it, and tapping a paused clip resumes it. Tapping a
	 * different clip stops the current one and starts the new one, and from STOP any tap starts
	 * playback.
	 */
	public void playRecord(Context context,ImageView view,String mRecordPath){
		switch (playState)
		{
			case PLAY:
				if (lastImageview == view)
				{
					pauseSoundPlay();
				}
				else
				{
					stopSoundPlay();
					startSoundPlay(mRecordPath, view);
				}
				break;
				
			case PAUSE:
				if (lastImageview == view)
				{
					view.setImageDrawable(sceneDrawable);
					mMediaPlayer.start();
					sceneDrawable.start();
					playState = PLAY;
				}
				else
				{
					stopSoundPlay();
					startSoundPlay(mRecordPath, view);
				}
				break;
			case STOP:
				startSoundPlay(mRecordPath, view);
				break;
			default:
				break;
		}
	}
	
	private synchronized void startSoundPlay(String path, ImageView view)
	{
		lastImageview = view;
		view.setImageDrawable(sceneDrawable);
		mMediaPlayer = new MediaPlayer();
		
		try
		{
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			sceneDrawable.start();
			playState = PLAY;
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{	
					stopSoundPlay();
				}
			});
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		if (playState != PLAY)
		{
			// the note could not be played: its player goes and the icon rests
			mMediaPlayer.release();
			mMediaPlayer = null;
			view.setImageResource(R.drawable.sound_right_time_c);
		}
	}
	
	public void pauseSoundPlay()
	{
		mMediaPlayer.pause();
		sceneDrawable.stop();
		playState = PAUSE;
		lastImageview.setImageResource(R.drawable.sound_right_time_c);
	}
	
	public void stopSoundPlay()
	{
		synchronized (this)
		{
			if (playState != STOP&&mMediaPlayer!=null)
			{
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer=null;
				mPlayState=false;
				sceneDrawable.stop();
				playState = STOP;
				lastImageview.setImageResource(R.drawable.sound_right_time_c);
				
			}
		}
	}

	@Override
	public void refreshCaogao() {
		updateCaogaoNum();
	}

}

/*
 * Search screen for the user's own trip posts. A keyword comes from the search key or the title
 * button and is posted with the user id as a UTF-8 form. The response text is turned into
 * MessageItem rows in the shared list field, which the adapter renders; null means no rows.
 * Tapping a row opens an ImageUrlPageFragment through whichever host activity is present. Row
 * thumbnails load asynchronously, and callback1 places each finished bitmap in the row view tagged
 * with its path.
 */
package com.brinevio.lvpai.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alverel.httpoperation.HandledResult;
import com.alverel.httpoperation.OperationDispatcher;
import com.alverel.httpoperation.OperationListener;
import com.alverel.httpoperation.PostOperation;
import com.brinevio.lvpai.activity.MainSlidingActivity;
import com.brinevio.lvpai.activity.R;
import com.brinevio.lvpai.activity.ThirdActivity;
import com.brinevio.lvpai.config.Constants;
import com.brinevio.lvpai.parser.UserStatusParser;
import com.brinevio.lvpai.util.ImageUtil;
import com.brinevio.lvpai.util.SharePrefUtil;
import com.brinevio.lvpai.util.TimeAndDateUtil;
import com.brinevio.lvpai.widget.slidedeleteview.MessageItem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchLvpaiFragment extends BaseFragment implements View.OnClickListener, OperationListener{

	TextView searchTv;
	EditText contentEt;
	ImageView deleteimage;
	ListView lvpaiListView;
	
	@Override
	public void subOnCreate() {
		setContentView(R.layout.fragment_search);
	}

	@Override
	protected void initUI() {
		
		deleteimage = (ImageView) findViewById(R.id.search_delete_image);
		contentEt = (EditText) findViewById(R.id.search_content_et);
		contentEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false lets the editor also run its default handling for the action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
				}
				return false;
			}
		});
		contentEt.addTextChangedListener(new TextWatcher() {
			 
		
			 // onTextChanged stores the latest text here, and afterTextChanged uses it to show the
			 // delete icon only while the field is non-empty.
			 private CharSequence temp; 
		  

		 
			@Override
		   public void onTextChanged(CharSequence s, int start, int before,
		     int count) {
				temp = s;
		   }
		 
			@Override
		   public void beforeTextChanged(CharSequence s, int start, int count,
		     int after) {
		   }
		 
			@Override
		   public void afterTextChanged(Editable s) {
		    
				
				if (temp.length() == 0) {
					deleteimage.setVisibility(View.GONE);
				}else {
					deleteimage.setVisibility(View.VISIBLE);
				}
		   }
		  });
		lvpaiListView = (ListView) findViewById(R.id.wdlplist);
		
		deleteimage.setOnClickListener(this);
		header_title_text.setText("搜索我的旅拍");
		
		ImageView searchImage = (ImageView) findViewById(R.id.title_right_btnA);
		searchImage.setVisibility(View.VISIBLE);
		searchImage.setImageResource(R.drawable.lp_nav_search);
		searchImage.setOnClickListener(this);
		
		lvpaiListView.setAdapter(adapter);
		
		lvpaiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			
				// arg2 is the row position. list is non-null here, because the adapter reports
				// zero rows when it is null.
				MessageItem item = list.get(arg2);
				String url = item.url;// 真实路径
				String title = item.title;
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("URL", url);
				bundle.putString("TITLE", title);
				bundle.putString("IMAGEURL", item.imageurl);
				bundle.putString("PAGECOUNT", item.pageCount);
				// Integer.parseInt throws NumberFormatException if the stored audioCount is not a
				// decimal integer.
				bundle.putInt("audioCount", Integer.parseInt(item.audioCount));
				bundle.putSerializable("Fragment",
						Constants.SubFragments.imageurl);

				intent.putExtras(bundle);
				// A MainSlidingActivity host adds the page. Any other host is cast to
				// ThirdActivity and the page is pushed with the same bundle.
				if (getActivity() instanceof MainSlidingActivity) {
					((MainSlidingActivity) getActivity()).addFragment(new ImageUrlPageFragment(), bundle);
				} else {
					((ThirdActivity) getActivity()).pushFragment(new ImageUrlPageFragment(), bundle, true, 0);
				}
			}
		});
	}

	/**
	 * Replaces the container content and records the change on the back stack under tag, so the
	 * back key restores the previous fragment. Plain commit() throws IllegalStateException if
	 * called after the activity has saved its state.
	 */
	protected void changeFragment(Fragment fragment, String tag,
			Bundle bundle) {
		FragmentTransaction ft =getSupportFragmentManager().beginTransaction(); 
		fragment.setArguments(bundle);
		ft.replace(R.id.fragment_container, fragment); 
		ft.addToBackStack(tag);//设置回退 
		ft.commit();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_delete_image:
			contentEt.setText("");
			break;
		case R.id.title_right_btnA:
			search();
		default:
			break;
		}
	}

	private void search() {
		// Trimming means whitespace-only input counts as empty: a toast is shown and no request is
		// sent.
		String content = contentEt.getText().toString().trim();
		
		if(TextUtils.isEmpty(content)){
			toastShort("搜索内容不能为空!");
			return;
		}
		showProcessDialog();
		// Request id 0 is used. The outcome arrives in onResult, onError or onNotOkay, and each of
		// them closes the progress dialog opened just above.
		PostOperation os = new PostOperation(0, Constants.searchMyTripUrl, UserStatusParser.class, this);
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		BasicNameValuePair idPair = new BasicNameValuePair("userId",SharePrefUtil.getUserID()+"");
		BasicNameValuePair keywordPair = new BasicNameValuePair("keyword", content);
		list.add(keywordPair);
		list.add(idPair);
		UrlEncodedFormEntity entity = null;
		try {
			// UTF-8 is a charset every Java platform must support, so the catch below is not
			// expected to run.
			entity = new UrlEncodedFormEntity(list,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		os.setEntity(entity);
		OperationDispatcher.getInstance().request(os);
	}
	
	
	@Override
	public void onError(long arg0, Bundle arg1, Exception arg2) {
		cancelProcessDialog();
	}
	@Override
	public void onError(long arg0, Bundle arg1, IOException arg2) {
		cancelProcessDialog();
	}
	
	
	@Override
	public void onResult(long arg0, Bundle arg1, HandledResult arg2) {
		cancelProcessDialog();
		// A response containing "status" is treated as the no-match case, which clears the list
		// and shows the not-found toast. Any other text must be a JSON array of trip objects.
		if(arg2!=null&&arg2.obj!=null){
			String arrayText = (String) arg2.obj;
			if(arrayText.contains("status")){
				setListData(null);
			}else{
				try {
					JSONArray array = new JSONArray(arrayText);
					setListData(array);
				
				} catch (JSONException e) {
					e.printStackTrace();
					// If the array text fails to parse, only the toast is shown and the current
					// rows stay as they were.
					toastLong("解析数据错误");
				}
			}
		}
	}
	
	@Override
	public void onNotOkay(long arg0, Bundle arg1, int arg2, String arg3) {
		cancelProcessDialog();
	}
	/**
	 * Progress updates are not used by this screen.
	 */
	@Override
	public void onStateChanged(long arg0, Bundle arg1, int arg2, Object arg3) {
		
	}
	
	
	
	
	
	
	//************************************JSON相关********************************************
	List<MessageItem> list = null;
	
	/**
	 * Rebuilds list from the array; with no entries or on any parse error list is reset to null and
	 * the adapter then shows no rows.
	 */
	private void setListData(JSONArray array) {
		
		//没有更多内容
		if(array==null||array.length()==0){
			list = null;
			adapter.notifyDataSetChanged();
			toastLong("您搜索的旅拍不存在");
			return;
		}
		
		try {
			// A fresh list is built here. If any field is missing, the catch below discards the
			// partly filled list instead of showing some of the rows.
			list = new ArrayList<MessageItem>();
			
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				String dateline = object.getString("dateline");
				// dateline is in seconds and Date expects milliseconds. For example, "1000"
				// becomes 1,000,000 ms after the epoch.
				Date date = new Date(Long.valueOf(dateline)*1000);
				
				MessageItem item = new MessageItem();
				item.time = TimeAndDateUtil.dateToStr(date);
				item.title = object.getString("title");
				item.imageurl = object.getString("imgUrl");
				item.url = object.getString("url");
				item.pageCount = object.getString("pageCount");
				item.audioCount = object.getString("audioCount");
				item.viewCount = object.getInt("viewCount");
				item.firstPicTitle = object.getString("firstPicTitle");
				item.dateline = dateline;
				list.add(item);
			}
			adapter.notifyDataSetChanged();
			
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
			adapter.notifyDataSetChanged();
			toastLong("解析数据错误");
		}
		
	}
	
	
	//*************************Adapter相关******************************************
	
	MyAdapter adapter = new MyAdapter();
	
	public class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null list reports zero rows, so getItem and getView are never asked for a
			// position.
			return list == null? 0:list.size();
		}

		@Override
		public MessageItem getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Recycled row views reuse the Holder stored in their tag, so the findViewById lookups
			// run only once per inflated row.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.wdlp_item, null);
				holder = new Holder();
				holder.date_ = (TextView) convertView.findViewById(R.id.date_tv_item);
				holder.month_ = (TextView) convertView.findViewById(R.id.month_tv_item);
				holder.year_ = (TextView) convertView.findViewById(R.id.year_tv_item);
				holder.title_ = (TextView) convertView.findViewById(R.id.title_tv_item);
				holder.des_ = (TextView) convertView.findViewById(R.id.des_tv_item);
				holder.cishu_ = (TextView) convertView.findViewById(R.id.cishu_tv_item);
				holder.numberIcon_ = (TextView) convertView.findViewById(R.id.number_image_tv_item);
				holder.numberAudio_ = (TextView) convertView.findViewById(R.id.number_audio_tv_item);
				holder.image_ = (ImageView) convertView.findViewById(R.id.image_item);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			MessageItem item = list.get(position);
			holder.cishu_.setText("浏览(" + item.viewCount + ")次");
			holder.des_.setText(item.firstPicTitle);
			// Year, month and day are cut from fixed positions 0–4, 5–7 and 8–10 of item.time, so
			// that string must begin with a yyyy-MM-dd style date. A shorter string throws
			// StringIndexOutOfBoundsException.
			holder.month_.setText("/" + item.time.substring(5, 7) + "月");
			holder.year_.setText(item.time.substring(0, 4));
			holder.date_.setText(item.time.substring(8, 10));
			holder.numberIcon_.setText(item.pageCount);
			holder.title_.setText(item.title);
			holder.numberAudio_.setText(item.audioCount);

			// A non-empty URL is handed to ImageUtil together with callback1. An empty one shows
			// the default header drawable at once.
			if (!(item.imageurl).equals(null) && !item.imageurl.equals("")) {
				// 根据图片位置是否存在去异步线程加载。
				ImageUtil.setThumbnailView2(item.imageurl, holder.image_, getActivity(), callback1, item.isLoadFromLocal,
						false);
			} else {
				holder.image_
						.setImageDrawable(getResources().getDrawable(R.drawable.default_header));
			}
			return convertView;
		}

		class Holder {
			TextView date_;
			TextView month_;
			TextView year_;
			ImageView image_;
			TextView title_;
			TextView des_;
			TextView cishu_;
			TextView numberIcon_;
			TextView numberAudio_; 
		}
	}
	
	/**
	 * Finds the target ImageView by a view tag equal to imagePath. If no current row carries that
	 * tag, for example because it has been recycled, findViewWithTag returns null; the resulting
	 * NullPointerException is logged and the bitmap is dropped.
	 */
	ImageUtil.ImageCallback callback1 = new ImageUtil.ImageCallback() {
		@Override
		public void loadImage(Bitmap bitmap, String imagePath) {
			try {
				ImageView img = (ImageView) lvpaiListView.findViewWithTag(imagePath);
				img.setImageBitmap(bitmap);
			} catch (NullPointerException e) {
				Log.e("error", "ImageView = null");
			}
		}
	};
}

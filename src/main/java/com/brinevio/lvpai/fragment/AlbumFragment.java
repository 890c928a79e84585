/*
 * Shows one phone album as a grid so the user can pick photos to add to the current trip. The
 * images come from the shared mPhoneAlbum map under the key in the fragment's path argument. Taps
 * record grid positions in mSelect, capped so that trip photos plus picks stay under the
 * configured image count. On finish, a worker thread compresses each pick into the trip's img
 * folder under the next free imageN.jpg name, then the UI thread clears the album map and pops the
 * page stack. subOnCreate seeds photopathlist with the trip's existing files before those names
 * are chosen.
 */
package com.brinevio.lvpai.fragment;

import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.brinevio.lvpai.activity.R;
import com.brinevio.lvpai.activity.SubPageActivity;
import com.brinevio.lvpai.adapter.ImageAdapter;
import com.brinevio.lvpai.interfaces.RefreshImage;
import com.brinevio.lvpai.manager.PhotoManager;
import com.brinevio.lvpai.util.SharePrefUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AlbumFragment extends BaseFragment {

	private TextView mBack,mFinish;
	private GridView mDisplay;
	private TextView mCount;
	
	/**
	 * Paths already used in the img folder; getNumFromFile reads it to pick unused numbers.
	 */
	private List<String> photopathlist=new ArrayList<String>();
	private List<Map<String,String>> mList=new ArrayList<Map<String,String>>();
	/**
	 * Grid positions stored as strings; they index the reversed mList, not the list in
	 * mPhoneAlbum.
	 */
	private List<String> mSelect=new ArrayList<String>();
	
	SparseArray<String> farray=new SparseArray<String>();
	SparseArray<String> toarray=new SparseArray<String>();
	int jj=-1;
	boolean isSet=false;
	private int completeCount=0;
	private ImageAdapter adapter;

	@Override
	protected void initUI() {
		mBack=(TextView) findViewById(R.id.back_album);
		mFinish=(TextView)findViewById(R.id.album_right_button_text);
		mDisplay=(GridView) findViewById(R.id.album_display);
		mCount=(TextView) findViewById(R.id.album_count);
		
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// selectList is static and shared with other fragments, so leaving without
				// finishing drops its entries.
				selectList.clear();					
				if(getActivity() instanceof SubPageActivity){
					((SubPageActivity)getActivity()).popFragment();
				}
			}
		});
		
		mFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mSelect.size()==0){
					showShortToast("您没有选择图片");
				}else{
					showProcessDialog();
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// Each new path is added to photopathlist before the next pass, so
							// getNumFromFile gives every pick a different number.
							for(int i=0;i<mSelect.size();i++){
								if(dirpath==null){
									getActivity().runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											cancelProcessDialog();
											showShortToast("创建目录失败!");
										}
									});
									return;
								}else{
									dirphotopath=PhotoManager.getDirPath(dirpath,"img");
									tophotopath=dirphotopath+"image"+getNumFromFile()+".jpg";
									// A source file that no longer exists is skipped without a
									// message.
									String path=mList.get(Integer.parseInt(mSelect.get(i))).get("image_path");
									File file=new File(path);
									if(file.exists()){
										PhotoManager.SaveAfterCompress(getActivity(), path, tophotopath,null);
										selectList.add(tophotopath);
										photopathlist.add(tophotopath);
									}
								}
							}
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									cancelProcessDialog();
									mPhoneAlbum.clear();
									((SubPageActivity) getActivity()).stackClear();
									((SubPageActivity) getActivity()).popFragment();				
								}
							});														
						}
					}).start();
				}
				
			}
		});
		
		int width = getResources().getDimensionPixelSize(
                R.dimen.album_iamge_item_width);
        int height = getResources().getDimensionPixelSize(
                R.dimen.album_iamge_item_height);
		
        // The album key comes from the fragment arguments; mList is a copy of the list stored in
        // mPhoneAlbum.
        String path=getArguments().getString("path");
        mList= new ArrayList<Map<String,String>>(mPhoneAlbum.get(path));
        // Reverses the copy, so the list kept in mPhoneAlbum keeps its order for the next visit.
        Collections.reverse(mList); //反转           
        adapter=new ImageAdapter(getActivity(), mDisplay, mList, width, height,selectList);
        mDisplay.setAdapter(adapter);
        mCount.setText(mList.size()+"张照片");

        mDisplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (mSelect.contains(String.valueOf(arg2))) {
					mSelect.remove(String.valueOf(arg2));
				} else {
					// With an image limit of 9 and 6 trip photos, the fourth new pick makes 6+3
					// equal 9 and is refused; deselecting is never blocked.
					int num = TripTookFrg.list.size()+mSelect.size();				
					if (num == SharePrefUtil.getImageNumber()) {
						showShortToast("您最多只能选择"
								+ SharePrefUtil.getImageNumber() + "张照片");
						return;
					}
					mSelect.add(String.valueOf(arg2));
				}
				adapter.setSelect(mSelect);
			}
        	
        }); 
	}

	@Override
	public void subOnCreate() {
		
		setContentView(R.layout.fragment_album);
		
		for(int j = 0; j < TripTookFrg.list.size(); j++){				
			photopathlist.add(TripTookFrg.list.get(j).getFilepath());
		}
		
	}
	
	/**
	 * Returns the smallest j from 1 to the image limit that no known path contains as imageJ, or
	 * limit+1 when all are taken; with image1.jpg and image2.jpg it returns 3, and with an empty
	 * list it returns 1 at once.
	 */
	public int getNumFromFile() {
		boolean flag;
		int i;
		int len = photopathlist.size();
		if (len == 0) {
			return 1;
		} else {
			int maxnum = SharePrefUtil.getImageNumber() + 1;

			int j;
			for (j = 1; j < maxnum; j++) {
				flag = false;
				for (i = 0; i < len; i++) {
					if (photopathlist.get(i).contains("image" + j)) {
						flag = true;
						break;
					}
				}
				if (!flag) {
					return j;
				}
			}
			return j;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		adapter.clearCatch();
	}
	
	@Override
	protected RefreshImage getRefrshImage() {
		return new RefreshImage() {

			@Override
			public void showProgressBar() {

				
			}

			@Override
			public void refresh() {
				// Counts finished compressions under this callback object's lock; when the count
				// reaches the number of picks, the dialog closes and the host activity finishes.
				synchronized (this) {
					completeCount++;
					if (completeCount == mSelect.size()) {	
						cancelProcessDialog();
						getActivity().finish();
						mPhoneAlbum.clear();
					}
				}
			}

			@Override
			public String getLocInfo() {
				return null;
			}
		};
	}
}

/*
 * Lists the phone's photo folders. initUI clears the shared mPhoneAlbum map and asks MyApplication
 * to rescan it. The callback sorts the folder keys, decodes one thumbnail per folder from its
 * first photo, and then posts a new FolderAdapter back through a Handler. Tapping a row pushes
 * AlbumFragment with that folder key in the "path" extra.
 */
package com.brinevio.lvpai.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinevio.lvpai.activity.R;
import com.brinevio.lvpai.activity.SubPageActivity;
import com.brinevio.lvpai.adapter.ImageAdapter;
import com.brinevio.lvpai.app.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The phone's photo folders, from a fresh scan into mPhoneAlbum: first photo, name and count of
 * each. A tap opens the folder in AlbumFragment.
 */
public class AlbumListFragment extends BaseFragment {

	@Override
	protected void subOnCreate() {
		setContentView(R.layout.fragment_phone_album);
	}

	@Override
	protected void initUI() {
		final ListView display = (ListView) findViewById(R.id.phonealbum_display);
		display.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The adapter's items are the folder keys themselves, so the key read here is also
				// the key into mPhoneAlbum.
				bundle.putString("path", (String) parent.getItemAtPosition(position));
				((SubPageActivity) getActivity()).pushFragment(new AlbumFragment(), bundle, true, 0);
			}
		});

		// Folder thumbnails use the same size as the album grid cells.
		final int width = getResources().getDimensionPixelSize(R.dimen.album_iamge_item_width);
		final int height = getResources().getDimensionPixelSize(R.dimen.album_iamge_item_height);
		// The Handler binds to the thread that runs initUI, so the post below runs the adapter
		// change back on that thread.
		final Handler handler = new Handler();
		// The scan adds to the lists already there, so albums left from an earlier visit go first.
		mPhoneAlbum.clear();
		MyApplication.getInstance().refreshAlbumList(new Runnable() {
			@Override
			public void run() {
				// mPhoneAlbum is complete now; the thumbnails are made here, off the UI thread.
				final List<String> folders = new ArrayList<String>(mPhoneAlbum.keySet());
				// Sorting the keys fixes the row order, which the map itself does not promise.
				Collections.sort(folders);
				final List<Bitmap> thumbs = new ArrayList<Bitmap>();
				for (String folder : folders) {
					// Every folder needs at least one photo for get(0). A photo that fails to
					// decode adds a null bitmap, and its row then shows no image.
					thumbs.add(ImageAdapter.decodeThumbnail(mPhoneAlbum.get(folder).get(0).get("image_path"), width, height));
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Each rescan builds a new adapter around new lists, so an adapter's lists
						// are never changed after it is set.
						display.setAdapter(new FolderAdapter(folders, thumbs));
					}
				});
			}
		});
	}

	/**
	 * Rows come from parallel lists: thumbs.get(i) is the thumbnail of folders.get(i). The name
	 * and count are read from mPhoneAlbum each time a row is drawn.
	 */
	private class FolderAdapter extends BaseAdapter {

		private final List<String> folders;
		private final List<Bitmap> thumbs;

		FolderAdapter(List<String> folders, List<Bitmap> thumbs) {
			this.folders = folders;
			this.thumbs = thumbs;
		}

		@Override
		public int getCount() {
			return folders.size();
		}

		@Override
		public String getItem(int position) {
			return folders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.phonealbum_list_item, parent, false);
			}
			List<Map<String, String>> photos = mPhoneAlbum.get(folders.get(position));
			((ImageView) convertView.findViewById(R.id.phonealbum_item_photo)).setImageBitmap(thumbs.get(position));
			((TextView) convertView.findViewById(R.id.phonealbum_item_name)).setText(photos.get(0).get("image_parent_name"));
			((TextView) convertView.findViewById(R.id.phonealbum_item_count)).setText(photos.size() + "张照片");
			return convertView;
		}
	}
}

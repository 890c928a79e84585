package com.brinevio.lvpai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.brinevio.lvpai.activity.R;
import com.brinevio.lvpai.manager.ImageLoader;
import com.brinevio.lvpai.manager.PhotoManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The album's photo grid. Thumbnails are decoded off the UI thread at width x height and kept in
 * an ImageLoader cache; a mark shows on the selected positions.
 */
public class ImageAdapter extends BaseAdapter {

	/** One decoding thread, which ends after a few idle seconds. */
	private static final ExecutorService DECODER = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	private final LayoutInflater mInflater;
	private final GridView mGrid;
	private final List<Map<String, String>> mItems;
	private final int mWidth;
	private final int mHeight;
	private final ImageLoader mLoader;
	/**
	 * Positions as strings. The constructor is given the trip's photo paths, which match no
	 * position, so no mark shows until setSelect, as AlbumFragment starts with no pick.
	 */
	private List<String> mSelect;

	/**
	 * Each adapter makes its own ImageLoader, so thumbnails are not shared between adapters.
	 */
	public ImageAdapter(Context context, GridView grid, List<Map<String, String>> items, int width, int height,
			List<String> select) {
		mInflater = LayoutInflater.from(context);
		mGrid = grid;
		mItems = items;
		mWidth = width;
		mHeight = height;
		mSelect = select;
		mLoader = new ImageLoader(context);
	}

	public void setSelect(List<String> select) {
		mSelect = select;
		notifyDataSetChanged();
	}

	/**
	 * Empties only this adapter's cache; cells decode again the next time they are drawn.
	 */
	public void clearCatch() {
		mLoader.clearCache();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.album_item, parent, false);
		}
		final String path = mItems.get(position).get("image_path");
		ImageView photo = (ImageView) convertView.findViewById(R.id.album_item_photo);
		// The tag lets a finished decode find the view that still shows this path.
		photo.setTag(path);
		// On a miss this sets null, which clears a recycled cell's old picture until the decode
		// arrives.
		Bitmap bitmap = mLoader.getBitmapFromMemCache(path);
		photo.setImageBitmap(bitmap);
		if (bitmap == null) {
			DECODER.execute(new Runnable() {
				@Override
				public void run() {
					// An earlier queued task may already have decoded this path, e.g. when a cell
					// is scrolled past twice.
					if (mLoader.getBitmapFromMemCache(path) != null) {
						return;
					}
					final Bitmap thumb = decodeThumbnail(path, mWidth, mHeight);
					if (thumb != null) {
						mLoader.addBitmapToMemoryCache(path, thumb);
						// Views may only be touched on the UI thread, so the update is posted
						// there.
						mGrid.post(new Runnable() {
							@Override
							public void run() {
								// Found by tag rather than by the captured view, since the cell
								// may have been recycled for another path.
								ImageView view = (ImageView) mGrid.findViewWithTag(path);
								if (view != null) {
									view.setImageBitmap(thumb);
								}
							}
						});
					}
				}
			});
		}
		convertView.findViewById(R.id.album_item_select)
				.setVisibility(mSelect.contains(String.valueOf(position)) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/** The photo scaled to the width, then cropped to width x height. */
	public static Bitmap decodeThumbnail(String path, int width, int height) {
		// A null from zoomImage gives null, which leaves the cell blank.
		Bitmap bitmap = PhotoManager.zoomImage(path, width);
		// OPTIONS_RECYCLE_INPUT recycles the scaled bitmap; only the returned crop may be used.
		return bitmap == null ? null
				: ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
}

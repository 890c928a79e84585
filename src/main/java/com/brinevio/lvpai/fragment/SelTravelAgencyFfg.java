/*
 * Lists travel agencies fetched by a GET request to the agency URL. The progress bar turns on when
 * the request starts and turns off in every listener callback. The parsed list replaces the
 * adapter data, and the adapter highlights the row at selectedindex while copying that agency's
 * name into the top TextView.
 */
package com.brinevio.lvpai.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alverel.httpoperation.GetOperation;
import com.alverel.httpoperation.HandledResult;
import com.alverel.httpoperation.OperationDispatcher;
import com.alverel.httpoperation.OperationListenerAdapter;
import com.brinevio.lvpai.activity.R;
import com.brinevio.lvpai.bean.LxsBean;
import com.brinevio.lvpai.parser.LxsParser;

import java.util.List;

public class SelTravelAgencyFfg extends BaseFragment{

	private static final String lxsurl = com.brinevio.lvpai.config.Constants.getAgencyUrl;
	
	ListView listview;
	TextView topTv;
	MyAdapter adapter = null;
	
	List<LxsBean> slist;
	
	@Override
	public void subOnCreate() {
		setContentView(R.layout.fragment_caogao);
	}

	@Override
	protected void initUI() {
		header_title_text.setText(getString(R.string.menu_xlxs_text));
		
		topTv = (TextView) findViewById(R.id.lxs_title_tv);
		
		listview = (ListView) findViewById(R.id.caogaolist);
		// The adapter starts with no data, so the list shows zero rows until the request returns.
		adapter = new MyAdapter(getActivity(), null);
		listview.setAdapter(adapter);
		
		title_pBar.setVisibility(View.VISIBLE);
		
		// The response is handled by the listener field declared at the end of the class.
		GetOperation operation = new GetOperation(0L, lxsurl, LxsParser.class, listener);
		OperationDispatcher.getInstance().request(operation);
	}

	
	public class MyAdapter extends BaseAdapter {

		private List<LxsBean> list = null;

		/**
		 * Starts at 0, so the first agency is highlighted and named at the top as soon as data
		 * arrives. setSelectedIndex redraws the list to move the highlight.
		 */
		private int selectedindex = 0;
		
		private Context context;

		public MyAdapter(Context c, List<LxsBean> list) {
			this.context = c;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		public void setData(List<LxsBean> data) {
			this.list = data;
			notifyDataSetChanged();
		}
		
		public void setSelectedIndex(int index) {
			selectedindex = index;
			notifyDataSetChanged();
		}

		@Override
		public LxsBean getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is simply the position, so ids change whenever the data is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.lxs_item, null);
				holder = new Holder();
				holder.textview = (TextView) convertView
						.findViewById(R.id.lxs_item_tv);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// The top text is updated only as a side effect of drawing the selected row, so it
			// stays stale until that row is actually rendered.
			if (position == selectedindex) {
				holder.textview.setBackgroundResource(R.color.lightgray);

				topTv.setText(getItem(position).getAgencyname());// 顶部tv

			} else {
				// The background is cleared because a recycled view may still carry the highlight
				// from the row it showed before.
				holder.textview.setBackgroundDrawable(null);
			}

			holder.textview.setText(getItem(position).getAgencyname());
			return convertView;
		}

		class Holder {
			TextView textview;
		}
	}
	
	
	OperationListenerAdapter listener = new OperationListenerAdapter()
	{
		
		@Override
		public void onResult(long arg0, Bundle arg1, HandledResult arg2) {
			title_pBar.setVisibility(View.GONE);
			
			// A null result leaves the adapter's current data untouched.
			if (arg2 != null && arg2.obj != null) {
				// The cast is unchecked. If obj is not a List it fails here; if it is a List of
				// another element type, the failure only comes when getView reads an item as
				// LxsBean.
				slist = (List<LxsBean>) arg2.obj;
				adapter.setData(slist);
			}
		}

		@Override
		public void onError(long arg0, Bundle arg1, Exception arg2) {
			title_pBar.setVisibility(View.GONE);
		}

		@Override
		public void onNotOkay(long arg0, Bundle arg1, int arg2, String arg3) {
			title_pBar.setVisibility(View.GONE);
		}
	};
	
	

}

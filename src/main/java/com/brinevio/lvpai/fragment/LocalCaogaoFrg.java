/*
 * Lists the locally saved travel-photo drafts, lets the user open one or delete it, and keeps a
 * hint line above the list that reflects how many drafts there are. On every resume, initData
 * reloads all draft rows from LvpaiYoujiDB into two parallel lists: the raw maps in list and the
 * MessageItem objects shown by SlideAdapter. Both lists must stay in the same order, because row
 * clicks read the draft time from list by position. Deleting a draft removes it from both lists,
 * from both databases and from its photo folder, all keyed by the draft's time string. onSlide
 * keeps at most one row slid open at a time.
 */
package com.brinevio.lvpai.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinevio.lvpai.activity.MainSlidingActivity;
import com.brinevio.lvpai.activity.R;
import com.brinevio.lvpai.activity.ThirdActivity;
import com.brinevio.lvpai.app.MyApplication;
import com.brinevio.lvpai.bean.MessageItem;
import com.brinevio.lvpai.config.Constants;
import com.brinevio.lvpai.db.LvpaiYoujiDB;
import com.brinevio.lvpai.db.PicturePathDB;
import com.brinevio.lvpai.interfaces.RefreshCaogao;
import com.brinevio.lvpai.manager.PhotoManager;
import com.brinevio.lvpai.slideview.ListViewCompat;
import com.brinevio.lvpai.slideview.SlideView;
import com.brinevio.lvpai.util.CommonUtil;
import com.brinevio.lvpai.util.TimeAndDateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LocalCaogaoFrg extends BaseFragment implements SlideView.OnSlideListener,
        AdapterView.OnItemClickListener {

    private ListViewCompat mListView;
    /**
     * Raw rows from LvpaiYoujiDB, index-aligned with mMessageItems; it is replaced on each
     * initData, and delete_click removes entries at the same index in both lists.
     */
    List<HashMap<String, String>> list = null;
    private List<MessageItem> mMessageItems = new ArrayList<MessageItem>();
    private SlideAdapter slideAdapter = null;

    private TextView titleTV = null;

    /**
     * The row slid open last; static, so it is let go in onDestroy, not to keep the row and its
     * activity once the fragment is gone.
     */
    public static SlideView mLastSlideViewWithStatusOn;

    /**
     * Rebuilds mMessageItems from scratch, so calling it repeatedly never duplicates rows; an
     * empty or null result leaves the list empty and shows the no-draft hint.
     */
    private void initData() {

        mMessageItems.clear();

        LvpaiYoujiDB ldb = new LvpaiYoujiDB(getActivity());
        list = ldb.getList();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                MessageItem item = new MessageItem();
                HashMap<String, String> map = list.get(i);
                item.title = map.get("title");
                item.time = map.get("time");
                // Integer.parseInt throws NumberFormatException if a row has no numeric "arrow"
                // value, which would abort the whole reload.
                item.arrow = Integer.parseInt(map.get("arrow"));
                // The id is the row's position at load time, so it is not updated when earlier
                // rows are deleted.
                item.id = i;
                mMessageItems.add(item);
            }
        }
        initTitle();

        ldb.dbClose();
    }

    // 标题提示
    private void initTitle() {
        // Picks the hint by count: 0 drafts shows the gray save-locally hint, 1 to 9 the gray
        // continue-editing hint, and 10 or more the orange-red upload-soon warning.
        if (mMessageItems.size() == 0) {
            titleTV.setText("把旅拍保存到本地草稿 在wifi环境下上传");
            titleTV.setBackgroundColor(getResources().getColor(R.color.gray));
        } else {
            if (mMessageItems.size() >= 10) {
                titleTV.setText("您有10个以上本地草稿未上传 请及时上传");
                titleTV.setBackgroundColor(getResources().getColor(R.color.orangered));
            } else {
                titleTV.setText("以下草稿可以继续编辑上传");
                titleTV.setBackgroundColor(getResources().getColor(R.color.gray));
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Reloading here picks up drafts saved or removed on other screens; it relies on initUI
        // having already created slideAdapter and titleTV.
        this.initData();
        slideAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLastSlideViewWithStatusOn = null;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void initUI() {

        header_title_text.setText(getString(R.string.menu_bdcg_text)); // 本地草稿

        mListView = (ListViewCompat) findViewById(R.id.caogaolist);
        titleTV = (TextView) findViewById(R.id.lxs_title_tv);

        slideAdapter = new SlideAdapter();
        mListView.setAdapter(slideAdapter);
        mListView.setOnItemClickListener(this);

    }

    /**
     * The dialog's positive button is the cancel button and does nothing; only the negative button
     * deletes. v is the delete area, whose tag getView set to the row's MessageItem.
     */
    private void delete_click(final View v) {
        new AlertDialog.Builder(getActivity()).setTitle(null).setMessage("确定要删除吗?")
                .setPositiveButton("取消", null)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Guards the confirm button separately from the row's delete button, so a
                        // quick second tap cannot run the deletion twice.
                        if (CommonUtil.isFastDoubleClick()) {
                            return;
                        }

                        MessageItem item = (MessageItem) v.getTag();
                        // list and mMessageItems are kept in the same order
                        int index = mMessageItems.indexOf(item);
                        mMessageItems.remove(item);
                        // indexOf returns -1 when the item is no longer in mMessageItems, and list
                        // is left untouched in that case so the two lists stay aligned.
                        if (index >= 0) {
                            list.remove(index);
                        }

                        slideAdapter.notifyDataSetChanged();

                        // Files and database rows are removed after the list is refreshed; the
                        // draft's time is the key shared by the photo folder and both tables.
                        deletePhotoItem(item.time);

                        // 初始化 title
                        initTitle();
                    }
                }).create().show();
    }

    /**
     * The photo folder is deleted first, and the database rows are deleted only when time is
     * non-null; each database helper is closed right after its single delete.
     */
    private void deletePhotoItem(String time) {
        String dirPath = PhotoManager.getCaogaoDir(time);
        PhotoManager.deleteFiles(dirPath);// 删除照片文件
        if (time != null) {
            LvpaiYoujiDB ldb = new LvpaiYoujiDB(getActivity());
            ldb.deleteSQL(time);// 删除 游记 内 此旅拍 数据

            ldb.dbClose();
            PicturePathDB pdb = new PicturePathDB(getActivity());
            pdb.deleteSQL(time);// 删除 picture 内此旅拍
            pdb.dbClose();
        }
    }

    @Override
    public void onSlide(View view, int status) {
        // Collapses the previously opened row when another row starts sliding, so only one row
        // shows its delete area at a time.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }

        // 2: the item has been slid open
        if (status == SLIDE_STATUS_ON) {
            mLastSlideViewWithStatusOn = (SlideView) view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

        // While Constants.caogaohuadong is set, taps are ignored, so a slide gesture is not taken
        // as an open request.
        if (Constants.caogaohuadong) {
            return;
        }

        if (CommonUtil.isFastDoubleClick()) {
            return;
        }

        // The click position indexes list directly, which is correct only while list and
        // mMessageItems hold the same rows in the same order.
        String time = list.get(arg2).get("time");

        // The stored time is epoch milliseconds; Long.valueOf throws NumberFormatException on a
        // non-numeric value.
        long m = Long.valueOf(time);
        String str = TimeAndDateUtil.dateToStrF(new Date(m)); // 添加到title栏

        Bundle bundle = new Bundle();
        bundle.putString("time", time);
        bundle.putString("title", str);

        // Any host other than MainSlidingActivity is cast to ThirdActivity, so a different host
        // would throw ClassCastException.
        if (getActivity() instanceof MainSlidingActivity) {
            ((MainSlidingActivity) getActivity()).addFragment(new TripTookFrg(), bundle);
        } else {
            ((ThirdActivity) getActivity()).pushFragment(new TripTookFrg(), bundle, true, 0);
        }

    }

    /**
     * Caches the row's child views so recycled rows skip repeated findViewById lookups;
     * deleteHolder is the area exposed when a row is slid open.
     */
    private static class ViewHolder {
        TextView titletv;
        TextView timetv;
        TextView arrowView;
        public ViewGroup deleteHolder;

        ViewHolder(View view) {
            titletv = (TextView) view.findViewById(R.id.title_item);
            timetv = (TextView) view.findViewById(R.id.timetv_item);
            arrowView = (TextView) view.findViewById(R.id.arrow_item);
            deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
        }
    }

    private class SlideAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        SlideAdapter() {

            super();

            mInflater = LayoutInflater.from(getActivity());

        }

        @Override
        public int getCount() {
            return mMessageItems.size();
        }

        @Override
        public MessageItem getItem(int position) {
            return mMessageItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is always a SlideView built below, carrying its ViewHolder as
            // its tag.
            SlideView slideView = (SlideView) convertView;

            View itemView = null;
            ViewHolder holder = null;

            if (slideView == null) {
                itemView = mInflater.inflate(R.layout.caogao_list_item, null);
                slideView = new SlideView(getActivity());
                slideView.setContentView(itemView);
                slideView.setOnSlideListener(LocalCaogaoFrg.this);

                holder = new ViewHolder(slideView);
                slideView.setTag(holder);
            } else {
                holder = (ViewHolder) slideView.getTag();
            }
            MessageItem item = mMessageItems.get(position);
            item.slideView = slideView;
            // Shrinking on every bind stops a recycled row from showing the open state it had in
            // an earlier position.
            item.slideView.shrink();
            String title = item.title;
            // An empty or null title is shown as an unnamed placeholder.
            if (TextUtils.isEmpty(title)) {
                title = "【未命名】";
            }
            holder.titletv.setText(title);

            String time = item.time;
            long m = Long.valueOf(time);
            String str = TimeAndDateUtil.dateToStrF(new Date(m));
            holder.timetv.setText(str);

            if (item.arrow == 1) {
                holder.arrowView.setVisibility(View.VISIBLE);
            } else {
                holder.arrowView.setVisibility(View.GONE);
            }

            // The tag is rebound on each getView, so the delete handler always acts on the item
            // currently shown in this recycled row.
            holder.deleteHolder.setTag(item);
            holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtil.isFastDoubleClick()) {
                        return;
                    }
                    delete_click(v);
                }
            });

            return slideView;
        }

    }

    /**
     * Tells every RefreshCaogao registered in MyApplication's set, such as MenuFragment, to redraw
     * its draft display.
     */
    private void updateCaogaoNum() {
        for (RefreshCaogao element : MyApplication.getInstance().set) {
            element.refreshCaogao();
        }
    }

    @Override
    protected void subOnCreate() {
        // Sets the layout only when no root view exists yet, so an existing inflated view is
        // reused.
        if (rootView == null) {
            setContentView(R.layout.fragment_caogao);
        }
    }

}

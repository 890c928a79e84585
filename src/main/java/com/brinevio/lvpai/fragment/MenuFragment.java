/*
 * Shows the sliding menu list and a web banner, and sends taps on menu items to the host activity.
 * The menu entries arrive as a serializable "LIST" argument. The host must implement
 * OnMenuItemClickListener, which onAttach checks. The fragment registers itself in MyApplication's
 * RefreshCaogao set, so other screens can make it redraw its list.
 */
package com.brinevio.lvpai.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brinevio.lvpai.activity.R;
import com.brinevio.lvpai.adapter.MenuListAdapter;
import com.brinevio.lvpai.app.MyApplication;
import com.brinevio.lvpai.bean.MenuDataBean;
import com.brinevio.lvpai.interfaces.OnMenuItemClickListener;
import com.brinevio.lvpai.interfaces.RefreshCaogao;
import com.brinevio.lvpai.util.HttpUtils;
import com.brinevio.lvpai.util.SharePrefUtil;
import com.brinevio.lvpai.util.Utility;

import java.util.List;

public class MenuFragment extends Fragment implements RefreshCaogao {

    OnMenuItemClickListener mCallback;

    List<MenuDataBean> mlist = null;

    private ListView listview = null;

    public MenuListAdapter adapter = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            // Failing early here turns a host that lacks the callback into a clear
            // ClassCastException, rather than a failure on the first menu tap.
            mCallback = (OnMenuItemClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement OnMenuItemClickListenr");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundles = getArguments();
        // The arguments Bundle and its "LIST" entry must be set before the fragment is created;
        // without arguments, getArguments() returns null and this line throws.
        mlist = (List<MenuDataBean>) bundles.getSerializable("LIST");

        // Registration makes refreshCaogao callable from elsewhere; it can run before
        // onCreateView, while adapter is still null.
        MyApplication.getInstance().set.add(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_menu, null);

        initUI(v);
        return v;
    }

    private void initUI(View v) {

        listview = (ListView) v.findViewById(R.id.menu_list);

        adapter = new MenuListAdapter(getActivity(), mlist);
        listview.setAdapter(adapter);

        WebView wv = (WebView) v.findViewById(R.id.ggwebview);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight is updated before the host callback runs, so the list shows the
                // chosen item even if the host then switches content.
                adapter.setSelectedIndex(position);
                // which item has been clicked from menu list
                mCallback.onMenuItemClick(adapter.getItem(position));
            }
        });

        // The banner URL, built with the saved user id as its userId parameter, is loaded only
        // when a connection is available; otherwise the WebView stays empty.
        if (HttpUtils.isConnectingToInternet(getActivity())) {

            String url = Utility.getUrl("userId", SharePrefUtil.getUserID() + "");

            wv.loadUrl(url);
        }

    }

    @Override
    public void refreshCaogao() {
        adapter.notifyDataSetChanged();
    }
}

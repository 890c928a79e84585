/*
 * Sizes the home screen's camera button as a square taken from the device width. Half of the width
 * minus 20 pixels, less a margin dimension converted to pixels, gives the side length. For
 * example, a width of 1080 gives (1080 − 20) / 2 = 530, and a 30 px margin leaves a 500×500
 * button.
 */
package com.brinevio.lvpai.fragment;

import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.brinevio.lvpai.activity.R;
import com.brinevio.lvpai.util.DensityUtil;

public class MainFrg extends BaseFragment {

    ImageButton cameraBtn = null;
    ImageButton albumnBtn = null;

    @Override
    public void subOnCreate() {

        this.setContentView(R.layout.frg_main);

        cameraBtn = (ImageButton) findViewById(R.id.camera_btn);
        albumnBtn = (ImageButton) findViewById(R.id.albumn_btn);

        int w = DensityUtil.getWidth();

        int h = (w - 20) / 2;

        // The margin is a dp dimension; getDimensionPixelSize gives it in pixels.
        int margin = getResources().getDimensionPixelSize(R.dimen.main_camera_alblmn_margin);

        int newW = h - margin;

        int newH = newW;

        // LinearLayout.LayoutParams assumes the button's parent is a LinearLayout; only cameraBtn
        // receives the new size here.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(newW, newH);
        cameraBtn.setLayoutParams(lp);

    }

    @Override
    protected void initUI() {

    }
}

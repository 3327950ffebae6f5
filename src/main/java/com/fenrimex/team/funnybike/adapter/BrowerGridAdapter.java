package com.fenrimex.team.funnybike.adapter;

import com.fenrimex.team.funnybike.activity.BrowerActivity;

/**
 * Fault photo of BrowerActivity; while none is picked the add cell opens the picker through
 * BrowerActivity.showImgPop() (request 1005).
 */
public class BrowerGridAdapter extends PictureAdapter {

    public BrowerGridAdapter(final BrowerActivity activity) {
        super(activity, 1, new Runnable() {
            @Override
            public void run() {
                activity.showImgPop();
            }
        });
    }
}

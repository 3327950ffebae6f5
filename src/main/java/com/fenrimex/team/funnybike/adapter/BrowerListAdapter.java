package com.fenrimex.team.funnybike.adapter;

import com.fenrimex.team.funnybike.activity.BrowerActivity;

/**
 * Placement photo of BrowerActivity; while none is picked the add cell opens the picker through
 * BrowerActivity.showImgPopUp() (request 1004).
 */
public class BrowerListAdapter extends PictureAdapter {

    public BrowerListAdapter(final BrowerActivity activity) {
        super(activity, 1, new Runnable() {
            @Override
            public void run() {
                activity.showImgPopUp();
            }
        });
    }
}

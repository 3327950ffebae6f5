package com.fenrimex.team.funnybike.adapter;

import com.fenrimex.team.funnybike.activity.IssueActivity;

/**
 * Photos of IssueActivity, up to three; the add cell opens the picker through
 * IssueActivity.showImgPopUp().
 */
public class IssuePictureAdapter extends PictureAdapter {

    public IssuePictureAdapter(final IssueActivity activity) {
        super(activity, 3, new Runnable() {
            @Override
            public void run() {
                activity.showImgPopUp();
            }
        });
    }
}

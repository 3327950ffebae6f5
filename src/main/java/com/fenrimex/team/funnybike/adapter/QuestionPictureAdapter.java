package com.fenrimex.team.funnybike.adapter;

import com.fenrimex.team.funnybike.activity.OtherQuestionActivity;

/**
 * Photos of OtherQuestionActivity, up to three; the add cell opens the picker through
 * OtherQuestionActivity.showImgPopUp().
 */
public class QuestionPictureAdapter extends PictureAdapter {

    public QuestionPictureAdapter(final OtherQuestionActivity activity) {
        super(activity, 3, new Runnable() {
            @Override
            public void run() {
                activity.showImgPopUp();
            }
        });
    }
}

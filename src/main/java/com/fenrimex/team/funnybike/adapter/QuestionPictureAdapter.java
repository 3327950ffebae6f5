package com.fenrimex.team.funnybike.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.activity.OtherQuestionActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Photos of OtherQuestionActivity: one cell per picked photo, then an add cell while fewer
 * than three are picked; the add cell opens the picker through
 * OtherQuestionActivity.showImgPopUp().
 */
public class QuestionPictureAdapter extends BaseAdapter {

    private static final int MAX = 3;

    /**
     * Picked photo paths. The activity appends the picker's result here and uploads from it.
     */
    public List<String> list = new ArrayList<>();
    private OtherQuestionActivity activity;

    public QuestionPictureAdapter(OtherQuestionActivity activity) {
        this.activity = activity;
    }

    public List<String> getList() {
        return list;
    }

    @Override
    public int getCount() {
        if (list.size() < MAX) {
            return list.size() + 1;
        } else {
            return list.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = View.inflate(activity, R.layout.item_picture, null);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        if (position < list.size()) {
            Glide.with(activity).load(list.get(position)).into(image);
        } else {
            image.setScaleType(ImageView.ScaleType.CENTER);
            image.setImageResource(android.R.drawable.ic_menu_add);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showImgPopUp();
                }
            });
        }
        return view;
    }
}

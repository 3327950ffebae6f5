package com.fenrimex.team.funnybike.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.activity.BrowerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Fault photos of BrowerActivity: the picked photo, or while none is picked an add cell that
 * opens the picker through BrowerActivity.showImgPop() (request 1005).
 */
public class BrowerGridAdapter extends BaseAdapter {

    private static final int MAX = 1;

    /**
     * Picked photo paths. The activity appends the picker's result here and uploads from it.
     */
    public List<String> list = new ArrayList<>();
    private BrowerActivity activity;

    public BrowerGridAdapter(BrowerActivity activity) {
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
                    activity.showImgPop();
                }
            });
        }
        return view;
    }
}

package com.fenrimex.team.funnybike.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenrimex.team.funnybike.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picked photos of a report screen: one cell per picked photo, then an add cell while fewer than
 * the screen's maximum are picked; the add cell opens the screen's picker.
 */
public class PictureAdapter extends BaseAdapter {

    private final int max;
    private final Runnable pick;

    /**
     * Picked photo paths. The activity appends the picker's result here and uploads from it.
     */
    public List<String> list = new ArrayList<>();
    private Activity activity;

    public PictureAdapter(Activity activity, int max, Runnable pick) {
        this.activity = activity;
        this.max = max;
        this.pick = pick;
    }

    public List<String> getList() {
        return list;
    }

    @Override
    public int getCount() {
        if (list.size() < max) {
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
                    pick.run();
                }
            });
        }
        return view;
    }
}

/*
 * Binds XinYongDao credit records to rows of item_xinyong, labelling each one a credit gain or
 * loss with signed points. Here the flag is compared numerically with 1. setDatas keeps the
 * caller's list by reference and does not notify, so the caller must refresh the view after it.
 */
package com.fenrimex.team.funnybike.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.bean.XinYongDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Credit records of XinYongActivity: gain or loss, date and points (flag 1 is a gain).
 */
public class XingYongAdapter extends RecyclerView.Adapter<XingYongAdapter.ViewHolder> {

    private Context context;
    private List<XinYongDao.XinYongData.XinYongList> datas = new ArrayList<>();

    public XingYongAdapter(Context context) {
        this.context = context;
    }

    /**
     * The caller must notify the adapter after this. A null list makes getItemCount throw.
     */
    public void setDatas(List<XinYongDao.XinYongData.XinYongList> datas) {
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_xinyong, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        XinYongDao.XinYongData.XinYongList item = datas.get(position);
        holder.time.setText(item.created_at);
        // For example, flag 1 with score 2 shows "+2" under the gain label, and any other flag
        // shows "-2" under the deduction label.
        if (item.flag == 1) {
            holder.name.setText("信用加分");
            holder.score.setText("+" + item.score);
        } else {
            holder.name.setText("信用扣分");
            holder.score.setText("-" + item.score);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Caches the row's name, time and score views, found once when the row is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView time;
        TextView score;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            time = (TextView) itemView.findViewById(R.id.time);
            score = (TextView) itemView.findViewById(R.id.score);
        }
    }
}

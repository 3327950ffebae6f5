/*
 * Binds IntergalList.Intergal records to rows of item_score and turns each record's flag into a
 * label and a signed points value. The flag test calls equals on the constant "1", so a null flag
 * falls into the deduction branch instead of throwing. Both branches set both texts, so a recycled
 * row never keeps the previous item's label.
 */
package com.fenrimex.team.funnybike.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.bean.IntergalList;

import java.util.ArrayList;
import java.util.List;

/**
 * Points history of MyScoreActivity: gain or use, date and points (flag "1" is a gain).
 */
public class MyScoreAdapter extends RecyclerView.Adapter<MyScoreAdapter.ViewHolder> {

    private Context context;
    /**
     * Empty until initData, so the list shows no rows before the first page.
     */
    private List<IntergalList.Intergal> datas = new ArrayList<>();

    public MyScoreAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list itself: MyScoreActivity appends later pages to it and only notifies.
     */
    public void initData(List<IntergalList.Intergal> datas) {
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_score, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        IntergalList.Intergal item = datas.get(position);
        holder.time.setText(item.created_at);
        // Only the string "1" counts as a gain. For example, flag "1" with score 5 shows "+5",
        // while flag "2", "0" or null with the same score shows "-5".
        if ("1".equals(item.flag)) {
            holder.name.setText("积分增加");
            holder.score.setText("+" + item.score);
        } else {
            holder.name.setText("积分减少");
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

/*
 * Binds NegativeDao.Negative records to rows of item_negative showing reason, date and score.
 * Every record here is a deduction, so there is no flag branch and the score always gets a minus
 * sign. setDatas takes the caller's list by reference and does not notify, so the caller refreshes
 * the view.
 */
package com.fenrimex.team.funnybike.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.bean.NegativeDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Negative credit records of NagetiveActivity: reason, date and points deducted.
 */
public class NegativeAdapter extends RecyclerView.Adapter<NegativeAdapter.ViewHolder> {

    private Context context;
    private List<NegativeDao.Negative> datas = new ArrayList<>();

    public NegativeAdapter(Context context) {
        this.context = context;
    }

    /**
     * The caller must notify the adapter afterwards. A null list makes getItemCount throw.
     */
    public void setDatas(List<NegativeDao.Negative> datas) {
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_negative, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NegativeDao.Negative item = datas.get(position);
        holder.reason.setText(item.reason);
        holder.time.setText(item.created_at);
        // The sign is added here, so the stored score is shown as a deduction: score 10 displays
        // as "-10".
        holder.score.setText("-" + item.score);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Caches the row's reason, time and score views, found once when the row is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView reason;
        TextView time;
        TextView score;

        ViewHolder(View itemView) {
            super(itemView);
            reason = (TextView) itemView.findViewById(R.id.reason);
            time = (TextView) itemView.findViewById(R.id.time);
            score = (TextView) itemView.findViewById(R.id.score);
        }
    }
}

/*
 * Binds the exchange items of DuihuanActivity into a RecyclerView. The activity both supplies the
 * list and receives every exchange-button click. Rows are told apart by the position tagged onto
 * each button, since one listener serves them all.
 */
package com.fenrimex.team.funnybike.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.activity.DuihuanActivity;
import com.fenrimex.team.funnybike.bean.DuihuanList;

import java.util.ArrayList;
import java.util.List;

/**
 * Exchange items of DuihuanActivity: title, points needed and an exchange button. The button
 * carries its row position under R.id.cb_item_tag and is handled by the activity's onClick.
 */
public class DuiHuanAdapter extends RecyclerView.Adapter<DuiHuanAdapter.ViewHolder> {

    /**
     * Used as the inflater context and as the click listener of every button.
     */
    private DuihuanActivity activity;
    private List<DuihuanList> datas = new ArrayList<>();

    public DuiHuanAdapter(DuihuanActivity activity) {
        this.activity = activity;
    }

    /**
     * Stores the list by reference, so the caller must notify the adapter. The list must not be
     * null, since getItemCount calls size() on it directly.
     */
    public void initDatas(List<DuihuanList> datas) {
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_duihuan, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DuihuanList item = datas.get(position);
        holder.title.setText(item.title);
        // An integral of 50 shows as 50积分.
        holder.integral.setText(item.integral + "积分");
        // Re-tagged on every bind because holders are recycled: a button first bound at position 0
        // and later reused at 7 carries 7.
        holder.duihuan.setTag(R.id.cb_item_tag, position);
        holder.duihuan.setOnClickListener(activity);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView integral;
        Button duihuan;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            integral = (TextView) itemView.findViewById(R.id.integral);
            duihuan = (Button) itemView.findViewById(R.id.duihuan);
        }
    }
}

/*
 * Binds DepositList records to rows of item_yajin, each labelled a payment or a withdrawal with a
 * signed amount. initData swaps in the caller's list, and addData appends to whatever list is
 * held, so after initData the later pages are added into the caller's own list. Neither method
 * notifies the RecyclerView, so the caller must do so after each one.
 */
package com.fenrimex.team.funnybike.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.bean.DepositList;

import java.util.ArrayList;
import java.util.List;

/**
 * Deposit history of MyYaJinActivity: payment or withdrawal, date and amount (flag "1" is a
 * payment).
 */
public class MyYaJinAdapter extends RecyclerView.Adapter<MyYaJinAdapter.ViewHolder> {

    private Context context;
    /**
     * The initial empty ArrayList lets addData work even if initData was never called.
     */
    private List<DepositList> datas = new ArrayList<>();

    public MyYaJinAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the rows (first page).
     */
    public void initData(List<DepositList> datas) {
        this.datas = datas;
    }

    /**
     * Appends a later page.
     */
    public void addData(List<DepositList> datas) {
        // Appends to the held list in place, so this throws if initData was given a list that
        // cannot grow. A null page makes addAll throw.
        this.datas.addAll(datas);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_yajin, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DepositList item = datas.get(position);
        holder.time.setText(item.operate_at);
        // Only the string "1" is a payment. For example, flag "1" with money 199 shows "+199", and
        // any other flag, null included, shows "-199" under the withdrawal label.
        if ("1".equals(item.flag)) {
            holder.name.setText("缴纳保证金");
            holder.money.setText("+" + item.money);
        } else {
            holder.name.setText("保证金提现");
            holder.money.setText("-" + item.money);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Caches the row's name, time and money views, found once when the row is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView time;
        TextView money;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            time = (TextView) itemView.findViewById(R.id.time);
            money = (TextView) itemView.findViewById(R.id.money);
        }
    }
}

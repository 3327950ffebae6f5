/*
 * Binds PackageListDao.PackageList records to rows of item_package, labelling each one a top-up or
 * a payment with a signed amount. Unlike the deposit and points adapters, the flag here is
 * compared as a number with 1, not as the string "1". setDatas keeps the caller's list by
 * reference and does not notify.
 */
package com.fenrimex.team.funnybike.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.bean.PackageListDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Wallet history of PackageListActivity: top-up or payment, date and amount (flag 1 is a
 * top-up).
 */
public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.ViewHolder> {

    private Context context;
    private List<PackageListDao.PackageList> datas = new ArrayList<>();

    public PackageAdapter(Context context) {
        this.context = context;
    }

    /**
     * The caller must notify the adapter afterwards. A null list makes getItemCount throw.
     */
    public void setDatas(List<PackageListDao.PackageList> datas) {
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_package, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PackageListDao.PackageList item = datas.get(position);
        holder.time.setText(item.created_at);
        // For example, flag 1 with money 20 shows "+20" under the top-up label, and any other
        // value shows "-20" under the payment label.
        if (item.flag == 1) {
            holder.name.setText("钱包充值");
            holder.money.setText("+" + item.money);
        } else {
            holder.name.setText("钱包支付");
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

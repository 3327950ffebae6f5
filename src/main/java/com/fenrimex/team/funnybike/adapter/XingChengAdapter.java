/*
 * Binds JournalDao.Journal trips to rows of item_xingcheng. Plain fields get fixed Chinese
 * prefixes, the fee gets a currency sign, and the numeric status is mapped to a state label. Each
 * bind also replaces the row's click listener so that a tap opens XingchenDetailActivity for the
 * trip currently bound to that row. The list starts empty and is replaced wholesale by setDatas,
 * which keeps the caller's list and leaves notifying to the caller. Every branch of the status
 * switch sets the label, so a recycled row never shows the state of the trip it held before.
 */
package com.fenrimex.team.funnybike.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.activity.XingchenDetailActivity;
import com.fenrimex.team.funnybike.bean.JournalDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Trips of XingChenActivity: date, state, start and end, bike number and fee. A row opens the
 * trip's XingchenDetailActivity with the trip's id.
 */
public class XingChengAdapter extends RecyclerView.Adapter<XingChengAdapter.ViewHolder> {

    private Context context;
    /**
     * Empty until setDatas, so the screen shows no rows before the first load.
     */
    private List<JournalDao.Journal> datas = new ArrayList<>();

    public XingChengAdapter(Context context) {
        this.context = context;
    }

    /**
     * The caller must notify the adapter after this. A null list makes getItemCount throw.
     */
    public void setDatas(List<JournalDao.Journal> datas) {
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_xingcheng, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Declared final so the click listener below can read this bind's id.
        final JournalDao.Journal item = datas.get(position);
        holder.time.setText(item.created_at);
        // The prefixes are joined by string concatenation, so a null address displays as the
        // prefix followed by "null".
        holder.start.setText("起点:" + item.begin_address);
        holder.end.setText("终点:" + item.end_address);
        holder.carno.setText("车辆编号:" + item.car_no);
        // The fee is printed as it is stored, with a yuan sign in front, so money 1.5 shows
        // "¥1.5".
        holder.money.setText("¥" + item.money);
        // The same states as the trip check on the home screen: 0 riding, 1 unpaid, 2 done,
        // 3 abnormal.
        switch (item.status) {
            case 0:
                holder.status.setText("骑行中");
                break;
            case 1:
                holder.status.setText("待支付");
                break;
            case 2:
                holder.status.setText("已完成");
                break;
            case 3:
                holder.status.setText("异常");
                break;
            // A status outside 0 to 3 clears the label rather than leaving the text of the row's
            // previous trip.
            default:
                holder.status.setText("");
                break;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, XingchenDetailActivity.class);
                // The trip's id is the only extra, under the key "id".
                intent.putExtra("id", item.id);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Caches the row's six text views, found once when the row is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView time;
        TextView status;
        TextView start;
        TextView end;
        TextView carno;
        TextView money;

        ViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.time);
            status = (TextView) itemView.findViewById(R.id.status);
            start = (TextView) itemView.findViewById(R.id.start);
            end = (TextView) itemView.findViewById(R.id.end);
            carno = (TextView) itemView.findViewById(R.id.carno);
            money = (TextView) itemView.findViewById(R.id.money);
        }
    }
}

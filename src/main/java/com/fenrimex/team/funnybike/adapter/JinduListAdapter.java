/*
 * Binds appeal records into RecyclerView rows and opens JinduDetailsActivity with the tapped
 * record's id. The list is held by reference, so an owner that appends to it, as
 * ShenSuListActivity does, only needs to notify the adapter afterwards.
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
import com.fenrimex.team.funnybike.activity.JinduDetailsActivity;
import com.fenrimex.team.funnybike.bean.ShenSuDao;

import java.util.List;

/**
 * Appeals of JinDuActivity: title, progress, content and date. A row opens JinduDetailsActivity
 * with the appeal's id.
 */
public class JinduListAdapter extends RecyclerView.Adapter<JinduListAdapter.ViewHolder> {

    private Context context;
    /**
     * Starts null. getItemCount treats null as empty, so the list can be attached before any data
     * arrives.
     */
    private List<ShenSuDao.ShenSu> datas;

    public JinduListAdapter(Context context) {
        this.context = context;
    }

    /**
     * null clears the rows.
     */
    public void setDatas(List<ShenSuDao.ShenSu> datas) {
        // No copy is made, so later changes by the caller show up after a notify.
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_jindu, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ShenSuDao.ShenSu item = datas.get(position);
        holder.title.setText(item.title);
        holder.content.setText(item.content);
        holder.time.setText(item.created_at);
        // 1 in hand, 2 answered (user/myappeal).
        if (item.status == 2) {
            holder.status.setText("已处理");
        } else {
            // Every status except 2, unknown values included, shows 处理中.
            holder.status.setText("处理中");
        }
        // A new listener on each bind captures this row's item, so a recycled row opens the record
        // it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, JinduDetailsActivity.class);
                // The id travels under the key "id".
                intent.putExtra("id", item.id);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView status;
        TextView content;
        TextView time;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            status = (TextView) itemView.findViewById(R.id.status);
            content = (TextView) itemView.findViewById(R.id.content);
            time = (TextView) itemView.findViewById(R.id.time);
        }
    }
}

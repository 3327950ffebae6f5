/*
 * Binds MessageDao.Message items to rows inflated from item_message, and the ViewHolder finds the
 * three text views once per inflated row so each bind only sets text and a click listener. The
 * list starts empty, so getItemCount is zero until addDatas supplies one. addDatas neither copies
 * nor notifies, so the caller must call a notify method after it.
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
import com.fenrimex.team.funnybike.activity.MessageDetailsActivity;
import com.fenrimex.team.funnybike.bean.MessageDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages of PingTaiActivity: title, date and content. A row opens MessageDetailsActivity with
 * the message's url and title.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    private Context context;
    /**
     * Starts as an empty list so the RecyclerView can ask for the count before any data arrives.
     */
    private List<MessageDao.Message> datas = new ArrayList<>();

    public MessageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the rows with the given list, as AddressAdapter.addDatas does.
     */
    public void addDatas(List<MessageDao.Message> datas) {
        // Keeps a reference to the caller's list, so later changes to that list show on the next
        // bind. The argument must not be null, because getItemCount calls size() on it.
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
        // params while leaving the attaching to the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Declared final so the listener below captures this bind's item. A recycled holder gets a
        // new listener on each bind, so a tap always opens the item last bound to that row.
        final MessageDao.Message item = datas.get(position);
        holder.title.setText(item.title);
        holder.time.setText(item.created_at);
        holder.content.setText(item.content);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MessageDetailsActivity.class);
                intent.putExtra("url", item.url);
                intent.putExtra("title", item.title);
                // Starts the screen from the adapter's context, so that context should be an
                // Activity: Android refuses to start an activity from a non-activity context
                // unless FLAG_ACTIVITY_NEW_TASK is set.
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Caches the row's title, time and content views, found once when the row is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView time;
        TextView content;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            time = (TextView) itemView.findViewById(R.id.time);
            content = (TextView) itemView.findViewById(R.id.content);
        }
    }
}

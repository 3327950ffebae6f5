package com.fenrimex.team.funnybike.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.fenrimex.team.funnybike.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Input tips of SearchActivity and ChooseAddressActivity: name over address, one row per tip.
 */
public class AddressAdapter extends BaseAdapter {

    private Context context;
    private List<Tip> datas = new ArrayList<>();

    public AddressAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the rows. The callers index their own copy of the latest list by click position,
     * so the rows must be exactly that list.
     */
    public void addDatas(List<Tip> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = View.inflate(context, R.layout.item_address_data, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView content = (TextView) view.findViewById(R.id.content);
        title.setText(datas.get(position).getName());
        content.setText(datas.get(position).getAddress());
        return view;
    }
}

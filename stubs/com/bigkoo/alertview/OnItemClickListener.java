// Stand-in for com.bigkoo.alertview.OnItemClickListener: the choice made in an AlertView (-1 = cancel).
package com.bigkoo.alertview;

public interface OnItemClickListener {

    void onItemClick(Object o, int position);
}

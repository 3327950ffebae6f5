// Stand-in for com.bigkoo.alertview.AlertView: an action sheet of choices at the bottom of the screen; a tap reports the choice's position, the cancel entry -1.
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertView {
    private static final int CANCEL_POSITION = -1;

    private final Dialog dialog;

    /**
     * The callers give a title, the other entries and a cancel entry, but no message and no
     * destructive entries, and always ask for an action sheet; positions count the other entries.
     */
    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(entry(context, title, Color.GRAY));
        for (int position = 0; position < others.length; position++) {
            layout.addView(choice(context, others[position], Color.BLUE, position, onItemClickListener));
        }
        layout.addView(choice(context, cancel, Color.BLACK, CANCEL_POSITION, onItemClickListener));
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    private TextView entry(Context context, String text, int color) {
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    private TextView choice(Context context, String text, int color, final int position,
                            final OnItemClickListener onItemClickListener) {
        TextView view = entry(context, text, color);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onItemClickListener.onItemClick(AlertView.this, position);
            }
        });
        return view;
    }

    public AlertView setCancelable(boolean isCancelable) {
        dialog.setCancelable(isCancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public enum Style {
        ActionSheet
    }
}

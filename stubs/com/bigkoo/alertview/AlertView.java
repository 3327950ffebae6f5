// Stand-in for com.bigkoo.alertview.AlertView: a dialog of choices (an action sheet at the bottom, or an alert in the middle); a tap reports the choice's position, the cancel entry -1.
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
     * Positions count the destructive entries first, then the others.
     */
    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        if (title != null) {
            layout.addView(entry(context, title, Color.GRAY));
        }
        if (msg != null) {
            layout.addView(entry(context, msg, Color.GRAY));
        }
        int position = 0;
        if (destructive != null) {
            for (String text : destructive) {
                layout.addView(choice(context, text, Color.RED, position++, onItemClickListener));
            }
        }
        if (others != null) {
            for (String text : others) {
                layout.addView(choice(context, text, Color.BLUE, position++, onItemClickListener));
            }
        }
        if (cancel != null) {
            layout.addView(choice(context, cancel, Color.BLACK, CANCEL_POSITION, onItemClickListener));
        }
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(style == Style.ActionSheet ? Gravity.BOTTOM : Gravity.CENTER);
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
        ActionSheet,
        Alert
    }
}

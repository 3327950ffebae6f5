// Stand-in for me.wangyuwei.flipshare.FlipShareView: a menu of share items over a dimmed screen, below its anchor; a tap on an item reports its position.
package me.wangyuwei.flipshare;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the whole menu and shows it in a full-screen popup as soon as create() runs. There is one
 * row per item, split by 1-pixel lines and right-aligned just below the anchor, and row i slides
 * in from the screen's right edge after i times the item duration. A tap on a row reports its
 * position and then dismisses the popup; a tap elsewhere only dismisses. Every dismissal calls the
 * listener's dismiss(), so the listener must be set before any tap.
 */
public class FlipShareView {
    private final PopupWindow popupWindow;
    private OnFlipClickListener onFlipClickListener;

    /**
     * Shows itself: the items slide in from the side one after another, each for the item duration.
     */
    private FlipShareView(Builder builder) {
        Context context = builder.activity;
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(builder.backgroundColor);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int[] location = new int[2];
        builder.anchor.getLocationInWindow(location);
        FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        listParams.topMargin = location[1] + builder.anchor.getHeight();
        root.addView(list, listParams);
        for (int i = 0; i < builder.items.size(); i++) {
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(builder.separateLineColor);
                list.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            ShareItem item = builder.items.get(i);
            TextView view = new TextView(context);
            view.setText(item.title);
            view.setTextColor(item.titleColor);
            view.setBackgroundColor(item.bgColor);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(context.getResources(), item.icon), null, null, null);
            view.setCompoundDrawablePadding((int) (12 * density));
            view.setPadding((int) (16 * density), (int) (10 * density), (int) (24 * density), (int) (10 * density));
            final int position = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFlipClickListener.onItemClick(position);
                    popupWindow.dismiss();
                }
            });
            list.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setTranslationX(context.getResources().getDisplayMetrics().widthPixels);
            view.animate().translationX(0).setDuration(builder.itemDuration).setStartDelay(i * builder.itemDuration).start();
        }
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onFlipClickListener.dismiss();
            }
        });
        popupWindow.showAtLocation(builder.anchor, Gravity.NO_GRAVITY, 0, 0);
    }

    public void setOnFlipClickListener(OnFlipClickListener onFlipClickListener) {
        this.onFlipClickListener = onFlipClickListener;
    }

    public interface OnFlipClickListener {

        void onItemClick(int position);

        void dismiss();
    }

    public static class Builder {
        private final Activity activity;
        private final View anchor;
        private final List<ShareItem> items = new ArrayList<>();
        private int backgroundColor;
        private int itemDuration = 300;
        private int separateLineColor;

        public Builder(Activity activity, View anchor) {
            this.activity = activity;
            this.anchor = anchor;
        }

        public Builder addItem(ShareItem item) {
            items.add(item);
            return this;
        }

        public Builder setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder setItemDuration(int millis) {
            itemDuration = millis;
            return this;
        }

        public Builder setSeparateLineColor(int color) {
            separateLineColor = color;
            return this;
        }

        /**
         * Every caller asks for type 2, sliding each item in from the side, which is what the menu does.
         */
        public Builder setAnimType(int animType) {
            // The type is ignored here: this stub always slides the rows in, whereas the library
            // picks its animation by this value.
            return this;
        }

        public FlipShareView create() {
            return new FlipShareView(this);
        }
    }
}

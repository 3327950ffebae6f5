/*
 * Assigns MyPackageActivity's @BindView fields by looking up each view id in a source view and
 * casting it to the field's type, and clears them again in unbind. ButterKnife.bind(activity)
 * reaches the one-argument constructor, which uses the activity window's decor view as the source.
 */
package com.fenrimex.team.funnybike.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrimex.team.funnybike.R;

public class MyPackageActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled; unbind sets it to null, which is how a second unbind is
     * detected.
     */
    private MyPackageActivity target;

    @UiThread
    public MyPackageActivity_ViewBinding(MyPackageActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MyPackageActivity_ViewBinding(MyPackageActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the quoted field, when the id is missing from
        // source or the view has another type, so the layout must be set and contain all eleven
        // ids before binding.
        target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.right = Utils.findRequiredViewAsType(source, R.id.right, "field 'right'", TextView.class);
        target.yue = Utils.findRequiredViewAsType(source, R.id.yue, "field 'yue'", TextView.class);
        target.chongzhi = Utils.findRequiredViewAsType(source, R.id.chongzhi, "field 'chongzhi'", Button.class);
        target.baozhengjin = Utils.findRequiredViewAsType(source, R.id.baozhengjin, "field 'baozhengjin'", TextView.class);
        target.linbao = Utils.findRequiredViewAsType(source, R.id.linbao, "field 'linbao'", LinearLayout.class);
        target.jifen = Utils.findRequiredViewAsType(source, R.id.jifen, "field 'jifen'", TextView.class);
        target.linjifen = Utils.findRequiredViewAsType(source, R.id.linjifen, "field 'linjifen'", LinearLayout.class);
        target.yueka = Utils.findRequiredViewAsType(source, R.id.yueka, "field 'yueka'", TextView.class);
        target.linyueka = Utils.findRequiredViewAsType(source, R.id.linyueka, "field 'linyueka'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        MyPackageActivity target = this.target;
        // A second unbind throws here instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to the views; any use of them after
        // unbind gets null.
        target.back = null;
        target.title = null;
        target.right = null;
        target.yue = null;
        target.chongzhi = null;
        target.baozhengjin = null;
        target.linbao = null;
        target.jifen = null;
        target.linjifen = null;
        target.yueka = null;
        target.linyueka = null;
    }
}

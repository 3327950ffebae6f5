/*
 * Binds the activity's annotated view fields by looking up each id in a source view and casting
 * it, then clears them all again on unbind. The one-argument constructor uses the window's decor
 * view as the source, so it must run after the content view has been set. findRequiredViewAsType
 * fails when a view is missing or has the wrong type, and names the field in its message.
 */
package com.fenrimex.team.funnybike.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrimex.team.basetools.view.MyGridView;
import com.fenrimex.team.funnybike.R;

public class ChongzhiActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, so a second unbind call finds null and throws.
     */
    private ChongzhiActivity target;

    @UiThread
    public ChongzhiActivity_ViewBinding(ChongzhiActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ChongzhiActivity_ViewBinding(ChongzhiActivity target, View source) {
        this.target = target;

        target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.etedu = Utils.findRequiredViewAsType(source, R.id.etedu, "field 'etedu'", EditText.class);
        target.weixin = Utils.findRequiredViewAsType(source, R.id.weixin, "field 'weixin'", RadioButton.class);
        target.zhifub = Utils.findRequiredViewAsType(source, R.id.zhifub, "field 'zhifub'", RadioButton.class);
        target.group = Utils.findRequiredViewAsType(source, R.id.group, "field 'group'", RadioGroup.class);
        target.btn = Utils.findRequiredViewAsType(source, R.id.btn, "field 'btn'", Button.class);
        // The tvzhekou field is bound to the view whose id is zhekou, and tv_yingfu (below) to
        // yingfu; the field names and ids differ.
        target.tvzhekou = Utils.findRequiredViewAsType(source, R.id.zhekou, "field 'tvzhekou'", TextView.class);
        target.yingfumoney = Utils.findRequiredViewAsType(source, R.id.yingfumoney, "field 'yingfumoney'", TextView.class);
        target.linyou = Utils.findRequiredViewAsType(source, R.id.linyou, "field 'linyou'", LinearLayout.class);
        target.mgv = Utils.findRequiredViewAsType(source, R.id.mgv, "field 'mgv'", MyGridView.class);
        target.tv_yingfu = Utils.findRequiredViewAsType(source, R.id.yingfu, "field 'tv_yingfu'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChongzhiActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes unbinding one-shot; the resets below then drop the
        // activity's references to its views.
        this.target = null;

        target.back = null;
        target.title = null;
        target.etedu = null;
        target.weixin = null;
        target.zhifub = null;
        target.group = null;
        target.btn = null;
        target.tvzhekou = null;
        target.yingfumoney = null;
        target.linyou = null;
        target.mgv = null;
        target.tv_yingfu = null;
    }
}

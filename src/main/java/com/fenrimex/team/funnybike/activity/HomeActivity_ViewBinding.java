/*
 * Binds 29 view fields of HomeActivity to views found by id under a root view, and clears them
 * again on unbind. The one-argument constructor uses the activity's window decor view as that
 * root, so the layout must already be set when it runs. Every lookup is required: a missing id or
 * a view of another type fails at bind time, and the quoted text names the field in that error.
 * unbind nulls the target before clearing the fields, so a second call throws instead of repeating
 * the work.
 */
package com.fenrimex.team.funnybike.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrimex.team.funnybike.R;

public class HomeActivity_ViewBinding implements Unbinder {
    /**
     * Bound activity; set by the constructor and cleared by unbind, where a null value marks the
     * binding as already released.
     */
    private HomeActivity target;

    @UiThread
    public HomeActivity_ViewBinding(HomeActivity target) {
        // The decor view is the window's top view, so ids anywhere in the activity's content can
        // be reached from it.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HomeActivity_ViewBinding(HomeActivity target, View source) {
        this.target = target;
        // Each assignment writes straight into the activity's field, so those fields must not be
        // private. Lookups run in constructor order, and if one fails, the fields assigned before
        // it stay set.
        target.commonBack = Utils.findRequiredViewAsType(source, R.id.common_back, "field 'commonBack'", ImageView.class);
        target.ivgone = Utils.findRequiredViewAsType(source, R.id.ivgone, "field 'ivgone'", ImageView.class);
        target.commonTitle = Utils.findRequiredViewAsType(source, R.id.common_title, "field 'commonTitle'", TextView.class);
        target.commonRight = Utils.findRequiredViewAsType(source, R.id.common_right, "field 'commonRight'", ImageView.class);
        target.location = Utils.findRequiredViewAsType(source, R.id.location, "field 'location'", LinearLayout.class);
        target.locationimg = Utils.findRequiredViewAsType(source, R.id.locationimg, "field 'locationimg'", ImageView.class);
        target.sao = Utils.findRequiredViewAsType(source, R.id.sao, "field 'sao'", TextView.class);
        target.kefu = Utils.findRequiredViewAsType(source, R.id.kefu, "field 'kefu'", TextView.class);
        target.linsao = Utils.findRequiredViewAsType(source, R.id.linsao, "field 'linsao'", LinearLayout.class);
        target.shoufei = Utils.findRequiredViewAsType(source, R.id.shoufei, "field 'shoufei'", LinearLayout.class);
        target.relate = Utils.findRequiredViewAsType(source, R.id.relate, "field 'relate'", RelativeLayout.class);
        target.relatemap = Utils.findRequiredViewAsType(source, R.id.relatemap, "field 'relatemap'", RelativeLayout.class);
        target.shoufeitv = Utils.findRequiredViewAsType(source, R.id.shoufeitv, "field 'shoufeitv'", TextView.class);
        target.huanche = Utils.findRequiredViewAsType(source, R.id.huanche, "field 'huanche'", TextView.class);
        target.freet = Utils.findRequiredViewAsType(source, R.id.freet, "field 'freet'", TextView.class);
        target.per = Utils.findRequiredViewAsType(source, R.id.per, "field 'per'", TextView.class);
        target.permoney = Utils.findRequiredViewAsType(source, R.id.permoney, "field 'permoney'", TextView.class);
        target.around = Utils.findRequiredViewAsType(source, R.id.around, "field 'around'", TextView.class);
        target.maxmoney = Utils.findRequiredViewAsType(source, R.id.maxmoney, "field 'maxmoney'", TextView.class);
        // The field shoufeibao is bound to id shoufei2, not to an id of its own name, so renaming
        // either side must keep this pairing.
        target.shoufeibao = Utils.findRequiredViewAsType(source, R.id.shoufei2, "field 'shoufeibao'", TextView.class);
        target.looktrip = Utils.findRequiredViewAsType(source, R.id.looktrip, "field 'looktrip'", LinearLayout.class);
        target.miles = Utils.findRequiredViewAsType(source, R.id.miles, "field 'miles'", TextView.class);
        target.minite = Utils.findRequiredViewAsType(source, R.id.minite, "field 'minite'", TextView.class);
        target.carnum = Utils.findRequiredViewAsType(source, R.id.carnum, "field 'carnum'", TextView.class);
        target.money = Utils.findRequiredViewAsType(source, R.id.money, "field 'money'", TextView.class);
        target.tis = Utils.findRequiredViewAsType(source, R.id.tis, "field 'tis'", TextView.class);
        target.ivtis = Utils.findRequiredViewAsType(source, R.id.ivtis, "field 'ivtis'", ImageView.class);
        target.layouttis = Utils.findRequiredViewAsType(source, R.id.layouttis, "field 'layouttis'", LinearLayout.class);
        target.ontrip = Utils.findRequiredViewAsType(source, R.id.ontrip, "field 'ontrip'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first marks the binding as released before the view fields are cleared,
        // which is what makes a repeat call throw above.
        this.target = null;
        // Nulling each field drops the activity's references to its views, so these fields read
        // null afterwards and any code that touches them after unbind must allow for that.
        target.commonBack = null;
        target.ivgone = null;
        target.commonTitle = null;
        target.commonRight = null;
        target.location = null;
        target.locationimg = null;
        target.sao = null;
        target.kefu = null;
        target.linsao = null;
        target.shoufei = null;
        target.relate = null;
        target.relatemap = null;
        target.shoufeitv = null;
        target.huanche = null;
        target.freet = null;
        target.per = null;
        target.permoney = null;
        target.around = null;
        target.maxmoney = null;
        target.shoufeibao = null;
        target.looktrip = null;
        target.miles = null;
        target.minite = null;
        target.carnum = null;
        target.money = null;
        target.tis = null;
        target.ivtis = null;
        target.layouttis = null;
        target.ontrip = null;
    }
}

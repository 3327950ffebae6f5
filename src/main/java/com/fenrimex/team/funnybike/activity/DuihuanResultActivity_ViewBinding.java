/*
 * Connects DuihuanResultActivity's seven view fields (back, title, right, failed, on, look,
 * layoutSucess) to views found by id under a root view. unbind sets those fields back to null and
 * clears its own target. The one-argument constructor uses the activity window's decor view as the
 * root.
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

public class DuihuanResultActivity_ViewBinding implements Unbinder {
  private DuihuanResultActivity target;

  @UiThread
  public DuihuanResultActivity_ViewBinding(DuihuanResultActivity target) {
    // The decor view is the top of the window's hierarchy, so any id from the content layout can
    // be found beneath it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DuihuanResultActivity_ViewBinding(DuihuanResultActivity target, View source) {
    this.target = target;

    // Each lookup checks both the id and the expected class; the quoted field name identifies
    // which field failed when a view is missing or has another type.
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.right = Utils.findRequiredViewAsType(source, R.id.right, "field 'right'", TextView.class);
    target.failed = Utils.findRequiredViewAsType(source, R.id.failed, "field 'failed'", LinearLayout.class);
    target.on = Utils.findRequiredViewAsType(source, R.id.on, "field 'on'", Button.class);
    target.look = Utils.findRequiredViewAsType(source, R.id.look, "field 'look'", Button.class);
    target.layoutSucess = Utils.findRequiredViewAsType(source, R.id.layout_sucess, "field 'layoutSucess'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DuihuanResultActivity target = this.target;
    // Unbinding works once only; target is cleared on the first call, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null stops the activity from keeping references to its views after
    // unbinding.
    target.back = null;
    target.title = null;
    target.right = null;
    target.failed = null;
    target.on = null;
    target.look = null;
    target.layoutSucess = null;
  }
}

/*
 * Butter Knife binding for YiShiMingActivity. Its constructor looks up each view by id under a
 * root view and stores it in the activity's matching field. unbind clears those fields again and
 * can succeed only once per binding.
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

public class YiShiMingActivity_ViewBinding implements Unbinder {
  private YiShiMingActivity target;

  /**
   * Uses the window's decor view as the root, so every bound id is looked up across the whole
   * activity layout.
   */
  @UiThread
  public YiShiMingActivity_ViewBinding(YiShiMingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public YiShiMingActivity_ViewBinding(YiShiMingActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has a
    // different type, so a layout change fails here rather than later.
    target.commonNorightBack = Utils.findRequiredViewAsType(source, R.id.back, "field 'commonNorightBack'", ImageView.class);
    target.commonNorightTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'commonNorightTitle'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.linName = Utils.findRequiredViewAsType(source, R.id.lin_name, "field 'linName'", LinearLayout.class);
    target.id = Utils.findRequiredViewAsType(source, R.id.id, "field 'id'", TextView.class);
    target.linId = Utils.findRequiredViewAsType(source, R.id.lin_id, "field 'linId'", LinearLayout.class);
    target.linPhoto = Utils.findRequiredViewAsType(source, R.id.lin_photo, "field 'linPhoto'", LinearLayout.class);
    target.ivz = Utils.findRequiredViewAsType(source, R.id.ivz, "field 'ivz'", ImageView.class);
    target.ivf = Utils.findRequiredViewAsType(source, R.id.ivf, "field 'ivf'", ImageView.class);
    target.btn = Utils.findRequiredViewAsType(source, R.id.btn, "field 'btn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    YiShiMingActivity target = this.target;
    // A second unbind call fails here, because the first call already cleared the stored target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so this binding no longer refers to the
    // activity.
    this.target = null;

    target.commonNorightBack = null;
    target.commonNorightTitle = null;
    target.name = null;
    target.linName = null;
    target.id = null;
    target.linId = null;
    target.linPhoto = null;
    target.ivz = null;
    target.ivf = null;
    target.btn = null;
  }
}

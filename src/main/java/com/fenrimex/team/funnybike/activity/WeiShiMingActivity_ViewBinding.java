/*
 * Binds WeiShiMingActivity's annotated view fields to views found by id and clears them again on
 * unbind.
 */
package com.fenrimex.team.funnybike.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrimex.team.funnybike.R;

public class WeiShiMingActivity_ViewBinding implements Unbinder {
  private WeiShiMingActivity target;

  @UiThread
  public WeiShiMingActivity_ViewBinding(WeiShiMingActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each field is looked up by id and cast to its declared type; a required lookup fails instead
   * of leaving the field null. Field btn gets the view with id btn_logout.
   */
  @UiThread
  public WeiShiMingActivity_ViewBinding(WeiShiMingActivity target, View source) {
    this.target = target;

    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
    target.linName = Utils.findRequiredViewAsType(source, R.id.lin_name, "field 'linName'", LinearLayout.class);
    target.id = Utils.findRequiredViewAsType(source, R.id.id, "field 'id'", EditText.class);
    target.linId = Utils.findRequiredViewAsType(source, R.id.lin_id, "field 'linId'", LinearLayout.class);
    target.idzheng = Utils.findRequiredViewAsType(source, R.id.idzheng, "field 'idzheng'", ImageView.class);
    target.idfan = Utils.findRequiredViewAsType(source, R.id.idfan, "field 'idfan'", ImageView.class);
    target.linPhoto = Utils.findRequiredViewAsType(source, R.id.lin_photo, "field 'linPhoto'", LinearLayout.class);
    target.btn = Utils.findRequiredViewAsType(source, R.id.btn_logout, "field 'btn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target reference is cleared before the fields, so a second unbind finds null and throws
    // instead of running again.
    WeiShiMingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.title = null;
    target.name = null;
    target.linName = null;
    target.id = null;
    target.linId = null;
    target.idzheng = null;
    target.idfan = null;
    target.linPhoto = null;
    target.btn = null;
  }
}

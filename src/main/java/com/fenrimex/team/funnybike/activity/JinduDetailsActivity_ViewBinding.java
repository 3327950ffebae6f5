/*
 * Fills JinduDetailsActivity's seven view fields by looking up their ids in a root view, and sets
 * them back to null on unbind. The one-argument constructor uses the activity window's decor view
 * as the root. Each lookup carries the field's name as a description, which is used in the error
 * when a view is missing or has another type.
 */
package com.fenrimex.team.funnybike.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrimex.team.funnybike.R;

public class JinduDetailsActivity_ViewBinding implements Unbinder {
  private JinduDetailsActivity target;

  @UiThread
  public JinduDetailsActivity_ViewBinding(JinduDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JinduDetailsActivity_ViewBinding(JinduDetailsActivity target, View source) {
    this.target = target;

    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.title1 = Utils.findRequiredViewAsType(source, R.id.title1, "field 'title1'", TextView.class);
    target.content1 = Utils.findRequiredViewAsType(source, R.id.content1, "field 'content1'", TextView.class);
    target.time1 = Utils.findRequiredViewAsType(source, R.id.time1, "field 'time1'", TextView.class);
    target.content2 = Utils.findRequiredViewAsType(source, R.id.content2, "field 'content2'", TextView.class);
    target.time2 = Utils.findRequiredViewAsType(source, R.id.time2, "field 'time2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    JinduDetailsActivity target = this.target;
    // A second unbind fails here because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.title = null;
    target.title1 = null;
    target.content1 = null;
    target.time1 = null;
    target.content2 = null;
    target.time2 = null;
  }
}

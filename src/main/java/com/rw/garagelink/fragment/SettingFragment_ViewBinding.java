/*
 * ButterKnife view binding for SettingFragment. The constructor finds recyclerView, scanningButton
 * and codeButton by id in the source view and assigns them to the fragment's fields; a missing
 * view or one of another type makes the lookup throw. unbind clears those fields again.
 */
package com.rw.garagelink.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rw.garagelink.R;

public class SettingFragment_ViewBinding implements Unbinder {
  private SettingFragment target;

  @UiThread
  public SettingFragment_ViewBinding(SettingFragment target, View source) {
    this.target = target;

    // The quoted field name is used only in the error message when the lookup fails.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.scanningButton = Utils.findRequiredViewAsType(source, R.id.scanningButton, "field 'scanningButton'", Button.class);
    target.codeButton = Utils.findRequiredViewAsType(source, R.id.codeButton, "field 'codeButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingFragment target = this.target;
    // unbind works once: target is nulled, so a second call throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.scanningButton = null;
    target.codeButton = null;
  }
}

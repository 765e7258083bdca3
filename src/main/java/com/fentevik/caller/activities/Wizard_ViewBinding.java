/*
 * Connects Wizard's annotated fields and click handlers to the views in its layout. The
 * constructor looks up each of the seven views by id, casts it into the matching activity field,
 * keeps its own reference to it, and attaches a click listener that forwards to the matching
 * Wizard method. unbind reverses all of this by clearing the activity fields and detaching the
 * listeners, and it may run only once for each binding.
 */
package com.fentevik.caller.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentevik.caller.R;

public class Wizard_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private Wizard target;

  /**
   * The view references are kept apart from the activity fields so unbind can still detach
   * listeners after clearing those fields.
   */
  private View txtPhonePermissionView;

  private View txtLocationPermissionView;

  private View txtCameraPermissionView;

  private View txtAudioPermissionView;

  private View btnEnablePermissionsView;

  private View txtWhyWeNeedTheseView;

  private View btnCancelView;

  @UiThread
  public Wizard_ViewBinding(Wizard target) {
    // Searches the whole window through the decor view, so setContentView must already have run,
    // as it does in Wizard.onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Wizard_ViewBinding(final Wizard target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id, and the description string names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.txtPhonePermission, "field 'txtPhonePermission' and method 'PHONE'");
    target.txtPhonePermission = Utils.castView(view, R.id.txtPhonePermission, "field 'txtPhonePermission'", TextView.class);
    txtPhonePermissionView = view;
    // The debouncing listener ignores a quick second tap on this view or on any other debounced
    // view until the first click has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.PHONE();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtLocationPermission, "field 'txtLocationPermission' and method 'LOCATION'");
    target.txtLocationPermission = Utils.castView(view, R.id.txtLocationPermission, "field 'txtLocationPermission'", TextView.class);
    txtLocationPermissionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.LOCATION();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtCameraPermission, "field 'txtCameraPermission' and method 'CAMERA'");
    target.txtCameraPermission = Utils.castView(view, R.id.txtCameraPermission, "field 'txtCameraPermission'", TextView.class);
    txtCameraPermissionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.CAMERA();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtAudioPermission, "field 'txtAudioPermission' and method 'AUDIO'");
    target.txtAudioPermission = Utils.castView(view, R.id.txtAudioPermission, "field 'txtAudioPermission'", TextView.class);
    txtAudioPermissionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.AUDIO();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEnablePermissions, "field 'btnEnablePermissions' and method 'enablePermission'");
    target.btnEnablePermissions = Utils.castView(view, R.id.btnEnablePermissions, "field 'btnEnablePermissions'", Button.class);
    btnEnablePermissionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enablePermission();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtWhyWeNeedThese, "field 'txtWhyWeNeedThese' and method 'whyWeNeedThese'");
    target.txtWhyWeNeedThese = Utils.castView(view, R.id.txtWhyWeNeedThese, "field 'txtWhyWeNeedThese'", TextView.class);
    txtWhyWeNeedTheseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.whyWeNeedThese();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'doCancelPermissions'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", TextView.class);
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doCancelPermissions();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Wizard target = this.target;
    // Calling unbind a second time fails instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, every bound view field in Wizard is null, so Wizard code that touches them must
    // not run after unbind.
    target.txtPhonePermission = null;
    target.txtLocationPermission = null;
    target.txtCameraPermission = null;
    target.txtAudioPermission = null;
    target.btnEnablePermissions = null;
    target.txtWhyWeNeedThese = null;
    target.btnCancel = null;

    // Detaching each listener drops the anonymous classes that hold the activity, so the views no
    // longer keep it reachable.
    txtPhonePermissionView.setOnClickListener(null);
    txtPhonePermissionView = null;
    txtLocationPermissionView.setOnClickListener(null);
    txtLocationPermissionView = null;
    txtCameraPermissionView.setOnClickListener(null);
    txtCameraPermissionView = null;
    txtAudioPermissionView.setOnClickListener(null);
    txtAudioPermissionView = null;
    btnEnablePermissionsView.setOnClickListener(null);
    btnEnablePermissionsView = null;
    txtWhyWeNeedTheseView.setOnClickListener(null);
    txtWhyWeNeedTheseView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}

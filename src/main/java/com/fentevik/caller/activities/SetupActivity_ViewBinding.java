/*
 * Connects a SetupActivity to the views under a given root and later disconnects it. The
 * constructor looks up each view by id, stores it in one of the activity's fields, and attaches a
 * click or editor-action listener that forwards to an activity method. Every view that gets a
 * listener is also kept in a private field so that unbind can remove the listener again. unbind
 * may run only once per instance; a second call throws.
 */
package com.fentevik.caller.activities;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentevik.caller.R;

public class SetupActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields and methods are bound; unbind sets it to null, which is how a repeated
   * unbind is detected.
   */
  private SetupActivity target;

  /**
   * Each of these fields holds a view that received a listener, or stays null when the lookup
   * found nothing, so unbind knows what to detach.
   */
  private View view7f0800a0;

  private View view7f0800da;

  private View view7f080102;

  private View view7f080087;

  private View view7f080101;

  private View view7f08003d;

  @UiThread
  public SetupActivity_ViewBinding(SetupActivity target) {
    // Searches the whole window for every id, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetupActivity_ViewBinding(final SetupActivity target, View source) {
    this.target = target;

    View view;
    view = source.findViewById(R.id.imgCountryFlag);
    target.imgCountryFlag = Utils.castView(view, R.id.imgCountryFlag, "field 'imgCountryFlag'", ImageView.class);
    // A listener is attached only when the view exists; otherwise the reference stays null and
    // unbind skips it.
    if (view != null) {
      view7f0800a0 = view;
      // The debouncing wrapper drops a click that arrives straight after another debounced click,
      // so rapid taps do not run onClickCountryFlag twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickCountryFlag();
        }
      });
    }
    view = source.findViewById(R.id.phoneNumber);
    target.phoneNumberField = Utils.castView(view, R.id.phoneNumber, "field 'phoneNumberField'", EditText.class);
    if (view != null) {
      view7f0800da = view;
      ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
          // The activity's return value is passed back unchanged, so the activity decides whether
          // the editor action counts as handled.
          return target.onClickPhoneNumber(p0, p1, p2);
        }
      });
    }
    // Optional lookup with no listener, so no reference is kept for unbind.
    target.txtFlagISOIcon = Utils.findOptionalViewAsType(source, R.id.txtFlagIsoCode, "field 'txtFlagISOIcon'", TextView.class);
    view = source.findViewById(R.id.setupCode);
    target.setupCodeTxt = Utils.castView(view, R.id.setupCode, "field 'setupCodeTxt'", EditText.class);
    if (view != null) {
      view7f080102 = view;
      ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
          return target.onSetupCodeEditorAction(p0, p1, p2);
        }
      });
    }
    target.edtPhonePreview = Utils.findOptionalViewAsType(source, R.id.edtPhonePreview, "field 'edtPhonePreview'", EditText.class);
    // This button only gets a click listener; no activity field receives it.
    view = source.findViewById(R.id.getSetupCodeButton);
    if (view != null) {
      view7f080087 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.getSetupCode();
        }
      });
    }
    view = source.findViewById(R.id.setupButton);
    if (view != null) {
      view7f080101 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.setupAttempt(p0);
        }
      });
    }
    view = source.findViewById(R.id.btnResend);
    if (view != null) {
      view7f08003d = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.gotoPhone(p0);
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    SetupActivity target = this.target;
    // The target is cleared before anything else so that any later call fails fast instead of
    // touching a released activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's view references so the views are not reached through the activity after
    // unbinding.
    target.imgCountryFlag = null;
    target.phoneNumberField = null;
    target.txtFlagISOIcon = null;
    target.setupCodeTxt = null;
    target.edtPhonePreview = null;

    // The anonymous listeners capture the activity, so each one is removed before the stored view
    // reference is dropped.
    if (view7f0800a0 != null) {
      view7f0800a0.setOnClickListener(null);
      view7f0800a0 = null;
    }
    if (view7f0800da != null) {
      ((TextView) view7f0800da).setOnEditorActionListener(null);
      view7f0800da = null;
    }
    if (view7f080102 != null) {
      ((TextView) view7f080102).setOnEditorActionListener(null);
      view7f080102 = null;
    }
    if (view7f080087 != null) {
      view7f080087.setOnClickListener(null);
      view7f080087 = null;
    }
    if (view7f080101 != null) {
      view7f080101.setOnClickListener(null);
      view7f080101 = null;
    }
    if (view7f08003d != null) {
      view7f08003d.setOnClickListener(null);
      view7f08003d = null;
    }
  }
}

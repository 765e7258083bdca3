package com.fentevik.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatButton;

import com.fentevik.caller.R;

/**
 * Button that draws a circular outline with a tinted icon above its text, built as a two-layer
 * drawable.
 */
public class RoundImageButton extends AppCompatButton {
  private Drawable buttonIcon;
  private int iconColor;
  private LayerDrawable layerDrawable;




  public RoundImageButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The plain background is cleared; the circle is drawn as the top compound drawable instead.
    setBackgroundColor(Color.TRANSPARENT);

    // Without attrs, layerDrawable stays null and setIcon would throw.
    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageButton);

      GradientDrawable background = (GradientDrawable) getResources().getDrawable(R.drawable.circle_background);
      buttonIcon = a.getDrawable(R.styleable.RoundImageButton_buttonIcon);
      iconColor = a.getColor(R.styleable.RoundImageButton_iconColor, Color.WHITE);
      int backgroundColor = a.getColor(R.styleable.RoundImageButton_circleColor, Color.WHITE);

      if (buttonIcon != null) {
        // Mutated so tinting does not change the shared drawable used by other views.
        buttonIcon.mutate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          buttonIcon.setTint(iconColor);
        } else {
          buttonIcon.mutate().setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
      }

      // Mutated so the stroke colour applies only to this button's copy of the shared circle.
      background.mutate();
      background.setStroke(2, backgroundColor);

      layerDrawable = new LayerDrawable(new Drawable[]{background, buttonIcon});
      // Layer index 1 is the icon; the id 1 lets setIcon swap it later.
      layerDrawable.setId(1, 1);

      setCompoundDrawablesWithIntrinsicBounds(null, layerDrawable, null, null);

      a.recycle();
    }
  }

  public void setIcon(@DrawableRes int icon){
    buttonIcon = getResources().getDrawable(icon);
    buttonIcon.mutate();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      buttonIcon.setTint(iconColor);
    } else {
      buttonIcon.mutate().setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
    }

    // Replaces only the icon layer, keeping the circle and its stroke colour.
    layerDrawable.setDrawableByLayerId(1, buttonIcon);
    layerDrawable.invalidateDrawable(layerDrawable);
  }
}

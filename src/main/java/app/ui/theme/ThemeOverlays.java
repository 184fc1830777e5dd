/*
 * Wraps a view's context in the style named by its themeOverlay attribute, then layers the theme
 * from its android:theme or theme attribute over it.
 */
package app.ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import app.res.R;

public abstract class ThemeOverlays {
  private static final int[] THEME_ATTRS = new int[] {android.R.attr.theme, R.attr.theme};
  private static final int[] APPEARANCE_ATTRS = new int[] {R.attr.themeOverlay};

  // Prefers android:theme, falls back to the second theme attribute.
  private static int readThemeResource(Context context, AttributeSet attributeSet) {
    // Indexes 0 and 1 follow THEME_ATTRS; 0 means the attribute is absent.
    TypedArray typedArray = context.obtainStyledAttributes(attributeSet, THEME_ATTRS);
    int themeId = typedArray.getResourceId(0, 0);
    int overlayId = typedArray.getResourceId(1, 0);
    typedArray.recycle();
    return themeId == 0 ? overlayId : themeId;
  }

  private static int readStyleResource(
      Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
    TypedArray typedArray =
        context.obtainStyledAttributes(attributeSet, APPEARANCE_ATTRS, defStyleAttr, defStyleRes);
    int theme = typedArray.getResourceId(0, 0);
    typedArray.recycle();
    return theme;
  }

  public static Context wrapWithOverlay(
      Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
    int styleId = readStyleResource(context, attributeSet, defStyleAttr, defStyleRes);
    // With no style set, or a context already themed with that exact style, the original context
    // comes back, so overlays do not stack.
    boolean alreadyWrapped =
        context instanceof ContextThemeWrapper
            && ((ContextThemeWrapper) context).getThemeResId() == styleId;
    if (styleId == 0 || alreadyWrapped) {
      return context;
    }

    Context wrapped = new ContextThemeWrapper(context, styleId);
    int overlayId = readThemeResource(context, attributeSet);
    if (overlayId != 0) {
      // force true lets the view's own theme override values the overlay style already set.
      wrapped.getTheme().applyStyle(overlayId, true);
    }
    return wrapped;
  }
}

package com.meltador.android.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.meltador.android.util.AndroidUtilities;

/**
 * A RelativeLayout that tells its delegate, on every layout, how tall the soft keyboard is: the
 * part of the window's root below the status bar that the visible display frame does not cover
 * (0 when no keyboard is shown).
 */
public class SizeNotifierRelativeLayout extends RelativeLayout {

    public interface SizeNotifierRelativeLayoutDelegate {
        void onSizeChanged(int keyboardHeight);
    }

    public SizeNotifierRelativeLayoutDelegate delegate;
    private final Rect visibleFrame = new Rect();

    public SizeNotifierRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (delegate != null) {
            getWindowVisibleDisplayFrame(visibleFrame);
            int usableHeight = getRootView().getHeight() - AndroidUtilities.statusBarHeight;
            delegate.onSizeChanged(Math.max(0, usableHeight - visibleFrame.height()));
        }
    }
}

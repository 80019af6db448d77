/*
 * Template for dialogs. Subclasses supply the content view, bind its children, and choose the
 * window size and whether it is fullscreen. onCreate applies these in that order.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog built from createContentView(). onCreate runs inside the first show(), so the views are
 * bound by the time show() returns.
 */
public abstract class BaseDialog extends Dialog {
    public Context context;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
    }

    public abstract Size getDialogSize();

    public abstract boolean isFullScreen();

    public abstract View createContentView();

    public abstract void bindViews(View contentView);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = createContentView();
        setContentView(contentView);
        bindViews(contentView);
        Window window = getWindow();
        if (isFullScreen()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Applied last so the window takes these dimensions instead of wrapping its content;
        // setLayout accepts pixels or the LayoutParams size constants.
        Size size = getDialogSize();
        window.setLayout(size.getWidth(), size.getHeight());
    }
}

/*
 * A dialog whose only content is a platform ProgressBar spinner; a touch outside does not close
 * it.
 */
package bravevex.lonicerabook.widget;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * A spinner without text.
 */
public class WaitDialog extends BaseDialog {

    public WaitDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        setCanceledOnTouchOutside(false);
    }
}

/*
 * Dialog that only forwards its context and theme to Dialog.
 */
package org.renbenex.medtracker.view;

import android.app.Dialog;
import android.content.Context;

public class MTMessageDialog extends Dialog {
    public MTMessageDialog(Context context, int theme) {
        super(context, theme);
    }
}

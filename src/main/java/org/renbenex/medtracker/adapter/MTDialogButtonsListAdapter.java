/*
 * Turns a list of dialog button descriptions into row views for a dialog's button list. Each row
 * is built by MTDialogViewBuilderFactory from the button's type, text and action, together with
 * the dismisser, so a button can close its dialog. Views are created anew for every call and the
 * recycled view is not reused.
 */
package org.renbenex.medtracker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import org.renbenex.medtracker.dialog.MTDialogButton;
import org.renbenex.medtracker.dialog.MTDialogManager;
import org.renbenex.medtracker.dialog.MTDialogViewBuilderFactory;

public class MTDialogButtonsListAdapter extends BaseAdapter {
    private Context mContext;
    private List<MTDialogButton> dialogButtons;
    /**
     * Passed to every built button view so that button can close its dialog.
     */
    private MTDialogManager.MTDialogDismisser mDismisser;

    public MTDialogButtonsListAdapter(Context context, List<MTDialogButton> dialogButtons, MTDialogManager.MTDialogDismisser dismisser) {
        this.mContext = context;
        this.dialogButtons = dialogButtons;
        this.mDismisser = dismisser;
    }

    @Override
    public int getCount() {
        return dialogButtons.size();
    }

    @Override
    public Object getItem(int i) {
        return dialogButtons.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, so ids do not tell the buttons apart.
        return 0;
    }

    /**
     * The incoming recycled view is ignored and a fresh button view is built for each position.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MTDialogButton button = (MTDialogButton) getItem(i);
        MTDialogButton.MButtonType buttonType = button.getButtonType();
        return MTDialogViewBuilderFactory.getDialogButtonView(mContext, buttonType, button.getButtonText(), button.getButtonAction(), mDismisser);
    }
}

package bravevex.lonicerabook.activity.budget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.widget.EditValueDialog;

/**
 * Typed entry of the budget amount. The argument "amount" (whole units) fills the field, and the
 * value entered goes to the target BudgetEditorDialog, which clamps it.
 */
public class BudgetSetValueDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditValueDialog dialog = new EditValueDialog((BaseActivity) getActivity());
        dialog.setValue(getArguments().getLong("amount"), 0);
        dialog.setOnSetValueLisenter(new EditValueDialog.OnSetValueLisenter() {
            @Override
            public void onSetValue(double value) {
                ((BudgetEditorDialog) getTargetFragment()).setBudgetValue((long) value);
            }
        });
        return dialog;
    }
}

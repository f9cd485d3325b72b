/*
 * Small progress dialog that outside taps do not close. setMessage looks up the text view from the
 * layout set in the constructor and returns the dialog, so showProgress can chain it.
 */
package com.selrovan.usersdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.selrovan.usersdk.utils.ResourceUtils;

public class ProgressDialog extends Dialog {
    public ProgressDialog(Context context) {
        super(context, ResourceUtils.getStyleResId(context, "YYHProgressDialog"));
        setContentView(ResourceUtils.getLayoutResId(context, "yyh_dialog_progress"));
        setCanceledOnTouchOutside(false);
    }

    public ProgressDialog setMessage(String message) {
        TextView msg = (TextView) findViewById(ResourceUtils.getIdResId(getContext(), "yyh_dialog_msg"));
        msg.setText(message);
        return this;
    }
}

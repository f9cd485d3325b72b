/*
 * Shows a dialog whose content text, when tapped, opens the account center page from the stored
 * activity and then closes the dialog. Unlike the other dialogs here, it takes no orientation,
 * always uses the dialog layout parameters and stays cancelable.
 */
package com.selrovan.usersdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selrovan.usersdk.account.AccountManager;
import com.selrovan.usersdk.utils.DisplayUtils;
import com.selrovan.usersdk.utils.ResourceUtils;

public class PersonalDialog extends Dialog {
    /**
     * Kept so the tap handler can start the page from the activity that created the dialog.
     */
    private Activity activity;

    public PersonalDialog(Activity activity) {
        super(activity, ResourceUtils.getStyleResId(activity, "YYHAlertDialog"));

        this.activity = activity;
        addContentView(createView(), DisplayUtils.createDialogLayoutParams(activity));
    }

    private View createView() {
        View view = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutResId(getContext(), "yyh_widget_personal_dialog"), null);
        TextView textView = (TextView) view.findViewById(ResourceUtils.getIdResId(getContext(), "yyh_dialog_content"));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountManager.startAccountCenterPage(activity, 2, 1);
                dismiss();
            }
        });
        return view;
    }
}

/*
 * Wraps a WidgetYYHFormView in a dialog that back presses and outside taps do not close. Its
 * title, button text and help view depend on the usage code passed in. The same code goes to the
 * form view, which validates its own fields. The submit button passes the button and the form to
 * the OnSubmitListener only when a listener is set and the form reports itself valid. Submitting
 * never dismisses the dialog, so closing it after a successful submit is up to the listener.
 */
package com.selrovan.usersdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovan.usersdk.utils.DisplayUtils;
import com.selrovan.usersdk.utils.ResourceUtils;
import com.selrovan.usersdk.widget.WidgetYYHFormView;

public class FormDialog extends Dialog {
    private OnSubmitListener callback;
    /**
     * Stored before createView runs, because createView reads it.
     */
    private int type;

    public FormDialog(Activity activity, int usage, int orientation) {
        super(activity, ResourceUtils.getStyleResId(activity, "YYHAlertDialog"));
        this.type = usage;

        if (orientation == 0) {
            addContentView(createView(), DisplayUtils.createPopupLayoutParams(activity));
        } else {
            addContentView(createView(), DisplayUtils.createDialogLayoutParams(activity));
        }

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public FormDialog setCallback(OnSubmitListener callback) {
        this.callback = callback;
        return this;
    }

    private View createView() {
        View content = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutResId(getContext(), "yyh_widget_dialog"), null);
        final WidgetYYHFormView formView = (WidgetYYHFormView) content.findViewById(ResourceUtils.getIdResId(getContext(), "yyh_dialog_set_content"));
        Button submitButton = (Button) content.findViewById(ResourceUtils.getIdResId(getContext(), "yyh_dialog_submit"));
        TextView titleText = (TextView) content.findViewById(ResourceUtils.getIdResId(getContext(), "page_title"));
        ImageView closeView = (ImageView) content.findViewById(ResourceUtils.getIdResId(getContext(), "iv_close"));
        TextView qq =  (TextView) content.findViewById(ResourceUtils.getIdResId(getContext(), "yyh_account_help_qq"));

        // Only codes 7, 4, 3, 5 and 8 change the texts. 7 titles the form for verifying the
        // original phone and is the only one that shows the help view; 4 is for binding a new
        // phone. Any other code keeps the layout's own title, button text and help visibility.
        if (type == 7) {
            titleText.setText("验证原手机号");
            submitButton.setText("");
            qq.setVisibility(View.VISIBLE);
        }else if(type == 4){
            titleText.setText("绑定新手机号");
            submitButton.setText("");
            qq.setVisibility(View.GONE);
        }else if(type == 3){
            titleText.setText("");
            submitButton.setText("");
            qq.setVisibility(View.GONE);
        }else if(type == 5){
            titleText.setText("");
            submitButton.setText("");
            qq.setVisibility(View.GONE);
        }else if(type == 8){
            titleText.setText("");
            submitButton.setText("");
            qq.setVisibility(View.GONE);
        }

        formView.setUseType(type);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing listener or an invalid form makes the click do nothing.
                if (FormDialog.this.callback != null && formView.isValidForUseType()) {
                    FormDialog.this.callback.onSubmit(v, formView);
                }
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        return content;
    }

    /**
     * Receives the clicked button and the form view, so the caller can read the entered values
     * from the form.
     */
    public interface OnSubmitListener {
        void onSubmit(View submitButton, WidgetYYHFormView formView);
    }
}

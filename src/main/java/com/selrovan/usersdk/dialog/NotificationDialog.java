/*
 * Shows a notice with a title, HTML content and an optional link; back presses and outside taps do
 * not close it, only the close icon does. The type passed in controls the checkbox: 10200 hides
 * it, and 10100 saves its state to preferences on close. The setters return the dialog for
 * chaining and use views that createView finds during construction.
 */
package com.selrovan.usersdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovan.usersdk.account.PreferenceStore;
import com.selrovan.usersdk.utils.DisplayUtils;
import com.selrovan.usersdk.utils.ResourceUtils;
import com.yyh.sdk.YYHSDKAPI;

public class NotificationDialog extends Dialog {
     private int type;
     private TextView titleView;
     private TextView contentView;
     private TextView linkView;

    public NotificationDialog(Activity activity, int type) {
        this(activity, type, YYHSDKAPI.cpInfo.orientation);
    }

    public NotificationDialog(Activity activity, int type, int orientation) {
        super(activity, ResourceUtils.getStyleResId(activity, "YYHAlertDialog"));

        this.type = type;

        if (orientation == 0) {
            addContentView(createView(), DisplayUtils.createPopupLayoutParams(activity));
        } else {
            addContentView(createView(), DisplayUtils.createDialogLayoutParams(activity));
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private View createView() {
        View view = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutResId(getContext(), "yyh_widget_notification_dialog"), null);

         final ImageView close = (ImageView) view.findViewById(ResourceUtils.getIdResId(getContext(), "iv_close"));
         this.contentView = (TextView) view.findViewById(ResourceUtils.getIdResId(getContext(), "yyh_dialog_content"));
         this.titleView = (TextView) view.findViewById(ResourceUtils.getIdResId(getContext(), "page_title"));
         this.linkView = (TextView) view.findViewById(ResourceUtils.getIdResId(getContext(), "yyh_dialog_link"));
         final CheckBox noMoreCheckBox = (CheckBox) view.findViewById(ResourceUtils.getIdResId(getContext(), "yyh_dialog_ckbnomorealert"));

        // Makes links inside the HTML that setContent supplies respond to taps.
        this.contentView.setMovementMethod(LinkMovementMethod.getInstance());

        if (type == 10200) {
            noMoreCheckBox.setVisibility(View.GONE);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only type 10100 stores anything. The saved flag is the inverse of the checkbox,
                // so ticking it saves false and leaving it unticked saves true.
                if (type == 10100) {
                    PreferenceStore.putBoolean(
                            getContext(),
                            "key_if_show_cp_notification_dialog",
                            !noMoreCheckBox.isChecked()
                    );
                }

                dismiss();
            }
        });

        return view;
    }


    public NotificationDialog setTitle(String title) {
        this.titleView.setText(title);
        return this;
    }

    /**
     * Parses the text as HTML, so tags become formatting instead of showing as text.
     */
    public NotificationDialog setContent(String content) {
        this.contentView.setText(Html.fromHtml(content));
        return this;
    }

    /**
     * A null or empty link leaves the link view as the layout defines it. Otherwise the view is
     * made visible, filled with the link, and given the full Linkify mask and a link movement
     * method.
     */
    public NotificationDialog setLink(String link)
    {
        if (!TextUtils.isEmpty(link)) {
            this.linkView.setVisibility(View.VISIBLE);
            this.linkView.setText(link);
            this.linkView.setAutoLinkMask(Linkify.ALL);
            this.linkView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        return this;
    }
}

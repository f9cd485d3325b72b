/*
 * Shows a message and a button that opens a fixed web page in a browser and then closes the
 * dialog. Callers set the message and button text after construction; the views already exist
 * because createView runs in the constructor. Back presses and outside taps do not close it, so it
 * ends through the close icon or the button.
 */
package com.selrovan.usersdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrovan.usersdk.utils.DisplayUtils;
import com.selrovan.usersdk.utils.GlobalUtils;
import com.selrovan.usersdk.utils.ResourceUtils;

import java.util.List;

public class ThirdLoginDialog extends Dialog {
    private Button submitButton;
    private TextView messageView;

    private Activity activity;

    public ThirdLoginDialog(Activity activity, int orientation) {
        super(activity, ResourceUtils.getStyleResId(activity, "YYHAlertDialog"));

        this.activity = activity;

        if (orientation == 0) {
            addContentView(createView(), DisplayUtils.createPopupLayoutParams(activity));
        } else {
            addContentView(createView(), DisplayUtils.createDialogLayoutParams(activity));
        }
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private View createView() {
        View view = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutResId(getContext(), "yyh_dialog_third_login"), null);

        view.findViewById(ResourceUtils.getIdResId(getContext(), "iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        messageView = (TextView) view.findViewById(ResourceUtils.getIdResId(getContext(), "tv_message"));
        submitButton = (Button) view.findViewById(ResourceUtils.getIdResId(getContext(), "btn_submit"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.store.example/"));

                // The dialog closes whether or not the browser started; a failure only adds a
                // toast.
                boolean started = openBrowser(activity, intent);

                if (!started) {
                    GlobalUtils.showToast(activity, "无法打开浏览器下载最新版示例商店客户端");
                }

                dismiss();
            }
        });

        return view;
    }


    /**
     * Returns true only when at least one activity resolves the intent and starting it does not
     * throw ActivityNotFoundException. The only caller passes the stored activity, so the new-task
     * flag is not added there.
     */
    private boolean openBrowser(Context context, Intent browserIntent) {
        if (!(context instanceof Activity)) {
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        List<ResolveInfo> installedBrowsers = context.getPackageManager().queryIntentActivities(browserIntent, 0);

        if (installedBrowsers != null && installedBrowsers.size() > 0) {
            try {
                context.startActivity(browserIntent);
                return true;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Both setters use views found in createView, which the constructor has already run.
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setButtonText(String buttonText) {
        submitButton.setText(buttonText);
    }


}

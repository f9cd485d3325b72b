/*
 * Chainable wrapper around a plain Dialog. builder inflates the given layout and creates an
 * untitled dialog. The setters fill the title, message, list, input and buttons found by fixed ids
 * in that layout, and show and dismiss drive the dialog. builder must be called before any other
 * method, since they all use the view and dialog it creates.
 */
package rentebex.activitys;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import rentebex.baseframe.kengsdk.R;
import rentebex.listeners.DialogListener;

/**
 * SDK弹窗：builder(布局)生成内容，按需填入标题、内容、列表、输入框和按钮后show()
 */
public class AlertDialog {

	protected Context mContext;
	protected Dialog mDialog;
	//当前弹窗内容
	protected View currentView;

	public AlertDialog(Context context) {
		mContext = context;
	}

	public AlertDialog builder(int res) {
		// Inflated without a parent because setContentView gives the view its place in the dialog.
		currentView = LayoutInflater.from(mContext).inflate(res, null);
		mDialog = new Dialog(mContext);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(currentView);
		return this;
	}

	public AlertDialog setTitle(String title) {
		((TextView) currentView.findViewById(R.id.rentebex_dialog_title)).setText(title);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		((TextView) currentView.findViewById(R.id.rentebex_dialog_msg)).setText(msg);
		return this;
	}

	public AlertDialog setList(ArrayList<String> list) {
		ListView listView = (ListView) currentView.findViewById(R.id.rentebex_dialog_list);
		listView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, list));
		// The list is made visible only here, once it has an adapter.
		listView.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setEditHint(String hint) {
		EditText edit = (EditText) currentView.findViewById(R.id.rentebex_dialog_edit);
		edit.setHint(hint);
		edit.setVisibility(View.VISIBLE);
		return this;
	}

	public String getEditMsg() {
		// Reads the current input text; the view survives dismiss, so this also works inside
		// onSure.
		return ((EditText) currentView.findViewById(R.id.rentebex_dialog_edit)).getText().toString();
	}

	/**
	 * 确定按钮：关闭弹窗后回调onSure
	 */
	public AlertDialog setSureButton(String text, final DialogListener listener) {
		Button button = (Button) currentView.findViewById(R.id.rentebex_dialog_sure);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before the callback lets onSure open another dialog or read the input
				// while this one is no longer showing.
				dismiss();
				if (listener != null) {
					listener.onSure(AlertDialog.this);
				}
			}
		});
		return this;
	}

	/**
	 * 取消按钮：text为null时不显示；关闭弹窗后回调onChannel
	 */
	public AlertDialog setCancelButton(String text, final DialogListener listener) {
		Button button = (Button) currentView.findViewById(R.id.rentebex_dialog_cancel);
		// A null label hides the button and leaves it without a handler.
		if (text == null) {
			button.setVisibility(View.GONE);
			return this;
		}
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onChannel();
				}
			}
		});
		return this;
	}

	public AlertDialog show() {
		mDialog.show();
		return this;
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}

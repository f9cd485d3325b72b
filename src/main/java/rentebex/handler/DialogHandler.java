/*
 * Builds SDK dialogs on AlertDialog with a shared layout, using the context Utils.getContext()
 * returns at call time. The instance exists only after initAppliction, and getInstance returns
 * null before that. Every variant ends in create plus chained setters and show, and returns the
 * dialog it showed.
 */
package rentebex.handler;

import java.util.ArrayList;

import rentebex.activitys.AlertDialog;
import rentebex.baseframe.kengsdk.R;
import rentebex.listeners.DialogListener;
import rentebex.utils.Utils;

/**
 * SDK弹窗：消息、列表、单按钮、确认、输入框，弹在当前页面（Utils.getContext()）上
 */
public class DialogHandler {

	private static DialogHandler mInstance;

	public static void initAppliction() {
		// Each call replaces the instance with a new one.
		mInstance = new DialogHandler();
	}

	public static DialogHandler getInstance() {
		return mInstance;
	}

	private AlertDialog create(String title) {
		return new AlertDialog(Utils.getContext()).builder(R.layout.rentebex_alertdialog).setTitle(title);
	}

	//消息弹窗
	public AlertDialog showDialog(String title, String msg) {
		// Uses the sure string as the only button, with no listener.
		return showDialog(title, msg, Utils.getContext().getString(R.string.rentebex_dialog_sure), null);
	}

	//列表弹窗
	public AlertDialog showDialog(String title, ArrayList<String> list) {
		// The list dialog passes null text and a null listener to the cancel button.
		return create(title).setList(list)
				.setSureButton(Utils.getContext().getString(R.string.rentebex_dialog_sure), null)
				.setCancelButton(null, null).show();
	}

	//确认弹窗
	public AlertDialog showDialog(String title, String msg, String sure, String cancel, DialogListener listener) {
		return create(title).setMsg(msg).setSureButton(sure, listener).setCancelButton(cancel, listener).show();
	}

	//单按钮弹窗
	public AlertDialog showDialog(String title, String msg, String button, DialogListener listener) {
		// Passes null as the cancel text to the confirm variant.
		return showDialog(title, msg, button, null, listener);
	}

	//输入框弹窗
	public AlertDialog showEditDialog(String title, String hint, String sure, String cancel, DialogListener listener) {
		return create(title).setEditHint(hint).setSureButton(sure, listener).setCancelButton(cancel, listener).show();
	}
}

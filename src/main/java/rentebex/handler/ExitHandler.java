/*
 * Asks for confirmation. On confirm it finishes the current Activity and kills the process; on
 * cancel it only logs.
 */
package rentebex.handler;

import android.app.Activity;

import rentebex.activitys.AlertDialog;
import rentebex.listeners.DialogListener;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 游戏退出：确认后关闭当前页面并结束进程
 */
public class ExitHandler {

	public void exit() {
		DialogHandler.getInstance().showDialog("退出游戏", "确定要退出游戏吗？", "退出", "取消", new DialogListener() {
			@Override
			public void onSure(AlertDialog dialog) {
				ZLog.log("游戏退出");
				((Activity) Utils.getContext()).finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}

			@Override
			public void onChannel() {
				ZLog.log("取消退出");
			}
		});
	}
}

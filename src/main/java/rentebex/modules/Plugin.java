/*
 * Extension plug-in that is initialised with a result listener, then invoked by call name with any
 * number of string parameters.
 */
package rentebex.modules;

import rentebex.listeners.CommonCallListener;

/**
 * 拓展插件
 */
public abstract class Plugin {

	public abstract void onInit(CommonCallListener listener);

	/**
	 * 游戏通过PluginHandler.call调用插件
	 * @param name 调用名
	 * @param params 参数
	 */
	public abstract void call(String name, String... params);
}

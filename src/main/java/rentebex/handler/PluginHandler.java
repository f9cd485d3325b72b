/*
 * Loads plugin names from an assets config, has the factory create the plugins, and forwards named
 * calls to every plugin. The constructor must run before initAppliction, and init must run before
 * call has any effect.
 */
package rentebex.handler;

import rentebex.config.PluginConfig;
import rentebex.factorys.PluginFactory;
import rentebex.modules.Plugin;

/**
 * 拓展插件管理：插件配置来自assets
 */
public class PluginHandler {

	private static PluginHandler mInstance;

	//插件名-插件类名（assets）
	public PluginConfig config;

	public PluginHandler() {
		mInstance = this;
	}

	public static PluginHandler getInstance() {
		return mInstance;
	}

	public static void initAppliction() {
		mInstance.config = new PluginConfig("rentebex_plugin.json");
	}

	/**
	 * 创建配置中的各插件
	 */
	public void init() {
		PluginFactory.init();
		PluginFactory.initPlugin(config.getPluginNames());
	}

	/**
	 * 把调用交给每个插件
	 */
	public void call(String name, String... params) {
		// Before the factory holds any plugins, calls are dropped silently.
		if (PluginFactory.getPlugins() == null) {
			return;
		}
		for (Plugin plugin : PluginFactory.getPlugins().values()) {
			plugin.call(name, params);
		}
	}
}

/*
 * Loads the plugin-name to class-name table from an assets file through PayConfig.readClassMap,
 * keeping file order; unlike in PayConfig, the map belongs to each instance.
 */
package rentebex.config;

import java.util.Map;

/**
 * 拓展插件配置：assets中插件名到插件类名的映射 {"Plugin":[{"name":..,"class":..}]}
 */
public class PluginConfig {

	private Map<String, String> _pluginClasses;

	public PluginConfig(String assetsFile) {
		_pluginClasses = PayConfig.readClassMap(assetsFile, "Plugin");
	}

	public String getPluginClassName(String name) {
		return _pluginClasses.get(name);
	}

	public String[] getPluginNames() {
		return _pluginClasses.keySet().toArray(new String[0]);
	}
}

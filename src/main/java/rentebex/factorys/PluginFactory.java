/*
 * Creates plugins by reflection from platform names that PluginHandler's config maps to class
 * names, and stores them by class name after starting each with the common call listener. init
 * must run before initPlugin so the map exists. Plugins that implement ActivityLifeCycle are also
 * registered with ActivityLifeCycleHandler. Missing or unbuildable classes are logged and skipped.
 */
package rentebex.factorys;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rentebex.core.KengSDKEvents;
import rentebex.handler.ActivityLifeCycleHandler;
import rentebex.handler.PluginHandler;
import rentebex.interfaces.ActivityLifeCycle;
import rentebex.modules.Plugin;
import rentebex.utils.SDKUtils;
import rentebex.utils.ZLog;

public class PluginFactory {

	private static Map<String, Plugin> _pluginmap;

	public static void init()
	{
		_pluginmap = new HashMap<String, Plugin>();
	}
	
	private static void initPlugin(String className,Plugin plugin)
	{
		if (plugin == null)
		{
			return;
		}

		// Stored before onInit, so getPluginFormClass finds the plugin during its own
		// initialization; the same class name replaces the earlier entry.
		_pluginmap.put(className, plugin);
		plugin.onInit(KengSDKEvents._getCommonCallListener());
	}

	public static Plugin getPluginFormClass(String className)
	{
		return _pluginmap.containsKey(className)?_pluginmap.get(className):null;			
	}

	public static void initPlugin(String[] pluginPlatfromNames)
	{
		ZLog.log("开始初始插件");
		if (pluginPlatfromNames == null)
		{
			return;
		}
		
		for(int i = 0;i< pluginPlatfromNames.length;i++) {
			String pluginPlatfromName = pluginPlatfromNames[i];
			// The config comes from the PluginHandler instance, so that handler must exist before
			// this loop runs; names without a mapped class are skipped.
			String className = PluginHandler.getInstance().config.getPluginClassName(pluginPlatfromName);
			ZLog.log("初始化:" + pluginPlatfromName + ":" + className);
			if (className == null)
			{
				continue;
			}
			
			ZLog.log("开始初始化拓展插件：" + className);
			//初始化
			Plugin plugin = newPluginInstance(className);
			initPlugin(className, plugin);
			if (plugin != null)
			{
				if (plugin instanceof ActivityLifeCycle)
				{
					ActivityLifeCycleHandler.getInstance().addActivityLifeCycle((ActivityLifeCycle)plugin);
				}
			}
		}
	}

	public static Plugin newPluginInstance(String fullClassName){
		Plugin plugin = null;

		try {
			Class<?> pluginClass = Class.forName(fullClassName);
			try {
				// Calls the public constructor with no arguments. A class without one is logged and
				// null is returned.
				plugin = (Plugin)pluginClass.getConstructor().newInstance();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			ZLog.log("拓展插件类不存在：" + fullClassName);
		}

		// Null after any caught failure, so initPlugin skips registration.
		return plugin;
	}

	public static ArrayList<String> getInstanceArrayList() {
		return SDKUtils.mapToArrayList(_pluginmap);
	}

	/**
	 * Returns the map itself, so callers see later registrations, and any change they make alters
	 * what getPluginFormClass returns.
	 */
	public static Map<String, Plugin> getPlugins(){
		return _pluginmap;
	}
	
}

/*
 * Creates ApplicationInit objects by reflection from fully qualified class names, stores them in a
 * map keyed by that name, and starts each one with the common call listener. initAppliction must
 * run first, because it creates the map. Created objects that also implement ActivityLifeCycle are
 * registered with ActivityLifeCycleHandler, so they receive the activity callbacks KengSDK
 * forwards. A class that is missing or cannot be built is logged and produces null, which is then
 * skipped.
 */
package rentebex.factorys;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rentebex.core.KengSDKEvents;
import rentebex.handler.ActivityLifeCycleHandler;
import rentebex.interfaces.ActivityLifeCycle;
import rentebex.modules.ApplicationInit;
import rentebex.utils.SDKUtils;
import rentebex.utils.ZLog;

/**
 * Applicaton初始化工厂
 */
public class ApplicationInitFactory{

	/**
	 * Null until initAppliction creates it, so a lookup or registration before that fails.
	 */
	private static Map<String, ApplicationInit> _applicationinitmap;

	/**
	 * SDK初始化
	 */
	public static void initAppliction()
	{
		_applicationinitmap = new HashMap<String, ApplicationInit>();
	}

	/**
	 * applicatio初始化，并添加到SDKapplicaton集合中
	 * @param className 初始化类名
	 * @param applicationInit SDKapplicaton对象
	 */
	private static void initApplicationInit(String className,ApplicationInit applicationInit)
	{
		if (applicationInit == null)
		{
			return;
		}

		// The map entry is stored before onInit, so getApplictionInitFormClass already finds the
		// object while onInit runs; registering the same name again replaces the earlier entry.
		_applicationinitmap.put(className, applicationInit);
		applicationInit.onInit(KengSDKEvents._getCommonCallListener());
	}

	/**
	 * 根据applicaton类名，获取applicaton对象
	 * @param className applicaton类名
	 * @return	SDKapplicaton对象
	 */
	public static ApplicationInit getApplictionInitFormClass(String className)
	{
		// Returns null for names never registered, including those whose creation failed.
		return _applicationinitmap.containsKey(className) ?
				_applicationinitmap.get(className): null;
	}

	/**
	 * 根据名字初始化applicaton对象
	 * @param className applicaton对象名
	 */
	public static void initApplictionInitClass(String className)
	{
		if (className == null || className == null)
		{
			return;
		}
		ZLog.log("开始初始化SDKapplication初始化：" + className);
		// Null if the class is missing or construction failed, in which case registration and
		// lifecycle hookup are both skipped.
		ApplicationInit applicationInit = newAppInitInstance(className);

		initApplicationInit(className, applicationInit);
		if (applicationInit != null)
		{
			if (applicationInit instanceof ActivityLifeCycle)
			{
				ActivityLifeCycleHandler.getInstance().addActivityLifeCycle((ActivityLifeCycle)applicationInit);
			}
		}
	}

	/**
	 * 反射创建Applicaton实例
	 * @param fullClassName applicaton类名
	 * @return SDKapplicaton对象
	 */
	private static ApplicationInit newAppInitInstance(String fullClassName){

		ApplicationInit applicationInit = null;

		try {
			Class<?> appInitClass = Class.forName(fullClassName);
			try {
				// Calls the public constructor with no arguments. A class without one is logged and
				// null is returned.
				applicationInit = (ApplicationInit)appInitClass.getConstructor().newInstance();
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
			ZLog.log("SDKapplication初始化类不存在：" + fullClassName);
		}

		// Still null if any of the caught exceptions occurred.
		return applicationInit;
	}

	public static ArrayList<String> getInstanceArrayList()
	{
		return SDKUtils.mapToArrayList(_applicationinitmap);
	}

}

/*
 * Creates ad objects by class name through reflection, initializes them with the given listener
 * and caches them per class name. initZAd checks the cache first, then calls newZAdInstance. That
 * method picks a constructor, fills its arguments by type, calls the matching onInit and registers
 * lifecycle-aware ads with ActivityLifeCycleHandler. A failed creation returns null and is not
 * cached, so a later call tries again.
 */
package rentebex.factorys;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rentebex.handler.ActivityLifeCycleHandler;
import rentebex.interfaces.ActivityLifeCycle;
import rentebex.ipk.agent.AdListenerAgent;
import rentebex.listeners.AdListener;
import rentebex.listeners.VideoAdListener;
import rentebex.modules.BannerAd;
import rentebex.modules.InterstitialAd;
import rentebex.modules.StartAd;
import rentebex.modules.VideoAd;
import rentebex.modules.ZAd;
import rentebex.utils.SDKUtils;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 广告工厂：按类名反射创建广告并初始化，按类名保存
 */
public class PublicizesFactory {

	private static Map<String, ZAd> _admap = new HashMap<String, ZAd>();

	/**
	 * 已创建的广告，没有时返回null
	 */
	public static ZAd getZAdFormClass(String className)
	{
		return _admap.get(className);
	}

	/**
	 * 创建广告并保存，已创建的直接返回
	 * @param listener AdListener或VideoAdListener
	 */
	public static ZAd initZAd(String className, Object listener)
	{
		if (_admap.containsKey(className))
		{
			// A cached ad is returned as is, even when a different listener is passed this time.
			return _admap.get(className);
		}
		ZLog.log("开始初始化广告：" + className);
		ZAd zAd = newZAdInstance(className, listener);
		if (zAd != null)
		{
			_admap.put(className, zAd);
		}
		return zAd;
	}

	/**
	 * 反射创建广告并调用onInit(listener)
	 * 构造函数带参数时按其声明传入(Context, 监听)，旧版广告(rentebex.ipk.ad)的监听经AdListenerAgent转换
	 */
	public static ZAd newZAdInstance(String fullClassName, Object listener)
	{
		ZAd zAd = null;
		try {
			Class<?> adClass = Class.forName(fullClassName);
			//参数最多的公开构造函数
			Constructor<?> cons = adClass.getConstructors()[0];
			for (Constructor<?> c : adClass.getConstructors())
			{
				if (c.getParameterTypes().length > cons.getParameterTypes().length)
				{
					cons = c;
				}
			}
			Class<?>[] types = cons.getParameterTypes();
			// Arguments are matched by type. Context gets the shared context, a type the listener
			// is an instance of gets the listener, and the old ad listener type gets an
			// AdListenerAgent wrapping it. Any other type is passed as null. For example,
			// (Context, AdListener) with an AdListener listener gives [context, listener].
			Object[] args = new Object[types.length];
			for (int i = 0; i < types.length; i++)
			{
				if (types[i] == Context.class)
				{
					args[i] = Utils.getContext();
				}
				else if (types[i].isInstance(listener))
				{
					args[i] = listener;
				}
				else if (types[i] == rentebex.ipk.ad.AdListener.class)
				{
					//旧版广告的监听转给工厂的监听
					args[i] = new AdListenerAgent(listener);
				}
			}
			zAd = (ZAd) cons.newInstance(args);
			// onInit runs after construction, with the listener cast to AdListener for banner,
			// interstitial and start ads, or to VideoAdListener for video ads; other ZAd types get
			// no onInit.
			if (zAd instanceof BannerAd)
			{
				((BannerAd) zAd).onInit((AdListener) listener);
			}
			else if (zAd instanceof InterstitialAd)
			{
				((InterstitialAd) zAd).onInit((AdListener) listener);
			}
			else if (zAd instanceof StartAd)
			{
				((StartAd) zAd).onInit((AdListener) listener);
			}
			else if (zAd instanceof VideoAd)
			{
				((VideoAd) zAd).onInit((VideoAdListener) listener);
			}
			// Ads implementing ActivityLifeCycle are added on each successful creation and from
			// then on receive the forwarded lifecycle callbacks.
			if (zAd instanceof ActivityLifeCycle)
			{
				ActivityLifeCycleHandler.getInstance().addActivityLifeCycle((ActivityLifeCycle) zAd);
			}
		} catch (ClassNotFoundException e) {
			// A missing class is only logged; the other reflection failures print a stack trace.
			// In both cases the result stays null.
			ZLog.log("广告类不存在：" + fullClassName);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return zAd;
	}

	public static ArrayList<String> getInstanceArrayList()
	{
		// Lists the cached ads for the debug SDK list.
		return SDKUtils.mapToArrayList(_admap);
	}
}

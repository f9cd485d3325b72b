/*
 * Builds payment modules by reflection from platform names that PayConfig maps to class names, and
 * keeps them in a map keyed by class name. Each module is started with the pay listener. The first
 * one created becomes the default, and ExtendPay modules are also collected in order into the list
 * that KengSDK walks for login and more games. init must run before initPay, and calling it again
 * clears all three fields.
 */
package rentebex.factorys;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rentebex.config.PayConfig;
import rentebex.core.KengSDKEvents;
import rentebex.handler.ActivityLifeCycleHandler;
import rentebex.interfaces.ActivityLifeCycle;
import rentebex.modules.BasePay;
import rentebex.modules.ExtendPay;
import rentebex.utils.SDKUtils;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class PayFactory {

	private static Map<String, BasePay> _paymap;	
	/**
	 * The first module created in initPay order; null until one succeeds.
	 */
	private static BasePay _defaultBasePay;
	/**
	 * Keeps registration order, which decides which ExtendPay KengSDK.login and openMoreGame ask
	 * first.
	 */
	private static ArrayList<ExtendPay> _extendPayList;

	public static void init()
	{
		_paymap = new HashMap<String, BasePay>();
		_defaultBasePay = null;
		_extendPayList = new ArrayList<ExtendPay>();
	}
	
	private static void initBasePay(String className,BasePay basePay)
	{
		if (basePay == null)
		{
			return;
		}
		// Stored before onInit, so the module can already be found by class name while it
		// initializes.
		_paymap.put(className, basePay);
		basePay.onInit(KengSDKEvents._getPayListener());

		//将第一个初始化的支付接口设置为默认支付接口
		if(_defaultBasePay == null){
			_defaultBasePay = basePay;
		}
		//扩展支付接口
		if(basePay instanceof ExtendPay){
			_extendPayList.add((ExtendPay)basePay);
		}
	}
	
	public static BasePay getDefaultPay()
	{
		return _defaultBasePay;
 	}
	
	public static ArrayList<ExtendPay> getExtendPayList()
	{
		return _extendPayList;
	}
	
	public static BasePay getPayFormClass(String className)
	{
		return _paymap.containsKey(className)?_paymap.get(className):null;			
	}
	
	public static void initPay(String[] payPlatfromNames)
	{
		if (payPlatfromNames == null)
		{
			return;
		}
		
		for(int i = 0;i< payPlatfromNames.length;i++)
		{
			String payPlatfromName = payPlatfromNames[i];
			// Platform names with no mapped class are logged and skipped.
			String className = PayConfig.getPayClassName(payPlatfromName);
			ZLog.log("初始化:" + payPlatfromName + ":" + className);
			if (className == null)
			{
				continue;
			}
			
			ZLog.log("开始初始化支付：" + className);
			//初始化
			BasePay basePay = newPayInstance(className);
			initBasePay(className, basePay);
			if (basePay != null)
			{
				if (basePay instanceof ActivityLifeCycle)
				{
					ActivityLifeCycleHandler.getInstance().addActivityLifeCycle((ActivityLifeCycle)basePay);
				}
			}
		}
	}
	
	public static BasePay newPayInstance(String fullClassName){

		BasePay basePay = null;

		try {
			Class<?> payClass = Class.forName(fullClassName);
			// Only public constructors are returned, and Java does not define their array order,
			// so with several of them the one cons[0] picks is not fixed.
			Constructor<?>[] cons = payClass.getConstructors();
			try {
				// Calls the first public constructor in the form it declares: no arguments, or
				// (Context, OnPayListener).
				basePay = (BasePay)(cons[0].getParameterTypes().length == 0 ? cons[0].newInstance() : cons[0].newInstance(Utils.getContext(), KengSDKEvents._getPayListener()));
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
			ZLog.log("支付类不存在：" + fullClassName);
		}

		return basePay;
	}

	public static ArrayList<String> getInstanceArrayList()
	{
		return SDKUtils.mapToArrayList(_paymap);
	}
}

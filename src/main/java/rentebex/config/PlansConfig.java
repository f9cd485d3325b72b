/*
 * Holds one named ad plan: a map from platform key to integer weight, and draws a platform key
 * from it by weight. put fills the map and keeps the running total maxWeight, and clone makes a
 * filtered copy through put. The selection methods and isAvailable look up class names, tag
 * membership and review exemptions in the shared PublicizesHandler config, and read the review
 * state from KengSDK. That config must be loaded before any of these methods run.
 */
package rentebex.config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rentebex.core.KengSDK;
import rentebex.factorys.PublicizesFactory;
import rentebex.handler.PublicizesHandler;
import rentebex.modules.BaseAd;
import rentebex.modules.ZAd;
import rentebex.utils.ZLog;

public class PlansConfig {
	
	public String name;
	
	/**
	 * Sums every value passed to put, including a repeated key's earlier value, because put adds
	 * first and the HashMap then replaces the entry: put("a",3) then put("a",5) leaves maxWeight 8
	 * while the map holds 5.
	 */
	public int maxWeight = 0;
	
	private Map<String,Integer> weight = new HashMap<String,Integer>();
	
	public void put(String platfromSign,int weightValue)
	{
		this.maxWeight += weightValue;
		weight.put(platfromSign, weightValue);
	}
	
	/**
	 * Builds the copy through put, so its maxWeight is recomputed from only the kept keys. A type
	 * that existClassNameAt does not recognise keeps no keys.
	 */
	public PlansConfig clone(String type)
	{	
		PlansConfig copy = new PlansConfig();
		Iterator<String> iterator = weight.keySet().iterator();
		while(iterator.hasNext()){
			String platfromKey = iterator.next();
			if (existClassNameAt(platfromKey, type)){
			  copy.put(platfromKey, weight.get(platfromKey));
			}			
		}
		copy.name = this.name;
		return copy;
	}
	
	/**
	 * Returns on the first platform whose ad object for type is a loaded BaseAd. In review, that
	 * one platform alone decides: true if it is exempt, otherwise false without looking at the
	 * rest. Keys with no class name, or whose object is not a BaseAd, are skipped, and false is
	 * returned if no loaded BaseAd is found.
	 */
	public Boolean isAvailable(String type)
	{
		Iterator<String> iterator = weight.keySet().iterator();
		while(iterator.hasNext()){
			
			String platfromKey = iterator.next();
			
			ZLog.log("isAvailable--输出当前的渠道标识："+platfromKey);
			
			String className = PublicizesHandler.getInstance().config.getZAdClassName(platfromKey, type);
			if (className==null)
				continue;
			ZAd zAd = PublicizesFactory.getZAdFormClass(className);
			if (zAd instanceof BaseAd)
			{
				ZLog.log("isAvailable--进入广告是否可用判断方法");
				if (!((BaseAd)zAd).isLoaded())
					continue;
				ZLog.log("isAvailable--广告已经加载完成");
				if (KengSDK.getInstance().isInReview())
				{
					ZLog.log("isAvailable--审核中状态1");
					if (PublicizesHandler.getInstance().config.isIgnoreAdReviewPlatfrom(platfromKey))
					{
						ZLog.log("isAvailable--自家广告忽略审核");
						return true;
					}
					ZLog.log("isAvailable--审核中状态2");
					return false;
				}else{
					ZLog.log("isAvailable--非审核中状态");
					return true;
				}					
			} 
		}
		return false;
	}
	
	/**
	 * 从方案中按权重值选出平台key（不区分广告类型）
	 * 特殊地当处于审核中时不做权重计算，直接返回空值
	 */
	public String getWeightAdPlatformKey()
	{
		if (KengSDK.getInstance().isInReview()) return null;
		if (weight.size() == 0) {
			ZLog.log("广告方案["+name+"]权重为0！");
			return null;
		}
		// The total is recomputed from the current map rather than taken from maxWeight.
		int _maxWeight = 0;
		Map<String,Integer> _mathMap = new HashMap<String,Integer>();
		Iterator<String> iterator = weight.keySet().iterator();
		while(iterator.hasNext()){
			String platfromKey = iterator.next();
			_maxWeight+=weight.get(platfromKey);
			_mathMap.put(platfromKey, weight.get(platfromKey));
		}
		// With a zero total, draw is 0, no running sum exceeds it, and null is returned.
		if(_maxWeight==0)
		{
			ZLog.log("广告方案["+name+"]可用广告权重为0！");
		}

		int weightSum = 0;
		
		// draw is uniform in [0, total), and the walk below returns the first key whose running
		// sum exceeds it. Weights a=2, b=3 in iteration order give a for draws 0–1 and b for 2–4.
		// The order is HashMap iteration order.
		int draw = (int) (Math.random()*_maxWeight);
		
		ZLog.log("随机:"+draw);

		Iterator<String> iterator2 = _mathMap.keySet().iterator();
		while(iterator2.hasNext()){
			String platfromKey = iterator2.next();		
			weightSum+=weight.get(platfromKey);
			ZLog.log("比较"+draw+"<"+weightSum);
			if (draw<weightSum)
			{
				// A drawn key missing from the tag list is skipped. Since weightSum only grows,
				// the next tagged key in order wins instead, or null if none follows.
				if (!PublicizesHandler.getInstance().config.isIncludeADTag(platfromKey))
					continue;
						
				return platfromKey;
			}			
		}
		return null;		
	}
	
	/**
	 * 按权重值从指定广告类型的可用平台中选出平台key
	 * @param type 广告类型
	 */
	public String getWeightAdPlatformKey(String type)
	{
		if (weight.size() == 0) {
			ZLog.log("广告方案["+name+"]权重为0！");
			return null;
		}
		int _maxWeight = 0;
		Map<String,Integer> _mathMap = new HashMap<String,Integer>();
		Iterator<String> iterator = weight.keySet().iterator();
		while(iterator.hasNext()){
			String platfromKey = iterator.next();
			String className = PublicizesHandler.getInstance().config.getZAdClassName(platfromKey, type);

			ZLog.log("cheak "+platfromKey+":"+className);
			if(className==null)
				continue;
			
			ZAd	zAd = PublicizesFactory.getZAdFormClass(className);	 
			
			ZLog.log("cheak2 "+zAd);
			
			ZLog.log("当前是否为渠道忽略广告审核："+PublicizesHandler.getInstance().config.isIgnoreAdReviewPlatfrom(platfromKey));
			
			// A loaded BaseAd counts unless review is on and the platform is not exempt. An
			// unloaded one is asked to load and left out of this draw.
			if (zAd instanceof BaseAd)
			{	
				if (((BaseAd)zAd).isLoaded())
				{
			
					if (KengSDK.getInstance().isInReview())
					{		
					   if (!PublicizesHandler.getInstance().config.isIgnoreAdReviewPlatfrom(platfromKey))
							continue;
					}
					_maxWeight+=weight.get(platfromKey);
					_mathMap.put(platfromKey, weight.get(platfromKey));
				
				} else {
					   ((BaseAd)zAd).onLoad();
					   
						ZLog.log("广告["+platfromKey+"]isLoaded = false!");
					   continue;
				}			
			} else if (zAd != null){
				if (KengSDK.getInstance().isInReview())
				{		
				   if (!PublicizesHandler.getInstance().config.isIgnoreAdReviewPlatfrom(platfromKey))
						continue;
				}
				_maxWeight+=weight.get(platfromKey);
				_mathMap.put(platfromKey, weight.get(platfromKey));
			} else {

				   // When no ad object is produced, the key still counts for the "start" type
				   // only, under the same review rule.
				   if ("start".equals(type)){
					   if (!KengSDK.getInstance().isInReview() || PublicizesHandler.getInstance().config.isIgnoreAdReviewPlatfrom(platfromKey)){
					      ZLog.warring("进入展示开屏广告类方法");
					      _maxWeight+=weight.get(platfromKey);
					      _mathMap.put(platfromKey, weight.get(platfromKey));
					    }
				    }
			    }
		}
		if(_maxWeight==0)
		{
			ZLog.log("广告方案["+name+"]可用广告权重为0！");
		}

		int weightSum = 0;
		
		int draw = (int) (Math.random()*_maxWeight);
		
		ZLog.log("随机:"+draw);

		Iterator<String> iterator2 = _mathMap.keySet().iterator();
		while(iterator2.hasNext()){
			String platfromKey = iterator2.next();		
			weightSum+=weight.get(platfromKey);
			ZLog.log("比较"+draw+"<"+weightSum);
			if (draw<weightSum)
			{					
				return platfromKey;
			}			
		}
		return null;		
	}
	
	/**
	 * Joins the keys with commas, then splits. An empty map yields an array holding one empty
	 * string.
	 */
	public String[] getAdPlatfromNameList()
	{
		String adPlatfromNmaes = "";
		Iterator<String> iterator = weight.keySet().iterator();
		while(iterator.hasNext()){
			String adPlatfromName = iterator.next();
			adPlatfromNmaes+=adPlatfromName+",";
		}
		if (adPlatfromNmaes.length()>0)
		{
			if (adPlatfromNmaes.lastIndexOf(",")==adPlatfromNmaes.length()-1)
				adPlatfromNmaes = adPlatfromNmaes.substring(0, adPlatfromNmaes.length()-1);
		}
		return adPlatfromNmaes.split(",");
	}
	
	/**
	 * Any type not listed returns false.
	 */
	private boolean existClassNameAt(String platfromSign,String type)	{
		
		switch(type)
		{
		case "ad":
			return PublicizesHandler.getInstance().config.getAdClassName(platfromSign)!=null;
		case "start":
			return PublicizesHandler.getInstance().config.getStartClassName(platfromSign)!=null;
		case "init":
			return PublicizesHandler.getInstance().config.getInitClassName(platfromSign)!=null;
		case "banner":
			return PublicizesHandler.getInstance().config.getBannerClassName(platfromSign)!=null; 
		case "video":
			return PublicizesHandler.getInstance().config.getVideoClassName(platfromSign)!=null;	
		}
		return false;
		
	}

	@Override
	public String toString()
	{
		String weightString = "";
		Iterator<String> iterator = weight.keySet().iterator();
		while(iterator.hasNext()){
			String platfromKey = iterator.next();
			// Integer division truncates, so weights 1 and 2 show 33% and 66%.
			weightString +=platfromKey+"("+(maxWeight==0?0:weight.get(platfromKey)*100/maxWeight)+"%)";
		}
		return "最大权重:"+maxWeight+" "+weightString;
	}
}

/*
 * Loads the ad configuration from an asset file and indexes it by platform name, one map per kind
 * of entry. The constructor reads the whole asset and decodes it as GB2312. It passes the text
 * through Utils.decrypt when it has no '{', parses it, and builds each map from the "Ad" array. If
 * loading fails, the maps stay null, and the class-name getters and the two predicates then return
 * null or false.
 */
package rentebex.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rentebex.utils.SDKUtils;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class PublicizesConfig {

	private JSONObject _data;
	/**
	 * Static, so getTypeList reads whichever array was parsed last. Each map is built right after
	 * the array is assigned in the constructor.
	 */
	private static JSONArray _array;
	
	private Map<String,String> _startClasses;
	private Map<String,String> _initClasses;
	private Map<String,String> _adClasses;
	private Map<String,String> _bannerClasses;
	private Map<String,String> _videoClasses;
	private Map<String,String> _channelClasses;
	private Map<String,String> _adtageClasses;

	public PublicizesConfig(String assetsFile){

		// _data is always null in a new instance, so loading always runs.
		if(_data == null) {
			try {
				//配置文件在assets中，通过assets文件访问文件
				InputStream is = Utils.getContext().getResources().getAssets().open(assetsFile);
				//获取文件的字节数
				int lenght = is.available();
				//创建byte数组
				byte[] buffer = new byte[lenght];
				//将文件中的数据读到byte数组中
				is.read(buffer);
				is.close();
				String json = new String(buffer,"GB2312");
				//不是配置文件json内容，转解密
				if (json.indexOf("{") == -1) {
					json = Utils.decrypt(json);
					}
				_data= new JSONObject(json);
				_array = _data.getJSONArray("Ad");
				//读取配置文件中各类型的广告类名
				_startClasses = getTypeList("start");
				_initClasses = getTypeList("init");
				_adClasses = getTypeList("ad");
				_bannerClasses = getTypeList("banner");
				_videoClasses = getTypeList("video");
				_channelClasses = getTypeList("ignoreAdReview");
				_adtageClasses = getTypeList("name"); //获取支持的广告列表
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				
				e.printStackTrace();
			}			
		}
	}
	
	/**
	 * Maps each entry's "name" to its value for type, skipping entries that lack type. An entry
	 * whose "name" or value cannot be read as a string is logged and skipped, and a repeated name
	 * keeps the last value. For type "name", each name maps to itself, which isIncludeADTag uses
	 * as a membership set.
	 */
	private static HashMap<String,String> getTypeList(String type)
	{
		HashMap<String,String> maps = new HashMap<String,String>();
		if (_array == null)
			return maps;
		for(int i=0;i<_array.length();i++)
		{
			JSONObject entry;
			try {
				entry = _array.getJSONObject(i);
				if (entry.has(type))
				{
					maps.put(entry.getString("name"), entry.getString(type));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}
		return maps;
	}
	
	/**
	 * "ignoreAdReview" returns the platform's raw channel list rather than a class name. An
	 * unknown type returns null.
	 */
	public String getZAdClassName(String adPlatfromName,String typeName)
	{
		switch(typeName)
		{
		case "ad":
			return getAdClassName(adPlatfromName);		
		case "banner":
			return getBannerClassName(adPlatfromName);			
		case "video":
			return getVideoClassName(adPlatfromName);		
		case "start":
			return getStartClassName(adPlatfromName);	
		case "init":
			return getInitClassName(adPlatfromName);
		case "ignoreAdReview":
			return _channelClasses==null?null:_channelClasses.get(adPlatfromName);
		}
		return null;
	}
	
	public String getStartClassName(String adPlatfromName){
		return _startClasses==null?null:_startClasses.get(adPlatfromName);
	}
	
	public String getAdClassName(String adPlatfromName){
		return _adClasses==null?null:_adClasses.get(adPlatfromName);
	}
	
	public String getInitClassName(String adPlatfromName){
		return _initClasses==null?null:_initClasses.get(adPlatfromName);
	}
	
	public String getBannerClassName(String adPlatfromName){
		return _bannerClasses==null?null:_bannerClasses.get(adPlatfromName);
	}
	
	public String getVideoClassName(String adPlatfromName){
		return _videoClasses==null?null:_videoClasses.get(adPlatfromName);
	}

	public ArrayList<String> getAdTagList(){
		return SDKUtils.mapToArrayList(_adtageClasses);
	}
	
	/**
	 * 判断该广告平台是否在当前渠道忽略广告审核
	 * @param adPlatfromName 广告平台标识
	 */
	public Boolean isIgnoreAdReviewPlatfrom(String adPlatfromName){

		ZLog.log("isIgnoreAdReviewPlatfrom--输出参数："+_channelClasses);
		
		if (_channelClasses==null)
			return false;
		
		
		String channel = Utils.getChannel();

		String channelClass = _channelClasses.get(adPlatfromName);
		
		ZLog.log("isIgnoreAdReviewPlatfrom--输出参数1："+channel+"---"+channelClass);
		
		// The match is a substring test: a list "c1,c2" matches channel "c2", and also any channel
		// that is a substring of it, such as "c".
		if (channel!=null && channelClass!=null){
			if (channelClass.indexOf(channel)!=-1){
				return true;
			}
		}
		return false;	
	}
	/**
	 * 判断广告标识是否在支持的广告列表中
	 * 
	 * @param adTag 广告名称标识
	 */
	public Boolean isIncludeADTag(String adTag) {
		
		ZLog.log("输出当前的广告列表1："+_adtageClasses+"---"+adTag);
		
		if(_adtageClasses==null) return false;
		
		ZLog.log("输出当前的广告列表2："+_adtageClasses.get(adTag));
		
		// Non-null only for a platform whose "Ad" entry has a readable "name".
		if (_adtageClasses.get(adTag)!=null)
		{
			ZLog.log("输出当前的广告列表3");
			return true;
		}
		
		return false;
	
		
	}
	
}

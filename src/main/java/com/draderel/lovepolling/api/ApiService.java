/*
 * Sends the version-update check as an asynchronous POST with verName and platform as parameters
 * to baseUrl plus the update path, handing the result to callback as a ConfigResult; tag is passed
 * on to OKHttpManager.
 */
package com.draderel.lovepolling.api;

import com.silvervine.cat.net.OKHttpManager;
import com.draderel.lovepolling.data.ConfigResult;

import java.util.HashMap;
import java.util.Map;

public class ApiService {
	/*
	 * 软件版本更新
	 */
	public static void updateVer(String baseUrl, String verName, String platform, OKHttpManager.ResultCallback<ConfigResult> callback, Object tag) {
    	String url = "/UserCenterApi/UpdateVersion";
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("verName", verName);
    	params.put("platform", platform);
    	OKHttpManager.postAsync(false, baseUrl + url, params, callback, tag);
    }   
    
}

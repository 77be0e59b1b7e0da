/*
 * Fills a check point's expand record (ID, CheckPointID, CheckPic, ServiceAddress) from the object
 * it is given. CheckPointDetail passes in its nested "CheckPointExpand" object.
 */
package com.draderel.lovepolling.data;

import com.mdx.mobile.http.json.JsonData;

import org.json.JSONObject;

public class CheckPointExpand extends JsonData{
	public int ID;
	public int CheckPointID;
	public String CheckPic;
	public String ServiceAddress;
	
	@Override
	public void build(JSONObject json_obj) throws Exception {
		// There is no null or "data" check here, so the caller must pass the inner object itself
		// rather than a whole response.
		CheckPointID=getJsonInt(json_obj, "CheckPointID");
		ID=getJsonInt(json_obj, "ID");
		CheckPic=getJsonString(json_obj, "CheckPic");
		ServiceAddress=getJsonString(json_obj, "ServiceAddress");
		
	}
	

}

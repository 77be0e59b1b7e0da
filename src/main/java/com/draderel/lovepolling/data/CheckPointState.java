/*
 * Reads a check point's state record from the object passed in. It takes three ints (ID, State,
 * CheckPointID) and six strings covering feedback picture and text, service address, current date,
 * barcode and finish time.
 */
package com.draderel.lovepolling.data;

import com.mdx.mobile.http.json.JsonData;

import org.json.JSONObject;

public class CheckPointState extends JsonData{
	public int ID;
	public int State;
	public int CheckPointID;
	public String FeedBackPic;
	public String FeedBackContent;
	public String ServiceAddress;
	public String CurrDate;
	public String BarCode;
	public String FinishTime;
	
	@Override
	public void build(JSONObject json_obj) throws Exception {
		// The object is read as given, with no null or "data" check. CheckPointDetail supplies the
		// "CheckPointState" sub-object.
		ID=getJsonInt(json_obj, "ID");
		State=getJsonInt(json_obj, "State");
		CheckPointID=getJsonInt(json_obj, "CheckPointID");
		FeedBackPic=getJsonString(json_obj, "FeedBackPic");
		FeedBackContent=getJsonString(json_obj, "FeedBackContent");
		ServiceAddress=getJsonString(json_obj, "ServiceAddress");
		CurrDate=getJsonString(json_obj, "CurrDate");
		BarCode=getJsonString(json_obj, "BarCode");
		FinishTime=getJsonString(json_obj, "FinishTime");
	}

}

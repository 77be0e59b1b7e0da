/*
 * Parses a flat "data" array of check point records into checkPointTwos, one CheckPointTwo per
 * element, kept in array order. CheckPointTwo reads the same scalar fields as CheckPointDto's
 * CheckPoint but no log array. This makes it usable for responses whose points carry no logs.
 */
package com.draderel.lovepolling.data;

import com.mdx.mobile.http.json.JsonData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckPointOne extends JsonData{

	/**
	 * The list is appended to and never cleared, so building the same instance twice accumulates
	 * entries.
	 */
	public List<CheckPointTwo> checkPointTwos =new ArrayList<CheckPointTwo>();

	public static class CheckPointTwo {
		public int ID;
		public int DepartID;
		public int Flag;
		public int checkNumber;
		public int State;
		public String CardName;
		public String CardCode;
		public String DepartText;
		public String Cardtype;
		public String CardPara;
		public String Remark;
		public String CheckNumTxt;
		public String ParaCheckTime;
		public String TimeBegin;
		public String TimeEnd;
		
		/**
		 * Only scalar keys are read. Any nested arrays in the element, such as CheckLogs, are
		 * ignored rather than required.
		 */
		public CheckPointTwo(JSONObject json_obj) throws Exception{
			
			ID=getJsonInt(json_obj, "ID");
			DepartID=getJsonInt(json_obj, "DepartID");
			Flag=getJsonInt(json_obj, "Flag");
			checkNumber=getJsonInt(json_obj, "checkNumber");
			State=getJsonInt(json_obj, "State");
			CardName=getJsonString(json_obj, "CardName");
			CardCode=getJsonString(json_obj, "CardCode");
			DepartText=getJsonString(json_obj, "DepartText");
			Cardtype=getJsonString(json_obj, "Cardtype");
			CardPara=getJsonString(json_obj, "CardPara");
			Remark=getJsonString(json_obj, "Remark");
			CheckNumTxt=getJsonString(json_obj, "CheckNumTxt");
			ParaCheckTime=getJsonString(json_obj, "ParaCheckTime");
			TimeBegin=getJsonString(json_obj, "TimeBegin");
			TimeEnd=getJsonString(json_obj, "TimeEnd");
			
		}

	}

	@Override
	public void build(JSONObject json_obj) throws Exception {
		// A null response or one without "data" leaves checkPointTwos empty.
		if(json_obj != null && json_obj.has("data")){
			// org.json throws if "data" is an object instead of an array, so a single-point reply
			// shaped like CheckPointDetail's aborts this build.
			JSONArray obj = json_obj.getJSONArray("data");
    		for (int i = 0; i < obj.length(); i++) {
    			CheckPointTwo twoInfo = new CheckPointTwo(obj.getJSONObject(i));
    			checkPointTwos.add(twoInfo);
            } 
			
		}
	}

}

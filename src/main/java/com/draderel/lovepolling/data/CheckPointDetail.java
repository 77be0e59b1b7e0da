/*
 * Parses one check point from a JSON response. It reads the scalar fields of the "data" object,
 * then builds a CheckPointState and a CheckPointExpand from the sub-objects of the same names
 * inside "data". Each of those two types reads the object it is given directly.
 */
package com.draderel.lovepolling.data;

import com.mdx.mobile.http.json.JsonData;

import org.json.JSONObject;

public class CheckPointDetail extends JsonData{
	public int ID;
	public int Flag;
	public int checkNumber;
	public int State;
	public String CardName;
	public String CardCode;
	public String Cardtype;
	public String CardPara;
	public int DepartID;
	public String DepartText;
	public String ParaCheckTime;
	public String Remark;
	public String CheckNumTxt;
	public String TimeBegin;
	public String TimeEnd;
	public CheckPointState checkPointState;
	public CheckPointExpand checkPointExpand;
	
	@Override
	public void build(JSONObject json_obj) throws Exception {
		// When the response is null or has no "data" key, every field keeps its default: 0 for
		// ints, null for strings and for both nested objects.
		if(json_obj != null && json_obj.has("data")){
			JSONObject obj = json_obj.getJSONObject("data");
			ID=getJsonInt(obj, "ID");
			Flag=getJsonInt(obj, "Flag");
			checkNumber=getJsonInt(obj, "checkNumber");
			State=getJsonInt(obj, "State");
			DepartID=getJsonInt(obj, "DepartID");
			CardName=getJsonString(obj, "CardName");
			CardCode=getJsonString(obj, "CardCode");
			DepartText=getJsonString(obj, "DepartText");
			Cardtype=getJsonString(obj, "Cardtype");
			CardPara=getJsonString(obj, "CardPara");
			Remark=getJsonString(obj, "Remark");
			CheckNumTxt=getJsonString(obj, "CheckNumTxt");
			ParaCheckTime=getJsonString(obj, "ParaCheckTime");
			TimeBegin=getJsonString(obj, "TimeBegin");
			TimeEnd=getJsonString(obj, "TimeEnd");
			// org.json's getJSONObject throws if the key is missing or is not an object. The
			// scalar fields above are already set by then, but build aborts.
			CheckPointState cPointState=new CheckPointState();
			cPointState.build(obj.getJSONObject("CheckPointState"));
			// The field is assigned only after the nested build returns, so a failure leaves it
			// null rather than half-filled.
			checkPointState=cPointState;
			CheckPointExpand cPointExpand=new CheckPointExpand();
			cPointExpand.build(obj.getJSONObject("CheckPointExpand"));
			checkPointExpand=cPointExpand;
		}
		
	}

}

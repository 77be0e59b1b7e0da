/*
 * Parses a three-level JSON response. The "data" array holds Check groups, each group has a
 * "Points" array of CheckPoint, and each point has a "CheckLogs" array of CheckLogs. build walks
 * the outer array, and each constructor reads its own scalar fields before its child array, so the
 * tree is built top-down in array order in one pass. Because org.json's getJSONArray throws on a
 * missing or non-array key, one malformed element aborts the whole build.
 */
package com.draderel.lovepolling.data;

import com.mdx.mobile.http.json.JsonData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckPointDto extends JsonData {

	/**
	 * build appends to this list and never clears it, so a second build on the same instance adds
	 * to the groups already parsed.
	 */
	public List<Check> check = new ArrayList<Check>();

	public static class Check {
		public String TimeTxt;

		public String FinishTime;

		public List<CheckPoint> checkPoints = new ArrayList<CheckPoint>();

		public static class CheckPoint {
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
			 * The field shares its name with the nested type. In the constructor, CheckLogs.add
			 * resolves to this field because Java prefers a variable for a simple name, while new
			 * CheckLogs(...) refers to the type.
			 */
			public List<CheckLogs> CheckLogs = new ArrayList<CheckLogs>();

			public CheckPoint(JSONObject json_obj) throws Exception {

				ID = getJsonInt(json_obj, "ID");
				DepartID = getJsonInt(json_obj, "DepartID");
				Flag = getJsonInt(json_obj, "Flag");
				checkNumber = getJsonInt(json_obj, "checkNumber");
				State = getJsonInt(json_obj, "State");
				CardName = getJsonString(json_obj, "CardName");
				CardCode = getJsonString(json_obj, "CardCode");
				DepartText = getJsonString(json_obj, "DepartText");
				Cardtype = getJsonString(json_obj, "Cardtype");
				CardPara = getJsonString(json_obj, "CardPara");
				Remark = getJsonString(json_obj, "Remark");
				CheckNumTxt = getJsonString(json_obj, "CheckNumTxt");
				ParaCheckTime = getJsonString(json_obj, "ParaCheckTime");
				TimeBegin = getJsonString(json_obj, "TimeBegin");
				TimeEnd = getJsonString(json_obj, "TimeEnd");

				// Every point must carry a "CheckLogs" array, even an empty one. Otherwise
				// getJSONArray throws.
				JSONArray mJSONArray = json_obj.getJSONArray("CheckLogs");
				for (int i = 0; i < mJSONArray.length(); i++) {
					CheckLogs check_info = new CheckLogs(
							mJSONArray.getJSONObject(i));
					CheckLogs.add(check_info);
				}

			}

			public static class CheckLogs {
				public int ID;
				public String LogIndex;
				public String StaffCode;
				public String ConfmCode1;
				public String ConfmCode2;
				public String CardCode;
				public String CheckTime;
				public String CheckType;
				public String ShiftCode;
				public String DevSN;
				public String BackRemark;
				public String Remark;

				public int Flag;

				/**
				 * The no-argument constructor leaves every field at its default (0 or null), for
				 * building a log entry without JSON.
				 */
				public CheckLogs() {
				}

				public CheckLogs(JSONObject json_obj) throws Exception {
					ID = getJsonInt(json_obj, "ID");
					Flag = getJsonInt(json_obj, "Flag");
					LogIndex = getJsonString(json_obj, "LogIndex");
					StaffCode = getJsonString(json_obj, "StaffCode");
					ConfmCode1 = getJsonString(json_obj, "ConfmCode1");
					ConfmCode2 = getJsonString(json_obj, "ConfmCode2");
					CardCode = getJsonString(json_obj, "CardCode");
					CheckTime = getJsonString(json_obj, "CheckTime");
					CheckType = getJsonString(json_obj, "CheckType");
					ShiftCode = getJsonString(json_obj, "ShiftCode");
					DevSN = getJsonString(json_obj, "DevSN");
					BackRemark = getJsonString(json_obj, "BackRemark");
					Remark = getJsonString(json_obj, "Remark");
				}
			}
		}

		public Check(JSONObject json_obj) throws Exception {

			TimeTxt = getJsonString(json_obj, "TimeTxt");
			FinishTime = getJsonString(json_obj, "FinishTime");

			// Every group must contain a "Points" array. For example, a group with only TimeTxt
			// and FinishTime makes getJSONArray throw.
			JSONArray mJSONArray = json_obj.getJSONArray("Points");
			for (int i = 0; i < mJSONArray.length(); i++) {
				CheckPoint info = new CheckPoint(mJSONArray.getJSONObject(i));
				checkPoints.add(info);
			}
		}
	}

	@Override
	public void build(JSONObject json_obj) throws Exception {
		// A null response or one without "data" leaves check as an empty list.
		if (json_obj != null && json_obj.has("data")) {

			// Here "data" must be an array, whereas CheckPointDetail reads it as an object.
			JSONArray obj = json_obj.getJSONArray("data");
			for (int i = 0; i < obj.length(); i++) {
				Check info = new Check(obj.getJSONObject(i));
				check.add(info);
			}

		}
	}

}

/*
 * Plain fields that Gson turns to and from the JSON kept by OffLineDataManager, so the field names
 * are the stored keys: a date and a list of tasks, each with a check-point state holding the
 * values posted on upload. A new instance has a null date and a null list.
 */
package com.draderel.lovepolling.offline;

import java.util.List;

/**
 * 离线数据
 *
 */

public class OffLineData {
    public String date;
    public List<offLineDataItem> offlineData;

    public static class offLineDataItem {
        /**
         * 卡片编码
         */
        public String CardCode;
        /**
         * 卡片Id
         */
        public int ID;
        /**
         * 卡片名称
         */
        public String CardName;

        /**
         * 巡检时间
         */
        public String ParaCheckTime;

        /**
         * 参数内容
         */
        public String CardPara;

        /**
         * 卡片类型
         */
        public String Cardtype;

        /**
         * 是否修改过，记录数据是否操作过
         */
        public Boolean hasModify = false;

        public String DepartText;

        public int DepartID;
        public String Remark;

        public String TimeEnd;

        public String TimeBegin;
        public String CheckNumTxt;
        public int State;
        public int Flag;
        public int checkNumber;

        /**
         * Read on upload for the feedback, bar code, finish time, photo paths and state, so it
         * must be set before a task is sent.
         */
        public CheckPointState CheckPointState;

        public static class CheckPointState {
            public int ID;
            public int CheckPointID;
            public int DepartID;
            public String CheckState;

            public String BarCode;

            public String CurrDate;

            public String FeedBackContent;

            public int State;

            public int ParaCheckTime;// 巡检时序
            public String ServiceAddress;// 巡检现场照片
            public String FeedBackPic;
            public String FinishTime;// 维修完成时间
        }
    }
}

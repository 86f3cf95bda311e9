/*
 * Holds the full settings snapshot that GalbsAllData.getAppConfig parses from the server's JSON
 * reply and caches in a static field. It extends CommonResponse, so it also carries state,
 * serverTime and onlineItems, and GalbsAllData reports success only when state is 1. Each setting
 * group sits in public fields, and many groups pair their values with a String field ending in
 * _Time. Repeated settings come as lists of inner classes for guardians, contacts, schedules,
 * rails and whitelists.
 */
package com.quamevia.galbs2.entity;

import java.io.Serializable;
import java.util.List;

public class AppConfigration extends CommonResponse implements Serializable{
	

	private static final long serialVersionUID = -1169952481508269641L;
	public String FriendUpdateTime;

	/**
	 * Non-static inner class, so each instance is tied to an enclosing AppConfigration; the same
	 * holds for every inner class here.
	 */
	public class JsonContact{
		public String nickName;
		public String imsi;
		public String phone;
		public String cornet;
		public int type;
		public String mailList_Time;
	}
	
	public class JsonGuardian{
		public String nickName;
		public String guardian;
		public String headUrl;
		public int isMain;
		public String cornet;
		public String guardian_Time;
	}	
	
	public String PowerUpdateTime;
	public int batPat;
	public String batPat_Time;
	public int falloff;//防脱落
	public String falloff_Time;
	public String powerOnTime;//后台控制开关时间
	public String powerOffTime;
	

	

	public int batAlarm;
	public String batAlarm_Time;
	
	public int syncTime;
	public String syncTime_Time;

	public int track;              // 轨迹
	public int track_Start;
	public int track_End;
	public int track_Interval;
	public String track_Time;
	
	public int isSedentary;
	public int sedentaryInterval;
	public int sedentaryAlarmType;
	
	public int isSleep;
	public int isTimeSwitch;
	
	

	public String msgRecType_Time;
	public int msgRecType;
	
	/**
	 * The two whitelist classes are the only inner ones with constructors and accessors; the rest
	 * expose bare fields.
	 */
	public class WhiteListPhones implements Serializable{
		private static final long serialVersionUID = 1L;

		/**
		 * An outer instance is required, so create one as config.new WhiteListPhones(name, phone).
		 */
		public WhiteListPhones(String name, String phone) {
			super();
			this.name = name;
			this.phone = phone;
		}
		
		public String name;
		public String phone;
		
		public String getName() {
			return name;
		}
		public String getPhone() {
			return phone;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void setPhone(String phone) {
			this.phone = phone;
		}
	}
	
	public class JsonWhiteList implements Serializable{
		private static final long serialVersionUID = 6189501107764322264L;
		
		/**
		 * Parameter begTime is stored in beginTime, and phoneItems keeps the given list reference,
		 * so later changes to that list show here.
		 */
		public JsonWhiteList(String title,int begTime,int endTime,int day,int switches,List<WhiteListPhones> phoneItems) {
			super();
			this.title=title;
			this.beginTime = begTime;
			this.endTime = endTime;
			this.day = day;
			this.switches = switches;
			this.phoneItems = phoneItems;
		}
		public String title;
		public int beginTime;
		public int endTime;
		public int day;
		public int switches;
		public List<WhiteListPhones> phoneItems;
		
		public int getBeginTime() {
			return beginTime;
		}
		public int getDay() {
			return day;
		}
		public int getEndTime() {
			return endTime;
		}
		public List<WhiteListPhones> getPhoneItems() {
			return phoneItems;
		}
		public int getSwitches() {
			return switches;
		}
		
		public String getTitle() {
			return title;
		}
		public void setBeginTime(int beginTime) {
			this.beginTime = beginTime;
		}
		public void setDay(int day) {
			this.day = day;
		}
		public void setEndTime(int endTime) {
			this.endTime = endTime;
		}
		public void setPhoneItems(List<WhiteListPhones> phoneItems) {
			this.phoneItems = phoneItems;
		}
		public void setSwitches(int switches) {
			this.switches = switches;
		}

		public void setTitle(String title) {
			this.title = title;
		}

	}
	public class JsonRail{
		public String railName;
		public double railLat;
		public double railLon;
		public int railRange;
		public int railType;
		public int railAlarmType;
		public int railAlramTime;
		public String rail_Time;
	}
	
	public class JsonSchedule{
		public String scheduleName;
		public String scheduleAlarmTime;
		public int scheduleDays;
		public int scheduleType;
		public int scheduleON;
		public String schedule_Time;
	}
	
	public int isFriend;
	public int bloodp;
	public int bloodp_sbpMax;
	public int bloodp_sbpMin;
	public int bloodp_dbpMax;
	public int bloodp_dbpMin;
	public int bloodp_RateMin;
	public int bloodp_RateMax;
	public int bloodp_Interval;
	public String bloodp_Time;
	
	public int bodyTemp;
	/**
	 * Body temperature bounds are doubles, unlike the integer blood pressure bounds above.
	 */
	public double bodyTemp_Max;
	public double bodyTemp_Min;
	public int bodyTemp_Interval;
	public String bodyTemp_Time;
	
	public int odograph;
	public int odograph_Interval;
	public String odograph_Time;
	
	/**
	 * These lists stay null when the parsed reply lacks them, so check before iterating.
	 */
	public List<JsonGuardian> guardianItems;
	public List<JsonContact> mailList;
	public List<JsonSchedule> scheduleItems;
	public List<JsonRail> railItems;
	public List<JsonWhiteList> whiteListItems;

}

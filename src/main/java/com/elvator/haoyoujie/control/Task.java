/*
 * Describes one unit of work: an int id picked from the TASK_ constants, a raw parameter Map and a
 * TaskType. The constructor sets only the id and the map, so type stays Other until setType is
 * called. Every field is reached through plain getters and setters with no checks.
 */
package com.elvator.haoyoujie.control;

import java.util.Map;

/**
 * 任务类 包括任务类型的指定，和任务参数的保存。
 *
 *
 */
public class Task {

	/**
	 * Kinds a task can be given. Other is the default held in type, so a task built by the
	 * constructor reports Other.
	 */
	public static enum TaskType {
		SendMsg, ReceiptMsg, AddMsgToDB, Other, Progress
	}
	
	/**
	 * Task ids run from 1 to 117 and are all distinct. No constant has the value 12, so 11 is
	 * followed by 13.
	 */
	public final static int TASK_USER_LOGIN=1;
	public final static int TASK_UESR_REGIST=2;
	/**
	 * Most _MORE ids are their base id plus one, as with 3 and 4 here, 19 and 20, or 104 and 105.
	 */
	public final static int TASK_GET_USER_HOMETIMEINLINE=3;
	public final static int TASK_GET_USER_HOMETIMEINLINE_MORE=4;
	public final static int TASK_GET_USER_PUBLICTIMELINE=5;
	public final static int TASK_GET_USER_PUBLICTIMELINE_MORE=6;
	public final static int TASK_GET_USER_RELIST=7;
	public final static int TASK_GET_USER_RELIST_MORE=8;
	public final static int TASK_GET_USER_INFO=9;
	public final static int TASK_GET_USERS_BY_CON_SR=10;
	public final static int TASK_GET_USERS_BY_CON_SR_MORE=11;
	
	public final static int TASK_PRAISE=13;
	public final static int TASK_PRIVACY_SETTING=14;
	public final static int TASK_PRIVACY_UPDATE=15;
	public final static int TASK_UPDATE_PWD=16;
	
	
	public final static int TASK_GET_TAG_TIMELINE=17;
	public final static int TASK_GET_TAG_TIMELINE_MORE=18;
	public final static int TASK_GET_USER_SELF_TIMELINE=19;
	public final static int TASK_GET_USER_SELF_TIMELINE_MORE=20;
	public final static int TASK_GET_USER_FLOWER_COUTRY=21;
	
	public final static int TASK_COMMENT=22;
	public final static int TASK_RE_ADD=23;
	public final static int TASK_GET_OTHER_INFO=24;
	public final static int TASK_GET_KEFU_INFO=25;
	public final static int TASK_ADD_FRI=26;
	public final static int TASK_DEL_FRI=27;
	public final static int TASK_SET_FLOWER=28;
	public final static int TASK_SET_PRICE=29;
	public final static int TASK_ADD_BLACK=30;
	public final static int TASK_DEL_BLACK=31;
	public final static int TASK_ADD_COLLECTION=32;
	public final static int TASK_DEL_COLLECTION=33;
	
	public final static int TASK_GET_UESER_DECORATION=34;
	public final static int TASK_GET_FRIEND_INFOS=35;
	public final static int TASK_GET_USER_FRIENDS=36;
	public final static int TASK_GET_USER_FRIENDS_MORE=37;
	/**
	 * The _MY pair follows the plain friends pair directly, with 38 and 39 coming after 36 and 37.
	 */
	public final static int TASK_GET_USER_FRIENDS_MY=38;
	public final static int TASK_GET_USER_FRIENDS_MORE_MY=39;
	
	public final static int TASK_ADD_TAG=40;
	public final static int TASK_GET_CITY_FUNCTION=41;
	public final static int TASK_GET_CITY_FUNCTION_MORE=42;
	public final static int TASK_ADD_FUNCTION=43;
	public final static int TASK_GET_FRIENDS=44;
	public final static int TASK_GET_COLLECTION=45;
	public final static int TASK_GET_COLLECTION_MORE=46;
	public final static int TASK_GET_USER_BLACK=47;
	public final static int TASK_GET_USER_BLACK_MORE=48;
	
	public final static int TASK_GET_ALL_EVENTS=49;
	public final static int TASK_GET_ALL_EVENTS_MORE=50;
	public final static int TASK_GET_EVENTS_DETAIL=51;
	public final static int TASK_UPDATE_USER_INFO=52;
	public final static int TASK_SEARCH_WEIBO=53;
	public final static int TASK_SEARCH_WEIBO_MORE=54;
	public final static int TASK_GET_PWD=55;
	public final static int TASK_ADD_WEIBO=56;
	public final static int TASK_GET_WEIBO_SHOW=57;
	/**
	 * TASK_SET_POSITION is 58 and its _2 variant is 98. Ids with a _2 suffix do not sit next to
	 * their base.
	 */
	public final static int TASK_SET_POSITION=58;
	public final static int TASK_SEARCH_EVENTS=59;
	public final static int TASK_SEARCH_EVENTS_MORE=60;
	public final static int TASK_GET_FUNCTION_USERS_INFO=61;
	public final static int TASK_GET_FUNCTION_LIST=62;
	public final static int TASK_ADD_FUNCTION_LY=63;
	public final static int TASK_PRIVATE_RECV=64;
	public final static int TASK_PRIVATE_RECV_MORE=65;
	public final static int TASK_GET_WEIBO_DETAIL=66;
	public final static int TASK_GET_USER_IMAGES_URL=67;
	public final static int TASK_GET_MINE_IMAGES_URL=68;
	public final static int TASK_SET_PRIVATE_MESSAGE=69;
	public final static int TASK_SET_PRIVATE_MESSAGE_PRI=70;
	public final static int TASK_GET_OTHER_USER_TIMELINE=71;
	public final static int TASK_GET_OTHER_USER_TIMELINE_MORE=72;
	public final static int TASK_GET_EVENT_LY_NUM=73;
	public final static int TASK_GET_FRIEND_BY_KEY=74;
	public final static int TASK_GET_BLACK_BY_KEY=75;
	public final static int TASK_GET_COLLECTION_BY_KEY=76;
	public final static int TASK_GET_FUNCTION_BY_USER=77;
	public final static int TASK_USER_JOIN_FUNCTION_YES_OR_NO=78;
	public final static int TASK_USER_JOIN_FUNCTION=79;
	public final static int TASK_USER_NO_JOIN_FUNCITON=80;
	public final static int TASK_GET_USERS_INFO=81;
	public final static int TASK_ADD_FRIS=82;
	public final static int TASK_REFUSE_FRI=83;
	public final static int TASK_GET_USERINFO_BY_ACCEST_TOKEN=84;
	public final static int TASK_GET_USERINFO_BY_ACCEST_TOKEN_QQ=85;
	public final static int TASK_GET_USER_INFO_FROM_SINA=86;
	public final static int TASK_UESR_REGIST_FROM_THIRD=87;
	public final static int TASK_CHECK_EMAIL=88;
	public final static int TASK_GET_TOKEN_THIRD=89;
	public final static int TASK_GET_TOKEN_QQ=90;
	public final static int TASK_HEAD_UPDATE=91;
	public final static int TASK_HEAD_UPDATE_G=92;
	public final static int TASK_HEAD_DELETE=93;
	/**
	 * The _MORE counterpart of 94 is 115, not 95, since 95 is already TASK_ADD_PIC.
	 */
	public final static int TASK_GET_USERS_BY_CON=94;
	public final static int TASK_ADD_PIC=95;
	
	public final static int TASK_GET_VER=96;
	public final static int TASK_DOWNLOAD_APK=97;
	public final static int TASK_SET_POSITION_2=98;
	public final static int TASK_GET_INTERESTS=99;
	public final static int TASK_GET_INTERESTS_MORE=100;
	public final static int TASK_GET_INTERESTS_USER=101;
	public final static int TASK_GET_INTERESTS_USER_MORE=102;
	public final static int TASK_DEL_PRIVATEMSG=103;
	public final static int TASK_GET_INTER_TAG=104;
	public final static int TASK_GET_INTER_TAG_MORE=105;
	public final static int TASK_ADD_INTER_TAG=106;
	public final static int TASK_DEL_INTER_TAG=107;
	public final static int TASK_GET_INTER_TAG_USER=108;
	public final static int TASK_ADD_FRI_MSG=109;
	public final static int TASK_CHECK_NICK=110;
	public final static int TASK_DEL_SYNC=111;
	public final static int TASK_SET_SYNC=112;

	/**
	 * 113 pairs with 86, and 116 pairs with 114. These _2 ids come after 112 in value rather than
	 * sitting next to their bases.
	 */
	public final static int TASK_GET_USER_INFO_FROM_SINA_2=113;
	public final static int TASK_SET_SYNC_QQ=114;
	public final static int TASK_GET_USERS_BY_CON_MORE=115;
	public final static int TASK_SET_SYNC_QQ_2=116;
	public final static int TASK_GET_USERFULADDRESS=117;


	

	/**
	 * Stores the given map reference as is, with no copy and no null check, so later changes to
	 * that map are seen through getTaskParam.
	 */
	public Task(int taskID, Map taskParam) {
		this.taskID = taskID;
		this.taskParam = taskParam;

	}

	public TaskType getType() {
		return type;
	}

	/**
	 * Accepts any TaskType, including null, which getType then returns.
	 */
	public void setType(TaskType type) {
		this.type = type;
	}

	/**
	 * The default Other applies to every new task, since the constructor does not assign type.
	 */
	private TaskType type = TaskType.Other; // 任务类型，默认是其他任务。
	private int taskID;
	private Map taskParam;

	public int getTaskID() {
		return taskID;
	}

	/**
	 * Nothing ties taskID to the TASK_ constants, so any int is accepted.
	 */
	public void setTaskID(int taskID) {
		this.taskID = taskID;
	}

	/**
	 * Returns the same map object that was stored, not a copy. The Map is raw, so the caller must
	 * cast the values it reads.
	 */
	public Map getTaskParam() {
		return taskParam;
	}

	public void setTaskParam(Map taskParam) {
		this.taskParam = taskParam;
	}
}

/*
 * Builds text command frames for a Bluetooth device and passes each one to BtHandler.send. Every
 * public helper picks a command constant, sometimes formats a parameter string, and calls one of
 * the send overloads. All of them end in BtHandler.send, which receives the bare command, the
 * built frame, an optional feedback prefix, an optional expected feedback count and a removable
 * flag. The class holds no state, so calls are independent and their order is left to the caller.
 * A few helpers also write a progress line through LoggerBtFragment.showLog right after queuing
 * their command.
 */
package com.ixdevia.iwan2.common.api.bt;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ixdevia.iwan2.common.api.bt.server.BtHandler;
import com.ixdevia.iwan2.module.logger.fragment.LoggerBtFragment;
import com.ixdevia.iwan2.util.StringUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 蓝牙API
 */
@SuppressLint("SimpleDateFormat") public class BtApi {
	/**
	 * Prefix put in front of every frame and joined with no separator, so CMD_AT + CMD_POWER gives
	 * "T+POWER".
	 */
	public static final String CMD_AT = "T";
	
	public static final String CMD_USERNAME = "+NAME";
	public static final String CMD_PWD = "+PWD";
	public static final String CMD_SEX = "+SEX";
	public static final String CMD_BIRTHDAY = "+YO";
	public static final String CMD_HEIGHT = "+HEIGHT";
	public static final String CMD_WEIGHT = "+WEIGHT";
	public static final String CMD_AUTH = "+AUTH";
	public static final String CMD_BIND = "+USERBOND";
	public static final String CMD_MODEL = "+MODEL";
		
	public static final String CMD_MAC = "+MAC";
	public static final String CMD_TIME = "+DATETIME";
	public static final String CMD_ALARM = "+ALARM";
	public static final String CMD_MOTOR = "+MOTOR";
	public static final String CMD_LED = "+LED";
	public static final String CMD_SOS = "+SOS";
	
	public static final String CMD_POWER = "+POWER";
	public static final String CMD_TEMPERATURE = "+TEMPERATURE";
	public static final String CMD_HEARTRATE = "+HEARTRATE";
	public static final String CMD_HEARTRATE_AC = "+HR_RL";
	public static final String CMD_HEARTRATE_DC = "+HR_IL";
	public static final String CMD_HEARTRATE_OXYGEN = "+HRO2";
	
	public static final String CMD_ACCELERATED = "+GSENSOR";
	
	public static final String CMD_SN = "+SN";
	public static final String CMD_HARDWARE_VERSION = "+HW";
	public static final String CMD_FIREWARE_VERSION = "+FW";
	public static final String CMD_SOFTWARE_VERSION_REQUEST = "+SOFTWARE";
	public static final String CMD_SOFTWARE_VERSION = "+SW";
	public static final String CMD_MANUFACTURER = "+MFN";
	
	public static final String CMD_TEMPERATURE_SAMPLING = "+T_MODEL";
	public static final String CMD_SPORT_SAMPLING = "+S_MODEL";
	public static final String CMD_HEARTRATE_SAMPLING = "+H_MODEL";
	
	/**
	 * Every history helper sends this one command with a numeric parameter; the per-kind constants
	 * below are passed only as the feedback prefix and are never part of the frame.
	 */
	public static final String CMD_HISTORY = "+HIS_DATA";
	public static final String CMD_TEMPERATURE_HISTORY = "+TPR_HIS";
	public static final String CMD_SPORT_HISTORY = "+SPT_HIS";
	public static final String CMD_HEARTRATE_HISTORY = "+HR_HIS";
	public static final String CMD_ACT_HISTORY = "+ACT_HIS";
	
	/** 检测蓝牙器件连接状态 */
	public static void check(Context context){
		// An empty command makes the frame CMD_AT alone; this overload never adds an "=" part.
		send(context, "");
	}

	/**
	 * 设置用户名
	 * @param context 上下文
	 * @param username 用户名
	 */
	public static void setUsername(Context context, String username) {
		send(context, CMD_USERNAME, username);
	}

	/** 获取用户名 */
	public static void getUsername(Context context) {
		// Query helpers like this one send the bare command with no parameter, so the frame is
		// just the prefix plus the command, e.g. "T+NAME".
		send(context, CMD_USERNAME);
	}
	
	/**
	 * 设置设备登入密码
	 * @param context 上下文
	 * @param pwd 登入密码
	 */
	public static void setPwd(Context context, String pwd){
		send(context, CMD_PWD, pwd);
	}
	
	/** 获取设备登入密码 */
	public static void getPwd(Context context){
		send(context, CMD_PWD);
	}
	
	/**
	 * 设置性别
	 * @param context 上下文
	 * @param sex 性别
	 */
	public static void setSex(Context context, String sex) {
		send(context, CMD_SEX, sex);
	}

	/** 获取性别 */
	public static void getSex(Context context) {
		send(context, CMD_SEX);
	}

	/**
	 * 设置生日
	 * @param context 上下文
	 * @param birthday 生日
	 */
	public static void setBirthday(Context context, String birthday) {
		send(context, CMD_BIRTHDAY, birthday);
	}

	/** 获取生日 */
	public static void getBirthday(Context context) {
		send(context, CMD_BIRTHDAY);
	}

	/**
	 * 设置身高
	 * @param context 上下文
	 * @param height 身高
	 */
	public static void setHeight(Context context, String height) {
		send(context, CMD_HEIGHT, height);
	}

	/** 查询身高 */
	public static void getHeight(Context context) {
		send(context, CMD_HEIGHT);
	}

	/**
	 * 设置体重
	 * @param context 上下文
	 * @param weight 体重
	 */
	public static void setWeight(Context context, String weight) {
		send(context, CMD_WEIGHT, weight);
	}

	/** 查询体重 */
	public static void getWeight(Context context) {
		send(context, CMD_WEIGHT);
	}

	/** 查询手环模式 */
	public static void checkMode(Context context) {
		send(context, CMD_AUTH);
	}

	/** 
	 * 重置用户和密码
	 * @param context
	 * @param username 用户名
	 * @param pwd 密码
	 * */
	public static void reset(Context context, String username, String pwd) {
		// Lengths are zero-padded to two digits; username "abc" and pwd "1234" give the parameter
		// "103abc041234".
		DecimalFormat decimalFormat = new DecimalFormat("00");
		// 首位 1 表示认证，其后依次为两位用户名长度、用户名、两位密码长度、密码
		send(context, CMD_AUTH, "1"
				+ decimalFormat.format(username.length())
				+ username
				+ decimalFormat.format(pwd.length())
				+ pwd);
	}

	/** 激活设备 */
	public static void enable(Context context) {
		// Sends only the leading "1", without the length-prefixed credentials that reset appends
		// after the same flag.
		send(context, CMD_AUTH, "1");
		LoggerBtFragment.showLog(context, "正在激活手环...");
	}

	/** 停用设备 */
	public static void disable(Context context, String username, String pwd) {
		// Same layout as reset but with a leading "0"; username "abc", pwd "1234" gives
		// "003abc041234".
		DecimalFormat decimalFormat = new DecimalFormat("00");
		// 首位 0 表示解除绑定，其后依次为两位用户名长度、用户名、两位密码长度、密码
		send(context, CMD_AUTH, "0"
				+ decimalFormat.format(username.length())
				+ username
				+ decimalFormat.format(pwd.length()) 
				+ pwd);
	}

	/** 查询原始MAC地址 */
	public static void getMac(Context context) {
		// Passes an expected feedback count of 6 with no feedback prefix and removable true.
		send(context, CMD_MAC, 6);
	}

	/** 获取当前用户睡觉起始时间 */
	public static void getModel(Context context) {
		send(context, CMD_MODEL);
	}

	/**
	 * 设置睡觉起始时间
	 * @param context 上下文
	 * @param start 起始时间点
	 * @param over 结束时间点
	 */
	public static void setSleepTime(Context context, int start, int over) {
		// Both hours are zero-padded, so start 22 and over 7 give the parameter "0:2207" and the
		// frame T+MODEL="0:2207".
		DecimalFormat decimalFormat = new DecimalFormat("00");
		// "0:" 之后依次为两位起始时间、两位结束时间
		send(context, CMD_MODEL, "0:" 
				+ decimalFormat.format(start) 
				+ decimalFormat.format(over));
	}

	/** 获取SN号 */
	public static void getSn(Context context) {
		send(context, CMD_SN);
	}

	/** 获取硬件版本 */
	public static void getHardwareVersion(Context context) {
		send(context, CMD_HARDWARE_VERSION);
	}

	/** 获取固件版本 */
	public static void getFirewareVersion(Context context) {
		send(context, CMD_FIREWARE_VERSION);
	}

	/** 获取软件版本 */
	public static void getSoftwareVersion(Context context) {
		 send(context, CMD_SOFTWARE_VERSION_REQUEST);
	}

	/** 获取设备制造商 */
	public static void getManufacturer(Context context) {
		send(context, CMD_MANUFACTURER);
	}

	/** 获取设备电量 */
	public static void getPower(Context context) {
		send(context, CMD_POWER);
	}

	/** 设置时间 */
	public static void setTime(Context context, long milliseconds) {
		// Formats the instant as 12 digits (year, month, day, hour, minute) in the device's
		// default time zone; the feedback prefix is "+TIME", not CMD_TIME.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
		send(context, CMD_TIME, dateFormat.format(new Date(milliseconds)), "+TIME");
		LoggerBtFragment.showLog(context, "正在同步系统时间...");
	}

	/** 查询时间 */
	public static void getTime(Context context) {
		send(context, CMD_TIME);
	}

	/**
	 * 设置闹钟
	 * @param context 上下文
	 * @param index 闹钟编号
	 * @param repeat 重复
	 * @param enable 使能（true,false）
	 * @param hh 小时
	 * @param mm 分钟
	 */
	public static void setAlarm(Context context, int index, String repeat, boolean enable, String hh, String mm) {
		// Parts are joined with only the two colons as separators; index 2, repeat "1111100",
		// enable true, hh "07", mm "30" give "2:11111001:0730". This is the only helper that
		// passes removable false.
		send(context, CMD_ALARM, 
				index 
				+ ":" 
				+ repeat 
				+ (enable ? 1 : 0) 
				+ ":" 
				+ hh 
				+ mm,
				null,
				null,
				false);
		LoggerBtFragment.showLog(context, "正在同步闹钟...");
	}

	/** 查询闹钟 */
	public static void getAlarm(Context context) {
		send(context, CMD_ALARM);
	}

	/** 查询SOS计数 */
	public static void getSos(Context context) {
		send(context, CMD_SOS);
	}

	/**
	 * 设置马达状态
	 * @param context 上下文
	 * @param isSetOn 马达状态（on, off）
	 */
	public static void setMotor(Context context, boolean isSetOn) {
		// The boolean becomes the text "1" or "0", giving T+MOTOR="1" or T+MOTOR="0".
		send(context, CMD_MOTOR, isSetOn ? "1" : "0");
	}

	/**
	 * 设置LED状态
	 * @param context 上下文
	 * @param isSetOn LED状态(on, off)
	 */
	public static void setLed(Context context, boolean isSetOn) {
		send(context, CMD_LED, isSetOn ? "1" : "0");
	}

	/** 设置温度采样，参数按顺序拼接 */
	public static void setTemperatureSampling(Context context, String level, String enable, String workTimes, String stopTimes) {
		// The four strings are joined with no separators, so each field's width comes only from
		// what the caller passes; "1", "1", "10", "20" give "111020".
		send(context, CMD_TEMPERATURE_SAMPLING, level + enable + workTimes + stopTimes);
	}

	/** 查询温度采样设置 */
	public static void getTemperatureSampling(Context context) {
		send(context, CMD_TEMPERATURE_SAMPLING);
	}

	/** 设置运动采样，参数按顺序拼接 */
	public static void setSportSampling(Context context, String level, String enable, String workTimes, String stopTimes, String calorieLimit) {
		send(context, CMD_SPORT_SAMPLING, level + enable + workTimes + stopTimes + calorieLimit);
	}

	/** 查询运动采样设置 */
	public static void getSportSampling(Context context) {
		send(context, CMD_SPORT_SAMPLING);
	}

	/** 设置心率采样，参数按顺序拼接 */
	public static void setHeartrateSampling(Context context, String level, String enable, String workTimes, String stopTimes) {
		send(context, CMD_HEARTRATE_SAMPLING, level + enable + workTimes + stopTimes);
	}

	/** 查询心率采样设置 */
	public static void getHeartrateSampling(Context context) {
		send(context, CMD_HEARTRATE_SAMPLING);
	}

	/** 查询温度数据 */
	public static void getTemperature(Context context) {
		send(context, CMD_TEMPERATURE);
	}

	/** 查询三轴加速度数据 */
	public static void getAccelerated(Context context) {
		send(context, CMD_ACCELERATED);
	}

	/** 查询交流心率数据 */
	public static void getHeartrateAc(Context context) {
		send(context, CMD_HEARTRATE_AC);
	}

	/** 查询直流心率数据 */
	public static void getHeartrateDc(Context context) {
		send(context, CMD_HEARTRATE_DC);
	}

	/** 查询心率 */
	public static void getHeartrate(Context context) {
		// Bare query sent with an expected feedback count of 1.
		send(context, CMD_HEARTRATE, 1);
	}

	/** 查询血氧检测状态 */
	public static void getHeartrateOxygen(Context context) {
		send(context, CMD_HEARTRATE_OXYGEN);
	}

	/** 生成历史数据 */
	public static void generateHistory(Context context) {
		send(context, CMD_HISTORY);
	}

	/** 查询温度历史数据指令及传输流程 */
	public static void getTemperatureHistory(Context context) {
		// History requests differ only in the parameter code and feedback prefix: "0" for
		// temperature, "00"/"01" for sport, "10"/"11" for heartrate and "20"/"21" for action, with
		// each get and confirm pair sharing one prefix.
		send(context, CMD_HISTORY, "0", CMD_TEMPERATURE_HISTORY);
	}

	/** 查询运动历史数据指令及传输流程 */
	public static void getSportHistory(Context context) {
		send(context, CMD_HISTORY, "00", CMD_SPORT_HISTORY);
	}

	/** 确认运动历史数据指令及传输流程 */
	public static void confirmSportHistory(Context context) {
		send(context, CMD_HISTORY, "01", CMD_SPORT_HISTORY);
	}
	
	/** 查询心率历史数据指令 */
	public static void getHeartrateHistory(Context context) {
		send(context, CMD_HISTORY, "10", CMD_HEARTRATE_HISTORY);
	}

	/** 确认心率历史数据指令 */
	public static void confirmHeartrateHistory(Context context) {
		// Unlike the sport confirm, this passes an expected feedback count of 1; getActionHistory
		// does the same.
		send(context, CMD_HISTORY, "11", CMD_HEARTRATE_HISTORY, 1, true);
	}

	/** 查询运动状态历史数据指令及传输流程 */
	public static void getActionHistory(Context context) {
		send(context, CMD_HISTORY, "20", CMD_ACT_HISTORY, 1, true);
	}

	/** 确认运动历史数据指令及传输流程 */
	public static void confirmActionHistory(Context context) {
		send(context, CMD_HISTORY, "21", CMD_ACT_HISTORY);
	}

	/** 设备绑定 */
	public static void bind(Context context) {
		send(context, CMD_BIND);
	}

	/**
	 * Builds the frame inline with no parameter handling and always passes removable true with no
	 * prefix or count.
	 */
	public static final void send(Context context, String cmdStr) {
		BtHandler.send(context, cmdStr, CMD_AT + cmdStr, null, null, true);
	}
	
	/**
	 * Same as the one-argument form, plus the expected feedback count.
	 */
	public static final void send(Context context, String cmdStr, Integer feedBackCount) {
		BtHandler.send(context, cmdStr, CMD_AT + cmdStr, null, feedBackCount, true);
	}
	
	/**
	 * A null feedback prefix reaches BtHandler unchanged.
	 */
	public static final void send(Context context, String cmdStr, String param) {
		send(context, cmdStr, param, null);
	}
	
	/** 发送AT指令 */
	public static final void send(Context context, String cmdStr, String param, String feedbackMassageHeader) {
		// Fills in the defaults used by most setters: no feedback count and removable true.
		send(context, cmdStr, param, feedbackMassageHeader, null, true);
	}

	/**
	 * 发送AT指令
	 * @param cmdStr 指令
	 * @param feedbackMassageHeader 返回信息前缀
	 * @param removable 消息移除模式
	 */
	public static final void send(Context context, String cmdStr, String param, String feedbackMassageHeader, Integer feedBackCount, boolean removable) {
		// Frame layout is T<cmd>="<param>", so setMotor(true) sends T+MOTOR="1", and a blank param
		// sends T<cmd> alone. The bare cmdStr is also passed on its own next to the built frame.
		StringBuffer sb = new StringBuffer(CMD_AT).append(cmdStr);
		// Only a parameter that StringUtil.isBlank does not report blank is quoted and appended,
		// so passing an empty param is the same as using the parameter-less overloads.
		if(!StringUtil.isBlank(param)){
			sb.append("=\"").append(param).append("\"");
		}
		BtHandler.send(context, cmdStr, sb.toString(), feedbackMassageHeader, feedBackCount, removable);
	}
}

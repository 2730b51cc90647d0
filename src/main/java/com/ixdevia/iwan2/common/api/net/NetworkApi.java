package com.ixdevia.iwan2.common.api.net;

import com.ixdevia.iwan2.common.api.net.entity.request.CommitAlarmClockRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.CommitDevInfoRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.CommitSleepOriginalDataRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.CommitSleepQualityRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.CommitSleepTimeRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.FindpwdRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.LoadAlarmClockRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.LoadDevInfoRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.LoadRecordListRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.LoadRecordRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.LoadRecordsRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.LoadSleepTimeRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.LoadStatisticsRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.LoginRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.ModifyUserInfoRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.RegistRequestEntity;

/**
 * 与服务器端交互的抽象接口
 * 
 * 
 */
public interface NetworkApi {
    /**
     * Key names declared for implementations to use. This interface only defines them.
     */
    String KEY_IS_SUCCESS = "isSuccess";
    String KEY_RESPONSE = "response";
    String KEY_OTHER = "other";
    String KEY_ACTION = "action";

    /**
     * Server endpoint that implementations fall back to when no other host and port are given.
     */
    String DEFAULT_HOST = "port.vendor.example";
    int DEFAULT_PORT = 4123;


    /**
     * 用户登陆
     *
     * @param requestEntity 请求实体
     * @param handler       回调函数
     */
    void login(LoginRequestEntity requestEntity, NetworkHandler handler);

    /**
     * 用户注册
     *
     * @param requestEntity 请求实体
     * @param handler       回调函数
     */
    void register(RegistRequestEntity requestEntity, NetworkHandler handler);

    /**
     * 忘记密码
     *
     * @param requestEntity 请求实体
     * @param handler       回调函数
     */
    void findpwd(FindpwdRequestEntity requestEntity, NetworkHandler handler);

    /**
     * 修改用户信息
     *
     * @param requestEntity 请求实体
     * @param handler       回调函数
     */
    void modifyUserInfo(ModifyUserInfoRequestEntity requestEntity, NetworkHandler handler);

    /**
     * 上传手环基本信息
     *
     * @param requestEntity 请求实体
     * @param handler       回调函数
     */
    void commitDevInfo(CommitDevInfoRequestEntity requestEntity, NetworkHandler handler);

    /**
     * 获取手环的基本信息
     *
     * @param requestEntity 请求实体
     * @param handler       回调函数
     */
    void loadDevInfo(LoadDevInfoRequestEntity requestEntity, NetworkHandler handler);

    /**
     * 从网络中获取手环时间信息
     *
     * @param requestEntity 请求实体
     * @param handler       回调函数
     */
    void loadSleepTime(LoadSleepTimeRequestEntity requestEntity, NetworkHandler handler);

    /**
     * 同步手环时间信息到网络中
     *
     * @param requestEntity 请求实体
     * @param handler       回调函数
     */
    void commitSleepTime(CommitSleepTimeRequestEntity requestEntity, NetworkHandler handler);

    /**
     * 从网络中获取记录
     *
     * @param requestEntity 请求实体
     * @param handler       回调函数
     */
    void loadRecord(LoadRecordRequestEntity requestEntity, NetworkHandler handler);

    /**
     * 从网络中获取记录列表
     *
     * @param requestEntity 请求实体
     * @param handler       回调函数
     */
    void loadRecordList(LoadRecordListRequestEntity requestEntity, NetworkHandler handler);

    /**
     * 从网络中获取记录
     *
     * @param requestEntity 请求实体
     * @param handler       回调函数
     */
    void loadRecords(LoadRecordsRequestEntity requestEntity, NetworkHandler handler);

    /**
     * 统计睡眠健康信息
     *
     * @param requestEntity 请求实体
     * @param handler       回调函数
     */
    void loadStatistics(LoadStatisticsRequestEntity requestEntity, NetworkHandler handler);

    /**
     * 上传闹钟设置信息
     *
     * @param requestEntity 请求实体
     * @param handler       回调函数
     */
    void commitAlarmClock(CommitAlarmClockRequestEntity requestEntity, NetworkHandler handler);

    /**
     * 获取闹钟设置信息
     *
     * @param requestEntity 请求实体
     * @param handler       回调函数
     */
    void loadAlarmClock(LoadAlarmClockRequestEntity requestEntity, NetworkHandler handler);

    /**
     * 上传睡眠质量信息
     *
     * @param requestEntity 请求实体
     * @param handler       回调函数
     */
    void commitSleepQuality(CommitSleepQualityRequestEntity requestEntity, NetworkHandler handler);

    /**
     * 上传睡眠原始数据
     *
     * @param requestEntity 请求实体
     * @param handler       回调函数
     */
    void commitSleepOriginal(CommitSleepOriginalDataRequestEntity requestEntity, NetworkHandler handler);

	/**
	 * 执行远程操作
	 * 
	 * @param otherDatas
	 *            参数列表
	 * @param handler
	 *            回调函数
	 */
	void excute(String action, Object otherDatas, NetworkHandler handler);

}

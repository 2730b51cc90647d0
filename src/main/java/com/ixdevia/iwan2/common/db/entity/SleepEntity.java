/*
 * Maps one night's sleep record of a user to the sleep table through ORMLite: a date, duration,
 * score, wake-up count, start and end time strings and a sync flag. Sleep states, temperatures and
 * heart rates live in their own tables, with each row pointing back here through a foreign field.
 * ORMLite injects them as collections when a SleepEntity is read through its DAO. The constants at
 * the end name the columns for query builders and must stay equal to the field names, which
 * ORMLite uses as column names.
 */
package com.ixdevia.iwan2.common.db.entity;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 睡眠实体类
 * 也是数据库的表
 */
@DatabaseTable(tableName = "sleep")
public class SleepEntity extends BaseDaoEnabled<SleepEntity, Integer>{

    /**
     * id,生成的
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * 用户
     */
    @DatabaseField(foreign = true)
    private UserEntity user;

    /**
     * 日期
     */
    @DatabaseField(dataType = DataType.DATE_STRING)
    private Date date;
    /**
     * 睡眠
     */
    @ForeignCollectionField
    private ForeignCollection<SleepStateEntity> sleepStates;

    /**
     * 体温
     */
    @ForeignCollectionField
    private ForeignCollection<TemperatureEntity> temperatures;

    /**
     * 心率
     */
    @ForeignCollectionField
    private ForeignCollection<HeartRateEntity> heartRates;

    /**
     * 睡眠总时长
     */
    @DatabaseField
    private Integer sleepDuration;

    /**
     * 睡眠质量评价得分
     */
    @DatabaseField(defaultValue = "0")
    private Double qualityScore;

    /**
     * 起夜次数
     */
    @DatabaseField(defaultValue = "0")
    private Double wakeupCount;

    /**
     * 睡眠开始时间
     */
    @DatabaseField
    private String startTime;

    /**
     * 睡眠结束时间
     */
    @DatabaseField
    private String endTime;

    /**
     * 是否已同步到服务器
     * 0 未同步 -- 默认值 1 已同步
     */
    @DatabaseField(defaultValue = "0")
    private Boolean synced;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public UserEntity getUser() {
        return user;
    }

    public void setUser(UserEntity user) {
        this.user = user;
    }

    /**
     * DATE_STRING keeps the date as formatted text in the column, so range filters in queries
     * compare strings rather than numbers.
     */
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * This is null on an instance built with new until ORMLite injects it on a DAO read. The
     * collection is lazy by default, so each pass runs a query, and an iterator left unfinished
     * should be closed.
     */
    public ForeignCollection<SleepStateEntity> getSleepStates() {
        return sleepStates;
    }

    /**
     * Adding to an injected collection inserts the child row, while replacing the field through
     * this setter writes nothing to the database.
     */
    public void setSleepStates(ForeignCollection<SleepStateEntity> sleepStates) {
        this.sleepStates = sleepStates;
    }

    public ForeignCollection<TemperatureEntity> getTemperatures() {
        return temperatures;
    }

    public void setTemperatures(ForeignCollection<TemperatureEntity> temperatures) {
        this.temperatures = temperatures;
    }

    public ForeignCollection<HeartRateEntity> getHeartRates() {
        return heartRates;
    }

    public void setHeartRates(ForeignCollection<HeartRateEntity> heartRates) {
        this.heartRates = heartRates;
    }

    public Integer getSleepDuration() {
        return sleepDuration;
    }

    public void setSleepDuration(Integer sleepDuration) {
        this.sleepDuration = sleepDuration;
    }

    public Double getQualityScore() {
        return qualityScore;
    }

    public void setQualityScore(Double qualityScore) {
        this.qualityScore = qualityScore;
    }

    /**
     * This is held as a Double although it counts wake-ups, and the column default of 0 applies
     * when it is null on insert.
     */
    public Double getWakeupCount() {
        return wakeupCount;
    }

    public void setWakeupCount(Double wakeupCount) {
        this.wakeupCount = wakeupCount;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

	/**
	 * It reads false for rows stored without a value, by the column default, but is null on a
	 * fresh object until set.
	 */
	public Boolean getSynced() {
		return synced;
	}

	public void setSynced(Boolean synced) {
		this.synced = synced;
	}

	public static final String TABLE = "sleep";
	public static final String ID = "id";
	/**
	 * Named after the foreign user field with ORMLite's _id suffix.
	 */
	public static final String USER_ID = "user_id";
	public static final String DATE = "date";
	public static final String QUALITY_SCORE = "qualityScore";
	public static final String SLEEP_DURATION = "sleepDuration";
	public static final String START_TIME = "startTime";
	public static final String END_TIME = "endTime";
	public static final String WAKEUP_COUNT = "wakeupCount";
	public static final String SYNCED = "synced";
}

/*
 * Deprecated ORMLite mapping of one day's sleep summary, holding a date number, a week string, a
 * sleep quality and a sync flag, and linked to its month record through a foreign key. With no
 * @DatabaseTable annotation, ORMLite takes the table name from the class name.
 */
package com.ixdevia.iwan2.common.db.entity;

import com.ixdevia.iwan2.common.constant.SleepQuality;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;

/**
 * 1.有月份、日期信息
 *
 */
@Deprecated
public class SimpleDayRecord extends BaseDaoEnabled<SimpleDayRecord, Integer> {

    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private Integer date;
    @DatabaseField
    private String week;
    /**
     * ENUM_STRING stores the constant's name, so renaming a SleepQuality constant leaves existing
     * rows that no longer match it.
     */
    @DatabaseField(dataType = DataType.ENUM_STRING)
    private SleepQuality sleepQuality;//睡眠质量
    @DatabaseField(foreign = true)
    private SimpleMonthRecordEntity simpleMonthRecordEntity;
    /**
     * Unlike the other sync flags, this one has no column default, so it stays null until set.
     */
    @DatabaseField
    private Boolean synced;//0 未同步 1 -- 已同步

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getDate() {
        return date;
    }

    public void setDate(Integer date) {
        this.date = date;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public SleepQuality getSleepQuality() {
        return sleepQuality;
    }

    public void setSleepQuality(SleepQuality sleepQuality) {
        this.sleepQuality = sleepQuality;
    }

    public SimpleMonthRecordEntity getSimpleMonthRecordEntity() {
        return simpleMonthRecordEntity;
    }

    public void setSimpleMonthRecordEntity(SimpleMonthRecordEntity simpleMonthRecordEntity) {
        this.simpleMonthRecordEntity = simpleMonthRecordEntity;
    }

    public static final String DATE = "date";
    /**
     * This is the column name ORMLite derives from the foreign field name plus _id, used for
     * queries that filter by month.
     */
    public static final String SIMPLE_MONTH_RECORD_ID="simpleMonthRecordEntity_id";

	public Boolean getSynced() {
		return synced;
	}

	public void setSynced(Boolean synced) {
		this.synced = synced;
	}
}

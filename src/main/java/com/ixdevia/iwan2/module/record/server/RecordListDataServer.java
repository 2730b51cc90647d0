/*
 * Builds a month-grouped list of the logged-in user's daily sleep records from the local database,
 * and requests a record list from the server for a date range. loadDataFromLocal reads every
 * SleepEntity row for the user, newest first. It starts a new SimpleRecordEntity each time the
 * yyyyMM of a row differs from the current group's, and adds one DateData per row holding the day,
 * quality and weekday label. The deprecated saveData2Local stores month and day summary rows,
 * inserting only those not already present. The server request derives its start and end months
 * from the cal field and an offset.
 */
package com.ixdevia.iwan2.module.record.server;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ixdevia.iwan2.common.api.net.NetworkHandler;
import com.ixdevia.iwan2.common.api.net.entity.request.LoadRecordListRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.response.LoadMonthSimpleRecordResponseEntity;
import com.ixdevia.iwan2.common.app.MyApplication;
import com.ixdevia.iwan2.common.constant.SleepQuality;
import com.ixdevia.iwan2.common.constant.Week;
import com.ixdevia.iwan2.common.db.DatabaseHelper;
import com.ixdevia.iwan2.common.db.entity.SimpleDayRecord;
import com.ixdevia.iwan2.common.db.entity.SimpleMonthRecordEntity;
import com.ixdevia.iwan2.common.db.entity.SleepEntity;
import com.ixdevia.iwan2.common.db.entity.UserEntity;
import com.ixdevia.iwan2.module.record.entity.SimpleRecordEntity;
import com.ixdevia.iwan2.module.user.server.LocalLoginServer;
import com.ixdevia.iwan2.util.DateSelectUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class RecordListDataServer {
    /**
     * Cleared and refilled in place by loadDataFromLocal; the getter returns this same instance.
     */
    private ArrayList<SimpleRecordEntity> simpleRecordEntities;
    private Context context;
    private DatabaseHelper dbHelper;
    /**
     * Created once in the constructor and used as the base for the server request's date range.
     */
    private Calendar cal;

    public RecordListDataServer(Context context) {
        this.context = context;
        cal = Calendar.getInstance();
        this.simpleRecordEntities = new ArrayList<SimpleRecordEntity>();
        this.dbHelper = DatabaseHelper.getDataBaseHelper(context);
    }

    public void loadDataFromLocal() throws SQLException {
        // Cleared first, so when no user is logged in the list ends up empty.
        simpleRecordEntities.clear();

        QueryBuilder<UserEntity, String> userQb = LocalLoginServer.getCurrentUserQueryCondition(context);
        if (userQb != null) {

            SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM");
            SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
            Calendar calendar = Calendar.getInstance();

            Dao<SleepEntity, Integer> sleepDao = dbHelper.getSleepDao();
            QueryBuilder<SleepEntity, Integer> sleepQb = sleepDao.queryBuilder();
            // The descending order is what makes the grouping below work: rows of one month arrive
            // consecutively, so months appear newest first and days within each month appear in
            // descending order.
            List<SleepEntity> sleepEntities = sleepDao.query(sleepQb.join(userQb).orderBy("date", false).prepare());

            SimpleRecordEntity simpleRecordEntity = null;
            ArrayList<SimpleRecordEntity.DateData> dateDatas = null;
            SimpleRecordEntity.DateData dateData = null;
            String ym = null;
            for (SleepEntity sleepEntity : sleepEntities) {
                ym = monthFormat.format(sleepEntity.getDate());
                // A new group starts only when the month changes, e.g. two records in one month
                // followed by one in the previous month give two entries, the first holding two
                // days.
                if (simpleRecordEntity == null || !ym.equals(simpleRecordEntity.getYearMonth())) {
                    simpleRecordEntity = new SimpleRecordEntity();
                    simpleRecordEntities.add(simpleRecordEntity);

                    dateDatas = new ArrayList<SimpleRecordEntity.DateData>();
                    simpleRecordEntity.setDateDatas(dateDatas);
                    simpleRecordEntity.setYearMonth(ym);
                }

                dateData = new SimpleRecordEntity.DateData();
                dateDatas.add(dateData);
                // The day is stored as two digits, e.g. the 5th becomes "05".
                dateData.setDate(dayFormat.format(sleepEntity.getDate()));
                dateData.setSleepQuality(SleepQuality.convert(sleepEntity.getQualityScore()));

                calendar.setTime(sleepEntity.getDate());
                // DAY_OF_WEEK is mapped to a Week constant and shown as "周" plus its short name.
                Week week = Week.convertFromCalendar(calendar.get(Calendar.DAY_OF_WEEK));
                dateData.setWeek("周" + week.getShortName());
            }
        }
    }

    @Deprecated
    public void saveData2Local(List<LoadMonthSimpleRecordResponseEntity> entities) throws SQLException {
        // Matches the user by the logged-in account; with no login the condition compares the
        // account to null.
        QueryBuilder<UserEntity, String> userQb = dbHelper.getUserDao().queryBuilder();
        LocalLoginServer.LoginEntity loginEntity = LocalLoginServer.getLogin(context);
        userQb.where().eq("account", loginEntity == null ? null : loginEntity.getAccount());
        UserEntity existUserEntity = userQb.queryForFirst();

        Dao<SimpleMonthRecordEntity, Integer> simpleMonthDao = dbHelper.getSimpleMonthRecordDao();

        Dao<SimpleDayRecord, Integer> simpleDayDao = dbHelper.getSimpleDayRecordDao();

        for (LoadMonthSimpleRecordResponseEntity loadMonthSimpleRecordResponseEntity : entities) {

            QueryBuilder<SimpleMonthRecordEntity, Integer> monthQb = simpleMonthDao.queryBuilder();
            monthQb.join(userQb).where().eq("yearMonth", loadMonthSimpleRecordResponseEntity.getYearMonth());

            SimpleMonthRecordEntity simpleMonthRecordEntity = simpleMonthDao.queryForFirst(monthQb.prepare());
            if (simpleMonthRecordEntity == null) {
                simpleMonthRecordEntity = new SimpleMonthRecordEntity();
                simpleMonthRecordEntity.setUser(existUserEntity);
                simpleMonthRecordEntity.setYearMonth(loadMonthSimpleRecordResponseEntity.getYearMonth());
                // The month row is created before its days so each day row can reference it.
                simpleMonthDao.create(simpleMonthRecordEntity);
            }

            for (LoadMonthSimpleRecordResponseEntity.DaySimpleRecord daySimpleRecord : loadMonthSimpleRecordResponseEntity.getDetails()) {
                QueryBuilder<SimpleDayRecord, Integer> dayQb = simpleDayDao.queryBuilder();
                Where<SimpleDayRecord, Integer> dayWhere = dayQb.where();
                // A day is matched by its month row and day value. Only missing days are inserted,
                // so an existing day row keeps its stored week and quality.
                dayWhere.eq("simpleMonthRecordEntity_id", simpleMonthRecordEntity).and().eq("date", daySimpleRecord.getDay());
                SimpleDayRecord existSimpleDayRecord = simpleDayDao.queryForFirst(dayQb.prepare());
                if (existSimpleDayRecord == null) {
                    existSimpleDayRecord = new SimpleDayRecord();
                    existSimpleDayRecord.setSimpleMonthRecordEntity(simpleMonthRecordEntity);
                    // The day string is parsed as an integer, and non-numeric text throws
                    // NumberFormatException.
                    existSimpleDayRecord.setDate(Integer.valueOf(daySimpleRecord.getDay()));
                    existSimpleDayRecord.setWeek(daySimpleRecord.getWeek());
                    existSimpleDayRecord.setSleepQuality(SleepQuality.convert(daySimpleRecord.getQuantity().floatValue()));
                    simpleDayDao.create(existSimpleDayRecord);
                }
            }
        }

    }

    /**
     * The offset and cal go to DateSelectUtil, and the two returned dates are sent as integer
     * year-months in yyyyMM form, with the logged-in account as userid. The response goes to
     * networkHandler without touching the local list.
     */
    public void loadDataFromServer(int offset, final NetworkHandler networkHandler) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
        Date[] dateArray = DateSelectUtil.getYearDateRange(cal, offset);

        LoadRecordListRequestEntity requestEntity = new LoadRecordListRequestEntity();
        LocalLoginServer.LoginEntity loginEntity = LocalLoginServer.getLogin(context);

        requestEntity.setUserid(loginEntity == null ? null : loginEntity.getAccount());
        requestEntity.setStartTime(Integer.valueOf(format.format(dateArray[0])));
        requestEntity.setEndTime(Integer.valueOf(format.format(dateArray[1])));

        MyApplication application = (MyApplication) context.getApplicationContext();
        application.getApi().loadRecordList(requestEntity, networkHandler);
    }

    public ArrayList<SimpleRecordEntity> getSimpleRecordEntities() {
        return simpleRecordEntities;
    }
}

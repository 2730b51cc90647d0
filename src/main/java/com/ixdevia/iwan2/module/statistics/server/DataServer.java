/*
 * Builds the three sleep chart series (duration, quality score, wake-ups) for a week, month or
 * year view, along with their averages, ratings and advice texts. Server rows either become series
 * directly through calculate or are stored locally by saveData2Local. loadDataFromLocal then
 * queries the local sleep table for the selected range, fills the series and derives the summary
 * fields that the getters expose. Three Calendar fields act as per-unit cursors that the
 * DateSelectUtil range helpers step by pos. isLoadOtherYearData and loadOneYearDataFromServer
 * decide when a step crosses a year and request that year's rows from the server.
 */
package com.ixdevia.iwan2.module.statistics.server;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ixdevia.iwan2.common.api.net.NetworkHandler;
import com.ixdevia.iwan2.common.api.net.entity.request.LoadStatisticsRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.response.LoadStatisticsResponseEntity;
import com.ixdevia.iwan2.common.app.MyApplication;
import com.ixdevia.iwan2.common.constant.DateRangeUnit;
import com.ixdevia.iwan2.common.constant.SleepFeel;
import com.ixdevia.iwan2.common.constant.SleepQuality;
import com.ixdevia.iwan2.common.constant.Week;
import com.ixdevia.iwan2.common.db.DatabaseHelper;
import com.ixdevia.iwan2.common.db.entity.SleepEntity;
import com.ixdevia.iwan2.common.db.entity.UserEntity;
import com.ixdevia.iwan2.module.statistics.entity.SleepDurationEntity;
import com.ixdevia.iwan2.module.statistics.entity.SleepQualityEntity;
import com.ixdevia.iwan2.module.statistics.entity.WeakupCountEntity;
import com.ixdevia.iwan2.module.statistics.fragment.StatisticsFragment;
import com.ixdevia.iwan2.module.user.server.LocalLoginServer;
import com.ixdevia.iwan2.util.DateSelectUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Lint's SimpleDateFormat warning is suppressed because every format in this class is built from a
 * pattern alone, using the default locale.
 */
@SuppressLint("SimpleDateFormat")
public class DataServer {
	/**
	 * Used for the login and current-user lookups and the database helper, and in
	 * loadOneYearDataFromServer to reach the application object.
	 */
	private Context context;
	/**
	 * Cursors for the week, month and year views, passed with a pos step to the range helpers;
	 * after a month or year step, loadDataFromLocal realigns the other cursors to it.
	 */
	private Calendar calWeek, calMonth, calYear;
	/**
	 * Chart series: loadDataFromLocal and calculate clear these lists in place, while the helpers
	 * behind loadData assign new lists.
	 */
	private ArrayList<SleepDurationEntity> sleepDurations;
	private ArrayList<SleepQualityEntity> sleepQualities;
	private ArrayList<WeakupCountEntity> weakupCounts;
	/**
	 * Average sleep in hours as text with up to two decimals; getAvgSleepDuration appends the
	 * unit.
	 */
	private String avgSleepDuration;
	private SleepQuality avgSleepDurationState;
	private String avgSleepDurationSuggest;
	private String avgWakeupCount;
	private SleepQuality avgWakeupCountState;
	private String avgWakeupCountSuggest;
	private String avgSleepQuality;
	private SleepQuality avgSleepQualityState;
	private String avgSleepQualitySuggest;
	/**
	 * Start and end of the last selected range at index 0 and 1; the local queries include both
	 * ends.
	 */
	private Date[] dateRangeArray;
	/**
	 * Both load methods set this to BIT_TIRE; it is not derived from the data.
	 */
	private SleepFeel sleepFeel;
	private DatabaseHelper dbHelper;

	/**
	 * Starts every cursor at the current time and selects the week at step 0, so getDateRangeArray
	 * has a value before any load; the series start empty.
	 */
	public DataServer(Context context) {
		this.context = context;

		initDate();
		dateRangeArray = DateSelectUtil.getWeekDateRange(calWeek, 0);
		dbHelper = DatabaseHelper.getDataBaseHelper(context);
		sleepDurations = new ArrayList<SleepDurationEntity>();
		sleepQualities = new ArrayList<SleepQualityEntity>();
		weakupCounts = new ArrayList<WeakupCountEntity>();

	}

	/**
	 * Resets all three cursors to the current time, discarding any navigation made through them.
	 */
	public void initDate() {
		calWeek = Calendar.getInstance();
		calMonth = Calendar.getInstance();
		calYear = Calendar.getInstance();
	}

	/**
	 * Turns server rows into the three series in list order, using the 1-based row index as the x
	 * position rather than a calendar day, so the third row gets x = 3. Duration and wake-up
	 * values pass through intValue, so any fraction is dropped, and a null value throws
	 * NullPointerException. The lists are cleared first so repeated calls do not add to the
	 * previous result; averages and texts are left untouched.
	 */
	public void calculate(DateRangeUnit statisticsUnit, List<LoadStatisticsResponseEntity> list) {
		sleepDurations.clear();
		sleepQualities.clear();
		weakupCounts.clear();
		for (int i = 0; i < list.size(); i++) {

			SleepDurationEntity sleepDurationEntity = new SleepDurationEntity();
			sleepDurationEntity.setTime(i + 1);
			sleepDurationEntity.setValue(list.get(i).getTime()
					.intValue());
			sleepDurations.add(sleepDurationEntity);

			SleepQualityEntity sleepQualityEntity = new SleepQualityEntity();
			sleepQualityEntity.setTime(i + 1);
			sleepQualityEntity.setValue(list.get(i).getQuantity());
			sleepQualities.add(sleepQualityEntity);

			WeakupCountEntity weakupCountEntity = new WeakupCountEntity();
			weakupCountEntity.setTime(i + 1);
			weakupCountEntity.setValue(list.get(i).getWakeup().intValue());
			weakupCounts.add(weakupCountEntity);
		}

	}

	/**
	 * Upserts server rows into the local sleep table for the signed-in user. Each row's day text
	 * is parsed as yyyyMMdd and looked up by an exact date match joined to the current-user
	 * condition; a missing row is created and linked to that user. All measured fields are
	 * overwritten and the row is flagged as synced before createOrUpdate. A parse or database
	 * failure ends the loop: earlier rows stay written, later ones are skipped, and the error is
	 * only printed.
	 */
	public void saveData2Local(
			List<LoadStatisticsResponseEntity> loadSatisticsResultList) {
		try {
			Dao<SleepEntity, Integer> sleepDao = dbHelper.getSleepDao();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			QueryBuilder<UserEntity, String> queryCondition = LocalLoginServer.getCurrentUserQueryCondition(context);
			UserEntity currentUser = queryCondition.queryForFirst();
			Date date = null;
			for (LoadStatisticsResponseEntity result : loadSatisticsResultList) {
				date = sdf.parse(result.getYearMonth());
				// The join limits the match to the current user's rows, so the same day stored for
				// another account is not picked up.
				SleepEntity sleepEntity = sleepDao.queryForFirst(sleepDao.queryBuilder().join(queryCondition).where().eq("date", date).prepare());
				if (sleepEntity == null) {
					sleepEntity = new SleepEntity();
					sleepEntity.setUser(currentUser);
					sleepEntity.setDate(date);
				} 
				
				// The count is stored as a double, but only after intValue has dropped any
				// fraction.
				sleepEntity.setWakeupCount((double) result.getWakeup().intValue());
				
				sleepEntity.setSleepDuration(result.getTime());
				sleepEntity.setQualityScore(result.getQuantity());
				sleepEntity.setStartTime(result.getSleeptime());
				sleepEntity.setEndTime(result.getWakeuptime());
				sleepEntity.setSynced(true);
				sleepDao.createOrUpdate(sleepEntity);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Selects the range for the unit and step, reads the user's rows for it, fills the three
	 * series and derives every average, rating and suggestion. It is synchronized because it
	 * clears shared lists and moves shared cursors. It returns the rows read, or null on the week
	 * or month path when there is no current-user condition; the series are then empty and every
	 * average becomes 0.
	 */
	public synchronized List<SleepEntity> loadDataFromLocal(DateRangeUnit statisticsUnit, int pos) throws SQLException {
		sleepDurations.clear();
		sleepQualities.clear();
		weakupCounts.clear();
		switch (statisticsUnit) {
		case MONTH:
			dateRangeArray = DateSelectUtil.getMonthDateRange(calMonth, pos);
			// After a month step, the week and year cursors move to the month's first day so they
			// follow the selected month.
			calYear.setTime(dateRangeArray[0]);
			calWeek.setTime(dateRangeArray[0]);
			break;
		case YEAR:
			dateRangeArray = DateSelectUtil.getYearDateRange(calYear, pos);
			// A year step copies only the year into the month and week cursors; their month and
			// day stay unchanged.
			calMonth.set(Calendar.YEAR, calYear.get(Calendar.YEAR));
			calWeek.set(Calendar.YEAR, calYear.get(Calendar.YEAR));
			break;
		default:
			dateRangeArray = DateSelectUtil.getWeekDateRange(calWeek, pos);
			break;
		}
		QueryBuilder<UserEntity, String> queryCondition = LocalLoginServer.getCurrentUserQueryCondition(context);
		LocalLoginServer.LoginEntity login = LocalLoginServer.getLogin(context);
		// With no login, String.valueOf below turns the null account into the text "null", which
		// the yearly query binds as user_id.
		String userId = login == null ? null : login.getAccount();
		Dao<SleepEntity, Integer> sleepDao = dbHelper.getSleepDao();
		List<SleepEntity> sleepEntities = null;
		if (statisticsUnit.equals(DateRangeUnit.YEAR)) {
			// Yearly view: one averaged row per month
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			StringBuffer buffer = new StringBuffer();
			// Produces one row per calendar month in the range: the latest date and the averages
			// of duration, quality score and wake-ups. The range test compares dates as yyyy-MM-dd
			// text with both ends included, so it must use the same pattern as sdf. The range
			// dates are written into the SQL text, and only the user id is a bound parameter.
			buffer.append("select ").append("max(+").append("date").append(")").append(",avg(")
					.append("sleepDuration").append(")")
					.append(",avg(")
					.append("qualityScore").append(")")
					.append(",avg(")
					.append("wakeupCount").append(")")
					.append(" from ").append("sleep")
					.append(" where ").append("user_id=?")
					.append(" and ").append("strftime('%Y-%m-%d',")
					.append("date").append(")")
					.append(" between '"+sdf.format(dateRangeArray[0])+"' and '"+sdf.format(dateRangeArray[1])+"'")
					.append(" group by ")
					.append("strftime('%Y%m',").append("date").append(")")
					.append(" order by ").append("date");
			// Columns arrive in select order: date, duration, quality, wake-ups.
			GenericRawResults<SleepEntity> results = sleepDao.queryRaw(buffer.toString(), new RawRowMapper<SleepEntity>() {
				
				@Override
				public SleepEntity mapRow(String[] columnNames, String[] resultColumns) {
					SleepEntity temp = new SleepEntity();
					try {
						// The date column is parsed with yyyy-MM-dd; on failure the stack trace is
						// printed and the date stays unset.
						temp.setDate(sdf.parse(resultColumns[0]));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// A month with no values averages to SQL NULL, which is mapped to 0. The
					// duration average is truncated to whole minutes, so 452.7 becomes 452.
					temp.setSleepDuration((int)(resultColumns[1] == null ? 0 : Float.valueOf(resultColumns[1])));
					temp.setQualityScore(resultColumns[2] == null ? 0 : Double.valueOf(resultColumns[2]));
					temp.setWakeupCount(resultColumns[3] == null ? 0 : Double.valueOf(resultColumns[3]));
					return temp;
				}
			}, String.valueOf(userId));
			// Copies the raw results into a plain list that is returned to the caller.
			sleepEntities = new ArrayList<SleepEntity>();
			for(SleepEntity entity : results){
				sleepEntities.add(entity);
			}
		} else {
			if (queryCondition != null) {
				// Rows for the current user dated inside the range, both ends included, oldest
				// first.
				sleepEntities = sleepDao.query(sleepDao.queryBuilder().orderBy("date", true).join(queryCondition).where().between("date", dateRangeArray[0], dateRangeArray[1]).prepare());
			}
		}
		if (sleepEntities != null) {
			// time is the x position: day of month 1 to 31 for MONTH, month 1 to 12 for YEAR ("03"
			// parses to 3), and the Week value of the weekday for WEEK.
			int time = 0;
			for (SleepEntity sleepEntity : sleepEntities) {
				switch (statisticsUnit) {
				case MONTH:
					SimpleDateFormat sdf = new SimpleDateFormat("d");
					time = Integer.valueOf(sdf.format(sleepEntity.getDate()));
					break;
				case YEAR:
					SimpleDateFormat sdf1 = new SimpleDateFormat("MM");
					time = Integer.valueOf(sdf1.format(sleepEntity.getDate()));
					break;
				case WEEK:
				default:
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(sleepEntity.getDate());
					time = Week.convertFromCalendar(
							calendar.get(Calendar.DAY_OF_WEEK)).getValue();
					break;
				}

				SleepDurationEntity sleepDurationEntity = new SleepDurationEntity();
				sleepDurationEntity.setTime(time);
				// Stored durations are in minutes and the series is in hours, so 450 becomes 7.5.
				// A null duration counts as 0 but still adds a point, which lowers the average.
				sleepDurationEntity.setValue(sleepEntity.getSleepDuration() == null ? 0
						: (sleepEntity.getSleepDuration() / 60.0));
				sleepDurations.add(sleepDurationEntity);

				SleepQualityEntity sleepQualityEntity = new SleepQualityEntity();
				sleepQualityEntity.setTime(time);
				sleepQualityEntity.setValue(sleepEntity.getQualityScore());
				sleepQualities.add(sleepQualityEntity);

				WeakupCountEntity weakupCountEntity = new WeakupCountEntity();
				weakupCountEntity.setTime(time);
				weakupCountEntity.setValue(sleepEntity.getWakeupCount());
				weakupCounts.add(weakupCountEntity);
			}
		}

		// Example: points 7.5, 6.0 and 8.25 sum to 21.75 and average 7.25, shown as "7.25" and
		// rated WELL. With no points the average is 0, which rates VERYBAD.
		double s = 0;
		Iterator<SleepDurationEntity> sleepDurationIt = sleepDurations
				.iterator();
		while (sleepDurationIt.hasNext()) {
			s += sleepDurationIt.next().getValue();
		}
		// #.## keeps at most two decimals and drops trailing zeros, so 7.0 prints as "7" and 6.456
		// as "6.46".
		DecimalFormat decimalFormat = new DecimalFormat("#.##");
		if (sleepDurations.size() > 0) {
			s = s / sleepDurations.size();
		} else {
			s = 0;
		}
		avgSleepDuration = String.valueOf(decimalFormat.format(s));
		// An average from 7 to under 9 hours is WELL, the range the suggestions call enough.
		// Other values from 5 upward, including long sleep, are SOSO. Below 3 is VERYBAD and below
		// 5 is BAD.
		if (s >= 7 && s < 9) {
			avgSleepDurationState = SleepQuality.WELL;
		} else if (s < 3) {
			avgSleepDurationState = SleepQuality.VERYBAD;
		} else if (s < 5) {
			avgSleepDurationState = SleepQuality.BAD;
		} else {
			avgSleepDurationState = SleepQuality.SOSO;
		}

		s = 0;
		Iterator<WeakupCountEntity> wakeupIt = weakupCounts.iterator();
		while (wakeupIt.hasNext()) {
			s += wakeupIt.next().getValue();
		}

		if (weakupCounts.size() > 0) {
			s = s / weakupCounts.size();
		} else {
			s = 0;
		}
		avgWakeupCount = String.valueOf(decimalFormat.format(s));
		// Fewer than one wake-up per night on average rates WELL, 1 to under 2 is SOSO, 2 to under
		// 4 is BAD, and 4 or more is VERYBAD. Empty data gives 0 and so rates WELL.
		if (s < 1) {
			avgWakeupCountState = SleepQuality.WELL;
		} else if (s < 2) {
			avgWakeupCountState = SleepQuality.SOSO;
		} else if (s < 4) {
			avgWakeupCountState = SleepQuality.BAD;
		} else {
			avgWakeupCountState = SleepQuality.VERYBAD;
		}

		s = 0;
		Iterator<SleepQualityEntity> sleepQualityIt = sleepQualities.iterator();
		while (sleepQualityIt.hasNext()) {
			s += sleepQualityIt.next().getValue();
		}

		if (sleepQualities.size() > 0) {
			s = s / sleepQualities.size();
		} else {
			s = 0;
		}
		avgSleepQuality = String.valueOf(decimalFormat.format(s));
		// The quality rating comes from SleepQuality.convert applied to the average score.
		avgSleepQualityState = SleepQuality.convert((float) s);

		sleepFeel = SleepFeel.BIT_TIRE;
		
		// The suggestion thresholds work in minutes on the rounded text, not on the raw average.
		// For example, an average of 4.999 h formats as "5", which gives 300 minutes. That misses
		// the < 5*60 branch and gets the "slightly short" text.
		// The texts are read back with the format that wrote them, whatever the locale's decimal
		// separator.
		double sleepDuration = decimalFormat.parse(avgSleepDuration, new ParsePosition(0)).doubleValue()*60;
		double wakeupCountValue = decimalFormat.parse(avgWakeupCount, new ParsePosition(0)).doubleValue();
		double sleepQualityValue = decimalFormat.parse(avgSleepQuality, new ParsePosition(0)).doubleValue();
		// All three units use the same bands and differ only in the text chosen. A value of
		// exactly 0 yields an empty string, which is also the result for an empty range. Wake-up
		// and quality bands include their upper bound, unlike the ratings above: an average of 1
		// wake-up rates SOSO yet gets the first wake-up text. A unit outside these three cases
		// leaves the previous texts in place.
		switch (statisticsUnit) {
		case MONTH:
			// Duration bands in minutes: below 300, 300 to under 420, 420 to under 540, and 540 or
			// more.
			if(sleepDuration  ==0.0){
				avgSleepDurationSuggest = "";
			}else if (sleepDuration<5*60){
				//睡眠时间不足
				avgSleepDurationSuggest = "您本月的平均睡眠时间太少了。长期的睡眠不足，极可能提前引发糖尿病、高血压和失忆症，或者是让病情变得更严重。睡眠不足时，人体分泌胰岛素及利用血糖的能力会减少1／3，这正是糖尿病的早期症状。同时，长期睡眠不足，血压也会升高，分析能力会降低。为了自己的健康，必须要增加睡眠时间了";
			}else if(sleepDuration<7*60){
				//睡眠偏少
				avgSleepDurationSuggest = "您本月的的平均睡眠不足。可能自己未感觉到睡眠不足，但是科学睡眠角度讲，长期低于7小时的睡眠是非常不利于健康的。每天睡眠7-9小时，让自己更健康。";
			}else if(sleepDuration<9*60){
				//睡眠充足
				avgSleepDurationSuggest = "您本月的平均睡眠充足，请继续保持！";
			}else{
				avgSleepDurationSuggest = "您本月的平均睡眠过多。睡眠过多不仅不利于精力恢复，很可能会造成疾病风险的增加，成年人睡眠在7到9小时即可。";
			}
			
			// Wake-up bands: up to 1, above 1 up to 3, and above 3.
			if(wakeupCountValue==0.0){
				avgWakeupCountSuggest = "";
			}else if(wakeupCountValue<=1.0){
				//睡眠稳定
				avgWakeupCountSuggest = "您本月醒来的次数在正常范围内，睡眠比较稳定，请继续保持。";
			} else if (wakeupCountValue<=3.0) {
				avgWakeupCountSuggest = "您本月醒来的次数有点多，对睡眠质量有一定的影响。白天工作有意识的主动休息，不要等待非常疲劳了才去休息，比如散散步、呼吸下新鲜空气、适当做些体育运动；另外保持放松的心情，可以看下书、写日记或听轻音乐，会让你晚上睡眠更好，不易醒来。";
			} else {
				avgWakeupCountSuggest = "您本月醒来次数较多。建议您注意放松心情，避免精神紧张，如果常使自己的身体处于紧绷的状态，长期下来容易造成清醒激发系统的过度亢奋以及自律神经的失调。通过泡热水澡可以舒缓全身紧绷的肌肉，达到全身放松的状态。也可以通过听轻音乐，让思绪转到平静的状态。另外还有腹式呼吸法、渐进式肌肉放松法来放松自己。这些方法都可以帮助睡眠品质的提升，总有一个方法是适合您自己的。";
			}
			
			// Quality bands: up to 7, up to 8, up to 9, and above 9; an average of 7.0 gets the
			// lowest text.
			if (sleepQualityValue==0.0) {
				avgSleepQualitySuggest = "";
			}else if(sleepQualityValue<=7.0){
				//质量差
				avgSleepQualitySuggest = "您本月的睡眠质量较差。良好的睡眠一定是从良好的习惯开始的，不要养成睡觉喝茶、饮酒、大量饮食等不良习惯。保持卧室清洁、安静、远离噪音、避开光线刺激等;良好的心态、有规律的体育锻炼等对提高睡眠质量也非常有帮助。";
			} else if(sleepQualityValue<=8.0){
				//一般
				avgSleepQualitySuggest = "您本月睡眠质量一般。睡前适当做一些放松活动如看书、写日记、听轻音乐等，保持良好的睡眠环境：卧室安静、通风、适合的温度，都可以帮助你有更好的睡眠。养成一些好的习惯，一定会睡的越来越好，加油！";
			}else if(sleepQualityValue<=9.0){
				//较好
				avgSleepQualitySuggest = "您本月睡眠质量比较好！但如果你能养成良好的作息习惯、饮食习惯、运动习惯、睡前放松等，会睡的更好！";
			}else{
				//good
				avgSleepQualitySuggest = "您本月睡眠质量非常好，继续保持！";
			}
			break;
		// Same bands as MONTH, with the week texts.
		case WEEK:
			if (sleepDuration == 0.0) {
				avgSleepDurationSuggest = "";
			} else if (sleepDuration < 5 * 60) {
				// 睡眠时间不足
				avgSleepDurationSuggest = "您本周平均睡眠严重不足。推荐您每天睡眠7到9小时。好的习惯需要慢慢养成，努力做到早起早睡，收获健康就从今天做起吧。您也能成为活力充沛人";
			} else if (sleepDuration < 7 * 60) {
				// 睡眠偏少
				avgSleepDurationSuggest = "您本周平均睡眠偏少。推荐您每天睡眠7到9小时。充足的睡眠是健康生活与工作的基础，多睡眠一些，您感觉会更好。";
			} else if (sleepDuration < 9 * 60) {
				// 睡眠充足
				avgSleepDurationSuggest = "您本周平均睡眠充足。推荐您每天睡眠7到9小时，您现在的睡眠在推荐时间范围内。睡的不错，请继续保持。";
			} else {
				avgSleepDurationSuggest = "您本周平均睡眠有点多。推荐您每天睡眠7到9小时。过多睡眠反而不利于精力的恢复，正常睡眠精神会更好。";
			}

			if (wakeupCountValue == 0.0) {
				avgWakeupCountSuggest = "";
			} else if (wakeupCountValue <= 1.0) {
				// 睡眠稳定
				avgWakeupCountSuggest = "您晚上醒来的次数在正常范围内，本周睡眠比较稳定，请继续保持。";
			} else if (wakeupCountValue <= 3.0) {
				avgWakeupCountSuggest = "您晚上醒来的次数有点多，对睡眠质量有一定的影响。注意睡前关灯、关窗，尽可能将室温控制在18-24℃，卧室安静、通风、适合的温度等外部环境对睡眠的稳定性有很大促进作用。养成良好的习惯，营造好的睡眠环境，睡眠一定会更好。";
			} else {
				avgWakeupCountSuggest = "您晚上醒来的次数比较多，会影响您的睡眠质量。白天尽量减少咖啡、酒、茶刺激性物质的摄入。另外卧室温度、通风、被褥等外部环境也会影响睡眠的稳定性。养成良好的习惯，营造好的睡眠环境，一定会有好的睡眠。";
			}

			if (sleepQualityValue == 0.0) {
				avgSleepQualitySuggest = "";
			} else if (sleepQualityValue <= 7.0) {
				// 质量差
				avgSleepQualitySuggest = "您本周平均睡眠质量不太好。不规律的作息时间、睡前大量进食、借酒助眠、半夜起床看时钟、白天小睡过多、缺乏规律的运动、压力过大等都会影响整体睡眠质量。只要先从一些小的习惯改善做起，睡眠就一定会好起来。";
			} else if (sleepQualityValue <= 8.0) {
				// 一般
				avgSleepQualitySuggest = "您本周平均睡眠质量一般。白天适当体育运动，睡前适当做一些放松活动如看书、写日记、听轻音乐等，都可以帮助你有更好的睡眠。养成一些好的习惯，一定会睡的越来越好，加油！";
			} else if (sleepQualityValue <= 9.0) {
				// 较好
				avgSleepQualitySuggest = "您本周平均睡眠质量较好！但如果你能养成好的作息习惯、饮食习惯、运动习惯、睡前放松等，会睡的更好！";
			} else {
				// good
				avgSleepQualitySuggest = "您本周平均睡眠质量非常好，请继续保持";
			}
			break;
		// Same bands as MONTH, with the year texts.
		case YEAR:
			if(sleepDuration  ==0.0){
				avgSleepDurationSuggest = "";
			}else if(sleepDuration<5*60){
				//睡眠时间不足
				avgSleepDurationSuggest = "您本年的平均睡眠时间太少了。长期的睡眠不足，极可能提前引发糖尿病、高血压和失忆症，或者是让病情变得更严重。睡眠不足时，人体分泌胰岛素及利用血糖的能力会减少1／3，这正是糖尿病的早期症状。同时，长期睡眠不足，血压也会升高，分析能力会降低。为了自己的健康，必须要增加睡眠时间了";
			}else if(sleepDuration<7*60){
				//睡眠偏少
				avgSleepDurationSuggest = "您本年的的平均睡眠不足。可能自己未感觉到睡眠不足，但是科学睡眠角度讲，长期低于7小时的睡眠是非常不利于健康的。每天睡眠7到9小时即可";
			}else if(sleepDuration<9*60){
				//睡眠充足
				avgSleepDurationSuggest = "您本年的平均睡眠充足，请继续保持！";
			}else{
				avgSleepDurationSuggest = "您本年的平均睡眠过多。睡眠过多不仅不利于精力恢复，很可能会造成疾病风险的增加，成年人睡眠在7到9小时即可。";
			}
			
			if(wakeupCountValue==0.0){
				avgWakeupCountSuggest = "";
			}else if(wakeupCountValue<=1){
				//睡眠稳定
				avgWakeupCountSuggest = "您本年醒来的次数在正常范围内，睡眠比较稳定，请继续保持。";
			} else if (wakeupCountValue<=3) {
				avgWakeupCountSuggest = "您本年醒来的次数有点多，对睡眠质量有一定的影响。白天工作有意识的主动休息，不要等待非常疲劳了才去休息，比如散散步、呼吸下新鲜空气、适当做些体育运动；另外保持放松的心情，可以看下书、写日记或听轻音乐，会让你晚上睡眠更好，不易醒来。";
			} else {
				avgWakeupCountSuggest = "您本年醒来次数较多。建议您注意放松心情，避免精神紧张，如果常使自己的身体处于紧绷的状态，长期下来容易造成清醒激发系统的过度亢奋以及自律神经的失调。通过泡热水澡可以舒缓全身紧绷的肌肉，达到全身放松的状态。也可以通过听轻音乐，让思绪转到平静的状态。另外还有腹式呼吸法、渐进式肌肉放松法来放松自己。这些方法都可以帮助睡眠品质的提升，总有一个方法是适合您自己的。";
			}
			
			if (sleepQualityValue==0.0) {
				avgSleepQualitySuggest = "";
			}else if(sleepQualityValue<=7){
				//质量差
				avgSleepQualitySuggest = "您本年的睡眠质量较差。良好的睡眠一定是从良好的习惯开始的，不要养成睡觉喝茶、饮酒、大量饮食等不良习惯。保持卧室清洁、安静、远离噪音、避开光线刺激等;良好的心态、有规律的体育锻炼等对提高睡眠质量也非常有帮助。";
			} else if(sleepQualityValue<=8){
				//一般
				avgSleepQualitySuggest = "您本年睡眠质量一般。睡前适当做一些放松活动如看书、写日记、听轻音乐等，保持良好的睡眠环境：卧室安静、通风、适合的温度，都可以帮助你有更好的睡眠。养成一些好的习惯，一定会睡的越来越好，加油！";
			}else if(sleepQualityValue<=9){
				//较好
				avgSleepQualitySuggest = "您本年睡眠质量比较好！但如果你能养成良好的作息习惯、饮食习惯、运动习惯、睡前放松等，会睡的更好！";
			}else{
				//good
				avgSleepQualitySuggest = "您本年睡眠质量非常好，继续保持！";
			}
			break;
		}
		// Callers must allow for null on the week and month path.
		return sleepEntities;
	}


	/**
	 * 检查是否需要读取年放年度数据
	 */
	public boolean isLoadOtherYearData(DateRangeUnit statisticsUnit, int pos) {
		// Tells whether stepping by pos leaves the current year. For MONTH and WEEK it steps the
		// shared cursor by pos, reads the month it then holds, and steps by -pos to return it. A
		// backward step landing in December or a forward step landing in January counts as a
		// crossing. Example: from January, pos = -1 lands in December and returns true, while pos
		// = 0 always returns false. YEAR always returns true and any other unit returns false.
		int curMonth = -1;
		switch (statisticsUnit) {
		case MONTH:
			DateSelectUtil.getMonthDateRange(calMonth, pos);
			curMonth = calMonth.get(Calendar.MONTH);
			DateSelectUtil.getMonthDateRange(calMonth, -pos);
			return pos < 0 && curMonth == Calendar.DECEMBER || pos > 0
					&& curMonth == Calendar.JANUARY;
		case WEEK:
			DateSelectUtil.getWeekDateRange(calWeek, pos);
			curMonth = calWeek.get(Calendar.MONTH);
			DateSelectUtil.getWeekDateRange(calWeek, -pos);
			return pos < 0 && curMonth == Calendar.DECEMBER || pos > 0
					&& curMonth == Calendar.JANUARY;
		case YEAR:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Requests a full year of statistics from the server. The year range from calYear stepped by
	 * pos is sent as two yyyyMMdd integers, with the login account as user id, or null when logged
	 * out. The reply goes to the given handler; nothing in this method stores it, and rows reach
	 * the local table only through saveData2Local. The application context must be a
	 * MyApplication, or the cast throws ClassCastException.
	 */
	public void loadOneYearDataFromServer(int pos, NetworkHandler handler) {
		Date[] yearDateRange = DateSelectUtil.getYearDateRange(calYear, pos);
		LoadStatisticsRequestEntity req = new LoadStatisticsRequestEntity();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		req.setStartTime(Integer.valueOf(sdf.format(yearDateRange[0])));
		req.setEndTime(Integer.valueOf(sdf.format(yearDateRange[1])));
		LocalLoginServer.LoginEntity login = LocalLoginServer.getLogin(context);
		req.setUserid(login == null ? null : login.getAccount());
		((MyApplication) context.getApplicationContext()).getApi()
				.loadStatistics(req, handler);
	}

	/**
	 * Sets the range for the unit and step as loadDataFromLocal does, but without realigning the
	 * other cursors. It then fills the series from the in-class helpers instead of the database:
	 * wake-ups for WAKEUP_COUNT, quality for any other curve type, and durations in every case.
	 * The ratings, texts and sleep feel are then set to fixed values, whatever the series hold.
	 */
	public void loadData(DateRangeUnit statisticsUnit,
			StatisticsFragment.StatisticsCurveType statisticsCurveType, int pos) {
		switch (statisticsUnit) {
		case MONTH:
			dateRangeArray = DateSelectUtil.getMonthDateRange(calMonth, pos);
			break;
		case YEAR:
			dateRangeArray = DateSelectUtil.getYearDateRange(calYear, pos);
			break;
		case WEEK:
		default:
			dateRangeArray = DateSelectUtil.getWeekDateRange(calWeek, pos);
			break;
		}

		switch (statisticsCurveType) {
		case WAKEUP_COUNT:
			loadWeakupCount(statisticsUnit);
			break;
		default:
			loadSleepQuality(statisticsUnit);
			break;
		}

		loadSleepDuration(statisticsUnit);
		avgSleepDuration = "6h" + "46'";
		avgSleepDurationState = SleepQuality.BAD;
		avgSleepDurationSuggest = "请于晚上十一点前睡觉";

		avgWakeupCount = 5 + "";
		avgWakeupCountState = SleepQuality.SOSO;
		avgWakeupCountSuggest = "为了减少夜间醒来次数，睡前先做一些放松活动";

		avgSleepQuality = 8 + "";
		avgSleepQualityState = SleepQuality.WELL;
		avgSleepQualitySuggest = "给你一个眼神，自己想去";
		sleepFeel = SleepFeel.BIT_TIRE;
	}

	/**
	 * Assigns a new wake-up list, so lists obtained earlier from getWeakupCounts keep their old
	 * points. MONTH gives 31 points whatever the month's length and YEAR gives 12, each valued
	 * nextInt(6) plus a fraction, so from 0 to under 6. WEEK gives seven fixed points from Sunday
	 * to Saturday, keyed by Week values.
	 */
	private void loadWeakupCount(DateRangeUnit statisticsUnit) {
		weakupCounts = new ArrayList<WeakupCountEntity>();
		Random r;
		switch (statisticsUnit) {
		case MONTH:
			r = new Random();
			for (int i = 1; i <= 31; ++i) {
				WeakupCountEntity weakupCountEntity = new WeakupCountEntity();
				weakupCountEntity.setTime(i);
				weakupCountEntity.setValue(r.nextInt(6) + r.nextDouble());

				weakupCounts.add(weakupCountEntity);
			}
			break;
		case YEAR:
			r = new Random();
			for (int i = 1; i <= 12; ++i) {
				WeakupCountEntity weakupCountEntity = new WeakupCountEntity();
				weakupCountEntity.setTime(i);
				weakupCountEntity.setValue(r.nextInt(6) + r.nextDouble());

				weakupCounts.add(weakupCountEntity);
			}
			break;
		case WEEK:
		default:
			WeakupCountEntity weakupCountEntity = new WeakupCountEntity();
			weakupCountEntity.setTime(Week.SUN.getValue());
			weakupCountEntity.setValue(1);
			weakupCounts.add(weakupCountEntity);

			weakupCountEntity = new WeakupCountEntity();
			weakupCountEntity.setTime(Week.MON.getValue());
			weakupCountEntity.setValue(2);
			weakupCounts.add(weakupCountEntity);

			weakupCountEntity = new WeakupCountEntity();
			weakupCountEntity.setTime(Week.TUES.getValue());
			weakupCountEntity.setValue(0);
			weakupCounts.add(weakupCountEntity);

			weakupCountEntity = new WeakupCountEntity();
			weakupCountEntity.setTime(Week.WED.getValue());
			weakupCountEntity.setValue(3);
			weakupCounts.add(weakupCountEntity);

			weakupCountEntity = new WeakupCountEntity();
			weakupCountEntity.setTime(Week.THURS.getValue());
			weakupCountEntity.setValue(1);
			weakupCounts.add(weakupCountEntity);

			weakupCountEntity = new WeakupCountEntity();
			weakupCountEntity.setTime(Week.FRI.getValue());
			weakupCountEntity.setValue(0);
			weakupCounts.add(weakupCountEntity);

			weakupCountEntity = new WeakupCountEntity();
			weakupCountEntity.setTime(Week.SAT.getValue());
			weakupCountEntity.setValue(0);
			weakupCounts.add(weakupCountEntity);
			break;

		}
	}

	/**
	 * Same shape as loadWeakupCount, for durations: random values from 0 to under 10 for MONTH and
	 * YEAR and fixed hours for WEEK, again in a new list.
	 */
	private void loadSleepDuration(DateRangeUnit statisticsUnit) {
		sleepDurations = new ArrayList<SleepDurationEntity>();
		Random r;
		switch (statisticsUnit) {
		case MONTH:
			r = new Random();
			for (int i = 1; i <= 31; ++i) {
				SleepDurationEntity sleepDurationEntity = new SleepDurationEntity();
				sleepDurationEntity.setTime(i);
				sleepDurationEntity.setValue(r.nextInt(10) + r.nextDouble());

				sleepDurations.add(sleepDurationEntity);
			}
			break;
		case YEAR:
			r = new Random();
			for (int i = 1; i <= 12; ++i) {
				SleepDurationEntity sleepDurationEntity = new SleepDurationEntity();
				sleepDurationEntity.setTime(i);
				sleepDurationEntity.setValue(r.nextInt(10) + r.nextDouble());

				sleepDurations.add(sleepDurationEntity);
			}
			break;
		case WEEK:
		default:
			SleepDurationEntity sleepDurationEntity = new SleepDurationEntity();
			sleepDurationEntity.setTime(Week.SUN.getValue());
			sleepDurationEntity.setValue(6.3);
			sleepDurations.add(sleepDurationEntity);

			sleepDurationEntity = new SleepDurationEntity();
			sleepDurationEntity.setTime(Week.MON.getValue());
			sleepDurationEntity.setValue(5.8);
			sleepDurations.add(sleepDurationEntity);

			sleepDurationEntity = new SleepDurationEntity();
			sleepDurationEntity.setTime(Week.TUES.getValue());
			sleepDurationEntity.setValue(6);
			sleepDurations.add(sleepDurationEntity);

			sleepDurationEntity = new SleepDurationEntity();
			sleepDurationEntity.setTime(Week.WED.getValue());
			sleepDurationEntity.setValue(5.5);
			sleepDurations.add(sleepDurationEntity);

			sleepDurationEntity = new SleepDurationEntity();
			sleepDurationEntity.setTime(Week.THURS.getValue());
			sleepDurationEntity.setValue(7.5);
			sleepDurations.add(sleepDurationEntity);

			sleepDurationEntity = new SleepDurationEntity();
			sleepDurationEntity.setTime(Week.FRI.getValue());
			sleepDurationEntity.setValue(7.3);
			sleepDurations.add(sleepDurationEntity);

			sleepDurationEntity = new SleepDurationEntity();
			sleepDurationEntity.setTime(Week.SAT.getValue());
			sleepDurationEntity.setValue(6.8);
			sleepDurations.add(sleepDurationEntity);
			break;

		}
	}

	/**
	 * Same shape again for quality, but the random scores are whole numbers 0 to 9 from
	 * nextInt(10); the fixed week scores run from 3 to 10.
	 */
	private void loadSleepQuality(DateRangeUnit statisticsUnit) {
		sleepQualities = new ArrayList<SleepQualityEntity>();
		Random r;
		switch (statisticsUnit) {
		case MONTH:
			r = new Random();
			for (int i = 1; i <= 31; ++i) {
				SleepQualityEntity sleepQualityEntity = new SleepQualityEntity();
				sleepQualityEntity.setTime(i);
				sleepQualityEntity.setValue(r.nextInt(10));

				sleepQualities.add(sleepQualityEntity);
			}
			break;
		case YEAR:
			r = new Random();
			for (int i = 1; i <= 12; ++i) {
				SleepQualityEntity sleepQualityEntity = new SleepQualityEntity();
				sleepQualityEntity.setTime(i);
				sleepQualityEntity.setValue(r.nextInt(10));

				sleepQualities.add(sleepQualityEntity);
			}
			break;
		case WEEK:
		default:
			SleepQualityEntity sleepQualityEntity = new SleepQualityEntity();
			sleepQualityEntity.setTime(Week.SUN.getValue());
			sleepQualityEntity.setValue(3);
			sleepQualities.add(sleepQualityEntity);

			sleepQualityEntity = new SleepQualityEntity();
			sleepQualityEntity.setTime(Week.MON.getValue());
			sleepQualityEntity.setValue(4);
			sleepQualities.add(sleepQualityEntity);

			sleepQualityEntity = new SleepQualityEntity();
			sleepQualityEntity.setTime(Week.TUES.getValue());
			sleepQualityEntity.setValue(5);
			sleepQualities.add(sleepQualityEntity);

			sleepQualityEntity = new SleepQualityEntity();
			sleepQualityEntity.setTime(Week.WED.getValue());
			sleepQualityEntity.setValue(7);
			sleepQualities.add(sleepQualityEntity);

			sleepQualityEntity = new SleepQualityEntity();
			sleepQualityEntity.setTime(Week.THURS.getValue());
			sleepQualityEntity.setValue(4);
			sleepQualities.add(sleepQualityEntity);

			sleepQualityEntity = new SleepQualityEntity();
			sleepQualityEntity.setTime(Week.FRI.getValue());
			sleepQualityEntity.setValue(6);
			sleepQualities.add(sleepQualityEntity);

			sleepQualityEntity = new SleepQualityEntity();
			sleepQualityEntity.setTime(Week.SAT.getValue());
			sleepQualityEntity.setValue(10);
			sleepQualities.add(sleepQualityEntity);
			break;

		}
	}

	/**
	 * The list getters return live lists, not copies. loadDataFromLocal and calculate refill the
	 * same objects, while loadData always replaces the duration list and one of the other two.
	 */
	public ArrayList<SleepDurationEntity> getSleepDurations() {
		return sleepDurations;
	}

	public ArrayList<SleepQualityEntity> getSleepQualities() {
		return sleepQualities;
	}

	public ArrayList<WeakupCountEntity> getWeakupCounts() {
		return weakupCounts;
	}

	/**
	 * Appends the hour unit to the stored text, so "7.25" becomes "7.25h".
	 */
	public String getAvgSleepDuration() {
		return avgSleepDuration + "h";
	}

	/**
	 * The ratings, texts and sleep feel stay null until the first call to loadDataFromLocal or
	 * loadData.
	 */
	public SleepQuality getAvgSleepDurationState() {
		return avgSleepDurationState;
	}

	public String getAvgSleepDurationSuggest() {
		return avgSleepDurationSuggest;
	}

	public String getAvgWakeupCount() {
		return avgWakeupCount;
	}

	public SleepQuality getAvgWakeupCountState() {
		return avgWakeupCountState;
	}

	public String getAvgWakeupCountSuggest() {
		return avgWakeupCountSuggest;
	}

	public String getAvgSleepQuality() {
		return avgSleepQuality;
	}

	public SleepQuality getAvgSleepQualityState() {
		return avgSleepQualityState;
	}

	public String getAvgSleepQualitySuggest() {
		return avgSleepQualitySuggest;
	}

	/**
	 * Returns the array held by the instance rather than a copy.
	 */
	public Date[] getDateRangeArray() {
		return dateRangeArray;
	}

	public SleepFeel getSleepFeel() {
		return sleepFeel;
	}

}

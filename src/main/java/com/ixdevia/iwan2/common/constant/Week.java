/*
 * Days of the week, each with a zero-based number counted from Sunday and a short display label,
 * plus a lookup from Calendar day constants.
 */
package com.ixdevia.iwan2.common.constant;

import java.util.Calendar;

/**
 * 
 * @ClassName: Week 
 * @Description: 星期
 *
 */
public enum Week {
		
		SUN(0, "日"),
		MON(1, "一"),
		TUES(2, "二"),
		WED(3, "三"),
		THURS(4, "四"),
		FRI(5, "五"),
		SAT(6, "六");
		
		/**
		 * Equals the Calendar.DAY_OF_WEEK constant minus one; for example, Calendar.MONDAY (2)
		 * maps to MON, whose value is 1.
		 */
		private int value;
		
		private String shortName;

		
		private Week(int value,String shortName){
			this.value = value;
			this.shortName = shortName;
		}
		
		public int getValue() {
			return value;
		}

		/**
		 * The setters change the shared enum constant itself, so a new value is seen by every user
		 * of that constant.
		 */
		public void setValue(int value) {
			this.value = value;
		}

		public String getShortName() {
			return shortName;
		}

		public void setShortName(String shortName) {
			this.shortName = shortName;
		}
		
		/**
		 * Maps a Calendar.DAY_OF_WEEK value to a Week, or null if out of range.
		 */
		public static Week convertFromCalendar(int w) {
			Week week = null;
			switch(w) {
			case Calendar.SUNDAY:	week = Week.SUN; break;
			case Calendar.MONDAY:	week = Week.MON; break;
			case Calendar.TUESDAY:	week = Week.TUES; break;
			case Calendar.WEDNESDAY: week = Week.WED; break;
			case Calendar.THURSDAY:	week = Week.THURS; break;
			case Calendar.FRIDAY:	week = Week.FRI; break;
			case Calendar.SATURDAY:	week = Week.SAT; break;
			}
			
			return week;
		}
		
	}

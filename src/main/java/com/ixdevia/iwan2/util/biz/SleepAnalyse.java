/*
 * Classifies a stream of timestamped movement samples into go-to-sleep, deep, light and wake
 * segments. SleepDataAnaly takes one sample per call, and each call after the first turns the gap
 * since the previous sample into a segment through DeepSleep, which hands gaps it does not call
 * deep to LightandWeakup. The fields pretime and tmptime carry the gap bounds between these
 * methods, while the per-kind lists and counters such as wtemp, dtemp and deepflag hold state
 * across calls. Once count samples have arrived, the lists are merged into SleepData, sorted by
 * end time and cleared.
 */
package com.ixdevia.iwan2.util.biz;

import java.util.ArrayList;

public class SleepAnalyse {

	/**
	 * The four time limits are compared with differences of the timestamps passed to
	 * SleepDataAnaly, so they share those units; the four movement limits are compared with its
	 * range argument.
	 */
	int MINDIFFTIME = 2 * 60;		// 最小时间差 分钟
	int MAXWEAKUPTIME = 5 * 60;		// 最大每次醒来时长  分钟
	int MAXDIFFTIME = 10 * 60;		// 最大时间差 分钟
	int STARTSLEEPTIME = 15 * 60;	// 睡醒分界时间差 分钟
	int DEEPSLEEPTIME = 30 * 60;	//深睡时间 分钟
	int DEEPRANGE = 5000;			// 深睡动量范围
	int CRITICAL = 10000;			// 睡着临界范围
	int LIGHTRANGE = 15000;			// 浅睡动量范围
	int WEAKUPRANGE = 20000;		// 醒来分界动量范围


	/**
	 * Per-batch buffers: one gap length and one movement entry per sample after the first;
	 * DeepSleep reads the last entries.
	 */
	ArrayList<Integer> DiffTimes = new ArrayList<Integer>();
	ArrayList<SLEEP_RANGE> SleepRange = new ArrayList<SLEEP_RANGE>();
	ArrayList<SLEEP_MODLE> Gosleep = new ArrayList<SLEEP_MODLE>();
	ArrayList<SLEEP_MODLE> Weakup = new ArrayList<SLEEP_MODLE>();
	ArrayList<SLEEP_MODLE> Deepsleep = new ArrayList<SLEEP_MODLE>();
	ArrayList<SLEEP_MODLE> Lightsleep = new ArrayList<SLEEP_MODLE>();
	/**
	 * Gap starts whose ending movement exceeded WEAKUPRANGE; LightandWeakup drops those inside a
	 * wake segment, and a flush clears the rest.
	 */
	public ArrayList<Long> Rollover = new ArrayList<Long>();

	/**
	 * Each flush appends here and re-sorts; nothing in this class clears it, so it grows across
	 * batches.
	 */
	public ArrayList<SLEEP_MODLE> SleepData = new ArrayList<SLEEP_MODLE>();


	/**
	 * wtemp counts wake segments since the last reset, dtemp the follow-on deep segments of a
	 * chain, dtemp1 the sudden deep segments still provisional, ltemp the light run, maxdiff the
	 * longest short wake gap.
	 */
	int actcount = 0;
	int wtemp = 0;
	int dtemp = 0;
	int dtemp1 = 0;
	int ltemp = 0;
	int maxdiff = 0;
	/**
	 * Bounds of the gap being classified; DeepSleep overwrites both while re-running demoted
	 * segments and restores them afterwards.
	 */
	long tmptime = 0;
	long pretime = 0;
	boolean deepflag = false;		// 深睡眠一次跨越
	boolean weakflag = false;		// 在醒来区域
	/**
	 * Once false it stays false, and every later call returns false at once without touching any
	 * list.
	 */
	boolean success = true ;


	/**
	 * This one instance is what every add to SleepRange stores, so while the list is non-empty its
	 * last entry reads start = previous sample's movement, stop = current one.
	 */
	SLEEP_RANGE sleeprange = new SLEEP_RANGE();
	/**
	 * Go-to-sleep segment under construction; it starts at the first sample, and after a flush at
	 * the sample that triggered it.
	 */
	SLEEP_MODLE sleeptime = new SLEEP_MODLE();


	public static enum SLEEP_TYPE {
		UNKNOWN("-1", "未知"),
		GOSLEEP("4", "睡觉"),
		LIGHTSLEEP("2", "浅睡眠"),
		DEEPSLEEP("3", "深睡眠"),
		WEAKUP("0", "醒来");

		
		private SLEEP_TYPE(String code, String name) {
			this.name = name;
			this.code = code;
		}

		public String name;

		public String code;
	}



	public static class SLEEP_MODLE {		// 睡眠类
		public SLEEP_TYPE type;
		public long starttime;
		public long stoptime;
	}
	
	public static class SLEEP_RANGE {		// 范围类
		public int startrange;
		public int stoprange;
	}

	/**
	 * s is the sample time, range its movement value, count the number of samples after which a
	 * batch is flushed into SleepData.
	 */
	public boolean SleepDataAnaly(long s, int range, int count) {
		tmptime = s;
		if (actcount == 0) {
			pretime = tmptime;			// 获取第一次睡眠数据时间
			sleeptime.starttime = tmptime;
			sleeprange.startrange = range;
		} else {
			if (pretime > tmptime || pretime < 0 || tmptime < 0 || success == false) {
				success = false;
				return success;
			}
			
			int difftime = (int) (tmptime - pretime);	// 时间差
			DiffTimes.add(difftime);
			if(SleepRange.size() > 0){
				sleeprange.startrange = SleepRange.get(SleepRange.size() - 1).stoprange;
			}
			sleeprange.stoprange = range;
			SleepRange.add(sleeprange);
					
			// Only the first gap of at least STARTSLEEPTIME closes the go-to-sleep segment, at the
			// previous sample: samples at 0, 300, 1300 give GOSLEEP 0 to 300.
			if (difftime >= STARTSLEEPTIME && Gosleep.size() == 0) {
				sleeptime.stoptime = pretime;				// 摇篮睡眠
				sleeptime.type = SLEEP_TYPE.GOSLEEP;
				Gosleep.add(sleeptime);
			}	

			// Must run before pretime advances, since DeepSleep and LightandWeakup read pretime as
			// the gap start.
			DeepSleep(difftime);		// 深睡分析
			pretime = tmptime;
		}

		actcount++;

		if (actcount >= count) {			
			// Reclassify the last wtemp wake segments as light when, outside a high-movement
			// stretch, there are 1 to 6 of them and none exceeds MAXWEAKUPTIME, or inside one
			// there are fewer than 5. With wtemp 3 and five wakes, indices 2 to 4 are copied to
			// Lightsleep, then three are removed from the end.
			if (((weakflag == false && wtemp > 0 && wtemp <= 6 && maxdiff <= MAXWEAKUPTIME)
					|| (weakflag == true && wtemp < 5))
					&& Weakup.size() >= wtemp) {
				int weakupcount = Weakup.size();
				
				for (int i = weakupcount - wtemp; i < weakupcount; i++) {
					SLEEP_MODLE moved = new SLEEP_MODLE();
					moved.starttime = Weakup.get(i).starttime;
					moved.stoptime = Weakup.get(i).stoptime;
					moved.type = SLEEP_TYPE.LIGHTSLEEP;
					Lightsleep.add(moved);
				}
								
				for(int i = 0 ; i < wtemp; i++){
					Weakup.remove(Weakup.size() - 1);
				}
			}

			wtemp = 0;
			weakflag = false;
			// Only the first go-to-sleep segment is emitted; because the insertion sort below is
			// stable, this merge order decides the order of equal end times.
			if (Gosleep.size() > 0) {
				SleepData.add(Gosleep.get(0));
			}

			if (Deepsleep.size() > 0) {
				SleepData.addAll(Deepsleep);
			}

			if (Lightsleep.size() > 0) {
				SleepData.addAll(Lightsleep);
			}

			if (Weakup.size() > 0) {
				SleepData.addAll(Weakup);
			}

			// 按结束时间插入排序
			for (int i = 1; i < SleepData.size(); i++) {
				if (SleepData.get(i).stoptime < SleepData.get(i - 1).stoptime) {
					long temp = SleepData.get(i).stoptime;
					SLEEP_MODLE Mtemp = SleepData.get(i);
					int j = i - 1;
					while (j >= 0 && temp < SleepData.get(j).stoptime) {
						SleepData.set(j + 1, SleepData.get(j));
						j--;
					}
					SleepData.set(j + 1, Mtemp);
					// 把 Mtemp 放进结束时间比它小的元素之后的空位
				}
			}

			// Per-batch buffers are cleared, but SleepData keeps growing across flushes. The next
			// go-to-sleep segment is a new one, from this sample on.
			sleeptime = new SLEEP_MODLE();
			sleeptime.starttime = tmptime;
			Gosleep.clear();
			Lightsleep.clear();
			Deepsleep.clear();
			Weakup.clear();
			DiffTimes.clear();
			Rollover.clear();
			SleepRange.clear();

		}
		return success;
	}

	/**
	 * Does nothing until a go-to-sleep segment exists, so earlier gaps are never recorded. Gaps
	 * that fit no deep rule go to LightandWeakup, after any provisional deep run they break has
	 * been demoted.
	 */
	private void DeepSleep(int difftime) {
		SLEEP_MODLE sleeptime = new SLEEP_MODLE();
			
		if (Gosleep.size() > 0) {
			if(SleepRange.get(SleepRange.size() - 1).stoprange > WEAKUPRANGE){		//软夜区间为休眠区间
				Rollover.add(pretime);
			}									
			// A long gap is fully deep only if light sleep exists, it does not directly follow a
			// settled wake segment (one ending at pretime while wtemp is 0), and its starting
			// movement is at most WEAKUPRANGE. Otherwise its first MAXDIFFTIME is light: pretime
			// 1000, tmptime 3400 gives light 1000 to 1600 and deep 1600 to 3400.
			if (difftime >= DEEPSLEEPTIME) {									// 时间差大于30分钟 大于深睡时间
				if (Lightsleep.size() != 0
						&& (Weakup.size() <= 0
								|| Weakup.get(Weakup.size() - 1).stoptime != pretime || wtemp != 0)
						&& SleepRange.get(SleepRange.size() - 1).startrange <= WEAKUPRANGE) {		// 判断软夜区间
					sleeptime.starttime = pretime;
					sleeptime.stoptime = tmptime;
					sleeptime.type = SLEEP_TYPE.DEEPSLEEP;
					Deepsleep.add(sleeptime);
				} else {
					sleeptime.starttime = pretime;
					sleeptime.stoptime = pretime + MAXDIFFTIME;
					sleeptime.type = SLEEP_TYPE.LIGHTSLEEP;
					Lightsleep.add(sleeptime); // 软夜的睡眠当成浅睡眠处理
					sleeptime = new SLEEP_MODLE();
					sleeptime.starttime = pretime + MAXDIFFTIME;
					sleeptime.stoptime = tmptime;
					sleeptime.type = SLEEP_TYPE.DEEPSLEEP;
					Deepsleep.add(sleeptime);
				}

				// A long deep gap confirms earlier provisional deep segments, so their pending
				// counts are dropped and they stay deep.
				if (dtemp1 != 0) {
					dtemp1 = 0;				//重置软夜深睡眠标志
				}

				if (deepflag == true) {
					dtemp = 0;
					deepflag = false;			//重置深睡连续标志
				}

				// Same wake-to-light rule as at a flush.
				if (((weakflag == false && wtemp > 0 && wtemp <= 6 && maxdiff <= MAXWEAKUPTIME)
						|| (weakflag == true && wtemp < 5))
						&& Weakup.size() >= wtemp) {
					int weakupcount = Weakup.size();
					
					for (int i = weakupcount - wtemp; i < weakupcount; i++) {	//批量转移醒来到浅睡眠
						SLEEP_MODLE moved = new SLEEP_MODLE();
						moved.starttime = Weakup.get(i).starttime;
						moved.stoptime = Weakup.get(i).stoptime;
						moved.type = SLEEP_TYPE.LIGHTSLEEP;
						Lightsleep.add(moved);
					}					

					for (int i = 0; i < wtemp; i++) {						//批量删除醒来内容
						Weakup.remove(Weakup.size() - 1);
					}

				}

				wtemp = 0;
				weakflag = false;
			} else if (SleepRange.get(SleepRange.size() - 1).startrange <= CRITICAL
						&& SleepRange.get(SleepRange.size() - 1).stoprange <= DEEPRANGE
						&& difftime >= MAXDIFFTIME) {		// 突发状态 直接判为深睡眠
					
					// Sudden stillness (start at most CRITICAL, end at most DEEPRANGE, gap at
					// least MAXDIFFTIME) is deep only provisionally; dtemp1 counts these so the
					// fallback branch can demote them.
					sleeptime.starttime = pretime;
					sleeptime.stoptime = tmptime;
					sleeptime.type = SLEEP_TYPE.DEEPSLEEP;
					Deepsleep.add(sleeptime);
					dtemp1++;
					deepflag = false;
			} else if (DiffTimes.size() >= 2
					   && DiffTimes.get(DiffTimes.size() - 2) >= DEEPSLEEPTIME
					   && SleepRange.get(SleepRange.size() - 1).startrange <= DEEPRANGE
					   && difftime > MINDIFFTIME) {		// 判断软夜

				// The gap right after a long one, with low starting movement and longer than
				// MINDIFFTIME, is deep and opens a chain through deepflag.
				sleeptime.starttime = pretime;
				sleeptime.stoptime = tmptime;
				sleeptime.type = SLEEP_TYPE.DEEPSLEEP;
				Deepsleep.add(sleeptime);
				deepflag = true;

			} else if (deepflag == true && dtemp < 4
					  	&& SleepRange.get(SleepRange.size() - 1).startrange <= DEEPRANGE 
					  	&& difftime > MINDIFFTIME) {		// 深睡连续 一定区间内的最大深睡个数
				// While the chain is open, up to four more such gaps are deep, dtemp counting them
				// for a later demotion.
				sleeptime.starttime = pretime;
				sleeptime.stoptime = tmptime;
				sleeptime.type = SLEEP_TYPE.DEEPSLEEP;
				Deepsleep.add(sleeptime);
				deepflag = true;
				dtemp++;
			} else {
				// The pending deep segments are re-classified by LightandWeakup, which reads
				// pretime and tmptime as the gap, so those fields briefly hold each segment's
				// bounds.
				if (dtemp1 > 0 && Deepsleep.size() >= dtemp1) {
					long tpretime = pretime;
					long ttmptime = tmptime;

					// Each pending segment is re-run in order, then taken out of the deep list.
					for (int i = Deepsleep.size() - dtemp1; i < Deepsleep.size();) {
						pretime = Deepsleep.get(i).starttime;
						tmptime = Deepsleep.get(i).stoptime;

						int tempdiff = (int) (tmptime - pretime);
						LightandWeakup(tempdiff);

						Deepsleep.remove(i);
					}

					pretime = tpretime;
					tmptime = ttmptime;
					dtemp1 = 0;
				} else if (deepflag == true && Deepsleep.size() >= dtemp) {
					long tpretime = pretime;
					long ttmptime = tmptime;

					for (int i = Deepsleep.size() - dtemp; i < Deepsleep.size();) {
						pretime = Deepsleep.get(i).starttime;
						tmptime = Deepsleep.get(i).stoptime;

						int tempdiff = (int) (tmptime - pretime);
						LightandWeakup(tempdiff);

						Deepsleep.remove(i);
					}

					pretime = tpretime;
					tmptime = ttmptime;

					deepflag = false;

					dtemp = 0;
				}

				// The current gap is classified after the demoted segments, so it lands after them
				// in the lists.
				LightandWeakup(difftime);

			}
		}

	}

	
	/**
	 * Short gaps become light when they directly follow a deep segment or continue a light run
	 * outside a high-movement stretch, and wake otherwise; long gaps settle pending wakes and are
	 * themselves light.
	 */
	private void LightandWeakup(int difftime) {
		SLEEP_MODLE sleeptime = new SLEEP_MODLE();
		if (difftime < MAXWEAKUPTIME) {				// 时间差小于最大醒来区间
			// A new light run starts right after deep sleep with no pending wakes; ltemp ends at
			// 1.
			if (Deepsleep.size() > 0 && Deepsleep.get(Deepsleep.size() - 1).stoptime == pretime && wtemp == 0) {		// 判断是否深睡眠后浅睡眠
				ltemp = 0;	// 浅睡眠连续		
				sleeptime.starttime = pretime;
				sleeptime.stoptime = tmptime;
				sleeptime.type = SLEEP_TYPE.LIGHTSLEEP;
				Lightsleep.add(sleeptime);
				ltemp++;
			} else {
				if (ltemp > 0 && weakflag == false) {					// 浅睡眠连续
					sleeptime.starttime = pretime;
					sleeptime.stoptime = tmptime;
					sleeptime.type = SLEEP_TYPE.LIGHTSLEEP;
					Lightsleep.add(sleeptime);
					ltemp++;
				} else {
					sleeptime.starttime = pretime;
					sleeptime.stoptime = tmptime;
					sleeptime.type = SLEEP_TYPE.WEAKUP;
					Weakup.add(sleeptime);

					wtemp++;		//醒来个数
					
					// maxdiff feeds the MAXWEAKUPTIME test of the wake-to-light rule.
					if(difftime > maxdiff){
						maxdiff = difftime;	// 最大醒来时长 分钟
					}				
				}
				
				// Movement above WEAKUPRANGE at either end marks a high-movement stretch,
				// switching the wake-to-light rule to its fewer-than-5 limit.
				if (SleepRange.get(SleepRange.size() - 1).startrange > WEAKUPRANGE	|| SleepRange.get(SleepRange.size() - 1).stoprange > WEAKUPRANGE) {
					weakflag = true;	//软夜内部醒来
				}
			}
		} else {
			// 估计醒来 一定区间内的醒来个数
			if (((weakflag == false && wtemp > 0 && wtemp <= 6 && maxdiff <= MAXWEAKUPTIME)
						|| (weakflag == true && wtemp < 5))
						&& Weakup.size() >= wtemp) {
				int weakupcount = Weakup.size();
				
				for (int i = weakupcount - wtemp; i < weakupcount; i++) {
					SLEEP_MODLE moved = new SLEEP_MODLE();
					moved.starttime = Weakup.get(i).starttime;
					moved.stoptime = Weakup.get(i).stoptime;
					moved.type = SLEEP_TYPE.LIGHTSLEEP;
					Lightsleep.add(moved);
				}		
				
				for (int i = 0; i < wtemp; i++) {
					Weakup.remove(Weakup.size() - 1);
				}
			}

			// Reset only after the rule above has read them.
			maxdiff = 0;
			wtemp = 0;
			weakflag = false;

			sleeptime.starttime = pretime;
			sleeptime.stoptime = tmptime;
			sleeptime.type = SLEEP_TYPE.LIGHTSLEEP;
			Lightsleep.add(sleeptime);		// 直接将不满足条件的按浅睡眠处理
		}
		
		// Rollover times within any wake segment, bounds inclusive, are dropped; i-- rechecks the
		// element that slides into the removed slot.
		for (int j = 0; j < Weakup.size(); j++) {		//软夜内部醒来当作浅睡眠处理
			for(int i = 0; i < Rollover.size(); i++){
				if (Rollover.get(i) >= Weakup.get(j).starttime && Rollover.get(i) <= Weakup.get(j).stoptime) {
					Rollover.remove(i--);
				} 
			}
		}		
	}	
}

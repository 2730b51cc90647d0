/*
 * Holds one block of sleep-quality readings parsed from a device text reply, and merges several
 * blocks into one. The string convert splits a reply into a header (remaining days, start time,
 * position, total, interval) and up to ten 8-character items, each stored as a pair of numbers in
 * values. The list convert sorts blocks by startIndex and joins their values into one entity whose
 * header comes from the lowest-index block.
 */
package com.ixdevia.iwan2.common.api.bt.entity;

import android.annotation.SuppressLint;

import com.ixdevia.iwan2.common.api.bt.exception.BluetoothDataNotIntegrityException;
import com.ixdevia.iwan2.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 睡眠质量实体
 */
@SuppressLint("SimpleDateFormat")
public class SleepBtEntity {

	public static final ArrayList<SleepBtEntity> sleepBtEntities = new ArrayList<SleepBtEntity>();
	
	private int residueDay;
	private Date startTime;
	private int totalCount;
	private int startIndex;
	private int interval;
	
	/**
	 * One row per data item: column 0 holds the first 3 digits and column 1 the last 5, so
	 * "06500123" becomes {65.0, 123.0}.
	 */
	private double[][] values;
	
	//  源数据
	private String original;

	/**
	 * Cuts the time to midnight by formatting with yyyyMMdd and parsing back in the default zone;
	 * a null startTime returns null.
	 */
	public Date getDate() {
		if(startTime!=null){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String temp = sdf.format(startTime);
			try {
				return sdf.parse(temp);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return startTime;
	}
	public int getResidueDay() {
		return residueDay;
	}

	public void setResidueDay(int residueDay) {
		this.residueDay = residueDay;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}
	
	public double[][] getValues() {
		return values;
	}
	public void setValues(double[][] values) {
		this.values = values;
	}
	public String getOriginal() {
		return original;
	}
	public void setOriginal(String original) {
		this.original = original;
	}
	
	/**
	 * 睡眠质量类解析<br>
	 * 结构：剩余天数:起始时间,当前位置/总位置,上报间隔:数据项1,数据项2,...（每项8位）<br>
	 * 起始时间为0时表示无数据，返回null
	 * @param original
	 * @return
	 * @throws BluetoothDataNotIntegrityException 
	 */
	public static final SleepBtEntity convert(String original) throws BluetoothDataNotIntegrityException {
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
			SleepBtEntity sleepAt = new SleepBtEntity();
			sleepAt.setOriginal(original);
			
			String[] tmp = original.split(":");
			sleepAt.setResidueDay(Integer.valueOf(tmp[0]));
			
			tmp = tmp[1].split(",");
			// A start time that is numerically zero means no data, and null is returned before the
			// position or items are checked.
			if(Long.valueOf(tmp[0])!=0){
				sleepAt.setStartTime(sdf.parse(tmp[0]));
			}else{
				//  表示无数据
				return null;
			}
			String[] _tmp = tmp[1].split("/");
			sleepAt.setStartIndex(Integer.valueOf(_tmp[0]));
			sleepAt.setTotalCount(Integer.valueOf(_tmp[1]));
			
			sleepAt.setInterval(Integer.valueOf(tmp[2]));
			
			tmp = original.split(":")[2].split(",");
			// Items still to come: 10 or more left requires exactly 10 items, fewer requires
			// exactly that many. Position 0 of 12 needs 10 items, while position 10 of 12 needs 2.
			int t1 = sleepAt.getTotalCount()-sleepAt.getStartIndex();
			if(t1<10){
				if(tmp.length!=t1){
					throw new BluetoothDataNotIntegrityException();
				}
			}else{
				if(tmp.length!=10){
					throw new BluetoothDataNotIntegrityException();
				}
			}
			
			double[][] values = new double[tmp.length][2];
			for(int i = 0;i<tmp.length;i++){
				String _entity = tmp[i];
				// Each item must be exactly 8 characters, split after the third.
				if(_entity.length()!=8){
					throw new BluetoothDataNotIntegrityException();
				}
				values[i][0]=Double.valueOf(StringUtil.subString(_entity, 0, 3));
				values[i][1]=Double.valueOf(_entity.substring(3));
			}
			sleepAt.setValues(values);
			return sleepAt;
		}catch(ParseException e){
			e.printStackTrace();
			throw new BluetoothDataNotIntegrityException();
		}catch(NullPointerException e){
			e.printStackTrace();
			throw new BluetoothDataNotIntegrityException();
		}catch(NumberFormatException | IndexOutOfBoundsException e){
			e.printStackTrace();
			throw new BluetoothDataNotIntegrityException();
		}
	}

	/**
	 * Bubble-sorts the caller's list in place by ascending startIndex; swaps happen only on
	 * strictly smaller values, so blocks with equal indexes keep their order.
	 */
	public static final SleepBtEntity convert(List<SleepBtEntity> origin) {
		for(int i=0;i<origin.size();i++){
			for(int j=origin.size()-1;j>i;j--){
				if(origin.get(j).getStartIndex()<origin.get(j-1).getStartIndex()){
					// 交换
					SleepBtEntity tmp = origin.get(j);
					origin.set(j, origin.get(j-1));
					origin.set(j-1, tmp);
				}
			}
		}
		
		SleepBtEntity sleepAt = new SleepBtEntity();
		ArrayList<Double> hl = new ArrayList<Double>();
		ArrayList<Double> tl = new ArrayList<Double>();
		double[][] values;
		boolean first = true;
		// Values are appended in sorted order, so blocks at 0 and 10 give 10 rows followed by 2
		// rows.
		for (SleepBtEntity entity : origin) {
			for(double[] outer:entity.getValues()){
				hl.add(outer[0]);
				tl.add(outer[1]);
			}
			// Header fields come only from the first block after sorting; an empty list yields an
			// entity with an empty values array and default header fields.
			if(first){
				sleepAt.setInterval(entity.getInterval());
				sleepAt.setStartIndex(entity.getStartIndex());
				sleepAt.setResidueDay(entity.getResidueDay());
				sleepAt.setStartTime(entity.getStartTime());
				sleepAt.setTotalCount(entity.getTotalCount());
				first = false;
			}
		}
		values = new double[hl.size()][2];
		for(int i = 0;i<values.length;i++){
			values[i][0] = hl.get(i);
			values[i][1] = tl.get(i);
		}
		sleepAt.setValues(values);
		return sleepAt;
	}
}

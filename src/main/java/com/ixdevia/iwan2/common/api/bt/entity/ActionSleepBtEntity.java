/*
 * Parses a concatenated string of fixed-width 17-character records into timed entries. Each
 * record's first 12 characters are read as a timestamp and the remaining 5 as an integer range.
 * Any malformed record aborts the whole parse with BluetoothDataNotIntegrityException, so the
 * caller gets either every entry or none.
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
 * 睡眠状态体实体
 */
public class ActionSleepBtEntity {

	public static final ArrayList<String> sleepBtEntities = new ArrayList<String>();
	
	private Date time;
	private int range;
	
	//  源数据
	private String original;
	
	public Date getTime() {
		return time;
	}
	public void setTime(Date time) {
		this.time = time;
	}
	public int getRange() {
		return range;
	}
	public void setRange(int range) {
		this.range = range;
	}
	public String getOriginal() {
		return original;
	}
	public void setOriginal(String original) {
		this.original = original;
	}
	
	@SuppressLint("SimpleDateFormat") 
	public static List<ActionSleepBtEntity> convert(String original) throws BluetoothDataNotIntegrityException {
		// 20151112115510132  -> 17
		int unit = 17;
		// Rejects input whose length is not a whole number of 17-character records before any
		// parsing starts.
		if (original.length() % unit != 0) {
			throw new BluetoothDataNotIntegrityException();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		
		ArrayList<ActionSleepBtEntity> l = new ArrayList<ActionSleepBtEntity>();
		String[] ary = StringUtil.split(original, unit);
		for(String tmp:ary){
			ActionSleepBtEntity entity = new ActionSleepBtEntity();
			try {
				// The first 12 characters are parsed with yyyyMMddHHmm in the default time zone; a
				// parse failure is rethrown as BluetoothDataNotIntegrityException.
				entity.setTime(sdf.parse(StringUtil.subString(tmp, 0, 12)));
			} catch (ParseException e) {
				e.printStackTrace();
				throw new BluetoothDataNotIntegrityException();
			}
			try {
				// The last 5 characters become the range, with leading zeros dropped, so "00132"
				// gives 132.
				entity.setRange(Integer.valueOf(tmp.substring(12)));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				throw new BluetoothDataNotIntegrityException();
			}
			
			l.add(entity);
		}

		return l;
	}
}

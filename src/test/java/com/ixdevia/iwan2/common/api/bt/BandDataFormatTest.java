/*
 * Checks how raw band text is parsed: SleepBtEntity.convert turns one heart-rate chunk into header
 * fields plus rows of two numbers, and a second overload merges chunks into one entity.
 * ActionSleepBtEntity.convert splits a motion page into timed records. Both throw
 * BluetoothDataNotIntegrityException on malformed input, and the tests use it to check the
 * integrity rules.
 */
package com.ixdevia.iwan2.common.api.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ixdevia.iwan2.common.api.bt.entity.ActionSleepBtEntity;
import com.ixdevia.iwan2.common.api.bt.entity.SleepBtEntity;
import com.ixdevia.iwan2.common.api.bt.exception.BluetoothDataNotIntegrityException;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BandDataFormatTest {
	/**
	 * Formats parsed Dates to minute precision, so each one can be compared with the 12-digit time
	 * text it came from.
	 */
	private final SimpleDateFormat minute = new SimpleDateFormat("yyyyMMddHHmm");

	@Test
	public void heartRateChunksParseAndMergeInIndexOrder() throws Exception {
		// The chunk at index 050 of 058 carries only 8 items, since 58 - 50 = 8 remain, so a short
		// final chunk is accepted.
		SleepBtEntity last = SleepBtEntity.convert(
				"002:201312172103,050/058,010:122+13.1,120+13.1,115+13.1,125+13.1,109+13.1,098+13.0,115+13.0,113+13.0");
		SleepBtEntity first = SleepBtEntity.convert(
				"002:201312172103,000/058,010:117+14.4,107+14.2,117+14.1,113+14.0,098+14.0,070+14.0,103+14.0,120+14.0,139+13.9,127+13.9");
		assertEquals(2, first.getResidueDay());
		assertEquals("201312172103", minute.format(first.getStartTime()));
		assertEquals(58, first.getTotalCount());
		assertEquals(10, first.getInterval());
		// Each item such as "117+14.4" becomes one row of getValues(): the number before '+' in
		// column 0 and the one after it in column 1.
		assertEquals(117, first.getValues()[0][0], 0);
		assertEquals(14.4, first.getValues()[0][1], 1e-9);
		assertEquals(8, last.getValues().length);

		// The list is given last-first on purpose: the merge orders chunks by start index, not by
		// list position.
		SleepBtEntity merged = SleepBtEntity.convert(new ArrayList<SleepBtEntity>(Arrays.asList(last, first)));
		// 10 items from the 000 chunk plus 8 from the 050 chunk give 18 rows.
		assertEquals(18, merged.getValues().length);
		assertEquals(117, merged.getValues()[0][0], 0);
		// Row 17 is the last item of the 050 chunk, which shows it was appended after the 000
		// chunk.
		assertEquals(113, merged.getValues()[17][0], 0);
		assertEquals(0, merged.getStartIndex());

		// A chunk with total 000 and no items yields null rather than an exception or an empty
		// entity.
		assertNull(SleepBtEntity.convert("000:0,000/000,010:"));
		try {
			// 8 items where 10 are due
			SleepBtEntity.convert("002:201312172103,000/058,010:117+14.4,107+14.2,117+14.1,113+14.0,098+14.0,070+14.0,103+14.0,120+14.0");
			fail();
		} catch (BluetoothDataNotIntegrityException expected) {
		}
		// a chunk cut short before its items, and one with a garbled index
		for (String broken : new String[] { "002:201312172103,000/058", "002:201312172103,0O0/058,010:117+14.4" }) {
			try {
				SleepBtEntity.convert(broken);
				fail(broken);
			} catch (BluetoothDataNotIntegrityException expected) {
			}
		}
	}

	@Test
	public void motionPagesSplitIntoTimedRecords() throws Exception {
		// The page is five 17-character records with no separators: a 12-digit minute followed by
		// a 5-digit range, for example "20131224133113188" gives 201312241331 and 13188.
		List<ActionSleepBtEntity> records = ActionSleepBtEntity
				.convert("2013122413311318820131224133004199201312241328050442013122413211038820131224132104844");
		assertEquals(5, records.size());
		assertEquals("201312241331", minute.format(records.get(0).getTime()));
		assertEquals(13188, records.get(0).getRange());
		// Records keep page order, even though their times run backwards from 13:31 to 13:21.
		assertEquals("201312241321", minute.format(records.get(4).getTime()));
		assertEquals(4844, records.get(4).getRange());
		try {
			// 15 characters is not a whole number of 17-character records.
			ActionSleepBtEntity.convert("201312241331131");
			fail();
		} catch (BluetoothDataNotIntegrityException expected) {
		}
		try {
			ActionSleepBtEntity.convert("2013122413311318820131224133004I99");
			fail();
		} catch (BluetoothDataNotIntegrityException expected) {
		}
	}
}

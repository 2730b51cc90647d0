/*
 * Checks the plain-text envelope used with the network centre. NcFormatUtil.format builds a
 * request whose header lines sit at fixed positions. NcResponseEntity.generateEntity reads a reply
 * by line position and exposes the header codes and the unwrapped body.
 */
package com.ixdevia.iwan2.common.api.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixdevia.iwan2.common.api.net.entity.NcResponseEntity;

import org.junit.Test;

public class NcFormatTest {

	@Test
	public void requestCarriesItsLengthCodeAndBody() {
		String message = NcFormatUtil.format("40013", "H4sI");
		String[] lines = message.split("\n");
		// The declared length is the full message length, header included, zero-padded to eight
		// digits, so the field has the same width whatever the value.
		assertEquals("Content-Length: " + String.format("%08d", message.length()), lines[0]);
		assertEquals("x-extern-data-code: 40013", lines[3]);
		// A blank line separates the headers from the body line.
		assertEquals("", lines[8]);
		assertEquals("<body>H4sI</body>", lines[9]);
	}

	@Test
	public void replyIsReadByLinePosition() throws Exception {
		// The reply uses CRLF line ends, while the request test splits on LF only.
		String reply = "Content-Length: 00000000\r\n" + "x-extern-ver: V1.0\r\n"
				+ "x-extern-date-time: 2014-3-5 22:10:01\r\n" + "x-extern-error-code: 004\r\n"
				+ "x-extern-next-code: 000\r\n" + "x-up-calling-line-id: (null)\r\n"
				+ "x-extern-data-code: 100012\r\n" + "\r\n" + "<body>QUJD</body>\r\n";
		NcResponseEntity entity = NcResponseEntity.generateEntity(reply);
		assertEquals("2014-3-5 22:10:01", entity.getServerTime());
		assertEquals("004", entity.getStateCode());
		assertEquals("100012", entity.getProtocolCode());
		assertEquals("QUJD", entity.getDataBody());
		// Only state code "001" counts as success, so "004" fails and changing it to "001" flips
		// isSuccess.
		assertFalse(entity.isSuccess());

		entity.setStateCode("001");
		assertTrue(entity.isSuccess());
	}
}

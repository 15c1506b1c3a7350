/*
 * Checks two display helpers directly: a file filter that matches on extension, and the size,
 * compression and duration formatters, with expected strings built from the locale's decimal
 * separator wherever the formatter uses it.
 */
package com.xk72.charles.gui.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.CharlesContext;

import java.io.File;
import java.text.DecimalFormatSymbols;

import org.junit.jupiter.api.Test;

class TableHelpersTest {

	@Test
	void extensionFilterAcceptsByExtensionInAnyCase() {
		ExtensionFileFilter filter = new ExtensionFileFilter("chls", "Session");
		// Added with a leading dot and in upper case, yet "b.xml" below still matches.
		filter.addExtension(".XML");
		assertTrue(filter.accept(new File("a.CHLS")));
		assertTrue(filter.accept(new File("b.xml")));
		// A directory is accepted whatever its name.
		assertTrue(filter.accept(new File(System.getProperty("java.io.tmpdir"))));
		assertFalse(filter.accept(new File("c.txt")));
		// A bare name equal to the extension has no dot before it, so it is rejected.
		assertFalse(filter.accept(new File("chls")));
	}

	@Test
	void sizesAndDurationsAreFormattedForDisplay() {
		CharlesContext.testInstance();
		// The duration strings below expect a literal dot instead.
		char d = new DecimalFormatSymbols().getDecimalSeparator();
		UnitFormatter units = UnitFormatter.getInstance();
		SizeFormatter sizes = new SizeFormatter();
		assertEquals("1023 bytes", sizes.format(1023));
		assertEquals("1" + d + "50 KB", sizes.format(1536));
		assertEquals("2" + d + "00 MB", sizes.format(2L * 1024 * 1024));
		assertEquals("1" + d + "50 KB (1536 bytes)", units.formatBytesDetailed(1536));
		// 1 - 250/1000 = 75%; 150 of 100 grew, giving -50%; an original of 0 gives "N/A".
		assertEquals("75" + d + "0%", sizes.formatCompression(250, 1000));
		assertEquals("-50" + d + "0%", sizes.formatCompression(150, 100));
		assertEquals("N/A", sizes.formatCompression(5, 0));
		assertEquals("999 ms", UnitFormatter.formatDuration(999));
		assertEquals("2.00 sec", UnitFormatter.formatDuration(1995));
		// 1250 ms is 1.25 s, which rounds up to 1.3.
		assertEquals("1.3s", UnitFormatter.formatDurationCompact(1250));
		assertEquals("2.0s", UnitFormatter.formatDurationCompact(1950));
	}
}

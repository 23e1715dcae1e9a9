/*
 * Runs GetVersionCode.main with no arguments while standard output is captured, and expects
 * exactly 0.0.53 once the output is trimmed.
 */
package air.com.syobe.rage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class GetVersionCodeTest {
	@Test
	public void printsTheVersionName() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			GetVersionCode.main(new String[0]);
		} finally {
			// Restored in finally, so a throwing main doesn't leave System.out redirected for
			// later tests.
			System.setOut(out);
		}
		assertEquals("0.0.53", printed.toString().trim());
	}
}

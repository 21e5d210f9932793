/*
 * Checks the fixed-point helpers, where 4096 is 1.0: products and quotients keep their sign, and
 * fromFixed rounds halves away from zero.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FixedPointTest {

	@Test
	public void helpersKeepSignAndFractionAndRoundHalfAwayFromZero() {
		assertEquals(-9216, MainMidlet.fixedMul(-6144, 6144)); // -1.5 * 1.5 = -2.25
		assertEquals(-16384, MainMidlet.fixedDiv(-24576, 6144)); // -6 / 1.5 = -4
		assertEquals(6144, MainMidlet.fixedDiv(24576, 16384)); // 6 / 4 = 1.5
		// The square root may be off by one unit.
		assertEquals(6144, MainMidlet.fixedSqrt(9216), 1); // sqrt 2.25 = 1.5
		assertEquals(2, MainMidlet.fromFixed(6144));
		assertEquals(-2, MainMidlet.fromFixed(-6144));
		assertEquals(-1, MainMidlet.fromFixed(-4096));
		// -1.25 rounds to the nearer whole, -1, not down to -2.
		assertEquals(-1, MainMidlet.fromFixed(-5120)); // -1.25
	}
}

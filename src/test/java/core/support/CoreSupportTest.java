/*
 * Checks three helpers in one test. PairFactory.pairOf keeps the exact first object,
 * VersionKt.latestVersion's parts join to 1.7.21, and UnitValue.instance prints as kotlin.Unit.
 */
package core.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class CoreSupportTest {

    @Test
    public void pairVersionAndUnit() {
        Object first = new Object();
        Pair pair = PairFactory.pairOf(first, "b");
        assertSame(first, pair.getFirst());
        assertEquals("b", pair.getSecond());
        VersionInfo version = VersionKt.latestVersion();
        assertEquals("1.7.21", version.getMajor() + "." + version.getMinor() + "." + version.getPatch());
        assertEquals("kotlin.Unit", UnitValue.instance.toString());
    }
}

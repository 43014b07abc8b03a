/*
 * Checks how BannerViewOptions parses the position from a parameter map. A missing key gives
 * bottom-center, and a string value is kept as given. random resolves to one of the four corners.
 * A non-string value makes construction throw a RuntimeException caused by
 * EcoParametersParsingException.
 */
package com.obrinex.standardbannerbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.standardbannerbase.options.BannerViewOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Job 20: the banner's position option.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerViewOptionsTest {

    @Test
    public void positionDefaultsKeepsStringsAndTurnsRandomIntoACorner() {
        assertEquals("bottom-center", new BannerViewOptions(new HashMap<>()).getPosition());
        assertEquals("top-center", new BannerViewOptions(Map.of("position", "top-center")).getPosition());
        String random = new BannerViewOptions(Map.of("position", "random")).getPosition();
        // The drawn value is the failure message; since the draw is random, each run checks only
        // one corner.
        assertTrue(random, List.of("top-left", "top-right", "bottom-left", "bottom-right").contains(random));
    }

    @Test
    public void aPositionThatIsNoStringFailsConstruction() {
        try {
            new BannerViewOptions(Map.of("position", 3));
            // fail throws an AssertionError, which is not a RuntimeException, so a constructor
            // that does not throw makes the test fail.
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof EcoParametersParsingException);
        }
    }
}

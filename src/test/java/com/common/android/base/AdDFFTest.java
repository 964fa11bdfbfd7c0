/*
 * Checks AdDFF's rules under Robolectric, with BaseApplication as the application. A known content
 * rating is stored upper-cased, and an unknown one falls back to "G". The child-directed tag keeps
 * -1 and turns 5 into 1. Design for family holds only for the true tag together with the G
 * constant.
 */
package com.common.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.common.android.base.application.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AdDFFTest {

    @Test
    public void ratingAndChildDirectedTreatment() {
        AdDFF dff = new AdDFF();
        dff.setMaxAdContentRating("pg");
        assertEquals("PG", dff.getMaxAdContentRating());
        dff.setMaxAdContentRating("X");
        assertEquals("G", dff.getMaxAdContentRating());
        dff.setMaxAdContentRating("");
        assertEquals("G", dff.getMaxAdContentRating());

        dff.setTagForChildDirectedTreatment(-1);
        assertEquals(-1, dff.getTagForChildDirectedTreatment());
        dff.setTagForChildDirectedTreatment(5);
        // A tag of 5 is expected to read back as 1.
        assertEquals(1, dff.getTagForChildDirectedTreatment());
        assertFalse(dff.isDesignForFamily());

        dff.setTagForChildDirectedTreatment(AdDFF.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
        dff.setMaxAdContentRating("g");
        // Lower-case "g" is expected not to count as the G rating here, even though "pg" above was
        // upper-cased.
        assertFalse(dff.isDesignForFamily());
        dff.setMaxAdContentRating(AdDFF.MAX_AD_CONTENT_RATING_G);
        assertTrue(dff.isDesignForFamily());
        dff.setMaxAdContentRating(null);
        assertFalse(dff.isDesignForFamily());
    }
}

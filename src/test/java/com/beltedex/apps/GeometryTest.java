/*
 * Checks Geometry's hit tests at their boundaries: touching edges and circles near corners must
 * not count as hits, while real overlaps do.
 */
package com.beltedex.apps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GeometryTest {

    @Test
    public void boxesOverlapOnlyWhenTheyShareArea() {
        assertTrue(Geometry.rectsOverlap(0, 0, 10, 10, 9, 9, 10, 10));
        assertTrue(Geometry.rectsOverlap(0, 0, 10, 10, 2, 2, 3, 3));
        // The boxes share only the edge x = 10, so the strict comparisons report no overlap.
        assertFalse(Geometry.rectsOverlap(0, 0, 10, 10, 10, 0, 10, 10));
        assertFalse(Geometry.rectsOverlap(0, 0, 10, 10, 0, 10, 10, 10));
        assertFalse(Geometry.rectsOverlap(0, 0, 10, 10, 0, 11, 10, 10));
    }

    @Test
    public void circleHitsBoxOnlyWhereTheNearestPointIsInside() {
        assertTrue(Geometry.circleIntersectsRect(5, 5, 1, 0, 0, 10, 10));
        // The nearest point is the corner (10, 10), which lies sqrt(18), about 4.24, away: inside
        // the radius of 5.
        assertTrue(Geometry.circleIntersectsRect(13, 13, 5, 0, 0, 10, 10));
        // Within the radius of both edges, but the corner is 5.66 away.
        assertFalse(Geometry.circleIntersectsRect(14, 14, 5, 0, 0, 10, 10));
        // The circle reaches exactly to x = 10, and touching is not a hit.
        assertFalse(Geometry.circleIntersectsRect(15, 5, 5, 0, 0, 10, 10));
    }
}

package com.beltedex.apps;

/**
 * Hit tests for boxes given by their top-left corner and size. Shapes that only touch do not
 * count as hits.
 */
class Geometry {

    static boolean rectsOverlap(float x, float y, float w, float h,
                                float ox, float oy, float ow, float oh) {
        return x < ox + ow && ox < x + w && y < oy + oh && oy < y + h;
    }

    /**
     * Measures from the circle's centre to the nearest point of the box, so a circle near a
     * corner hits only when the corner itself lies inside it.
     */
    static boolean circleIntersectsRect(float cx, float cy, float r,
                                        float x, float y, float w, float h) {
        float dx = cx - Math.max(x, Math.min(cx, x + w));
        float dy = cy - Math.max(y, Math.min(cy, y + h));
        return dx * dx + dy * dy < r * r;
    }
}

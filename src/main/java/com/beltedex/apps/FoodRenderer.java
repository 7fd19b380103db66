/*
 * Draws a fixed set of small food sprites in code onto ARGB_8888 bitmaps and caches them in one
 * static list. getFoodBitmaps builds the list through createFoodBitmaps on its first call and
 * returns that same list afterwards, so the random donut sprinkles are fixed once built.
 * createFoodBitmaps appends seventeen bitmaps in a fixed order: three bacon strips, three eggs,
 * three pancake stacks, two juice glasses, two donuts, two waffles and two milk glasses, so
 * indices 0–2 are bacon and 15–16 are milk. makeTrapezoid and rgb are the helpers the drawing
 * steps share.
 */
package com.beltedex.apps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class FoodRenderer {

    /**
     * Null until the first getFoodBitmaps call, then holds the cached list that every later call
     * returns.
     */
    private static List<Bitmap> foodBitmaps;
    /**
     * Shared by every build; only the donut sprinkles draw from it.
     */
    private static final Random random = new Random();

    static List<Bitmap> getFoodBitmaps() {
        if (foodBitmaps == null) {
            foodBitmaps = createFoodBitmaps();
        }
        return foodBitmaps;
    }

    private static List<Bitmap> createFoodBitmaps() {
        List<Bitmap> bitmaps = new ArrayList<>();

        // Bacon strip
        int[] baconWidths = {50, 60, 45};
        for (int variant = 0; variant < 3; variant++) {
            int w = baconWidths[variant], h = 18;
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            Paint pt = new Paint();

            // Alternating meat and fat stripes
            int fat = rgb(240, 200, 180);
            int meat = rgb(160, 40, 30);
            // Stripe heights 5+3+4+3+3 add up to the bitmap height of 18, so the stripes fill it
            // top to bottom with no gap.
            int[][] layers = {{meat, 5}, {fat, 3}, {meat, 4}, {fat, 3}, {meat, 3}};
            // y is the running top edge of the next stripe.
            int y = 0;
            for (int[] layer : layers) {
                pt.setColor(layer[0]);
                c.drawRect(0, y, w, y + layer[1], pt);
                y += layer[1];
            }
            bitmaps.add(bmp);
        }

        // Fried egg
        int[] eggSizes = {40, 50, 45};
        for (int variant = 0; variant < 3; variant++) {
            int size = eggSizes[variant];
            Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);

            pt.setColor(rgb(245, 245, 240));
            c.drawOval(new RectF(2, 4, size - 2, size - 4), pt);

            // Integer division: sizes 40, 50 and 45 give yolk radii 8, 10 and 9.
            int yolkRadius = size / 5;
            pt.setColor(rgb(255, 200, 50));
            c.drawCircle(size / 2f, size / 2f, yolkRadius, pt);
            pt.setColor(rgb(255, 220, 80));
            // A smaller, lighter circle shifted 2 px up and left gives the yolk a highlight.
            c.drawCircle(size / 2f - 2, size / 2f - 2, yolkRadius / 2f, pt);

            bitmaps.add(bmp);
        }

        // Pancake stack
        for (int variant = 0; variant < 3; variant++) {
            int pancakes = variant + 1;
            Bitmap bmp = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);

            for (int layer = 0; layer < pancakes; layer++) {
                // Layers are drawn from the bottom up so each new pancake covers the one below:
                // for three pancakes yOff runs 12, 6, 0, and the top pancake lands last at y 10.
                int yOff = (pancakes - 1 - layer) * 6;
                pt.setColor(rgb(210, 170, 80));
                // Each pancake is filled and then outlined with the same oval; the style has to be
                // set back to FILL on every pass because the outline leaves it on STROKE.
                pt.setStyle(Paint.Style.FILL);
                c.drawOval(new RectF(4, 10 + yOff, 50 - 4, 10 + yOff + 25), pt);
                pt.setColor(rgb(180, 130, 50));
                pt.setStyle(Paint.Style.STROKE);
                pt.setStrokeWidth(2);
                c.drawOval(new RectF(4, 10 + yOff, 50 - 4, 10 + yOff + 25), pt);
            }

            // Back to FILL after the stroked outlines, for the butter pat on top of the stack.
            pt.setStyle(Paint.Style.FILL);
            pt.setColor(rgb(255, 240, 130));
            c.drawRect(20, 8, 30, 15, pt);

            pt.setColor(rgb(140, 80, 20));
            pt.setStrokeWidth(2);
            // Three syrup drips at x offsets -8, 0 and 8 from the centre 25, each slanting 3 px
            // right as it runs from y 16 to 28.
            for (int g = -8; g <= 8; g += 8) {
                c.drawLine(25 + g, 16, 25 + g + 3, 28, pt);
            }

            bitmaps.add(bmp);
        }

        // Glass of orange juice
        for (int variant = 0; variant < 2; variant++) {
            int h = 45 + variant * 5, w = 24;
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);

            // With w 24, botW is 16 and botL 4, so the cup narrows from 0–24 at the rim to 4–20 at
            // the base.
            int botW = w - 8;
            int botL = (w - botW) / 2;
            Path cup = makeTrapezoid(0, 6, w, 6, botL + botW, h - 2, botL, h - 2);
            // Half-transparent fill, so the juice painted next reads as sitting inside the glass.
            pt.setColor(0x88C8DCF0);
            pt.setStyle(Paint.Style.FILL);
            c.drawPath(cup, pt);

            // The juice top sits at 35% of the height, truncated: 15 for h 45 and 17 for h 50; its
            // base is the cup's base.
            int juiceY = (int)(h * 0.35f);
            Path juice = makeTrapezoid(4, juiceY, w - 4, juiceY, botL + botW, h - 2, botL, h - 2);
            pt.setColor(rgb(255, 165, 30));
            c.drawPath(juice, pt);

            pt.setColor(rgb(180, 200, 220));
            pt.setStyle(Paint.Style.STROKE);
            pt.setStrokeWidth(1);
            // The outline is stroked last so it stays on top of the juice.
            c.drawPath(cup, pt);

            bitmaps.add(bmp);
        }

        // Donut
        for (int variant = 0; variant < 2; variant++) {
            int size = 42 + variant * 8;
            Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);

            // For size 42, outerR is 19 and innerR about 6.3.
            float cx = size / 2f, cy = size / 2f, outerR = size / 2f - 2, innerR = outerR / 3f;

            pt.setColor(rgb(200, 160, 90));
            c.drawCircle(cx, cy, outerR, pt);

            pt.setColor(rgb(255, 140, 170));
            // The clip keeps the icing to the top half of the donut; save and restore drop the
            // clip before the hole is cut.
            c.save();
            c.clipRect(0, 0, size, cy);
            c.drawCircle(cx, cy, outerR - 2, pt);
            c.restore();

            // CLEAR sets the centre pixels back to transparent, cutting the hole through both
            // dough and icing; the xfermode is reset afterwards so the sprinkles draw normally.
            pt.setColor(Color.TRANSPARENT);
            pt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            c.drawCircle(cx, cy, innerR, pt);
            pt.setXfermode(null);

            int[] sprinkleColors = {rgb(255, 80, 80), rgb(80, 200, 255), rgb(255, 255, 80), rgb(80, 255, 80)};
            pt.setStrokeWidth(2);
            for (int i = 0; i < 12; i++) {
                // Twelve spots 30 degrees apart, each jittered by up to 10 degrees either way, on
                // a circle midway between the hole and the outer edge.
                double angle = Math.toRadians(i * 30 + random.nextInt(21) - 10);
                float r = (outerR + innerR) / 2f;
                float sx = cx + (float)(r * Math.cos(angle));
                float sy = cy + (float)(r * Math.sin(angle));
                // Canvas y grows downward, so only spots above the centre, on the icing, get a
                // sprinkle; the others are skipped but still use up their random angle.
                if (sy < cy) {
                    pt.setColor(sprinkleColors[random.nextInt(sprinkleColors.length)]);
                    c.drawLine(sx - 2, sy, sx + 2, sy, pt);
                }
            }

            bitmaps.add(bmp);
        }

        // Waffle
        for (int variant = 0; variant < 2; variant++) {
            int size = 44 + variant * 8;
            Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);

            pt.setColor(rgb(210, 175, 90));
            c.drawRoundRect(new RectF(2, 2, size - 2, size - 2), 4, 4, pt);

            pt.setColor(rgb(170, 130, 55));
            pt.setStyle(Paint.Style.STROKE);
            pt.setStrokeWidth(2);
            c.drawRoundRect(new RectF(2, 2, size - 2, size - 2), 4, 4, pt);

            pt.setColor(rgb(180, 140, 65));
            pt.setStrokeWidth(1);
            // For size 44 the step is 9, so the three inner grid lines fall at 13, 22 and 31 in
            // each direction.
            int step = (size - 8) / 4;
            for (int i = 1; i < 4; i++) {
                c.drawLine(4 + i * step, 4, 4 + i * step, size - 4, pt);
                c.drawLine(4, 4 + i * step, size - 4, 4 + i * step, pt);
            }

            pt.setStyle(Paint.Style.FILL);
            pt.setColor(rgb(255, 240, 130));
            // A 10 by 8 butter pat centred on the waffle, with three drips running down from its
            // lower edge.
            c.drawRect(size / 2f - 5, size / 2f - 4, size / 2f + 5, size / 2f + 4, pt);

            pt.setColor(rgb(140, 80, 20));
            pt.setStrokeWidth(2);
            for (int g = -6; g <= 6; g += 6) {
                c.drawLine(size / 2f + g, size / 2f + 4, size / 2f + g + 2, size / 2f + 14, pt);
            }

            bitmaps.add(bmp);
        }

        // Glass of milk
        for (int variant = 0; variant < 2; variant++) {
            int h = 45 + variant * 7, w = 24;
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);

            // botW is 18 and botL 3, so the glass narrows from 1–23 at the rim to 3–21 at the
            // base.
            int botW = w - 6;
            int botL = (w - botW) / 2;
            Path glass = makeTrapezoid(1, 4, w - 1, 4, botL + botW, h - 2, botL, h - 2);
            pt.setColor(0x88C8D7E6);
            pt.setStyle(Paint.Style.FILL);
            c.drawPath(glass, pt);

            int milkY = 8;
            // Interpolates the glass's slanted left edge (x=1 at y=4 to x=botL at y=h-2) at
            // milkY, so the milk top meets the wall. For h=45: 2*4/39+1 is about 1.2, truncated to
            // 1.
            int milkLeft = (int) ((botL - 1) * (milkY - 4f) / (h - 6f) + 1f);
            // The glass is symmetric, so the right edge mirrors the left: 24-1 = 23.
            int milkRight = w - milkLeft;
            Path milk = makeTrapezoid(milkLeft, milkY, milkRight, milkY, botL + botW, h - 2, botL, h - 2);
            pt.setColor(rgb(245, 245, 250));
            c.drawPath(milk, pt);

            pt.setColor(rgb(200, 210, 220));
            pt.setStyle(Paint.Style.STROKE);
            pt.setStrokeWidth(1);
            c.drawPath(glass, pt);
            pt.setStrokeWidth(2);
            // A thicker line over the rim at y 4.
            c.drawLine(1, 4, w - 1, 4, pt);

            bitmaps.add(bmp);
        }

        return bitmaps;
    }

    /**
     * Builds a closed four-sided path through corners a, b, c, d in that order; callers pass
     * top-left, top-right, bottom-right, bottom-left.
     */
    private static Path makeTrapezoid(float ax, float ay, float bx, float by,
                                       float cx, float cy, float dx, float dy) {
        Path p = new Path();
        p.moveTo(ax, ay);
        p.lineTo(bx, by);
        p.lineTo(cx, cy);
        p.lineTo(dx, dy);
        p.close();
        return p;
    }

    /**
     * Packs the components into an opaque ARGB int; each must be 0–255, because a larger value
     * would spill into the neighbouring channel.
     */
    private static int rgb(int r, int g, int b) {
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}

/*
 * An axis-aligned rectangle in screen pixels with a per-frame velocity: move adds speedX and
 * speedY once per call, both overlap checks pass the two rectangles to Geometry.rectsOverlap, and
 * the drawing and edge tests all read the same x, y, width and height.
 */
package com.beltedex.apps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class GameEntity {
    public float x, y, width, height;
    public float speedX, speedY;
    public int tag;
    public int birthFrame;

    public GameEntity(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void move() {
        x += speedX;
        y += speedY;
    }

    public boolean overlaps(GameEntity other) {
        return Geometry.rectsOverlap(x, y, width, height, other.x, other.y, other.width, other.height);
    }

    public boolean overlaps(float ox, float oy, float ow, float oh) {
        return Geometry.rectsOverlap(x, y, width, height, ox, oy, ow, oh);
    }

    /**
     * Tests the top edge, so this is true only once the whole rectangle has passed the bottom.
     */
    public boolean isBelowScreen(int screenHeight) {
        return y > screenHeight;
    }

    public boolean isAboveScreen() {
        return y + height < 0;
    }

    public float centerX() {
        return x + width / 2f;
    }

    public float centerY() {
        return y + height / 2f;
    }

    public void draw(Canvas canvas, Paint paint) {
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    public void drawBitmap(Canvas canvas, Bitmap bitmap) {
        canvas.drawBitmap(bitmap, x, y, null);
    }

    /**
     * Reflects any overshoot back inside and reverses speedX: with width 50 on a 1000 px screen, x
     * 960 is 10 past 950 and becomes 940.
     */
    public void bounceOffWalls(int screenWidth) {
        if (x < 0) {
            x = -x;
            speedX = -speedX;
        }
        if (x > screenWidth - width) {
            x = (screenWidth - width) - (x - (screenWidth - width));
            speedX = -speedX;
        }
    }
}

/*
 * Checks that bounceOffWalls mirrors an overshoot past either wall back inside and flips speedX,
 * while an entity exactly touching a wall stays put.
 */
package com.beltedex.apps;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameEntityTest {

    @Test
    public void bounceOffWallsReflectsOvershootOnBothSides() {
        GameEntity left = new GameEntity(-3, 0, 50, 50);
        left.speedX = -2;
        left.bounceOffWalls(1000);
        assertEquals(3, left.x, 0);
        assertEquals(2, left.speedX, 0);

        GameEntity right = new GameEntity(960, 0, 50, 50);
        right.speedX = 2;
        right.bounceOffWalls(1000);
        // The right edge at 960 + 50 = 1010 overshoots by 10, so x becomes 1000 - 50 - 10 = 940.
        assertEquals(940, right.x, 0);
        assertEquals(-2, right.speedX, 0);

        GameEntity inside = new GameEntity(950, 0, 50, 50);
        inside.speedX = 2;
        inside.bounceOffWalls(1000);
        // The right edge at exactly 1000 is not an overshoot.
        assertEquals(950, inside.x, 0);
        assertEquals(2, inside.speedX, 0);
    }
}

/*
 * Runs an arcade game on the GameView base: the player's plate fires forks upward, and a special
 * move sweeps a spoon through an arc above it. Food enemies fall, drift sideways and bounce off
 * the walls. Each updateGame pass moves forks, spawns and moves enemies, advances the spoon,
 * resolves collisions and then checks for a level-up. Kills push food onto a stack drawn on the
 * plate. The forks, enemies, collectedFoods and spoon fields are shared between the update pass
 * and drawGame, and drawGame builds the scaled food bitmaps before anything uses them.
 */
package com.beltedex.apps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BreakfastBlasterView extends GameView {

    private static final int COLOR_BG = Color.rgb(40, 30, 28);
    private static final int COLOR_PLATE_NORMAL = Color.rgb(0, 128, 255);
    private static final int COLOR_PLATE_UNDER = Color.WHITE;
    private static final int COLOR_FORK = Color.rgb(220, 220, 230);
    private static final int COLOR_SPOON = Color.rgb(190, 190, 200);
    private static final int COLOR_HUD = Color.WHITE;
    private static final int COLOR_BANNER = Color.rgb(255, 220, 80);

    /**
     * Sizes, speeds and the spoon reach are unscaled units that always go through scaleToScreen
     * before use; the arc angles are plain degrees.
     */
    private static final int PLATE_SIZE = 160;
    private static final int FORK_WIDTH = 10;
    private static final int FORK_HEIGHT = 40;
    private static final int FORK_SPEED = 8;
    /**
     * The enemy is 80 units square, so the spoon head below is 80 * 3 / 4 = 60 units wide.
     */
    private static final int ENEMY_SIZE = PLATE_SIZE / 2;
    private static final int ENEMY_MIN_SPEED = 2;
    private static final int ENEMY_MAX_SPEED = 6;
    private static final int SPOON_HEAD_W = ENEMY_SIZE * 3 / 4;
    private static final int SPOON_HANDLE_W = 12;
    private static final int SPOON_REACH = 800;
    /**
     * The tip starts at 180 degrees, to the left of the plate, and sweeps over the top to 0
     * degrees on the right. At 4 degrees a frame a sweep lasts 45 updates.
     */
    private static final float SPOON_ARC_START_DEG = 180f;
    private static final float SPOON_ARC_END_DEG = 0f;
    private static final float SPOON_ARC_SPEED_DEG = 4f;
    /**
     * Counted down only while the spoon is not sweeping, so a full cycle is 45 sweep frames plus
     * 360 cooldown frames.
     */
    private static final int SPOON_COOLDOWN_FRAMES = 360;
    private static final int KILLS_PER_LEVEL = 40;
    private static final int LEVEL_BONUS_PER_LEVEL = 50;
    private static final int MAX_LEVELS = 100;
    /**
     * A fork is dropped once its age exceeds 18 frames, which limits its reach to about 18 steps
     * of FORK_SPEED.
     */
    private static final int FORK_LIFETIME_FRAMES = 18;

    private int level = 1;
    private int killsThisLevel = 0;
    private int levelBannerFramesLeft = 0;

    /**
     * The spoon has three states: ready (inactive with zero cooldown), sweeping (active), and
     * cooling (inactive with cooldown above zero).
     */
    private boolean spoonActive = false;
    private float spoonAngleDeg = SPOON_ARC_START_DEG;
    private int spoonCooldown = 0;

    private final ArrayList<GameEntity> forks = new ArrayList<>();
    private final ArrayList<GameEntity> enemies = new ArrayList<>();
    // Collected food: each entry is float[]{foodIndex, xJitterOffset}
    private final ArrayList<float[]> collectedFoods = new ArrayList<>();
    private static final int STACK_ITEM_SIZE = 30;
    private static final int STACK_VERTICAL_OFFSET = 3;
    private static final int STACK_JITTER_MAX = 12;
    /**
     * Stays null until the first drawGame call fills it.
     */
    private Bitmap[] scaledFoodBitmaps;

    /**
     * Each fork costs 5 points, so a fork that hits nets +10. A spoon use costs 10. Misses and
     * escapes can push the score below zero.
     */
    private static final int SCORE_PER_KILL = 15;
    private static final int SCORE_PER_ESCAPE = -5;
    private static final int SCORE_PER_FORK = -5;
    private static final int SCORE_PER_SPOON = -10;
    /**
     * Only the newest six items are drawn; collectedFoods itself keeps growing.
     */
    private static final int STACK_MAX_ITEMS = 6;

    public BreakfastBlasterView(Context context) {
        super(context);
    }

    @Override
    protected int getPlayerWidth() { return PLATE_SIZE; }

    @Override
    protected int getPlayerHeight() { return PLATE_SIZE; }

    @Override
    protected void onGameStart() {
        // Shows the level banner for 120 frames.
        levelBannerFramesLeft = 120;
    }

    @Override
    protected void onPlayerFire() {
        if (gameOver) return;
        float forkW = scaleToScreen(FORK_WIDTH);
        float forkH = scaleToScreen(FORK_HEIGHT);
        // Centres the fork horizontally on the plate, with its top at the plate's top edge.
        float forkX = playerX + scaleToScreen(PLATE_SIZE) / 2f - forkW / 2f;
        float forkY = playerY;
        GameEntity fork = new GameEntity(forkX, forkY, forkW, forkH);
        fork.speedY = -scaleToScreen(FORK_SPEED);
        // Recorded so updateGame can expire the fork by age.
        fork.birthFrame = frameCount;
        forks.add(fork);
        // The cost is charged on firing, whether or not the fork hits.
        score += SCORE_PER_FORK;
    }

    @Override
    protected void onPlayerSpecial() {
        // A new sweep can start only from the ready state. Each start resets the angle to the left
        // end of the arc.
        if (gameOver || spoonActive || spoonCooldown > 0) return;
        spoonActive = true;
        spoonAngleDeg = SPOON_ARC_START_DEG;
        score += SCORE_PER_SPOON;
    }

    @Override
    protected void updateGame() {
        if (levelBannerFramesLeft > 0) levelBannerFramesLeft--;

        // Update forks
        Iterator<GameEntity> forkIt = forks.iterator();
        while (forkIt.hasNext()) {
            GameEntity fork = forkIt.next();
            fork.move();
            // The age check runs first, and the continue stops the same fork from being removed a
            // second time by the off-screen check, which would make the iterator throw
            // IllegalStateException.
            if (frameCount - fork.birthFrame > FORK_LIFETIME_FRAMES) {
                forkIt.remove();
                continue;
            }
            if (fork.isAboveScreen()) {
                forkIt.remove();
            }
        }

        // Spawn enemies
        if (shouldSpawn()) {
            spawnEnemy();
        }

        // Update enemies
        Iterator<GameEntity> enemyIt = enemies.iterator();
        while (enemyIt.hasNext()) {
            GameEntity e = enemyIt.next();
            e.move();
            e.bounceOffWalls(screenWidth);
            if (e.isBelowScreen(screenHeight)) {
                enemyIt.remove();
                score += SCORE_PER_ESCAPE;
            }
        }

        // Update spoon animation
        if (spoonActive) {
            // The cooldown starts only when the sweep ends, so it never runs down during a sweep.
            spoonAngleDeg -= SPOON_ARC_SPEED_DEG;
            if (spoonAngleDeg <= SPOON_ARC_END_DEG) {
                spoonActive = false;
                spoonCooldown = SPOON_COOLDOWN_FRAMES;
            }
        } else if (spoonCooldown > 0) {
            spoonCooldown--;
        }

        // Runs after all movement, so hits are tested against this frame's positions.
        checkCollisions();

        if (killsThisLevel >= KILLS_PER_LEVEL) {
            // The bonus is for the level just finished: finishing level 1 adds 50, finishing level
            // 2 adds 100.
            score += level * LEVEL_BONUS_PER_LEVEL;
            level++;
            killsThisLevel = 0;
            // Clearing both lists starts the new level with an empty field.
            enemies.clear();
            forks.clear();
            levelBannerFramesLeft = 120;
            // Finishing level 100 ends the game.
            if (level > MAX_LEVELS) {
                gameOver = true;
            }
        }
    }

    private void spawnEnemy() {
        float sz = scaleToScreen(ENEMY_SIZE);
        // The spawn x lies between 0 and screenWidth - sz, so the enemy starts fully on screen
        // horizontally, just above the top edge.
        float x = random.nextFloat() * (screenWidth - sz);
        // Speed grows by 1 per level, plus a random 0 to 4. On level 3 it ranges from 2 + 2 + 0 =
        // 4 to 2 + 2 + 4 = 8.
        int baseSpeed = ENEMY_MIN_SPEED + (level - 1) + random.nextInt(ENEMY_MAX_SPEED - ENEMY_MIN_SPEED + 1);
        float driftDeg = -30 + random.nextInt(61);
        // The sideways speed is the fall speed times tan of an angle from -30 to 30 degrees, so
        // the path leans at most 30 degrees off vertical. At 30 degrees with base speed 6, that
        // gives about 3.46 units per frame.
        float driftSpeedX = scaleToScreen(baseSpeed) * (float) Math.tan(Math.toRadians(driftDeg));
        GameEntity enemy = new GameEntity(x, -sz, sz, sz);
        enemy.speedX = driftSpeedX;
        enemy.speedY = scaleToScreen(baseSpeed);
        // The tag holds the food's index into FoodRenderer's bitmaps.
        enemy.tag = random.nextInt(FoodRenderer.getFoodBitmaps().size());
        enemies.add(enemy);
    }

    /**
     * Enemies that touch the plate end the game. The spoon head, treated as a circle, and each
     * fork each remove one enemy, and every kill counts toward the level.
     */
    private void checkCollisions() {
        float plateW = scaleToScreen(PLATE_SIZE);
        float plateH = scaleToScreen(PLATE_SIZE);
        float plateCX = playerX + plateW / 2f;
        float plateCY = playerY + plateH / 2f;

        // Spoon tip position (base at plate center)
        double spoonRad = Math.toRadians(spoonAngleDeg);
        // The tip is computed on every call but used only while the spoon is active. It uses the
        // same formula as drawSpoon, so the hit circle matches the drawn head.
        float spoonTipX = plateCX + (float) Math.cos(spoonRad) * scaleToScreen(SPOON_REACH);
        float spoonTipY = plateCY - (float) Math.sin(spoonRad) * scaleToScreen(SPOON_REACH);
        float spoonHeadR = scaleToScreen(SPOON_HEAD_W) / 2f;

        Iterator<GameEntity> eIt = enemies.iterator();
        while (eIt.hasNext()) {
            GameEntity e = eIt.next();
            // Enemy hits plate
            if (e.overlaps(playerX, playerY, plateW, plateH)) {
                gameOver = true;
                // Returns at once, so enemies later in the list are not checked on the frame the
                // game ends.
                return;
            }
            // Spoon head hits enemy
            if (spoonActive && Geometry.circleIntersectsRect(spoonTipX, spoonTipY, spoonHeadR,
                    e.x, e.y, e.width, e.height)) {
                collectFood(e.tag);
                eIt.remove();
                score += SCORE_PER_KILL;
                killsThisLevel++;
                // Skips the fork test so this enemy is not removed from the iterator twice.
                continue;
            }
            // Fork hits enemy
            Iterator<GameEntity> fIt = forks.iterator();
            while (fIt.hasNext()) {
                GameEntity f = fIt.next();
                if (f.overlaps(e)) {
                    collectFood(e.tag);
                    fIt.remove();
                    eIt.remove();
                    score += SCORE_PER_KILL;
                    killsThisLevel++;
                    // Stops after one hit because the enemy is already gone; each fork can destroy
                    // only one enemy.
                    break;
                }
            }
        }
    }

    private void collectFood(int foodIndex) {
        // nextInt(25) gives 0 to 24, and subtracting 12 shifts that to a whole-number offset from
        // -12 to 12.
        float xOffset = random.nextInt(STACK_JITTER_MAX * 2 + 1) - STACK_JITTER_MAX;
        collectedFoods.add(new float[]{foodIndex, xOffset});
    }

    /**
     * Reports whether any enemy overlaps the fork's firing column horizontally, at any height;
     * drawGame uses this to colour the plate.
     */
    private boolean isUnderEnemy() {
        float forkW = scaleToScreen(FORK_WIDTH);
        float forkX = playerX + scaleToScreen(PLATE_SIZE) / 2f - forkW / 2f;
        for (GameEntity e : enemies) {
            if (forkX + forkW > e.x && forkX < e.x + e.width) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void drawGame(Canvas canvas) {
        canvas.drawColor(COLOR_BG);

        // Must run before the enemy loop and drawFoodStack, because both index scaledFoodBitmaps.
        ensureScaledFoodBitmaps();

        // Enemies
        for (GameEntity e : enemies) {
            // The modulo keeps the index inside the array.
            int fi = e.tag % scaledFoodBitmaps.length;
            e.drawBitmap(canvas, scaledFoodBitmaps[fi]);
        }

        // Forks
        paint.setColor(COLOR_FORK);
        for (GameEntity f : forks) {
            f.draw(canvas, paint);
        }

        // Plate (turn white when under an enemy)
        paint.setColor(isUnderEnemy() ? COLOR_PLATE_UNDER : COLOR_PLATE_NORMAL);
        float plateCX = playerX + scaleToScreen(PLATE_SIZE) / 2f;
        float plateCY = playerY + scaleToScreen(PLATE_SIZE) / 2f;
        canvas.drawCircle(plateCX, plateCY, scaleToScreen(PLATE_SIZE) / 2f, paint);

        // Collected foods (most recent 6)
        drawFoodStack(canvas, plateCX, plateCY);

        // Spoon
        if (spoonActive) {
            drawSpoon(canvas, plateCX, plateCY);
        }

        // HUD
        drawHud(canvas);

        // Level banner
        if (levelBannerFramesLeft > 0) {
            drawLevelBanner(canvas);
        }

        // Game over
        if (gameOver) {
            drawGameOverOverlay(canvas);
        }
    }

    /**
     * Builds the array once, sizing every food bitmap to the enemy size; later calls return
     * immediately.
     */
    private void ensureScaledFoodBitmaps() {
        if (scaledFoodBitmaps != null) return;
        List<Bitmap> foods = FoodRenderer.getFoodBitmaps();
        scaledFoodBitmaps = new Bitmap[foods.size()];
        int targetSize = (int) scaleToScreen(ENEMY_SIZE);
        for (int i = 0; i < foods.size(); i++) {
            scaledFoodBitmaps[i] = Bitmap.createScaledBitmap(foods.get(i), targetSize, targetSize, true);
        }
    }

    /**
     * Draws the newest items with the oldest at the plate centre and each newer one 3 units
     * higher. With 10 items collected, startIdx is 4, and items 4 to 9 take stack positions 0 to
     * 5.
     */
    private void drawFoodStack(Canvas canvas, float plateCX, float plateCY) {
        int total = collectedFoods.size();
        int kept = Math.min(STACK_MAX_ITEMS, total);
        int startIdx = total - kept;
        float half = scaleToScreen(STACK_ITEM_SIZE) / 2f;
        for (int i = startIdx; i < total; i++) {
            float[] item = collectedFoods.get(i);
            int stackPos = i - startIdx;
            float fx = plateCX + scaleToScreen((int) item[1]);
            float fy = plateCY - stackPos * scaleToScreen(STACK_VERTICAL_OFFSET);
            int fi = (int) item[0] % scaledFoodBitmaps.length;
            // Each bitmap is stretched into a square of STACK_ITEM_SIZE units around its jittered
            // centre.
            canvas.drawBitmap(scaledFoodBitmaps[fi], null,
                    new RectF(fx - half, fy - half, fx + half, fy + half), null);
        }
    }

    private void drawSpoon(Canvas canvas, float plateCX, float plateCY) {
        double rad = Math.toRadians(spoonAngleDeg);
        float tipX = plateCX + (float) Math.cos(rad) * scaleToScreen(SPOON_REACH);
        float tipY = plateCY - (float) Math.sin(rad) * scaleToScreen(SPOON_REACH);
        paint.setColor(COLOR_SPOON);
        paint.setStrokeWidth(scaleToScreen(SPOON_HANDLE_W));
        canvas.drawLine(plateCX, plateCY, tipX, tipY, paint);
        canvas.drawCircle(tipX, tipY, scaleToScreen(SPOON_HEAD_W) / 2f, paint);
    }

    private void drawHud(Canvas canvas) {
        paint.setColor(COLOR_HUD);
        paint.setTextSize(scaleToScreen(28));

        // Bottom-left: kills to next level
        paint.setTextAlign(Paint.Align.LEFT);
        // The HUD shows the kills still needed before the level-up check in updateGame triggers.
        int remaining = KILLS_PER_LEVEL - killsThisLevel;
        canvas.drawText("Kills left: " + remaining, scaleToScreen(10),
                screenHeight - scaleToScreen(42), paint);
        canvas.drawText("Level " + level + "/" + MAX_LEVELS, scaleToScreen(10),
                screenHeight - scaleToScreen(12), paint);

        // Bottom-right: score
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("Score: " + score, screenWidth - scaleToScreen(10),
                screenHeight - scaleToScreen(12), paint);

        // Top-right: spoon cooldown bar
        drawSpoonBar(canvas);
    }

    private void drawSpoonBar(Canvas canvas) {
        float barW = scaleToScreen(150);
        float barH = scaleToScreen(14);
        float barX = screenWidth - barW - scaleToScreen(10);
        float barY = scaleToScreen(10);
        float fill;
        boolean ready = (!spoonActive && spoonCooldown == 0);
        if (spoonActive) {
            // During a sweep the bar fills with the angle covered: at 90 degrees, (180 - 90) / 180
            // = 0.5. During cooldown it refills: with 270 frames left, 1 - 270 / 360 = 0.25.
            fill = (SPOON_ARC_START_DEG - spoonAngleDeg) / SPOON_ARC_START_DEG;
        } else if (spoonCooldown > 0) {
            fill = 1f - (float) spoonCooldown / SPOON_COOLDOWN_FRAMES;
        } else {
            fill = 1f;
        }
        paint.setColor(Color.rgb(40, 40, 40));
        canvas.drawRect(barX, barY, barX + barW, barY + barH, paint);
        // The bright colour marks only the ready state, when onPlayerSpecial will accept a new
        // sweep.
        paint.setColor(ready ? Color.rgb(100, 200, 255) : Color.rgb(80, 120, 160));
        canvas.drawRect(barX, barY, barX + barW * fill, barY + barH, paint);
    }

    private void drawLevelBanner(Canvas canvas) {
        paint.setColor(COLOR_BANNER);
        paint.setTextSize(scaleToScreen(48));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("LEVEL " + level, screenWidth / 2f, screenHeight / 2f - scaleToScreen(30), paint);
        // The bonus line repeats what updateGame just added. Reaching level 3 added 2 * 50, and
        // the banner shows (3 - 1) * 50 = 100. Level 1 has no bonus line.
        if (level > 1) {
            paint.setTextSize(scaleToScreen(24));
            paint.setColor(Color.rgb(100, 255, 100));
            canvas.drawText("+" + ((level - 1) * LEVEL_BONUS_PER_LEVEL) + " bonus!",
                    screenWidth / 2f, screenHeight / 2f + scaleToScreen(10), paint);
        }
    }
}

/*
 * Drives the game view frame by frame, with no running loop, to check steering, firing, scoring,
 * levels and game over. launch() builds the Activity for each test, and startPaused() then stops
 * the loop so that step() alone advances frames. touch() builds real multi-pointer MotionEvents.
 * drawn() records text and sprites through a recording Canvas. field() and setField() reach
 * private view state by reflection. Score deltas seen in these tests are -5 per fork, -10 per
 * spoon swing, +15 per kill and -5 per escaped food.
 */
package com.beltedex.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BreakfastBlasterTest {

    /**
     * ORs pointer index 1 into the index bits, so the event reports the second finger going down
     * rather than the first.
     */
    private static final int POINTER_1_DOWN =
            MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int POINTER_1_UP =
            MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /**
     * Built afresh before each test, so no state carries over between tests.
     */
    private ActivityController<? extends Activity> controller;
    private BreakfastBlasterView view;
    /**
     * Plate size in screen pixels, set by startPaused(); tests that skip startPaused() leave it at
     * zero.
     */
    private float plate;

    @Before
    public void launch() throws Exception {
        controller = GameHost.launch();
        view = (BreakfastBlasterView) GameHost.gameView(controller.get());
    }

    /** Lets the host create the surface, then stops the loop so that a test steps each frame. */
    private void startPaused() throws Exception {
        GameHost.surfaceCreated(view);
        GameHost.surfaceDestroyed(view);
        // With the last spawn time at Long.MAX_VALUE, now minus it is negative, so no timed spawn
        // can happen until a test resets it.
        view.lastSpawnTime = Long.MAX_VALUE;
        // Clears food that the running loop may have spawned between creation and destruction of
        // the surface.
        enemies().clear();
        plate = view.scaleToScreen(160);
    }

    /** One frame of the loop while the game is not over. */
    private void step(int frames) {
        for (int i = 0; i < frames; i++) {
            // frameCount is bumped before updateGame() because spawn timing reads it, as the spawn
            // test shows, so skipping it would freeze those frame-based rules.
            view.frameCount++;
            view.updateGame();
        }
    }

    private void touch(int action, float... xy) {
        // Takes coordinates as flat x,y pairs; for example, four values make two pointers with ids
        // 0 and 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Passes a pressure and size of 1 and zeros for the rest, so only the action, ids and
        // coordinates affect the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, ids, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void tap() {
        // Lifting at the same spot it pressed makes the touch count as a tap, not a drag.
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        touch(MotionEvent.ACTION_UP, 100, 300);
    }

    private void swipeUp() {
        // A 200-pixel upward move, the gesture the view reads as a spoon swing.
        touch(MotionEvent.ACTION_DOWN, 100, 400);
        touch(MotionEvent.ACTION_MOVE, 100, 200);
        touch(MotionEvent.ACTION_UP, 100, 200);
    }

    private long sprites() {
        return drawn().stream().filter("bitmap"::equals).count();
    }

    /** What a frame draws: each text, and "bitmap" for each food sprite. */
    private List<String> drawn() {
        List<String> drawn = new ArrayList<>();
        // The Bitmap gives the Canvas a real surface, so calls the subclass does not override
        // still draw normally.
        view.drawGame(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add("bitmap");
            }

            // Both drawBitmap overloads are recorded, so sprites count whichever form the view
            // uses to place them.
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                drawn.add("bitmap");
            }
        });
        return drawn;
    }

    private GameEntity food(float x, float y) throws Exception {
        // Food is 80 scaled units square, half the plate's 160.
        float size = view.scaleToScreen(80);
        GameEntity food = new GameEntity(x, y, size, size);
        enemies().add(food);
        return food;
    }

    /** Food just above the plate, where the next fork meets it in its first frame. */
    private GameEntity foodOverPlate() throws Exception {
        float size = view.scaleToScreen(80);
        // Centres the food over the plate: x = playerX + (160 - 80) / 2 in scaled units, with its
        // bottom edge one pixel above the plate top.
        return food(view.playerX + (plate - size) / 2, view.playerY - size - 1);
    }

    private List<GameEntity> enemies() throws Exception {
        return field("enemies");
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception {
        // getDeclaredField finds only fields declared on BreakfastBlasterView itself, not
        // inherited ones.
        Field field = BreakfastBlasterView.class.getDeclaredField(name);
        field.setAccessible(true);
        // The cast is unchecked, so a wrong type argument fails only where the caller uses the
        // value.
        return (T) field.get(view);
    }

    private void setField(String name, Object value) throws Exception {
        Field field = BreakfastBlasterView.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(view, value);
    }

    @Test
    public void launcherIntentStartsTheGameLoop() throws Exception {
        assertTrue(controller.get() instanceof BreakfastBlasterActivity);
        long start = System.currentTimeMillis();
        GameHost.surfaceCreated(view);
        Thread.sleep(1000);
        GameHost.surfaceDestroyed(view);
        long elapsed = System.currentTimeMillis() - start;
        // Bounds the frame rate from both sides. For example, an elapsed time of 1000 ms needs
        // more than 30 frames and at most 1000 / 16 + 1 = 63.
        assertTrue("frames: " + view.frameCount, view.frameCount > elapsed * 30 / 1000);
        assertTrue("frames: " + view.frameCount, view.frameCount <= elapsed / 16 + 1);

        float plateSize = view.scaleToScreen(160);
        assertEquals((view.getWidth() - plateSize) / 2, view.playerX, 0.01);
        // The plate sits centred horizontally, with 10 scaled units below it.
        assertEquals(view.getHeight() - plateSize - view.scaleToScreen(10), view.playerY, 0.01);
        List<String> drawn = drawn();
        assertTrue(drawn.toString(), drawn.containsAll(List.of(
                "LEVEL 1", "Kills left: 40", "Level 1/100", "Score: " + view.score)));
        // The spoon bar at the top right shows ready.
        Bitmap frame = GameHost.frame(view);
        assertEquals(Color.rgb(100, 200, 255), frame.getPixel(
                view.getWidth() - (int) view.scaleToScreen(20), (int) view.scaleToScreen(17)));
    }

    @Test
    public void draggingTheFirstFingerSteersThePlateOnScreen() throws Exception {
        startPaused();
        float startX = view.playerX;
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        touch(MotionEvent.ACTION_MOVE, 140, 300);
        assertEquals(startX + 40, view.playerX, 0.01);
        touch(MotionEvent.ACTION_MOVE, 5000, 300);
        assertEquals(view.getWidth() - plate, view.playerX, 0.01);
        touch(MotionEvent.ACTION_MOVE, -5000, 300);
        assertEquals(0, view.playerX, 0.01);
        touch(MotionEvent.ACTION_UP, -5000, 300);
        assertEquals(0, view.score);
    }

    @Test
    public void tapFiresForkThatKillsFoodOntoTheStack() throws Exception {
        startPaused();
        foodOverPlate();
        int plateCenterX = (int) (view.playerX + plate / 2);
        int plateCenterY = (int) (view.playerY + plate / 2);
        // Checks that the plate is drawn white at its centre before any input.
        assertEquals(Color.WHITE, GameHost.frame(view).getPixel(plateCenterX, plateCenterY));
        tap();
        // Firing the fork costs 5 at once, and the kill then adds 15: -5 + 15 = 10.
        assertEquals(-5, view.score);
        step(18);
        assertEquals(10, view.score);
        assertTrue(enemies().isEmpty());
        assertTrue(this.<List<?>>field("forks").isEmpty());
        assertEquals(1, this.<List<?>>field("collectedFoods").size());
        // The killed food now shows as one sprite on the stack, since the food list is empty.
        assertEquals(1, sprites());
    }

    @Test
    public void stackShowsTheNewestSixFoods() throws Exception {
        startPaused();
        List<float[]> stack = field("collectedFoods");
        for (int i = 0; i < 8; i++) {
            // Eight entries are pushed, but only six sprites are expected.
            stack.add(new float[]{i, 0});
        }
        assertEquals(6, sprites());
    }

    @Test
    public void upwardSwipeSwingsSpoonWhoseHeadKillsFood() throws Exception {
        startPaused();
        float half = view.scaleToScreen(40);
        // Where the head passes when the spoon points straight up.
        food(view.playerX + plate / 2 - half, view.playerY + plate / 2 - view.scaleToScreen(800) - half);
        swipeUp();
        // The swing costs 10 at once, and the kill adds 15: -10 + 15 = 5.
        assertEquals(-10, view.score);
        step(45);
        assertEquals(5, view.score);
        assertTrue(enemies().isEmpty());
    }

    @Test
    public void spoonWaitsForSwingAndCooldown() throws Exception {
        startPaused();
        swipeUp();
        // This second swipe comes during the first swing and is refused.
        swipeUp();
        step(45);
        swipeUp();
        // 45 + 359 = 404 frames after the first swing, the spoon is still cooling down.
        step(359);
        swipeUp();
        assertEquals(-10, view.score);
        step(1);
        swipeUp();
        // At 405 frames the swipe is accepted and costs another 10.
        assertEquals(-20, view.score);
    }

    @Test
    public void touchesTellTapsFromDragsAndSwipes() throws Exception {
        startPaused();
        // A sideways drag, a downward swipe and a slow press fire nothing.
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        // A 20-pixel sideways move is enough to stop the touch counting as a tap.
        touch(MotionEvent.ACTION_UP, 120, 300);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 300);
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        // Holding for 250 ms makes the press too slow to count as a tap.
        Thread.sleep(250);
        touch(MotionEvent.ACTION_UP, 100, 300);
        assertEquals(0, view.score);
        // An upward flick with no move in between still swings the spoon.
        touch(MotionEvent.ACTION_DOWN, 100, 400);
        touch(MotionEvent.ACTION_UP, 100, 200);
        assertEquals(-10, view.score);
        // A second finger fires while the first one keeps steering.
        float startX = view.playerX;
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        // Both pointers are listed, with the second one going down, and it fires a fork costing 5.
        touch(POINTER_1_DOWN, 100, 300, 200, 300);
        assertEquals(-15, view.score);
        touch(POINTER_1_UP, 100, 300, 200, 300);
        // After the second finger lifts, moves from the first finger still steer, here by 150 -
        // 100 = 50 pixels.
        touch(MotionEvent.ACTION_MOVE, 150, 300);
        assertEquals(startX + 50, view.playerX, 0.01);
        // The first finger was dragged, so its release fires nothing.
        touch(MotionEvent.ACTION_UP, 150, 300);
        assertEquals(-15, view.score);
    }

    @Test
    public void forkExpiresAfterEighteenFrames() throws Exception {
        startPaused();
        tap();
        step(18);
        // The fork is still alive after 18 frames and is removed on the 19th.
        assertEquals(1, this.<List<?>>field("forks").size());
        step(1);
        assertTrue(this.<List<?>>field("forks").isEmpty());
    }

    @Test
    public void foodSpawnsFasterFallsFasterEachLevelAndEscapesCost() throws Exception {
        startPaused();
        // 400 ms apart is too soon at first, and enough once the interval reaches its floor.
        view.lastSpawnTime = System.currentTimeMillis() - 400;
        assertFalse(view.shouldSpawn());
        // At frame 5100 the same 400 ms suffices, because the spawn interval shrinks with
        // frameCount.
        view.frameCount = 5100;
        assertTrue(view.shouldSpawn());

        setField("level", 3);
        // A last spawn time of 0 makes the elapsed time huge, so this step spawns.
        view.lastSpawnTime = 0;
        step(1);
        GameEntity spawned = enemies().get(0);
        assertTrue(spawned.speedY >= view.scaleToScreen(4));
        // Horizontal speed is at most 0.58 of vertical speed, which keeps the fall within about 30
        // degrees of straight down.
        assertTrue(Math.abs(spawned.speedX) <= spawned.speedY * 0.58f);
        // The food starts one height above the top edge and has moved one frame's speedY down.
        assertEquals(-spawned.height + spawned.speedY, spawned.y, 0.01);
        assertEquals(1, sprites());

        enemies().clear();
        // Food already at the bottom edge leaves the screen on the next step and costs 5.
        food(0, view.getHeight()).speedY = 1;
        step(1);
        assertTrue(enemies().isEmpty());
        assertEquals(-5, view.score);
    }

    @Test
    public void fortyKillsClearTheLevelWithABonus() throws Exception {
        startPaused();
        setField("killsThisLevel", 39);
        foodOverPlate();
        // A second food away from the plate, to show that clearing the level removes all food.
        food(0, 0);
        tap();
        step(18);
        assertEquals(2, (int) field("level"));
        // -5 for the fork, +15 for the kill that reaches 40, and +50 level bonus = 60.
        assertEquals(-5 + 15 + 50, view.score);
        assertTrue(enemies().isEmpty());
        assertTrue(drawn().containsAll(List.of("LEVEL 2", "+50 bonus!", "Kills left: 40")));
        assertFalse(view.gameOver);
    }

    @Test
    public void clearingLevelOneHundredEndsTheGame() throws Exception {
        startPaused();
        setField("level", 100);
        setField("killsThisLevel", 40);
        // With 40 kills already counted at level 100, a single update finishes the game.
        step(1);
        assertEquals(5000, view.score);
        assertTrue(view.gameOver);
    }

    @Test
    public void foodTouchingThePlateEndsTheGameAndClosesTheActivity() throws Exception {
        startPaused();
        // This food is 80 units tall and sits 79 units above the plate, so it overlaps the plate
        // by one scaled unit.
        food(view.playerX, view.playerY - view.scaleToScreen(79));
        // Food behind it in the same frame is no longer scored.
        foodOverPlate();
        tap();
        step(1);
        assertTrue(view.gameOver);
        assertEquals(-5, view.score);
        // Neither food is removed: the overlap ends the frame's scoring before the fork's hit
        // counts.
        assertEquals(2, enemies().size());
        assertTrue(drawn().contains("FINAL SCORE: -5"));

        int frames = view.frameCount;
        GameHost.surfaceCreated(view);
        // Runs the real loop and polls for up to 100 × 100 ms = 10 s until the Activity finishes
        // itself.
        for (int i = 0; i < 100 && !controller.get().isFinishing(); i++) {
            Thread.sleep(100);
        }
        GameHost.surfaceDestroyed(view);
        assertTrue(controller.get().isFinishing());
        assertTrue(view.gameOverFrames > 200);
        // After game over the loop advances gameOverFrames, not frameCount, so the frame count
        // stays put.
        assertEquals(frames, view.frameCount);
    }
}

/*
 * Runs a fixed-rate game loop on its own thread over a SurfaceView and turns touches into
 * steering, fire and special actions for subclasses. surfaceCreated measures the screen, places
 * the player, calls onGameStart and starts the thread; surfaceDestroyed clears running and waits
 * for the thread. Each pass calls updateGame unless the game is over, draws through drawGame, then
 * sleeps out the rest of the frame. Sizes are given in design units scaled so the screen is 1000
 * units wide.
 */
package com.beltedex.apps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

public abstract class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private static final int TARGET_FPS = 60;
    private static final float SWIPE_THRESHOLD_DP = 125f;
    /**
     * Frames the loop keeps drawing after gameOver before finishing the hosting Activity, about
     * three and a third seconds at 60 fps.
     */
    private static final int GAME_OVER_FRAMES = 200;

    private Thread gameThread;
    protected volatile boolean running;
    protected int screenWidth, screenHeight;
    protected float scale = 1f;
    protected final Random random = new Random();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected int score = 0;
    protected int frameCount = 0;
    protected long lastSpawnTime = 0;
    protected boolean gameOver = false;
    protected int gameOverFrames = 0;

    protected float playerX;
    protected float playerY;

    /**
     * -1 means no finger is steering; otherwise it holds the pointer id of the finger that moves
     * the player.
     */
    private int movePointerId = -1;
    private float moveTouchX = 0f;
    /**
     * Player position when the steering finger went down; drags are applied relative to it, so the
     * player does not jump to the finger.
     */
    private float playerXAtTouch = 0f;
    private long moveTouchDownTime = 0;
    private float moveTouchDownX = 0f;
    private float moveTouchDownY = 0f;
    private boolean swipeConsumed = false;

    public GameView(Context context) {
        super(context);
        getHolder().addCallback(this);
        setKeepScreenOn(true);
    }

    protected abstract int getPlayerWidth();
    protected abstract int getPlayerHeight();
    protected abstract void onPlayerFire();
    protected abstract void onPlayerSpecial();
    protected abstract void updateGame();
    protected abstract void drawGame(Canvas canvas);

    protected void onGameStart() {}

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        screenWidth = getWidth();
        screenHeight = getHeight();
        // On a 1080 px wide screen, scale is 1.08.
        scale = screenWidth / 1000f;
        playerX = screenWidth / 2f - scaleToScreen(getPlayerWidth()) / 2f;
        // The player rests at the bottom with a 10-unit margin.
        playerY = screenHeight - scaleToScreen(getPlayerHeight()) - scaleToScreen(10);
        onGameStart();
        // running is set before the thread starts so the loop's first check passes.
        running = true;
        gameThread = new Thread(this);
        gameThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
        try {
            gameThread.join();
        } catch (InterruptedException e) {
            // ignore
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int pIndex = event.getActionIndex();
        int pId = event.getPointerId(pIndex);
        // 125 dp converted to pixels for this display.
        float threshold = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, SWIPE_THRESHOLD_DP,
                getResources().getDisplayMetrics());

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // The first finger down steers; any other finger that goes down while one is
                // steering fires instead.
                if (movePointerId == -1) {
                    movePointerId = pId;
                    moveTouchX = event.getX(pIndex);
                    moveTouchDownX = moveTouchX;
                    moveTouchDownY = event.getY(pIndex);
                    moveTouchDownTime = System.currentTimeMillis();
                    playerXAtTouch = playerX;
                    swipeConsumed = false;
                } else {
                    onPlayerFire();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (movePointerId != -1) {
                    int mIndex = event.findPointerIndex(movePointerId);
                    if (mIndex != -1) {
                        float x = event.getX(mIndex);
                        float y = event.getY(mIndex);
                        playerX = playerXAtTouch + (x - moveTouchX);
                        // Clamped so the player stays fully on screen.
                        playerX = Math.max(0, Math.min(playerX,
                                screenWidth - scaleToScreen(getPlayerWidth())));
                        if (!swipeConsumed) {
                            // Screen y grows downward, so a positive dy means the finger moved up;
                            // the special fires once per gesture as soon as the threshold is
                            // passed.
                            float dy = moveTouchDownY - y;
                            if (dy > threshold) {
                                onPlayerSpecial();
                                swipeConsumed = true;
                            }
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (pId == movePointerId) {
                    float upY = event.getY(pIndex);
                    float dy = moveTouchDownY - upY;
                    float dx = Math.abs(event.getX(pIndex) - moveTouchDownX);
                    long duration = System.currentTimeMillis() - moveTouchDownTime;
                    // On lift, an upward swipe not already handled still triggers the special;
                    // otherwise a touch under 200 ms that moved less than 10 units across and less
                    // than the threshold up or down counts as a tap and fires.
                    if (!swipeConsumed && dy > threshold) {
                        onPlayerSpecial();
                    } else if (duration < 200 && dx < scaleToScreen(10) && Math.abs(dy) < threshold) {
                        onPlayerFire();
                    }
                    movePointerId = -1;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // The gesture was taken away, so the steering finger is released without firing.
                movePointerId = -1;
                break;
        }
        return true;
    }

    @Override
    public void run() {
        // Integer division gives 16 ms per frame, so the loop aims slightly above 60 fps.
        long frameTime = 1000 / TARGET_FPS;

        while (running) {
            long startTime = System.currentTimeMillis();

            // After game over, updateGame and frameCount stop, but frames are still drawn so the
            // overlay stays visible.
            if (gameOver) {
                gameOverFrames++;
                if (gameOverFrames > GAME_OVER_FRAMES) {
                    ((Activity) getContext()).finish();
                }
            } else {
                frameCount++;
                updateGame();
            }

            Canvas canvas = null;
            try {
                // lockCanvas can return null when the surface is not ready, and that frame is
                // skipped; the canvas is posted in finally so it is released even if drawGame
                // throws.
                canvas = getHolder().lockCanvas();
                if (canvas != null) {
                    drawGame(canvas);
                }
            } finally {
                if (canvas != null) {
                    getHolder().unlockCanvasAndPost(canvas);
                }
            }

            long elapsed = System.currentTimeMillis() - startTime;
            // Only the remainder of the frame budget is slept; a slow frame starts the next one at
            // once.
            long sleepTime = frameTime - elapsed;
            if (sleepTime > 0) {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    // An interrupt ends the loop.
                    break;
                }
            }
        }
    }

    protected float scaleToScreen(int designValue) {
        return designValue * scale;
    }

    protected boolean shouldSpawn() {
        long now = System.currentTimeMillis();
        // The interval drops by 1 ms every 3 frames from 2000 ms and never goes below 300:
        // frameCount 3000 gives 1000 ms, and the floor is reached at 5100.
        long spawnInterval = Math.max(300, 2000 - frameCount / 3);
        if (now - lastSpawnTime > spawnInterval) {
            // Resetting the timer here makes this return true at most once per interval.
            lastSpawnTime = now;
            return true;
        }
        return false;
    }

    protected void drawGameOverOverlay(Canvas canvas) {
        paint.setColor(Color.WHITE);
        paint.setTextSize(scaleToScreen(48));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("FINAL SCORE: " + score, screenWidth / 2f, screenHeight / 2f, paint);
    }
}

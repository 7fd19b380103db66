package com.beltedex.apps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The game's host on machines without a device: Robolectric runs the Activity that the launcher
 * intent names, and this class does the part of a device's window that Robolectric's SurfaceView
 * leaves out. It reports the surface as created, so the game loop runs, and draws a frame onto a
 * Bitmap where one must be seen, since the holder's lockCanvas() gives the loop no canvas.
 * Started by {@code mvn test -Dtest=GameHost}: nobody touches the plate, so the game runs until
 * food lands on it and the Activity closes itself, and the last frame is saved as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameHost {

    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage("com.beltedex.apps");
        String name = pm.resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                .setup();
    }

    static GameView gameView(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (GameView) content.getChildAt(0);
    }

    static void surfaceCreated(GameView view) {
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    static void surfaceDestroyed(GameView view) {
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
    }

    static Bitmap frame(GameView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.drawGame(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void play() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        GameView view = gameView(controller.get());
        surfaceCreated(view);
        for (int second = 1; !controller.get().isFinishing(); second++) {
            Thread.sleep(1000);
            System.out.println(second + " s: frame " + view.frameCount + ", score " + view.score
                    + (view.gameOver ? ", game over" : ""));
        }
        surfaceDestroyed(view);
        controller.pause().stop().destroy();
        String file = "target/final-frame.png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame(view).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("FINAL SCORE: " + view.score + " (last frame: " + file + ")");
    }
}

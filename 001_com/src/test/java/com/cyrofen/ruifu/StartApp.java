package com.cyrofen.ruifu;

import android.graphics.Bitmap;
import android.view.View;

import com.cyrofen.ruifu.view.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: the backend stand-in, then the app as Android starts it (MyApplication,
 * then the launcher LoginActivity). Prints what the screen shows and saves a screenshot.
 * Not a test: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("backend: " + AppRun.backend().url());
        LoginActivity login = AppRun.loginScreen();
        View root = login.getWindow().getDecorView();
        System.out.println("---- " + login.getClass().getSimpleName() + " shows:\n" + AppRun.texts(login.findViewById(android.R.id.content)) + "\n----");
        System.out.println("screenshot: " + screenshot(root, "login"));
    }

    /** Draws the screen into a bitmap and saves it as target/screens/NAME.png. */
    static File screenshot(View root, String name) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }
}

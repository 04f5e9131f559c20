/*
 * Shows the launcher's login screen once under JUnit: its decor view is first walked for its texts
 * and then drawn into a bitmap saved as PNG, so the printout and the image show the same state.
 */
package com.ellavio.httSecurity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the host's part only. Opens the launcher against the stand-in dispatch server,
 * prints what the login screen shows and saves it to target/screens/login.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws IOException {
        System.out.println("Stand-in dispatch server at " + server.address());
        LoginActivity login = loginScreen();
        View screen = login.getWindow().getDecorView();
        print(screen);
        // createBitmap throws if the width or height is zero, so the decor view must already be
        // laid out; the NATIVE graphics mode on the class is what makes draw() paint real pixels
        // here.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screens/login.png");
        // Without the folder, FileOutputStream would fail with FileNotFoundException.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            for (int i = 0; i < spinner.getCount(); i++) {
                System.out.println("  Spinner item: " + spinner.getItemAtPosition(i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

package love.ouyuan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the backend server comes up on 127.0.0.1, Robolectric creates
 * MainApplication and the manifest's launcher activity, the main looper runs until the screen
 * settles, and the activity reached is printed with its visible texts and saved as
 * target/start-screen.png. Not one of the tests (its name keeps surefire from picking it up).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppHarness {

    @Test
    public void start() throws Exception {
        launch();
        settle();
        Activity activity = current();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Activity reached: " + activity.getClass().getName());
        for (String text : texts(screen)) {
            System.out.println("  " + text);
        }
        if (dialog() != null) {
            System.out.println("Dialog shown:");
            for (String text : texts(dialog().getWindow().getDecorView())) System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png.getAbsolutePath());
    }
}

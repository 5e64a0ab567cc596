// Stand-in for the host system's miui.graphics.BitmapFactory: hands on to android.graphics.BitmapFactory.
package miui.graphics;

import android.graphics.Bitmap;

public class BitmapFactory {

    private BitmapFactory() {
    }

    public static Bitmap decodeFile(String pathName) {
        return android.graphics.BitmapFactory.decodeFile(pathName);
    }
}

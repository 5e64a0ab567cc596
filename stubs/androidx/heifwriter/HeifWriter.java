// Stand-in for androidx.heifwriter (the device's HEIF encoder; no registry here serves it):
// writes the added bitmap, turned by the rotation, to the path through Bitmap.compress, with no metadata.
package androidx.heifwriter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Only the last added bitmap is kept, and stop saves it as JPEG, whereas androidx encodes HEIF;
 * the width, height, input mode, handler and stop timeout are ignored here.
 */
public final class HeifWriter implements AutoCloseable {
    public static final int INPUT_MODE_BITMAP = 2;

    private final String mPath;
    private final int mRotation;
    private final int mQuality;
    private Bitmap mBitmap;

    private HeifWriter(Builder builder) {
        mPath = builder.mPath;
        mRotation = builder.mRotation;
        mQuality = builder.mQuality;
    }

    public void start() {
        mBitmap = null;
    }

    public void addBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void stop(long timeoutMs) throws IOException {
        if (mBitmap == null) {
            throw new IllegalStateException("no bitmap added");
        }
        Bitmap out = mBitmap;
        if (mRotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(mRotation);
            out = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        }
        try (FileOutputStream os = new FileOutputStream(mPath)) {
            out.compress(Bitmap.CompressFormat.JPEG, mQuality, os);
        }
    }

    @Override
    public void close() {
        mBitmap = null;
    }

    public static final class Builder {
        private final String mPath;
        private int mRotation;
        private int mQuality = 100;

        public Builder(String path, int width, int height, int inputMode) {
            mPath = path;
        }

        public Builder setRotation(int rotation) {
            mRotation = rotation;
            return this;
        }

        public Builder setHandler(Handler handler) {
            return this;
        }

        public Builder setQuality(int quality) {
            mQuality = quality;
            return this;
        }

        public HeifWriter build() {
            return new HeifWriter(this);
        }
    }
}

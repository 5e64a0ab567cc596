// Stand-in for the host system's miui.securityspace.CrossUserUtils: the user id of the calling process.
package miui.securityspace;

import android.os.Process;

public class CrossUserUtils {
    private static final int PER_USER_RANGE = 100000;

    private CrossUserUtils() {
    }

    public static int getCurrentUserId() {
        return Process.myUid() / PER_USER_RANGE;
    }
}

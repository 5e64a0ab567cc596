// Stand-in for the host system's miui.os.Build flags: a stable, domestic build.
package miui.os;

public class Build {
    public static final boolean IS_STABLE_VERSION = true;
    public static final boolean IS_INTERNATIONAL_BUILD = false;

    private Build() {
    }
}

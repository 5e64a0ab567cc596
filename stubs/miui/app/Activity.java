// Stand-in for the host system's miui.app.Activity, the base activity of its apps: a plain FragmentActivity.
package miui.app;

import androidx.fragment.app.FragmentActivity;

public class Activity extends FragmentActivity {
}

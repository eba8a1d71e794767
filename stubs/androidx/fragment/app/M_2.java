// Stand-in for the androidx FragmentActivity: a plain Activity.
package androidx.fragment.app;

import android.app.Activity;

public class M_2 extends Activity {
}

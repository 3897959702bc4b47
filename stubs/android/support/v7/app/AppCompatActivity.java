// Stand-in for the support library's AppCompatActivity, which no served registry has: the
// framework's own Activity, with nothing added.
package android.support.v7.app;

import android.app.Activity;

/**
 * Unlike the real class, this requires no AppCompat theme.
 */
public class AppCompatActivity extends Activity {
}

package base;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

/** Base class of the app's screens. */
public class BaseActivity extends AppCompatActivity {

    public final FragmentManager getFragmentManagerCompat() {
        return getSupportFragmentManager();
    }
}

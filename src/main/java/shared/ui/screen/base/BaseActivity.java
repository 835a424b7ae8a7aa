package shared.ui.screen.base;

import androidx.appcompat.app.AppCompatActivity;

/** The older screens' base: an AppCompatActivity. */
public class BaseActivity extends AppCompatActivity {
}

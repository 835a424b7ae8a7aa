package shared.ui.screen.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brivivia.telkomselku.app;

/** The older screens' base: an AppCompatActivity that sets up their shared state (app). */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app.init(this);
        super.onCreate(savedInstanceState);
    }
}

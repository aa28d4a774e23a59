package spencerstudios.com.simplecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void launchShowsKeysHiddenBarAndSavedTheme() {
        StringBuilder keys = new StringBuilder();
        for (Button button : activity.btn)
            keys.append(button.getText()).append(' ');
        assertEquals("1 2 3 4 5 6 7 8 9 0 . = DEL + - \u00D7 \u00F7 % ^ \u221A ", keys.toString());
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(Color.parseColor("#009688"), color(activity.numbers));
        assertEquals(Color.parseColor("#00695C"), color(activity.oper));
        assertEquals(Color.WHITE, activity.btn[0].getCurrentTextColor());

        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).edit().putInt("theme", 5).commit();
        launch();
        assertEquals(0, color(activity.numbers));
        assertEquals(Color.BLACK, activity.btn[19].getCurrentTextColor());
    }
}

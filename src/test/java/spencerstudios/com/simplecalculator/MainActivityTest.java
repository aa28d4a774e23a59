/*
 * Robolectric tests that drive MainActivity by clicking its key buttons and then check the display
 * text, the info panel, background colors, text sizes and the saved theme preference. Before each
 * test, launch() builds a fresh activity. Some tests call launch() again after changing
 * preferences or device qualifiers, to check that the new activity reads that state. press() finds
 * keys by their label, display() reads tvCalc, and color() reads a view's solid background.
 */
package spencerstudios.com.simplecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Message the info panel is expected to show when evaluation fails.
     */
    static final String MALFORMED = "Oops, Malformed Expression :(";
    MainActivity activity;

    @Before
    public void launch() {
        // Calling this again mid-test replaces the activity, so preferences or qualifiers set just
        // before take effect.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks the key of each character, or the one key named. */
    void press(String keys) {
        // "DEL" is the only multi-letter label, so any other string is split into single
        // characters, e.g. "12+" clicks 1, 2, then +. A character matching no label clicks
        // nothing.
        for (String key : keys.equals("DEL") ? new String[] {keys} : keys.split("")) {
            for (Button button : activity.btn) {
                if (button.getText().toString().equals(key))
                    button.performClick();
            }
        }
    }

    String display() {
        return activity.tvCalc.getText().toString();
    }

    int color(View view) {
        // Throws ClassCastException if the background is not a ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void launchShowsKeysHiddenBarAndSavedTheme() {
        StringBuilder keys = new StringBuilder();
        for (Button button : activity.btn)
            keys.append(button.getText()).append(' ');
        // Later tests rely on this order: index 12 is DEL and index 19 is √.
        assertEquals("1 2 3 4 5 6 7 8 9 0 . = DEL + - \u00D7 \u00F7 % ^ \u221A ", keys.toString());
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(Color.parseColor("#009688"), color(activity.numbers));
        assertEquals(Color.parseColor("#00695C"), color(activity.oper));
        assertEquals(Color.WHITE, activity.btn[0].getCurrentTextColor());

        // commit() writes synchronously, so the relaunch below reads theme 5.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).edit().putInt("theme", 5).commit();
        launch();
        assertEquals(0, color(activity.numbers));
        assertEquals(Color.BLACK, activity.btn[19].getCurrentTextColor());
    }

    @Test
    public void typingAppendsAndReplacesLoneZero() {
        press("0");
        assertEquals("0", display());
        // The lone leading 0 is replaced by 7 rather than kept as 07.
        press("7+.");
        assertEquals("7+.", display());
    }

    @Test
    public void equalsEvaluatesLeftToRight() {
        // Evaluation runs left to right, with no precedence: 12+3 gives 15, then ×2 gives 30, not
        // 18.
        press("12+3\u00D72=");
        assertEquals("30", display());
        activity.tvCalc.setText("");
        press("2^3%50-3\u00F79=");
        // The expected value is 1÷9 shown to ten decimal places.
        assertEquals("0.1111111111", display());
        activity.tvCalc.setText("");
        press("-7\u00F72=");
        assertEquals("-3.5", display());

        // A locale with a comma as decimal separator; the intermediate result 3.5 must still work
        // as an operand, so ×2 yields 7.
        RuntimeEnvironment.setQualifiers("de-rDE");
        launch();
        press("7\u00F72=");
        press("\u00D72=");
        assertEquals("7", display());
    }

    @Test
    public void rootEvaluatesThenTakesRootAndIsDroppedOnEmptyDisplay() {
        press("2+7\u221A");
        // √ first evaluates the pending 2+7 to 9, then takes its root.
        assertEquals("3", display());
        activity.tvCalc.setText("");
        press("\u221A");
        assertEquals("", display());
        press("9=");
        assertEquals("9", display());
        activity.tvCalc.setText("");
        // The result equals 5+3, so a √ typed right after + does not change the answer.
        press("5+\u221A3=");
        assertEquals("8", display());
    }

    @Test
    public void malformedExpressionShowsMessageUntilNextKey() {
        press("=");
        assertEquals("", display());
        press("5++3=");
        // The failed expression stays on the display; only the panel shows the message.
        assertEquals("5++3", display());
        assertEquals(MALFORMED, activity.infoPanel.getText().toString());
        activity.tvCalc.setText("");
        press("5+=");
        assertEquals(MALFORMED, activity.infoPanel.getText().toString());
        press("3");
        // Any next key clears the message.
        assertEquals("", activity.infoPanel.getText().toString());
        press("=");
        assertEquals("8", display());
    }

    @Test
    public void delRemovesLastCharacter() {
        press("12");
        press("DEL");
        assertEquals("1", display());
        press("DEL");
        press("DEL");
        assertEquals("", display());
    }

    @Test
    public void longPressOnDelClearsAfterHalfASecond() {
        press("5+=");
        // Keeps the slide-off animation's frames from moving the clock on by themselves.
        ShadowChoreographer.setPaused(true);
        // btn[12] is the DEL key.
        activity.btn[12].performLongClick();
        // At 499 ms the text is still there, and one more millisecond clears it, so the clear
        // fires at exactly 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals("5+", display());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("", display());
        assertEquals("", activity.infoPanel.getText().toString());
    }

    @Test
    public void chosenThemeIsAppliedSavedAndCheckedNextTime() {
        activity.imageView.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().getItem(0).isChecked());
        // R.id.three is the third item, so its theme is saved as index 2.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.three));
        assertEquals(Color.parseColor("#FF5722"), color(activity.numbers));
        assertEquals(Color.parseColor("#E64A19"), color(activity.oper));
        assertEquals(2, activity.getSharedPreferences("prefs", 0).getInt("theme", 0));

        launch();
        assertEquals(Color.parseColor("#FF5722"), color(activity.numbers));
        activity.imageView.performClick();
        // After relaunch, the saved index 2 marks the third menu item as checked.
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(2).isChecked());
    }

    @Test
    public void displayFontShrinksInPortraitAsTextGrows() {
        press("123456789012");
        // Twelve characters keep a size of 40, while thirty characters shrink it to 16.
        assertEquals(40f, activity.tvCalc.getTextSize(), 0);
        press("123456789012345678");
        assertEquals(16f, activity.tvCalc.getTextSize(), 0);
    }
}

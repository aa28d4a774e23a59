/*
 * Runs a one-screen calculator activity. Button presses build an expression as text in a display
 * view, and = or √ evaluates it. On evaluation, onClick empties the working lists, then parseInput
 * splits the text into numbers and operators and passes them to calculate, which folds them
 * strictly left to right and writes the formatted result back into the display. The lists values
 * and ops, the result and the failure and square-root flags are state shared by these steps, so
 * clearValues must run before each parse. A colour theme picked from a popup menu is saved under
 * "theme" in the "prefs" preferences, and init applies it again at start.
 */
package spencerstudios.com.simplecalculator;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is itself the click listener for all twenty buttons; onClick finds the pressed one
 * by comparing view ids.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    // DECLARE
    TextView tvCalc, infoPanel;
    ImageView imageView;
    LinearLayout numbers, oper;
    /**
     * Scratch strings: curr holds the display text during DEL, key holds the label of the pressed
     * button, and operand holds the number piece being parsed.
     */
    String curr, key, operand;
    SharedPreferences sharedPreferences;
    DecimalFormat decimalFormat;
    List<String> sumString;
    /**
     * Operators of the current expression in order, with × and ÷ stored as * and /; ops.get(i)
     * joins values.get(i) and values.get(i + 1).
     */
    List<String> ops;
    List<Double> values;

    // DECLARE (NUMERIC VARIABLES)
    int theme, orientation;
    /**
     * Counts the '.' and ',' characters over all number pieces of the last parse; parseInput sets
     * it back to 0 each time.
     */
    int separatorCount = 0;
    /**
     * 0 or 1 flags; clearValues resets both before each evaluation.
     */
    int parseFailed = 0;
    int calculationFailed = 0;
    double result;
    /**
     * Is 1 while a √ press is pending, so that calculate takes the square root of its result;
     * calculate, malformedExpression and the text watcher set it back to 0.
     */
    int squareRoot = 0;

    /**
     * Parallel to btn: btn[i] is the view whose id is btnIdArray[i], and onClick and the themes
     * both index them this way.
     */
    final int[] btnIdArray = {R.id.button, R.id.button2, R.id.button3,
            R.id.button4, R.id.button5, R.id.button6,
            R.id.button7, R.id.button8, R.id.button9,
            R.id.button10, R.id.button11, R.id.button12,
            R.id.button13, R.id.button14, R.id.button15,
            R.id.button16, R.id.button17, R.id.button18,
            R.id.button19, R.id.button20};

    final Button[] btn = new Button[btnIdArray.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must follow setContentView, because its findViewById calls need the inflated
        // layout.
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();
        init();
    }

    @Override
    public void onClick(View view) {
        for (int b = 0; b < btnIdArray.length; b++) {
            if (view.getId() == btnIdArray[b]) {
                // The flag is set before the key is handled, so the evaluation that √ starts takes
                // a square root; a malformed expression clears it.
                if (btn[b].getText().toString().equals("\u221A"))
                    squareRoot = 1;
                if (!btn[b].getText().toString().equals("DEL")) {
                    key = btn[b].getText().toString();
                    // = always evaluates, and √ evaluates only when the display has text; √ on an
                    // empty display is appended, and the watcher then erases it and clears the
                    // flag, so the press has no net effect.
                    if (!key.equals("=") && (!key.equals("\u221A") || tvCalc.getText().length() <= 0)) {
                        // A lone "0" is replaced rather than appended to, so pressing 7 shows "7",
                        // not "07".
                        if (tvCalc.getText().toString().equals("0"))
                            tvCalc.setText(key);
                        else
                            tvCalc.append(key);
                        // Any new key clears a leftover error message.
                        if (infoPanel.getText().length() > 0)
                            infoPanel.setText("");
                    } else {
                        // The lists build up across presses and must start empty for each
                        // evaluation.
                        clearValues();
                        parseInput(tvCalc.getText().toString());
                    }
                } else {
                    curr = tvCalc.getText().toString();
                    if (curr.length() != 0) {
                        // DEL removes only the last character; on an empty display it does
                        // nothing.
                        curr = curr.substring(0, curr.length() - 1);
                        tvCalc.setText(curr);
                        if (infoPanel.getText().length() > 0)
                            infoPanel.setText("");
                    }

                }
            }
        }
    }

    public void init() {
        // INSTANTIATE
        orientation = getResources().getConfiguration().orientation;
        sumString = new ArrayList<>();
        ops = new ArrayList<>();
        values = new ArrayList<>();
        // Up to ten decimal places with no trailing zeros, so 2.5000 is shown as "2.5" and 3.0 as
        // "3"; the point is used in every locale so that parseDouble can read the result back.
        decimalFormat = new DecimalFormat("#.##########", DecimalFormatSymbols.getInstance(Locale.US));
        decimalFormat.isDecimalSeparatorAlwaysShown();
        decimalFormat.isGroupingUsed();

        numbers = findViewById(R.id.numbers);
        oper = findViewById(R.id.oper);

        for (int a = 0; a < btnIdArray.length; a++) {
            btn[a] = findViewById(btnIdArray[a]);
            btn[a].setOnClickListener(this);
        }

        // Must run after the button loop, since every theme colours btn; a saved value outside 0
        // to 5 applies no theme.
        int themeChoice = getSharedPreferences("prefs", MODE_PRIVATE).getInt("theme", 0);
        switch (themeChoice) {
            case 0:
                tealTheme();
                break;
            case 1:
                blueTheme();
                break;
            case 2:
                orangeTheme();
                break;
            case 3:
                pinkTheme();
                break;
            case 4:
                greyTheme();
                break;
            case 5:
                clearTheme();
        }

        imageView = findViewById(R.id.imageView);
        infoPanel = findViewById(R.id.infoPanel);
        tvCalc = findViewById(R.id.tvCalc);

        // DROP A LONE ROOT SIGN. IN PORTRAIT, SCALE FONT TO TEXT LENGTH
        tvCalc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len = tvCalc.getText().length();
                // The text is checked on every change, including the setText calls made by this
                // class.
                if (tvCalc.getText().toString().equals("\u221A")) {
                    tvCalc.setText("");
                    squareRoot = 0;
                }
                // In portrait the font shrinks in steps as the text grows, e.g. 12 characters use
                // 40dip. Landscape keeps its size.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (len > 0 && len <= 10)
                        tvCalc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
                    if (len > 10 && len <= 14)
                        tvCalc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
                    if (len > 14 && len <= 19)
                        tvCalc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                    if (len > 19 && len <= 24)
                        tvCalc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
                    if (len > 24 && len <= 29)
                        tvCalc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    if (len > 29)
                        tvCalc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // A long press on the button at index 12 clears the display, the message and the working
        // lists.
        btn[12].setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.off_screen);
                tvCalc.startAnimation(animation);
                infoPanel.startAnimation(animation);

                // The text is cleared 500 ms later so the off-screen animation plays on the old
                // text, while clearValues below runs at once.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvCalc.setText("");
                        infoPanel.setText("");
                    }
                }, 500);
                clearValues();

                return true;
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dropMenu();
            }
        });
    }

    public void parseInput(String sumString) {
        try {
            // A leading operator gets a zero in front, so "-5+3" becomes "0-5+3" and parses to
            // values [0, 5, 3] and ops [-, +].
            if (sumString.charAt(0) == '-' || sumString.charAt(0) == '+' || sumString.charAt(0) == '\u00F7' || sumString.charAt(0) == '\u00D7' || sumString.charAt(0) == '%' || sumString.charAt(0) == '^' || sumString.charAt(0) == '\u221A') {
                sumString = "0" + sumString;
            }
            // Splits on + - × ÷ % ^ √ (and '|'); trailing empty pieces are dropped, so "5+" gives
            // just ["5"].
            String numbers[] = sumString.split("[\\+||\\-|\\\u00D7||\\\u00F7\\%\\^\\\u221A]");
            // Stripping digits and separators leaves the operators in the order they appear, e.g.
            // "12×3-4" gives "×-", stored as "*" and "-".
            String justOps = sumString.replaceAll("[0-9\\.\\,]", "");
            separatorCount = 0;
            for (int a = 0; a < justOps.length(); a++) {
                char c = justOps.charAt(a);
                if (c == '\u00D7')
                    c = '*';
                if (c == '\u00F7')
                    c = '/';
                ops.add(String.valueOf(c));
            }
            for (int b = 0; b < numbers.length; b++) {
                operand = numbers[b];
                for (int x = 0; x < operand.length(); x++) {
                    char c = operand.charAt(x);
                    if (c == '.' || c == ',')
                        separatorCount++;
                }
                try {
                    // An empty piece, as from "5++3", makes parseDouble throw; parseFailed is then
                    // set to 1 and calculate is skipped.
                    values.add(Double.parseDouble(operand));
                } catch (NumberFormatException e) {
                    malformedExpression();
                    parseFailed = 1;
                }
            }
            // parseFailed is set inside the loop, so one bad piece stops the whole evaluation;
            // malformedExpression may have run once for each bad piece.
            if (parseFailed != 1)
                calculate(values, ops);
        } catch (StringIndexOutOfBoundsException ex) {
            // Only an empty expression reaches here, through charAt(0); evaluating it just leaves
            // the display empty.
            tvCalc.setText("");
        }
    }

    /**
     * Applies each operator to the running result with no precedence, e.g. "2+3×4" gives (2+3)×4 =
     * 20, then shows the result with decimalFormat unless an index was missing.
     */
    public void calculate(List<Double> values, List<String> ops) {
        calculationFailed = 0;
        try {
            result = values.get(0);
            for (int c = 0; c < ops.size(); c++) {
                // % takes a percentage of the next value, e.g. "50%20" gives 0.5 × 20 = 10; any
                // other operator, such as "/", divides, and dividing by zero gives an infinite or
                // NaN double rather than an exception.
                if (ops.get(c).equals("-"))
                    result -= values.get(c + 1);
                else if (ops.get(c).equals("+"))
                    result += values.get(c + 1);
                else if (ops.get(c).equals("*"))
                    result *= values.get(c + 1);
                else if (ops.get(c).equals("%"))
                    result = (result / 100) * values.get(c + 1);
                else if (ops.get(c).equals("^"))
                    result = Math.pow(result, values.get(c + 1));
                else
                    result /= values.get(c + 1);
            }
        } catch (IndexOutOfBoundsException ex1) {
            // Fewer values than operators lands here, e.g. "5+" has ops ["+"] but values [5], so
            // values.get(1) throws.
            malformedExpression();
            calculationFailed = 1;
        }
        if (calculationFailed == 0) {
            Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.equals_anim);
            tvCalc.startAnimation(animation);
            // The root is taken of the whole folded result, e.g. "4+5" then √ shows 3.
            if (squareRoot == 1) {
                result = Math.sqrt(result);
                squareRoot = 0;
                tvCalc.setText(decimalFormat.format(result));
            } else
                tvCalc.setText(decimalFormat.format(result));
        }
    }

    /**
     * squareRoot is not reset here, so a flag set by this √ press still reaches calculate.
     */
    public void clearValues() {
        values.clear();
        ops.clear();
        parseFailed = 0;
        calculationFailed = 0;
    }

    /**
     * Clearing squareRoot keeps a √ from a failed evaluation from applying to the next one.
     */
    public void malformedExpression() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.zoom);
        tvCalc.startAnimation(animation);
        infoPanel.setText("Oops, Malformed Expression :(");
        squareRoot = 0;
    }

    public void dropMenu() {
        PopupMenu popup = new PopupMenu(getApplicationContext(), imageView);
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
        sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
        int selected = sharedPreferences.getInt("theme", 0);
        // The saved index is used as a menu position, so the menu items must be in the same order
        // as the theme numbers 0 to 5.
        popup.getMenu().getItem(selected).setChecked(true);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                SharedPreferences.Editor sharedEdit = sharedPreferences.edit();
                // Each item sets the theme number that init's switch maps back to the same theme
                // on the next start.
                switch (item.getItemId()) {
                    case R.id.one:
                        theme = 0;
                        tealTheme();
                        break;
                    case R.id.two:
                        theme = 1;
                        blueTheme();
                        break;
                    case R.id.three:
                        theme = 2;
                        orangeTheme();
                        break;
                    case R.id.four:
                        theme = 3;
                        pinkTheme();
                        break;
                    case R.id.five:
                        theme = 4;
                        greyTheme();
                        break;
                    case R.id.six:
                        theme = 5;
                        clearTheme();
                        break;
                }
                sharedEdit.putInt("theme", theme);
                // apply writes the choice in the background; init reads it through
                // getSharedPreferences on the next start.
                sharedEdit.apply();
                return true;
            }
        });
        popup.show();
    }

    /**
     * Colours the number and operator panels with fixed colours and sets every button's text to
     * white; the other coloured themes follow the same pattern.
     */
    public void orangeTheme() {
        numbers.setBackgroundColor(Color.parseColor("#FF5722"));
        oper.setBackgroundColor(Color.parseColor("#E64A19"));
        for (int a = 0; a < btnIdArray.length; a++) {
            btn[a].setTextColor(Color.WHITE);
        }
    }

    public void tealTheme() {
        numbers.setBackgroundColor(Color.parseColor("#009688"));
        oper.setBackgroundColor(Color.parseColor("#00695C"));
        for (int a = 0; a < btnIdArray.length; a++) {
            btn[a].setTextColor(Color.WHITE);
        }
    }

    /**
     * The only theme with see-through panels and black button text.
     */
    public void clearTheme() {
        numbers.setBackgroundColor(Color.TRANSPARENT);
        oper.setBackgroundColor(Color.TRANSPARENT);
        for (int a = 0; a < btnIdArray.length; a++) {
            btn[a].setTextColor(Color.BLACK);
        }
    }

    public void blueTheme() {
        numbers.setBackgroundColor(Color.parseColor("#1E88E5"));
        oper.setBackgroundColor(Color.parseColor("#1565C0"));
        for (int a = 0; a < btnIdArray.length; a++) {
            btn[a].setTextColor(Color.WHITE);
        }
    }

    public void pinkTheme() {
        numbers.setBackgroundColor(Color.parseColor("#E91E63"));
        oper.setBackgroundColor(Color.parseColor("#C2185B"));
        for (int a = 0; a < btnIdArray.length; a++) {
            btn[a].setTextColor(Color.WHITE);
        }
    }

    public void greyTheme() {
        numbers.setBackgroundColor(Color.parseColor("#616161"));
        oper.setBackgroundColor(Color.parseColor("#424242"));
        for (int a = 0; a < btnIdArray.length; a++) {
            btn[a].setTextColor(Color.WHITE);
        }
    }
}

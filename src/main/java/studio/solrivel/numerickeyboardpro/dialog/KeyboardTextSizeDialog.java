/*
 * Lets the user pick the keyboard text size on a seek bar, and shows a preview key sized and
 * styled like the keyboard's own keys. The constructor sizes the preview from the screen. Every
 * seek bar change both resizes the preview text and saves the level in Prefs. show() applies the
 * current theme and letter alignment each time the dialog appears.
 */
package studio.solrivel.numerickeyboardpro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import studio.solrivel.numerickeyboardpro.R;
import studio.solrivel.numerickeyboardpro.utils.Prefs;

public class KeyboardTextSizeDialog extends Dialog {
    private Button previewButton;

    public KeyboardTextSizeDialog(Context context) {
        super(context, R.style.TextSizeDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.keyboard_text_size);
        previewButton = findViewById(R.id.preview_button);

        // Measure screen width in inches
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = getWindow().getWindowManager();
        Display mdisp = wm.getDefaultDisplay();
        mdisp.getMetrics(dm);
        Point screenSize = new Point();
        mdisp.getSize(screenSize);
        // Size the preview like a keyboard key, limited to a 3 inch wide keyboard
        float screenWidthInches = (screenSize.x / dm.xdpi);
        int maxKeyboardWidth = screenSize.x;
        if (screenWidthInches >= 3) {
            // Since screen width divided by inches is the xdpi, this equals 3 × xdpi. Example: a
            // 1440 px screen at 320 dpi is 4.5 inches wide, giving 960 px; a 1080 px screen at 420
            // dpi is under 3 inches and keeps the full 1080.
            maxKeyboardWidth = (int) ((screenSize.x / screenWidthInches) * 3);
        }
        // Each key is square and a quarter of the keyboard width, so a width of 960 px gives 240 ×
        // 240.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(maxKeyboardWidth / 4, maxKeyboardWidth / 4);

        previewButton.getLayoutParams().width = params.width;
        previewButton.getLayoutParams().height = params.height;
        // The text size in sp is 18 plus 2 per level, so levels 0 to 4 map to 18 to 26.
        previewButton.setTextSize(18 + 2 * Prefs.getTextSize(context));

        SeekBar sb = findViewById(R.id.textSizeSeek);
        sb.setMax(4);
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                previewButton.setTextSize(18 + 2 * progress);
                Prefs.setTextSize(getContext(), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Set after the listener, so loading the saved level also resizes the preview and writes
        // the same value back to Prefs. When the saved level is 0, no change event fires, and the
        // earlier setTextSize covers that case.
        sb.setProgress(Prefs.getTextSize(context));
    }

    @Override
    public void show() {
        // Theme indices 0 and 1 give a flat black key, and 2 and 3 give the button_black drawable;
        // the text is white in both cases.
        if ((Prefs.getTheme(getContext()) / 2) == 0) {
            previewButton.setBackgroundColor(Color.BLACK);
            previewButton.setTextColor(Color.WHITE);
        } else {
            previewButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_black));
            previewButton.setTextColor(Color.WHITE);
        }

        // Letters sit in the top-left corner when align-letter-up is on, and are centred
        // otherwise.
        previewButton.setGravity(Prefs.getAlignLetterUp(getContext()) ? (Gravity.TOP | Gravity.START) : Gravity.CENTER);
        super.show();
    }
}

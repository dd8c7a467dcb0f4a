/*
 * Lets the user choose comma or point as the decimal separator through two radio buttons, and
 * stores the choice in Prefs as a KeyCode value. Each button's listener saves only when that
 * button becomes checked.
 */
package studio.solrivel.numerickeyboardpro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import studio.solrivel.numerickeyboardpro.R;
import studio.solrivel.numerickeyboardpro.utils.KeyCode;
import studio.solrivel.numerickeyboardpro.utils.Prefs;

public class SelectSeparatorDialog extends Dialog {
    private RadioButton commaButton, pointButton;

    public SelectSeparatorDialog(Context context) {
        super(context, R.style.TextSizeDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_separator);
        commaButton = findViewById(R.id.comma_button);
        pointButton = findViewById(R.id.point_button);
        commaButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The unchecked event is ignored, so a switch from one option to the other writes
                // to Prefs only once.
                if (b)
                    Prefs.setSeparatorType(getContext(), KeyCode.COMMA);
            }
        });
        pointButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b)
                    Prefs.setSeparatorType(getContext(), KeyCode.POINT);
            }
        });
        // Checking the saved option fires its listener, which rewrites the same value. Any value
        // other than COMMA or POINT leaves both buttons unchecked.
        int separatorType = Prefs.getSeparatorType(getContext());
        switch (separatorType) {
            case KeyCode.COMMA:
                commaButton.setChecked(true);
                break;
            case KeyCode.POINT:
                pointButton.setChecked(true);
                break;
        }
    }

}

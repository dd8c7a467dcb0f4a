/*
 * Shows three checkboxes that turn the keyboard's extra backspace, space and tab keys on or off.
 * Each change is written straight to Prefs, so there is no save step, and closing the dialog in
 * any way keeps what was toggled.
 */
package studio.solrivel.numerickeyboardpro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import studio.solrivel.numerickeyboardpro.R;
import studio.solrivel.numerickeyboardpro.utils.Prefs;

public class SelectExtraButtonsDialog extends Dialog {

    public SelectExtraButtonsDialog(Context context) {
        super(context, R.style.TextSizeDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_extra_buttons);

        CheckBox backspaceButton = findViewById(R.id.backspace_button);
        CheckBox spaceButton = findViewById(R.id.space_button);
        CheckBox tabButton = findViewById(R.id.tab_button);

        // Each listener stores only its own key's setting, using the new checked state.
        backspaceButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.setExtraButtonBackspace(getContext(), isChecked);
            }
        });
        spaceButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.setExtraButtonSpace(getContext(), isChecked);
            }
        });
        tabButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.setExtraButtonTab(getContext(), isChecked);
            }
        });

        // The listeners are attached before the saved states are loaded, so any setChecked that
        // changes a box writes the same value back to Prefs. A box whose state already matches its
        // setting fires nothing.
        backspaceButton.setChecked(Prefs.getExtraButtonBackspace(getContext()));
        spaceButton.setChecked(Prefs.getExtraButtonSpace(getContext()));
        tabButton.setChecked(Prefs.getExtraButtonTab(getContext()));
    }
}

/*
 * Builds the settings screen, where each row either opens a setting dialog or is a switch backed
 * by a stored preference in Prefs. Each switch first shows the stored value and only then gets its
 * listener, so later taps are the only thing written back. Turning off password remembering also
 * clears every saved password. Another row opens KeyboardActivity as a live preview. The dialogs
 * are created once in onCreate and reused on every click.
 */
package studio.solrivel.numerickeyboardpro.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import studio.solrivel.numerickeyboardpro.KeyboardActivity;
import studio.solrivel.numerickeyboardpro.R;
import studio.solrivel.numerickeyboardpro.dialog.KeyboardTextSizeDialog;
import studio.solrivel.numerickeyboardpro.dialog.KeyboardThemeDialog;
import studio.solrivel.numerickeyboardpro.dialog.SelectExtraButtonsDialog;
import studio.solrivel.numerickeyboardpro.dialog.SelectSeparatorDialog;
import studio.solrivel.numerickeyboardpro.utils.PasswordsDb;
import studio.solrivel.numerickeyboardpro.utils.Prefs;

/**
 * A simple {@link Fragment} subclass.
 */
public class SettingsFragment extends Fragment {

    /**
     * The dialog fields are set in onCreate and shown from the click handlers, so they exist
     * before any view listener can fire.
     */
    private KeyboardThemeDialog keyboardThemeDialog;
    private KeyboardTextSizeDialog keyboardTextSizeDialog;
    private SelectSeparatorDialog selectSeparatorDialog;
    private SelectExtraButtonsDialog selectExtraButtonsDialog;

    public SettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs after the fragment is attached, so getContext returns the host here, and
        // each dialog is tied to that context for the fragment's life.
        keyboardThemeDialog = new KeyboardThemeDialog(getContext());
        keyboardTextSizeDialog = new KeyboardTextSizeDialog(getContext());
        selectSeparatorDialog = new SelectSeparatorDialog(getContext());
        selectExtraButtonsDialog = new SelectExtraButtonsDialog(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // Theme selection
        view.findViewById(R.id.keyboard_theme).setOnClickListener(new View.OnClickListener() {
            // Each row listener only forwards to a public handler method, so each action lives in
            // one place.
            @Override
            public void onClick(View v) {
                onThemeClick(v);
            }
        });

        // Text size selection
        view.findViewById(R.id.keyboard_text_size).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTextSizeClick(v);
            }
        });

        // Separator selection
        view.findViewById(R.id.separator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSeparatorClick(v);
            }
        });

        // Letters alignment
        SwitchCompat alignLetters = view.findViewById(R.id.align_letters_switch);
        // The stored value is applied before the listener is set, so restoring it does not trigger
        // a redundant write to Prefs.
        alignLetters.setChecked(Prefs.getAlignLetterUp(getContext()));
        alignLetters.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle writes straight to Prefs, with no save step, so the change takes
                // effect as soon as the switch flips.
                Prefs.setAlignLetterUp(getContext(), isChecked);
            }
        });

        // Press after touch
        SwitchCompat pressAfterTouch = view.findViewById(R.id.press_after_touch_switch);
        pressAfterTouch.setChecked(Prefs.getPressAfterTouch(getContext()));
        pressAfterTouch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.setPressAfterTouch(getContext(), isChecked);
            }
        });

        // Remember passwords
        SwitchCompat rememberPasswords = view.findViewById(R.id.remember_passwords_switch);
        rememberPasswords.setChecked(Prefs.getRememberPasswords(getContext()));
        rememberPasswords.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is stored first, then cleanup runs only when the switch turns off.
                Prefs.setRememberPasswords(getContext(), isChecked);
                // Turning the option off deletes all stored passwords right away; turning it back
                // on only sets the flag, so deleted passwords do not return.
                if (!isChecked) {
                    // A new PasswordsDb is built for each switch-off, using the fragment's current
                    // context.
                    PasswordsDb passwordsDb = new PasswordsDb(getContext());
                    passwordsDb.deleteAllPasswords();
                }
            }
        });

        // Extra buttons and pressed key result display are hidden
        view.findViewById(R.id.extra_buttons).setVisibility(View.GONE);
        // Both rows stay in the layout but take no space, so nothing here attaches listeners to
        // them.
        view.findViewById(R.id.display_pressed_key).setVisibility(View.GONE);

        // Haptic feedback
        SwitchCompat hapticFeedback = view.findViewById(R.id.haptic_feedback_switch);
        // Same pattern as the other switches: load the stored value, then listen for changes.
        hapticFeedback.setChecked(Prefs.getHapticFeedback(getContext()));
        hapticFeedback.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.setHapticFeedback(getContext(), isChecked);
            }
        });

        // Preview
        view.findViewById(R.id.show_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowPreviewClick(v);
            }
        });

        return view;
    }

    /**
     * Each handler ignores the clicked view and shows the one dialog instance created in onCreate.
     */
    public void onThemeClick(View v) {
        keyboardThemeDialog.show();
    }

    public void onTextSizeClick(View v) {
        keyboardTextSizeDialog.show();
    }

    public void onSeparatorClick(View v) {
        selectSeparatorDialog.show();
    }

    public void onExtraButtonsClick(View v) {
        selectExtraButtonsDialog.show();
    }

    /**
     * The preview starts KeyboardActivity as a separate activity on top of this screen.
     */
    public void onShowPreviewClick(View v) {
        Intent intent = new Intent(getContext(), KeyboardActivity.class);
        startActivity(intent);
    }
}

/*
 * Offers four keyboard themes as buttons, each paired with a marker image; only the marker of the
 * current theme is visible. A tap saves the theme index read from the button's tag, moves the
 * marker, and closes the dialog 200 ms later so the new marker can be seen.
 */
package studio.solrivel.numerickeyboardpro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import studio.solrivel.numerickeyboardpro.R;
import studio.solrivel.numerickeyboardpro.utils.Prefs;

public class KeyboardThemeDialog extends Dialog implements View.OnClickListener {
    private ImageView[] imagesViews;

    public KeyboardThemeDialog(Context context) {
        super(context);
        imagesViews = new ImageView[4];
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.keyboard_theme);
        findViewById(R.id.button_theme0).setOnClickListener(this);
        findViewById(R.id.button_theme1).setOnClickListener(this);
        findViewById(R.id.button_theme2).setOnClickListener(this);
        findViewById(R.id.button_theme3).setOnClickListener(this);

        imagesViews[0] = findViewById(R.id.img_theme0);
        imagesViews[1] = findViewById(R.id.img_theme1);
        imagesViews[2] = findViewById(R.id.img_theme2);
        imagesViews[3] = findViewById(R.id.img_theme3);

        // Prefs.getTheme must return 0 to 3, because it indexes the four-slot array directly.
        imagesViews[Prefs.getTheme(context)].setVisibility(View.VISIBLE);
    }

    private void setTheme(int index) {
        Prefs.setTheme(getContext(), index);
    }

    private void changeTheme(View view) {
        // Each theme button's tag must be the string form of its index, such as "2"; a missing or
        // non-numeric tag throws NumberFormatException.
        int index = Integer.valueOf((String) view.getTag());
        setTheme(index);

        for (int i = 0; i < 4; i++) {
            imagesViews[i].setVisibility(View.INVISIBLE);
        }
        imagesViews[index].setVisibility(View.VISIBLE);
        // Handler() binds to the looper of the current thread, which here is the UI thread that
        // delivered the click.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 200);

    }

    @Override
    public void onClick(View view) {
        changeTheme(view);
    }
}

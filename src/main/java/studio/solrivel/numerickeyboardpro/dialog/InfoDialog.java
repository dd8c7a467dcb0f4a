/*
 * Shows an info dialog with no title and a three-by-three grid of social link buttons, and opens
 * the matching profile when one is tapped. onClick maps each button id to a link and to one of the
 * open helpers, and each helper builds an ACTION_VIEW intent. The profile helpers first try the
 * service's own app, detected by looking up its package, and fall back to the plain web link when
 * that package is missing.
 */
package studio.solrivel.numerickeyboardpro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import studio.solrivel.numerickeyboardpro.R;

public class InfoDialog extends Dialog implements View.OnClickListener {
    public InfoDialog(Context context) {
        super(context, R.style.MyDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_info);
        // All nine buttons share this dialog as their click listener, and onClick tells them apart
        // by view id.
        View button11 = findViewById(R.id.social11);
        View button12 = findViewById(R.id.social12);
        View button13 = findViewById(R.id.social13);
        View button21 = findViewById(R.id.social21);
        View button22 = findViewById(R.id.social22);
        View button23 = findViewById(R.id.social23);
        View button31 = findViewById(R.id.social31);
        View button32 = findViewById(R.id.social32);
        View button33 = findViewById(R.id.social33);

        button11.setOnClickListener(this);
        button12.setOnClickListener(this);
        button13.setOnClickListener(this);
        button21.setOnClickListener(this);
        button22.setOnClickListener(this);
        button23.setOnClickListener(this);
        button31.setOnClickListener(this);
        button32.setOnClickListener(this);
        button33.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any id not listed here falls through and does nothing.
        switch (view.getId()) {
            case R.id.social11:
                openFacebook("https://www.facebook.com/person.one");
                break;
            case R.id.social12:
                openInstagram("person_one");
                break;
            case R.id.social13:
                openWebsite("https://www.linkedin.com/in/person-one/");
                break;
            case R.id.social21:
                openFacebook("https://www.facebook.com/person.two");
                break;
            case R.id.social22:
                openWebsite("https://github.com/person-two");
                break;
            case R.id.social23:
                openWebsite("https://www.linkedin.com/in/person-two/");
                break;
            case R.id.social31:
                openFacebook("https://www.facebook.com/person.three");
                break;
            case R.id.social32:
                openWebsite("https://github.com/person-three");
                break;
            case R.id.social33:
                openWebsite("https://www.linkedin.com/in/person-three/");
                break;
        }
    }

    private void openFacebook(String URL) {
        Intent i;
        try {
            getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            String facebookUrl = "fb://facewebmodal/f?href=" + URL;
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
        } catch (Exception e) {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
        }

        // Started from the dialog's own context.
        getContext().startActivity(i);
    }

    private void openInstagram(String name) {
        // When the app is installed the /_u/ path form is used, which the app can open as a
        // profile; otherwise the plain profile page is opened.
        Uri uri = Uri.parse("http://instagram.com/_u/" + name);
        String INSTAGRAM_URL = "https://instagram.com/" + name;
        Intent likeIng;
        try {
            getContext().getPackageManager().getPackageInfo("com.instagram.android", 0);
            likeIng = new Intent(Intent.ACTION_VIEW, uri);
        } catch (Exception e) {
            likeIng = new Intent(Intent.ACTION_VIEW, Uri.parse(INSTAGRAM_URL));
        }
        getContext().startActivity(likeIng);
    }

    private void openTwitter(String name) {
        Intent i;
        try {
            getContext().getPackageManager().getPackageInfo("com.twitter.android", 0);
            String twitterUrl = "twitter://user?screen_name=" + name;
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl));
        } catch (Exception e) {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + name));
        }
        getContext().startActivity(i);
    }

    /**
     * Used for links that have no app check; the system picks whichever handler claims the URL.
     */
    private void openWebsite(String URL) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
        getContext().startActivity(i);
    }
}

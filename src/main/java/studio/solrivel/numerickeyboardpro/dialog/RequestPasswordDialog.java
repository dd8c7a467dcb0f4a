/*
 * Asks for the password of the named computer and hands it to the ConnectClickListener when
 * Connect is tapped. When the remember-passwords setting is on, the field is prefilled from
 * PasswordsDb, and the typed password is saved there under the computer name before the listener
 * runs.
 */
package studio.solrivel.numerickeyboardpro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import studio.solrivel.numerickeyboardpro.R;
import studio.solrivel.numerickeyboardpro.utils.PasswordsDb;
import studio.solrivel.numerickeyboardpro.utils.Prefs;

public class RequestPasswordDialog extends Dialog {
    private EditText passwordEdit;
    private String mComputerName;
    private ConnectClickListener connectClickListener;

    public interface ConnectClickListener {
        void onConnectClick(String password);
    }

    public RequestPasswordDialog(Context context, String computerName, ConnectClickListener listener) {
        super(context, R.style.TextSizeDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.request_password);
        connectClickListener = listener;
        mComputerName = computerName;

        findViewById(R.id.button_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // passwordEdit is assigned later in the constructor, but a click can only arrive
                // after construction, so it is set by then.
                String password = passwordEdit.getText().toString();
                if(Prefs.getRememberPasswords(getContext())){
                    new PasswordsDb(getContext()).updatePassword(password, mComputerName);
                }
                connectClickListener.onConnectClick(password);
                // Dismissed only after the listener returns, so the listener runs while the dialog
                // is still showing.
                RequestPasswordDialog.this.dismiss();
            }
        });

        passwordEdit = findViewById(R.id.password_edit);
        if(Prefs.getRememberPasswords(context)){
            // append leaves the cursor after the prefilled text.
            passwordEdit.append(new PasswordsDb(context).getPassword(computerName));
        }
    }

}

/*
 * A preference whose dialog takes a username and password and logs in through Login.
 * onBindDialogView ties the show-password checkbox to the password field. The positive button
 * dismisses the dialog, shows a cancelable progress dialog and calls login, which reads the fields
 * and starts the request. On success the listener updates the summary, enables the dependent
 * preferences and stores username, token and a DES-encrypted password in SettingsManager; on
 * failure it shows a message. Logged-in state is fixed at construction from whether a stored token
 * is non-empty.
 */
package com.daltedex.smartinput.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.daltedex.net.CryptException;
import com.daltedex.net.Crypter;
import com.daltedex.net.authentication.ILoginListener;
import com.daltedex.net.authentication.Login;
import com.daltedex.smartinput.R;
import com.daltedex.smartinput.engine.SettingsManager;

public class LoginDialogPreference extends DialogPreference {

	/**
	 * The checkbox tag holds the password field, set in onBindDialogView; checked shows the text
	 * plainly, unchecked masks it.
	 */
	private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener()
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			EditText ed = (EditText) buttonView.getTag();
			if( ed != null )
			{
				if( isChecked)
					ed.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
				else
					ed.setInputType(InputType.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
	};

	private ILoginListener loginListener = new ILoginListener() {

		@Override
		public void onLoginSucceeded(String token) {
			popDialog(R.string.online_login_success);

			// Uses the username captured by login, not the stored one.
			thisPreference.setSummary(String.format("%s %s", context.getResources().getString(R.string.online_user), username));

			// Enables each non-null preference passed to setImpactPreference.
			for (int i = 0; i < impactPreference.length; i++) {
				if (impactPreference[i] != null)
					impactPreference[i].setEnabled(true);
			}

			SettingsManager.getInstance().setUsername(username);
			SettingsManager.getInstance().setToken(token);

			try {
				// The password is encrypted with DES using the username as key; if that throws,
				// username and token are already saved but the password is not.
				SettingsManager.getInstance().setPassword(Crypter.bytesToString(Crypter.encryptByDES(Crypter.stringToBytes(password), username)));
			} catch (CryptException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLoginStopped(Exception e) {
			popDialog(R.string.online_login_fail);
		}

		@Override
		public boolean onLoginResultReceived(Message msg) {
			// Returns isCancel, which the progress dialog's cancel listener sets when the user
			// backs out.
			process.dismiss();

			return isCancel;
		}

		@Override
		public void onLoginFailed(int arg0) {
			popDialog(R.string.online_login_fail);
		}
	};

	private boolean isCancel;
	private boolean isLoggedIn;
	private String username;
	private String password;
	private ProgressDialog process;
	private Context context;
	/**
	 * Lets the anonymous listener update this preference's summary.
	 */
	private LoginDialogPreference thisPreference;

	private Preference[] impactPreference;

	public LoginDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		setDialogLayoutResource(R.layout.login_dialog);
		this.context = context;
		thisPreference = this;

		// SettingsManager is set up lazily from the TouchPalOptions preferences so getToken below
		// has an instance.
		if (SettingsManager.getInstance() == null) {
			SettingsManager.initialize(getContext().getSharedPreferences("TouchPalOptions", Context.MODE_PRIVATE), getContext());
		}

		// Any non-empty stored token counts as logged in.
		isLoggedIn = !SettingsManager.getInstance().getToken().equals("");
		if (isLoggedIn)
			setSummary(String.format("%s %s", context.getResources().getString(R.string.online_user), SettingsManager.getInstance().getUsername()));
	}

	private void popDialog(int msg)
	{
		new AlertDialog.Builder(context)
				.setTitle(R.string.online_login)
				.setMessage(msg)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}

				}).create().show();;
	}

	@Override
	protected void onBindDialogView(View view)
	{
		super.onBindDialogView(view);

		CheckBox cb = (CheckBox) view.findViewById(R.id.ShowPassword);
		EditText ed = (EditText) view.findViewById(R.id.Password);
		// The tag is how checkedListener finds the password field.
		cb.setTag(ed);
		cb.setOnCheckedChangeListener(checkedListener);
	}

	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		 super.onPrepareDialogBuilder(builder);
		 // Reset each time the dialog is prepared so a cancel from an earlier attempt does not
		 // carry over.
		 isCancel = false;

		 builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			 @Override
			 public void onClick(DialogInterface arg0, int arg1) {
				 arg0.dismiss();// called by negative btn
			 }

		 });

		 builder.setPositiveButton(R.string.online_login, new DialogInterface.OnClickListener() {

			 @Override
			 public void onClick(DialogInterface arg0, int arg1) {
				 arg0.dismiss();// called by positive btn

				 // Indeterminate and cancelable; cancelling sets isCancel and closes it.
				 process = ProgressDialog.show(context,
						 context.getResources().getString(R.string.online_login),
						 context.getResources().getString(R.string.online_logging),
						 true, true);
				 process.setOnCancelListener(new DialogInterface.OnCancelListener() {

					 @Override
					 public void onCancel(DialogInterface dialog) {
						 isCancel = true;
						 process.dismiss();
					 }

				 });

				 login();
			 }

		 });

	}

	protected void login() {
		// The username is trimmed but the password is used exactly as typed.
		username = ((EditText) getDialog().findViewById(R.id.Username)).getText().toString().trim();
		password = ((EditText) getDialog().findViewById(R.id.Password)).getText().toString();

		Login login = new Login();
		login.setLoginListener(loginListener);

		// No request is sent if the progress dialog was already cancelled.
		if (!isCancel)
			login.login(username, password);
	}

	/**
	 * Enables or disables each non-null preference according to the login state found at
	 * construction, and keeps the array so a later successful login can enable them.
	 */
	public void setImpactPreference(Preference ... yes)
	{
		for (int i = 0; i < yes.length; i++) {
			if (yes[i] != null)
				yes[i].setEnabled(isLoggedIn);
		}

		impactPreference = yes;
	}

}

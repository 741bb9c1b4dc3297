/*
 * Collects a username and a password typed twice in a dialog preference and submits them as an
 * online registration. The dialog layout's show-password check box toggles masking on both
 * password fields through a tag-carried pair of fields. Pressing the register button swaps the
 * dialog for a cancelable progress dialog and calls register, which checks that the two passwords
 * match before it starts a Register request. The isCancel flag is reset each time the dialog is
 * built and is shared by the progress dialog's cancel handler, register and the result listener;
 * every outcome is shown through popDialog.
 */
package com.daltedex.smartinput.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.preference.DialogPreference;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.daltedex.net.authentication.IRegisterListener;
import com.daltedex.net.authentication.Register;
import com.daltedex.smartinput.R;

public class RegisterDialogPreference extends DialogPreference
{
 /**
  * Set when the user cancels the progress dialog; register skips the request once it is set, and
  * the result listener hands it back.
  */
 private boolean isCancel;

 /**
  * Reference to the outer preference so the anonymous button listener can reach its context field.
  */
 private RegisterDialogPreference thisPreference;
 
 /**
  * Progress dialog shown while a registration runs; it is null until the register button is first
  * pressed, hence the null check in register.
  */
 private ProgressDialog process;

 public RegisterDialogPreference(Context context, AttributeSet attrs)
 {
  super(context, attrs);
  super.setDialogLayoutResource(R.layout.register_dialog);
  this.context = context;
  thisPreference = this;
 }

 private Context context;
 
 /**
  * Shows a one-button alert with the given message string resource; the button only dismisses the
  * alert.
  */
 private void popDialog(int messageId)
 {
  new AlertDialog.Builder(context).setTitle(R.string.online_login)
    .setMessage(messageId).setPositiveButton(
      android.R.string.yes,new DialogInterface.OnClickListener()
      {
       @Override
       public void onClick(DialogInterface dialog, int which)
       {
        dialog.dismiss();
       }
     }).create().show();
 }

 @Override
 protected void onBindDialogView(View view)
 {
  super.onBindDialogView(view);
  CheckBox showPassword = (CheckBox) view.findViewById(R.id.ShowPassword);
  EditText passwordText = (EditText) view.findViewById(R.id.Password);
  EditText confirmPasswordText = (EditText) view.findViewById(R.id.ConfirmPassword);
  // The tag carries both password fields so the shared checkedListener can change them without
  // keeping view fields of its own.
  showPassword.setTag(new Object[]{passwordText, confirmPasswordText});
  showPassword.setOnCheckedChangeListener(checkedListener);

 }

 private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener()
 {

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
   Object[] text = (Object[]) buttonView.getTag();
   if (text != null)
   {
    // Checked shows the characters as visible-password text; unchecked masks both fields again.
    if (isChecked)
    {
     for (int i = 0; i < text.length; i++)
      ((EditText) text[i]).setInputType(InputType.TYPE_CLASS_TEXT
        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }
    else
    {
     for (int i = 0; i < text.length; i++)
      ((EditText) text[i]).setInputType(InputType.TYPE_CLASS_TEXT
        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
   }
  }
 };

 @Override
 protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
 {
  super.onPrepareDialogBuilder(builder);
  
  // Reset on every build so that a cancel from an earlier attempt does not block the next one.
  isCancel = false;
  
  builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
  {
   @Override
   public void onClick(DialogInterface dialog, int which)
   {
    dialog.dismiss();
   }

  });

  builder.setPositiveButton(R.string.online_register,
    new DialogInterface.OnClickListener()
    {
     @Override
     public void onClick(DialogInterface dialog, int which)
     {
      dialog.dismiss();
      // Indeterminate and cancelable, so the user can back out, which sets isCancel through the
      // listener below.
      process = ProgressDialog.show(thisPreference.context,
        thisPreference.context.getResources().getString(R.string.online_register),
        thisPreference.context.getResources().getString(R.string.online_registering),
        true,true);
      process.setOnCancelListener(new DialogInterface.OnCancelListener(){
        @Override
        public void onCancel(DialogInterface dialog) 
        {  
         isCancel = true;
        }
       });
      register();
     }
    });
 }

 /**
  * Maps each registration outcome to a popup; failed and stopped both report failure, whatever the
  * error code or exception.
  */
 private IRegisterListener registerListener = new IRegisterListener()
 {
  @Override
  public void onRegisterFailed(int errorCode)
  {
   popDialog(R.string.online_register_fail);
  }

  @Override
  public boolean onRegisterResultReceived(Message msg)
  {
   // Closes the progress dialog as soon as any result arrives and reports whether the user had
   // cancelled it.
   process.dismiss();
   return isCancel;
  }

  @Override
  public void onRegisterStopped(Exception e)
  {
   popDialog(R.string.online_register_fail);
  }

  @Override
  public void onRegisterSucceeded()
  {
   popDialog(R.string.online_register_success);
  }

 };

 
 
 protected void register()
 {
  String username = ((EditText) getDialog().findViewById(R.id.Username))
    .getText().toString();
  String password = ((EditText) getDialog().findViewById(R.id.Password))
    .getText().toString();
  String confirmPassword = ((EditText) getDialog().findViewById(
    R.id.ConfirmPassword)).getText().toString();
  // On a mismatch the progress dialog is closed, the user is told, and no request is made.
  if (!password.equals(confirmPassword))
  {
   if (process != null)
    process.dismiss();
   popDialog(R.string.online_register_password_unmatch);
   return;
  }
  else
  {
   Register register = new Register();
   
   register.setRegisterListener(this.registerListener);
   
   // If a cancel landed before this point, no request is sent, so no listener callback fires.
   if(!isCancel)
    register.register(username, password, username);
  }
 }
 
}

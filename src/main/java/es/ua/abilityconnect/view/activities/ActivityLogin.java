/*
 * Runs the sign-in screen, which switches one form between login, registration and password
 * recovery by showing or hiding fields and relabelling the button, toolbar and links. The
 * `registro` and `recoverPassword` flags hold the mode, and `changeModeLogin` toggles it. The
 * flags are saved and restored across recreation. On submit, `attemptLogin` validates the fields,
 * shows the progress view and calls `iniciarSesion`, which starts a login or registration task.
 * The task result comes back through `onSignInResult`, which stores or clears the remembered
 * credentials and finishes with `RESULT_OK`, or shows a toast for a known error code.
 */
package es.ua.abilityconnect.view.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import es.ua.abilityconnect.R;
import es.ua.abilityconnect.model.network.LoginTask;
import es.ua.abilityconnect.model.network.RecoverPasswordTask;
import es.ua.abilityconnect.model.network.RegistrationTask;
import es.ua.abilityconnect.model.utils.UserPreferences;
import es.ua.abilityconnect.model.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.READ_CONTACTS;

public class ActivityLogin extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Request code used with the contacts permission; `onRequestPermissionsResult` only handles
     * `REQUEST_CODE_ASK_PERMISSIONS` and passes every other code to the superclass.
     */
    private static final int REQUEST_READ_CONTACTS = 0;
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1001;

    /**
     * Non-null while a login task is pending; `attemptLogin` returns at once in that case, and
     * `onSignInResult` clears it.
     */
    private LoginTask loginTask = null;
    private RegistrationTask registrationTask = null;
    private RecoverPasswordTask recoverPasswordTask;

    //UI references
    private TextInputLayout tilName, tilPass, tilPass2;
    private EditText etPassword, etName, etPassword2;
    private AutoCompleteTextView email;
    private TextView tvRegistro, tvForgetPassword, explainLogIn;
    private Button mSignInButton;
    private View mProgressView;
    private View mLoginFormView;
    private Dialog dialogMessage;
    private CheckBox rememberData;

    //VARIABLES PARA SABER SI HAY QUE MOSTRAR LA PANTALLA NORMAL O REGISTRO
    private boolean registro = false, recoverPassword = false, ifExitDialog = false;
    /**
     * Passwords must be strictly longer than this, so the shortest accepted password has 6
     * characters.
     */
    private final int MIN_SIZE_PASS = 5;

    /**
     * Only the two mode flags are saved; the typed text is restored by the views themselves.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("REGISTRO", registro);
        savedInstanceState.putBoolean("RECOVERPASS", recoverPassword);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        registro = savedInstanceState.getBoolean("REGISTRO");
        recoverPassword = savedInstanceState.getBoolean("RECOVERPASS");
        // The views are built in login mode: the saved mode shows its own fields again.
        if (recoverPassword) {
            tvForgetPassword.performClick();
        } else if (registro) {
            registro = false;
            changeModeLogin();
        }
    }

    //region OVERRIDE METHODS

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_iniciar_sesion);

        // Set up the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // From Lollipop on, the toolbar shows the close drawable; on older versions it shows the
        // standard up affordance instead, and both finish the activity through the listener below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setNavigationIcon(getDrawable(R.drawable.close));
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setTitle(getText(R.string.iniciar_sesion));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //INICIAMOS VARIABLES DE INTERFAZ
        mSignInButton = findViewById(R.id.sign_in_button);
        rememberData = findViewById(R.id.remember_user_data);
        etName = findViewById(R.id.name);
        email = findViewById(R.id.email);
        explainLogIn = findViewById(R.id.explicacion_inicio_sesion);
        etPassword = findViewById(R.id.password);
        etPassword2 = findViewById(R.id.repeat_password);

        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Submits from the keyboard when the login IME action fires or on `IME_NULL`,
                // which is what the Enter key sends.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        mSignInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // In recovery mode the button sends a reset request for the email instead of
                // logging in.
                if (recoverPassword) {
                    //RECUPERAR CONTRASEÑA
                    if(Utils.Companion.isOnLine(getApplicationContext())) {
                        if (isEmailValid(email.getText().toString())) {
                            recoverPasswordTask = new RecoverPasswordTask(getApplicationContext());
                            recoverPasswordTask.execute(email.getText().toString());
                            Toast.makeText(getApplicationContext(), R.string.send_message_to_your_email, Toast.LENGTH_LONG).show();
                            // The toast is shown as soon as the task starts, without waiting for
                            // its outcome. Because recovery mode also set `registro` to true,
                            // `changeModeLogin` takes its else branch, which restores the hidden
                            // login fields.
                            changeModeLogin();
                        } else {
                            // The error text distinguishes an empty field from a malformed
                            // address.
                            email.setError(getString(email.getText().toString().isEmpty() ? R.string.error_field_required : R.string.error_invalid_email));
                        }
                    }else {
                        Toast.makeText(getApplicationContext(), R.string.no_hay_conexion_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    attemptLogin();
                }
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.progress);
        tvRegistro = findViewById(R.id.register);
        tilName = findViewById(R.id.name_register);
        tilPass = findViewById(R.id.password_iniciar_sesion);
        tilPass2 = findViewById(R.id.repeat_password_register);

        tvRegistro.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeModeLogin();
            }
        });

        tvForgetPassword = findViewById(R.id.forget_password);
        tvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //LOGICA PARA QUITAR TODO LO QUE NO INTERESA PARA RECUPERAR LA CONTRASEÑA
                registro = true;
                tilName.setVisibility(View.GONE);
                tilPass2.setVisibility(View.GONE);

                recoverPassword = true;
                tilPass.setVisibility(View.GONE);

                rememberData.setVisibility(View.GONE);

                //BOTON RECUERDAME TAMBIEN
                explainLogIn.setText(R.string.explain_recover_data);
                mSignInButton.setText(R.string.recover_password);
                getSupportActionBar().setTitle(getText(R.string.recover_password));
                tvRegistro.setText(getText(R.string.iniciar_sesion));
                tvForgetPassword.setVisibility(View.GONE);
            }
        });
        //RELLENAMOS LOS DATOS SI EL USUARIO QUERIA QUE SE RECORDASEN
        if(!"".equals(UserPreferences.Companion.getRememberEmail(getApplicationContext())) && !"".equals(UserPreferences.Companion.getRememberPassword(getApplicationContext()))){
            email.setText(UserPreferences.Companion.getRememberEmail(getApplicationContext()));
            etPassword.setText(UserPreferences.Companion.getRememberPassword(getApplicationContext()));
            rememberData.setChecked(true);
        }
    }

    /**
     * Toggles between login and registration. From recovery mode, where `registro` is already
     * true, it goes back to login and first re-shows the password, remember and forgot-password
     * views that recovery hid.
     */
    private void changeModeLogin() {
        if (!registro) {
            registro = true;
            tilName.setVisibility(View.VISIBLE);
            tilPass2.setVisibility(View.VISIBLE);
            EditText ed = findViewById(R.id.name);
            ed.requestFocus();
            mSignInButton.setText(R.string.registrarte);
            tvRegistro.setText(R.string.iniciar_sesion);
            getSupportActionBar().setTitle(R.string.register);
        } else {
            if (recoverPassword) {
                recoverPassword = false;
                tvForgetPassword.setVisibility(View.VISIBLE);
                tilPass.setVisibility(View.VISIBLE);
                rememberData.setVisibility(View.VISIBLE);
                explainLogIn.setText(R.string.explicacion_inicio_sesion);
            }
            registro = false;
            tilName.setVisibility(View.GONE);
            tilPass2.setVisibility(View.GONE);
            email.requestFocus();
            mSignInButton.setText(R.string.iniciar_sesion);
            tvRegistro.setText(R.string.register);
            getSupportActionBar().setTitle(R.string.iniciar_sesion);
        }
    }

    /**
     * Returns true when contacts can be read already, which is always the case below Android M.
     * Otherwise it requests the permission, through the rationale dialog when the system asks for
     * one, and returns false.
     */
    private boolean mayRequestContacts() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(this, READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, READ_CONTACTS)) {
            showMessageOKCancel(null, getString(R.string.permission_rationale), getString(R.string.aceptar), null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(ActivityLogin.this, new String[]{READ_CONTACTS}, REQUEST_READ_CONTACTS);
                    dialogMessage.cancel();
                    ifExitDialog = false;
                }
            }, null);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{READ_CONTACTS}, REQUEST_READ_CONTACTS);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request made by `attemptLogin` is handled here. If it is granted, sign-in
        // continues with the current field values in the current mode; if it is denied, the screen
        // closes.
        if (REQUEST_CODE_ASK_PERMISSIONS == requestCode) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(registro) {
                    iniciarSesion(etName.getText().toString(), email.getText().toString(), etPassword.getText().toString());
                }else{
                    iniciarSesion(null,email.getText().toString(),etPassword.getText().toString());
                }
            } else {
                this.finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Checks the fields, marks each invalid one with an error and focuses one of them. When all
     * checks pass, it shows the progress view and signs in once the INTERNET permission is
     * confirmed.
     */
    private void attemptLogin() {
        if (loginTask != null) {
            return;
        }

        etName.setError(null);
        email.setError(null);
        etPassword.setError(null);
        etPassword2.setError(null);

        String nombre = etName.getText().toString();
        String mEmail = email.getText().toString();
        String mPassword = etPassword.getText().toString();
        String mPassword2 = etPassword2.getText().toString();

        // `focusView` ends up on the last check that failed. For example, an empty email plus a
        // 3-character password marks both fields, and focus goes to the email field.
        boolean cancel = false;
        View focusView = null;

        // Comprobar el password
        if (TextUtils.isEmpty(mPassword)) {
            etPassword.setError(getString(R.string.error_field_required));
            focusView = etPassword;
            cancel = true;
        } else if (!isPasswordValid(mPassword)) {
            etPassword.setError(getString(R.string.error_invalid_password));
            focusView = etPassword;
            cancel = true;
        }

        //Comprobar el email
        if (TextUtils.isEmpty(mEmail)) {
            email.setError(getString(R.string.error_field_required));
            focusView = email;
            cancel = true;
        } else if (!isEmailValid(mEmail)) {
            email.setError(getString(R.string.error_invalid_email));
            focusView = email;
            cancel = true;
        }

        //comprobaciones de registro
        if (registro) {
            // The name is only checked when both passwords match, so a mismatch hides a
            // missing-name error until the mismatch is corrected.
            if (!mPassword2.equals(mPassword)) {
                etPassword2.setError(getString(R.string.password_do_not_match));
                focusView = etPassword2;
                cancel = true;
            } else if (TextUtils.isEmpty(nombre)) {
                etName.setError(getString(R.string.error_field_required));
                focusView = etName;
                cancel = true;
            }
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            showProgress(true);

            // If the permission is missing on a pre-M device, nothing is requested and the
            // progress view stays visible.
            int res = PermissionChecker.checkSelfPermission(getApplicationContext(), android.Manifest.permission.INTERNET);
            if (res != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    requestPermissions(new String[]{android.Manifest.permission.INTERNET}, REQUEST_CODE_ASK_PERMISSIONS);
            } else if (res == PackageManager.PERMISSION_GRANTED) {
                if(registro) {
                    iniciarSesion(etName.getText().toString(), mEmail, mPassword);
                }else{
                    iniciarSesion(null,mEmail, mPassword);
                }
            }
        }
    }

    /**
     * `nombre` is null in login mode and only used for registration. Offline, the method shows a
     * toast and hides the progress that `attemptLogin` showed.
     */
    public void iniciarSesion(String nombre, final String mEmail, final String mPassword) {
         if(Utils.Companion.isOnLine(getApplicationContext())) {
             // The tasks run on a background thread and hand their id to onSignInResult on the
             // main thread; the progress stays shown until then.
             if (registro) {
                 registrationTask = new RegistrationTask(getApplicationContext()) {
                     @Override
                     protected void onPostExecute(Integer id) {
                         onSignInResult(id, mEmail, mPassword);
                     }
                 };
                 registrationTask.execute(mEmail, mPassword, mPassword, nombre);
             } else {
                 loginTask = new LoginTask(getApplicationContext()) {
                     @Override
                     protected void onPostExecute(Integer id) {
                         onSignInResult(id, mEmail, mPassword);
                     }
                 };
                 loginTask.execute(mEmail, mPassword);
             }
         }else {
             Toast.makeText(this, getString(R.string.no_hay_conexion_wifi), Toast.LENGTH_SHORT).show();
             showProgress(false);
         }
    }

    /**
     * Ids above zero mean success. Any other id is compared, as text, with the error codes from
     * `Utils`, and a non-matching id shows nothing. In every non-success case the progress view is
     * hidden so the form can be used again.
     */
    private void onSignInResult(Integer id, String mEmail, String mPassword) {
        if (id > 0) {
            setResult(Activity.RESULT_OK, getIntent());

            // Storing empty strings clears the remembered data, so `onCreate` will not prefill the
            // form next time.
            if (rememberData.isChecked()) {
                UserPreferences.Companion.setRememberLoginData(getApplicationContext(), mEmail, mPassword);
            } else {
                UserPreferences.Companion.setRememberLoginData(getApplicationContext(), "", "");
            }
            finish();
        } else if (id.toString().equals(Utils.Companion.getCODE_ERROR_SERVER())) {
            Toast.makeText(this, getString(R.string.code_error_server), Toast.LENGTH_SHORT).show();
        } else if (id.toString().equals(Utils.Companion.getCODE_ERROR_EXIST_USER())) {
            Toast.makeText(this, getString(R.string.code_error_exist_user), Toast.LENGTH_SHORT).show();
        } else if (id.toString().equals(Utils.Companion.getCODE_ERROR_EMAIL_NOT_EXIST())) {
            Toast.makeText(this, getString(R.string.code_error_email_not_exist), Toast.LENGTH_SHORT).show();
        } else if (id.toString().equals(Utils.Companion.getCODE_ERROR_UNEXPECTED_ERROR())) {
            Toast.makeText(this, getString(R.string.code_error_unexpected_error), Toast.LENGTH_SHORT).show();
        }

        loginTask = null;
        showProgress(false);
    }

    private boolean isEmailValid(String email) {
        return email.contains("@") && email.contains(".");
    }

    private boolean isPasswordValid(String password) {
        return password.length() > MIN_SIZE_PASS;
    }

    /**
     * Only the progress view changes; the form stays visible and editable.
     */
    private void showProgress(final boolean show) {
        if (show) {
            mProgressView.setVisibility(View.VISIBLE);
        } else {
            mProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * Slide-up entry transition, applied by whoever calls it.
     */
    public void setUpAnim() {
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    public void setDownAnim() {
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Queries the email rows of the device owner's profile, primary addresses first, with the
        // columns listed in `ProfileQuery`.
        return new CursorLoader(this, Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY), ProfileQuery.PROJECTION, ContactsContract.CommonDataKinds.Email.MIMETYPE + " = ?", new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE}, ContactsContract.Contacts.Data.IS_PRIMARY + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        List<String> emails = new ArrayList<>();
        // Walks the whole cursor and collects the address column of each row for the email
        // autocomplete.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            emails.add(cursor.getString(ProfileQuery.ADDRESS));
            cursor.moveToNext();
        }

        addEmailsToAutoComplete(emails);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    private void addEmailsToAutoComplete(List<String> emailAddressCollection) {

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, emailAddressCollection);
        email.setAdapter(adapter);
    }

    /**
     * Column indexes into `PROJECTION`, in the order the columns appear there.
     */
    private interface ProfileQuery {
        String[] PROJECTION = {ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.IS_PRIMARY,};
        int ADDRESS = 0;
        int IS_PRIMARY = 1;
    }

    /**
     * Builds the custom message dialog. A null title hides the title view, and a null `btnNo`
     * hides the second button. `ifExitDialog` stays true while the dialog is shown and becomes
     * false when it is cancelled.
     */
    private void showMessageOKCancel(String title, String message, String btn, String btnNo, View.OnClickListener onClickOK, View.OnClickListener onClickNo) {
        dialogMessage = new Dialog(this);
        dialogMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMessage.setContentView(R.layout.dialog_message);

        TextView tvTitle = dialogMessage.findViewById(R.id.dialog_Title);
        if(title != null){
            tvTitle.setText(title);
        }else{
            tvTitle.setVisibility(View.GONE);
        }

        TextView tvMsg = dialogMessage.findViewById(R.id.dialog_message);
        tvMsg.setText(message);

        Button btnContinar = dialogMessage.findViewById(R.id.btn_ok_dialog);
        btnContinar.setText(btn);
        btnContinar.setOnClickListener(onClickOK);

        Button btnNotContinuar = dialogMessage.findViewById(R.id.btn_no_dialog);
        if(btnNo != null) {
            btnNotContinuar.setText(btnNo);
            btnNotContinuar.setOnClickListener(onClickNo);
        }else{
            btnNotContinuar.setVisibility(View.GONE);
        }

        dialogMessage.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ifExitDialog = false;
            }
        });
        dialogMessage.show();
        ifExitDialog = true;
    }
    //endregion OVERRIDE METHOS

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // `RESULT_CANCELED` is set here, when the activity is destroyed.
        setResult(Activity.RESULT_CANCELED, getIntent());
    }

    @Override
    public void finish() {
        // The slide-down transition is set after `super.finish` so that it applies to the closing
        // of this activity.
        super.finish();
        setDownAnim();
    }
}

/*
 * Accessibility settings screen that hosts FragmentSettingsAccessibility in the activity_settings
 * layout. It has a back-arrow toolbar and a help and sign-in/log-out menu driven by the
 * UserPreferences login state. Lifecycle calls go to the AppCompat delegate after the superclass
 * call. A custom Dialog built by showMessageOKCancel confirms log-out; ifExitDialog records
 * whether it is up, survives in the saved state and makes onRestoreInstanceState rebuild it. The
 * mMenu reference kept from onCreateOptionsMenu lets onResume and the log-out handler switch the
 * exit and sign_in items later.
 */
package es.ua.abilityconnect.view.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import es.ua.abilityconnect.R;
import es.ua.abilityconnect.model.utils.UserPreferences;
import es.ua.abilityconnect.model.utils.Utils;
import es.ua.abilityconnect.view.fragments.FragmentSettingsAccessibility;

public class ActivitySettingsAccessibility extends AppCompatActivity implements FragmentSettingsAccessibility.IActivityParent {


    private AppCompatDelegate mDelegate;
    private Menu mMenu;
    /**
     * True only while the log-out dialog is open; every close path (either button, back, outside
     * touch) sets it false. Saved under "EXITDIALOG".
     */
    private boolean ifExitDialog = false;
    /**
     * Replaced by each showMessageOKCancel call and dismissed in onDestroy.
     */
    private Dialog dialogMessage;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("EXITDIALOG", ifExitDialog);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key reads as false, so the dialog is rebuilt only when it was open at save
        // time.
        ifExitDialog = savedInstanceState.getBoolean("EXITDIALOG");
        if (ifExitDialog)
            exitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // Both delegate calls must come before super.onCreate, so the delegate's view factory is
        // in place before any inflation.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // replace drops any fragment already in frame_settings, such as one restored after
        // recreation, and leaves a single FragmentSettingsAccessibility.
        getFragmentManager().beginTransaction().replace(R.id.frame_settings, new FragmentSettingsAccessibility()).commit();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);


        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_flecha_atras);
        // getSupportActionBar only has a bar to title after setSupportActionBar has made the
        // toolbar the action bar.
        getSupportActionBar().setTitle(getText(R.string.accessibility));

        toolbar.setNavigationOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the login screen, the menu follows the login state. mMenu stays null until
        // onCreateOptionsMenu has run.
        if (mMenu != null) {
            boolean loggedIn = UserPreferences.Companion.isLoggedIn(getApplicationContext());
            mMenu.findItem(R.id.exit).setVisible(loggedIn);
            mMenu.findItem(R.id.sign_in).setVisible(!loggedIn);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        // The logout confirmation goes with this window; a recreated screen shows its own.
        if (dialogMessage != null)
            dialogMessage.dismiss();
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getDelegate().getMenuInflater().inflate(R.menu.main_menu, menu);

        // Each title pairs an icon drawable with its label through
        // Utils.Companion.menuIconWithText.
        menu.findItem(R.id.ayuda).setTitle(Utils.Companion.menuIconWithText(this.getResources().getDrawable(R.drawable.ic_help), this.getResources().getString(R.string.ayuda)));
        menu.findItem(R.id.exit).setTitle(Utils.Companion.menuIconWithText(this.getResources().getDrawable(R.drawable.exit_to_app), this.getResources().getString(R.string.cerrar_sesion_titulo)));
        menu.findItem(R.id.sign_in).setTitle(Utils.Companion.menuIconWithText(this.getResources().getDrawable(R.drawable.ic_sign_in), this.getResources().getString(R.string.iniciar_sesion)));
        // The menu resource hides both items. Exit shows when logged in, sign_in otherwise.
        if (!UserPreferences.Companion.isLoggedIn(getApplicationContext())) {
            menu.findItem(R.id.exit).setVisible(false);
            menu.findItem(R.id.sign_in).setVisible(true);
        } else {
            menu.findItem(R.id.sign_in).setVisible(false);
            menu.findItem(R.id.exit).setVisible(true);
        }
        // The ajustes item is always hidden here.
        menu.findItem(R.id.ajustes).setVisible(false);
        // Stored for onResume and the log-out handler; the last menu created is the one they
        // change.
        mMenu = menu;
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.exit:
                exitDialog();
                return true;
            case R.id.sign_in:
                // This screen stays beneath ActivityLogin; on return, onResume switches the menu
                // if the user has logged in.
                startActivity(new Intent(getApplication(), ActivityLogin.class));
                return true;
            case R.id.ayuda:
                startActivity(new Intent(getApplication(), ActivityHelp.class));
                // Finishes right after starting help, so back from help does not return to this
                // screen.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

        /**
         * Builds the log-out confirmation: the yes button clears the login and flips the menu, and
         * the no button only closes the dialog.
         */
        private void exitDialog ()
        {

            showMessageOKCancel(getString(R.string.cerrar_sesion_titulo),
                    getString(R.string.cerrar_sesion_mensaje),
                    getString(R.string.si),
                    getString(R.string.no),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the menu reflects the log-out at once; the hosted fragment is
                            // left as it is.
                            UserPreferences.Companion.logout(getApplicationContext());
                            if (mMenu != null) {
                                mMenu.findItem(R.id.exit).setVisible(false);
                                mMenu.findItem(R.id.sign_in).setVisible(true);
                            }
                            // cancel triggers the OnCancelListener, which also clears
                            // ifExitDialog.
                            dialogMessage.cancel();
                            ifExitDialog = false;
                        }
                    },
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogMessage.cancel();
                            ifExitDialog = false;
                        }
                    });
        }

        /**
         * A null title hides the title view; a null cancel text hides the second button and leaves
         * ls_no unattached.
         */
        private void showMessageOKCancel (String title, String message, String okText, String cancel, OnClickListener ls_ok, OnClickListener ls_no){
            dialogMessage = new Dialog(this);
            dialogMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogMessage.setContentView(R.layout.dialog_message);

            TextView dialog_Title = (TextView) dialogMessage.findViewById(R.id.dialog_Title);

            if (title != null)
                dialog_Title.setText(title);
            else
                dialog_Title.setVisibility(View.GONE);

            TextView dialog_Message = (TextView) dialogMessage.findViewById(R.id.dialog_message);
            dialog_Message.setText(message);

            Button get_Ok = (Button) dialogMessage.findViewById(R.id.btn_ok_dialog);
            get_Ok.setText(okText);
            get_Ok.setOnClickListener(ls_ok);

            Button get_No = (Button) dialogMessage.findViewById(R.id.btn_no_dialog);
            if (cancel != null) {
                get_No.setText(cancel);
                get_No.setOnClickListener(ls_no);
            } else
                get_No.setVisibility(View.GONE);
            // Covers closing by back or an outside touch, which bypasses both button listeners.
            dialogMessage.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    ifExitDialog = false;
                }
            });
            dialogMessage.show();
            // Set only after show, so a state saved from this point makes onRestoreInstanceState
            // call exitDialog again.
            ifExitDialog = true;
        }
    }

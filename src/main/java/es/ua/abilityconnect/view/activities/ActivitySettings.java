/*
 * Settings screen that hosts FragmentSettings under a toolbar with a close icon. Its options menu
 * offers help and either sign-in or log-out, depending on the UserPreferences login state.
 * Lifecycle calls go to the AppCompat delegate after the superclass call. A custom Dialog built by
 * showMessageOKCancel confirms log-out; ifExitDialog records whether it is up, is written into the
 * saved state, and makes a restored screen rebuild the dialog through exitDialog. Menu visibility
 * is set in onCreateOptionsMenu and changed later, in onResume and after a confirmed log-out,
 * through the kept mMenu reference.
 */
package es.ua.abilityconnect.view.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.ActionBar;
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
import es.ua.abilityconnect.view.fragments.FragmentSettings;

import java.util.Timer;
import java.util.TimerTask;

public class ActivitySettings extends AppCompatActivity {

    private AppCompatDelegate mDelegate;
    private Menu mMenu;
    /**
     * True only from the moment showMessageOKCancel shows the dialog until it is cancelled by
     * either button, back or an outside touch; saved under the "EXITDIALOG" key.
     */
    private boolean ifExitDialog = false;
    /**
     * Holds the latest confirmation dialog; each exitDialog call replaces it with a new one, and
     * onDestroy dismisses whichever is held.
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
        // getBoolean returns false when the key is absent, so a bundle without it leaves the
        // dialog closed.
        ifExitDialog = savedInstanceState.getBoolean("EXITDIALOG");
        if (ifExitDialog)
            exitDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mMenu is null until onCreateOptionsMenu has run, as on the first resume; after a return
        // from ActivityLogin this lets the menu follow a new login.
        if (mMenu != null) {
            if (UserPreferences.Companion.isLoggedIn(getApplicationContext())) {
                mMenu.findItem(R.id.exit).setVisible(true);
                mMenu.findItem(R.id.sign_in).setVisible(false);
            } else {
                mMenu.findItem(R.id.sign_in).setVisible(true);
                mMenu.findItem(R.id.exit).setVisible(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The view factory must be installed and the delegate created before super.onCreate
        // inflates anything, so these two calls stay first.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);


        // replace removes whatever fragment sits in frame_settings, including one the system
        // restored after recreation, leaving a single FragmentSettings.
        getFragmentManager().beginTransaction().replace(R.id.frame_settings, new FragmentSettings()).commit();


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);


        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.close);
        // getSupportActionBar only returns the toolbar-backed bar after setSupportActionBar above
        // has run.
        getSupportActionBar().setTitle(getText(R.string.ajustes));

        toolbar.setNavigationOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * slide_up brings in the new screen while stay holds this one still; it is called right after
     * startActivity so it applies to that transition.
     */
    public void setUpAnim() {
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    /**
     * Reverse of setUpAnim; finish calls it, so this screen slides down when it leaves.
     */
    public void setDownAnim() {
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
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
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getDelegate().getMenuInflater().inflate(R.menu.main_menu, menu);

        // Each title pairs an icon drawable with its label through
        // Utils.Companion.menuIconWithText.
        menu.findItem(R.id.ayuda).setTitle(Utils.Companion.menuIconWithText(this.getResources().getDrawable(R.drawable.ic_help), this.getResources().getString(R.string.ayuda)));
        menu.findItem(R.id.exit).setTitle(Utils.Companion.menuIconWithText(this.getResources().getDrawable(R.drawable.exit_to_app), this.getResources().getString(R.string.cerrar_sesion_titulo)));
        menu.findItem(R.id.sign_in).setTitle(Utils.Companion.menuIconWithText(this.getResources().getDrawable(R.drawable.ic_sign_in), this.getResources().getString(R.string.iniciar_sesion)));
        if (UserPreferences.Companion.isLoggedIn(getApplicationContext())) {
            menu.findItem(R.id.exit).setVisible(true);
            menu.findItem(R.id.sign_in).setVisible(false);
        } else {
            menu.findItem(R.id.sign_in).setVisible(true);
            menu.findItem(R.id.exit).setVisible(false);
        }
        // The ajustes entry is always hidden on this screen.
        menu.findItem(R.id.ajustes).setVisible(false);
        // Kept so onResume and the log-out handler can toggle exit and sign_in later without
        // another menu pass.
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
                // This screen stays open beneath ActivityLogin; onResume updates the menu when the
                // user comes back.
                startActivity(new Intent(getApplication(), ActivityLogin.class));
                setUpAnim();
                return true;
            case R.id.ayuda:
                startActivity(new Intent(getApplication(), ActivityHelp.class));
                setUpAnim();
                // Closes this screen one second after help opens; setUpAnim has already played by
                // then.
                finishWithDelay();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void exitDialog() {
        showMessageOKCancel(getString(R.string.cerrar_sesion_titulo),
                getString(R.string.cerrar_sesion_mensaje),
                getString(R.string.si),
                getString(R.string.no),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the login and swaps exit for sign_in at once, instead of waiting
                        // for the next onResume.
                        UserPreferences.Companion.logout(getApplicationContext());
                        if (mMenu != null) {
                            mMenu.findItem(R.id.exit).setVisible(false);
                            mMenu.findItem(R.id.sign_in).setVisible(true);
                        }
                        // A new settings fragment shows the sign-in entry for the logged-out user.
                        getFragmentManager().beginTransaction().replace(R.id.frame_settings, new FragmentSettings()).commit();
                        // cancel also fires the OnCancelListener, which clears ifExitDialog as
                        // well.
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
     * The TimerTask runs on the Timer's own background thread after 1000 ms and calls finish
     * there; the Timer is not stored anywhere.
     */
    public void finishWithDelay() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                finish();
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 1000);
    }

    /**
     * A null title hides the title view, and a null cancel text hides the second button, leaving a
     * single-button message to which ls_no is never attached.
     */
    private void showMessageOKCancel(String title, String message, String okText, String cancel, OnClickListener ls_ok, OnClickListener ls_no) {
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
        // Back or an outside touch closes the dialog without either button listener running, so
        // the flag is cleared here for those cases.
        dialogMessage.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                ifExitDialog = false;
            }
        });
        dialogMessage.show();
        // Set after show, so any state saved from now on asks onRestoreInstanceState to rebuild
        // the dialog.
        ifExitDialog = true;
    }

    @Override
    public void finish() {
        // setDownAnim follows super.finish so the slide-down replaces the default exit transition.
        // Because finish is overridden here, every finish call gets it, including the toolbar
        // close icon and the delayed finish.
        super.finish();
        setDownAnim();
    }
}

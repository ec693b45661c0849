package com.dalnofen.scanner.pro.ui.base;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dalnofen.scanner.pro.ui.Dialog;

/**
 * Base of the app's screens: short messages and the progress dialog.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Shows msg as a short toast.
     */
    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Dismisses the progress dialog that is showing, if any, found under its tag.
     */
    public void hideProgress() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(Dialog.class.toString());
        if (fragment instanceof Dialog) {
            ((Dialog) fragment).dismissAllowingStateLoss();
        }
    }
}

package es.ua.abilityconnect.model.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * One choice of a settings list: the title shown, the value it stores under key, and whether it is
 * the value stored now.
 */
public class RowSettingsItems {

    private String title;
    private String value;
    private String key;
    private boolean checked;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Stores this row's value under its key in the default shared preferences.
     */
    public void setSetting(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}

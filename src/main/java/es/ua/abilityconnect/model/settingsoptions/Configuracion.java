package es.ua.abilityconnect.model.settingsoptions;

/**
 * One option of the reading settings dialog: the row id in dialog_settings, the title and the
 * key/value arrays of its choices, the preference key with its default, whether the row is shown
 * and whether it is a switch (with the switch's id).
 */
public class Configuracion {

    private int idOpcionConfiguracion;
    private String titleMenu;
    private String[] arrayKeys;
    private String[] arrayValues;
    private String key;
    private String defaultValue;
    private boolean show;
    private boolean isSwitch;
    private Integer idSwitch;

    public Configuracion(int idOpcionConfiguracion, String titleMenu, String[] arrayKeys, String[] arrayValues,
                         String key, String defaultValue, boolean show, boolean isSwitch, Integer idSwitch) {
        this.idOpcionConfiguracion = idOpcionConfiguracion;
        this.titleMenu = titleMenu;
        this.arrayKeys = arrayKeys;
        this.arrayValues = arrayValues;
        this.key = key;
        this.defaultValue = defaultValue;
        this.show = show;
        this.isSwitch = isSwitch;
        this.idSwitch = idSwitch;
    }

    public int getIdOpcionConfiguracion() {
        return idOpcionConfiguracion;
    }

    public String getTitleMenu() {
        return titleMenu;
    }

    public String[] getArrayKeys() {
        return arrayKeys;
    }

    public String[] getArrayValues() {
        return arrayValues;
    }

    public String getKey() {
        return key;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public boolean isShow() {
        return show;
    }

    public boolean isSwitch() {
        return isSwitch;
    }

    public Integer getIdSwitch() {
        return idSwitch;
    }
}

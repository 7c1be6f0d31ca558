package com.fenlerel.driver.models;

/**
 * One locale of the branch: its code, the text shown for it, and whether it is the chosen one.
 */
public class LocalsModel {

    private boolean checked;
    private String code;
    private String displayText;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }
}

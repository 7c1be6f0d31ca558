/*
 * Pairs a student's name with a language tag; TallyParser fills one per StudentName_locale entry
 * and leaves fields null when keys are absent.
 */
package com.fenlerel.driver.models;

public class StudentNameLocaleModel {

    private String lang;
    private String Name;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}

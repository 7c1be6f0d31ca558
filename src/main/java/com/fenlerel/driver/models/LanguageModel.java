/*
 * Holds a language list read by LanguageParser: the _id of the reply's first array element and one
 * LocalsModel per entry of its Locales array.
 */
package com.fenlerel.driver.models;

import java.util.List;

public class LanguageModel extends Model {

    private String _id;
    private List<LocalsModel> localsModels;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * Null unless the reply had a Locales key and every locale in it parsed.
     */
    public List<LocalsModel> getLocalsModels() {
        return localsModels;
    }

    public void setLocalsModels(List<LocalsModel> localsModels) {
        this.localsModels = localsModels;
    }
}

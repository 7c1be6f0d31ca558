package com.fenlerel.driver.models;

public class GetAppUpdateInfoModel extends Model {

    private boolean update;
    private boolean forceToUpdate;

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public boolean isForceToUpdate() {
        return forceToUpdate;
    }

    public void setForceToUpdate(boolean forceToUpdate) {
        this.forceToUpdate = forceToUpdate;
    }
}

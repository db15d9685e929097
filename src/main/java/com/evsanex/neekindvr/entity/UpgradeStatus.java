package com.evsanex.neekindvr.entity;

/**
 * One step of the firmware upgrade: its name, its state ("0" waiting, "1" running, "2" done) and
 * the progress text shown beside it, e.g. "(40%)" or "(12s)".
 */
public class UpgradeStatus {
    private String statusName;
    private String newStatus;
    private String progress = "";

    public UpgradeStatus(String statusName, String newStatus) {
        this.statusName = statusName;
        this.newStatus = newStatus;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getNewStatus() {
        return newStatus;
    }

    public void setNewStatus(String newStatus) {
        this.newStatus = newStatus;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }
}

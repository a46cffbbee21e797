package com.ralvoto.autofileorganise.model;

import java.io.Serializable;

/**
 * A task with a name and an on or off flag. It runs with full scan off.
 */
public final class RenameJob extends BaseJob implements Serializable {

    private String pattern;
    private Boolean enabled;

    public RenameJob() {
        setName("");
        setEnabled(true);
        setFullScan(false);
    }

    /**
     * This returns the new value so that toggleEnabled can report it.
     */
    public Boolean setEnabled(Boolean enabled) {
        this.enabled = enabled;
        return enabled;
    }

    public String getName() {
        return pattern;
    }

    public void setName(String name) {
        this.pattern = name;
    }

    public Boolean toggleEnabled() {
        return setEnabled(!isEnabled());
    }

    public Boolean isEnabled() {
        return enabled;
    }

}

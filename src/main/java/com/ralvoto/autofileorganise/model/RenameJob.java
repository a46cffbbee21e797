package com.ralvoto.autofileorganise.model;

import java.io.Serializable;

/**
 * A job with a name pattern and an on or off flag. It runs with full scan off.
 */
public final class RenameJob extends BaseJob implements Serializable {

    private String pattern;
    private Boolean enabled;

    public RenameJob() {
        setPattern("");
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

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public Boolean toggleEnabled() {
        return setEnabled(!isEnabled());
    }

    public Boolean isEnabled() {
        return enabled;
    }

}

package com.ralvoto.autofileorganise.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

/**
 * Settings for one group of watched paths. Every flag is a boxed Boolean, so a field left unset by
 * deserialization unboxes to a NullPointerException where it is tested as a condition.
 */
public final class Profile implements Serializable {

    private Boolean recursive;
    private Boolean active;

    private Boolean enabled;
    private Boolean overwrite;
    private Boolean verbose;
    private Integer seed;

    private ArrayList<String> paths;
    private RuleSet rules;

    public Profile() {
        // The seed acts as the profile's identity in Task.existsInOtherProfile. It is random, so
        // two profiles can collide, though rarely.
        setSeed(new Random().nextInt());
        rules = new RuleSet();
        paths = new ArrayList<>();
        setRecursive(true);
        setEnabled(true);
        // This sets the same field as setActive, because isRunning and isActive share "active".
        setRunning(true);
        setOverwrite(false);
        setVerbose(true);
    }

    public Boolean isVerbose() {
        return verbose;
    }

    public void setRules(RuleSet rules) {
        this.rules = rules;
    }

    public void setVerbose(Boolean verbose) {
        this.verbose = verbose;
    }

    public void setSeed(Integer seed) {
        this.seed = seed;
    }

    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }

    public Boolean isRecursive() {
        return recursive;
    }

    public void setRecursive(Boolean recursive) {
        this.recursive = recursive;
    }

    public Boolean isActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    /**
     * This returns "active". There is no separate running field.
     */
    public Boolean isRunning() {
        return active;
    }

    public void setRunning(Boolean active) {
        this.active = active;
    }

    public Boolean isOverwrite() {
        return overwrite;
    }

    public void setOverwrite(Boolean overwrite) {
        this.overwrite = overwrite;
    }

    public Boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Integer getSeed() {
        return seed;
    }

    /**
     * This returns the live list, so callers that add paths change this profile directly.
     */
    public ArrayList<String> getPaths() {
        return paths;
    }

    public RuleSet getRules() {
        return rules;
    }
}

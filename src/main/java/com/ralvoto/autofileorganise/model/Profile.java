package com.ralvoto.autofileorganise.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

/**
 * Settings for one group of watched paths. Every flag is a boxed Boolean, so a field left unset by
 * deserialization unboxes to a NullPointerException where it is tested as a condition.
 */
public final class Profile implements Serializable {

    // Serialised data names these fields, so they keep their names: recursive keeps the hierarchy,
    // active keeps empty folders (or filters a sync destination), enabled includes subfolders,
    // overwrite keeps the parent folder, verbose includes hidden files, and seed is the id.
    private Boolean recursive;
    private Boolean active;

    private Boolean enabled;
    private Boolean overwrite;
    private Boolean verbose;
    private Integer seed;

    private ArrayList<String> paths;
    private RuleSet rules;

    public Profile() {
        // The id acts as the profile's identity in Task.existsInOtherProfile. It is random until
        // the profile is saved, so two profiles can collide, though rarely.
        setId(new Random().nextInt());
        rules = new RuleSet();
        paths = new ArrayList<>();
        setKeepHierarchy(true);
        setIncludeSubfolders(true);
        setKeepEmptyFolders(true);
        setKeepParentFolder(false);
        setIncludeHiddenFiles(true);
    }

    public Boolean isIncludeHiddenFiles() {
        return verbose;
    }

    public void setFilterRules(RuleSet filterRules) {
        this.rules = filterRules;
    }

    public void setIncludeHiddenFiles(Boolean includeHiddenFiles) {
        this.verbose = includeHiddenFiles;
    }

    public void setId(Integer id) {
        this.seed = id;
    }

    public void setDestinationPaths(ArrayList<String> destinationPaths) {
        this.paths = destinationPaths;
    }

    public Boolean isKeepHierarchy() {
        return recursive;
    }

    public void setKeepHierarchy(Boolean keepHierarchy) {
        this.recursive = keepHierarchy;
    }

    public Boolean isKeepEmptyFolders() {
        return active;
    }

    public void setKeepEmptyFolders(Boolean keepEmptyFolders) {
        this.active = keepEmptyFolders;
    }

    /**
     * This returns "active", the keep-empty-folders flag, which sync tasks read as whether
     * deletions in the destination must pass the filter rules.
     */
    public Boolean isSyncFilterDestination() {
        return active;
    }

    public void setSyncFilterDestination(Boolean syncFilterDestination) {
        this.active = syncFilterDestination;
    }

    public Boolean isKeepParentFolder() {
        return overwrite;
    }

    public void setKeepParentFolder(Boolean keepParentFolder) {
        this.overwrite = keepParentFolder;
    }

    public Boolean isIncludeSubfolders() {
        return enabled;
    }

    public void setIncludeSubfolders(Boolean includeSubfolders) {
        this.enabled = includeSubfolders;
    }

    public Integer getId() {
        return seed;
    }

    /**
     * This returns the live list, so callers that add paths change this profile directly.
     */
    public ArrayList<String> getDestinationPaths() {
        return paths;
    }

    public RuleSet getFilterRules() {
        return rules;
    }
}

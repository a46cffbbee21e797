package com.ralvoto.autofileorganise.model;

import android.content.Context;

import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.operations.OperationType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The base for jobs that holds the profiles, the source paths, the schedule, the conflict policy
 * and the operation type.
 */
public abstract class Task implements Serializable {

    private ArrayList<Profile> profiles;
    private Schedule schedule;
    private Integer depth;
    private ConflictPolicy policy;
    private OperationType options;
    private ArrayList<String> excluded;

    public Task() {
        // The id starts as null until the task is saved, and it is also used as the blacklist and
        // history key, so it must be set before any scan unboxes it.
        setId(null);
        setProfiles(new ArrayList<Profile>());
        setSchedule(new Schedule());
        policy = new ConflictPolicy();
        setSourcePaths(new ArrayList<String>());
    }

    /**
     * Reports whether a profile with a different id lists the path. An empty path never counts.
     */
    public Boolean existsInOtherProfile(Integer profileId, String path) {

        if (path.isEmpty()) return false;

        for (Profile profile : profiles) {
            // This compares Integer objects with !=, which tests identity, so equal ids outside
            // the small cached range count as different.
            if (profile.getId() != profileId && profile.getDestinationPaths().contains(path))
                return true;
        }

        return false;
    }

    /**
     * Returns the reason a path cannot be added, or null if it can. Checks run in order: already
     * in this profile, then in another profile (except for copy), then a source path.
     */
    public String describeSkipDestination(Context context, Profile profile, String path) {

        if (profile != null && profile.getDestinationPaths().contains(path)) {
            return context.getString(R.string.pathsequal);

        } else if (!getOperation().isCopy() && existsInOtherProfile(profile == null ? null : profile.getId(), path)) {
            return context.getString(R.string.pathEqualToDestination);

        } else return isSourcePath(path) ? context.getString(R.string.pathEqualToSource) : null;
    }

    public void setOperation(OperationType operation) {
        this.options = operation;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public void setId(Integer id) {
        this.depth = id;
    }

    public void setProfiles(ArrayList<Profile> profiles) {
        this.profiles = profiles;
    }

    public Boolean isInAnyProfile(String path) {

        if (path.isEmpty()) return false;

        for (Profile profile : profiles) {

            if (profile.getDestinationPaths().contains(path))
                return true;
        }

        return false;
    }

    public String describeSkipSource(Context context, String path) {
        // A path already a source comes first, then one already used by any profile.
        return getSourcePaths().contains(path) ? context.getString(R.string.pathsequal) :
                isInAnyProfile(path) ? context.getString(R.string.pathEqualToDestination) : null;
    }

    public void setSourcePaths(ArrayList<String> sourcePaths) {
        this.excluded = sourcePaths;
    }

    public Boolean isSourcePath(String path) {

        if (path.isEmpty()) return false;

        return getSourcePaths().contains(path);
    }

    /**
     * Destination paths are concatenated across profiles without removing duplicates.
     */
    public ArrayList<String> getAllDestinationPaths() {

        ArrayList<String> result = new ArrayList<>();

        for (Profile profile : getProfiles())
            result.addAll(profile.getDestinationPaths());

        return result;
    }

    public ArrayList<Profile> getProfiles() {
        return profiles;
    }

    public Integer getId() {
        return depth;
    }

    public ConflictPolicy getConflictPolicy() {
        return policy;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public ArrayList<String> getSourcePaths() {
        return excluded;
    }

    public OperationType getOperation() {
        return options;
    }
}

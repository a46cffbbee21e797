package com.ralvoto.autofileorganise.model;

import android.content.Context;

import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.operations.OperationType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The base for jobs that holds the profiles, the excluded paths, the schedule, the conflict policy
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
        // The depth starts as null, and it is also used as the profile id, so it must be set
        // before any scan unboxes it.
        setId(null);
        setProfiles(new ArrayList<Profile>());
        setSchedule(new Schedule());
        policy = new ConflictPolicy();
        setExcluded(new ArrayList<String>());
    }

    /**
     * Reports whether a profile with a different seed lists the path. An empty path never counts.
     */
    public Boolean existsInOtherProfile(Integer pos, String path) {

        if (path.isEmpty()) return false;

        for (Profile profile : profiles) {
            // This compares Integer objects with !=, which tests identity, so equal seeds outside
            // the small cached range count as different.
            if (profile.getSeed() != pos && profile.getPaths().contains(path))
                return true;
        }

        return false;
    }

    /**
     * Returns the reason a path cannot be added, or null if it can. Checks run in order: already
     * in this profile, then in another profile (except for copy), then excluded.
     */
    public String describeSkip(Context context, Profile profile, String path) {

        if (profile != null && profile.getPaths().contains(path)) {
            return context.getString(R.string.pathsequal);

        } else if (!getOperation().isCopy() && existsInOtherProfile(profile == null ? null : profile.getSeed(), path)) {
            return context.getString(R.string.pathEqualToDestination);

        } else return isExcluded(path) ? context.getString(R.string.pathEqualToSource) : null;
    }

    public void setOperation(OperationType options) {
        this.options = options;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public void setId(Integer depth) {
        this.depth = depth;
    }

    public void setProfiles(ArrayList<Profile> profiles) {
        this.profiles = profiles;
    }

    public Boolean isInAnyProfile(String path) {

        if (path.isEmpty()) return false;

        for (Profile profile : profiles) {

            if (profile.getPaths().contains(path))
                return true;
        }

        return false;
    }

    public String describeSkipExcluded(Context context, String path) {
        // A path already excluded comes first, then one already used by any profile.
        return getExcluded().contains(path) ? context.getString(R.string.pathsequal) :
                isInAnyProfile(path) ? context.getString(R.string.pathEqualToDestination) : null;
    }

    public void setExcluded(ArrayList<String> excluded) {
        this.excluded = excluded;
    }

    public Boolean isExcluded(String path) {

        if (path.isEmpty()) return false;

        return getExcluded().contains(path);
    }

    /**
     * Paths are concatenated across profiles without removing duplicates.
     */
    public ArrayList<String> getAllPaths() {

        ArrayList<String> result = new ArrayList<>();

        for (Profile profile : getProfiles())
            result.addAll(profile.getPaths());

        return result;
    }

    public ArrayList<Profile> getProfiles() {
        return profiles;
    }

    public Integer getId() {
        return depth;
    }

    public ConflictPolicy getPolicy() {
        return policy;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public ArrayList<String> getExcluded() {
        return excluded;
    }

    public OperationType getOperation() {
        return options;
    }
}

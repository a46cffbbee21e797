/*
 * Moves tasks from a legacy Java-serialized file into the RuleStore database. upgradeDatabase
 * deserializes the file's HashMap into the static tasks field, then convertTasks turns each
 * LegacyTask into a disabled RenameJob with one Profile and a minutely Schedule and saves it, so
 * the map must be loaded before conversion runs. On success, the new database file takes the
 * legacy file's modification time and the legacy file is deleted. Any exception shows a failure
 * dialog and leaves the legacy file in place. LegacyTask and its nested flags class exist only to
 * read that file.
 */
package com.ralvoto.autofileorganise;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralvoto.autofileorganise.database.RuleStore;
import com.ralvoto.autofileorganise.model.Profile;
import com.ralvoto.autofileorganise.model.RenameJob;
import com.ralvoto.autofileorganise.model.RuleSet;
import com.ralvoto.autofileorganise.model.Schedule;
import com.ralvoto.autofileorganise.operations.OperationType;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.dmfs.rfc5545.recur.Freq;
import org.dmfs.rfc5545.recur.RecurrenceRule;

public class TaskDbMigrator
{
    /**
     * Holds the deserialized legacy tasks, keyed by Long. upgradeDatabase sets it and convertTasks
     * reads it, and it is not cleared afterwards.
     */
    private static HashMap<Long, LegacyTask> tasks;

    /**
     * The existence check, the read and the deletion all use this path: Tasks.db under the app's
     * internal files directory.
     */
    public static String getLegacyDbPath(Context context)
    {
        return context.getFilesDir().getAbsolutePath() + File.separator +
                "Tasks" + ".db";
    }

    /**
     * Does nothing when no legacy file exists. After a successful run the file is gone, so later
     * calls return at once.
     */
    public static void upgradeDatabase(final Activity activity)
    {

        /* read the serialized legacy tasks, store them in the new
        * database and delete the legacy file */

        File olddb = new File(getLegacyDbPath(activity));
        if (olddb.exists())
        {
            ProgressDialog progressDialog = new ProgressDialog(activity);
            try
            {
                progressDialog.setMessage("Upgrading the database");
                progressDialog.show();

                FileInputStream fis = new FileInputStream(
                        getLegacyDbPath(activity));
                try
                {
                    ObjectInputStream in = new ObjectInputStream(fis);
                    // The cast is unchecked. readObject returns whatever map was stored, and a
                    // wrong element type fails only later inside convertTasks, where the catch
                    // below still turns it into the failure dialog.
                    tasks = (HashMap<Long, LegacyTask>) in.readObject();
                    in.close();
                } finally
                {
                    fis.close();
                }
                convertTasks(activity);
                File legacyDatabasePath =
                        new File(getLegacyDbPath(activity));
                File newDatabasePath =
                        activity.getDatabasePath(new RuleStore()
                                .getName());
                // The new database file inherits the legacy file's last-modified time before the
                // legacy file is removed.
                newDatabasePath.setLastModified(legacyDatabasePath.lastModified());
                // The file is deleted only after every task has been saved. If any earlier step
                // throws, the legacy file stays, so the next call attempts the whole upgrade
                // again.
                new File(getLegacyDbPath(activity)).delete();
                new MaterialDialog.Builder(activity)
                        .content(R.string.dataBaseUpgradeSuccess)
                        .title(R.string.app_name)
                        .iconRes(R.mipmap.ic_launcher_color)
                        .positiveText(R.string.confirmok).show();
            } catch (Exception e)
            {
                // Any failure ends here, whether from reading the stream, a bad cast or the store.
                // Tasks saved before the failure remain in the store.
                new MaterialDialog.Builder(activity)
                        .content(R.string.dataBaseUpgradeFailed)
                        .title(R.string.app_name)
                        .iconRes(R.mipmap.ic_launcher_color)
                        .positiveText(R.string.confirmok).show();

            } finally
            {
                // The finally block dismisses the progress dialog on success and failure alike.
                if (progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }

        }
    }

    /**
     * Builds one RenameJob per legacy task in the HashMap's iteration order, which is unspecified.
     * Each job is a move that starts disabled whatever the legacy enabled flag held. It takes the
     * legacy extensions as source paths and gets one Profile, whose destination list receives the
     * legacy destination. Its type filters are set from the legacy option flags and its name
     * patterns from the legacy filters.
     */
    private static void convertTasks(Context context)
    {
        for (LegacyTask legacyTask : tasks.values())
        {
            RenameJob job = new RenameJob();
            job.setName(legacyTask.getName());
            job.setSourcePaths(legacyTask.getExtensions());
            job.setOperation(OperationType.move);
            job.setEnabled(false);
            Profile profile = new Profile();
            RuleSet rules = profile.getFilterRules();
            profile.getDestinationPaths().add(legacyTask.getDestination());
            profile.setKeepHierarchy(legacyTask.getRecursive());
            profile.setIncludeSubfolders(legacyTask.getEnabled());
            profile.setKeepEmptyFolders(legacyTask.getNotify());
            rules.getTypeFilter().setArchiveEnabled(legacyTask.getOptions()
                    .getDeleteSource());
            rules.getTypeFilter().setDocumentEnabled(legacyTask.getOptions()
                    .getOverwrite());
            rules.getTypeFilter().setImageEnabled(legacyTask.getOptions()
                    .getIncludeHidden());
            rules.getTypeFilter().setAudioEnabled(legacyTask.getOptions()
                    .getMatchCase());
            rules.getTypeFilter().setOtherEnabled(legacyTask.getOptions()
                    .getMoveSubfolders());
            rules.getTypeFilter().setApkEnabled(legacyTask.getOptions()
                    .getSkipDuplicates());
            rules.getTypeFilter().setVideoEnabled(legacyTask.getOptions()
                    .getRenameOnConflict());
            rules.getNameFilter().setPatterns(legacyTask.getOptions()
                    .getFilters());
            job.getProfiles().add(profile);
            job.getOperation().fromCode((byte) 4);
            // Every converted job gets a minutely schedule starting at the current minute.
            Schedule schedule = new Schedule();
            // The last-run time and the start time both take the start of the current minute.
            schedule.setLastRunTime(TimeUtils.currentMinuteMillis());
            schedule.setStartTime(TimeUtils.currentMinuteMillis());
            schedule.setRule(new RecurrenceRule((Freq.MINUTELY)).toString());
            job.setSchedule(schedule);
            // A fresh RuleStore is opened for each task, using the context passed in.
            RuleStore store = new RuleStore();
            store.setContext(context);
            store.open();
            store.saveTask(job);
        }

    }

    /**
     * Mirrors the legacy serialized record. Java serialization matches class names, field names
     * and types, and serialVersionUID against the stream, so renaming or moving this class, its
     * fields or its nested class stops the file from being read.
     */
    public static class LegacyTask implements Serializable
    {
        /**
         * Must equal the value recorded in the legacy stream, or readObject throws
         * InvalidClassException.
         */
        static final long serialVersionUID = -8236293054577993601L;
        private String name;
        private Boolean recursive;
        private LegacyTaskFlags options;
        private Boolean notify;
        private String destination;
        private Boolean enabled;
        private ArrayList<String> extensions;


        public String getName()
        {
            return name;
        }

        public Boolean getRecursive()
        {
            return recursive;
        }

        public LegacyTaskFlags getOptions()
        {
            return options;
        }

        public Boolean getNotify()
        {
            return notify;
        }


        public ArrayList<String> getExtensions()
        {
            return extensions;
        }

        public String getDestination()
        {
            return destination;
        }

        public Boolean getEnabled()
        {
            return enabled;
        }


        /**
         * Holds the per-task option flags; its getters feed the type filters and name patterns in
         * convertTasks.
         */
        public class LegacyTaskFlags implements Serializable
        {
            static final long serialVersionUID = 6731267819108111709L;
            private Boolean deleteSource;
            private Boolean overwrite;
            private Boolean includeHidden;
            private Boolean matchCase;
            private Boolean moveSubfolders;
            private Boolean skipDuplicates;
            private Boolean renameOnConflict;
            private ArrayList<String> filters;

            public Boolean getDeleteSource()
            {
                return deleteSource;
            }

            public Boolean getOverwrite()
            {
                return overwrite;
            }


            public Boolean getIncludeHidden()
            {
                return includeHidden;
            }

            public Boolean getMatchCase()
            {
                return matchCase;
            }

            public Boolean getMoveSubfolders()
            {
                return moveSubfolders;
            }

            public Boolean getSkipDuplicates()
            {
                return skipDuplicates;
            }


            public Boolean getRenameOnConflict()
            {
                return renameOnConflict;
            }

            public ArrayList<String> getFilters()
            {
                return filters;
            }
        }
    }
}

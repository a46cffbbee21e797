/*
 * Checks conflict decisions, the single filters, their combination in RuleSet, schedule timing,
 * duration parts and operation codes against two real files. Filters are called with null as their
 * first argument and judge only the DocumentFile.
 */
package com.ralvoto.autofileorganise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.provider.DocumentFile;

import com.ralvoto.autofileorganise.filters.DateFilter;
import com.ralvoto.autofileorganise.filters.NameFilter;
import com.ralvoto.autofileorganise.filters.RecentlyModifiedFilter;
import com.ralvoto.autofileorganise.filters.SizeFilter;
import com.ralvoto.autofileorganise.filters.FileTypeFilter;
import com.ralvoto.autofileorganise.model.ConflictPolicy;
import com.ralvoto.autofileorganise.model.RuleSet;
import com.ralvoto.autofileorganise.model.Schedule;
import com.ralvoto.autofileorganise.operations.OperationType;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the organiser rests on: conflict modes, filters, their combination, schedules and
 * operation codes.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final long now = System.currentTimeMillis();
    /**
     * small is Report.txt, 5 bytes, modified three days ago; large is photo.jpg, 10 bytes,
     * modified an hour ago.
     */
    private DocumentFile small;
    private DocumentFile large;

    @Before
    public void setUp() throws Exception {
        File dir = Storage.dir("rules");
        small = DocumentFile.fromFile(Storage.file(dir, "Report.txt", "12345", now - 3 * TimeUtils.MILLIS_PER_DAY));
        large = DocumentFile.fromFile(Storage.file(dir, "photo.jpg", "1234567890", now - TimeUtils.MILLIS_PER_HOUR));
    }

    @Test
    public void conflictModesCompareDateAndSize() {
        ConflictPolicy policy = new ConflictPolicy();
        assertEquals("organise", policy.decide(small, large));
        String[] expected = {"ignore", "organise", "ignore", "organise", "organise", "ignore", "rename"};
        // The byte loop index doubles as the code, so codes 0 to 6 each expect the decision at the
        // same index.
        for (byte mode = 0; mode < expected.length; mode++) {
            policy.setCode(mode);
            assertEquals("mode " + mode, expected[mode], policy.decide(small, large));
        }
        policy.setCode((byte) 0);
        // Code 0 still organises with the arguments swapped, and also organises when the second
        // file does not exist.
        assertEquals("organise", policy.decide(large, small));
        assertEquals("organise", policy.decide(small, DocumentFile.fromFile(new File(Storage.dir("rules"), "missing"))));
    }

    @Test
    public void nameFilterMatchesSubstringsAndRegexOnNameOrPath() {
        NameFilter filter = new NameFilter();
        filter.getPatterns().add("report");
        // "report" matches "Report.txt", so the substring match ignores case, and photo.jpg does
        // not match.
        assertTrue(filter.matches(null, small));
        assertFalse(filter.matches(null, large));
        filter.getPatterns().set(0, "com.ralvoto.autofileorganise.REGEXp.*\\.jpg");
        assertTrue(filter.matches(null, large));
        filter.getPatterns().set(0, "rules/");
        // "rules/" occurs only in the path, so it fails on the name alone, passes once matchPath
        // is set, and fails again when inverted.
        assertFalse(filter.matches(null, large));
        filter.setMatchPath(true);
        assertTrue(filter.matches(null, large));
        filter.setInverted(true);
        assertFalse(filter.matches(null, large));
    }

    @Test
    public void sizeFilterTakesTheRangeInEitherOrder() {
        SizeFilter filter = new SizeFilter();
        filter.setMinSize(8L);
        filter.setMaxSize(6L);
        // Minimum 8 and maximum 6 are taken as the range 6 to 8, so 5 bytes fails. With a maximum
        // of 20, 10 bytes falls inside 8 to 20, and inverting lets the 5-byte file pass.
        assertFalse(filter.matches(null, small));
        filter.setMaxSize(20L);
        assertTrue(filter.matches(null, large));
        filter.setInverted(true);
        assertTrue(filter.matches(null, small));
    }

    @Test
    public void sizeFilterWithOnlyAMinimumKeepsLargerFiles() {
        SizeFilter filter = new SizeFilter();
        filter.setMinSize(8L);
        // With only a minimum of 8, 10 bytes passes and 5 fails, and the description speaks of
        // "above".
        assertTrue(filter.matches(null, large));
        assertFalse(filter.matches(null, small));
        assertTrue(filter.describe(Storage.context()).contains("above"));
    }

    @Test
    public void dateFilterKeepsFilesBetweenTheBounds() {
        DateFilter filter = new DateFilter();
        filter.setStartDate(now - 2 * TimeUtils.MILLIS_PER_DAY);
        filter.setEndDate(now);
        // The range runs from two days back to now, so the one-hour-old file passes, the
        // three-day-old one fails, and inverting flips that.
        assertTrue(filter.matches(null, large));
        assertFalse(filter.matches(null, small));
        filter.setInverted(true);
        assertTrue(filter.matches(null, small));
    }

    @Test
    public void recentChangeCountsBackFromTodayAndTypeFilterChecksExtensions() {
        RecentlyModifiedFilter recent = new RecentlyModifiedFilter();
        recent.setDuration(TimeUtils.MILLIS_PER_DAY);
        // A one-day window keeps the file changed an hour ago and drops the one changed three days
        // ago.
        assertTrue(recent.matches(null, large));
        assertFalse(recent.matches(null, small));

        FileTypeFilter types = new FileTypeFilter();
        types.setImageEnabled(true);
        assertTrue(types.matches(null, large));
        assertFalse(types.matches(null, small));
        types.setOtherEnabled(true);
        types.setImageEnabled(false);
        // Enabling Others does not take in the .txt file, and its icon is the document icon.
        assertFalse(types.matches(null, small));
        assertEquals(R.mipmap.ic_document, (int) FileTypeFilter.getFileIcon(null, small));
    }

    @Test
    public void ruleSetCombinesFiltersWithAllOrAny() {
        RuleSet rules = new RuleSet();
        // An empty RuleSet matches nothing. With match-all, small passes the name rule but fails
        // the image rule, while with match-any one pass is enough.
        assertFalse(rules.matches(Storage.context(), 1, small));
        rules.getTypeFilter().setImageEnabled(true);
        rules.getNameFilter().getPatterns().add("report");
        assertFalse(rules.matches(Storage.context(), 1, small));
        rules.setMatchAll(false);
        assertTrue(rules.matches(Storage.context(), 1, small));
        assertTrue(rules.describe(Storage.context()).startsWith("Files having either one of these parameters"));
    }

    @Test
    public void scheduleFindsTheNextRunFromItsRule() {
        Schedule schedule = new Schedule();
        schedule.setRule("FREQ=MINUTELY;INTERVAL=30");
        schedule.setStartTime(0L);
        schedule.setLastRunTime(45 * TimeUtils.MILLIS_PER_MINUTE);
        // Start 0, a 30-minute step and a last run at 45 minutes give a next run at 60 minutes,
        // and getInterval returns the 15 minutes left. COUNT=1 and an unparsable rule both give no
        // next run.
        assertEquals(Long.valueOf(60 * TimeUtils.MILLIS_PER_MINUTE), schedule.getNextRunTime());
        assertEquals(Long.valueOf(15 * TimeUtils.MILLIS_PER_MINUTE), schedule.getInterval());
        schedule.setRule("FREQ=DAILY;COUNT=1");
        assertNull(schedule.getNextRunTime());
        schedule.setRule("not a rule");
        assertNull(schedule.getNextRunTime());
    }

    @Test
    public void eachDurationKeepsItsOwnParts() {
        TimeUtils.DurationParts ninety = new TimeUtils.DurationParts(90 * TimeUtils.MILLIS_PER_MINUTE);
        // The second instance is discarded, and ninety must still report 1 hour and 30 minutes, so
        // one instance's parts do not leak into another.
        new TimeUtils.DurationParts(TimeUtils.MILLIS_PER_SECOND);
        assertEquals(Long.valueOf(1), ninety.getHours());
        assertEquals(Long.valueOf(30), ninety.getMinutes());
        assertEquals("1 Hour, 30 Minutes", ninety.toString());
    }

    @Test
    public void operationCodesMapBackAndName() {
        for (OperationType type : OperationType.values()) {
            // Every code maps back to its own type, while code 9 maps to none.
            assertEquals(type, OperationType.fromCode(type.getCode()));
        }
        assertNull(OperationType.fromCode((byte) 9));
        assertEquals("copied", OperationType.copy.getPastTense());
        assertEquals("moving", OperationType.move.getGerund());
        assertEquals("synced", OperationType.sync_All.getPastTense());
        assertEquals("sync All", OperationType.sync_All.toString());
    }
}

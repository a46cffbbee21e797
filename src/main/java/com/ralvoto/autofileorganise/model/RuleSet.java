/*
 * Keeps five filter criteria in a fixed list and decides whether a file passes them. matches first
 * rejects any path blacklisted for the task, then combines the configured filters with AND or OR,
 * and describe renders the configured ones as text. Filters that are not configured are left out
 * of both.
 */
package com.ralvoto.autofileorganise.model;

import android.content.Context;
import android.support.v4.provider.DocumentFile;

import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.database.RuleStore;
import com.ralvoto.autofileorganise.database.table.BlackListTable;
import com.ralvoto.autofileorganise.filters.DateFilter;
import com.ralvoto.autofileorganise.filters.FileTypeFilter;
import com.ralvoto.autofileorganise.filters.FilterCriterion;
import com.ralvoto.autofileorganise.filters.NameFilter;
import com.ralvoto.autofileorganise.filters.RecentlyModifiedFilter;
import com.ralvoto.autofileorganise.filters.SizeFilter;

import java.io.Serializable;
import java.util.ArrayList;

public final class RuleSet implements Serializable {

    /**
     * The field names do not match the filter types, for example sizeRule holds a
     * RecentlyModifiedFilter. Serialised data names them, so they stay; the getters are named
     * after the filter types.
     */
    private RecentlyModifiedFilter sizeRule;
    private DateFilter dateRule;
    private SizeFilter nameRule;
    private FileTypeFilter typeRule;
    private NameFilter actionRule;

    private Boolean matchAll;
    /**
     * Filled in the constructor in the order date, recently modified, size, type, name, which is
     * the order in which matches evaluates them and describe lists them.
     */
    private ArrayList<FilterCriterion> rules;

    public Boolean isMatchAll() {
        return matchAll;
    }

    public RuleSet() {

        sizeRule = new RecentlyModifiedFilter();
        dateRule = new DateFilter();
        nameRule = new SizeFilter();
        typeRule = new FileTypeFilter();
        actionRule = new NameFilter();

        setMatchAll(true);
        rules = new ArrayList<>();

        rules.add(dateRule);
        rules.add(sizeRule);
        rules.add(nameRule);
        rules.add(typeRule);
        rules.add(actionRule);
    }

    public Boolean matches(Context context, Integer taskId, DocumentFile file) {

        // Every call opens a new RuleStore, which reuses the one shared database connection.
        RuleStore db = new RuleStore();
        db.setContext(context);
        db.open();

        BlackListTable table = db.getBlackListTable();
        table.setTaskId(taskId);
        if (table.containsPath(file.getUri().toString())) {
            return false;
        }

        boolean result = false;

        // AND applies only with two or more configured filters and matchAll set. A single
        // configured filter goes through OR, which returns its own result.
        if (hasMultipleFilters() && isMatchAll()) {
            result = true;
            // Compound &= always evaluates its right side, so each configured filter runs even
            // after one fails.
            for (FilterCriterion filter : rules) {
                if (filter.isConfigured())
                    result &= filter.matches(context, file);
            }
        } else {
            // With no filter configured the result stays false, so an empty rule set rejects every
            // file. Otherwise the loop stops at the first match.
            for (FilterCriterion filter : rules) {
                if (filter.isConfigured()) {
                    result |= filter.matches(context, file);
                    if (result) break;
                }
            }
        }

        return result;
    }

    public String describe(Context context) {

        StringBuilder description = new StringBuilder();
        Integer count = 0;

        for (FilterCriterion filter : rules) {
            if (filter.isConfigured()) {
                String text = filter.describe(context);
                // The newline is added only before later entries, so the text never ends with one.
                if (!description.toString().isEmpty())
                    description.append("\n");
                description.append("✓").append(text);
                count++;
            }
        }

        // No configured filter gives an empty string, and a single one gives its line without a
        // header.
        if (count == 0) return "";

        if (count == 1)
            return description.toString();

        String header = "Files" + AppUtils.space() + "having" + AppUtils.space();

        // With two configured filters and matchAll set, the text starts with a header line ending
        // in "all of these parameters", followed by the two checked lines.
        description.insert(0, (isMatchAll() ? (header + "all") : header + "either" + AppUtils.space() + "one") + AppUtils.space() + "of" + AppUtils.space() + "these"
                + AppUtils.space() + "parameters\n");

        return description.toString();
    }

    public void setMatchAll(Boolean matchAll) {
        this.matchAll = matchAll;
    }

    public Boolean hasMultipleFilters() {
        Integer count = 0;
        for (FilterCriterion filter : rules) {
            if (filter.isConfigured())
                count++;
        }
        return count > 1;
    }

    public RecentlyModifiedFilter getPeriodFilter() {
        return sizeRule;
    }

    public NameFilter getNameFilter() {
        return actionRule;
    }

    public DateFilter getDateFilter() {
        return dateRule;
    }

    public SizeFilter getSizeFilter() {
        return nameRule;
    }

    public FileTypeFilter getTypeFilter() {
        return typeRule;
    }
}

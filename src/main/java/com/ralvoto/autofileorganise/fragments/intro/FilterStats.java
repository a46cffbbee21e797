/*
 * Running tally for one file type: the type itself, how many files matched it and their combined
 * size in bytes. Both totals start at zero, so the scan can add to them directly.
 */
package com.ralvoto.autofileorganise.fragments.intro;

import com.ralvoto.autofileorganise.filters.types.FileFilter;

public class FilterStats {
    private FileFilter filter;
    private Integer count = 0;

    private Long totalSize = 0L;

    public FileFilter getFilter() {
        return filter;
    }

    public void setFilter(FileFilter filter) {
        this.filter = filter;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setTotalSize(Long totalSize) {
        this.totalSize = totalSize;
    }

    public Integer getCount() {
        return count;
    }

    public Long getTotalSize() {
        return totalSize;
    }
}

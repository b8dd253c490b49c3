package com.lansavik.modules.api.util;

/**
 * Page counter for paged requests, on the model of {@link com.lansavik.modules.api.http.Counter}:
 * the page asked for is one past the pages already loaded.
 */
public class Pager {

    private int page;
    private int pageSize = 20;

    public Pager() {
        this(0);
    }

    public Pager(int base) {
        page = base;
    }

    /** The page to request next (pages start at 1 over base 0). */
    public int getPage() {
        return page + 1;
    }

    /** Marks the current page as loaded. */
    public void nextPage() {
        page++;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}

/*
 * Serializable paging state: nextPage proposes page + 1 without moving, and commitPage applies
 * that proposal, so a commit must follow a nextPage call; with no earlier nextPage, commit sets
 * page to -1.
 */
package com.velbenix.recommend.model;

import java.io.Serializable;

public class PageState implements Serializable {

    public int page = 0;
    public boolean loaded = false;
    public boolean hasMore = true;

    private int pendingPage = -1;

    public int nextPage() {
        pendingPage = page + 1;
        return pendingPage;
    }

    public void commitPage() {
        page = pendingPage;
    }

    public void reset() {
        page = 0;
        loaded = false;
        hasMore = true;
    }
}

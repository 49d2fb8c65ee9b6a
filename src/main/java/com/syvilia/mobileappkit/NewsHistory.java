package com.syvilia.mobileappkit;

/**
 * Entity mapped to table "NEWS_HISTORY": a read news entry, keyed by its headline hash.
 */
public class NewsHistory {

    private Long id;

    public NewsHistory() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}

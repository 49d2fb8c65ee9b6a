package com.syvilia.mobileappkit.models.webservices;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * An RSS document; the items of its channel are the news entries.
 */
@Root(name = "rss", strict = false)
public class FeedResult {

    @Element(name = "channel")
    private Channel mChannel;

    /**
     * Never null: a channel without items gives an empty list.
     */
    public List<NewsEntry> getList() {
        return mChannel.mItems != null ? mChannel.mItems : new ArrayList<NewsEntry>();
    }

    @Root(strict = false)
    static class Channel {
        @ElementList(entry = "item", inline = true, required = false)
        List<NewsEntry> mItems;
    }
}

// Stand-in for Firebase App Indexing (not served): an indexable item with its name, text and url.
package com.google.firebase.appindexing;

import com.google.firebase.appindexing.builders.IndexableBuilder;

public class Indexable {
    public final String name;
    public final String text;
    public final String url;

    public Indexable(String name, String text, String url) {
        this.name = name;
        this.text = text;
        this.url = url;
    }

    public static class Builder extends IndexableBuilder<Builder> {
    }
}

// Stand-in for Firebase App Indexing (not served): builds an Indexable.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Indexable;

public class IndexableBuilder<T extends IndexableBuilder<?>> {
    private String name;
    private String text;
    private String url;

    @SuppressWarnings("unchecked")
    public T setName(String name) {
        this.name = name;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setUrl(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    protected T setText(String text) {
        this.text = text;
        return (T) this;
    }

    public Indexable build() {
        return new Indexable(name, text, url);
    }
}

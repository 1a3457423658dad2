// Stand-in for Firebase App Indexing (not served): a note document with text.
package com.google.firebase.appindexing.builders;

public class NoteDigitalDocumentBuilder extends IndexableBuilder<NoteDigitalDocumentBuilder> {
    @Override
    public NoteDigitalDocumentBuilder setText(String text) {
        return super.setText(text);
    }
}

/*
 * Background service that, for every intent it handles, builds one note document with a fixed
 * name, text and address and submits it to the Firebase App Indexing index through
 * FirebaseAppIndex.update. Success is only logged.
 */
package meltania.reservationapp.commons;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

public class AppIndexingService extends IntentService{

    /**
     * IntentService uses this name for its worker thread, and onHandleIntent runs on that thread,
     * not the main thread.
     */
    public AppIndexingService() {
        super("AppIndexingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        ArrayList<com.google.firebase.appindexing.Indexable> indexQueue = new ArrayList<>();
        //app indexing
        indexQueue.add(com.google.firebase.appindexing.builders.Indexables.noteDigitalDocumentBuilder().setName("Sample Transit").setText("Sample")
                .setUrl("https://www.transit.example")
                .build());
        if(indexQueue.size()>0) {
            // toArray with a presized array fills and returns that same array, which is the form
            // update takes.
            com.google.firebase.appindexing.Indexable[] docs=indexQueue.toArray(new com.google.firebase.appindexing.Indexable[indexQueue.size()]);
            Log.d("IndexValuee",String.valueOf(indexQueue.size()));
            // The update runs asynchronously; the listeners attached below run when the returned
            // Task completes.
            Task<Void> task = com.google.firebase.appindexing.FirebaseAppIndex.getInstance().update(docs);
            task.addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.d("IndexValuee","success");
                }
            });
            task.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                @Override
                public void onFailure(Exception e) {

                }
            });

        }
    }
}

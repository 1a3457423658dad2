package meltania.reservationapp.commons;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.h.k;

import java.util.ArrayList;

public class AppIndexingService extends IntentService{

    public AppIndexingService() {
        super("AppIndexingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        ArrayList<com.google.firebase.appindexing.g> indexQueue = new ArrayList<>();
        //app indexing
        com.google.firebase.appindexing.a.d.a().b("Sample Transit").a("Sample")
                .c("https://www.transit.example")
                .a();
        if(indexQueue.size()>0) {
            com.google.firebase.appindexing.g[] docs=(com.google.firebase.appindexing.g[]) indexQueue.toArray(new com.google.firebase.appindexing.g[indexQueue.size()]);
            Log.d("IndexValuee",String.valueOf(indexQueue.size()));
            k<Void> task = com.google.firebase.appindexing.b.a().a(docs);
            task.a(new com.google.android.gms.h.g<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.d("IndexValuee","success");
                }
            });
            task.a(new com.google.android.gms.h.f() {
                @Override
                public void onFailure(Exception e) {

                }
            });

        }
    }
}

// Stand-in for Firebase App Indexing (not served): records the user actions that are in progress.
package com.google.firebase.appindexing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUserActions {
    private static final FirebaseUserActions instance = new FirebaseUserActions();
    private final List<Action> started = new ArrayList<>();

    public static FirebaseUserActions getInstance() {
        return instance;
    }

    /**
     * Records actions in memory only; Firebase logs them through Play services and has no
     * getStarted.
     */
    public Task<Void> start(Action action) {
        started.add(action);
        return Tasks.forResult(null);
    }

    public Task<Void> end(Action action) {
        started.remove(action);
        return Tasks.forResult(null);
    }

    public List<Action> getStarted() {
        return started;
    }
}

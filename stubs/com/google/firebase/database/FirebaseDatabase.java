// Stand-in for the Firebase Realtime Database client, which is not served here: one in-memory
// JSON tree in this process. Values are String, Long, Double, Boolean or a sorted map of
// children; value listeners get the current value and the new one after each change at, below or
// above their path, on the main thread, after the call that caused it has returned.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final Map<String, Object> mRoot = new TreeMap<>();

    private final List<Registration> mRegistrations = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    @SuppressWarnings("unchecked")
    Object read(List<String> path) {
        Object node = mRoot;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    /**
     * Writes data (null removes) at path, drops parents left empty and tells the related
     * listeners.
     */
    @SuppressWarnings("unchecked")
    void write(List<String> path, Object data) {
        List<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> node = mRoot;
        for (String key : path.subList(0, path.size() - 1)) {
            parents.add(node);
            Object child = node.get(key);
            if (!(child instanceof Map)) {
                child = new TreeMap<String, Object>();
                node.put(key, child);
            }
            node = (Map<String, Object>) child;
        }
        String last = path.get(path.size() - 1);
        if (data == null) {
            node.remove(last);
        } else {
            node.put(last, data);
        }
        for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
            node = parents.get(i);
            node.remove(path.get(i));
        }
        for (Registration registration : new ArrayList<>(mRegistrations)) {
            List<String> other = registration.mQuery.mPath;
            int common = Math.min(other.size(), path.size());
            if (other.subList(0, common).equals(path.subList(0, common))) {
                deliver(registration);
            }
        }
    }

    void listen(Query query, ValueEventListener listener) {
        Registration registration = new Registration(query, listener);
        mRegistrations.add(registration);
        deliver(registration);
    }

    void unlisten(Query query, ValueEventListener listener) {
        for (Registration registration : new ArrayList<>(mRegistrations)) {
            if (registration.mListener == listener && registration.mQuery.mPath.equals(query.mPath)) {
                mRegistrations.remove(registration);
            }
        }
    }

    private void deliver(final Registration registration) {
        final DataSnapshot snapshot = registration.mQuery.snapshot();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mRegistrations.contains(registration)) {
                    registration.mListener.onDataChange(snapshot);
                }
            }
        });
    }

    private static class Registration {
        final Query mQuery;
        final ValueEventListener mListener;

        Registration(Query query, ValueEventListener listener) {
            mQuery = query;
            mListener = listener;
        }
    }
}

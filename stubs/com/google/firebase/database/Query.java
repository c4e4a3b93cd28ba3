// Stand-in for the Firebase Realtime Database client (not served here): see FirebaseDatabase.
// Children are ordered by key, by one child's value or by their own value, with Firebase's type
// order (null, false, true, numbers, strings, objects) and the key breaking ties.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    private static final String KEY = "$key";
    private static final String VALUE = "$value";

    final FirebaseDatabase mDatabase;
    final List<String> mPath;
    private final String mOrderBy;
    private final String mEqualTo;

    Query(FirebaseDatabase database, List<String> path, String orderBy, String equalTo) {
        mDatabase = database;
        mPath = path;
        mOrderBy = orderBy;
        mEqualTo = equalTo;
    }

    /**
     * Replaces any earlier order silently, whereas the real client throws when two orderBy calls
     * are combined.
     */
    public Query orderByChild(String child) {
        return new Query(mDatabase, mPath, child, mEqualTo);
    }

    public Query orderByKey() {
        return new Query(mDatabase, mPath, KEY, mEqualTo);
    }

    public Query orderByValue() {
        return new Query(mDatabase, mPath, VALUE, mEqualTo);
    }

    public Query equalTo(String value) {
        return new Query(mDatabase, mPath, mOrderBy, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        mDatabase.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        mDatabase.unlisten(this, listener);
    }

    /**
     * A copy of the data here as it is now, its children in this query's order and filter.
     */
    @SuppressWarnings("unchecked")
    DataSnapshot snapshot() {
        Object value = copy(mDatabase.read(mPath));
        if (!(value instanceof Map)) {
            return new DataSnapshot(lastKey(), value);
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
            if (mEqualTo == null || mEqualTo.equals(orderValue(child))) {
                children.add(child);
            }
        }
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> first, Map.Entry<String, Object> second) {
                int order = compareValues(orderValue(first), orderValue(second));
                // Keys compare as plain strings here; the real client puts keys that parse as
                // 32-bit integers first, in numeric order.
                return order != 0 ? order : first.getKey().compareTo(second.getKey());
            }
        });
        Map<String, Object> ordered = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            ordered.put(child.getKey(), child.getValue());
        }
        return new DataSnapshot(lastKey(), ordered.isEmpty() ? null : ordered);
    }

    String lastKey() {
        return mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        // With no orderBy this falls back to key order; the real client's default is priority
        // order, which this stub does not keep.
        if (mOrderBy == null || KEY.equals(mOrderBy)) {
            return child.getKey();
        } else if (VALUE.equals(mOrderBy)) {
            return child.getValue();
        }
        return child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(mOrderBy) : null;
    }

    private static int compareValues(Object first, Object second) {
        int rank = Integer.compare(rank(first), rank(second));
        if (rank != 0) {
            return rank;
        } else if (first instanceof Number) {
            return Double.compare(((Number) first).doubleValue(), ((Number) second).doubleValue());
        } else if (first instanceof String) {
            return ((String) first).compareTo((String) second);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        } else if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        } else if (value instanceof Number) {
            return 3;
        } else if (value instanceof String) {
            return 4;
        }
        return 5;
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
            copy.put(child.getKey(), copy(child.getValue()));
        }
        return copy;
    }
}

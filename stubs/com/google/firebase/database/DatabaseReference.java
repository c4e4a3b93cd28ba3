// Stand-in for the Firebase Realtime Database client (not served here): see FirebaseDatabase.
// setValue stores an object as its bean properties (its getters), like the real client.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference extends Query {

    private static long sLastPushTime;
    private static int sPushCount;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null);
    }

    public DatabaseReference child(String path) {
        List<String> childPath = new ArrayList<>(mPath);
        // Keys are not validated; the real client throws on keys containing ".", "#", "$", "[" or
        // "]".
        childPath.addAll(Arrays.asList(path.split("/")));
        return new DatabaseReference(mDatabase, childPath);
    }

    public DatabaseReference getParent() {
        return mPath.isEmpty() ? null : new DatabaseReference(mDatabase, mPath.subList(0, mPath.size() - 1));
    }

    public String getKey() {
        return lastKey();
    }

    /**
     * A new child whose key sorts after every key pushed before it.
     */
    public DatabaseReference push() {
        long now = System.currentTimeMillis();
        sPushCount = now == sLastPushTime ? sPushCount + 1 : 0;
        sLastPushTime = now;
        // Keys are a dash, 13 decimal digits of milliseconds and a 6-digit counter, unlike the
        // client's 20-character push ids.
        return child(String.format("-%013d%06d", now, sPushCount));
    }

    public Task<Void> setValue(Object value) {
        return write(toData(value));
    }

    public Task<Void> removeValue() {
        return write(null);
    }

    private Task<Void> write(Object data) {
        mDatabase.write(mPath, data);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        // The task completes at once, while the real client completes it after the server confirms
        // the write.
        source.setResult(null);
        return source.getTask();
    }

    private static Object toData(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Double) {
            return value;
        } else if (value instanceof Float) {
            return ((Float) value).doubleValue();
        } else if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> data = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(data, String.valueOf(entry.getKey()), toData(entry.getValue()));
            }
            return data.isEmpty() ? null : data;
        }
        // Reads only getters; the real client also reads public fields.
        for (Method getter : value.getClass().getMethods()) {
            String name = getter.getName();
            int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
            if (prefix > 0 && name.length() > prefix && getter.getParameterTypes().length == 0
                    && !Modifier.isStatic(getter.getModifiers()) && getter.getDeclaringClass() != Object.class) {
                try {
                    String property = Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
                    putChild(data, property, toData(getter.invoke(value)));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("Cannot read " + name + " of " + value, e);
                }
            }
        }
        return data.isEmpty() ? null : data;
    }

    private static void putChild(Map<String, Object> data, String key, Object child) {
        if (child != null) {
            data.put(key, child);
        }
    }
}

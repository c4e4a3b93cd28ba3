// Stand-in for the Firebase Realtime Database client (not served here): see FirebaseDatabase.
// getValue(Class) fills a bean through its no-argument constructor and its setters.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String mKey;
    private final Object mValue;

    DataSnapshot(String key, Object value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public Object getValue() {
        return mValue;
    }

    public <T> T getValue(Class<T> valueClass) {
        return valueClass.cast(convert(mValue, valueClass));
    }

    public long getChildrenCount() {
        return mValue instanceof Map ? ((Map<?, ?>) mValue).size() : 0;
    }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (mValue instanceof Map) {
            for (Map.Entry<String, Object> child : ((Map<String, Object>) mValue).entrySet()) {
                children.add(new DataSnapshot(child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + mKey + ", value = " + mValue + " }";
    }

    private static Object convert(Object data, Class<?> type) {
        if (data == null) {
            return null;
        } else if (type == long.class || type == Long.class) {
            return ((Number) data).longValue();
        } else if (type == int.class || type == Integer.class) {
            return ((Number) data).intValue();
        } else if (type == double.class || type == Double.class) {
            return ((Number) data).doubleValue();
        } else if (type == boolean.class || type.isInstance(data)) {
            return data;
        }
        // Fills beans only through setters; the real client also fills public fields.
        try {
            Object bean = type.getConstructor().newInstance();
            for (Map.Entry<?, ?> property : ((Map<?, ?>) data).entrySet()) {
                String name = (String) property.getKey();
                String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                for (Method setter : type.getMethods()) {
                    if (setter.getName().equals(setterName) && setter.getParameterTypes().length == 1) {
                        setter.invoke(bean, convert(property.getValue(), setter.getParameterTypes()[0]));
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException | ClassCastException e) {
            // The real client reports conversion failures as DatabaseException, not
            // IllegalArgumentException.
            throw new IllegalArgumentException("Cannot convert " + data + " to " + type.getName(), e);
        }
    }
}

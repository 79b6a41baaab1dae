/*
 * A Gson factory that serializes a polymorphic base type by a string label. registerSubtype fills
 * two maps, label to class and class to label. create builds the base type's adapter from one
 * delegate adapter per registered subtype. Reading parses the object into a tree, looks up the
 * label field and hands the whole tree to that subtype's delegate. Writing picks the delegate by
 * the value's exact runtime class and adds the label when the delegate's output lacks it. The
 * delegates are collected once, when create runs, so subtypes registered after Gson first builds
 * the base adapter are not covered.
 */
package com.miui.aod.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes a base type as the subtype that a label field of the JSON object names. The label field
 * stays in the object, so a subtype that holds it as a field reads it back too.
 */
public final class RuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {
    private final Class<?> mBaseType;
    private final String mTypeFieldName;
    private final Map<String, Class<?>> mLabelToSubtype = new LinkedHashMap<>();
    private final Map<Class<?>, String> mSubtypeToLabel = new LinkedHashMap<>();

    private RuntimeTypeAdapterFactory(Class<?> baseType, String typeFieldName) {
        mBaseType = baseType;
        mTypeFieldName = typeFieldName;
    }

    public static <T> RuntimeTypeAdapterFactory<T> of(Class<T> baseType, String typeFieldName) {
        return new RuntimeTypeAdapterFactory<>(baseType, typeFieldName);
    }

    public RuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> type, String label) {
        // Nulls are ignored without error, and so is a label that is already taken; the first
        // class keeps that label.
        if (type == null || label == null || mLabelToSubtype.containsKey(label)) {
            return this;
        }
        mLabelToSubtype.put(label, type);
        mSubtypeToLabel.put(type, label);
        return this;
    }

    @Override
    public <R> TypeAdapter<R> create(Gson gson, TypeToken<R> type) {
        // Only the exact base class matches; for any other type this returns null, so Gson asks
        // the remaining factories.
        if (type.getRawType() != mBaseType) {
            return null;
        }
        final Map<String, TypeAdapter<?>> byLabel = new LinkedHashMap<>();
        final Map<Class<?>, TypeAdapter<?>> byType = new LinkedHashMap<>();
        for (Map.Entry<String, Class<?>> entry : mLabelToSubtype.entrySet()) {
            // getDelegateAdapter skips this factory, so each subtype's adapter comes from the
            // factories after it instead of recursing back into this one.
            TypeAdapter<?> delegate = gson.getDelegateAdapter(this, TypeToken.get(entry.getValue()));
            byLabel.put(entry.getKey(), delegate);
            byType.put(entry.getValue(), delegate);
        }
        return new TypeAdapter<R>() {
            @Override
            public R read(JsonReader in) throws IOException {
                JsonElement element = Streams.parse(in);
                if (element.isJsonNull()) {
                    return null;
                }
                // getAsJsonObject throws IllegalStateException when the element is an array or a
                // primitive.
                JsonElement label = element.getAsJsonObject().get(mTypeFieldName);
                if (label == null) {
                    throw new JsonParseException("no " + mTypeFieldName + " in " + element);
                }
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) byLabel.get(label.getAsString());
                if (delegate == null) {
                    throw new JsonParseException("unregistered " + mTypeFieldName + ": " + label.getAsString());
                }
                // The tree still holds the label field; the delegate ignores it unless the subtype
                // declares a field of that name.
                return delegate.fromJsonTree(element);
            }

            @Override
            public void write(JsonWriter out, R value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                // The lookup uses the exact class, so an unregistered subclass of a registered
                // subtype finds no delegate and throws below.
                Class<?> srcType = value.getClass();
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) byType.get(srcType);
                String label = mSubtypeToLabel.get(srcType);
                if (delegate == null) {
                    throw new JsonParseException("unregistered subtype " + srcType.getName());
                }
                JsonObject object = delegate.toJsonTree(value).getAsJsonObject();
                // When the subtype already writes the label field itself, its value is kept, even
                // if it differs from the registered label.
                if (!object.has(mTypeFieldName)) {
                    object.add(mTypeFieldName, new JsonPrimitive(label));
                }
                Streams.write(object, out);
            }
        }.nullSafe();
    }
}

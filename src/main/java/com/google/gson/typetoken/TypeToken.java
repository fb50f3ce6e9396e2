/*
 * Turns a generic Java type into a runtime value that can be compared. A subclass can carry the
 * type as its type argument through the protected constructor, or a factory method can pass a
 * `Type` in. Both paths canonicalize the type, work out its raw class and cache its hash once, and
 * all three fields are final. Equality and hashing depend only on the canonical type.
 */
package com.google.gson.typetoken;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
    final Type type;
    final Class<? super T> rawType;
    final int cachedHash;

    protected TypeToken() {
        // The type comes from the subclass's generic superclass. For example, `new
        // TypeToken<List<String>>(){}` captures `List<String>`.
        this.type = TypeToken.captureSuperclassType(this.getClass());
        this.rawType = (Class<? super T>)$Gson$Types.getRawType(this.type);
        this.cachedHash = this.type.hashCode();
    }

    TypeToken(Type type) {
        $Gson$Preconditions.checkNotNull(type);
        // Canonicalizing here lets tokens built from equivalent `Type` objects compare equal.
        this.type = $Gson$Types.canonicalize((Type)type);
        this.rawType = (Class<? super T>)$Gson$Types.getRawType(this.type);
        this.cachedHash = this.type.hashCode();
    }

    public static <T> TypeToken<T> fromClass(Class<T> type) {
        return new TypeToken<T>(type);
    }

    public static TypeToken<?> fromType(Type type) {
        return new TypeToken<Object>(type);
    }

    public static TypeToken<?> fromParameterized(Type rawType, Type ... args) {
        // The owner is null, so the result is a top-level parameterized type such as `Map<String,
        // Integer>` built from `Map.class` and two argument types.
        return new TypeToken<Object>($Gson$Types.newParameterizedTypeWithOwner(null, rawType, args));
    }

    static Type captureSuperclassType(Class<?> o) {
        Type superType = o.getGenericSuperclass();
        if (superType instanceof Class) {
            // Thrown when the subclass extends a raw `TypeToken`, because there is then no type
            // argument to read.
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType)superType;
        // Only the first type argument is taken, which is `T`.
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    public final Class<? super T> getRawType() {
        return this.rawType;
    }

    @Override
    public final boolean equals(Object o) {
        // Compares the canonical types structurally, so tokens made by different constructors can
        // still be equal.
        return o instanceof TypeToken && $Gson$Types.equals(this.type, ((TypeToken)o).type);
    }

    public final Type getType() {
        return this.type;
    }

    @Override
    public final int hashCode() {
        return this.cachedHash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }
}

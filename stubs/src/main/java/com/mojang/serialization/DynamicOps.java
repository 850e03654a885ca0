// Stand-in for DataFixerUpper's DynamicOps (a data format codecs read and write), written from
// this project's callers (stub host): only the map and string operations the codecs here use.
package com.mojang.serialization;

public interface DynamicOps<T> {
    T createString(String value);

    T createInt(int value);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    T emptyMap();

    DataResult<T> get(T input, String key);

    T set(T input, String key, T value);
}

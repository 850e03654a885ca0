// Stand-in for Mojang authlib's GameProfileRepository, written from this project's callers.
package com.mojang.authlib;

public interface GameProfileRepository {
    void findProfilesByNames(String[] names, ProfileLookupCallback callback);
}

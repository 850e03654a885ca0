// Stand-in for Mojang authlib's ProfileLookupCallback, written from this project's callers.
package com.mojang.authlib;

public interface ProfileLookupCallback {
    void onProfileLookupSucceeded(GameProfile profile);

    void onProfileLookupFailed(String profileName, Exception exception);
}

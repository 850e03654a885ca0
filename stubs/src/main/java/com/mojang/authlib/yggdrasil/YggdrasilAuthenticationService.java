// Stand-in for Mojang authlib's YggdrasilAuthenticationService, written from this project's
// callers (stub host). There is no network here: the profile repository answers every lookup as
// failed, synchronously.
package com.mojang.authlib.yggdrasil;

import com.mojang.authlib.GameProfileRepository;

import java.net.Proxy;

public class YggdrasilAuthenticationService {
    public YggdrasilAuthenticationService(Proxy proxy) {
    }

    public GameProfileRepository createProfileRepository() {
        return (names, callback) -> {
            for (String name : names)
                callback.onProfileLookupFailed(name, new java.io.IOException("No profile service (offline)"));
        };
    }
}

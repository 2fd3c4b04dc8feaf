/*
 * Replacement for Realm (io.realm, 0.8x API), written for this app from its callers: the
 * configuration naming a realm. Realms here live in memory, one per name.
 */
package io.realm;

import android.content.Context;

public class RealmConfiguration {
    private final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    public static class Builder {
        private String name = "default.realm";

        public Builder(Context context) {
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}

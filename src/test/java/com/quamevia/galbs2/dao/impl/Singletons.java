package com.quamevia.galbs2.dao.impl;

import java.lang.reflect.Field;

/**
 * Robolectric starts GalbsApplication, with a new galbs.db and session, for each test, while the
 * DaoImpl singletons are static: forget the lazily made ones so that each test reaches its own
 * session.
 */
final class Singletons {

    private Singletons() {
    }

    static void forget(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}

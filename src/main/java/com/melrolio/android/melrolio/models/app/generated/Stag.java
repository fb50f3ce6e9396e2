/*
 * Routes Gson adapter requests to one of three per-package factories, chosen by the package of the
 * requested class. create takes the package from the class name, and getSubFactory maps that
 * package to a slot. The factory for each slot is built on first use and cached in
 * typeAdapterFactoryArray. The map from package to slot fills in a fixed order (distributions,
 * license, lockout), one entry per probe, so a later lookup resumes where the last one stopped.
 * Both fields are touched only under the factory's own lock, which getSubFactory takes.
 */
package com.melrolio.android.melrolio.models.app.generated;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class Stag {
    public static class Factory implements TypeAdapterFactory {
        /**
         * Maps a package name to its slot in typeAdapterFactoryArray. Its size also counts how
         * many of the three known packages have been probed so far, and getSubFactory uses that
         * count as the switch position to resume from.
         */
        private final HashMap<String, Integer> packageToIndexMap = new HashMap<>(3);
        /**
         * Warning: Should only be accessed/modified inside of a synchronized(this) block
         */
        private final TypeAdapterFactory[] typeAdapterFactoryArray = new TypeAdapterFactory[3];

        @Override
        public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> aType) {
            Class<?> cls = aType.getRawType();
            final String classPackage = getPackageName(cls);
            // A class in the default package has no dot in its name and so no package, and no
            // sub-factory can match it.
            if(classPackage == null) {
                return null;
            }
            final TypeAdapterFactory subFactory = getSubFactory(classPackage);
            return subFactory != null ? subFactory.create(gson, aType) : null;
        }

        /**
         * Example: on a first request for a lockout class the map is empty, so case 0 registers
         * the distributions package as slot 0 and misses. It falls through to case 1, which
         * registers license as slot 1 and misses. Case 2 then registers lockout as slot 2,
         * matches, and builds that factory. A later license request finds slot 1 in the map at
         * once. Once all three are registered, an unknown package hits no case and gets null.
         */
        private synchronized TypeAdapterFactory getSubFactory(final String classPackage) {
            Integer index = packageToIndexMap.get(classPackage);
            TypeAdapterFactory typeAdapterFactory;
            if (index != null) {
                return getTypeAdapterFactory(index);
            } else {
                // Registers packages in order until the requested one is found
                switch(packageToIndexMap.size()) {
                    // The cases have no break, so a miss at one slot falls through to register the
                    // next one, starting from the first slot not yet registered.
                    case 0:
                        typeAdapterFactory = getTypeAdapterFactory(com.melrolio.android.melrolio.models.distributions.SecurityDistribution.class, classPackage, 0);
                        if(typeAdapterFactory != null) {
                            return typeAdapterFactory;
                        }
                    case 1:
                        typeAdapterFactory = getTypeAdapterFactory(com.melrolio.android.melrolio.models.license.ApplicationLicenses.class, classPackage, 1);
                        if(typeAdapterFactory != null) {
                            return typeAdapterFactory;
                        }
                    case 2:
                        typeAdapterFactory = getTypeAdapterFactory(com.melrolio.android.melrolio.models.lockout.DatedAppLockout.class, classPackage, 2);
                        if(typeAdapterFactory != null) {
                            return typeAdapterFactory;
                        }
                }
            }
            return null;
        }

        /**
         * Records the package of cls under index whether or not it matches, so every probe grows
         * the map by one. The slot's factory is returned only when that package equals
         * expectedPackage.
         */
        private TypeAdapterFactory getTypeAdapterFactory(final Class<?> cls, final String expectedPackage, final int index) {
            final String classPackage = getPackageName(cls);
            packageToIndexMap.put(classPackage, index);
            if(expectedPackage.equals(classPackage)) {
                return getTypeAdapterFactory(index);
            }
            return null;
        }

        /**
         * Builds the factory for a slot on first use and stores it for reuse. This runs only under
         * the lock that getSubFactory takes, which the warning on the array requires.
         */
        private TypeAdapterFactory getTypeAdapterFactory(final int index) {
            TypeAdapterFactory typeAdapterFactory = typeAdapterFactoryArray[index];
            if (typeAdapterFactory == null) {
                typeAdapterFactory = createTypeAdapterFactory(index);
                typeAdapterFactoryArray[index] = typeAdapterFactory;
            }
            return typeAdapterFactory;
        }

        /**
         * Keeps everything before the last dot of the binary name, so a.b.C gives a.b. A nested
         * class a.b.C$D also gives a.b, because '$' is not a dot.
         */
        private static <T> String getPackageName(final Class<T> cls) {
            String className = cls.getName();
            int index = className.lastIndexOf('.');
            if(index == -1) {
                return null;
            }
            return className.substring(0, index);
        }

        /**
         * Slot numbers must match the order in getSubFactory: 0 distributions, 1 license, 2
         * lockout. Any other index yields null.
         */
        private static TypeAdapterFactory createTypeAdapterFactory(final int index) {
            TypeAdapterFactory t = null;
            switch(index) {
                case 0:
                    t = new com.melrolio.android.melrolio.models.distributions.StagFactory();
                    break;
                case 1:
                    t = new com.melrolio.android.melrolio.models.license.StagFactory();
                    break;
                case 2:
                    t = new com.melrolio.android.melrolio.models.lockout.StagFactory();
                    break;
                default:
                    break;
            }
            return t;
        }
    }
}

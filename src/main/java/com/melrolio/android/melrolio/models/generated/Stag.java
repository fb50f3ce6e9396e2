/*
 * Routes each Gson adapter request to a sub-factory chosen by the package name of the requested
 * class. The outer create works out the package, and getSubFactory turns it into an index through
 * packageToIndexMap, which fills up lazily as a side effect of a fall-through switch. The index
 * then selects a sub-factory that is built once and kept in typeAdapterFactoryArray. The map, the
 * array and the switch in createTypeAdapterFactory share the same 28 indices, so each index must
 * name the same package in all three places. Types whose package is not listed get no adapter, and
 * Gson falls back to its other factories.
 */
package com.melrolio.android.melrolio.models.generated;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.melrolio.android.melrolio.models.JwtPayload;
import com.melrolio.android.melrolio.models.authentication.AuthDevice;
import com.melrolio.android.melrolio.models.authentication.auth0.RevokeRefreshBody;
import com.melrolio.android.melrolio.models.ccmp.LoginUserInfo;
import com.melrolio.android.melrolio.models.ccmp.document.DocumentPatch;
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision;
import com.melrolio.android.melrolio.models.ccmp.favorite.Favorite;
import com.melrolio.android.melrolio.models.ccmp.file.CCMPFile;
import com.melrolio.android.melrolio.models.ccmp.folder.FolderSourceMetaData;
import com.melrolio.android.melrolio.models.ccmp.group.LinkableCCMPObject;
import com.melrolio.android.melrolio.models.ccmp.standards.StandardsNode;
import com.melrolio.android.melrolio.models.ccmp.task.Task;
import com.melrolio.android.melrolio.models.ccmp.test.DocumentRevisionBody;
import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerChoice;
import com.melrolio.android.melrolio.models.ccmp.test.question.Asset;
import com.melrolio.android.melrolio.models.ccmp.test.submission.Submission;
import com.melrolio.android.melrolio.models.ccmp.test.test.TestPreview;
import com.melrolio.android.melrolio.models.ccmp.user.AuthUser;
import com.melrolio.android.melrolio.models.contenthubinvitations.Invitation;
import com.melrolio.android.melrolio.models.distribution.DistributionSubject;
import com.melrolio.android.melrolio.models.response.ResponseListWrapper;
import com.melrolio.android.melrolio.models.search.SearchResult;
import com.melrolio.android.melrolio.models.security.Security;
import com.melrolio.android.melrolio.models.site.License;
import com.melrolio.android.melrolio.models.site.settings.SiteUserSettings;
import com.melrolio.android.melrolio.models.storageprovider.ContentLink;
import com.melrolio.android.melrolio.models.storageprovider.body.CreateFileLinkBody;
import com.melrolio.android.melrolio.models.suggestion.SuggestionResponse;

import java.util.HashMap;

/**
 * This class will provide a single point of registration for all TypeAdapters in this project.<br>
 * This is how it will work:
 * <ol><li>Factory instance will be used as the {@link TypeAdapterFactory} for the Gson instance.</li>
 * <li>The TypeToken passed to the factory's create method will be used to extract the type in its raw form
 * (returned from {@link TypeToken#getRawType()}).</li>
 * <li>A pure string parsing routine will parse this to get the package name of the class.</li>
 * <li>This package name will be taken to determine which "sub-factory" to delegate the {@code create} call to.</li>
 * <li>Package names are registered lazily in a switch block; if the package is not known, no adapter is returned.</li>
 * <li>Sub-factories are created on first use and cached.</li></ol>
 */
public final class Stag {

    /**
     * Both fields are per instance, so each Factory repeats the lazy registration and builds its
     * own sub-factories; two instances share neither the map nor the cached factories.
     */
    public static class Factory implements TypeAdapterFactory {

        /**
         * Will store entries of (package name, Index to typeAdapterFactoryArray)
         */
        private final HashMap<String, Integer> packageToIndexMap = new HashMap<>(28);

        /**
         * Slot i caches the sub-factory built by createTypeAdapterFactory(i), and a null slot
         * means it is not built yet. The length 28, like the map's initial capacity, matches the
         * 28 cases in both switches.
         */
        private final TypeAdapterFactory[] typeAdapterFactoryArray = new TypeAdapterFactory[28];

        /**
         * Maps an index to a new sub-factory for one package. The pairing must agree with
         * getSubFactory, where the same index is bound to a class from that package: for example,
         * 4 is SearchResult's package there and the search factory here. Indices outside 0 to 27
         * yield null. It is called only through getTypeAdapterFactory(int), which caches the
         * result.
         */
        private static TypeAdapterFactory createTypeAdapterFactory(final int index) {
            final TypeAdapterFactory instance;
            switch (index) {
                case 0:
                    instance = new com.melrolio.android.melrolio.models.contenthubinvitations.StagFactory();
                    break;
                case 1:
                    instance = new com.melrolio.android.melrolio.models.distribution.StagFactory();
                    break;
                case 2:
                    instance = new com.melrolio.android.melrolio.models.storageprovider.StagFactory();
                    break;
                case 3:
                    instance = new com.melrolio.android.melrolio.models.storageprovider.body.StagFactory();
                    break;
                case 4:
                    instance = new com.melrolio.android.melrolio.models.search.StagFactory();
                    break;
                case 5:
                    instance = new com.melrolio.android.melrolio.models.security.StagFactory();
                    break;
                case 6:
                    instance = new com.melrolio.android.melrolio.models.ccmp.group.StagFactory();
                    break;
                case 7:
                    instance = new com.melrolio.android.melrolio.models.ccmp.standards.StagFactory();
                    break;
                case 8:
                    instance = new com.melrolio.android.melrolio.models.ccmp.favorite.StagFactory();
                    break;
                case 9:
                    instance = new com.melrolio.android.melrolio.models.ccmp.file.StagFactory();
                    break;
                case 10:
                    instance = new com.melrolio.android.melrolio.models.ccmp.document.StagFactory();
                    break;
                case 11:
                    instance = new com.melrolio.android.melrolio.models.ccmp.document.revision.StagFactory();
                    break;
                case 12:
                    instance = new com.melrolio.android.melrolio.models.ccmp.test.test.StagFactory();
                    break;
                case 13:
                    instance = new com.melrolio.android.melrolio.models.ccmp.test.submission.StagFactory();
                    break;
                case 14:
                    instance = new com.melrolio.android.melrolio.models.ccmp.test.question.StagFactory();
                    break;
                case 15:
                    instance = new com.melrolio.android.melrolio.models.ccmp.test.answer.StagFactory();
                    break;
                case 16:
                    instance = new com.melrolio.android.melrolio.models.ccmp.test.StagFactory();
                    break;
                case 17:
                    instance = new com.melrolio.android.melrolio.models.ccmp.folder.StagFactory();
                    break;
                case 18:
                    instance = new com.melrolio.android.melrolio.models.ccmp.task.StagFactory();
                    break;
                case 19:
                    instance = new com.melrolio.android.melrolio.models.ccmp.user.StagFactory();
                    break;
                case 20:
                    instance = new com.melrolio.android.melrolio.models.ccmp.StagFactory();
                    break;
                case 21:
                    instance = new com.melrolio.android.melrolio.models.suggestion.StagFactory();
                    break;
                case 22:
                    instance = new com.melrolio.android.melrolio.models.response.StagFactory();
                    break;
                case 23:
                    instance = new com.melrolio.android.melrolio.models.site.settings.StagFactory();
                    break;
                case 24:
                    instance = new com.melrolio.android.melrolio.models.site.StagFactory();
                    break;
                case 25:
                    instance = new com.melrolio.android.melrolio.models.authentication.StagFactory();
                    break;
                case 26:
                    instance = new com.melrolio.android.melrolio.models.authentication.auth0.StagFactory();
                    break;
                case 27:
                    instance = new com.melrolio.android.melrolio.models.StagFactory();
                    break;
                default:
                    instance = null;
            }
            return instance;
        }

        /**
         * Cuts the binary class name at its last dot. A nested class a.b.Outer$Inner therefore
         * gives a.b, because the dollar part leaves with the simple name. A name with no dot, such
         * as a primitive like int or a class in the default package, gives null. An array class
         * named like [Lcom.x.Foo; gives [Lcom.x, which matches no listed package.
         */
        private static <T> String getPackageName(final Class<T> clazz) {
            String className = clazz.getName();
            final int lastDotIndex = className.lastIndexOf('.');
            final String packageName;
            if (lastDotIndex == -1) {
                packageName = null;
            } else {
                packageName = className.substring(0, lastDotIndex);
            }

            return packageName;
        }

        /**
         * Given the package name, this method will try to get the associated "sub factory"
         *
         * @param packageName package of raw model inside TypeToken.
         * @return a TypeAdapterFactory to handle this package's TypeAdapters, null for unsupported models
         */
        private synchronized TypeAdapterFactory getSubFactory(final String packageName) {
            final TypeAdapterFactory subFactory;
            // Any package seen before resolves here straight to its cached sub-factory, without
            // entering the switch. This includes packages that only passed by during an earlier
            // search for another package.
            final Integer index = this.packageToIndexMap.get(packageName);
            if (index != null) {
                subFactory = this.getTypeAdapterFactory(index);
            } else {
                // The cases have no break. A search starts at the case equal to the map's current
                // size and falls through the cases after it, each one registering its class's
                // package under its index, until one matches. The size works as a resume point
                // because each case adds exactly one new key, which holds because the 28 listed
                // classes lie in 28 distinct packages. Example: the first lookup for the search
                // package runs cases 0 to 4, registers five packages and returns index 4; a later
                // lookup for the favorite package resumes at case 5 and stops at 8.
                switch (this.packageToIndexMap.size()) {
                    case 0: {
                        TypeAdapterFactory factory = this.getTypeAdapterFactory(Invitation.class, packageName, 0);
                        if (factory != null) {
                            // Returning early leaves the map filled only up to this index, so the
                            // next unknown package resumes at the case after it.
                            return factory;
                        }
                    }
                    case 1: {
                        TypeAdapterFactory factory = this.getTypeAdapterFactory(DistributionSubject.class, packageName, 1);
                        if (factory != null) {
                            return factory;
                        }
                    }
                    case 2: {
                        TypeAdapterFactory factory = this.getTypeAdapterFactory(ContentLink.class, packageName, 2);
                        if (factory != null) {
                            return factory;
                        }
                    }
                    case 3: {
                        TypeAdapterFactory factory = this.getTypeAdapterFactory(CreateFileLinkBody.class, packageName, 3);
                        if (factory != null) {
                            return factory;
                        }
                    }
                    case 4: {
                        TypeAdapterFactory factory = this.getTypeAdapterFactory(SearchResult.class, packageName, 4);
                        if (factory != null) {
                            return factory;
                        }
                    }
                    case 5: {
                        TypeAdapterFactory factory = this.getTypeAdapterFactory(Security.class, packageName, 5);
                        if (factory != null) {
                            return factory;
                        }
                    }
                    case 6: {
                        TypeAdapterFactory factory = this.getTypeAdapterFactory(LinkableCCMPObject.class, packageName, 6);
                        if (factory != null) {
                            return factory;
                        }
                    }
                    case 7: {
                        TypeAdapterFactory factory = this.getTypeAdapterFactory(StandardsNode.class, packageName, 7);
                        if (factory != null) {
                            return factory;
                        }
                    }
                    case 8: {
                        TypeAdapterFactory factory = this.getTypeAdapterFactory(Favorite.class, packageName, 8);
                        if (factory != null) {
                            return factory;
                        }
                    }
                    case 9: {
                        TypeAdapterFactory factory = this.getTypeAdapterFactory(CCMPFile.class, packageName, 9);
                        if (factory != null) {
                            return factory;
                        }
                    }
                    case 10: {
                        TypeAdapterFactory factory = this.getTypeAdapterFactory(DocumentPatch.class, packageName, 10);
                        if (factory != null) {
                            return factory;
                        }
                    }
                    case 11: {
                        TypeAdapterFactory factory = this.getTypeAdapterFactory(DocumentRevision.class, packageName, 11);
                        if (factory != null) {
                            return factory;
                        }
                    }
                    case 12: {
                        TypeAdapterFactory factory = this.getTypeAdapterFactory(TestPreview.class, packageName, 12);
                        if (factory != null) {
                            return factory;
                        }
                    }
                    case 13: {
                        TypeAdapterFactory factory = this.getTypeAdapterFactory(Submission.class, packageName, 13);
                        if (factory != null) {
                            return factory;
                        }
                    }
                    case 14: {
                        TypeAdapterFactory factory = this.getTypeAdapterFactory(Asset.class, packageName, 14);
                        if (factory != null) {
                            return factory;
                        }
                    }
                    case 15: {
                        TypeAdapterFactory factory = this.getTypeAdapterFactory(AnswerChoice.class, packageName, 15);
                        if (factory != null) {
                            return factory;
                        }
                    }
                    case 16: {
                        TypeAdapterFactory factory = this.getTypeAdapterFactory(DocumentRevisionBody.class, packageName, 16);
                        if (factory != null) {
                            return factory;
                        }
                    }
                    case 17: {
                        TypeAdapterFactory factory = this.getTypeAdapterFactory(FolderSourceMetaData.class, packageName, 17);
                        if (factory != null) {
                            return factory;
                        }
                    }
                    case 18: {
                        TypeAdapterFactory factory = this.getTypeAdapterFactory(Task.class, packageName, 18);
                        if (factory != null) {
                            return factory;
                        }
                    }
                    case 19: {
                        TypeAdapterFactory factory = this.getTypeAdapterFactory(AuthUser.class, packageName, 19);
                        if (factory != null) {
                            return factory;
                        }
                    }
                    case 20: {
                        TypeAdapterFactory factory = this.getTypeAdapterFactory(LoginUserInfo.class, packageName, 20);
                        if (factory != null) {
                            return factory;
                        }
                    }
                    case 21: {
                        TypeAdapterFactory factory = this.getTypeAdapterFactory(SuggestionResponse.class, packageName, 21);
                        if (factory != null) {
                            return factory;
                        }
                    }
                    case 22: {
                        TypeAdapterFactory factory = this.getTypeAdapterFactory(ResponseListWrapper.class, packageName, 22);
                        if (factory != null) {
                            return factory;
                        }
                    }
                    case 23: {
                        TypeAdapterFactory factory = this.getTypeAdapterFactory(SiteUserSettings.class, packageName, 23);
                        if (factory != null) {
                            return factory;
                        }
                    }
                    case 24: {
                        TypeAdapterFactory factory = this.getTypeAdapterFactory(License.class, packageName, 24);
                        if (factory != null) {
                            return factory;
                        }
                    }
                    case 25: {
                        TypeAdapterFactory factory = this.getTypeAdapterFactory(AuthDevice.class, packageName, 25);
                        if (factory != null) {
                            return factory;
                        }
                    }
                    case 26: {
                        TypeAdapterFactory factory = this.getTypeAdapterFactory(RevokeRefreshBody.class, packageName, 26);
                        if (factory != null) {
                            return factory;
                        }
                    }
                    case 27: {
                        // Matching compares whole package strings, so this root models package
                        // never matches a type from a subpackage such as models.ccmp, whatever the
                        // order of the cases.
                        TypeAdapterFactory factory = this.getTypeAdapterFactory(JwtPayload.class, packageName, 27);
                        if (factory != null) {
                            return factory;
                        }
                    }
                    // Reached only when nothing matched. By then all 28 packages are registered
                    // and the map size is 28, so any later unlisted package, such as java.util for
                    // a raw List, lands here at once without registering anything.
                    default:
                        subFactory = null;
                }
            }

            // Only the map-hit path and the default branch reach this return, because a match
            // inside the switch returns early.
            return subFactory;
        }

        /**
         * Returns the factory at the given index, creating and caching it on first use.
         *
         * @param index - index into a list of factories
         * @return cached instance
         */
        private TypeAdapterFactory getTypeAdapterFactory(final int index) {
            TypeAdapterFactory typeAdapterFactory = this.typeAdapterFactoryArray[index];
            // Builds the sub-factory on its first request and stores it, so each index yields one
            // instance per Factory. Neither this method nor the map has a lock of its own. Both
            // are reached only from the synchronized getSubFactory, so this check-then-store
            // cannot run twice at the same time.
            if (typeAdapterFactory == null) {
                typeAdapterFactory = createTypeAdapterFactory(index);
                this.typeAdapterFactoryArray[index] = typeAdapterFactory;
            }

            return typeAdapterFactory;
        }

        /**
         * Resolves the adapter in three steps: package name, then sub-factory, then the
         * sub-factory's own create. It returns null when the raw type has no package, when the
         * package is not listed, or when the sub-factory has no adapter for this particular class.
         */
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> tt) {
            final TypeAdapter<T> adapter;

            // Only the raw class counts, so List<Task> is looked up under java.util.List's package
            // and gets no adapter from here.
            final String packageName = getPackageName(tt.getRawType());
            // A type with no package returns here without taking the lock or touching the map.
            if (packageName == null) {
                adapter = null;
            } else {

                // The lock is held only while the sub-factory is resolved; the sub-factory's
                // create at the next step runs outside it.
                final TypeAdapterFactory subFactory = this.getSubFactory(packageName);
                if (subFactory != null) {
                    // A sub-factory that exists can still return null for classes of its package
                    // that it has no adapter for.
                    adapter = subFactory.create(gson, tt);
                } else {
                    adapter = null;
                }
            }

            return adapter;
        }

        /**
         * Registers the given class's package under this index, then hands back that index's
         * sub-factory only if the package equals the requested one. Otherwise it returns null, so
         * the switch falls through to the next case.
         */
        private TypeAdapterFactory getTypeAdapterFactory(final Class<?> clazz,
                                                         final String expectedPackageName,
                                                         final int index) {
            final String currentPackageName = getPackageName(clazz);
            // The put happens before the comparison and even when the packages differ. This is
            // what lets a later lookup for a package passed over here find it in the map instead
            // of the switch.
            this.packageToIndexMap.put(currentPackageName, index);
            // expectedPackageName is never null here, because create returns before getSubFactory
            // whenever the package is null.
            if (expectedPackageName.equals(currentPackageName)) {
                return this.getTypeAdapterFactory(index);
            } else {
                return null;
            }
        }
    }
}

/*
 * Immutable pair of library name and version; create returns a LibraryVersionImpl.
 */
package app.version;

import javax.annotation.Nonnull;

abstract class LibraryVersion {
    static LibraryVersion create(final String libraryName, final String version) {
        return new LibraryVersionImpl(libraryName, version);
    }

    @Nonnull
    public abstract String getLibraryName();

    @Nonnull
    public abstract String getVersion();
}

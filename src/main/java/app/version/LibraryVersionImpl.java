/*
 * Value class holding a library name and a version, both required to be non-null. Equality accepts
 * any LibraryVersion whose name and version are equal, and hashCode mixes both strings so that
 * equal values hash alike. This lets these objects behave correctly in hash sets such as the one
 * in LibraryVersionRegistry.
 */
package app.version;

import javax.annotation.Nonnull;

final class LibraryVersionImpl extends LibraryVersion {
    private final String libraryName;
    private final String version;

    LibraryVersionImpl(final String libraryName, final String version) {
        // Null checks in the constructor are what let the getters keep their @Nonnull promise.
        if (libraryName == null) {
            throw new NullPointerException("Null libraryName");
        }
        this.libraryName = libraryName;
        if (version != null) {
            this.version = version;
            return;
        }
        throw new NullPointerException("Null version");
    }

    @Nonnull
    @Override
    public String getLibraryName() {
        return this.libraryName;
    }

    @Nonnull
    @Override
    public String getVersion() {
        return this.version;
    }

    public boolean equals(final Object o) {
        boolean b = true;
        if (o == this) {
            return true;
        }
        if (!(o instanceof LibraryVersion)) {
            return false;
        }
        final LibraryVersion libraryVersion = (LibraryVersion)o;
        if (!this.libraryName.equals(libraryVersion.getLibraryName()) || !this.version.equals(libraryVersion.getVersion())) {
            b = false;
        }
        return b;
    }

    public int hashCode() {
        // The name hash is XORed with 0xF4243, multiplied by 1000003 and XORed with the version
        // hash; overflow wraps as ordinary int arithmetic.
        return (Integer.valueOf(this.libraryName.hashCode() ^ 0xF4243) * 1000003 ^ this.version.hashCode());
    }

    @Override
    public String toString() {
        return "LibraryVersion{libraryName=" + this.libraryName + ", version=" + this.version + "}";
    }
}

/*
 * Process-wide holder of a set of LibraryVersion values. It is created lazily with double-checked
 * locking, and the volatile field makes sure other threads see a fully built instance once it has
 * been published.
 */
package app.version;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LibraryVersionRegistry
{
    private static volatile LibraryVersionRegistry instance;
    private final Set<LibraryVersion> libraries;

    LibraryVersionRegistry() {
        this.libraries = new HashSet<>();
    }

    public static LibraryVersionRegistry getInstance() {
        LibraryVersionRegistry result = LibraryVersionRegistry.instance;
        if (result == null) {
            synchronized (LibraryVersionRegistry.class) {
                result = LibraryVersionRegistry.instance;
                if (result == null) {
                    result = new LibraryVersionRegistry();
                    LibraryVersionRegistry.instance = result;
                }
            }
        }
        return result;
    }

    Set<LibraryVersion> getRegisteredLibraries() {
        synchronized (this.libraries) {
            // Returns a read-only view rather than a copy, so callers also see later changes to
            // the set; the lock covers only the creation of the view.
            return Collections.unmodifiableSet(this.libraries);
        }
    }
}

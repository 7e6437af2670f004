/*
 * Passes a new LibraryVersion and LibraryVersion.class to Component.g and returns the Component it
 * yields.
 */
package app.version;

import com.google.firebase.components.Component;

public class LibraryVersionComponent
{
    public static Component<?> createLibraryVersionComponent(final String libraryName, final String version) {
        return Component.g(LibraryVersion.create(libraryName, version), LibraryVersion.class);
    }
}

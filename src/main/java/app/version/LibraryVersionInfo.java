/*
 * Produces one space-separated "name/version" string for the known libraries. The set passed in at
 * construction is formatted once and cached. The registry's set is formatted again on each
 * getVersionInfo call, so libraries it gains later still show up.
 */
package app.version;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class LibraryVersionInfo implements VersionInfo
{
    private final String libraryInfo;
    private final LibraryVersionRegistry registry;

    LibraryVersionInfo(final Set<LibraryVersion> set, final LibraryVersionRegistry registry) {
        this.libraryInfo = formatLibraries(set);
        this.registry = registry;
    }

    public static Component<VersionInfo> component() {
        final Component.Builder builder = Component.a(VersionInfo.class);
        builder.add(Dependency.f(LibraryVersion.class));
        builder.factory(LibraryVersionFactory.getInstance());
        return builder.c();
    }

    // Joins the entries as "name/version", separated by spaces.
    private static String formatLibraries(final Set<LibraryVersion> set) {
        final StringBuilder sb = new StringBuilder();
        // Order follows the set's iterator, and an empty set gives an empty string. For example, a
        // set holding a/1 and b/2 gives "a/1 b/2" or "b/2 a/1".
        final Iterator<LibraryVersion> iterator = set.iterator();
        while (iterator.hasNext()) {
            final LibraryVersion libraryVersion = iterator.next();
            sb.append(libraryVersion.getLibraryName());
            sb.append('/');
            sb.append(libraryVersion.getVersion());
            if (iterator.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    public String getVersionInfo() {
        // A space is added to join the two parts only when the registry holds entries; otherwise
        // the cached string is returned as is.
        if (this.registry.getRegisteredLibraries().isEmpty()) {
            return this.libraryInfo;
        }
        return this.libraryInfo + ' ' + formatLibraries(this.registry.getRegisteredLibraries());
    }
}

/*
 * Stateless singleton factory. It builds a LibraryVersionInfo from the LibraryVersion set that
 * container.b returns, together with the process-wide LibraryVersionRegistry that both share.
 */
package app.version;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class LibraryVersionFactory implements ComponentFactory
{
    private static final LibraryVersionFactory instance = new LibraryVersionFactory();

    private LibraryVersionFactory() {
    }

    public static ComponentFactory getInstance() {
        return LibraryVersionFactory.instance;
    }

    @Override
    public Object create(final ComponentContainer container) {
        return new LibraryVersionInfo(container.b(LibraryVersion.class), LibraryVersionRegistry.getInstance());
    }
}

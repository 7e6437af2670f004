/*
 * Stateless singleton factory. The component container calls it to build a HeartBeatController,
 * which is given whatever container.a returns for Context.class.
 */
package app.heartbeat;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class HeartBeatFactory implements ComponentFactory
{
    private static final HeartBeatFactory instance = new HeartBeatFactory();

    private HeartBeatFactory()
    {
    }

    public static ComponentFactory getInstance()
    {
        return instance;
    }

    @Override
    public Object create(final ComponentContainer container) {
        return new HeartBeatController(container.a(Context.class));
    }
}

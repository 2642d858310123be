// Stand-in runtime (Paper server, Velocity proxy): a plugin jar's class loader that also sees the classes of the other plugin jars, as Bukkit's plugin loaders do (a plugin uses its dependencies' classes).
package standin;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

public class StandInPluginClassLoader extends URLClassLoader {

    static {
        ClassLoader.registerAsParallelCapable();
    }

    private final List<? extends URLClassLoader> plugins;

    public StandInPluginClassLoader(String name, URL jar, ClassLoader parent, List<? extends URLClassLoader> plugins) {
        super(name, new URL[]{jar}, parent);
        this.plugins = plugins;
    }

    /** Own jar first, then the other plugin jars. */
    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        try {
            return findOwn(name);
        } catch (ClassNotFoundException notOurs) {
            for (URLClassLoader other : plugins) {
                if (other != this && other instanceof StandInPluginClassLoader plugin) {
                    try {
                        return plugin.findOwn(name);
                    } catch (ClassNotFoundException ignored) {
                        // try the next plugin
                    }
                }
            }
            throw notOurs;
        }
    }

    private Class<?> findOwn(String name) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            return loaded != null ? loaded : super.findClass(name);
        }
    }
}

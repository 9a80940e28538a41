/*
 * Keeps a set of property providers and merges their output for a view into one Properties object.
 * The built-in providers are registered in a static initializer; the WebView provider is added
 * only if WebViewRegistry is enabled when the class loads. Register, unregister and collect all
 * run under one lock, so changes wait while a collection is in progress.
 */
package com.garsavio.android.properties;

import android.view.View;

import com.garsavio.android.webview.WebViewRegistry;
import com.garsavio.util.Log2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 *Registry that manages all available {@link com.garsavio.android.properties.PropertyProvider} and is responsible for
 * collecting the properties.
 */
public class ServiceRegistry {

    /**
     * Keyed by provider class name: registering a second instance of the same class replaces the
     * first, and unregister removes it by class.
     */
    private static Map providers = new HashMap();

    private static final Object lock = new Object();

    static {
        ServiceRegistry.register(new BasicViewPropertyProvider());
        ServiceRegistry.register(new ButtonPropertyProvider());
        ServiceRegistry.register(new CheckablePropertyProvider());
        ServiceRegistry.register(new TextSelectionPropertyProvider());
        ServiceRegistry.register(new ProgressBarPropertyProvider());
        ServiceRegistry.register(new SpinnerPropertyProvider());
        ServiceRegistry.register(new TextPropertyProvider());
        ServiceRegistry.register(new ResourceIdPropertyProvider());
        ServiceRegistry.register(new StringResourcePropertyProvider());
        ServiceRegistry.register(DrawableResourcePropertyProvider.createDefault());
        ServiceRegistry.register(new SwitchPropertyProvider());
        if (WebViewRegistry.isEnabled()) {
            ServiceRegistry.register(new WebViewPropertyProvider());
        }
        ServiceRegistry.register(new ActionBarPropertyProvider());
        ServiceRegistry.register(new AccessibilityPropertyProvider());
    }

    /**
     * Registers a new {@link com.garsavio.android.properties.PropertyProvider}
     * @param propertyprovider
     */
    public static void register(PropertyProvider propertyprovider){
        synchronized (lock){
            providers.put(propertyprovider.getClass().getName(), propertyprovider);
        }
    }

    /**
     * Removes a registered {@link com.garsavio.android.properties.PropertyProvider} from the Registry
     * @param providerClass
     */
    public static void unregister(Class providerClass){
        synchronized (lock) {
            if (providers.containsKey(providerClass.getName()))
                providers.remove(providerClass.getName());
        }
    }

    /**
     * Iterates the registry and calls {@link PropertyProvider#getProperties(android.view.View)} for each provider
     * @param currentView
     * @return Returns all the properties of the {@link PropertyProvider}
     */
    public static Properties collectProperties(View currentView){
        Properties propertiesResult = new Properties();
        // The lock is held while the providers run, so a slow provider delays register and
        // unregister calls. Iteration follows HashMap order, so if two providers set the same key,
        // which value wins is not defined.
        synchronized (lock) {
            Iterator providerIterator = providers.values().iterator();
            while (providerIterator.hasNext()) {
                PropertyProvider currentProvider = (PropertyProvider) providerIterator.next();
                try {
                    Properties props = currentProvider.getProperties(currentView);
                    propertiesResult.putAll(props);
                } catch (Exception ex) {
                    // A failing provider is logged and skipped, and the properties from the others
                    // are still returned.
                    Log2.logErrorWithException("Property adapter " + currentProvider.getClass().getName() + "failed.", ex);
                }
            }
        }
        return propertiesResult;
    }
}

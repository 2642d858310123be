// Stand-in for the Velocity API annotation com.velocitypowered.api.plugin.annotation.DataDirectory: the Guice binding of a plugin's data folder.
package com.velocitypowered.api.plugin.annotation;

import com.google.inject.BindingAnnotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** On an injected {@code java.nio.file.Path}: the plugin's data directory, {@code plugins/<id>} under the proxy root. */
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
public @interface DataDirectory {
}

// Stand-in for the Velocity API annotation com.velocitypowered.api.plugin.Plugin: only the members the project sets or reads.
package com.velocitypowered.api.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a proxy plugin's main class. Kept at run time: VelocityPluginBase reads {@code id()} reflectively. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Plugin {

    String id();

    String name() default "";

    String version() default "";

    String description() default "";

    String[] authors() default "";
}

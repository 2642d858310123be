package com.cryptomorin.xseries.reflection.minecraft;

import com.cryptomorin.xseries.reflection.ReflectiveNamespace;
import com.cryptomorin.xseries.reflection.jvm.classes.DynamicClassHandle;

import org.intellij.lang.annotations.Language;
import org.intellij.lang.annotations.Pattern;

/**
 * Server class handle. Each inPackage, named and map call returns this, so calls can be chained
 * without casting back from the DynamicClassHandle return type.
 */
public class MinecraftClassHandle extends DynamicClassHandle {
    public MinecraftClassHandle(ReflectiveNamespace namespace) {
        super(namespace);
    }

    public MinecraftClassHandle inPackage(MinecraftPackage location) {
        super.inPackage(location);
        return this;
    }

    public MinecraftClassHandle inPackage(
            MinecraftPackage pkg,
            @Pattern("(\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*\\.)*\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*") String packageName
    ) {
        super.inPackage(pkg, packageName);
        return this;
    }

    /**
     * {@inheritDoc}
     *
     * @param className by default, obfuscated names of classes are expected,
     *                  use {@link #map(MinecraftMapping, String)} for mapped names.
     */
    @Override
    public MinecraftClassHandle inner(@Language("Java") String className) {
        // The name goes through the namespace's Minecraft parser rather than the plain one, then
        // to the overload that takes a class handle.
        return inner(namespace.ofMinecraft(className));
    }

    @Override
    public MinecraftClassHandle named(@Pattern("\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*") String... classNames) {
        super.named(classNames);
        return this;
    }

    /**
     * Adds a mapped name to this class.
     * For the obfuscated names, use {@link #named(String...)}.
     *
     * @see MinecraftMapping
     */
    public MinecraftClassHandle map(
            MinecraftMapping mapping,
            @Pattern("\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*") String mappedName
    ) {
        // Appended to the inherited candidate name list in call order; duplicates are not filtered
        // here.
        this.classNames.add(mappedName);
        return this;
    }
}

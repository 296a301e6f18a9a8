// Stand-in for Minecraft's resource manager: lists the classpath's assets/<namespace>/ files, in folders and jars.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    /**
     * Files under assets/<namespace>/<path>/, keyed namespace:<path>/<file>, that pass the filter.
     */
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        try {
            Enumeration<URL> roots = ResourceManager.class.getClassLoader().getResources("assets");
            for (URL root : Collections.list(roots)) {
                if (root.openConnection() instanceof JarURLConnection connection) {
                    for (JarEntry entry : Collections.list(connection.getJarFile().entries())) {
                        if (entry.getName().startsWith("assets/") && !entry.isDirectory()) {
                            URL url = URI.create("jar:" + connection.getJarFileURL() + "!/" + entry.getName()).toURL();
                            add(found, entry.getName().substring("assets/".length()), url, path, filter);
                        }
                    }
                } else {
                    Path base = Path.of(root.toURI());
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            add(found, base.relativize(file).toString().replace('\\', '/'), file.toUri().toURL(), path, filter);
                        }
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
        return found;
    }

    private static void add(Map<ResourceLocation, Resource> found, String relative, URL url, String path, Predicate<ResourceLocation> filter) {
        int slash = relative.indexOf('/');
        if (slash < 0 || !relative.startsWith(path + "/", slash + 1)) {
            return;
        }
        ResourceLocation id = ResourceLocation.tryParse(relative.substring(0, slash) + ":" + relative.substring(slash + 1));
        if (id != null && filter.test(id)) {
            // When two classpath roots hold the same file, the first root found keeps it; in
            // Minecraft the resource pack with the highest priority wins.
            found.putIfAbsent(id, new Resource(url));
        }
    }
}

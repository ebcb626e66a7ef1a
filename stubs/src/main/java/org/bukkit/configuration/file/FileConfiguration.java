// Stand-in for the Paper server API (only what TxPack calls); not the real API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A YAML file's settings, read and written on dotted paths such as {@code packs.slot-1.url}. */
public class FileConfiguration {

    private final Map<String, Object> root;

    private FileConfiguration(Map<String, Object> root) {
        this.root = root;
    }

    /** Reads the file; a missing or empty file gives no settings. */
    public static FileConfiguration load(File file) {
        if (!file.isFile()) {
            return new FileConfiguration(new LinkedHashMap<>());
        }
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            Map<String, Object> root = new Yaml().load(reader);
            return new FileConfiguration(root == null ? new LinkedHashMap<>() : root);
        } catch (IOException ex) {
            // This stub throws, whereas Bukkit's YamlConfiguration.loadConfiguration logs the
            // error and returns an empty configuration.
            throw new UncheckedIOException(ex);
        }
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.createDirectories(file.toPath().getParent());
        Files.writeString(file.toPath(), new Yaml(options).dump(root));
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    /** Sets the value, creating the sections on its path. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(section.get(keys[i]) instanceof Map)) {
                section.put(keys[i], new LinkedHashMap<String, Object>());
            }
            section = (Map<String, Object>) section.get(keys[i]);
        }
        // A null value is stored as it is, unlike Bukkit, which removes the key.
        section.put(keys[keys.length - 1], value);
    }

    private Object get(String path) {
        // There are no defaults: a missing path gives null, unlike Bukkit, which falls back to the
        // defaults that were added.
        Object value = root;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> section)) {
                return null;
            }
            value = section.get(key);
        }
        return value;
    }
}

// Stand-in of the Bukkit API, not the real one.
package org.bukkit.configuration.file;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Flat keys kept in a YAML file; the defaults stand in for missing keys. */
public class FileConfiguration {
    private final Path file;
    /**
     * Keys are flat here: a dotted key is one map entry, whereas Bukkit splits dotted paths into
     * nested sections.
     */
    private final Map<String, Object> values = new LinkedHashMap<>(), defaults = new HashMap<>();

    public FileConfiguration(Path file) throws IOException {
        this.file = file;
        if(Files.exists(file))
            try(Reader in = Files.newBufferedReader(file)) {
                Map<String, Object> read = new Yaml().load(in);
                if(read != null)
                    values.putAll(read);
            }
    }

    public void addDefault(String key, Object value) { defaults.put(key, value); }
    public void set(String key, Object value) { values.put(key, value); }

    /** The default also when the value is not a boolean. */
    public boolean getBoolean(String key) {
        Object value = values.get(key);
        return Boolean.TRUE.equals(value instanceof Boolean ? value : defaults.get(key));
    }

    public String getString(String key) {
        Object value = values.get(key) != null ? values.get(key) : defaults.get(key);
        return value == null ? null : value.toString();
    }

    public void save() throws IOException {
        Files.createDirectories(file.getParent());
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try(Writer out = Files.newBufferedWriter(file)) {
            new Yaml(options).dump(values, out);
        }
    }
}

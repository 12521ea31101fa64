/*
 * Stand-in for Bukkit's YAML configuration (not the real Bukkit API): the top-level keys of a YAML
 * file, read and written with SnakeYAML.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	/**
	 * A missing file gives an empty configuration.
	 */
	public static FileConfiguration load(File file) {
		FileConfiguration config = new FileConfiguration();
		if(file.exists()) {
			try(InputStream in = Files.newInputStream(file.toPath())) {
				Map<String, Object> loaded = new Yaml().load(in);
				if(loaded != null) {
					config.values.putAll(loaded);
				}
			} catch(IOException e) {
				throw new IllegalArgumentException("Cannot load " + file, e);
			}
		}
		return config;
	}

	public boolean isSet(String path) {
		// A path is one top-level key here; Bukkit's configuration also reads dotted paths into
		// nested sections.
		return values.get(path) != null;
	}

	public boolean getBoolean(String path) {
		Object value = values.get(path);
		return value instanceof Boolean && (Boolean) value;
	}

	public int getInt(String path) {
		Object value = values.get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public void set(String path, Object value) {
		values.put(path, value);
	}

	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		try(Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			new Yaml(options).dump(values, writer);
		}
	}
}

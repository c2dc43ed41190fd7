package unnamed;

import com.cs.core.AppProperties;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The site's settings (CustomerName), from the file named by the setting site.config.file. */
public final class SiteConfig {

	private SiteConfig() {
	}

	public static Properties getProperties() throws IOException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(AppProperties.get("site.config.file"))) {
			properties.load(in);
		}
		return properties;
	}
}

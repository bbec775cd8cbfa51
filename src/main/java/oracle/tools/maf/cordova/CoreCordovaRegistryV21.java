/*
 * Builds the list of core Cordova plugins from two JSON files parsed with Gson: an array of OEPE
 * plugin records, and a runtime document holding core plugins and an id mapping. Each runtime
 * plugin takes its synthetic id, default-enabled flag and device DC methods from its first
 * matching OEPE record. OEPE records whose id starts with "oracle.tools.maf" are then appended.
 * initialize fills the cache that iterator reads, so it must be called before iterator.
 */
package oracle.tools.maf.cordova;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

public class CoreCordovaRegistryV21 {

	private RTCoreCordovaPlugins cached;

	public Class<?> getPluginClass() {
		return RTCoreCordovaPlugin.class;
	}

	public Iterator<?> iterator() {
		return cached.getPlugins().iterator();
	}

	/**
	 * Synchronized so that concurrent callers load at most once. If loading returns null, the
	 * cache stays null and a later call tries again.
	 */
	public synchronized void initialize(File oepeMetadataFile,
			File rtMetadataFile) {
		if (cached == null) {
			cached = (RTCoreCordovaPlugins) getPlugins(oepeMetadataFile,
					rtMetadataFile);
		}
	}

	/**
	 * Try-with-resources closes both streams after parsing; an unreadable or missing file is
	 * printed and gives null.
	 */
	public Object getPlugins(File oepeMetadataFile, File rtMetadataFile) {
		try (InputStream oepeMetadataStream = new FileInputStream(oepeMetadataFile);
				InputStream rtMetadataStream = new FileInputStream(rtMetadataFile)) {
			return getPlugins(oepeMetadataStream, rtMetadataStream);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads the whole stream as one JSON array; Gson exceptions are not caught here but by the
	 * calling getPlugins.
	 */
	public OepeCoreCordovaPlugin[] getOEPECoreCordovaPlugins (InputStream oepeMetadataStream) {
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(
				new InputStreamReader(oepeMetadataStream),
				OepeCoreCordovaPlugin[].class);
	}

	public Object getPlugins(InputStream oepeMetadataStream,
			InputStream rtMetadataStream) {
		Gson gson = new GsonBuilder().create();
		try {
			OepeCoreCordovaPlugin[] oepeMd = getOEPECoreCordovaPlugins(oepeMetadataStream);
			RTMafInfo rtMafInfo = gson.fromJson(
					new InputStreamReader(rtMetadataStream), RTMafInfo.class);
			return merge(rtMafInfo, oepeMd);
		} catch (JsonSyntaxException | JsonIOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Runtime plugins are added in their original order, whether or not an OEPE record matched
	 * them.
	 */
	private RTCoreCordovaPlugins merge(RTMafInfo mafInfo,
			OepeCoreCordovaPlugin[] oepeMd) {
		RTCoreCordovaPlugins plugins = new RTCoreCordovaPlugins();

		for (RTCoreCordovaPlugin plugin : mafInfo.getCorePlugins()) {
			for (OepeCoreCordovaPlugin oepePlugin : oepeMd) {
				String rtValue = mafInfo.getPluginIdMapping().get(
						oepePlugin.getPluginId())
						;
				// With && binding tighter than ||, this matches when the mapping sends the OEPE id
				// to this runtime id, or when the two ids are equal. Example: mapping
				// {"x.cam":"org.cam"} links OEPE "x.cam" to runtime "org.cam".
				if (rtValue != null
						&& plugin.getPluginId().equals(rtValue)
						|| oepePlugin.getPluginId().equals(plugin.getPluginId())) {
					plugin.setSyntheticId(oepePlugin.getSyntheticId());
					plugin.setEnabledByDefault(oepePlugin.isEnabledByDefault());
					plugin.setDeviceDCMethods(oepePlugin
							.getDeviceDCMethods());
					break;
				}
			}

			plugins.getPlugins().add(plugin);
		}

		// synthetics
		for (OepeCoreCordovaPlugin oepePlugin : oepeMd) {
			// These OEPE-only entries go after all runtime plugins; as a subclass of
			// RTCoreCordovaPlugin they fit the same list.
			if (oepePlugin.getPluginId().startsWith("oracle.tools.maf")) {
				plugins.getPlugins().add(oepePlugin);
			}
		}

		return plugins;
	}

	/**
	 * Merges two metadata files found relative to the working directory and prints one
	 * comma-separated line per plugin.
	 */
	public static void main(String[] args) {
		CoreCordovaRegistryV21 registry = new CoreCordovaRegistryV21();
		RTCoreCordovaPlugins plugins = (RTCoreCordovaPlugins) registry
				.getPlugins(new File("rt/metadata/oepe-core-cordova-plugins.json"),
						new File("rt/oracle.maf.v21_20141119/CordovaPlugins/maf-info.json"));
		for (RTCoreCordovaPlugin plugin : plugins.getPlugins()) {
			System.out.printf("%s, %s, %s, %s, %s\n",
					plugin.getSyntheticId(), plugin.getPluginId(),
					plugin.getName(), plugin.getVersion(),
					plugin.isEnabledByDefault());
		}
	}

}

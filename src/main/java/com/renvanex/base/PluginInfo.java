/*
 * Record of one plugin: name, class name, file paths, DexClassLoader and update time.
 */
package com.renvanex.base;

import dalvik.system.DexClassLoader;

public class PluginInfo {

	public String pluginName;
	public String className;
	public String apkPath;
	public String dexOutputDir;
	public String libraryDir;
	public DexClassLoader classLoader;
	public long updateTime;
	
}

package com.gardebex.bfc.component.behavior;

/**
 * The version number of the Behavior Collector.
 *
 */
public class VERSION {
	
	/** The release version code. */
	public final static String RELEASE = "V1.02_20150209";
}

/*
 * Keys and a value put into an upload task's extras, so the receiver can recognize feedback
 * uploads.
 */
package com.gardebex.bfc.component.feedback;

public class FBConstants {

	/**
	 * 统计相关
	 */
	//key
	static final String KEY_MODULE = "moduleName";
	static final String KEY_FUNCTION = "functionName";
	//value
	static final String VALUE_FUNCTION = "Feedback";
}

/*
 * Declares two boolean hooks an app implements to configure crash handling.
 */
package com.gardebex.bfc.component.behavior.exception;

public interface IAppConfig
{
	public boolean onNeedCrashExeception();

	public boolean onCrashNeedUIReport();
}

/*
 * The three states a download record moves through, stored by their names.
 */
package com.meldano.client.constant;

public enum DownloadStatus
{
	DOWNLOADING,
	SUCCESS,
	INSTALLED
}

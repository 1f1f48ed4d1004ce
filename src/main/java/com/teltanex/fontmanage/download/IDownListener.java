/*
 * Callback with a single end notification whose flag tells whether the data is usable.
 */
package com.teltanex.fontmanage.download;

public interface IDownListener {
	void end(boolean isDataUseful);
}

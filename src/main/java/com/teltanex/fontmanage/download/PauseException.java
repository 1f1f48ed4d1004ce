/*
 * Checked exception that signals a paused download; DownloadThread throws it and catches it
 * itself.
 */
package com.teltanex.fontmanage.download;

public class PauseException extends Exception{

	private static final long serialVersionUID = -3498644147933590485L;

	public PauseException() {
        super();
    }

    public PauseException(String detailMessage) {
        super(detailMessage);
    }
}

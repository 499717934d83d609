package com.tormevia.toc.xwalk;

import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 *         The HarnessWebViewUIClient is the XWalkUIClient used for the app's
 *         XWalkViews.
 * 
 */

public class HarnessWebViewUIClient extends XWalkUIClient {

	/**
	 * Adds nothing to the base client, so all UI callbacks keep their default behaviour.
	 */
	public HarnessWebViewUIClient(XWalkView view) {
		super(view);
	}

}

/*
 * One commons-logging logger named UPad, shared through the static field jlog.
 */
package de.is2.upad.logging;

import org.apache.commons.logging.LogFactory;

public class Log {

	public static final org.apache.commons.logging.Log jlog = LogFactory.getLog("UPad");
}

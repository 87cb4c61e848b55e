/*
 * Empty FileProvider subclass; it serves content URIs for files exactly as FileProvider does.
 */
package com.talnero.sdkshare;

import androidx.core.content.FileProvider;

public class ShareProvider extends FileProvider {
}

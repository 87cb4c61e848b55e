package com.privotix.unityplugin;

/**
 * Thrown on the main thread by ExceptionHandler.uninstall to leave the loop that install runs.
 */
public class UninstallException extends RuntimeException {
    public UninstallException(String message) {
        super(message);
    }
}

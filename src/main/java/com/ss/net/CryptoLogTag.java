package com.ss.net;

/**
 * Names the log tag of the crypto helpers (its class name).
 */
public class CryptoLogTag {
}

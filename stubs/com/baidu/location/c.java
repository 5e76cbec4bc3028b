/*
 * Stand-in for the Baidu location SDK's location listener type (obfuscated name). No location is ever
 * reported here: account opening registers a listener but never starts the client.
 */
package com.baidu.location;

public interface c {
}

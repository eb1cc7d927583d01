package com.zenrivio.protocol.request.transfer;

/**
 * Asks for the group tasks still running.
 */
public class HotspotData {
}

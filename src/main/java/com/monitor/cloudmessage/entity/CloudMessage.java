package com.monitor.cloudmessage.entity;

/** A message pushed from the monitor's cloud, handed to each CloudMessageObserver. */
public class CloudMessage {
}

package com.bun.miitmdid.interfaces;

/** Stand-in for the MSA (MIIT) device-identifier SDK's identifier holder. */
public interface IdSupplier {
    String getOAID();
}

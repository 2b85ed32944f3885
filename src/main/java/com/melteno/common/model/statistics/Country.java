/*
 * Country codes for statistics; CN is its only value.
 */
package com.melteno.common.model.statistics;

public enum Country {
    CN
}

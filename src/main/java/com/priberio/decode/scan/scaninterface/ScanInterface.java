/*
 * Declares an empty interface with no methods or constants.
 */
package com.priberio.decode.scan.scaninterface;

public interface ScanInterface {

}

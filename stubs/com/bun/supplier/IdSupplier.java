// Stand-in for the MSA device-id SDK (not served): the ids that the device's service supplies.
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();
}

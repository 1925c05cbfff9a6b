// Stand-in for the MSA device-id SDK (not served): how the device's service answers.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}

/*
 * Common read access to an entity's name and barcode, implemented by AtContentHolder and
 * EquipmentMaster.
 */
package com.fenrotix.assettracker.beans;

public interface EntityProperties {
    public String name();

    public String getbarcode();

}

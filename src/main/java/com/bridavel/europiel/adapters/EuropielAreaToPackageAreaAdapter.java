/*
 * Builds a new PackageArea from an EuropielArea by copying only its access key, area id and
 * package id.
 */
package com.bridavel.europiel.adapters;

import com.bridavel.europiel.models.EuropielArea;
import com.bridavel.europiel.models.PackageArea;

public class EuropielAreaToPackageAreaAdapter {

    public PackageArea toPackageArea(EuropielArea europielArea) {
        PackageArea packageArea = new PackageArea();

        packageArea.accessKey = europielArea.accessKey;
        packageArea.areaId =europielArea.areaId;
        packageArea.packageId = europielArea.packageId;


        return packageArea;
    }
}

// Stand-in for the customer-service SDK's publish regions (not served): the regions the game asks
// extra support for.
package net.garrimex.config.enums;

public enum PublishCountryOrRegion {
    IN, CN
}

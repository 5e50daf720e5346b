/**
 * Exports the domain package and opens it to Jackson for reflective binding.
 */
module ignis.ram.connector.domain {
    requires lombok;
    exports com.lanlenor.ignis.ram_connector.domain;
    opens com.lanlenor.ignis.ram_connector.domain to com.fasterxml.jackson.databind;
}

/*
 * Names the screens openView routes to: tray setup, migration and main.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.view;

@SuppressWarnings("java:S115")
public enum Views {
    ROOT,
    MIGRATION,
    MAIN
}

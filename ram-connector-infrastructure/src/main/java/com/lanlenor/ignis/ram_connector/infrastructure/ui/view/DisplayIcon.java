/*
 * Pairs a message text with the AWT tray message type used to show it.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.view;

import java.awt.TrayIcon;

public record DisplayIcon(String message, TrayIcon.MessageType messageType) {}

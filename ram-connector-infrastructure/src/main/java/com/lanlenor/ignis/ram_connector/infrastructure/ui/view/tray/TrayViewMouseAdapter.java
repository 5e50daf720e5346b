package com.lanlenor.ignis.ram_connector.infrastructure.ui.view.tray;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javafx.application.Platform;

/**
 * This adapter is to set the click action on the tray icon.
 * In this case only the left click on the mouse will trigger the action.
 */
public class TrayViewMouseAdapter extends MouseAdapter {

  private final Runnable eventAction;

  public TrayViewMouseAdapter(Runnable eventAction) {
    this.eventAction = eventAction;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    // Only the primary button triggers the action; the other buttons are ignored.
    if (MouseEvent.BUTTON1 == e.getButton()) {
      // Mouse events come from the AWT thread, so the action runs later on the JavaFX thread.
      Platform.runLater(eventAction);
    }
  }
}
